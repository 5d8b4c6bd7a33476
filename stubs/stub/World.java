package stub;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * The in-memory state of the stand-in server: accounts, characters, item templates, maps with their
 * monsters and NPCs, parties, clans, auction lots, exchange orders and the ranking. Every method is
 * called with the world locked (GameServer synchronizes on it).
 */
final class World {

	/** An item template: name, kind (the client's item type: 0 equipment, 1 gem, 2 material, 3 consumable), equipment slot, value, image, stacking. */
	static final class Template {
		final int id;
		final String name;
		final byte kind;
		final int slot, value, image, level;
		final boolean stack;
		final String text;

		Template(int id, String name, int kind, int slot, int value, int level, String text) {
			this.id = id;
			this.name = name;
			this.kind = (byte) kind;
			this.slot = slot;
			this.value = value;
			this.image = id;
			this.level = level;
			this.stack = kind != 0;
			this.text = text;
		}
	}

	/** A monster or NPC on a map; npc kinds: 0 monster, 1 trader, 2 task giver, 3 depot keeper, 4 smith, 5 auctioneer, 6 exchange clerk. */
	static final class Unit {
		final int id, map, kind, homeX, homeY;
		final String name;
		int x, y, hp, maxHp, level;
		long deadUntil;
		/** The player the monster fights back, or 0. */
		int target;

		Unit(int id, int map, int kind, String name, int x, int y, int level) {
			this.id = id;
			this.map = map;
			this.kind = kind;
			this.name = name;
			this.x = homeX = x;
			this.y = homeY = y;
			this.level = level;
			maxHp = hp = kind == 0 ? 40 + level * 25 : 1000;
		}

		boolean alive() {
			return deadUntil == 0;
		}
	}

	/** A generated map: id, name, size in tiles, tile numbers, blocked tiles, a version and its exits. */
	static final class GameMap {
		final int id, w, h, version;
		final String name;
		final short[] tiles;
		/** Exits: {x, y, target map, target x, target y} in pixels. */
		final int[][] exits;

		GameMap(int id, String name, int w, int h, short[] tiles, int[][] exits) {
			this.id = id;
			this.name = name;
			this.w = w;
			this.h = h;
			this.tiles = tiles;
			this.exits = exits;
			this.version = 1;
		}

		boolean walkable(int px, int py) {
			int tx = px / TILE, ty = py / TILE;
			return tx >= 0 && ty >= 0 && tx < w && ty < h && tiles[ty * w + tx] < 4;
		}
	}

	/** A party: captain first. */
	static final class Party {
		final int id;
		final Vector members = new Vector();

		Party(int id) {
			this.id = id;
		}
	}

	/** A clan: name, leader, notice, members (names) with ranks, funds and its depot. */
	static final class Clan {
		final int id;
		final String name;
		String leader, notice = "";
		final Vector members = new Vector();
		final Hashtable ranks = new Hashtable();
		/** Names of the members muted in the clan's channel ("Кляп"). */
		final Vector muted = new Vector();
		long funds;
		final Player.Item[][] depot = { new Player.Item[20], new Player.Item[20], new Player.Item[20] };

		Clan(int id, String name, String leader) {
			this.id = id;
			this.name = name;
			this.leader = leader;
		}
	}

	/** An auction lot. */
	static final class Lot {
		final long id;
		final Player.Item item;
		final String seller;
		int price, buyNow, bid;
		String bidder;
		final long end;

		Lot(long id, Player.Item item, String seller, int price, int buyNow, int hours) {
			this.id = id;
			this.item = item;
			this.seller = seller;
			this.price = price;
			this.buyNow = buyNow;
			this.end = System.currentTimeMillis() + hours * 3600000L;
		}
	}

	/** An exchange order: side 0 buys scrolls for gold, 1 sells them. */
	static final class Order {
		final long id;
		final Player owner;
		final byte side;
		final int price;
		int count;
		final long time = System.currentTimeMillis();

		Order(long id, Player owner, byte side, int price, int count) {
			this.id = id;
			this.owner = owner;
			this.side = side;
			this.price = price;
			this.count = count;
		}
	}

	/** Pixels per map tile. */
	static final int TILE = 16;

