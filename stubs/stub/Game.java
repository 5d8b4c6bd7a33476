package stub;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Message;
import unnamed.Protocol;

/**
 * The in-world requests of the stand-in server as plain state machines over World: walking and
 * map exits, combat with monsters, loot, backpack/equipment, shop, depots, chat, friends, party,
 * trade, duel, clan, tasks, mail, auction, exchange, ranking, strengthening. Billing always
 * refuses. Called with the world locked.
 */
final class Game {

	private Game() {
	}

	/** Loot left by dead monsters: unit id -> Vector of Player.Item, plus gold under key -id. */
	private static final Hashtable loot = new Hashtable();

	/** Whether a unit's loot (items or gold) is still there. */
	static boolean hasLoot(int unitId) {
		return loot.get(new Integer(unitId)) != null || loot.get(new Integer(-unitId)) != null;
	}

	/** Chat state: "id:channel" of the channels a player closed (ignore), and "id:speaker" the world line awaiting the paid speaker's confirmation. */
	private static final Hashtable chatState = new Hashtable();

	/** The tasks: id, name, giver, monster name, kills needed, exp, gold. */
	private static final Object[][] TASKS = { { new Integer(1), "Волки у деревни", "Волк", new Integer(3), new Integer(120), new Integer(50) },
			{ new Integer(2), "Медвежья угроза", "Медведь", new Integer(3), new Integer(400), new Integer(150) } };

	private static Message msg(int type) {
		return new Message(type);
	}

	/** Sends a line to the client's message handler (0 alert, 1 tip) and answers true: the request is handled. */
	private static boolean say(GameServer.Session s, int kind, String text) {
		GameServer.say(s, kind, text);
		return true;
	}

