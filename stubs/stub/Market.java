package stub;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.Message;
import unnamed.Protocol;

/**
 * The trading and crafting requests of the stand-in server: auction lots, the scroll/gold exchange
 * (scrolls are only ever bought with real money, which this server never takes unless a test
 * sets charges paid), rankings, the battlefield sign-up, and strengthening, gems, drilling,
 * synthesis, restore, repair. Called with the world locked.
 */
final class Market {

	private Market() {
	}

	/** Battlefield sign-ups: Player. */
	private static final Vector battle = new Vector();

	/** Auction categories: id = item kind + 1 (the client adds "Все" itself), none with subcategories. */
	private static final String[] KINDS = { "Оборудование", "Камни", "Материалы", "Расходники" };

	private static Message msg(int type) {
		return new Message(type);
	}

	private static void hint(GameServer.Session s, int code, String text) {
		s.send(msg(Protocol.RES_AUCTION_HINT).writeByte(code).writeString(text));
	}

	/** Mails an item and/or money to a character (auction deliveries and refunds). */
	private static void post(World w, Player to, String subject, Player.Item item, int money) {
		if (to != null)
			to.mail.addElement(new Player.Mail(w.nextItemId(), "Аукцион", subject, subject,
					item == null ? null : new Player.Item[] { item }, money));
	}

	/** Ends lots whose time is over: the item goes to the highest bidder (or back), the money to the seller. */
	private static void expire(World w) {
		long now = System.currentTimeMillis();
		for (int i = w.lots.size() - 1; i >= 0; i--) {
			World.Lot l = (World.Lot) w.lots.elementAt(i);
			if (l.end > now)
				continue;
			w.lots.removeElementAt(i);
			if (l.bidder != null) {
				post(w, w.playerByName(l.bidder), "Лот выигран", l.item, 0);
				post(w, w.playerByName(l.seller), "Лот продан", null, l.bid);
			} else
				post(w, w.playerByName(l.seller), "Лот не продан", l.item, 0);
		}
	}