	/** The listed servers; they all point at this process. The third one is under maintenance. */
	static final String[] SERVERS = { "Первый Восток", "Второй Запад", "Третий Север" };

	static final Template[] TEMPLATES = {
			null,
			new Template(1, "Меч новичка", 0, 0, 40, 1, "Простой меч"),
			new Template(2, "Посох ученика", 0, 0, 40, 1, "Простой посох"),
			new Template(3, "Кожаная куртка", 0, 1, 30, 1, "Защита тела"),
			new Template(4, "Шлем", 0, 2, 30, 1, "Защита головы"),
			new Template(5, "Сапоги", 0, 3, 25, 1, "Защита ног"),
			new Template(6, "Кольцо силы", 0, 4, 80, 5, "Сила +2"),
			new Template(7, "Зелье жизни", 3, 0, 10, 1, "Восстанавливает 50 жизни"),
			new Template(8, "Зелье маны", 3, 0, 10, 1, "Восстанавливает 30 маны"),
			new Template(9, "Железная руда", 2, 0, 5, 1, "Материал"),
			new Template(10, "Шкура волка", 2, 0, 4, 1, "Материал"),
			new Template(11, "Рубин", 1, 0, 60, 1, "Камень: атака"),
			new Template(12, "Камень укрепления", 2, 0, 20, 1, "Нужен для укрепления"),
			new Template(13, "Сверло", 2, 0, 30, 1, "Сверлит гнездо в оборудовании"),
			new Template(14, "Стальной меч", 0, 0, 150, 5, "Из руды и камня укрепления"), };

	/** Shop stock per trader NPC kind: template ids. */
	static final int[] SHOP = { 7, 8, 1, 2, 3, 4, 5, 12, 13, 9, 11 };

	static Template template(int id) {
		return id > 0 && id < TEMPLATES.length ? TEMPLATES[id] : TEMPLATES[7];
	}

	final Random random = new Random(7);
	final Hashtable accounts = new Hashtable();
	/** All characters by id (Integer). */
	final Hashtable players = new Hashtable();
	final Hashtable maps = new Hashtable();
	final Vector units = new Vector();
	final Hashtable parties = new Hashtable();
	final Vector clans = new Vector();
	final Vector lots = new Vector();
	final Vector orders = new Vector();
	/** installTs values that already received the patch. */
	final Hashtable patched = new Hashtable();
	private long nextItem = 1000;
	int nextPlayer = 100, nextId = 5000;

	World() {
		makeMap(1, "Деревня", 40, 30, new int[][] { { 38 * TILE, 15 * TILE, 2, 3 * TILE, 20 * TILE } });
		makeMap(2, "Лес", 50, 40, new int[][] { { TILE, 20 * TILE, 1, 36 * TILE, 15 * TILE } });
		units.addElement(new Unit(nextId++, 1, 1, "Торговец", 10 * TILE, 10 * TILE, 1));
		units.addElement(new Unit(nextId++, 1, 2, "Староста", 14 * TILE, 8 * TILE, 1));
		units.addElement(new Unit(nextId++, 1, 3, "Кладовщик", 18 * TILE, 10 * TILE, 1));
		for (int i = 0; i < 6; i++)
			units.addElement(new Unit(nextId++, 1, 0, "Волк", (24 + i * 2) * TILE, (18 + i % 3 * 2) * TILE, 1 + i / 3));
		for (int i = 0; i < 10; i++)
			units.addElement(new Unit(nextId++, 2, 0, "Медведь", (8 + i * 4) * TILE, (8 + i % 4 * 6) * TILE, 3 + i / 3));
		units.addElement(new Unit(nextId++, 1, 4, "Кузнец", 12 * TILE, 24 * TILE, 1));
		units.addElement(new Unit(nextId++, 1, 5, "Аукционист", 12 * TILE, 20 * TILE, 1));
		units.addElement(new Unit(nextId++, 1, 6, "Меняла", 16 * TILE, 20 * TILE, 1));
	}