	/** Answers an in-world request; false when the type is not one of them. */
	static boolean handle(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		switch (m.type) {
		case Protocol.REQ_HERO_ACTION: {
			m.readByte();
			m.readByte();
			m.readInt();
			walk(srv, s, p, m.readShort(), m.readShort());
			return true;
		}
		case Protocol.REQ_MOVEMENT_CHECK: {
			World.GameMap map = w.map(p.mapId);
			p.x = map.w / 2 * World.TILE;
			p.y = map.h / 2 * World.TILE;
			s.send(msg(Protocol.RES_STATUS_UPDATE).writeByte(0).writeString("").writeInt(p.x).writeInt(p.y));
			return true;
		}
		case Protocol.REQ_MAP:
			teleports(s, w, p);
			return true;
		case Protocol.REQ_STATUS:
			events(srv, s, p);
			// falls through: the status follows the activities
		case Protocol.REQ_CHARACTER_STATUS:
		case Protocol.REQ_PLAYER_INFO:
			status(s, p);
			return true;
		case Protocol.REQ_CHARACTER_INFO:
			honours(srv, s, p);
			status(s, p);
			return true;
		case Protocol.REQ_VIEW_INFO: {
			Player q = w.player(m.readInt());
			if (q == null)
				return say(s, 1, "Игрок не найден");
			// The hero record, then its unit record: the status page's values (Player.stats) as its own client gets them.
			Message r = msg(Protocol.RES_SELECTED_UNIT).writeInt(q.id).writeLongs(ids(q.equip));
			srv.writeHero(r, q);
			s.send(r.writeInt(q.id).writeByte(0).writeString(q.name).writeInt(q.level).writeInts(q.stats()));
			return true;
		}
		// combat
		case Protocol.REQ_TARGET:
			s.targetKind = m.readByte();
			s.targetId = m.readInt();
			return true;
		case Protocol.REQ_COMBAT: {
			m.readShort();
			m.readShort();
			byte kind = m.readByte();
			int id = m.readInt();
			attack(srv, s, p, kind, id, 1 + Math.max(0, m.readShort()));
			return true;
		}
		case Protocol.REQ_BATTLE_RESULT:
		case Protocol.REQ_EFFECT:
		case Protocol.REQ_ACTION:
		case Protocol.REQ_CODE:
		case Protocol.REQ_COMMAND:
			attack(srv, s, p, (byte) s.targetKind, s.targetId, 1);
			return true;
		case Protocol.REQ_RESURRECT: {
			byte choice = m.readByte();
			if (p.hp > 0)
				return true;
			// 0 (and the * key's 2) revives on the spot with a tenth of the hit points, 1 in town (map 1) with all of them.
			p.hp = choice == 1 ? p.maxHp : p.maxHp / 10;
			p.mp = p.maxMp;
			moveTo(srv, s, p, choice == 1 ? 1 : p.mapId, choice == 1 ? w.map(1).w / 2 * World.TILE : p.x, choice == 1 ? w.map(1).h / 2 * World.TILE : p.y);
			bars(srv, p);
			return true;
		}
		// loot
		case Protocol.REQ_QUICK_PICKUP: {
			java.util.Enumeration e = loot.keys();
			if (!e.hasMoreElements())
				return say(s, 1, "Нечего забрать");
			// A loot is found by either of its entries, its items (the unit id) or its gold (-id): each goes when taken.
			showLoot(srv, s, Math.abs(((Integer) e.nextElement()).intValue()));
			return true;
		}
		case Protocol.REQ_LOOT_GOLD: {
			int src = m.readInt();
			Integer gold = (Integer) loot.remove(new Integer(-src));
			if (gold != null) {
				p.gold += gold.intValue();
				GameServer.say(s, 1, "Золото +" + gold);
				status(s, p);
			}
			return true;
		}
		case Protocol.REQ_LOOT_PICKUP:
		case Protocol.REQ_LOOT_ASSIGN:
		case Protocol.REQ_LOOT_PICKUP_ALL: {
			int src = m.readInt();
			long[] want = m.type == Protocol.REQ_LOOT_PICKUP_ALL ? m.readLongs() : new long[] { m.readLong() };
			Player to = p;
			if (m.type == Protocol.REQ_LOOT_ASSIGN) {
				Player q = w.player(m.readInt());
				if (q != null && q.party == p.party && p.party != null && p.party.members.elementAt(0) == p)
					to = q;
			}
			Vector items = (Vector) loot.get(new Integer(src));
			for (int i = 0; items != null && i < want.length; i++)
				for (int j = 0; j < items.size(); j++) {
					Player.Item it = (Player.Item) items.elementAt(j);
					if (it.id == want[i] && to.give(w, it.tpl, it.count)) {
						items.removeElementAt(j);
						if (m.type == Protocol.REQ_LOOT_PICKUP) // one-by-one loot: the message closes the loot window
							s.send(msg(Protocol.RES_SHOW_MESSAGE_AND_RESET).writeByte(1).writeString("Получено: " + World.template(it.tpl).name));
						else
							GameServer.say(to.session, 1, "Получено: " + World.template(it.tpl).name);
						break;
					}
				}
			if (items != null && items.isEmpty())
				loot.remove(new Integer(src));
			// The client's loot window drops what it took in a batch or assigned itself: no new window is sent.
			slots(to.session, to);
			return true;
		}
		// backpack and equipment
		case Protocol.REQ_ITEMS:
			slots(s, p);
			return true;
		case Protocol.REQ_ITEM_DETAIL:
			details(s, p, new long[] { m.readLong() }, w);
			return true;
		case Protocol.REQ_ITEM_DETAILS:
			details(s, p, m.readLongs(), w);
			return true;
		case Protocol.REQ_ITEM_ACTION: {
			byte op = m.readByte();
			itemAction(srv, s, p, op, m.readShort());
			return true;
		}
		case Protocol.REQ_EQUIP: {
			byte op = m.readByte();
			long id = m.readLong();
			if (op == 0)
				itemAction(srv, s, p, 1, p.indexOf(p.bag, id));
			else if (op == 2) // a usable item on a hotkey (SlotEntry.execute)
				itemAction(srv, s, p, 0, p.indexOf(p.bag, id));
			else
				unequip(srv, s, p, p.indexOf(p.equip, id));
			return true;
		}
		case Protocol.REQ_SLOT_CHANGE:
			m.readByte();
			unequip(srv, s, p, m.readByte());
			return true;
		case Protocol.REQ_SORT_BAG:
			sort(p.bag);
			slots(s, p);
			return true;
		// shop and depots
		case Protocol.REQ_INTERACT:
		case Protocol.REQ_STATUS_FEATURE:
			feature(srv, s, p, m.readInt());
			return true;
		case Protocol.REQ_SHOP_BUY: {
			String shop = m.readString();
			int slot = m.readInt();
			buy(s, p, shop, slot, Math.max(1, Math.min(99, m.readInt())), w);
			return true;
		}
		case Protocol.REQ_SHOP_SELL:
			m.readString();
			// falls through: selling and recycling both pay half the value
		case Protocol.REQ_PROCESS: {
			int i = m.readInt();
			if (i >= 0 && i < p.bag.length && p.bag[i] != null) {
				int gain = World.template(p.bag[i].tpl).value / 2 * p.bag[i].count;
				p.bag[i] = null;
				p.gold += gain;
				GameServer.say(s, 1, "Золото +" + gain);
				slots(s, p);
			}
			return true;
		}
		case Protocol.REQ_DEPOT_PUT:
		case Protocol.REQ_DEPOT_TAKE:
		case Protocol.REQ_DEPOT_SORT:
			if (m.type == Protocol.REQ_DEPOT_SORT)
				sort(p.depot);
			else if (m.type == Protocol.REQ_DEPOT_PUT)
				move(p.bag, m.readInt(), p.depot);
			else
				move(p.depot, m.readInt(), p.bag);
			// The open depot window is refreshed in place (the ...AND_SHOW reply would open another one).
			s.send(msg(Protocol.RES_UPDATE_EQUIPMENT_SLOTS).writeLongs(ids(p.depot)).writeInts(counts(p.depot)));
			slots(s, p);
			return true;
		case Protocol.REQ_DEPOT_RECORDS:
			GameServer.say(s, 1, "Хранилище: " + p.used(p.depot) + "/" + p.depot.length);
			return true;
		case Protocol.REQ_CLAN_DEPOT:
		case Protocol.REQ_CLAN_DEPOT_PUT:
		case Protocol.REQ_CLAN_DEPOT_TAKE:
		case Protocol.REQ_CLAN_DEPOT_SORT:
		case Protocol.REQ_DONATE:
			clanDepot(s, p, m, w);
			return true;
		// chat and relations
		case Protocol.REQ_CHAT:
			chat(srv, s, p, m.readInt(), m.readLong(), m.readString(), m.readString(), m.readLong(), m.readLong());
			return true;
		case Protocol.REQ_CHANNEL_STATE: {
			String key = p.id + ":" + m.readByte();
			if (m.readByte() == 0)
				chatState.put(key, key);
			else
				chatState.remove(key);
			byte[] open = new byte[7];
			for (int c = 0; c < open.length; c++)
				open[c] = (byte) (chatState.get(p.id + ":" + c) == null ? 1 : 0);
			s.send(msg(Protocol.RES_REFRESH_FLAGS).writeBytes(open));
			return true;
		}
		case Protocol.REQ_FRIENDS:
			for (int list = 0; list < 3; list++)
				relations(srv, s, p, list);
			return true;
		case Protocol.REQ_RELATION: {
			byte op = m.readByte(), list = m.readByte();
			int id = m.readInt();
			String name = m.readString();
			Player q = name.length() > 0 ? w.playerByName(name) : w.player(id);
			if (list < 0 || list > 2 || q == null || q == p)
				return say(s, 1, "Игрок не найден");
			Integer key = new Integer(q.id);
			if (op == 0 && !p.relations[list].contains(key))
				p.relations[list].addElement(key);
			else if (op != 0)
				p.relations[list].removeElement(key);
			GameServer.say(s, 1, (op == 0 ? "Добавлен: " : "Удален: ") + q.name);
			for (int t = 0; t < 3; t++)
				relations(srv, s, p, t);
			if (list == 0 && q.session != null)
				relations(srv, q.session, q, 1);
			return true;
		}
		// party
		case Protocol.REQ_PARTY_INVITE:
		case Protocol.REQ_CLAN_MEMBER_PARTY: {
			Player q = w.player(m.readInt());
			if (q == null || !q.online() || q == p || q.party != null)
				return say(s, 1, "Пригласить нельзя");
			q.partyInviter = p.id;
			q.session.send(msg(Protocol.RES_SHOW_INVITE_DIALOG).writeInt(p.id).writeString(p.name));
			return true;
		}
		case Protocol.REQ_PARTY_INVITE_ANSWER: {
			Player inviter = w.player(m.readInt());
			boolean yes = m.readBoolean();
			if (inviter == null || p.partyInviter != inviter.id) {
				return true;
			}
			p.partyInviter = 0;
			if (!yes) {
				GameServer.say(inviter.session, 1, p.name + " отказался");
				return true;
			}
			join(srv, inviter.party != null ? inviter.party : w.newParty(inviter), p);
			return true;
		}
		case Protocol.REQ_PARTY_JOIN: {
			Player q = w.player(m.readInt());
			if (q == null || q.party == null || !q.online() || p.party != null)
				return say(s, 1, "Нет пати");
			Player captain = (Player) q.party.members.elementAt(0);
			captain.partyInviter = p.id;
			GameServer.Session cs = captain.session;
			if (cs != null)
				cs.send(msg(Protocol.RES_SHOW_JOIN_REQUEST).writeInt(p.id).writeString(p.name + " просит вступить в пати"));
			return true;
		}
		case Protocol.REQ_PARTY_JOIN_ANSWER: {
			Player q = w.player(m.readInt());
			boolean yes = m.readBoolean();
			if (q == null || p.partyInviter != q.id || p.party == null || q.party != null)
				return true;
			p.partyInviter = 0;
			if (yes)
				join(srv, p.party, q);
			else
				GameServer.say(q.session, 1, "Отказано");
			return true;
		}
		case Protocol.REQ_TEAM:
		case Protocol.REQ_PARTY_QUERY:
			partyList(srv, s, p.party);
			return true;
		// duel
		case Protocol.REQ_DUEL_INVITE: {
			Player q = w.player(m.readInt());
			if (q == null || !q.online() || q == p)
				return say(s, 1, "Игрок не найден");
			q.duelWith = p.id;
			q.session.send(msg(Protocol.RES_CHALLENGE_REQUEST).writeInt(p.id).writeString(p.name));
			return true;
		}
		case Protocol.REQ_DUEL_ANSWER: {
			byte answer = m.readByte();
			Player q = w.player(m.readInt());
			if (q == null || p.duelWith != q.id)
				return true;
			// Busy (2) is the client's answer while another dialog is open: a challenge still open there stays pending.
			if (answer != 2)
				p.duelWith = 0;
			if (answer != 0) {
				if (q.session != null)
					q.session.send(msg(Protocol.RES_DECLINE_MESSAGE).writeByte(answer).writeString(p.name));
				return true;
			}
			// Both see the 3-2-1 countdown (with the spark effect 110), then the result: the other's name (the client makes the sentence).
			if (q.session != null)
				q.session.send(msg(Protocol.RES_DUEL_COUNTDOWN).writeInt(110));
			s.send(msg(Protocol.RES_DUEL_COUNTDOWN).writeInt(110));
			int a = p.attack() * 10 + p.hp, b = q.attack() * 10 + q.hp;
			Player win = a >= b ? p : q, lose = win == p ? q : p;
			if (win.session != null)
				win.session.send(msg(Protocol.RES_SHOW_DUEL_RESULT).writeBoolean(true).writeString(lose.name));
			if (lose.session != null)
				lose.session.send(msg(Protocol.RES_SHOW_DUEL_RESULT).writeBoolean(false).writeString(win.name));
			return true;
		}
		// trade
		case Protocol.REQ_TRADE_INVITE: {
			Player q = w.player(m.readInt());
			if (q == null || !q.online() || q == p || q.tradeWith != null)
				return say(s, 1, "Сделка невозможна");
			q.tradeAsker = p.id;
			q.session.send(msg(Protocol.RES_CONFIRM_TRADE).writeInt(p.id));
			return true;
		}
		case Protocol.REQ_TRADE_ANSWER: {
			Player q = w.player(m.readInt());
			boolean yes = m.readBoolean();
			if (q == null || p.tradeAsker != q.id || !q.online())
				return true;
			p.tradeAsker = 0;
			if (!yes || q.tradeWith != null) {
				q.session.send(msg(Protocol.RES_CANCEL_TRADE));
				return true;
			}
			p.tradeWith = q;
			q.tradeWith = p;
			s.send(msg(Protocol.RES_OPEN_TRADE).writeInt(q.id));
			q.session.send(msg(Protocol.RES_OPEN_TRADE).writeInt(p.id));
			offers(p);
			return true;
		}
		case Protocol.REQ_TRADE_ITEM:
		case Protocol.REQ_TRADE_SLOT:
		case Protocol.REQ_TRADE_MONEY:
		case Protocol.REQ_TRADE_LOCK:
		case Protocol.REQ_TRADE_UNLOCK:
		case Protocol.REQ_TRADE_REPLY:
		case Protocol.REQ_TRADE_CANCEL:
			trade(srv, s, p, m);
			return true;
		// clan
		case Protocol.REQ_CLAN_CREATE: {
			String name = m.readString().trim();
			World.Clan own = w.clan(p.clanId);
			if (own != null && rank(own, p.name) == 0) {
				// From the clan's head the same request is the head's notice (the clan window's "Уведомление об обновлении").
				own.notice = name;
				s.send(msg(Protocol.RES_CLAN_NOTICE_RESULT).writeByte(0).writeString(""));
				return true;
			}
			int code = p.clanId != 0 ? 1 : name.length() < 2 || name.length() > 8 ? 2 : w.clan(name) != null ? 3 : p.gold < 300 ? 4 : 0;
			String[] text = { "Клан создан", "Вы уже в клане", "Имя клана: 2-8 символов", "Такой клан уже есть", "Нужно 300 золота" };
			if (code == 0) {
				World.Clan c = new World.Clan(w.nextId++, name, p.name);
				c.members.addElement(p.name);
				// The client's ranks: 0 head, 1 marshal, 2 officer, 3 recruit (a lower value is a higher rank).
				c.ranks.put(p.name, new Integer(0));
				w.clans.addElement(c);
				p.clanId = c.id;
				p.gold -= 300;
				clanChanged(srv, p);
			}
			s.send(msg(Protocol.RES_CLAN_CREATED).writeByte(code).writeString(text[code]));
			return true;
		}
		case Protocol.REQ_CLAN_INFO:
		case Protocol.REQ_CLAN_INFO_BY_NAME: {
			World.Clan c = m.type == Protocol.REQ_CLAN_INFO ? w.clan(m.readInt()) : w.clan(m.readString());
			if (c == null)
				c = w.clan(p.clanId);
			if (c == null)
				return say(s, 1, "Вы не в клане");
			// As the clan windows read them: name, head, level (a level per five members), members, rating (the clan's
			// place), the head's message (the notice), experience (members) and what the next level needs.
			int level = 1 + c.members.size() / 5;
			s.send(msg(Protocol.RES_UPDATE_CLAN_INFO).writeString(c.name).writeString(c.leader).writeInt(level).writeInt(c.members.size())
					.writeString(String.valueOf(w.clans.indexOf(c) + 1)).writeString(c.notice).writeInt(c.members.size()).writeInt(5 * level));
			return true;
		}
		case Protocol.REQ_CLAN_MEMBERS:
		case Protocol.REQ_CLAN_KICK:
		case Protocol.REQ_CLAN_LEAVE:
		case Protocol.REQ_CLAN_RANK:
		case Protocol.REQ_CLAN_MEMBER_STATUS:
		case Protocol.REQ_CLAN_INVITE_ANSWER:
		case Protocol.REQ_CLAN_JOIN_CONFIRM:
		case Protocol.REQ_CHOOSE_OTHER:
			clan(srv, s, p, m);
			return true;
		// tasks and NPC dialogs
		case Protocol.REQ_TASKS:
			tasks(s, p);
			return true;
		case Protocol.REQ_QUERY_TASK:
			task(s, m.readInt(), w);
			return true;
		case Protocol.REQ_TASK_OP: {
			byte op = m.readByte();
			int id = m.readInt();
			taskOp(s, p, op, id, m.readByte());
			return true;
		}
		case Protocol.REQ_CHOICE_ANSWER: {
			int req = m.readInt(), index = m.readInt();
			if (req == Market.SMITH) {
				Market.smithChoice(s, p, index);
				return true;
			}
			if (req > 0 && index == 0)
				taskOp(s, p, (byte) (p.tasks.get(new Integer(req)) == null ? 1 : 2), req, 0);
			else if (req > 0 && index == 1)
				s.send(msg(Protocol.RES_SHOW_INPUT_DIALOG).writeInt(GIFT).writeString("Подарочный код").writeString("Введите код подарка")
						.writeByte(2).writeByte(12).writeString("OK").writeString("Отмена"));
			return true;
		}
		case Protocol.REQ_MENTOR_INFO:
			mentors(srv, s, p);
			return true;
		case Protocol.REQ_TRAINING: {
			// 0: ask the target to be the player's mentor (a higher level); 1: dismiss an apprentice; 2: leave the mentor.
			byte op = m.readByte();
			Player q = w.player(m.readInt());
			if (q == null || q == p)
				return say(s, 1, "Игрок не найден");
			if (op == 0 && (q.level < p.level || chatState.get("mentor:" + p.id) != null))
				return say(s, 1, "Наставник не ниже вас уровнем, и он у вас один");
			if (op == 0)
				chatState.put("mentor:" + p.id, new Integer(q.id));
			else
				chatState.remove("mentor:" + (op == 1 ? q.id : p.id));
			GameServer.say(s, 1, op == 0 ? q.name + " теперь ваш наставник" : "Связь разорвана");
			mentors(srv, s, p);
			// The other player's open mentor window shows the change as well.
			if (q.session != null)
				mentors(srv, q.session, q);
			return true;
		}
		case Protocol.REQ_CONFIRM:
			// The paid world speaker (code 1): confirmed lines are billed, and billing answers unpaid.
			if (m.readByte() == 1 && m.readBoolean() && chatState.remove(p.id + ":speaker") != null)
				return say(s, 0, "Мировой рупор платный: не оплачено");
			return true;
		case Protocol.REQ_SLOT_NAME:
			// The answer to the elder's gift-code input: the village code gives three potions, once per player.
			if (m.readInt() == GIFT) {
				if (!GIFT_CODE.equals(m.readString().trim()))
					return say(s, 1, "Неверный код");
				if (chatState.put("gift:" + p.id, GIFT_CODE) != null)
					return say(s, 1, "Подарок уже получен");
				p.give(w, 7, 3);
				slots(s, p);
				return say(s, 1, "Подарок получен");
			}
			return true;
		case Protocol.REQ_SKILL_DETAIL: {
			// The skill's description card: its item index (the tree's running number) and the card's resource name.
			short id = m.readShort();
			for (int k = 0, n = 0; k < 2; k++)
				for (int i = 0; i < SKILLS[k].length; i++, n++)
					if (((Integer) SKILLS[k][i][0]).intValue() == id)
						s.send(msg(Protocol.RES_SET_ITEM_LABEL).writeShort(n).writeByte(0).writeString("skill" + id));
			return true;
		}
		case Protocol.REQ_SPECIAL:
			return true;
		case Protocol.REQ_SKILL_LEARN: {
			byte tab = m.readByte(), index = (byte) (m.readByte() - (tab == 1 ? SKILLS[0].length : 0));
			Integer key = new Integer(tab * 16 + index);
			Integer lv = (Integer) p.skills.get(key);
			int next = lv == null ? 1 : lv.intValue() + 1;
			int cost = next * 100;
			if (tab < 0 || tab > 1 || index < 0 || index >= SKILLS[tab].length || skillPoints(p) <= 0
					|| next > ((Integer) SKILLS[tab][index][3]).intValue())
				GameServer.say(s, 1, "Нельзя изучить");
			else if (next > p.level)
				GameServer.say(s, 1, "Нужен уровень " + next);
			else if (p.gold < cost)
				GameServer.say(s, 1, "Нужно " + cost + " золота");
			else {
				p.gold -= cost;
				p.skills.put(key, new Integer(next));
				GameServer.say(s, 1, "Навык изучен: уровень " + next);
				ranks(s, p);
				points(s, p);
			}
			return true;
		}
		// mail
		case Protocol.REQ_MAIL_PAGE:
			mailPage(s, p, m.readInt(), Math.max(1, m.readInt()));
			return true;
		case Protocol.REQ_MAIL_READ:
		case Protocol.REQ_MAIL_DELETE:
		case Protocol.REQ_MAIL_TAKE:
		case Protocol.REQ_MAIL_SEND:
		case Protocol.REQ_MAIL_SERVICE:
			mail(srv, s, p, m);
			return true;
		// auction, exchange, ranking
		case Protocol.REQ_AUCTION_TYPES:
		case Protocol.REQ_AUCTION_LIST:
		case Protocol.REQ_AUCTION_CREATE:
		case Protocol.REQ_AUCTION_BID:
		case Protocol.REQ_AUCTION_CANCEL:
		case Protocol.REQ_RATING_JOIN:
			Market.auction(srv, s, p, m);
			return true;
		case Protocol.REQ_EXCHANGE_MARKET:
		case Protocol.REQ_EXCHANGE_ORDERS:
		case Protocol.REQ_EXCHANGE_ORDER:
		case Protocol.REQ_EXCHANGE_CANCEL:
		case Protocol.REQ_EXCHANGE_TRANSFER:
			Market.exchange(srv, s, p, m);
			return true;
		case Protocol.REQ_REFRESH:
		case Protocol.REQ_RANK_SELECT:
			Market.ranking(srv, s, p, m);
			return true;
		case Protocol.REQ_BATTLE_APPS:
		case Protocol.REQ_BATTLE_INFO:
			Market.battlefield(srv, s, p, m);
			return true;
		// strengthening, gems, drill, craft
		case Protocol.REQ_UPGRADE_SELECT:
		case Protocol.REQ_UPGRADE:
		case Protocol.REQ_GEM_INLAY:
		case Protocol.REQ_GEM_INSERT:
		case Protocol.REQ_GEM_REMOVE:
		case Protocol.REQ_SYNTHESIZE_EQUIPMENT:
		case Protocol.REQ_CRAFT_MATERIAL:
		case Protocol.REQ_CRAFT:
		case Protocol.REQ_RESTORE:
		case Protocol.REQ_DRILL_QUERY:
		case Protocol.REQ_DRILL:
		case Protocol.REQ_REPAIR:
			Market.forge(srv, s, p, m);
			return true;
		// billing: always unpaid
		case Protocol.REQ_RECOMMEND: {
			// A friend who already plays is named back; otherwise the client is asked to send the invite SMS
			// (to the service number, with a code) from the handset, which bills it: unpaid there.
			String phone = m.readString(), nick = m.readString();
			Player q = w.playerByName(nick);
			Message r = msg(Protocol.RES_RECOMMEND_RESULT);
			if (q != null)
				r.writeString("").writeString("").writeString("").writeString(World.SERVERS[q.server])
						.writeString(q.account.login).writeString(q.name).writeByte(q.race - 1);
			else
				r.writeString("1066" + phone.substring(phone.length() - 4)).writeString("RF ")
						.writeString("C" + p.id + "-" + w.nextId++).writeString("").writeString("").writeString("").writeByte(0);
			s.send(r);
			return true;
		}
		case Protocol.REQ_RECHARGE: {
			// An order through a card or SMS channel (type 1, 2) gets the card and SMS options (values in
			// hundredths); every order of a card or an SMS option is billing: unpaid.
			byte kind = m.readByte();
			if (kind == 0 && m.readInt() != 0) {
				s.send(msg(Protocol.RES_SHOW_CHARGE_CARDS).writeStrings(new String[] { "card" }).writeStrings(new String[] { "Карта оплаты" })
						.writeInts(new int[] { 7 }).writeStrings(new String[] { "1000:3000:5000" }).writeStrings(new String[] { "sms" })
						.writeStrings(new String[] { "SMS" }).writeInts(new int[] { 9 }).writeInt(100).writeInt(500).writeInt(200)
						.writeStrings(new String[] { "Номер и пароль на карте" }).writeStrings(new String[] { "Сумма спишется с телефона" }));
				return true;
			}
			if (GameServer.paid && kind != 0) {
				// Only a test sets billing paid: the order's amount (in hundredths) becomes scrolls.
				m.readInt();
				p.scrolls += m.readInt() / 100;
				status(s, p);
				s.send(msg(Protocol.RES_PURCHASE_RESULT).writeByte(0).writeString(""));
				return true;
			}
			s.send(msg(Protocol.RES_PURCHASE_RESULT).writeByte(1).writeString(kind == 2 ? "SMS-услуга не оплачена" : "Пополнение не оплачено"));
			return true;
		}
		}
		return false;
	}

