package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A map object that walks a timed MovePath path and carries a list of skill effects.
 */
public abstract class Sprite extends MapObject implements Renderable {
	protected int size;
	/**
	 * The index assigned by {@link #attach}.
	 */
	protected int targetIndex=-1;
	/**
	 * The path being followed.
	 */
	protected MovePath path=null;
	private Vector effects=new Vector();
	public int destX;
	public int destY;
	/**
	 * Gets the sprite's facing direction.
	 */
	public abstract byte getFacing();
	/**
	 * @see #getState
	 */
	public abstract void setState(byte state);
	/**
	 * @see #getFacing
	 */
	public abstract void setFacing(byte face);
	/**
	 * Gets the sprite's animation state.
	 */
	public abstract byte getState();
	/**
	 * Facing 0 when the target is not lower and the vertical distance is at least the horizontal
	 * one, 1 when it is not higher, and 2 when it lies to the left; otherwise 3. When the two
	 * distances are equal, the vertical facings win.
	 */
	private void chooseFacing(int sx,int sy,int tx,int ty)
	{
		short horzDist=(short)(sx>tx? sx-tx: tx-sx),vertDist=(short)(sy>ty? sy-ty: ty-sy);
		if(ty<=sy&&vertDist>=horzDist)
		setFacing((byte)0);
		else if(ty>=sy&&vertDist>=horzDist)
		setFacing((byte)1);
		else if(tx<=sx&&horzDist>=vertDist)
		setFacing((byte)2);
		else setFacing((byte)3);
	}
	/**
	 * Turns the sprite towards the specified destination.
	 */
	public final void faceTowards(int x,int y)
	{
		// Only turns the sprite; the position is unchanged. A target equal to the current position
		// leaves the facing as it is.
		if(this.posX!=x||posY!=y)
		{
			chooseFacing(this.posX,posY,x,y);
		}
	}
	/**
	 * Gives the <code>Sprite</code> a stimulus to respond to.
	 */
	public abstract void onEvent(GameEvent target);
	/**
	 * Moves the sprite along its target path.
	 * @see #setPath
	 * @see #path
	 */
	protected final void followPath()
	{
		MovePath path=this.path;
		if(path==null)
		{
			return;
		}
		// After the end time the sprite snaps to the target and stops. Before the start time it
		// holds at the first point.
		long now=IoUtils.getTime();
		if(now>=path.getEndTime())
		{
			setPosition(path.getTargetX(),path.getTargetY());
			stop();
			return;
		}
		if(now<path.getStartTime())
		{
			setPosition(path.xs[0],path.ys[0]);
			return;
		}
		int x,y;
		int stepIndex=path.getProgress(now);
		int i=0;
		// Subtracts whole segment durations until the remainder falls inside segment i. With
		// durations {4,6} and progress 7, this gives i=1 and stepIndex=3.
		for(;stepIndex>0&&stepIndex>=path.durations[i];i++)stepIndex-=path.durations[i];
		if(stepIndex==0)
		{
			x=path.xs[i];
			y=path.ys[i];
			if(i==path.durations.length)
			{
				stop();
			}
		}
		else
		{
			// interpolate between points i and i+1, rounding to nearest
			int dist=path.durations[i],invDist=dist-stepIndex,numerator=invDist*path.xs[i]+stepIndex*path.xs[i+1];
			x=numerator/dist;
			// A remainder above half the duration rounds up, and exactly half rounds down. Going
			// from x 0 to 10 with dist 4 and step 3 gives numerator 30, and 30/4 is 7 with
			// remainder 2, so x stays 7.
			if(numerator%dist>dist>>1)
			x++;
			numerator=invDist*path.ys[i]+stepIndex*path.ys[i+1];
			y=numerator/dist;
			if(numerator%dist>dist>>1)
			y++;
		}
		setPosition(x,y);
		chooseFacing(path.xs[i],path.ys[i],path.xs[i+1],path.ys[i+1]);
	}
	/** Sets the sprite's location. */
	public final void setPosition(int x,int y)
	{
		this.posX=x;
		this.posY=y;
		updateBounds();
	}
	/** Gives the sprite a visual effect to attach to and assigns it to the given item index. */
	public final void attach(Effect effect,int index)
	{
		addEffect(effect);
		targetIndex=index;
	}
	public final void addEffect(Effect effect)
	{
		super.addEffect(effect);
		updateBounds();
	}
	/**
	 * When there are no bounds, or they have zero width, a span of 4 centred on posX is used.
	 */
	private void updateBounds()
	{
		if(bounds!=null)
		{
			if(bounds.left!=bounds.right)
			{
				x1=posX+bounds.left;
				y1=posY;
				x2=posX+bounds.right;
				y2=posY;
				midX=(x1+x2)/2;
				midY=posY;
				return;
			}
		}
		x1=posX-2;
		y1=posY;
		x2=posX+2;
		y2=posY;
		midX=posX;
		midY=posY;
	}
	public abstract void handle(int command,Object data);
	public abstract byte getKind();
	public final void setSize(int value)
	{
		size=value;
	}
	public final int getSize()
	{
		return size;
	}