	static void auction(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		expire(w);
		switch (m.type) {
		case Protocol.REQ_AUCTION_TYPES:
			s.send(msg(Protocol.RES_AUCTION_TYPES).writeInts(new int[] { 1, 2, 3, 4 }).writeStrings(KINDS)
					.writeStrings(new String[] { "", "", "", "" }).writeStrings(new String[] { "", "", "", "" }).writeInts(new int[] { 0 })
					.writeStrings(new String[] { "Любой" }).writeInts(new int[] { 0 }).writeStrings(new String[] { "Любое" })
					.writeInts(new int[] { 0 }).writeStrings(new String[] { "Любой" }));
			return;
		case Protocol.REQ_AUCTION_LIST: {
			int category = m.readInt();
			m.readInt();
			m.readInt();
			m.readInt();
			m.readInt();
			int mine = m.readInt(), bids = m.readInt();
			String search = m.readString();
			m.readInt();
			int page = Math.max(0, m.readInt());
			Vector hits = new Vector();
			for (int i = 0; i < w.lots.size(); i++) {
				World.Lot l = (World.Lot) w.lots.elementAt(i);
				World.Template t = World.template(l.item.tpl);
				if ((category <= 0 || t.kind == category - 1) && (mine < 0 || l.seller.equals(p.name))
						&& (bids < 0 || p.name.equals(l.bidder)) && (search.length() == 0 || t.name.indexOf(search) >= 0))
					hits.addElement(l);
			}
			int per = 8, pages = Math.max(1, (hits.size() + per - 1) / per);
			page = Math.min(page, pages - 1);
			int n = Math.max(0, Math.min(per, hits.size() - page * per));
			// In AuctionLot's order: lot, item, count, level, quality, start price, seller, minimum, current price,
			// buy-now price, end time, bidder.
			long[] lotIds = new long[n], items = new long[n], ends = new long[n];
			int[] counts = new int[n], levels = new int[n], starts = new int[n], prices = new int[n], buyNow = new int[n];
			String[] sellers = new String[n], bidders = new String[n];
			for (int i = 0; i < n; i++) {
				World.Lot l = (World.Lot) hits.elementAt(page * per + i);
				lotIds[i] = l.id;
				items[i] = l.item.id;
				counts[i] = l.item.count;
				levels[i] = World.template(l.item.tpl).level;
				starts[i] = l.price;
				sellers[i] = l.seller;
				prices[i] = l.bidder == null ? l.price : l.bid;
				buyNow[i] = l.buyNow;
				ends[i] = l.end;
				bidders[i] = l.bidder == null ? "" : l.bidder;
			}
			s.send(msg(Protocol.RES_AUCTION_LIST).writeLongs(lotIds).writeLongs(items).writeInts(counts).writeInts(levels)
					.writeInts(new int[n]).writeInts(starts).writeStrings(sellers).writeInts(prices).writeInts(prices)
					.writeInts(buyNow).writeLongs(ends).writeStrings(bidders).writeInt(5).writeInt(1).writeInt(pages));
			return;
		}
		case Protocol.REQ_AUCTION_CREATE: {
			int index = m.readInt();
			m.readInt();
			int qty = m.readInt();
			m.readInt();
			int start = m.readInt(), now = m.readInt(), hours = m.readInt() * 24; // the client sends days
			Player.Item it = index >= 0 && index < p.bag.length ? p.bag[index] : null;
			int fee = Math.max(1, start / 20);
			if (it == null || start <= 0 || now != 0 && now < start)
				hint(s, 1, "Неверный лот");
			else if (p.gold < fee)
				hint(s, 2, "Нужен залог " + fee + " золота");
			else {
				p.gold -= fee;
				if (qty > 0 && qty < it.count) {
					it.count -= qty;
					it = new Player.Item(w.nextItemId(), it.tpl, qty);
				} else
					p.bag[index] = null;
				w.lots.addElement(new World.Lot(w.nextItemId(), it, p.name, start, now, Math.max(1, Math.min(72, hours))));
				hint(s, 0, "Лот выставлен, залог " + fee);
				Game.slots(s, p);
				Game.status(s, p);
			}
			return;
		}
		case Protocol.REQ_AUCTION_BID: {
			long id = m.readLong();
			int price = m.readInt();
			World.Lot l = null;
			for (int i = 0; i < w.lots.size(); i++)
				if (((World.Lot) w.lots.elementAt(i)).id == id)
					l = (World.Lot) w.lots.elementAt(i);
			// A bid must be above the current price (the start price or the last bid), as the client checks.
			int min = l == null ? 0 : (l.bidder == null ? l.price : l.bid) + 1;
			if (l == null)
				hint(s, 1, "Лот не найден");
			else if (l.seller.equals(p.name))
				hint(s, 2, "Это ваш лот");
			else if (p.gold < price)
				hint(s, 3, "Не хватает золота");
			else if (l.buyNow > 0 && price >= l.buyNow) {
				if (l.bidder != null)
					post(w, w.playerByName(l.bidder), "Ставка перебита", null, l.bid);
				p.gold -= l.buyNow;
				w.lots.removeElement(l);
				post(w, p, "Покупка с аукциона", l.item, 0);
				post(w, w.playerByName(l.seller), "Лот продан", null, l.buyNow);
				hint(s, 0, "Куплено, предмет придет почтой");
				Game.status(s, p);
			} else if (price < min)
				hint(s, 4, "Минимальная ставка " + min);
			else {
				if (l.bidder != null)
					post(w, w.playerByName(l.bidder), "Ставка перебита", null, l.bid);
				p.gold -= price;
				l.bid = price;
				l.bidder = p.name;
				hint(s, 0, "Ставка принята");
				Game.status(s, p);
			}
			return;
		}
		case Protocol.REQ_AUCTION_CANCEL: {
			long id = m.readLong();
			for (int i = 0; i < w.lots.size(); i++) {
				World.Lot l = (World.Lot) w.lots.elementAt(i);
				if (l.id == id && l.seller.equals(p.name) && l.bidder == null) {
					w.lots.removeElementAt(i);
					post(w, p, "Лот снят", l.item, 0);
					hint(s, 0, "Лот снят, предмет придет почтой");
					return;
				}
			}
			hint(s, 1, "Снять нельзя");
			return;
		}
		default: {
			Player.Item it = p.findItem(m.readLong());
			GameServer.say(s, 1, it == null ? "Предмет не найден" : "Участвует в рейтинге: " + World.template(it.tpl).name);
		}
		}
	}