	// ── walking ──────────────────────────────

	private static void walk(GameServer srv, GameServer.Session s, Player p, int x, int y) {
		World.GameMap map = srv.world.map(p.mapId);
		// A report sent on the old map before the client took the map change is not a position on the new one.
		if (!s.inWorld || !map.walkable(x, y) || p.hp <= 0)
			return;
		p.x = x;
		p.y = y;
		for (int i = 0; i < map.exits.length; i++) {
			int[] e = map.exits[i];
			if (Math.abs(e[0] + World.TILE / 2 - x) < World.TILE && Math.abs(e[1] + World.TILE / 2 - y) < World.TILE) {
				moveTo(srv, s, p, e[2], e[3], e[4]);
				return;
			}
		}
	}

	/** Puts the player on another map (or another spot): the client loads the map and enters it again. */
	static void moveTo(GameServer srv, GameServer.Session s, Player p, int mapId, int x, int y) {
		p.x = x;
		p.y = y;
		if (p.mapId == mapId) {
			s.send(msg(Protocol.RES_STATUS_UPDATE).writeByte(0).writeString("").writeInt(x).writeInt(y));
			return;
		}
		p.mapId = mapId;
		s.inWorld = false;
		s.knownHeroes.clear();
		s.knownUnits.clear();
		World.GameMap m = srv.world.map(mapId);
		s.send(msg(Protocol.RES_ENTER_MAP).writeString(m.name).writeInt(m.version).writeShorts(GameData.tileFlags()));
	}

	// ── combat ──────────────────────────────

	private static void attack(GameServer srv, GameServer.Session s, Player p, byte kind, int id, int power) {
		World w = srv.world;
		long now = System.currentTimeMillis();
		if (p.hp <= 0 || now - p.lastAttack < 400)
			return;
		p.lastAttack = now;
		World.Unit u = w.unit(id);
		if (u != null) {
			if (!u.alive() || u.kind != 0 || u.map != p.mapId)
				return;
			if (Math.abs(u.x - p.x) > 120 || Math.abs(u.y - p.y) > 120) {
				say(s, 1, "Цель слишком далеко");
				return;
			}
			int dmg = Math.max(1, p.attack() * power - u.level * 2 + w.random.nextInt(5));
			u.hp = Math.max(0, u.hp - dmg);
			u.target = p.id;
			srv.toMap(p.mapId, msg(Protocol.RES_SHOW_FLOATING_TEXT).writeByte(1).writeInt(u.id).writeByte(7).writeInt(dmg));
			srv.toMap(p.mapId, msg(Protocol.RES_APPLY_VALUE).writeByte(1).writeInt(u.id).writeShort(0).writeShort(u.hp));
			if (u.hp == 0)
				kill(srv, s, p, u);
		} else {
			Player q = w.player(id);
			if (q == null || q == p || q.mapId != p.mapId || q.hp <= 0) {
				return;
			}
			if (q.duelWith != p.id && p.duelWith != q.id) {
				say(s, 1, "Нападать на игроков можно только в поединке");
				return;
			}
			hurt(srv, q, Math.max(1, p.attack() - q.level));
		}
	}

	private static void kill(GameServer srv, GameServer.Session s, Player p, World.Unit u) {
		World w = srv.world;
		u.deadUntil = System.currentTimeMillis() + 15000;
		p.kills++;
		u.target = 0;
		int exp = 10 + u.level * 15;
		Vector sharers = new Vector();
		if (p.party == null)
			sharers.addElement(p);
		else
			for (int i = 0; i < p.party.members.size(); i++) {
				Player q = (Player) p.party.members.elementAt(i);
				if (q.mapId == p.mapId)
					sharers.addElement(q);
			}
		for (int i = 0; i < sharers.size(); i++) {
			Player q = (Player) sharers.elementAt(i);
			int e = exp / sharers.size() + 1;
			q.exp += e;
			if (q.session != null)
				q.session.send(msg(Protocol.RES_SHOW_FLOATING_TEXT).writeByte(0).writeInt(q.id).writeByte(20).writeInt(e));
			while (q.exp >= World.expFor(q.level)) {
				q.exp -= World.expFor(q.level);
				q.level++;
				q.recompute();
				q.hp = q.maxHp;
				q.mp = q.maxMp;
				GameServer.say(q.session, 1, "Новый уровень: " + q.level);
				srv.toMap(q.mapId, msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(q.id).writeShort(4).writeShort(q.level));
				// The new level's skill point (field 8).
				if (q.session != null)
					points(q.session, q);
				bars(srv, q);
				toParty(srv, q);
			}
			for (java.util.Enumeration en = q.tasks.keys(); en.hasMoreElements();) {
				Integer t = (Integer) en.nextElement();
				int[] st = (int[]) q.tasks.get(t);
				Object[] def = TASKS[t.intValue() - 1];
				if (st[0] == 1 && def[2].equals(u.name) && st[1] < ((Integer) def[3]).intValue()) {
					st[1]++;
					GameServer.say(q.session, 1, def[1] + ": " + st[1] + "/" + def[3]);
					if (q.session != null)
						tasks(q.session, q);
					if (q.session != null && st[1] == ((Integer) def[3]).intValue())
						elderAgain(q.session);
				}
			}
		}
		Vector items = new Vector();
		// Every second kill also drops a helmet, listed first: equipment is bound to whoever picks it up.
		if (p.kills % 2 == 0)
			items.addElement(new Player.Item(w.nextItemId(), 4, 1));
		int roll = w.random.nextInt(10);
		items.addElement(new Player.Item(w.nextItemId(), roll < 4 ? 10 : roll < 7 ? 9 : roll < 9 ? 7 : 11, 1));
		if (u.level >= 3 && w.random.nextInt(3) == 0)
			items.addElement(new Player.Item(w.nextItemId(), 12, 1));
		loot.put(new Integer(u.id), items);
		loot.put(new Integer(-u.id), new Integer(5 + u.level * 5 + w.random.nextInt(10)));
		showLoot(srv, s, u.id);
	}

