/*
 * Holds one applied effect: its type, id, source Effect, mode, remaining count, level index and
 * duration. The constructor always sets start to 0. getLevel looks up the stored index through the
 * Effect's getLevelValue, or returns 0 when there is no Effect.
 */
package unnamed;

public final class SkillEffect {
	
	Effect skill;
	int levelIndex;
	private int start;
	private int duration;
	int remaining;
	int mode = 0;
	int type;
	int id;
	int frame;
	
	public SkillEffect(int type, int id, Effect skill, int mode, int remaining, int levelIndex, int duration)
	{
		this.type = type;
		this.id = id;
		this.skill = skill;
		this.mode = mode;
		this.remaining = remaining;
		this.levelIndex = levelIndex;
		this.start = 0;
		this.duration = duration;
	}

	public final Effect getSkill()
	{
		return skill;
	}
	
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