	// ── exchange ──────────────────────────────

	/** Exchange accounts by player id: {gold, scrolls} that deals brought in, until "Снять деньги" moves them to the character. */
	private static final Hashtable banks = new Hashtable();

	private static long[] bank(Player p) {
		long[] b = (long[]) banks.get(new Integer(p.id));
		if (b == null)
			banks.put(new Integer(p.id), b = new long[2]);
		return b;
	}

	/** The exchange accounts (gold, scrolls), then what the own open orders hold (gold, scrolls). */
	private static Message accounts(Player p, World w, int type) {
		long gold = 0, scrolls = 0;
		for (int i = 0; i < w.orders.size(); i++) {
			World.Order o = (World.Order) w.orders.elementAt(i);
			if (o.owner == p && o.side == 0)
				gold += (long) o.price * o.count;
			else if (o.owner == p)
				scrolls += o.count;
		}
		return msg(type).writeLong(bank(p)[0]).writeLong(bank(p)[1]).writeLong(gold).writeLong(scrolls);
	}

	static void exchange(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		switch (m.type) {
		case Protocol.REQ_EXCHANGE_MARKET:
			// No seller's fee (rate 0); the buy side, then the sell side.
			s.send(accounts(p, w, Protocol.RES_EXCHANGE_MARKET).writeInt(0).writeLongs(prices(w, (byte) 0)).writeLongs(prices(w, (byte) 1)));
			return;
		case Protocol.REQ_EXCHANGE_ORDERS: {
			// Kind 3: the player's own open orders.
			byte kind = m.readByte();
			int offset = Math.max(0, m.readInt()), size = Math.max(1, m.readInt());
			Vector v = new Vector();
			for (int i = 0; i < w.orders.size(); i++) {
				World.Order o = (World.Order) w.orders.elementAt(i);
				if (kind == 3 ? o.owner == p : o.side == kind)
					v.addElement(o);
			}
			int n = Math.max(0, Math.min(size, v.size() - offset));
			long[] seqs = new long[n];
			int[] nums = new int[n], prices = new int[n], times = new int[n];
			String[] names = new String[n];
			for (int i = 0; i < n; i++) {
				World.Order o = (World.Order) v.elementAt(offset + i);
				seqs[i] = o.id;
				nums[i] = o.count;
				prices[i] = o.price;
				times[i] = (int) ((System.currentTimeMillis() - o.time) / 1000);
				names[i] = o.side == 0 ? "Купить" : "Продажа";
			}
			s.send(msg(Protocol.RES_EXCHANGE_ORDERS).writeInt(offset).writeInt(n).writeInt(v.size()).writeLongs(seqs)
					.writeInts(nums).writeInts(prices).writeInts(times).writeBytes(new byte[n]).writeBytes(new byte[n]).writeStrings(names));
			return;
		}
		case Protocol.REQ_EXCHANGE_ORDER: {
			// A buy order holds its gold, a sell order its scrolls (taken from the character); a deal pays the seller's
			// gold and the buyer's scrolls into their exchange accounts.
			byte side = m.readByte();
			int price = m.readInt(), count = m.readInt();
			if (price <= 0 || count <= 0) {
				GameServer.say(s, 1, "Неверная заявка");
				return;
			}
			if (side == 0 ? p.gold < (long) price * count : p.scrolls < count) {
				GameServer.say(s, 1, side == 0 ? "Не хватает золота" : "Не хватает свитков (пополнение не оплачено)");
				return;
			}
			if (side == 0)
				p.gold -= (long) price * count;
			else
				p.scrolls -= count;
			World.Order mine = new World.Order(w.nextItemId(), p, side, price, count);
			for (int i = 0; i < w.orders.size() && mine.count > 0; i++) {
				World.Order o = (World.Order) w.orders.elementAt(i);
				if (o.side == side || o.owner == p || (side == 0 ? o.price > price : o.price < price))
					continue;
				int k = Math.min(o.count, mine.count);
				World.Order buy = side == 0 ? mine : o, sell = side == 0 ? o : mine;
				bank(buy.owner)[1] += k;
				bank(sell.owner)[0] += (long) o.price * k;
				// A buyer who offered more than the resting sell price gets the difference back.
				bank(buy.owner)[0] += (long) (buy.price - o.price) * k;
				o.count -= k;
				mine.count -= k;
				if (o.count == 0)
					w.orders.removeElementAt(i--);
			}
			if (mine.count > 0)
				w.orders.addElement(mine);
			s.send(accounts(p, w, Protocol.RES_UPDATE_EXCHANGE_ACCOUNTS));
			Game.status(s, p);
			return;
		}
		case Protocol.REQ_EXCHANGE_CANCEL: {
			long id = m.readLong();
			for (int i = 0; i < w.orders.size(); i++) {
				World.Order o = (World.Order) w.orders.elementAt(i);
				if (o.id == id && o.owner == p) {
					w.orders.removeElementAt(i);
					if (o.side == 0)
						p.gold += (long) o.price * o.count;
					else
						p.scrolls += o.count;
					break;
				}
			}
			// The reset view asks for the order list again.
			s.send(accounts(p, w, Protocol.RES_RESET_EXCHANGE_VIEW));
			Game.status(s, p);
			return;
		}
		default: {
			// "Снять деньги": kind 0 moves gold, 1 scrolls from the exchange account to the character.
			byte kind = m.readByte();
			int amount = m.readInt();
			if (amount <= 0 || amount > bank(p)[kind == 0 ? 0 : 1])
				GameServer.say(s, 1, "На счете биржи меньше");
			else {
				bank(p)[kind == 0 ? 0 : 1] -= amount;
				if (kind == 0)
					p.gold += amount;
				else
					p.scrolls += amount;
				Game.status(s, p);
			}
			s.send(accounts(p, w, Protocol.RES_REFRESH_EXCHANGE_ACCOUNTS));
		}
		}
	}