	/** Opens the loot window of a source (gold and items). */
	private static void showLoot(GameServer srv, GameServer.Session s, int src) {
		Vector items = (Vector) loot.get(new Integer(src));
		Integer gold = (Integer) loot.get(new Integer(-src));
		int n = items == null ? 0 : items.size();
		Message r = msg(Protocol.RES_FLOP_AVAILABLE).writeInt(src).writeInt(gold == null ? 0 : gold.intValue()).writeInt(n);
		for (int i = 0; i < n; i++) {
			// The loot rule goes where ItemTemplate has its type: 2 party loot the captain assigns, 1 picked one by one (potions), 0 the rest.
			Player.Item it = (Player.Item) items.elementAt(i);
			World.Template t = World.template(it.tpl);
			int mode = s.player != null && s.player.party != null ? 2 : t.kind == 3 ? 1 : 0;
			r.writeLong(it.id).writeString(t.name).writeByte(mode).writeString(t.text).writeInt(t.image).writeInt(it.level)
					.writeInt(t.value / 2).writeBoolean(t.stack);
		}
		// The bindings (ItemTemplate's required rank): 2 for equipment, bound on pick-up.
		byte[] binding = new byte[n];
		for (int i = 0; i < n; i++)
			binding[i] = (byte) (World.template(((Player.Item) items.elementAt(i)).tpl).kind == 0 ? 2 : 0);
		s.send(r.writeBytes(binding));
	}

	/** A monster's turn: fights its target when close, follows it, or wanders round its home. */
	static void monsterTurn(GameServer srv, World.Unit u, long now) {
		World w = srv.world;
		Player t = u.target == 0 ? null : w.player(u.target);
		if (t != null && (!t.online() || t.hp <= 0 || t.mapId != u.map || Math.abs(t.x - u.homeX) > 200 || Math.abs(t.y - u.homeY) > 200)) {
			u.target = 0;
			t = null;
		}
		World.GameMap map = w.map(u.map);
		if (t != null) {
			int dx = t.x - u.x, dy = t.y - u.y;
			if (Math.abs(dx) <= 24 && Math.abs(dy) <= 24) {
				if (now % 1500 < 500) {
					// The bite is the monster's use of rule 1 on its target (linkTarget: source, target, rule, hits).
					srv.toMap(u.map, msg(Protocol.RES_LINK_TARGET).writeByte(1).writeInt(u.id).writeByte(0).writeInt(t.id).writeInt(1).writeByte(1));
					hurt(srv, t, Math.max(1, 3 + u.level * 4 - t.level));
				}
			} else {
				int nx = u.x + Math.max(-24, Math.min(24, dx)), ny = u.y + Math.max(-24, Math.min(24, dy));
				if (map.walkable(nx, ny)) {
					u.x = nx;
					u.y = ny;
				}
			}
		} else if (w.random.nextInt(8) == 0) {
			int nx = u.homeX + (w.random.nextInt(7) - 3) * World.TILE, ny = u.homeY + (w.random.nextInt(7) - 3) * World.TILE;
			if (map.walkable(nx, ny)) {
				u.x = nx;
				u.y = ny;
			}
		}
	}

	/** Damage to a player; at 0 hp the resurrection dialog opens. */
	private static void hurt(GameServer srv, Player t, int dmg) {
		t.hp = Math.max(0, t.hp - dmg);
		srv.toMap(t.mapId, msg(Protocol.RES_SHOW_FLOATING_TEXT).writeByte(0).writeInt(t.id).writeByte(7).writeInt(dmg));
		bars(srv, t);
		if (t.hp == 0 && t.session != null)
			t.session.send(msg(Protocol.RES_SHOW_RESURRECTION_DIALOG).writeInt(10));
	}

	/**
	 * The rule tables: every weapon type (0..7) uses rule 1, a normal attack (0.5 s swing, 1 s cooldown, reach 80) that leaves a
	 * ground effect of type 2 for 0.5 s + 1 s;
	 * the other tables are empty.
	 */
	static void rules(GameServer.Session s) {
		Message r = msg(Protocol.RES_SKILL_TABLES).writeInts(new int[] { 1, 1, 1, 1, 1, 1, 1, 1 }).writeInt(1).writeInt(1).writeInt(1)
				.writeShorts(new short[] { 0, 0, 0, 0, 0, 0, 50, 100, -1, 0, 1, 80, 0, 2, 500, 1000, 80 });
		for (int i = 0; i < 7; i++)
			r.writeInt(0);
		s.send(r);
	}

	/** The skill tree: per branch {id, name, column, limit, required branch level}; learning costs a point (one per level). */
	private static final Object[][][] SKILLS = { { { new Integer(1), "Удар", new Integer(0), new Integer(5), new Integer(0) },
			{ new Integer(2), "Рывок", new Integer(2), new Integer(3), new Integer(2) } },
			{ { new Integer(3), "Лечение", new Integer(0), new Integer(5), new Integer(0) } } };

	/** Sends the points a player has left (Hero field 8). */
	static void points(GameServer.Session s, Player p) {
		s.send(msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(p.id).writeShort(8).writeShort(skillPoints(p)));
	}

	/** The points a player has left: one per level, less the ranks learnt. */
	static int skillPoints(Player p) {
		int spent = 0;
		for (java.util.Enumeration e = p.skills.elements(); e.hasMoreElements();)
			spent += ((Integer) e.nextElement()).intValue();
		return p.level - spent;
	}

	/** Sends the skill tree (RES_SET_LAYOUT: two branches, items split at the first branch's count) and the points left (field 8). */
	static void skillTree(GameServer.Session s, Player p) {
		Message r = msg(Protocol.RES_SET_LAYOUT).writeInt(2).writeString("Бой").writeString("Магия");
		r.writeInt(SKILLS[0].length + SKILLS[1].length);
		for (int tab = 0; tab < 2; tab++)
			for (int i = 0; i < SKILLS[tab].length; i++) {
				Object[] k = SKILLS[tab][i];
				r.writeInt(((Integer) k[0]).intValue()).writeString((String) k[1]).writeInt(0).writeInt(((Integer) k[3]).intValue())
						.writeInt(0).writeInt(((Integer) k[2]).intValue()).writeInt(i).writeByte(((Integer) k[3]).intValue())
						.writeInt(((Integer) k[4]).intValue()).writeInt(tab * SKILLS[0].length + i).writeInt(((Integer) k[0]).intValue());
			}
		s.send(r.writeByte(SKILLS[0].length));
		ranks(s, p);
		points(s, p);
	}

	/** Sends the player's learnt ranks per tree slot and each tree's level (the ranks learnt in it). */
	static void ranks(GameServer.Session s, Player p) {
		Message r = msg(Protocol.RES_SKILL_RANKS);
		int[] level = new int[2];
		for (int tab = 0; tab < 2; tab++) {
			byte[] rank = new byte[SKILLS[tab].length];
			for (int i = 0; i < rank.length; i++) {
				Integer lv = (Integer) p.skills.get(new Integer(tab * 16 + i));
				rank[i] = (byte) (lv == null ? 0 : lv.intValue());
				level[tab] += rank[i];
			}
			r.writeBytes(rank);
		}
		s.send(r.writeInt(level[0]).writeInt(level[1]));
	}

	/** Sends a player's bars to everyone on the map. */
	static void bars(GameServer srv, Player p) {
		int[] v = { p.hp, p.maxHp, p.mp, p.maxMp };
		for (int f = 0; f < 4; f++)
			srv.toMap(p.mapId, msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(p.id).writeShort(f).writeShort(v[f]));
	}

	/** The activities window's seven groups (events, ranking, ...) from the world's state, then the first event's icon. */
	static void events(GameServer srv, GameServer.Session s, Player p) {
		Message r = msg(Protocol.RES_UPDATE_EVENTS);
		r.writeInt(2).writeLong(1).writeString("Охота на волков").writeString("Убито монстров: " + p.kills).writeString("wolf")
				.writeLong(2).writeString("Сбор трав").writeString("Каждый день в лесу").writeString("herb");
		int rank = 1;
		for (int i = 0; i < srv.sessions.size(); i++) {
			Player q = ((GameServer.Session) srv.sessions.elementAt(i)).player;
			if (q != null && q != p && q.level > p.level)
				rank++;
		}
		r.writeInt(1).writeLong(3).writeString("Место по уровню: " + rank).writeString("Уровень " + p.level).writeString("");
		for (int g = 2; g < 7; g++)
			r.writeInt(0);
		s.send(r);
		s.send(msg(Protocol.RES_UPDATE_EVENT_ICON).writeLong(1).writeString("wolf"));
	}

	/** The own unit record (the status page's values, Player.stats), then the scrolls (Hero field 12). */
	static void status(GameServer.Session s, Player p) {
		s.send(msg(Protocol.RES_UPDATE_UNIT_INFO).writeByte(0).writeInt(p.id).writeInt(p.id).writeByte(0).writeString(p.name)
				.writeInt(p.level).writeInts(p.stats()));
		s.send(msg(Protocol.RES_APPLY_VALUE).writeByte(0).writeInt(p.id).writeShort(12).writeShort((short) Math.min(p.scrolls, Short.MAX_VALUE)));
	}

	/** The character window's "Престиж" (places by level and by honour, the monsters killed) and "Название" (titles earned). */
	private static void honours(GameServer srv, GameServer.Session s, Player p) {
		Vector v = srv.world.ranking(p.server);
		int byKills = 1;
		for (int i = 0; i < v.size(); i++)
			if (((Player) v.elementAt(i)).kills > p.kills)
				byKills++;
		s.send(msg(Protocol.RES_UPDATE_PEOPLE_INFO).writeInt(2).writeString("Уровень").writeString("Место").writeInt(v.indexOf(p) + 1)
				.writeLong(p.level).writeString("Честь").writeString("Место").writeInt(byKills).writeLong(p.kills));
		World.Clan c = srv.world.clan(p.clanId);
		String[] titles = { "Новичок", p.kills >= 10 ? "Охотник" : null, c == null ? null : "Клан " + c.name };
		String[] groups = { "Путь", "Путь", "Клан" };
		int n = 0;
		for (int i = 0; i < titles.length; i++)
			n += titles[i] == null ? 0 : 1;
		Message r = msg(Protocol.RES_SET_CONTACTS).writeInt(n);
		for (int i = 0; i < titles.length; i++)
			if (titles[i] != null)
				r.writeInt(i + 1).writeString(titles[i]).writeBoolean(false).writeString(groups[i]);
		s.send(r);
	}

	// ── items ──────────────────────────────

	static long[] ids(Player.Item[] box) {
		long[] v = new long[box.length];
		for (int i = 0; i < box.length; i++)
			v[i] = box[i] == null ? -1 : box[i].id;
		return v;
	}

	static int[] counts(Player.Item[] box) {
		int[] v = new int[box.length];
		for (int i = 0; i < box.length; i++)
			v[i] = box[i] == null ? 0 : box[i].count;
		return v;
	}

	/** Backpack (ids and counts) and equipment. */
	static void slots(GameServer.Session s, Player p) {
		if (s == null)
			return;
		int[] c = counts(p.bag);
		short[] sc = new short[c.length];
		for (int i = 0; i < c.length; i++)
			sc[i] = (short) c[i];
		s.send(msg(Protocol.RES_UPDATE_SLOTS).writeLongs(ids(p.bag)).writeShorts(sc).writeInt(0));
		// The worn items are row 0 of the client's inventory (updateGroups); RES_UPDATE_EQUIPMENT_SLOTS is the depot.
		s.send(msg(Protocol.RES_UPDATE_GROUPS).writeByte(0).writeLongs(ids(p.equip)).writeLongs(new long[0]));
	}

	private static void writeItem2(Message r, Player.Item it) {
		World.Template t = World.template(it.tpl);
		r.writeLong(it.id).writeString(t.name).writeByte(t.kind).writeString(t.text).writeInt(t.image).writeInt(it.level)
				.writeInt(t.value / 2).writeBoolean(t.stack);
	}

