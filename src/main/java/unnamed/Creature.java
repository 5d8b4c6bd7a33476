package unnamed;

/**
 * A server-controlled unit on the map (monster, merchant, quest giver, gatherable): kind (type)
 * and subkind, hp, camp and the task ids it offers, with status effects and its own skill caster.
 * Kind 1 are NPCs: subkind 9 gatherables, 10 hidden, 11 task givers; the trader and interactive
 * flags come from {@link #setInteractive} / status.
 */
public final class Creature extends Sprite implements Combatant {
	/** The creature's own skill caster. */
	public SkillCaster skillCaster;
	private int type;
	private int subtype;
	private int hp;
	private int maxHp;
	private byte camp;
	private String taskData;
	private byte state;
	private byte facing = 1;
	private byte stance;
	private byte castStyle;
	private boolean interactive = true;
	private int infoValue;
	private UnitInfo unitInfo;
	private int activeBuff;

	/** A creature as the server describes it. */
	public Creature(int id, int type, int subtype, String name, int x, int y, int hp, int maxHp, byte camp, String taskData) {
		this.id = id;
		this.type = type;
		this.subtype = subtype;
		this.name = name;
		this.hp = hp;
		this.maxHp = maxHp;
		this.camp = camp;
		this.taskData = taskData == null ? "" : taskData;
		skillCaster = new SkillCaster(this);
		setPosition(x, y);
	}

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

	/** Gets the creature kind (1 = NPC). */
	public final byte getKind() {
		return (byte) type;
	}

	public final int getSubKind() {
		return subtype;
	}

	/** Per tick: path, effects, then its casts. */
	public final void update(GameSession session) {
		super.update(session);
		skillCaster.update(session);
	}

	public final String getName() {
		return name;
	}

	public final void setStance(byte stance) {
		this.stance = stance;
	}

	public final byte getDirection() {
		return facing;
	}

	public final byte getFaction() {
		return camp;
	}

	/** 0 when the creature may attack sprite: a living sprite of another camp. */
	public final int attack(Sprite sprite) {
		if (sprite == null || sprite == this) {
			return 1;
		}
		if (sprite instanceof Combatant) {
			Combatant c = (Combatant) sprite;
			if (c.isDead()) {
				return 3;
			}
			if (c.getCamp() == camp) {
				return 2;
			}
		}
		return 0;
	}

	public final boolean isDead() {
		return hp <= 0 && maxHp > 0;
	}

	public final boolean isSafeZone() {
		return false;
	}

	public final boolean isInTown() {
		return false;
	}

	public final ChatBox getMessageBox() {
		return ChatBox.current;
	}

	public final short getSprite() {
		return (short) type;
	}

	public final int getMaxHp() {
		return maxHp;
	}

	public final int getHp() {
		return hp;
	}

	public final byte getCamp() {
		return camp;
	}

	/** Server field update: 0 hp, 1 max hp, 6 status, 7 camp. */
	public final void setValue(short field, short value) {
		super.setValue(field, value);
		switch (field) {
		case 0: hp = value; break;
		case 1: maxHp = value; break;
		case 6: status = value; break;
		case 7: camp = (byte) value; break;
		}
	}

	public final void setCastStyle(byte style) {
		castStyle = style;
	}

	/** Locked gatherables (kind 1/9) can be targeted. */
	public final boolean isLocked() {
		return (status & 512) != 0;
	}

	/** Sets whether the player can talk to / use the creature now. */
	public final void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public final boolean isInteractive() {
		return interactive && !isDead();
	}

	/** Traders: NPCs (kind 1) of subkind 12. */
	public final boolean isTrader() {
		return type == 1 && subtype == 12;
	}

	/** Task givers: NPCs offering task ids. */
	public final boolean isTaskGiver() {
		return type == 1 && taskData.length() > 0;
	}

	/** Gets the ids of the tasks offered, comma separated (see UnitIdParser). */
	public final String getTaskData() {
		return taskData;
	}

	public final int getActiveBuff() {
		return activeBuff;
	}

	public final void setInfoValue(int value) {
		infoValue = value;
	}

	/** Takes hp/max hp (values 0,1) from a unit record. */
	public final void setUnitInfo(UnitInfo info) {
		unitInfo = info;
		if (info != null && info.values != null) {
			if (info.values.length > 0) hp = info.values[0];
			if (info.values.length > 1) maxHp = info.values[1];
		}
	}

	/** The effect source: none, the table gives the appearance by id. */
	public final byte[] getEffectSource() {
		return null;
	}

	public final int getEffectCategory() {
		return 1;
	}
}