	/** The five best price levels of one side (highest buys, lowest sells) as pairs: price, scrolls at that price. */
	private static long[] prices(World w, byte side) {
		Vector v = new Vector();
		for (int i = 0; i < w.orders.size(); i++) {
			World.Order o = (World.Order) w.orders.elementAt(i);
			if (o.side != side)
				continue;
			int j = 0;
			while (j < v.size() && (side == 0 ? ((long[]) v.elementAt(j))[0] > o.price : ((long[]) v.elementAt(j))[0] < o.price))
				j++;
			if (j < v.size() && ((long[]) v.elementAt(j))[0] == o.price)
				((long[]) v.elementAt(j))[1] += o.count;
			else
				v.insertElementAt(new long[] { o.price, o.count }, j);
		}
		long[] r = new long[Math.min(5, v.size()) * 2];
		for (int i = 0; i < r.length; i++)
			r[i] = ((long[]) v.elementAt(i / 2))[i % 2];
		return r;
	}

	// ── ranking and battlefield ──────────────────────────────

	static void ranking(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		String[] titles = { "Уровень", "Богатство" };
		if (m.type == Protocol.REQ_REFRESH) {
			s.send(msg(Protocol.RES_SHOW_TOP_LIST).writeStrings(titles)
					.writeStrings(new String[] { "Место:Имя:Уровень", "Место:Имя:Золото" }).writeBytes(new byte[] { 1, 1 }));
			return;
		}
		String title = m.readString();
		m.readString();
		boolean money = title.equals(titles[1]);
		Vector v = w.ranking(p.server);
		if (money) {
			Vector byGold = new Vector();
			for (int i = 0; i < v.size(); i++) {
				Player q = (Player) v.elementAt(i);
				int j = 0;
				while (j < byGold.size() && ((Player) byGold.elementAt(j)).gold >= q.gold)
					j++;
				byGold.insertElementAt(q, j);
			}
			v = byGold;
		}
		int n = Math.min(20, v.size()), own = 0;
		String[] names = new String[n], labels = new String[n];
		long[] scores = new long[n], ids = new long[n];
		int[] teams = new int[n];
		for (int i = 0; i < v.size(); i++) {
			Player q = (Player) v.elementAt(i);
			if (q == p)
				own = i + 1;
			if (i >= n)
				continue;
			names[i] = q.name;
			scores[i] = money ? q.gold : q.level;
			labels[i] = q.name + ": уровень " + q.level + ", золото " + q.gold;
			ids[i] = q.id;
			teams[i] = q.team;
		}
		// In the order and meaning BillboardWindow reads them: names, scores, row texts, player ids, battlefield teams
		// (the player menu's team check), own place.
		s.send(msg(Protocol.RES_SHOW_RANK_LIST).writeStrings(new String[] { "Место", "Имя", money ? "Золото" : "Уровень" })
				.writeStrings(names).writeLongs(scores).writeStrings(labels).writeLongs(ids).writeInts(teams).writeInt(own));
	}

