package unnamed;

/**
 * Anything that can cast or be targeted; SkillCaster reads position, name, stance and zone flags
 * through it.
 */
public interface Combatant {

	/**
	 * 获取目标类型
	 */
	public byte getKind();
	
	/**
	 * 获取目标ID
	 */
	public int getId();
	
	/**
	 * 获取目标名称
	 */
	public String getName();

	/**
	 * 设置目标姿态
	 */
	public void setStance(byte stance);
	
	/**
	 * 获取目标动作方向
	 */
	public byte getDirection();
	
	/**
	 * 获取目标派别
	 */
	public byte getFaction();

	/**
	 * 获取目标横坐标
	 */
	public int getX();

	/**
	 * 获取目标纵坐标
	 */
	public int getY();

	/**
	 * 对目标进行攻击
	 */
	public int attack(Sprite sprite);

	/**
	 * 判断目标是否存活
	 */
	public boolean isDead();

	/**
	 * 判断目标是否处于安全区
	 */
	public boolean isSafeZone();

	/**
	 * SkillCaster posts refusal messages here, only when the owner is the local player.
	 */
	public ChatBox getMessageBox();

	/**
	 * 获取Sprite
	 */
	public short getSprite();
	
	/**
	 * 获取MaxHp
	 */
	public int getMaxHp();
	
	/**
	 * 获取Hp
	 */
	public int getHp();
	
	/**
	 * 获取目标阵容
	 */
	public byte getCamp();

	/**
	 * @return是否主城区
	 */
	public boolean isInTown();
}
