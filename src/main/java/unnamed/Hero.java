package unnamed;

import java.util.Vector;

import module.GameControl;
import module.LoginModule;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A player character on the map: the local player and every other player. It holds identity,
 * appearance, level and stats, position and movement (key moves, walked paths, flight), status
 * flags, the combat relation rules ({@link #relationTo}, {@link #attackRefusal},
 * {@link #attack}), its skill caster, its items, party/team/clan data and the task log, and it
 * draws itself as a {@link Sprite}.
 */
public final class Hero extends Sprite implements Combatant {

	/** The set of selected entries (dues) of a hero's list, by index. */
	public static final class Selection {
		private boolean[] flags = new boolean[0];

		/** Unselects everything. */
		public final void clear() {
			flags = new boolean[0];
		}

		/** Selects or unselects entry index. */
		public final void set(int index, boolean on) {
			if (index < 0) {
				return;
			}
			if (index >= flags.length) {
				boolean[] grown = new boolean[index + 1];
				System.arraycopy(flags, 0, grown, 0, flags.length);
				flags = grown;
			}
			flags[index] = on;
		}
	}

	// stat slots of setStats / the status page
	private static final int HP = 0, MAX_HP = 1, MP = 2, MAX_MP = 3, WORK_EXP = 4, WORK_EXP_MAX = 5, AIM = 6,
			AGILITY = 7, ENDURANCE = 8, INTELLECT = 9, TRAUMA_LOW = 10, TRAUMA_HIGH = 11, PHYS_STRENGTH = 12,
			MAGIC_STRENGTH = 13, EXPERTISE = 14, PROTECTION = 15, VIEWS = 16, DODGE = 17, MOVE_SPEED = 18, CRIT = 19,
			HIT_RATE = 20, DODGE_RATING = 21, PHYS_DEFENSE = 22, MAGIC_DEFENSE = 23, STAMINA = 24, STAT_COUNT = 25;

	/** Height above ground while flying, 0..40. */
	public int flyHeight;
	/** Height of the body above the feet; the map view is centred this much above the position. */
	public int heightOffset = 24;
	public int normalLimit;
	public int magicLimit;
	/** Skill points of the primary and the secondary profession. */
	public int skillA;
	public int skillB;
	public ShortPairTable pairTable = new ShortPairTable();
	/** The hero's own skill caster. */
	public SkillCaster skillCaster;
	/** Points where auto battle was started; auto battle runs while there is one. */
	public Vector spawnPoints = new Vector();
	/** Actions waiting to be sent; the hero idles only when there is none. */
	public Vector stash = new Vector();

	private int roleId;
	private byte job;
	private byte gender;
	private byte race;
	private int level;
	private byte[] parts;
	private byte[] appearance;
	private byte modelId;
	private String mapName = "";
	private int mapId;
	private short mapX;
	private short mapY;
	private byte mode;
	private short timeStamp;
	private int[] stats = new int[STAT_COUNT];
	private String nickname;
	private String title = "";
	private String titleName = "";
	private String spouse = "";
	private int rankIndex;
	private int userId;
	private int campId;
	private byte camp;
	private byte faction;
	private int money;
	private short points;
	/** The character's own scrolls (field 12). */
	private int svitkaRole;
	private int heroClass;
	private int vocation;
	private int activeBuff;
	private byte state;
	private byte facing = 1;
	private byte stance;
	private int side;
	private int team;
	private int teamId;
	private int clanId;
	private String clanName = "";
	private byte rank;
	/** Party role: 2 = party captain (PickUpWindow's loot assignment), 0 = member. */
	private byte partyRank;
	private byte zone;
	private byte slot;
	private byte castStyle;
	private boolean blocked;
	private boolean locked;
	private boolean busy;
	private boolean onBattlefield;
	private boolean inBattle;
	private boolean inWar;
	private boolean warOver;
	private int infoValue;
	private UnitInfo unitInfo;
	private final Vector units = new Vector();
	private Sprite target;
	private LoadListener pendingAction;
	private TimedEffect timerEffect;
	private Party party;
	private Inventory inventory;
	private SlotList slots;
	/** The clan warehouse's three storages (handleClanWarehouse fills them, WarehouseWindow mode 1 shows one). */
	private SlotList[] clanStorages = { new SlotList(), new SlotList(), new SlotList() };
	private ItemStore store;
	private byte storeIndex;
	private Object primaryItem;
	private Object[] inventoryItems = new Object[0];
	private byte[] normalCounts = new byte[0];
	private byte[] magicCounts = new byte[0];
	private final Vector tasks = new Vector();
	private final Selection selection = new Selection();
	private int portraitFrame;
	private int moveDir = -1;
	private boolean running;
	private long lastMove;
	/** A walk moved the hero since the position was last sent; when it was sent. */
	private boolean walked;
	private long lastReport;
	private int walkSpeed = 120;
	private int travelMode;

	/** An empty character (filled by the login screens). */
	public Hero() {
		skillCaster = new SkillCaster(this);
		inventory = new Inventory();
		slots = new SlotList();
	}

	/** A character as the server describes it. */
	public Hero(int id, int roleId, String name, byte job, byte gender, byte race, int level, byte[] parts, String mapName,
			int mapId, short x, short y, byte mode, short timeStamp, int hp, int maxHp, int mp, int maxMp) {
		this();
		this.id = id;
		this.roleId = roleId;
		this.name = name;
		this.nickname = name;
		this.job = job;
		this.gender = gender;
		this.race = race;
		this.level = level;
		this.parts = parts;
		this.mapName = mapName == null ? "" : mapName;
		this.mapId = mapId;
		this.mapX = x;
		this.mapY = y;
		this.mode = mode;
		this.timeStamp = timeStamp;
		stats[HP] = hp;
		stats[MAX_HP] = maxHp;
		stats[MP] = mp;
		stats[MAX_MP] = maxMp;
		setPosition(x, y);
	}

	// ---- Sprite ----

	public final byte getFacing() {
		return facing;
	}

	public final void setFacing(byte face) {
		facing = face;
	}

	public final byte getState() {
		return state;
	}

	public final void setState(byte state) {
		this.state = state;
	}

	public final void onEvent(GameEvent event) {
	}

	public final void handle(int command, Object data) {
	}

	/** Heroes are kind 0 (the enemy list). */
	public final byte getKind() {
		return 0;
	}

	/**
	 * Per tick: a key move steps the hero at walk speed (twice as fast when running) while the
	 * map lets it; then the path and the effects advance as for every sprite.
	 */
	public final void update(GameSession session) {
		long now = IoUtils.getTime();
		if (moveDir >= 0 && path == null && lastMove > 0) {
			int step = (int) ((now - lastMove) * walkSpeed * (running ? 2 : 1) / 1000);
			if (step > 0) {
				int nx = posX, ny = posY;
				switch (moveDir) {
				case 0: ny -= step; break;
				case 1: ny += step; break;
				case 2: nx -= step; break;
				default: nx += step; break;
				}
				MapModel screen = session == null ? null : session.getMapModel();
				if (screen == null || screen.isWalkable(nx, ny)) {
					setPosition(nx, ny);
					walked = true;
				}
				lastMove = now;
			}
		} else {
			lastMove = now;
		}
		int ox = posX, oy = posY;
		boolean onPath = path != null;
		super.update(session);
		walked |= onPath && (posX != ox || posY != oy);
		// The player's walk (keys or a path) tells the server where the hero is every 500 ms, and where it
		// stopped; other heroes walk the paths the server sent.
		if (walked && (!isMoving() || now - lastReport >= 500) && GameControl.instance != null
				&& session != null && session.getPlayer() == this) {
			walked = false;
			lastReport = now;
			GameControl.instance.onHeroAction(this);
		}
		if (skillCaster != null) {
			skillCaster.update(session);
		}
	}

	/** Draws the hero (feet at x,y in translated coordinates, raised by the flight height). */
	public final void paint(Graphics g, int originX, int originY) {
		super.paint(g, originX, originY + flyHeight);
	}

	// ---- Combatant ----

	public final String getName() {
		return name;
	}

	public final void setStance(byte stance) {
		this.stance = stance;
	}

	/** Gets the stance: 0 idle, 1 fighting, 2 casting (0..2 also allow duels). */
	public final int getStance() {
		return stance;
	}

	public final byte getDirection() {
		return facing;
	}

	public final byte getFaction() {
		return faction;
	}

	/**
	 * 0 when the hero may attack sprite; otherwise 1 no target or itself, 2 a friend, 3 dead,
	 * 4 in town or a safe zone, 5 neutral.
	 */
	public final int attack(Sprite sprite) {
		if (sprite == null || sprite == this) {
			return 1;
		}
		if (sprite instanceof Creature) {
			int refusal = attackRefusal((Creature) sprite);
			return refusal == 0 ? 0 : refusal == 1 || refusal == 2 ? 2 : refusal;
		}
		if (sprite instanceof Combatant && ((Combatant) sprite).isDead()) {
			return 3;
		}
		if (isInTown() || isSafeZone()) {
			return 4;
		}
		int relation = relationTo(sprite);
		return relation == 0 ? 0 : relation == 2 ? 2 : 5;
	}

	public final boolean isDead() {
		return stats[HP] <= 0 && stats[MAX_HP] > 0;
	}

	/** Safe zone: map flag bit 2 under the hero. */
	public final boolean isSafeZone() {
		MapModel screen = GameSession.getInstance().getMapModel();
		return screen != null && (screen.getFlags(posX, posY) & MapModel.FLAG_SAFE) != 0;
	}

	/** Town: map flag bit 4 under the hero. */
	public final boolean isInTown() {
		MapModel screen = GameSession.getInstance().getMapModel();
		return screen != null && (screen.getFlags(posX, posY) & MapModel.FLAG_TOWN) != 0;
	}

	/** Gets the floating-text queue shown over the map. */
	public final ChatBox getMessageBox() {
		return ChatBox.current;
	}

	public final short getSprite() {
		return modelId;
	}

	public final int getMaxHp() {
		return stats[MAX_HP];
	}

	public final int getHp() {
		return stats[HP];
	}

	public final byte getCamp() {
		return camp;
	}

	// ---- combat rules ----

	/**
	 * Relation to another sprite: 2 friendly (itself, party or team member, same camp, a friendly
	 * NPC), 0 hostile (another camp outside town and safe zones, or a hostile creature),
	 * 1 neutral.
	 */
	public final int relationTo(Sprite other) {
		if (other == null) {
			return 1;
		}
		if (other == this) {
			return 2;
		}
		if (other instanceof Hero) {
			Hero h = (Hero) other;
			if ((party != null && party.hasHero(h.getId())) || (teamId != 0 && teamId == h.teamId) || h.camp == camp) {
				return 2;
			}
			if (isInTown() || isSafeZone()) {
				return 1;
			}
			return 0;
		}
		if (other instanceof Creature) {
			Creature c = (Creature) other;
			if (c.getKind() == 1 || c.getCamp() == camp) {
				return 2;
			}
			return 0;
		}
		return 1;
	}

	/**
	 * 0 when the creature may be attacked; otherwise 1 an NPC, 2 the hero's own camp, 3 dead,
	 * 4 the hero is in town.
	 */
	public final int attackRefusal(Creature c) {
		if (c.getKind() == 1) {
			return 1;
		}
		if (c.getCamp() == camp && camp != 0) {
			return 2;
		}
		if (c.isDead()) {
			return 3;
		}
		if (isInTown()) {
			return 4;
		}
		return 0;
	}

	/** Tells whether sprite is the hero itself or one of the sprites on the target stack. */
	public final boolean isEngaged(Sprite sprite) {
		if (sprite == null) {
			return false;
		}
		if (sprite == this) {
			return true;
		}
		TargetStack stack = GameSession.getInstance().getWorldMap();
		return stack != null && stack.contains(sprite);
	}

	/** Gets the selected target, or null. */
	public final Sprite getTarget() {
		return target;
	}

	public final void setTarget(Sprite target) {
		this.target = target;
	}

	/** Restarts the auto-attack timer of the hero's own weapon use. */
	public final void resetCooldown() {
		if (skillCaster != null) {
			MoveRule weapon = SkillRegistry.getWeapon(getWeaponType());
			if (weapon != null) {
				skillCaster.setState(weapon.getId(), 3, System.currentTimeMillis(), 0);
			}
		}
	}

	/** Gets the id of the hero that owns this one (its own id; summons report their master). */
	public final int getOwner() {
		return id;
	}

	/** Gets the weapon type: the job. */
	public final byte getWeaponType() {
		return job;
	}

	/** Gets the auto action running (the auto battle with its start point), or null. */
	public final Object getAutoAction() {
		return spawnPoints.isEmpty() ? null : spawnPoints.firstElement();
	}

	/** Stops the auto battle. */
	public final void stopAutoAction() {
		spawnPoints.removeAllElements();
		SkillBot bot = GameSession.getInstance().getBattleResolver();
		if (bot != null && this == GameSession.getInstance().getPlayer()) {
			bot.reset();
		}
	}

	/**
	 * Runs the action queued while the caster was busy: 0 stops, 1 picks up around the hero,
	 * 2 talks to the target; others are ignored.
	 */
	public final void performQueuedAction(int action, MapModel screen, boolean notify) {
		if (action == 0) {
			stopMoving(notify);
		} else if (action == 1) {
			GameControl.instance.send(Protocol.openMenu(), false);
		} else if (action == 2 && target != null) {
			GameControl.instance.send(Protocol.createInteraction(target.getId()), true);
		}
	}

	/** Sends the use of skill on target (the player's own casts). */
	public final void useSkillOn(EffectBase skill, Combatant target) {
		GameControl.instance.sendCombat(skill, target);
	}

	/** Sends the use of skill at map point x,y. */
	public final void useSkillAt(EffectBase skill, int x, int y) {
		GameControl.instance.sendEffect(skill, x, y);
	}

	/** Shows a skill effect on the hero (as the effects the server's events attach); nothing is sent. */
	public final void useSkill(SkillEffect effect) {
		addSkillEffect(effect);
	}

	public final LoadListener getPendingAction() {
		return pendingAction;
	}

	public final void setPendingAction(LoadListener action) {
		pendingAction = action;
	}

	/** Sends an equipment action (use/wear) of the hero. */
	public final void sendAction(HeroAction equipment) {
		GameControl.instance.send(Protocol.buildHeroAction((byte) 3, (byte) 0, id, (short) posX, (short) posY), false);
	}

	// ---- movement ----

	public final void setX(int x) {
		setPosition(x, posY);
	}

	public final void setY(int y) {
		setPosition(posX, y);
	}

	/**
	 * Starts a key move: dir 0 up, 1 down, 2 left, 3 right; run = double step. Any walked path
	 * stops.
	 */
	public final void setMove(int dir, boolean run) {
		path = null;
		moveDir = dir;
		running = run;
		setFacing((byte) dir);
		setState((byte) 1);
		lastMove = IoUtils.getTime();
	}

	/** Ends the key move. */
	public final void resetMove() {
		moveDir = -1;
		running = false;
	}

	/** Stops every movement; notify tells the server where the hero stopped. */
	public final void stopMoving(boolean notify) {
		resetMove();
		stop();
		setState((byte) 0);
		if (notify && GameControl.instance != null) {
			GameControl.instance.onHeroAction(this);
		}
	}

	public final boolean isMoving() {
		return moveDir >= 0 || path != null;
	}

	/** Gets the walking speed in map units per second. */
	public final int getSpeed() {
		return walkSpeed;
	}

	public final int getWalkSpeed() {
		return walkSpeed;
	}

	/** Starts walking the path just set. */
	public final void start() {
		if (path != null) {
			setState((byte) 1);
			lastMove = IoUtils.getTime();
		}
	}

	/**
	 * Walks straight to x,y on screen at speed when the way is free; notify sends the move. A blocked or unseen point
	 * or no map drops the target; being there already does not.
	 */
	public final void walkTo(int x, int y, MapModel screen, boolean notify, int speed) {
		if (navigateTo(x, y, screen, notify, speed) > 1) {
			target = null;
		}
	}

	/**
	 * Plans a straight path to x,y at speed (0 = walk speed): 0 started, 1 already there,
	 * 2 the point is blocked or out of sight, 3 no map.
	 */
	public final int navigateTo(int x, int y, MapModel screen, boolean notify, int speed) {
		if (screen == null) {
			return 3;
		}
		if (x == posX && y == posY) {
			return 1;
		}
		if (!screen.isWalkable(x, y) || !screen.lineOfSight.hasLineOfSight((short) posX, (short) posY, (short) x, (short) y)) {
			return 2;
		}
		int pace = speed > 0 ? speed : walkSpeed;
		int dist = SkillBot.distance(posX, posY, x, y);
		MovePath route = new MovePath(IoUtils.getTime() + (long) dist * 1000 / pace, pace, new short[] { (short) dist },
				new short[] { (short) posX, (short) x }, new short[] { (short) posY, (short) y });
		resetMove();
		setPath(route);
		start();
		if (notify && GameControl.instance != null) {
			GameControl.instance.send(Protocol.buildHeroAction((byte) 1, (byte) 0, id, (short) x, (short) y), false);
		}
		return 0;
	}

	/** Gets the travel mode passed to navigateTo (0 walk). */
	public final int getTravelMode() {
		return travelMode;
	}

	/**
	 * Goes to x,y in area: on the current map it walks there; another area (or a blocked way)
	 * drops the target and only the map route is shown.
	 */
	public final void followTarget(int x, int y, String area) {
		GameSession session = GameSession.getInstance();
		MapModel screen = session.getMapModel();
		if (area == null || screen == null || area.equals(screen.getMapName()) || area.equals(mapName)) {
			if (target == null) {
				// A follow leaves the hero with a target (GameSession.attackTarget drops the follow without one).
				target = session.getEnemies().get(session.targetId);
			}
			walkTo(x, y, screen, true, walkSpeed);
		} else {
			target = null;
			session.showMessage("Цель в другом районе: " + area);
		}
	}

	/** Goes to x,y on map mapId: walks there on the current map, else only shows the route notice. */
	public final void followTarget(int x, int y, int mapId) {
		followTarget(x, y, mapId == getMapId() ? null : String.valueOf(mapId));
	}

	public final boolean isFlying() {
		return flyHeight > 0;
	}

	// ---- identity ----

	public final int getRoleId() {
		return roleId;
	}

	public final byte getLevel() {
		return (byte) level;
	}

	public final int getHeroClass() {
		return heroClass;
	}

	public final int getClassIndex() {
		return job;
	}

	public final byte getRaceIndex() {
		return race;
	}

	public final int getGenderIndex() {
		return gender;
	}

	public final int getRankIndex() {
		return rankIndex;
	}

	public final String getNickname() {
		return nickname == null ? name : nickname;
	}

	public final String getTitle() {
		return title;
	}

	public final String getTitleName() {
		return titleName;
	}

	public final String getSpouse() {
		return spouse;
	}

	/** The account the game was entered with. */
	public final String getAccountName() {
		return LoginModule.login;
	}

	public final int getUserId() {
		return userId;
	}

	public final int getCampId() {
		return campId;
	}

	public final int getMoney() {
		return money;
	}

	public final short getPoints() {
		return points;
	}

	/** The character's own gold (the exchange's "Счет" tab): its money. */
	public final int getGoldRole() {
		return money;
	}

	public final int getSvitkaRole() {
		return svitkaRole;
	}

	public final byte getJob() {
		return job;
	}

	public final void setJob(byte job) {
		this.job = job;
	}

	public final void setGender(byte gender) {
		this.gender = gender;
	}

	/** Sets the appearance parts chosen on the creation screen. */
	public final void setAppearance(byte[] appearance) {
		this.appearance = appearance;
		this.parts = appearance;
	}

	public final void setModelId(byte modelId) {
		this.modelId = modelId;
	}

	/** Gets the appearance parts (the source of the hero's effects). */
	public final byte[] getParts() {
		return parts;
	}

	/** Gets the appearance parts the item factory builds the hero's effects from. */
	public final byte[] getEffectLevel() {
		return parts;
	}

	/** Gets the appearance bank (model) of the slot table. */
	public final int getBank() {
		return modelId;
	}

	/** The race and job's portrait, as UiDraw draws the status slot. */
	public final Image getPortrait() {
		return Icons.getImage(Icons.portraitIds[race][job]);
	}

	public final int getPortraitFrame() {
		return portraitFrame;
	}

	public final int getSlotCount() {
		return slots == null ? 0 : slots.getCount();
	}

	// ---- map ----

	public final String getMapName() {
		return mapName;
	}

	public final int getMapId() {
		return mapId;
	}

	public final void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public final short getMapX() {
		return mapX;
	}

	public final short getMapY() {
		return mapY;
	}

	public final void setMapX(short x) {
		mapX = x;
	}

	public final void setMapY(short y) {
		mapY = y;
	}

	// ---- state ----

	public final boolean isOnBattlefield() {
		return onBattlefield;
	}

	public final boolean isInBattle() {
		return inBattle;
	}

	public final boolean isInWar() {
		return inWar;
	}

	public final boolean isWarOver() {
		return warOver;
	}

	/** Sets the battlefield flags: on a battlefield, fighting, in a war, war over. */
	public final void setBattleState(boolean onBattlefield, boolean inBattle, boolean inWar, boolean warOver) {
		this.onBattlefield = onBattlefield;
		this.inBattle = inBattle;
		this.inWar = inWar;
		this.warOver = warOver;
	}

	/** Busy while casting, blocked or trading. */
	public final boolean isBusy() {
		return busy || blocked || (skillCaster != null && !skillCaster.isFree());
	}

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return mode;
	}

	public final int getSide() {
		return side;
	}

	public final void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}

	/** Sets the profession (vocation) and the level. */
	public final void setProfile(int vocation, int level) {
		this.vocation = vocation;
		this.level = level;
	}

	/** Sets the appearance zone used as the slot-table cursor. */
	public final void setZone(byte zone) {
		this.zone = zone;
	}

	public final byte getZone() {
		return zone;
	}

	/** Sets the appearance slot used as the slot-table cursor. */
	public final void setSlot(byte slot) {
		this.slot = slot;
	}

	public final byte getSlot() {
		return slot;
	}

	public final void setInfoValue(int value) {
		infoValue = value;
	}

	/** Takes level, hp/max hp (values 0,1) and the other stats (values 2..) from a unit record. */
	public final void setUnitInfo(UnitInfo info) {
		unitInfo = info;
		if (info == null) {
			return;
		}
		level = info.level;
		if (info.name != null) {
			name = info.name;
		}
		if (info.values != null) {
			for (int i = 0; i < info.values.length && i < STAT_COUNT; i++) {
				stats[i] = info.values[i];
			}
		}
	}

	/** Adds a unit of the hero's party (given on entering the game). */
	public final void addUnit(UnitInfo unit) {
		units.addElement(unit);
	}

	/** Clears the fight state: status flags, target, moves, cast and pending action. */
	public final void clearState() {
		status = 0;
		target = null;
		pendingAction = null;
		resetMove();
		stop();
		stash.removeAllElements();
		stopAutoAction();
		if (skillCaster != null) {
			skillCaster.reset();
		}
		clearEffects();
	}

	/** Picks the pose for the state: paused heroes stand still. */
	public final void updatePose() {
		if (isPaused()) {
			stop();
			setState((byte) 0);
		} else if (path != null) {
			setState((byte) 1);
		}
	}

	/** Prepares the hero for drawing on a new map: at the arrival point (mapX, mapY), no path, standing, facing down. */
	public final void initView() {
		setPosition(mapX, mapY);
		stop();
		resetMove();
		facing = 1;
		state = 0;
		refresh();
	}

	/**
	 * Server field update: 0 hp, 1 max hp, 2 mp, 3 max mp, 4 level, 5 speed, 6 status, 7 camp, 8 skill points, 9 money,
	 * 10 battle flags (bits 1 on a battlefield, 2 fighting, 4 in a war, 8 war over), 11 battlefield team (team and
	 * teamId, which the callers of PlayerMenu take for one), 12 scrolls.
	 */
	public final void setValue(short field, short value) {
		super.setValue(field, value);
		switch (field) {
		case 0: stats[HP] = value; break;
		case 1: stats[MAX_HP] = value; break;
		case 2: stats[MP] = value; break;
		case 3: stats[MAX_MP] = value; break;
		case 4: level = value; break;
		case 5: if (value > 0) walkSpeed = value; break;
		case 6: status = value; break;
		case 7: camp = (byte) value; break;
		case 8: points = value; break;
		case 9: money = value; break;
		case 10: setBattleState((value & 1) != 0, (value & 2) != 0, (value & 4) != 0, (value & 8) != 0); break;
		case 11: team = teamId = value; break;
		case 12: svitkaRole = value; break;
		}
	}

	public final short getTimeStamp() {
		return timeStamp;
	}

	public final void setCastStyle(byte style) {
		castStyle = style;
	}

	// ---- stats ----

	public final int getMp() { return stats[MP]; }
	public final int getMaxMp() { return stats[MAX_MP]; }
	public final int getWorkExp() { return stats[WORK_EXP]; }
	public final int getWorkExpMax() { return stats[WORK_EXP_MAX]; }
	public final int getAim() { return stats[AIM]; }
	public final int getAgility() { return stats[AGILITY]; }
	public final int getEndurance() { return stats[ENDURANCE]; }
	public final int getIntellect() { return stats[INTELLECT]; }
	public final int getTraumaLow() { return stats[TRAUMA_LOW]; }
	public final int getTraumaHigh() { return stats[TRAUMA_HIGH]; }
	public final int getPhysicalStrength() { return stats[PHYS_STRENGTH]; }
	public final int getMagicStrength() { return stats[MAGIC_STRENGTH]; }
	public final int getExpertise() { return stats[EXPERTISE]; }
	public final int getProtection() { return stats[PROTECTION]; }
	public final int getViews() { return stats[VIEWS]; }
	public final int getDodge() { return stats[DODGE]; }
	public final int getMoveSpeed() { return stats[MOVE_SPEED]; }
	public final int getCrit() { return stats[CRIT]; }
	public final int getHitRate() { return stats[HIT_RATE]; }
	public final int getDodgeRating() { return stats[DODGE_RATING]; }
	public final int getPhysDefense() { return stats[PHYS_DEFENSE]; }
	public final int getMagicDefense() { return stats[MAGIC_DEFENSE]; }
	public final int getStamina() { return stats[STAMINA]; }

	// ---- effects ----

	/** Gets the 1-based index of the active consumable buff; 0 = none. */
	public final int getActiveBuff() {
		return activeBuff;
	}

	/** Gets the timed effect whose end the clock sync corrects, or null. */
	public final TimedEffect getTimerEffect() {
		return timerEffect;
	}

	/** Shows the effects ids over the hero until they end (mode 1: one run). */
	public final void showEffect(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			addSkillEffect(new SkillEffect(6, ids[i], ItemFactory.instance.copyEffect(ids[i]), 1, 0, 0, -heightOffset));
		}
	}

	/** Shows the effects ids over the hero for ms milliseconds. */
	public final void showTimedEffect(int[] ids, int ms) {
		for (int i = 0; i < ids.length; i++) {
			addSkillEffect(new SkillEffect(6, ids[i], ItemFactory.instance.copyEffect(ids[i]), 2, ms, 0, -heightOffset));
		}
	}

	/** Shows the effects ids at the hero's feet for ms milliseconds. */
	public final void animate(int[] ids, int ms) {
		for (int i = 0; i < ids.length; i++) {
			addSkillEffect(new SkillEffect(7, ids[i], ItemFactory.instance.copyEffect(ids[i]), 2, ms, 0, 0));
		}
	}

	// ---- items ----

	public final Inventory getInventory() {
		return inventory;
	}

	/** Gets the quick slots (usable items). */
	public final SlotList getSlots() {
		return slots;
	}

	public final SlotList[] getClanStorages() {
		return clanStorages;
	}

	/** Gets the equipment store shown on the info page. */
	public final ItemStore getStore() {
		return store != null ? store : inventory;
	}

	public final byte getStoreIndex() {
		return storeIndex;
	}

	public final Object getPrimaryItem() {
		return primaryItem;
	}

	public final void setPrimaryItem(Object item) {
		primaryItem = item;
	}

	public final Object[] getInventoryItems() {
		return inventoryItems;
	}

	/** Removes amount of the slot item at index. */
	public final void removeItemAt(int index, int amount) {
		if (inventory != null) {
			inventory.apply((byte) -amount, (short) index);
		}
	}

	/** Gets how many of item the hero has learnt (its rank in the skill tree). */
	public final byte countOf(SkillNode item) {
		return getItemRank(item);
	}

	/** Gets the level reached in skill-tree item (0 = not learnt): its slot in its tree's counts, as SkillPanel reads them. */
	public final byte getItemRank(SkillNode item) {
		byte[] counts = item.bank == 0 ? normalCounts : magicCounts;
		int i = item.getSlotIndex();
		if (i >= 0 && i < counts.length) {
			return counts[i];
		}
		return 0;
	}

	public final byte[] getNormalCounts() {
		return normalCounts;
	}

	public final byte[] getMagicCounts() {
		return magicCounts;
	}

	/** Sets the learnt levels of the normal and the magic skill tree. */
	public final void setCounts(byte[] normal, byte[] magic) {
		normalCounts = normal == null ? new byte[0] : normal;
		magicCounts = magic == null ? new byte[0] : magic;
	}

	public final Selection getSelection() {
		return selection;
	}

	// ---- social ----

	public final Party getParty() {
		return party;
	}

	public final void setParty(Party party) {
		this.party = party;
	}

	public final int getTeam() {
		return team;
	}

	public final int getTeamId() {
		return teamId;
	}

	public final int getClanId() {
		return clanId;
	}

	public final String getClanName() {
		return clanName;
	}

	public final byte getRank() {
		return rank;
	}

	/** Sets clan id, name and clan rank (0 = head; a lower value is a higher rank). */
	public final void setClan(int clanId, String clanName, byte rank) {
		this.clanId = clanId;
		this.clanName = clanName == null ? "" : clanName;
		this.rank = rank;
	}

	/** Makes the hero with id the party captain: this hero becomes captain (2) or a member (0). */
	public final void setCaptain(int heroId) {
		partyRank = (byte) (heroId == id ? 2 : 0);
	}

	public final byte getPartyRank() {
		return partyRank;
	}

	/** Gets the heroes on the map: the player's party members that are loaded. */
	public final Sprite[] getSprites() {
		Vector list = new Vector();
		list.addElement(this);
		if (party != null) {
			Hero[] members = party.getHeroes();
			for (int i = 0; i < members.length; i++) {
				if (members[i] != null && members[i] != this) {
					list.addElement(members[i]);
				}
			}
		}
		Sprite[] sprites = new Sprite[list.size()];
		list.copyInto(sprites);
		return sprites;
	}

	// ---- tasks ----

	/** Gets the accepted task with id taskId, or null. */
	public final TaskEntry findTask(int taskId) {
		for (int i = 0; i < tasks.size(); i++) {
			TaskEntry t = (TaskEntry) tasks.elementAt(i);
			if (t.getTaskId() == taskId) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Gets entry index of the task list filtered by filter: 0 all, 1 the relevant ones, 2 the
	 * finished ones; null past the end.
	 */
	public final TaskEntry findTask(int filter, int index) {
		int n = 0;
		for (int i = 0; i < tasks.size(); i++) {
			TaskEntry t = (TaskEntry) tasks.elementAt(i);
			if (filter == 0 || (filter == 1 && t.isInProgress()) || (filter == 2 && !t.isInProgress())) {
				if (n++ == index) {
					return t;
				}
			}
		}
		return null;
	}

	/** Same as findTask(filter, index): the entry shown at index under filter. */
	public final TaskEntry findListedTask(int filter, int index) {
		return findTask(filter, index);
	}

	/** Gets 2 when task taskId is accepted and done, 1 when accepted and in progress, 0 when not accepted (offered). */
	public final int getTaskState(int taskId) {
		TaskEntry t = findTask(taskId);
		if (t == null) {
			return 0;
		}
		return t.isInProgress() ? 1 : 2;
	}

	/** Gets the task list model (its size is the number of accepted tasks). */
	public final TaskListModel getList() {
		return new TaskListModel(tasks);
	}

	/** Drops every accepted task (before the server sends the whole list again). */
	public final void clearTasks() {
		tasks.removeAllElements();
	}

	/** Adds an accepted task (replacing the one with the same task id). */
	public final void addEntry(TaskEntry entry) {
		TaskEntry old = findTask(entry.getTaskId());
		if (old != null) {
			tasks.setElementAt(entry, tasks.indexOf(old));
		} else {
			tasks.addElement(entry);
		}
	}

	/**
	 * Applies a task change: mode 0 adds or replaces entry, 1 updates it, 2 removes it. Returns
	 * the entry's progress texts (empty when removed).
	 */
	public final String[] updateEntry(TaskEntry entry, byte mode) {
		if (mode == 2) {
			TaskEntry old = findTask(entry.getTaskId());
			if (old != null) {
				tasks.removeElement(old);
			}
			return new String[0];
		}
		addEntry(entry);
		return entry.getProgress();
	}

	/** Binds this hero to the canvas's game: it becomes the session's player. */
	public final void bindCanvas(GameControl canvas) {
		GameSession.getInstance().setPlayer(this);
	}
}