	static void battlefield(GameServer srv, GameServer.Session s, Player p, Message m) {
		for (int i = battle.size() - 1; i >= 0; i--) {
			Player q = (Player) battle.elementAt(i);
			if (!q.online()) { // dropped: its team goes back to 0 for those who see it and its party
				battle.removeElementAt(i);
				q.team = 0;
				srv.toViewers(q, GameServer.team(q));
				Game.toParty(srv, q);
			}
		}
		if (m.type == Protocol.REQ_BATTLE_APPS) {
			s.send(msg(Protocol.RES_BATTLEFIELD_LIST).writeInt(1).writeInt(1).writeString("Поле битвы у реки")
					.writeByte(battle.size() >= 10 ? 1 : 0).writeInt(battle.size()).writeInt(10));
			return;
		}
		boolean register = !battle.contains(p) && battle.size() < 10;
		if (register) { // the teams take turns; those who see the hero and its party learn its team
			p.team = battle.size() % 2 + 1;
			battle.addElement(p);
			srv.toViewers(p, GameServer.team(p));
			Game.toParty(srv, p);
		}
		if (battle.contains(p)) { // the hero's battle flags (Hero field 10): on the battlefield and fighting; its team (11)
			s.send(GameServer.battleFlags(p));
			s.send(GameServer.team(p));
		}
		Message r = msg(Protocol.RES_BATTLEFIELD_INFO).writeString("1").writeBoolean(true)
				.writeString("Записано " + battle.size() + " из 10. Битва начнется, когда все места заняты.").writeInt(battle.size());
		for (int i = 0; i < battle.size(); i++) {
			Player q = (Player) battle.elementAt(i);
			r.writeString(q.name).writeInt(q.team).writeInt(0).writeInt(0).writeInt(q.level);
		}
		s.send(r);
	}

	// ── strengthening, gems, drilling, synthesis, restore ──────────────────────────────

	private static final int STONE = 12, ORE = 9, DRILL = 13;

	/** The item each player strengthened last, by player id, until the client's REQ_RESTORE about it. */
	private static final Hashtable upgraded = new Hashtable();

