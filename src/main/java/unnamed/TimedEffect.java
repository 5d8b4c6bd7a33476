package unnamed;

public final class TimedEffect
  extends Effect
{
  private int duration;
  private int gracePeriod;
  private Combatant source;
  private long endTime = 0L;
  private long startTime = 0L;
  
  public TimedEffect(Context context, Combatant source, int x, int y, byte type, int duration, int gracePeriod)
  {
    if (source != null)
    {
      this.x = source.getX();
      this.y = (source.getY() + 1);
    }
    else
    {
      this.x = x;
      this.y = y;
    }
    this.type = type;
    this.duration = duration;
    this.gracePeriod = gracePeriod;
    this.source = source;
    this.state = 0;
    // A zero duration starts in state 1 at once.
    if (duration == 0) {
      this.state = 1;
    }
    this.startTime = IoUtils.getTime();
    // Lifetime is duration plus grace. For example, start 1000, duration 500 and grace 200 ends at
    // 1700.
    this.endTime = (this.startTime + duration + gracePeriod);
  }
  
  public final void update(GameSession session)
  {
    // Once duration has passed, state switches to 1 only when gracePeriod is positive.
    if (IoUtils.getTime() > this.startTime + this.duration) {
      if (this.gracePeriod > 0) {
        this.state = 1;
      }
    }
    EntityList obstacles;
    // Removal needs the obstacle list. If it is null, the effect keeps following its source past
    // endTime.
    if ((IoUtils.getTime() > this.endTime) && ((obstacles = session.getObstacles()) != null))
    {
      obstacles.remove(this);
      return;
    }
    // follow the source while the effect is alive
    if (this.source != null)
    {
      this.x = this.source.getX();
      this.y = (this.source.getY() + 1);
    }
  }

  /** Gets the time the effect started. */
  public final long getStart()
  {
    return this.startTime;
  }

  /** Gets the time the effect ends. */
  public final long getEnd()
  {
    return this.endTime;
  }

  /** Makes the effect end remaining ms from now (the clock sync corrects it). */
  public final void setRemaining(long remaining)
  {
    this.endTime = IoUtils.getTime() + remaining;
  }
}