	/** Item details: equipment as MaterialItem (strengthen level, sockets, repair price), the rest as ItemTemplate. */
	static void details(GameServer.Session s, Player p, long[] want, World w) {
		Vector plain = new Vector(), gear = new Vector(), usable = new Vector();
		for (int i = 0; i < want.length; i++) {
			Player.Item it = p.findItem(want[i]);
			if (it == null)
				it = anyItem(w, want[i]);
			int k = it == null ? -1 : World.template(it.tpl).kind;
			if (it != null)
				(k == 0 ? gear : k == 1 || k == 3 ? usable : plain).addElement(it);
		}
		Message r = msg(Protocol.RES_LOAD_OBJECTS).writeInt(plain.size());
		for (int i = 0; i < plain.size(); i++)
			writeItem2(r, (Player.Item) plain.elementAt(i));
		// Consumables and gems are UsableItem (the client's "Использовать" casts to it; the inlay window offers its sockets
		// for a UsableItem only): required level, stackable, stock 0.
		r.writeInt(usable.size());
		for (int i = 0; i < usable.size(); i++) {
			Player.Item it = (Player.Item) usable.elementAt(i);
			World.Template t = World.template(it.tpl);
			r.writeLong(it.id).writeString(t.name).writeByte(t.kind).writeString(t.text).writeInt(t.image).writeInt(t.level)
					.writeBoolean(t.stack).writeInt(0);
		}
		r.writeInt(gear.size());
		for (int i = 0; i < gear.size(); i++) {
			Player.Item it = (Player.Item) gear.elementAt(i);
			World.Template t = World.template(it.tpl);
			r.writeLong(it.id).writeString(t.name + (it.level > 0 ? " +" + it.level : "")).writeByte(t.kind).writeString(t.text)
					.writeInt(t.image).writeInt(t.value).writeByte(1).writeInt(it.level).writeInt(t.value / 4); // flag 1: usable (0 greys it out)
		}
		s.send(r);
		// Then each item's icon (registerItemIcon), which fills the client's detail cache.
		plain.addAll(usable);
		plain.addAll(gear);
		for (int i = 0; i < plain.size(); i++) {
			Player.Item it = (Player.Item) plain.elementAt(i);
			s.send(msg(Protocol.RES_ITEM_ICON).writeLong(it.id).writeString("item" + it.tpl));
		}
	}

	/** Finds an item of anyone (trade partners, mail, lots, loot) by id. */
	private static Player.Item anyItem(World w, long id) {
		for (java.util.Enumeration e = w.players.elements(); e.hasMoreElements();) {
			Player q = (Player) e.nextElement();
			Player.Item it = q.findItem(id);
			if (it != null)
				return it;
			for (int i = 0; i < q.mail.size(); i++) {
				Player.Item[] att = ((Player.Mail) q.mail.elementAt(i)).items;
				for (int j = 0; j < att.length; j++)
					if (att[j] != null && att[j].id == id)
						return att[j];
			}
		}
		for (int i = 0; i < w.lots.size(); i++)
			if (((World.Lot) w.lots.elementAt(i)).item.id == id)
				return ((World.Lot) w.lots.elementAt(i)).item;
		for (java.util.Enumeration e = loot.elements(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof Vector)
				for (int i = 0; i < ((Vector) o).size(); i++)
					if (((Player.Item) ((Vector) o).elementAt(i)).id == id)
						return (Player.Item) ((Vector) o).elementAt(i);
		}
		if (id > 0 && id < World.TEMPLATES.length)
			return new Player.Item(id, (int) id, 1);
		return null;
	}

	/** Backpack actions: 0 use, 1 equip, 2 drop, 3 upgrade (goes to the strengthen dialog). */
	private static void itemAction(GameServer srv, GameServer.Session s, Player p, int op, int i) {
		if (i < 0 || i >= p.bag.length || p.bag[i] == null)
			return;
		Player.Item it = p.bag[i];
		World.Template t = World.template(it.tpl);
		if (op == 0) {
			if (t.kind != 3) {
				say(s, 1, "Нельзя использовать");
				return;
			}
			if (--it.count == 0)
				p.bag[i] = null;
			boolean hp = it.tpl == 7;
			int gain = hp ? Math.min(50, p.maxHp - p.hp) : Math.min(30, p.maxMp - p.mp);
			if (hp)
				p.hp += gain;
			else
				p.mp += gain;
			s.send(msg(Protocol.RES_SHOW_FLOATING_TEXT).writeByte(0).writeInt(p.id).writeByte(hp ? 5 : 6).writeInt(gain));
			bars(srv, p);
		} else if (op == 1) {
			if (t.kind != 0 || t.level > p.level) {
				say(s, 1, t.kind != 0 ? "Это не оборудование" : "Нужен уровень " + t.level);
				return;
			}
			p.bag[i] = p.equip[t.slot];
			p.equip[t.slot] = it;
			p.recompute();
			bars(srv, p);
		} else if (op == 2) {
			p.bag[i] = null;
		} else if (op == 3) {
			GameServer.say(s, 1, "Используйте укрепление у кузнеца");
		}
		slots(s, p);
	}

	private static void unequip(GameServer srv, GameServer.Session s, Player p, int slot) {
		if (slot < 0 || slot >= p.equip.length || p.equip[slot] == null)
			return;
		int free = p.freeSlot(p.bag);
		if (free < 0) {
			say(s, 1, "Рюкзак полон");
			return;
		}
		p.bag[free] = p.equip[slot];
		p.equip[slot] = null;
		p.recompute();
		bars(srv, p);
		slots(s, p);
	}

	/** Packs a box to the front, ordered by template. */
	static void sort(Player.Item[] box) {
		Vector v = new Vector();
		for (int i = 0; i < box.length; i++)
			if (box[i] != null) {
				int j = 0;
				while (j < v.size() && ((Player.Item) v.elementAt(j)).tpl <= box[i].tpl)
					j++;
				v.insertElementAt(box[i], j);
			}
		for (int i = 0; i < box.length; i++)
			box[i] = i < v.size() ? (Player.Item) v.elementAt(i) : null;
	}

	/** Moves the item at index from one box to the first free slot of another. */
	static boolean move(Player.Item[] from, int i, Player.Item[] to) {
		if (i < 0 || i >= from.length || from[i] == null)
			return false;
		for (int j = 0; j < to.length; j++)
			if (to[j] == null) {
				to[j] = from[i];
				from[i] = null;
				return true;
			}
		return false;
	}

	private static void depot(GameServer.Session s, Player p) {
		s.send(msg(Protocol.RES_UPDATE_EQUIPMENT_SLOTS_AND_SHOW).writeLongs(ids(p.depot)).writeInts(counts(p.depot)));
		slots(s, p);
	}

	// ── NPCs and shop ──────────────────────────────

	/** An NPC or a menu feature: traders open the shop, the depot keeper the depot, the elder the tasks; -100..-106 are the shop menus. */
	private static void feature(GameServer srv, GameServer.Session s, Player p, int code) {
		World w = srv.world;
		if (code == -100) {
			// Top-up is billing: the channels are listed; a card/SMS channel lists its options, every order is unpaid.
			s.send(msg(Protocol.RES_SHOW_CHARGE_CHANNELS).writeStrings(new String[] { "Карта оплаты", "SMS" })
					.writeBytes(new byte[] { 1, 2 }).writeStrings(new String[] { "Пополнение картой", "Пополнение через SMS" })
					.writeStrings(new String[] { "10", "30", "50" }).writeStrings(new String[] { "" }));
			return;
		}
		if (code <= -101 && code >= -106) {
			shop(s, p, code == -101 ? MALL : "Магазин " + (-code - 100), code);
			return;
		}
		if (code == -110 || code == -111) {
			say(s, 0, code == -110 ? "Вы не состоите в браке" : "Честь: " + p.kills + " побед над монстрами");
			return;
		}
		if (code == -112) {
			String[] help = { "Стрелки или 2-4-6-8: ходьба", "Огонь: атака или разговор", "1-8: кнопки навыков",
					"0: карта района", "Торговец и кладовщик стоят в деревне", "Волки к востоку от деревни", "Медведи в лесу" };
			s.send(msg(Protocol.RES_SHOW_PAGED_LIST).writeInt(help.length).writeStrings(help));
			return;
		}
		World.Unit u = w.unit(code);
		if (u == null || u.map != p.mapId || u.kind == 0) {
			say(s, 1, "Функция недоступна");
			return;
		}
		if (u.kind == 1)
			shop(s, p, u.name, u.id);
		else if (u.kind == 3)
			depot(s, p);
		else if (u.kind == 4)
			Market.smith(s);
		else if (u.kind >= 5)
			// The auctioneer opens the auction (window 0), the exchange clerk the scroll exchange (1).
			s.send(msg(Protocol.RES_OPEN_WINDOW).writeByte(u.kind - 5));
		else {
			int offer = 0;
			for (int i = 0; i < TASKS.length && offer == 0; i++) {
				int[] st = (int[]) p.tasks.get(TASKS[i][0]);
				if (st == null || st[0] == 1)
					offer = i + 1;
			}
			if (offer == 0) {
				s.send(msg(Protocol.RES_SHOW_CHOICE_DIALOG).writeInt(0).writeString(u.name)
						.writeStrings(new String[] { "Заданий больше нет" }));
				return;
			}
			int[] st = (int[]) p.tasks.get(new Integer(offer));
			String title = (String) TASKS[offer - 1][1];
			s.send(msg(Protocol.RES_SHOW_CHOICE_DIALOG).writeInt(offer).writeString(u.name)
					.writeStrings(new String[] { (st == null ? "Взять: " : "Сдать: ") + title, "Подарочный код", "Уйти" }));
		}
	}

	/** The request id of the elder's gift-code input, and the code (Latin letters: the emulator's editor types no Cyrillic). */
	private static final int GIFT = 100;
	private static final String GIFT_CODE = "derevnya";

	/** Title of the mall, which sells for scrolls; scrolls are bought with real money only (never here). */
	private static final String MALL = "Молл";

	/** Opens a shop (the mall, -101, prices in scrolls). */
	private static void shop(GameServer.Session s, Player p, String title, int id) {
		boolean mall = id == -101;
		// The goods' details first: the shop window acts only on items its Database knows.
		long[] goods = new long[World.SHOP.length];
		for (int i = 0; i < goods.length; i++)
			goods[i] = World.SHOP[i];
		details(s, p, goods, s.world());
		Message r = msg(Protocol.RES_OPEN_SHOP).writeInt(id).writeString(title).writeInt(World.SHOP.length);
		for (int i = 0; i < World.SHOP.length; i++) {
			World.Template t = World.template(World.SHOP[i]);
			int gold = mall ? 0 : t.value, scroll = mall ? Math.max(1, t.value / 10) : 0;
			r.writeLong(t.id).writeInt(mall ? 1 : 0).writeInt(gold).writeInt(scroll).writeInt(0).writeString(t.text).writeInt(0)
					.writeInt(0).writeString(t.stack ? "" : "Ур. " + t.level).writeBoolean(mall ? p.scrolls >= scroll : p.gold >= gold);
		}
		s.send(r);
	}

	private static void buy(GameServer.Session s, Player p, String shop, int slot, int qty, World w) {
		if (slot < 0 || slot >= World.SHOP.length) {
			say(s, 1, "Не соответствует условиям покупки");
			return;
		}
		World.Template t = World.template(World.SHOP[slot]);
		if (shop.equals(MALL)) {
			long cost = (long) Math.max(1, t.value / 10) * qty;
			if (p.scrolls < cost) {
				s.send(msg(Protocol.RES_PURCHASE_RESULT).writeByte(1).writeString("Не хватает свитков: пополнение не оплачено"));
				return;
			}
			p.scrolls -= cost;
		} else {
			long cost = (long) t.value * qty;
			if (p.gold < cost) {
				say(s, 1, "Не хватает золота");
				return;
			}
			if (!p.give(w, t.id, t.stack ? qty : 1)) {
				say(s, 1, "Рюкзак полон");
				return;
			}
			p.gold -= t.stack ? cost : t.value;
			GameServer.say(s, 1, "Куплено: " + t.name);
			slots(s, p);
			status(s, p);
			return;
		}
		p.give(w, t.id, qty);
		slots(s, p);
	}

