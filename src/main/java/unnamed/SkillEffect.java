package unnamed;

public final class SkillEffect {
	
	Effect skill;
	int levelIndex;
	private int start;
	private int duration;
	int range;
	int power = 0;
	int posX;
	int posY;
	
	public SkillEffect(int posX, int posY, Effect skill, int power, int range, int levelIndex, int duration)
	{
		this.posX = posX;
		this.posY = posY;
		this.skill = skill;
		this.power = power;
		this.range = range;
		// Start is 0 from the constructor, and nothing here changes it.
		this.start = 0;
		this.duration = duration;
	}

	public final Effect getSkill()
	{
		return skill;
	}
	
	/**
	 * Returns 0 when there is no effect; otherwise the level found at levelIndex.
	 */
	public final int getLevel()
	{
		if(skill == null)
			return 0;
		return skill.getLevelValue(levelIndex);
	}
	
	public final int getStart()
	{
		return start;
	}
	
	public final int getDuration()
	{
		return duration;
	}
}