	static void forge(GameServer srv, GameServer.Session s, Player p, Message m) throws IOException {
		World w = srv.world;
		switch (m.type) {
		case Protocol.REQ_UPGRADE_SELECT: {
			Player.Item it = gear(p, m.readLong());
			if (it == null) {
				s.send(msg(Protocol.RES_EQUIPMENT_UPGRADE).writeByte(1).writeString("Укреплять можно только оборудование")
						.writeLong(0).writeInt(0).writeInt(0).writeString("").writeInt(0).writeInt(0).writeStrings(null));
				return;
			}
			s.send(msg(Protocol.RES_EQUIPMENT_UPGRADE).writeByte(0).writeString("").writeLong(it.id).writeInt(0)
					.writeInt(100 * (it.level + 1)).writeString(World.template(STONE).name).writeInt(it.level + 1)
					.writeInt(p.countOf(STONE)).writeStrings(new String[] { World.template(STONE).name }));
			return;
		}
		case Protocol.REQ_UPGRADE: {
			// The booster (the target list names the stone: one more stone) makes the strengthening sure.
			Player.Item it = gear(p, m.readLong()), boost = p.findItem(m.readLong());
			int cost = it == null ? 0 : 100 * (it.level + 1), stones = it == null ? 0 : it.level + 1 + (boost != null && boost.tpl == STONE ? 1 : 0);
			String err = it == null ? "Предмет не найден" : it.level >= 9 ? "Максимальный уровень" : p.gold < cost ? "Не хватает золота"
					: !p.take(STONE, stones) ? "Не хватает камней укрепления" : null;
			byte result = 2; // refused: the client asks nothing more
			if (err == null) {
				p.gold -= cost;
				result = (byte) (stones > it.level + 1 || w.random.nextInt(100) < 100 - it.level * 10 ? 0 : 1);
				if (result == 0)
					it.level++;
				err = result == 0 ? "Укрепление удалось: +" + it.level : "Укрепление не удалось";
				// The client then sends REQ_RESTORE for the item: answered with its details (the level in its name).
				upgraded.put(new Integer(p.id), new Long(it.id));
				p.recompute();
				Game.slots(s, p);
				Game.status(s, p);
			}
			s.send(msg(Protocol.RES_EQUIPMENT_UPGRADE_RESULT).writeByte(result).writeString(err).writeLong(it == null ? 0 : it.id)
					.writeInt(it == null ? 0 : it.level));
			return;
		}
		case Protocol.REQ_DRILL_QUERY:
		case Protocol.REQ_DRILL: {
			// A new socket (empty: -1) costs one drill and 100 gold per socket it makes, up to three.
			Player.Item it = gear(p, m.readLong());
			int n = it == null ? 0 : it.gems.length, gold = 100 * (n + 1);
			boolean drill = m.type == Protocol.REQ_DRILL;
			String err = it == null ? "Бурить можно только оборудование" : n >= 3 ? "Все гнезда уже просверлены" : !drill ? ""
					: p.gold < gold ? "Не хватает золота" : !p.take(DRILL, 1) ? "Нужно сверло" : null;
			if (err == null) {
				p.gold -= gold;
				int[] gems = new int[++n];
				System.arraycopy(it.gems, 0, gems, 0, n - 1);
				gems[n - 1] = -1;
				it.gems = gems;
				gold += 100;
				Game.slots(s, p);
				Game.status(s, p);
			}
			// Query: 0 (with 1 and the message when refused); drilling: 1 (1 when drilled), the message shown.
			long[] ids = new long[n];
			String[] names = new String[n];
			for (int i = 0; i < n; i++) {
				ids[i] = it.gems[i] > 0 ? it.gems[i] : -1;
				names[i] = it.gems[i] > 0 ? World.template(it.gems[i]).name : "Пусто";
			}
			s.send(msg(Protocol.RES_EQUIPMENT_DRILL).writeByte(drill ? 1 : 0).writeByte(drill ? (err == null ? 1 : 0) : err.length() > 0 ? 1 : 0)
					.writeString(err == null ? "Гнездо просверлено" : err).writeLong(it == null ? 0 : it.id).writeLongs(ids)
					.writeInt(p.countOf(DRILL)).writeInt(0).writeString(World.template(DRILL).name).writeInt(1).writeStrings(names)
					.writeInt(gold).writeInt(n));
			return;
		}
		case Protocol.REQ_REPAIR: {
			// The price the item's details name (a quarter of its value); wear is not kept here.
			Player.Item it = gear(p, m.readLong());
			int price = it == null ? 0 : World.template(it.tpl).value / 4;
			if (it == null || p.gold < price) {
				GameServer.say(s, 1, it == null ? "Предмет не найден" : "Не хватает золота: ремонт " + price);
				return;
			}
			p.gold -= price;
			Game.status(s, p);
			GameServer.say(s, 1, "Отремонтировано: " + World.template(it.tpl).name + " (-" + price + " золота)");
			return;
		}
		case Protocol.REQ_GEM_INLAY:
			inlay(s, gear(p, m.readLong()));
			return;
		case Protocol.REQ_GEM_INSERT: {
			Player.Item it = gear(p, m.readLong());
			int socket = m.readByte(), bagIndex = m.readShort();
			Player.Item gem = bagIndex >= 0 && bagIndex < p.bag.length ? p.bag[bagIndex] : null;
			// A gem into a socket: a full socket's gem is lost (the client confirms that first).
			if (it == null || gem == null || World.template(gem.tpl).kind != 1 || socket < 0 || socket >= it.gems.length)
				GameServer.say(s, 1, "Вставить нельзя");
			else {
				it.gems[socket] = gem.tpl;
				if (--gem.count == 0)
					p.bag[bagIndex] = null;
				Game.slots(s, p);
			}
			inlay(s, it);
			return;
		}
		case Protocol.REQ_GEM_REMOVE: {
			Player.Item it = gear(p, m.readLong());
			int index = m.readByte();
			m.readShort();
			if (it != null && index >= 0 && index < it.gems.length && it.gems[index] != -1 && p.give(w, it.gems[index], 1)) {
				it.gems[index] = -1;
				Game.slots(s, p);
			} else
				GameServer.say(s, 1, "Снять нельзя");
			inlay(s, it);
			return;
		}
		case Protocol.REQ_CRAFT_MATERIAL: {
			// The craft window's first material: strengthening stones make a drill (3 slots, 30 gold); the reply
			// sets the window's product, slots, gold and hints.
			m.readInt();
			Player.Item it = p.findItem(m.readLong());
			if (it == null || it.tpl != STONE) {
				GameServer.say(s, 1, "Из этого материала ничего не синтезировать");
				return;
			}
			s.send(msg(Protocol.RES_UPDATE_SYNTHESIS_WINDOW).writeLong(DRILL).writeInt(3).writeInt(30)
					.writeStrings(new String[] { "Ещё 2 камня", "Ещё 1 камень", "Можно синтезировать" }));
			return;
		}
		case Protocol.REQ_CRAFT: {
			// Each filled slot (bag index, item id; -1 when empty) is one unit of that item.
			m.readInts();
			long[] ids = m.readLongs();
			int filled = 0;
			Player.Item stone = null;
			boolean stonesOnly = true;
			for (int i = 0; i < ids.length; i++)
				if (ids[i] != -1) {
					filled++;
					Player.Item it = p.findItem(ids[i]);
					stonesOnly &= it != null && it.tpl == STONE && (stone == null || stone == it);
					stone = it;
				}
			if (filled != 3 || !stonesOnly || stone.count < 3 || p.gold < 30) {
				s.send(msg(Protocol.RES_SYNTHESIS_RESULT).writeByte(1).writeString("Нужно: 3 камня укрепления и 30 золота"));
				return;
			}
			p.take(STONE, 3);
			p.gold -= 30;
			p.give(w, DRILL, 1);
			s.send(msg(Protocol.RES_SYNTHESIS_RESULT).writeByte(0).writeString(""));
			Game.slots(s, p);
			Game.status(s, p);
			return;
		}
		case Protocol.REQ_SYNTHESIZE_EQUIPMENT: {
			Player.Item base = p.findItem(m.readLong());
			int at = base == null ? -1 : p.indexOf(p.bag, base.id);
			if (at < 0 || base.tpl != 1 || !canCraft(p)) {
				s.send(msg(Protocol.RES_SYNTHESIS_RESULT).writeByte(1)
						.writeString("Нужно: " + World.template(1).name + " в рюкзаке, руда x5, камень x2, 200 золота"));
				return;
			}
			p.take(ORE, 5);
			p.take(STONE, 2);
			p.gold -= 200;
			p.bag[at] = new Player.Item(w.nextItemId(), 14, 1);
			s.send(msg(Protocol.RES_SYNTHESIS_RESULT).writeByte(0).writeString(""));
			Game.slots(s, p);
			Game.status(s, p);
			return;
		}
		default: {
			Player.Item it = gear(p, m.readLong());
			if (it != null && new Long(it.id).equals(upgraded.remove(new Integer(p.id)))) {
				Game.details(s, p, new long[] { it.id }, w);
				return;
			}
			if (it == null || p.gold < 50) {
				GameServer.say(s, 1, it == null ? "Предмет не найден" : "Нужно 50 золота");
				return;
			}
			p.gold -= 50;
			Game.status(s, p);
			restoreEntry(s, p, it, "Прочность восстановлена (-50 золота)");
		}
		}
	}