	private static void clanDepot(GameServer.Session s, Player p, Message m, World w) throws IOException {
		World.Clan c = w.clan(p.clanId);
		if (c == null) {
			say(s, 1, "Вы не в клане");
			return;
		}
		if (m.type == Protocol.REQ_CLAN_DEPOT_PUT || m.type == Protocol.REQ_CLAN_DEPOT_TAKE) {
			int box = Math.max(0, Math.min(2, m.readByte()));
			int i = m.readInt();
			if (m.type == Protocol.REQ_CLAN_DEPOT_PUT)
				move(p.bag, i, c.depot[box]);
			else
				move(c.depot[box], i, p.bag);
			slots(s, p);
		} else if (m.type == Protocol.REQ_CLAN_DEPOT_SORT) {
			sort(c.depot[Math.max(0, Math.min(2, m.readByte()))]);
		} else if (m.type == Protocol.REQ_DONATE) {
			m.readByte();
			long amount = Math.max(0, Math.min(p.gold, m.readLong()));
			p.gold -= amount;
			c.funds += amount;
			GameServer.say(s, 1, "Пожертвовано " + amount);
		}
		s.send(msg(Protocol.RES_CLAN_WAREHOUSE).writeLongs(ids(c.depot[0])).writeLongs(ids(c.depot[1])).writeLongs(ids(c.depot[2]))
				.writeInts(counts(c.depot[0])).writeInts(counts(c.depot[1])).writeInts(counts(c.depot[2])).writeLong(c.funds).writeInt(0)
				.writeInt(1));
	}

	// ── chat and relations ──────────────────────────────

	/** The last chat line's number (each line gets its own key). */
	private static long chatLines;

	/** Channels (ChatWindow's order): 0 map, 1 world (paid speaker: refused), 2 private, 3 party, 4 clan, 5 camp, 6 system (not for players). */
	private static void chat(GameServer srv, GameServer.Session s, Player p, int channel, long to, String toName, String text,
			long itemLink, long taskLink) {
		if (text.trim().length() == 0)
			return;
		if (channel == 1) {
			// The world channel needs the paid speaker: the player is asked to confirm (code 1).
			chatState.put(p.id + ":speaker", text);
			s.send(msg(Protocol.RES_CONFIRM_ACTION).writeByte(1).writeBoolean(true).writeString(""));
			return;
		}
		Player target = toName.length() > 0 ? srv.world.playerByName(toName) : to > 0 ? srv.world.player((int) to) : null;
		if (channel == 6)
			return;
		if (channel == 2 && (target == null || !target.online())) {
			say(s, 1, "Игрок не в сети");
			return;
		}
		World.Clan clan = channel == 4 ? srv.world.clan(p.clanId) : null;
		if (clan != null && clan.muted.contains(p.name)) {
			say(s, 1, "Вам запрещено писать в канал клана");
			return;
		}
		Player.Item link = itemLink > 0 ? p.findItem(itemLink) : null;
		Object[] task = taskLink > 0 && taskLink <= TASKS.length ? TASKS[(int) taskLink - 1] : null;
		Message r = msg(Protocol.RES_APPLY_ITEM_UPDATE).writeInt(channel).writeLong(p.id).writeString(p.name)
				.writeString(target == null ? "" : target.name).writeInt(p.team).writeString(text).writeLong(System.currentTimeMillis())
				.writeLong(++chatLines).writeLong(link == null ? 0 : link.id).writeString(link == null ? "" : World.template(link.tpl).name).writeInt(0)
				.writeLong(task == null ? 0 : taskLink).writeString(task == null ? "" : (String) task[1]);
		for (int i = 0; i < srv.sessions.size(); i++) {
			GameServer.Session o = (GameServer.Session) srv.sessions.elementAt(i);
			Player q = o.player;
			if (q == null || !o.inWorld || q.relations[1].contains(new Integer(p.id)) && q != p
					|| chatState.get(q.id + ":" + channel) != null)
				continue;
			boolean hear = channel == 0 ? q.mapId == p.mapId
					: channel == 3 ? p.party != null && q.party == p.party
							: channel == 4 ? p.clanId != 0 && q.clanId == p.clanId
									: channel == 5 ? q.race == p.race : q == p || q == target;
			if (hear)
				o.send(r);
		}
	}

	/** The mentor list: apprentices (mode 1) when the player has any, else the player's mentor (mode 0). */
	private static void mentors(GameServer srv, GameServer.Session s, Player p) {
		Vector v = new Vector();
		for (java.util.Enumeration e = chatState.keys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			if (k.startsWith("mentor:") && ((Integer) chatState.get(k)).intValue() == p.id)
				v.addElement(srv.world.player(Integer.parseInt(k.substring(7))));
		}
		byte mode = (byte) (v.isEmpty() ? 0 : 1);
		Integer mine = (Integer) chatState.get("mentor:" + p.id);
		if (mode == 0 && mine != null)
			v.addElement(srv.world.player(mine.intValue()));
		String[] names = new String[v.size()];
		int[] idv = new int[v.size()];
		byte[] on = new byte[v.size()];
		for (int i = 0; i < v.size(); i++) {
			Player q = (Player) v.elementAt(i);
			names[i] = q.name;
			idv[i] = q.id;
			on[i] = (byte) (q.online() ? 1 : 0);
		}
		s.send(msg(Protocol.RES_MASTERS_AND_PRENTICES).writeByte(mode).writeStrings(names).writeInts(idv).writeBytes(on)
				.writeStrings(new String[] { mode == 0 ? "Наставник: игрок выше уровнем." : "Ученики: " + v.size() }));
	}

	/** The client's friend list tab: 0 friends, 1 requests (who lists the player as a friend, not yet answered), 2 blocked (the blacklist, relation list 1). */
	private static void relations(GameServer srv, GameServer.Session s, Player p, int list) {
		Vector v = p.relations[list == 2 ? 1 : 0];
		if (list == 1) {
			v = new Vector();
			for (java.util.Enumeration e = srv.world.players.elements(); e.hasMoreElements();) {
				Player q = (Player) e.nextElement();
				Integer key = new Integer(q.id);
				if (q != p && q.relations[0].contains(new Integer(p.id)) && !p.relations[0].contains(key)
						&& !p.relations[1].contains(key))
					v.addElement(key);
			}
		}
		int n = v.size();
		int[] idv = new int[n];
		String[] names = new String[n];
		boolean[] on = new boolean[n];
		short[] levels = new short[n];
		byte[] flags = new byte[n];
		long[] values = new long[n];
		for (int i = 0; i < n; i++) {
			Player q = srv.world.player(((Integer) v.elementAt(i)).intValue());
			idv[i] = q == null ? 0 : q.id;
			names[i] = q == null ? "?" : q.name;
			on[i] = q != null && q.online();
			levels[i] = (short) (q == null ? 0 : q.level);
			flags[i] = (byte) (q == null ? 0 : q.job);
			values[i] = levels[i];
		}
		s.send(msg(Protocol.RES_UPDATE_FRIEND_LIST).writeByte(list).writeInts(idv).writeStrings(names).writeBooleans(on)
				.writeShorts(levels).writeBytes(flags).writeLongs(values));
	}

	// ── party ──────────────────────────────

	private static void join(GameServer srv, World.Party party, Player q) {
		party.members.addElement(q);
		q.party = party;
		for (int i = 0; i < party.members.size(); i++) {
			Player o = (Player) party.members.elementAt(i);
			if (o.session != null) {
				o.session.send(msg(Protocol.RES_JOIN_RESULT).writeInt(party.id).writeInt(q.id).writeString(q.name));
				partyList(srv, o.session, party);
				// The first member leads: told to both when the party forms, and to each newcomer.
				if (party.members.size() == 2 || o == q)
					o.session.send(msg(Protocol.RES_CAPTAIN_RANK).writeInt(((Player) party.members.elementAt(0)).id));
			}
		}
	}

	/** Sends the party list again to each member of the player's party (it shows their levels and battlefield teams). */
	static void toParty(GameServer srv, Player q) {
		for (int k = 0; q.party != null && k < q.party.members.size(); k++) {
			Player o = (Player) q.party.members.elementAt(k);
			if (o.session != null)
				partyList(srv, o.session, q.party);
		}
	}

	private static void partyList(GameServer srv, GameServer.Session s, World.Party party) {
		int n = party == null ? 0 : party.members.size();
		Message r = msg(Protocol.RES_PARTY_MEMBERS).writeInt(n);
		for (int i = 0; i < n; i++)
			srv.writeHero(r, (Player) party.members.elementAt(i));
		s.send(r);
	}

	// ── trade ──────────────────────────────

	private static void trade(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		Player q = p.tradeWith;
		if (q == null) {
			s.send(msg(Protocol.RES_CANCEL_TRADE));
			return;
		}
		switch (m.type) {
		case Protocol.REQ_TRADE_ITEM: {
			int i = m.readInt();
			m.readLong();
			int count = m.readInt();
			if (!p.tradeLocked && i >= 0 && i < p.bag.length && p.bag[i] != null && !p.tradeSlots.contains(new Integer(i))) {
				p.tradeSlots.addElement(new Integer(i));
				p.tradeCounts.addElement(new Integer(count < 1 ? p.bag[i].count : Math.min(count, p.bag[i].count)));
			}
			break;
		}
		case Protocol.REQ_TRADE_SLOT: {
			// The index is the place in the player's own offer list (the client's left list).
			int i = m.readInt();
			if (!p.tradeLocked && i >= 0 && i < p.tradeSlots.size()) {
				p.tradeSlots.removeElementAt(i);
				p.tradeCounts.removeElementAt(i);
			}
			break;
		}
		case Protocol.REQ_TRADE_MONEY:
			if (!p.tradeLocked)
				p.tradeMoney = (int) Math.max(0, Math.min(p.gold, m.readInt()));
			break;
		case Protocol.REQ_TRADE_LOCK:
			p.tradeLocked = true;
			// The client has no confirm step of its own: the second lock closes the deal.
			if (q.tradeLocked) {
				endTrade(srv, p, true);
				return;
			}
			break;
		case Protocol.REQ_TRADE_UNLOCK:
			p.tradeLocked = false;
			q.tradeLocked = false;
			break;
		case Protocol.REQ_TRADE_REPLY:
			if (m.readString().length() > 0 && p.tradeLocked && q.tradeLocked) {
				endTrade(srv, p, true);
				return;
			}
			if (!p.tradeLocked)
				break;
			GameServer.say(s, 1, "Ждем подтверждения партнера");
			return;
		default:
			endTrade(srv, p, false);
			return;
		}
		offers(p);
	}

	/** Sends both sides their view: own offer left, partner's right. */
	private static void offers(Player p) {
		Player[] side = { p, p.tradeWith };
		for (int k = 0; k < 2; k++) {
			Player a = side[k], b = side[1 - k];
			if (a.session == null)
				continue;
			Message r = msg(Protocol.RES_UPDATE_TRADE_OFFERS);
			offer(r, a);
			r.writeInt(a.tradeMoney);
			int[] dues = new int[a.tradeSlots.size()];
			for (int i = 0; i < dues.length; i++)
				dues[i] = ((Integer) a.tradeSlots.elementAt(i)).intValue();
			r.writeInts(dues).writeBoolean(a.tradeLocked);
			offer(r, b);
			a.session.send(r.writeInt(b.tradeMoney).writeBoolean(b.tradeLocked));
		}
	}

