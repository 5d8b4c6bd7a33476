package stub;

import java.util.Hashtable;
import java.util.Vector;

/** One character of the stand-in server: appearance, position, bars, money, backpack, equipment, depot, mail, friends, tasks. */
final class Player {

	/** One item instance: a unique id, its template, a count and a strengthen level. */
	static final class Item {
		final long id;
		final int tpl;
		int count;
		int level;
		/** Gem template per socket (-1 = empty socket, as the client reads it; a drill adds one); the length is the number of drilled sockets. */
		int[] gems = new int[0];

		Item(long id, int tpl, int count) {
			this.id = id;
			this.tpl = tpl;
			this.count = count;
		}
	}

	/** One mail: sender, subject, text, attached items (taken = gone) and money. */
	static final class Mail {
		final long id;
		final String from, subject, text;
		final long time;
		Item[] items;
		int money;
		/** Cash on delivery: gold the reader pays the sender to take the attachments. */
		int cod;
		boolean read;

		Mail(long id, String from, String subject, String text, Item[] items, int money) {
			this.id = id;
			this.from = from;
			this.subject = subject;
			this.text = text;
			this.items = items == null ? new Item[0] : items;
			this.money = money;
			this.time = System.currentTimeMillis();
		}
	}

	final int id;
	final Account account;
	final int server;
	final String name;
	final byte job, gender, race;
	int level = 1;
	int exp, kills;
	int mapId = 1;
	int x, y;
	/** 0 = free; not 0 = still in a room (the client then leaves it first). */
	byte mode;
	int hp, maxHp, mp, maxMp;
	long gold = 500, silver = 0, scrolls = 0;
	final Item[] bag = new Item[30];
	final Item[] equip = new Item[9];
	final Item[] depot = new Item[40];
	final Vector mail = new Vector();
	/** Relation lists by the client's list number (0 friends, 1 black list, 2 enemies): Vector of Integer ids. */
	final Vector[] relations = { new Vector(), new Vector(), new Vector() };
	/** Task id -> int[] {state 1 taken/2 done, kills}. */
	final Hashtable tasks = new Hashtable();
	int clanId;
	/** The battlefield team (1 or 2), 0 while not signed up for the battlefield. */
	int team;
	World.Party party;
	/** The link the character is played on, or null. */
	GameServer.Session session;
	/** The partner of an open trade and the own offer (bag indices, counts, money, locked). */
	Player tradeWith;
	final Vector tradeSlots = new Vector(), tradeCounts = new Vector();
	int tradeMoney;
	boolean tradeLocked;
	/** Skill levels by tab*16+index. */
	final Hashtable skills = new Hashtable();
	/** Pending invitations: party inviter, duel challenger, trade asker. */
	int partyInviter, duelWith, tradeAsker;
	long lastAttack;

	Player(int id, Account account, int server, String name, byte job, byte gender, byte race) {
		this.id = id;
		this.account = account;
		this.server = server;
		this.name = name;
		this.job = job;
		this.gender = gender;
		this.race = race;
		recompute();
		hp = maxHp;
		mp = maxMp;
	}

	/** The hp the equipment adds: 10 a piece worn and 5 a strengthen level. */
	int equipHp() {
		int bonus = 0;
		for (int i = 0; i < equip.length; i++)
			if (equip[i] != null)
				bonus += 10 + 5 * equip[i].level;
		return bonus;
	}

	/** Bars follow the level and the equipment's strengthen levels. */
	void recompute() {
		maxHp = 100 + level * 20 + equipHp();
		maxMp = 50 + level * 10 + (job == 1 || job == 3 ? 20 : 0);
		if (hp > maxHp)
			hp = maxHp;
		if (mp > maxMp)
			mp = maxMp;
	}

	/** Attack strength: level, job and equipment. */
	int attack() {
		int a = 8 + level * 3;
		for (int i = 0; i < equip.length; i++)
			if (equip[i] != null)
				a += 2 + World.template(equip[i].tpl).value / 10 + equip[i].level * 2;
		return a;
	}

	/**
	 * The status page's 25 values in its order (the client's Hero stat slots): hp, max hp, mp, max mp, exp, exp needed; aim,
	 * agility, endurance, intellect (5 and 2 a level, the job's own one 3 a level more); the damage of a plain hit (low,
	 * high); physical strength (the attack), magic strength (the attack of the jobs with more mana); expertise; protection
	 * (the level, which wards off monster hits); views, dodge, move speed, crit; hit rate (every hit lands); dodge rating,
	 * physical and magic defence; stamina (equipHp). 0 where the stand-in has no rule.
	 */
	int[] stats() {
		int base = 5 + 2 * level, hit = attack();
		int[] v = { hp, maxHp, mp, maxMp, exp, World.expFor(level), base, base, base, base, hit, hit + 4, hit,
				job == 1 || job == 3 ? hit : 0, 0, level, 0, 0, 0, 0, 100, 0, 0, 0, equipHp() };
		v[6 + job % 4] += 3 * level;
		return v;
	}

	/** Index of the first free bag slot, or -1. */
	int freeSlot(Item[] box) {
		for (int i = 0; i < box.length; i++)
			if (box[i] == null)
				return i;
		return -1;
	}

	int used(Item[] box) {
		int n = 0;
		for (int i = 0; i < box.length; i++)
			if (box[i] != null)
				n++;
		return n;
	}

	/** The bag index holding the item with this id, or -1. */
	int indexOf(Item[] box, long itemId) {
		for (int i = 0; i < box.length; i++)
			if (box[i] != null && box[i].id == itemId)
				return i;
		return -1;
	}

	/** The item with this id in bag, equipment or depot, or null. */
	Item findItem(long itemId) {
		Item[][] boxes = { bag, equip, depot };
		for (int b = 0; b < boxes.length; b++) {
			int i = indexOf(boxes[b], itemId);
			if (i >= 0)
				return boxes[b][i];
		}
		return null;
	}

	/** Puts count of a template into the bag, stacking where the template stacks; false when the bag is full. */
	boolean give(World world, int tpl, int count) {
		World.Template t = World.template(tpl);
		if (t.stack) {
			for (int i = 0; i < bag.length; i++)
				if (bag[i] != null && bag[i].tpl == tpl) {
					bag[i].count += count;
					return true;
				}
		}
		int free = freeSlot(bag);
		if (free < 0)
			return false;
		bag[free] = new Item(world.nextItemId(), tpl, t.stack ? count : 1);
		return true;
	}

	/** Counts of a template in the bag. */
	int countOf(int tpl) {
		int n = 0;
		for (int i = 0; i < bag.length; i++)
			if (bag[i] != null && bag[i].tpl == tpl)
				n += bag[i].count;
		return n;
	}

	/** Removes count of a template from the bag; false (and nothing removed) when there are fewer. */
	boolean take(int tpl, int count) {
		if (countOf(tpl) < count)
			return false;
		for (int i = 0; i < bag.length && count > 0; i++)
			if (bag[i] != null && bag[i].tpl == tpl) {
				int k = Math.min(count, bag[i].count);
				bag[i].count -= k;
				count -= k;
				if (bag[i].count == 0)
					bag[i] = null;
			}
		return true;
	}

	boolean online() {
		return session != null;
	}
}