	/** The smith's choice dialog (request id SMITH): material synthesis, equipment synthesis, restore, strengthen, drill, repair. */
	static final int SMITH = 300;

	static void smith(GameServer.Session s) {
		s.send(msg(Protocol.RES_SHOW_CHOICE_DIALOG).writeInt(SMITH).writeString("Кузнец").writeStrings(new String[] { "Синтез",
				"Синтез оборудования", "Восстановление оборудования", "Укрепление", "Бурение", "Ремонт", "Уйти" }));
	}

	static void smithChoice(GameServer.Session s, Player p, int index) {
		if (index == 0) {
			// The craft window takes materials only (item type 2).
			s.send(msg(Protocol.RES_OPEN_SYNTHESIS_WINDOW).writeBytes(new byte[] { 2 }));
		} else if (index == 1) {
			Player.Item base = null;
			for (int i = 0; i < p.bag.length && base == null; i++)
				if (p.bag[i] != null && p.bag[i].tpl == 1)
					base = p.bag[i];
			if (base == null) {
				GameServer.say(s, 1, "Для синтеза нужен " + World.template(1).name);
				return;
			}
			s.send(msg(Protocol.RES_OPEN_SYNTHESIS).writeLong(base.id).writeString(World.template(14).name)
					.writeLongs(new long[] { ORE, STONE }).writeInts(new int[] { p.countOf(ORE), p.countOf(STONE) })
					.writeInts(new int[] { 5, 2 }).writeInt(200).writeBoolean(canCraft(p)));
		} else if (index == 2) {
			Player.Item it = null;
			for (int i = 0; i < p.equip.length && it == null; i++)
				it = p.equip[i];
			for (int i = 0; i < p.bag.length && it == null; i++)
				it = gear(p, p.bag[i] == null ? -1 : p.bag[i].id);
			if (it == null)
				GameServer.say(s, 1, "Нет оборудования");
			else
				restoreEntry(s, p, it, "Восстановить прочность: 50 золота");
		} else if (index >= 3 && index <= 5)
			// The strengthen, drill and repair windows (2, 3, 4 of PlayingModule.openWindow).
			s.send(msg(Protocol.RES_OPEN_WINDOW).writeByte(index - 1));
	}