	/** Makes a map whose border is wall, with a few rocks and a path. */
	private void makeMap(int id, String name, int w, int h, int[][] exits) {
		short[] tiles = new short[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				boolean border = x == 0 || y == 0 || x == w - 1 || y == h - 1;
				boolean rock = !border && (x * 7 + y * 13) % 29 == 0 && y != h / 2;
				tiles[y * w + x] = (short) (border || rock ? 4 : (y == h / 2 ? 1 : (x + y) % 3 == 0 ? 2 : 0));
			}
		for (int i = 0; i < exits.length; i++)
			tiles[exits[i][1] / TILE * w + exits[i][0] / TILE] = 3;
		maps.put(new Integer(id), new GameMap(id, name, w, h, tiles, exits));
	}

	GameMap map(int id) {
		GameMap m = (GameMap) maps.get(new Integer(id));
		return m != null ? m : (GameMap) maps.get(new Integer(1));
	}

	GameMap map(String name) {
		for (java.util.Enumeration e = maps.elements(); e.hasMoreElements();) {
			GameMap m = (GameMap) e.nextElement();
			if (m.name.equals(name))
				return m;
		}
		return null;
	}

	long nextItemId() {
		return nextItem++;
	}

	Account account(String login) {
		return login == null ? null : (Account) accounts.get(login);
	}

	Player player(int id) {
		return (Player) players.get(new Integer(id));
	}

	Player playerByName(String name) {
		for (java.util.Enumeration e = players.elements(); e.hasMoreElements();) {
			Player p = (Player) e.nextElement();
			if (p.name.equals(name))
				return p;
		}
		return null;
	}

	Unit unit(int id) {
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit) units.elementAt(i);
			if (u.id == id)
				return u;
		}
		return null;
	}

	/** Creates a character with a starting kit at the village centre. */
	Player create(Account a, int server, String name, byte gender, byte job, byte race) {
		Player p = new Player(nextPlayer++, a, server, name, job, gender, race);
		GameMap m = map(1);
		p.mapId = m.id;
		p.x = m.w / 2 * TILE;
		p.y = m.h / 2 * TILE;
		p.give(this, job == 1 || job == 3 ? 2 : 1, 1);
		p.give(this, 3, 1);
		p.give(this, 7, 5);
		p.give(this, 8, 3);
		a.characters.addElement(p);
		players.put(new Integer(p.id), p);
		return p;
	}

	/** Removes a character everywhere. */
	void delete(Player p) {
		p.account.characters.removeElement(p);
		players.remove(new Integer(p.id));
		leaveParty(p);
		Clan c = clan(p.clanId);
		if (c != null)
			c.members.removeElement(p.name);
	}

	Party newParty(Player captain) {
		Party party = new Party(nextId++);
		party.members.addElement(captain);
		captain.party = party;
		parties.put(new Integer(party.id), party);
		return party;
	}

	void leaveParty(Player p) {
		Party party = p.party;
		if (party == null)
			return;
		party.members.removeElement(p);
		p.party = null;
		if (party.members.size() <= 1) {
			for (int i = 0; i < party.members.size(); i++)
				((Player) party.members.elementAt(i)).party = null;
			parties.remove(new Integer(party.id));
		}
	}

	Clan clan(int id) {
		for (int i = 0; i < clans.size(); i++) {
			Clan c = (Clan) clans.elementAt(i);
			if (c.id == id)
				return c;
		}
		return null;
	}

	Clan clan(String name) {
		for (int i = 0; i < clans.size(); i++) {
			Clan c = (Clan) clans.elementAt(i);
			if (c.name.equals(name))
				return c;
		}
		return null;
	}

	/** Characters of one server ordered by level then experience (the ranking). */
	Vector ranking(int server) {
		Vector v = new Vector();
		for (java.util.Enumeration e = players.elements(); e.hasMoreElements();) {
			Player p = (Player) e.nextElement();
			if (p.server != server)
				continue;
			int i = 0;
			while (i < v.size() && score((Player) v.elementAt(i)) >= score(p))
				i++;
			v.insertElementAt(p, i);
		}
		return v;
	}

	static long score(Player p) {
		return p.level * 100000L + p.exp;
	}

	/** Online characters of a server. */
	int online(int server) {
		int n = 0;
		for (java.util.Enumeration e = players.elements(); e.hasMoreElements();) {
			Player p = (Player) e.nextElement();
			if (p.server == server && p.online())
				n++;
		}
		return n;
	}

	/** Experience needed for the next level. */
	static int expFor(int level) {
		return 50 * level * level;
	}
}