	/**
	 * Two sprites are equal when kind and id match. Position is ignored, and hashCode uses only
	 * those same two values.
	 */
	public boolean equals(Object	o)
	{
		if(this==o) return true;

		return ((o instanceof Sprite)
				&&((Sprite)o).getId()==getId()
				&&((Sprite)o).getKind()==getKind());
	}

	public int hashCode()
	{
		return getKind()<<24+getId();
	}

	public final int getTargetIndex()
	{
		return targetIndex;
	}
	public final MovePath getPath()
	{
		return this.path;
	}
	/**
	 * A null path or one with a single point is ignored. Otherwise timing starts now, the state
	 * becomes 1, and the sprite turns towards the second point.
	 */
	public final void setPath(MovePath path)
	{
		if(path!=null&&path.xs.length>1)
		{
			this.path=path;
			path.setKind(getKind());
			path.setSpriteSize(size);
			path.setStartTime(IoUtils.getTime());
			setState((byte)1);
			faceTowards(path.xs[1],path.ys[1]);
		}
	}
	public void stop()
	{
		path=null;
		if(getState()==1)
		setState((byte)0);
	}
	public int getFacingIndex(int facing)
	{
		return 0;
	}
	public int getStartValue()
	{
		return 0;
	}
	/**
	 * Adds a {@link SkillEffect}, registering its skill unless it is passive.
	 * @see #removeEffectsOfType
	 * @see #removeEffects
	 * @see #clearEffects
	 */
	public final void addSkillEffect(SkillEffect effect)
	{
		effects.addElement(effect);
		if(!effect.skill.passive)
		{
			ItemFactory.instance.registry.register(effect.skill,false);
		}
	}
	/**
	 * Removes the {@link #effects} of type 4 with the specified id.
	 */
	public final void removeEffects(int type,int skillId)
	{
		// Walks backwards so removing an element does not skip the one after it.
		for(int i=effects.size()-1;i>=0;i--)
		{
			SkillEffect effect=(SkillEffect)effects.elementAt(i);
			if(effect.type==4&&effect.id==skillId)
			{
				effects.removeElementAt(i);
			}
		}
	}
	/**
	 * Removes all {@link #effects} of type 5.
	 */
	public final void removeEffectsOfType(int type)
	{
		for(int i=effects.size()-1;i>=0;i--)
		{
			SkillEffect effect=(SkillEffect)effects.elementAt(i);
			if(effect.type==5)
			{
				effects.removeElement(effect);
			}
		}
	}
	/**
	 * Clears all {@link #effects}.
	 */
	public final void clearEffects()
	{
		effects.removeAllElements();
	}
	/**
	 * Finds the effect with the specified type and id.
	 */
	public final SkillEffect findEffect(int type,int id)
	{
		for(int i=effects.size()-1;i>=0;i--)
		{
			SkillEffect effect=(SkillEffect)effects.elementAt(i);
			if(effect.type==type&&effect.id==id)
			{
				return effect;
			}
		}
		return null;
	}
	/**
	 * Gets an array containing all the {@link #effects} attached to the sprite.
	 */
	public final SkillEffect[] getEffects()
	{
		int count=effects.size();
		// Returns a new array, which has length zero when there are no effects.
		SkillEffect[] copy=new SkillEffect[count];
		if(count>0)
		effects.copyInto(copy);
		return copy;
	}
	protected final void updateEffects()
	{
		for(int i=effects.size()-1;i>=0;i--)
		{
			boolean keep=false;
			SkillEffect effect=(SkillEffect)effects.elementAt(i);
			// Each call takes 100 off remaining. Mode 0 is kept while it has a skill, mode 1 until
			// its frames have played once (the frame wraps to 0), mode 2 until remaining reaches 0,
			// and effects with no skill or another mode are dropped.
			effect.remaining-=100;
			if(effect.skill!=null)
			effect.frame=(effect.frame+1)%effect.skill.getFrameCount();
			if(effect.skill!=null)
			{
				if(effect.mode==0)
				{
					keep=true;
				}
				else if(effect.mode==1)
				{
					keep=(effect.frame!=0);
				}
				else if(effect.mode==2)
				{
					keep=(effect.remaining>0);
				}
			}
			if(!keep)
			{
				effects.removeElementAt(i);
			}
		}
	}
	/**
	 * Status bits: 1 asleep, 2 drunk, 4 fallen, 8 frozen, 16 transformed, 32 head pain, 64 teeth,
	 * 128 blinking, 256 paused.
	 */
	protected int status;
	protected short action;
	protected short frame;
	/** Numbered fields set by the server through {@link #setValue}. */
	protected short[] values=new short[16];
	/** Per-tick update: walks the path and ages the effects. */
	public void update(GameSession session)
	{
		followPath();
		updateEffects();
	}
	/** Sets the animation action and its frame. */
	public final void setAction(short action,short frame)
	{
		this.action=action;
		this.frame=frame;
	}
	/** Sets the animation action. */
	public final void setAction(short action)
	{
		this.action=action;
	}
	/** Sets the animation frame. */
	public final void setFrame(short frame)
	{
		this.frame=frame;
	}
	/** Gets the item-factory table that gives this sprite's appearance effect (its kind). */
	public int getEffectCategory()
	{
		return getKind();
	}
	/** Sets numbered field field to value (fields past the table are ignored). */
	public void setValue(short field,short value)
	{
		if(field>=0&&field<values.length)
		values[field]=value;
	}
	public final short getValue(int field)
	{
		return field>=0&&field<values.length? values[field]: 0;
	}
	/** Recomputes what depends on the fields: the bounds. */
	public void refresh()
	{
		updateBounds();
	}
	public final void setStatus(int status)
	{
		this.status=status;
	}
	public final boolean isAsleep(){return (status&1)!=0;}
	public final boolean isDrunk(){return (status&2)!=0;}
	public final boolean isFallen(){return (status&4)!=0;}
	public final boolean isFrozen(){return (status&8)!=0;}
	public final boolean isTransformed(){return (status&16)!=0;}
	public final boolean hasHeadPain(){return (status&32)!=0;}
	public final boolean hasTeethEffect(){return (status&64)!=0;}
	public final boolean isBlinking(){return (status&128)!=0;}
	public final boolean isPaused(){return (status&256)!=0;}
	/**
	 * Draws the shown effect's current frame with its bottom centre on the position, then the
	 * attached skill effects over it.
	 */
	public void paint(Graphics g,int originX,int originY)
	{
		int sx=posX-originX,sy=posY-originY;
		if(effect!=null)
		effect.paintFrame(g,sx,sy,frame);
		else
		{
			g.setColor(0xffffff);
			g.fillRect(sx-2,sy-4,4,4);
		}
		for(int i=0;i<effects.size();i++)
		{
			SkillEffect e=(SkillEffect)effects.elementAt(i);
			if(e.skill!=null)
			e.skill.paintFrame(g,sx,sy+e.getDuration(),e.frame);
		}
	}
}