	private static void offer(Message r, Player a) {
		long[] idv = new long[a.tradeSlots.size()];
		int[] c = new int[idv.length];
		for (int i = 0; i < idv.length; i++) {
			Player.Item it = a.bag[((Integer) a.tradeSlots.elementAt(i)).intValue()];
			idv[i] = it == null ? 0 : it.id;
			c[i] = it == null ? 0 : ((Integer) a.tradeCounts.elementAt(i)).intValue();
		}
		r.writeLongs(idv).writeInts(c);
	}

	/** Ends a trade: done swaps the offers (when both bags have room), otherwise both get the cancel. */
	static void endTrade(GameServer srv, Player p, boolean done) {
		Player q = p.tradeWith;
		if (done && q != null) {
			Player[] side = { p, q };
			Vector[] goods = { new Vector(), new Vector() };
			for (int k = 0; k < 2; k++)
				for (int i = 0; i < side[k].tradeSlots.size(); i++) {
					int idx = ((Integer) side[k].tradeSlots.elementAt(i)).intValue();
					if (side[k].bag[idx] != null)
						goods[k].addElement(split(srv.world, side[k].bag, idx, ((Integer) side[k].tradeCounts.elementAt(i)).intValue()));
				}
			for (int k = 0; k < 2; k++) {
				Player to = side[1 - k];
				for (int i = 0; i < goods[k].size(); i++) {
					int free = to.freeSlot(to.bag);
					Player.Item it = (Player.Item) goods[k].elementAt(i);
					if (free >= 0)
						to.bag[free] = it;
					else if ((free = side[k].freeSlot(side[k].bag)) >= 0)
						side[k].bag[free] = it;
					else
						side[k].give(srv.world, it.tpl, it.count); // a part of a stack goes back onto it
				}
				long money = Math.min(side[k].gold, side[k].tradeMoney);
				side[k].gold -= money;
				to.gold += money;
			}
		} else
			done = false;
		Player[] both = { p, q };
		for (int k = 0; k < 2; k++) {
			Player a = both[k];
			if (a == null)
				continue;
			a.tradeWith = null;
			a.tradeSlots.removeAllElements();
			a.tradeCounts.removeAllElements();
			a.tradeMoney = 0;
			a.tradeLocked = false;
			if (a.session != null) {
				a.session.send(msg(done ? Protocol.RES_TRADE_SUCCEEDED : Protocol.RES_CANCEL_TRADE));
				slots(a.session, a);
			}
		}
	}

	// ── clan ──────────────────────────────

	private static void clan(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		World.Clan c = w.clan(p.clanId);
		// The client offers kick, mute and titles to ranks 0 and 1, over members of a lower rank (a higher value).
		boolean leader = c != null && rank(c, p.name) < 2;
		switch (m.type) {
		case Protocol.REQ_CLAN_MEMBERS: {
			World.Clan shown = w.clan(m.readInt());
			if (shown == null)
				shown = c;
			int n = shown == null ? 0 : shown.members.size();
			String[] names = new String[n];
			int[] ranks = new int[n], points = new int[n], idv = new int[n], ngs = new int[n];
			boolean[] on = new boolean[n];
			long[] lv = new long[n];
			for (int i = 0; i < n; i++) {
				names[i] = (String) shown.members.elementAt(i);
				Player q = w.playerByName(names[i]);
				ranks[i] = rank(shown, names[i]);
				points[i] = q == null ? 0 : q.exp;
				on[i] = q != null && q.online();
				idv[i] = q == null ? 0 : q.id;
				ngs[i] = q == null ? 0 : q.level;
			}
			// In the order ClanMembersForm.showMembers reads them: names, ids, values (its "Звание" column: the rank), rank
			// ids, online, levels, scores, contributions, page count (all members on one page).
			s.send(msg(Protocol.RES_CLAN_MEMBERS).writeStrings(names).writeInts(idv).writeInts(ranks).writeInts(ranks)
					.writeBooleans(on).writeInts(ngs).writeInts(points).writeLongs(lv).writeInt(1));
			return;
		}
		case Protocol.REQ_CLAN_KICK:
		case Protocol.REQ_CLAN_MEMBER_STATUS: {
			String name = m.readString();
			// REQ_CLAN_MEMBER_STATUS mutes the member in the clan's channel ("Кляп", true) or lifts it ("Удалить", false).
			boolean kick = m.type == Protocol.REQ_CLAN_KICK, mute = !kick && m.readBoolean();
			boolean ok = leader && c.members.contains(name) && rank(c, name) > rank(c, p.name);
			if (ok && kick)
				dropMember(srv, c, name);
			else if (ok && mute && !c.muted.contains(name))
				c.muted.addElement(name);
			else if (ok && !mute)
				c.muted.removeElement(name);
			s.send(msg(m.type == Protocol.REQ_CLAN_KICK ? Protocol.RES_CLAN_KICK_RESULT : Protocol.RES_CLAN_PLACEMENT_RESULT)
					.writeByte(ok ? 0 : 1).writeString(ok ? (kick ? name + " исключен" : "Готово") : "Нет прав"));
			return;
		}
		case Protocol.REQ_CLAN_LEAVE: {
			boolean ok = c != null, head = ok && rank(c, p.name) == 0;
			// The head leaving disbands the clan (the client warns so).
			for (int i = c == null ? 0 : c.members.size() - 1; i >= 0; i--)
				if (head || c.members.elementAt(i).equals(p.name))
					dropMember(srv, c, (String) c.members.elementAt(i));
			if (c != null && c.members.isEmpty())
				w.clans.removeElement(c);
			s.send(msg(Protocol.RES_CLAN_LEAVE_RESULT).writeByte(ok ? 0 : 1).writeString(ok ? "Вы покинули клан" : "Вы не в клане"));
			return;
		}
		case Protocol.REQ_CLAN_RANK: {
			String name = m.readString();
			int rank = m.readInt();
			int mine = c == null ? 3 : rank(c, p.name);
			boolean ok = leader && c.members.contains(name) && rank(c, name) > mine && rank >= 0 && rank <= 3 && (mine == 0 || rank > mine);
			if (ok)
				c.ranks.put(name, new Integer(rank));
			// Naming a new head hands the clan over; the old head becomes marshal.
			if (ok && rank == 0) {
				c.ranks.put(p.name, new Integer(1));
				c.leader = name;
				clanChanged(srv, p);
			}
			if (ok)
				clanChanged(srv, w.playerByName(name));
			s.send(msg(Protocol.RES_CLAN_TITLE_RESULT).writeByte(ok ? 0 : 1).writeString(ok ? "Звание изменено" : "Нет прав"));
			return;
		}
		case Protocol.REQ_CLAN_INVITE_ANSWER: {
			Player inviter = w.playerByName(m.readString());
			boolean yes = m.readBoolean();
			World.Clan target = inviter == null ? null : w.clan(inviter.clanId);
			boolean ok = yes && target != null && p.clanId == 0;
			if (ok)
				addMember(srv, target, p);
			// Only the inviter is told of a refusal (the client adds "Отказался вступить в клан!" to the name).
			if (yes)
				s.send(msg(Protocol.RES_CLAN_JOIN_RESULT).writeBoolean(ok).writeString(ok ? "Вы вступили в клан " + target.name : "Отказ"));
			if (!yes && inviter != null && inviter.session != null)
				inviter.session.send(msg(Protocol.RES_CLAN_JOIN_RESULT).writeBoolean(false).writeString(p.name));
			return;
		}
		case Protocol.REQ_CLAN_JOIN_CONFIRM: {
			// The head's or marshal's "Окей" to a join request (RES_CONFIRM_CLAN_INVITE): the asker joins at once.
			Player q = w.playerByName(m.readString());
			if (m.readBoolean() && leader && q != null && q.clanId == 0) {
				addMember(srv, c, q);
				if (q.session != null)
					q.session.send(msg(Protocol.RES_CLAN_JOIN_RESULT).writeBoolean(true).writeString("Вы вступили в клан " + c.name));
				s.send(msg(Protocol.RES_CLAN_JOIN_RESULT).writeBoolean(true).writeString(q.name));
			}
			return;
		}
		default: {
			// The player menu's "Выбрать чтото другое" (a name and the asker's slot byte): an invitation or a join request.
			String name = m.readString();
			Player q = w.playerByName(name);
			if (leader && q != null && q.clanId == 0 && q.session != null)
				q.session.send(msg(Protocol.RES_CLAN_INVITE).writeString(p.name).writeString(c.name));
			// A player in no clan naming a clan's head or marshal asks to join: that one confirms (RES_CONFIRM_CLAN_INVITE).
			World.Clan asked = q == null ? null : w.clan(q.clanId);
			if (c == null && asked != null && rank(asked, q.name) < 2 && q.session != null)
				q.session.send(msg(Protocol.RES_CONFIRM_CLAN_INVITE).writeString(p.name + " просит принять в клан " + asked.name)
						.writeString(p.name));
		}
		}
	}

	/** Puts a player into the clan: the list and the player's clan id (told to the player). */
	private static void addMember(GameServer srv, World.Clan c, Player q) {
		c.members.addElement(q.name);
		q.clanId = c.id;
		clanChanged(srv, q);
	}

	/** Takes a member out of the clan: the list, the ranks and the player's clan id (told to the player). */
	private static void dropMember(GameServer srv, World.Clan c, String name) {
		c.members.removeElement(name);
		c.ranks.remove(name);
		c.muted.removeElement(name);
		Player q = srv.world.playerByName(name);
		if (q != null)
			q.clanId = 0;
		clanChanged(srv, q);
	}

	/** A player's clan changed: an online player gets the character list again, whose record carries the clan. */
	private static void clanChanged(GameServer srv, Player q) {
		if (q != null && q.session != null)
			srv.players(q.session);
	}

	/** A member's clan rank (0 head .. 3 recruit); a member without a title is a recruit. */
	static int rank(World.Clan c, String name) {
		Integer r = (Integer) c.ranks.get(name);
		return r == null ? 3 : r.intValue();
	}

	// ── tasks ──────────────────────────────

	static void tasks(GameServer.Session s, Player p) {
		Vector open = new Vector();
		for (int i = 0; i < TASKS.length; i++) {
			int[] st = (int[]) p.tasks.get(TASKS[i][0]);
			if (st != null && st[0] == 1)
				open.addElement(new Integer(i));
		}
		Message r = msg(Protocol.RES_REPLACE_ENTRIES).writeInt(open.size());
		String[] names = new String[open.size()];
		int[] idx = new int[open.size()];
		for (int k = 0; k < open.size(); k++) {
			int i = ((Integer) open.elementAt(k)).intValue();
			int[] st = (int[]) p.tasks.get(TASKS[i][0]);
			r.writeInt(i + 1).writeString((String) TASKS[i][1]).writeInt(k).writeLong(0)
					.writeStrings(new String[] { String.valueOf(st[1]) });
			names[k] = (String) TASKS[i][1];
			idx[k] = i + 1;
		}
		s.send(r.writeStrings(names).writeInts(idx));
	}

	private static void task(GameServer.Session s, int id, World w) {
		if (id < 1 || id > TASKS.length) {
			say(s, 1, "Задание не найдено");
			return;
		}
		Message r = msg(Protocol.RES_TASK_RESULT);
		writeTask(r, id, w);
		// The task's one goal: kill the monsters (progress line 0 against the count), where they live (task n's on map n,
		// whose name the goal gives for the walk there).
		Object[] t = TASKS[id - 1];
		s.send(r.writeInt(1).writeInt(0).writeInt(0).writeString(w.map(id).name).writeString("Убейте: " + t[2]).writeString("")
				.writeInt(((Integer) t[3]).intValue()).writeInt(id == 1 ? 26 * World.TILE : 20 * World.TILE).writeInt(20 * World.TILE));
	}