	private static void restoreEntry(GameServer.Session s, Player p, Player.Item it, String text) {
		int index = Math.max(p.indexOf(p.bag, it.id), p.indexOf(p.equip, it.id));
		s.send(msg(Protocol.RES_EQUIPMENT_RESTORE).writeInt(index).writeLong(it.id).writeString(World.template(it.tpl).name)
				.writeString(text));
	}

	private static boolean canCraft(Player p) {
		return p.countOf(ORE) >= 5 && p.countOf(STONE) >= 2 && p.gold >= 200;
	}

	/** An equipment item of the player (bag or worn), or null. */
	private static Player.Item gear(Player p, long id) {
		Player.Item it = p.findItem(id);
		return it != null && World.template(it.tpl).kind == 0 ? it : null;
	}

	/** The sockets of an item: gem template ids (items by template id) and names. */
	private static void inlay(GameServer.Session s, Player.Item it) {
		int n = it == null ? 0 : it.gems.length;
		long[] gems = new long[n];
		String[] names = new String[n];
		for (int i = 0; i < n; i++) {
			gems[i] = it.gems[i];
			names[i] = it.gems[i] == -1 ? "Пусто" : World.template(it.gems[i]).name;
		}
		s.send(msg(Protocol.RES_GEM_INLAY).writeLong(it == null ? 0 : it.id).writeByte(n).writeLongs(gems).writeStrings(names));
	}
}