	/** The map's tasks (one step each) for the client's task registry. */
	/** The exits of the player's map (sent when asked and at each map entry). */
	static void teleports(GameServer.Session s, World w, Player p) {
		int[][] ex = w.map(p.mapId).exits;
		Message r = msg(Protocol.RES_UPDATE_NEARBY_TELEPORTS).writeInt(ex.length);
		for (int i = 0; i < ex.length; i++)
			r.writeInt(i + 1).writeString(w.map(ex[i][2]).name).writeInt(ex[i][2]).writeInt(ex[i][0]).writeInt(ex[i][1]);
		s.send(r);
	}

	static void mapTasks(GameServer.Session s, World w) {
		Message r = msg(Protocol.RES_TASK_LIST).writeInt(TASKS.length);
		for (int i = 1; i <= TASKS.length; i++) {
			r.writeInt(i).writeInt(1);
			writeTask(r, i, w);
		}
		s.send(r);
		for (int i = 1; i <= TASKS.length; i++)
			task(s, i, w);
	}

	/** Writes a task definition in the client's TaskTemplate field order. */
	private static void writeTask(Message r, int id, World w) {
		Object[] t = TASKS[id - 1];
		World.Unit giver = null;
		for (int i = 0; i < w.units.size(); i++)
			if (((World.Unit) w.units.elementAt(i)).kind == 2)
				giver = (World.Unit) w.units.elementAt(i);
		String goal = "Убейте: " + t[2] + " x" + t[3];
		r.writeInt(id).writeString((String) t[1]).writeInt(id - 1).writeString((String) t[1])
				.writeString(goal).writeString(goal + ". Награда: опыт " + t[4] + ", золото " + t[5]).writeString(goal)
				.writeString("Вернитесь к старосте").writeString(giver == null ? "" : giver.name).writeString(giver == null ? "" : giver.name)
				.writeInt(giver == null ? 0 : giver.x).writeInt(giver == null ? 0 : giver.y).writeInt(1).writeLong(0)
				.writeLongs(REWARDS).writeInts(new int[] { 2, 2 }).writeInt(((Integer) t[4]).intValue())
				.writeInt(((Integer) t[5]).intValue()).writeStrings(null).writeInts(null);
	}

	/** A task's reward choice: two strengthening stones or two drills (ids of 9 and up: the client's lower cell codes are equipment slots). */
	private static final long[] REWARDS = { 12, 13 };

	/** The elder's task ids for p: the one taken task whose kills are met (handed in from its task window), else all. */
	static String offered(Player p) {
		for (int i = 0; p != null && i < TASKS.length; i++) {
			int[] st = (int[]) p.tasks.get(TASKS[i][0]);
			if (st != null && st[0] == 1 && st[1] >= ((Integer) TASKS[i][3]).intValue())
				return String.valueOf(i + 1);
		}
		return "1,2";
	}

	/** Makes the next view update send the elder again (his task ids changed). */
	private static void elderAgain(GameServer.Session s) {
		for (int i = 0; i < s.world().units.size(); i++)
			if (((World.Unit) s.world().units.elementAt(i)).kind == 2)
				s.knownUnits.remove(new Integer(((World.Unit) s.world().units.elementAt(i)).id));
	}

	/** Task operations: 1 accept, 2 complete (when the kills are done; reward is the chosen reward's index), 3 abandon, 4 share. */
	private static void taskOp(GameServer.Session s, Player p, byte op, int id, int reward) {
		if (id < 1 || id > TASKS.length)
			return;
		Integer key = new Integer(id);
		int[] st = (int[]) p.tasks.get(key);
		Object[] t = TASKS[id - 1];
		if (op == 1 && st == null) {
			p.tasks.put(key, new int[] { 1, 0 });
			GameServer.say(s, 1, "Задание взято: " + t[1]);
		} else if (op == 2 && st != null && st[0] == 1) {
			if (st[1] < ((Integer) t[3]).intValue()) {
				say(s, 1, "Задание не выполнено: " + st[1] + "/" + t[3]);
				return;
			}
			st[0] = 2;
			p.exp += ((Integer) t[4]).intValue();
			p.gold += ((Integer) t[5]).intValue();
			p.give(srvWorld(s), (int) REWARDS[reward == 1 ? 1 : 0], 2);
			elderAgain(s);
			s.send(msg(Protocol.RES_SHOW_FLOATING_TEXT).writeByte(0).writeInt(p.id).writeByte(20).writeInt(((Integer) t[4]).intValue()));
			GameServer.say(s, 0, "Задание выполнено: " + t[1]);
			slots(s, p);
		} else if (op == 3 && st != null && st[0] == 1) {
			p.tasks.remove(key);
			GameServer.say(s, 1, "Задание отменено");
		} else if (op == 4 && st != null && p.party != null) {
			for (int i = 0; i < p.party.members.size(); i++) {
				Player q = (Player) p.party.members.elementAt(i);
				if (q != p && q.tasks.get(key) == null) {
					q.tasks.put(key, new int[] { 1, 0 });
					GameServer.say(q.session, 1, p.name + " поделился заданием: " + t[1]);
					if (q.session != null)
						tasks(q.session, q);
				}
			}
		}
		tasks(s, p);
	}

	private static World srvWorld(GameServer.Session s) {
		return s.world();
	}

	// ── mail ──────────────────────────────

	private static void mailPage(GameServer.Session s, Player p, int page, int size) {
		int pages = Math.max(1, (p.mail.size() + size - 1) / size);
		page = Math.max(0, Math.min(page, pages - 1));
		int from = page * size, n = Math.max(0, Math.min(size, p.mail.size() - from));
		long[] idv = new long[n], exp = new long[n];
		byte[] types = new byte[n], flags = new byte[n];
		String[] names = new String[n], desc = new String[n];
		int[] res = new int[n];
		for (int i = 0; i < n; i++) {
			Player.Mail ml = (Player.Mail) p.mail.elementAt(from + i);
			idv[i] = ml.id;
			// The client's states: 0 unread, 1 read, 3 unread with attachments, 4 read with attachments.
			types[i] = (byte) (empty(ml.items) && ml.money == 0 ? (ml.read ? 1 : 0) : ml.read ? 4 : 3);
			// Flag 0 colours a system mail.
			flags[i] = (byte) (ml.from.equals("Служба") ? 0 : 1);
			names[i] = ml.from;
			desc[i] = ml.subject;
			exp[i] = ml.time + 30L * 86400000L;
			res[i] = empty(ml.items) ? 0 : ml.cod;
		}
		s.send(msg(Protocol.RES_MAIL_LIST).writeLongs(idv).writeBytes(types).writeBytes(flags).writeStrings(names)
				.writeStrings(desc).writeLongs(exp).writeInt(pages).writeInt(page).writeInts(res));
	}

	private static Player.Mail findMail(Player p, long id) {
		for (int i = 0; i < p.mail.size(); i++)
			if (((Player.Mail) p.mail.elementAt(i)).id == id)
				return (Player.Mail) p.mail.elementAt(i);
		return null;
	}

	private static void mail(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		switch (m.type) {
		case Protocol.REQ_MAIL_READ: {
			Player.Mail ml = findMail(p, m.readLong());
			if (ml == null) {
				say(s, 1, "Письмо не найдено");
				return;
			}
			ml.read = true;
			long[] idv = new long[ml.items.length];
			int[] c = new int[idv.length];
			for (int i = 0; i < idv.length; i++) {
				idv[i] = ml.items[i] == null ? 0 : ml.items[i].id;
				c[i] = ml.items[i] == null ? 0 : ml.items[i].count;
			}
			s.send(msg(Protocol.RES_MAIL_CONTENT).writeByte(0).writeString(ml.from).writeString(ml.subject).writeInt(0)
					.writeString(ml.text).writeLongs(idv).writeInts(c).writeInt(ml.money).writeInt(0).writeLong(ml.id)
					.writeLong(ml.time).writeInt(empty(ml.items) ? 0 : ml.cod));
			return;
		}
		case Protocol.REQ_MAIL_DELETE: {
			Player.Mail ml = findMail(p, m.readLong());
			boolean ok = ml != null;
			if (ok)
				p.mail.removeElement(ml);
			// A cash-on-delivery mail deleted unpaid goes back to its sender with its goods.
			Player from = ok && ml.cod > 0 && !empty(ml.items) ? w.playerByName(ml.from) : null;
			if (from != null)
				from.mail.addElement(new Player.Mail(w.nextItemId(), p.name, "Возврат: " + ml.subject, ml.text, ml.items, ml.money));
			s.send(msg(Protocol.RES_MAIL_DELETED).writeString(ok ? "" : "Письмо не найдено"));
			mailPage(s, p, 0, 20);
			return;
		}
		case Protocol.REQ_MAIL_TAKE: {
			Player.Mail ml = findMail(p, m.readLong());
			String err = ml == null ? "Письмо не найдено" : "";
			// Cash on delivery: the reader pays the sender (by mail) before the goods come out.
			if (ml != null && ml.cod > 0 && !empty(ml.items)) {
				Player from = w.playerByName(ml.from);
				if (p.gold < ml.cod || from == null) {
					s.send(msg(Protocol.RES_MAIL_TAKEN).writeString(from == null ? "Отправитель не найден" : "Не хватает золота"));
					return;
				}
				p.gold -= ml.cod;
				from.mail.addElement(new Player.Mail(w.nextItemId(), p.name, "Оплата: " + ml.subject, "", null, ml.cod));
				ml.cod = 0;
			}
			for (int i = 0; ml != null && i < ml.items.length; i++)
				if (ml.items[i] != null) {
					int free = p.freeSlot(p.bag);
					if (free < 0) {
						err = "Рюкзак полон";
						break;
					}
					p.bag[free] = ml.items[i];
					ml.items[i] = null;
				}
			if (ml != null) {
				p.gold += ml.money;
				ml.money = 0;
			}
			s.send(msg(Protocol.RES_MAIL_TAKEN).writeString(err));
			slots(s, p);
			return;
		}
		case Protocol.REQ_MAIL_SEND: {
			String to = m.readString(), subject = m.readString(), text = m.readString();
			int[] c = m.readInts(), idx = m.readInts();
			int money = Math.max(0, m.readInt()), cod = Math.max(0, m.readInt());
			Player q = w.playerByName(to);
			if (q == null || money > p.gold) {
				say(s, 0, q == null ? "Адресат [" + to + "] не найден" : "Не хватает золота");
				return;
			}
			Player.Item[] att = new Player.Item[idx.length];
			for (int i = 0; i < idx.length; i++)
				if (idx[i] >= 0 && idx[i] < p.bag.length && p.bag[idx[i]] != null)
					att[i] = split(w, p.bag, idx[i], i < c.length ? c[i] : 0);
			p.gold -= money;
			Player.Mail sent = new Player.Mail(w.nextItemId(), p.name, subject, text, att, money);
			sent.cod = cod;
			q.mail.addElement(sent);
			GameServer.say(s, 1, "Письмо отправлено");
			GameServer.say(q.session, 1, "Новое письмо от " + p.name);
			slots(s, p);
			return;
		}
		default: {
			m.readByte();
			String subject = m.readString(), body = m.readString();
			p.mail.addElement(new Player.Mail(w.nextItemId(), "Служба", "Re: " + subject,
					"Ваше обращение получено (" + body.length() + " символов).", null, 0));
			GameServer.say(s, 1, "Обращение отправлено");
		}
		}
	}

	/** Takes count of the stack at box[i] out (the whole item when count is below 1 or not less than the stack). */
	static Player.Item split(World w, Player.Item[] box, int i, int count) {
		Player.Item it = box[i];
		if (count < 1 || count >= it.count) {
			box[i] = null;
			return it;
		}
		it.count -= count;
		return new Player.Item(w.nextItemId(), it.tpl, count);
	}

	static boolean empty(Player.Item[] box) {
		for (int i = 0; i < box.length; i++)
			if (box[i] != null)
				return false;
		return true;
	}
}
