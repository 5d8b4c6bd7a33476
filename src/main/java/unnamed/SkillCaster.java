/*
 * Tracks one combatant's skill uses as Context records whose state moves through 0 (not started),
 * 1 (started), 2 (busy), 3 (cooldown) and 4 (finished). cast() validates a request and puts it in
 * currentUse. It goes to pendingUse instead when that skill is still cooling down or another
 * non-move use is in state 2. update(), run each tick, advances the stored cooldowns, promotes
 * pendingUse once nothing blocks it, and starts currentUse. It then files currentUse into the
 * cooldown table when it reaches state 3 or 4. cancelOrQueue() sets castQueued so that a hero
 * action replaces the next start.
 */
package unnamed;

//【施法控制器】

public class SkillCaster
{

	// 施法对象
	Combatant owner;
	
	// 当前施法
	Context currentUse;
	
	// 待释放的施法
	Context pendingUse;

	// 技能列表
	private LongHashtable skills = new LongHashtable();
	
	// 是否等待继续释放技能
	boolean castQueued = false;
	
	// 继续释放技能的目标
	int queuedAction = 0;
	
	/**
	 * Only a use stored in the table in state 3 counts, and only when its skill has a positive
	 * cooldown; an unknown id or a zero-cooldown skill gives false.
	 */
	public boolean isCoolingDown(int skillID){
		Context use = ((Context)skills.get(skillID));
		if(use != null && use.state == 3)//技能cd
		{
			if(use.skill.getCooldown() > 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Cooldown runs from the end of the cast and attack phases for cooldown milliseconds. Example:
	 * start 1000, cast 500, attack 300, cooldown 2000 gives [1800, 3800]. A stored state-3 entry
	 * wins; otherwise a current non-move use in state 2, whatever its skill id, supplies projected
	 * times, and anything else gives null.
	 */
	public long[] getSkillTimes(int skillID){//返回冷却的开始与结束时间
		Context use = ((Context)skills.get(skillID));
		if(use != null && use.state == 3)//技能cd
		{
			long[] skillTimes = new long[2];
			skillTimes[0] = use.startTime + use.skill.getCastTime() + use.skill.getAttackTime();
			skillTimes[1] = use.startTime + use.skill.getCastTime() + use.skill.getAttackTime() + use.skill.getCooldown();
			return skillTimes;
		}
		else if(currentUse != null && currentUse.state == 2 && !(currentUse.skill instanceof MoveRule)){
			long[] skillTimes = new long[2];
			skillTimes[0] = currentUse.startTime + currentUse.skill.getCastTime() + currentUse.skill.getAttackTime();
			skillTimes[1] = currentUse.startTime + currentUse.skill.getCastTime() + currentUse.skill.getAttackTime() + currentUse.skill.getCooldown();
			return skillTimes;
		}
				
		return null;
	}
	
	public SkillCaster(Combatant owner)
	{
		// 施法主体
		this.owner = owner;
	}

	/**
	 * State 1 counts as idle here, so only a current use in state 0, 2, 3 or 4 reports busy.
	 */
	public boolean isIdle()
	{
		// 如果没有当前施法或者操作终止就返回空闲,否则忙碌
		if (currentUse == null
				|| currentUse.state == 1)
			return true;
		else
			return false;
	}

	/**
	 * A use in state 2 becomes a cooldown entry before it is dropped, so its skill stays locked
	 * for isCoolingDown and a later cast of it waits as pending; uses in other states vanish
	 * without trace.
	 */
	public void reset()
	{
		// 如果没有当前施法或者操作终止
		if (currentUse == null
				|| currentUse.state == 1);
		// 如果当前施法处于准备状态，则转为冷却并记录
        else if (currentUse != null && currentUse.state == 2) {
			currentUse.state = 3;
			skills.put(currentUse.skill.getId(), currentUse);
		}

		// 清空继续施法列表
		castQueued = false;

		// 将当前施法和施法目标设置为空
		currentUse = null;
		pendingUse = null;
	}
	
	/**
	 * When busy, the action is kept and consumed by update() at the next point where no use has
	 * started.
	 */
	public void cancelOrQueue(int action)
	{
		// When idle, the action is dropped at once along with both uses; queuedAction is only read
		// by update() while castQueued is set.
		if (isIdle())
		{
			reset();
		} 
		else
		{
			castQueued = true;
			queuedAction = action;	
		}
	}
	
	// 初始化施法
	public void cast(int id, int level, Combatant targetSprite, int posX, int posY,boolean checked)
	{
		// 将继续施法列表设置为false
		castQueued = false;
		
		// 根据编号获取技能
		EffectBase skill = SkillRegistry.getItem(id);
		
		// 如果技能不存在,则信息提示给玩家
		if (skill == null)
		{
			(new StringBuffer()).append("Код").append(id).append("Активный навык не существует").toString();
			// Feedback goes only to the local player's chat box; casts by other combatants fail
			// silently.
			if(owner ==GameSession.getInstance().getPlayer()){
				ChatMessage message = new ChatMessage("Навыки не существует",0xff0000);
				owner.getMessageBox().add(message);
			}
			return;
		}
		
		// 判断该目标在当前场景中是否能够使用技能
		int errorCode;
		if (checked)
		{
			// Validation runs only when checked is true; a nonzero code from computeFlags aborts
			// the cast, and its text is shown to the local player.
			if ((errorCode = skill.computeFlags(owner, targetSprite, level)) != 0)
			{
				String errorTip = "Активный[мастерство" + skill.getId() + "]Не может быть использован, так как" + errorCode + "["+EffectBase.getErrorText(errorCode)+"]";
				if(owner ==GameSession.getInstance().getPlayer()){
					ChatMessage message = new ChatMessage(EffectBase.getErrorText(errorCode),0xff0000);
					owner.getMessageBox().add(message);
				}
				return;
			}
		}
		
		// 如果施法对象是Hero
		if(owner instanceof Hero)
		{
			// 处于安全区时，判断该技能是否允许使用
			Hero hero = (Hero)owner;
			// Only Hero owners face this check, here and in update().
			if (hero.isSafeZone() && !skill.isUsableInSafeZone())
			{
				String errorTip = "Активный[мастерство" + skill.getId() + "]Не может быть использована, так как пользователь в состоянии головокружения";
				
				if(owner ==GameSession.getInstance().getPlayer()){
					ChatMessage message = new ChatMessage("Вы головокружение государства, не может означать",0xff0000);
					owner.getMessageBox().add(message);
				}
				return;
			}
		}

		// 如果施法对象是Hero,重设其模式
		if(owner instanceof Hero)
			((Hero)owner).setMode((byte)0);

		// 如果施法目标不为空,并且施法目标不等于施法者
		if (targetSprite != null && targetSprite != owner) 
		{
		    // 施法者向目标移动
			((Sprite)owner).faceTowards(targetSprite.getX(), targetSprite.getY());
		}

		// 如果该技能正在冷却
		Context cooldownUse = (Context) skills.get(id);
		// A skill still holding a cooldown entry waits in pendingUse, replacing any earlier
		// pending request, while currentUse keeps running; update() promotes it once the entry
		// reaches state 4.
		if (cooldownUse != null && cooldownUse.state == 3)
		{
			// 作为待释放的施法
			pendingUse = new Context(owner, skill, targetSprite, level,posX,posY,checked);
		}
		else
		{
			// 如果存在当前施法，根据其状态决定替换或排队
			if (currentUse != null)
			{
				// A state-2 MoveRule use is replaced at once. Any other state-2 use keeps running,
				// and the request waits in pendingUse. Uses in states 0, 1, 3 or 4 are simply
				// overwritten.
				if (currentUse.state == 2)
				{
					// 如果当前的技能为移动行为
					if(currentUse.skill instanceof MoveRule)
					{
						// 修改角色,技能,目标位置，等级
						currentUse = new Context(owner, skill, targetSprite, level,posX,posY,checked);
					}
					else// 如果只是正在读条
					{
						// 作为待释放的施法
						pendingUse = new Context(owner, skill, targetSprite, level,posX,posY,checked);
					}
				} 
				else
				{
					// 修改角色,技能,目标位置，等级
					currentUse = new Context(owner, skill, targetSprite, level,posX,posY,checked);
				}
			} 
			else
			{
				// 否则设置角色,技能,目标位置，等级
				currentUse = new Context(owner, skill, targetSprite, level,posX,posY,checked);
			}
		}
		if(owner instanceof Creature)
		{
			String castinfo = "【Странные или использовать навыки】 【NPC"+owner.getName()+"】 【Навыки: класс:"+skill.getClass().getName().substring(skill.getClass().getName().lastIndexOf('.') + 1)+",name:"+skill.getId()+",level:"+level+",style1:"+skill.getStyle1()+",style2:"+skill.getStyle2()+"И чудо:"+skill.getCastTime()+"Attack:"+skill.getAttackTime()+"Цель:"+(targetSprite!=null?targetSprite.getName():"Нет")+"】";
		}
        else if(owner ==GameSession.getInstance().getPlayer())
     {
			String castinfo = "【】 【Сами игроки"+owner.getName()+"】 【Навыки: класс:"+skill.getClass().getName().substring(skill.getClass().getName().lastIndexOf('.') + 1)+",name:"+skill.getId()+",level:"+level+",style1:"+skill.getStyle1()+",style2:"+skill.getStyle2()+"И чудо:"+skill.getCastTime()+"Attack:"+skill.getAttackTime()+"Цель:"+(targetSprite!=null?targetSprite.getName():"Нет")+"】";
		}
		else
		{
			String castinfo = "【】 【Другие игроки"+owner.getName()+"】 【Навыки: класс:"+skill.getClass().getName().substring(skill.getClass().getName().lastIndexOf('.') + 1)+",name:"+skill.getId()+",level:"+level+",style1:"+skill.getStyle1()+",style2:"+skill.getStyle2()+"И чудо:"+skill.getCastTime()+"Attack:"+skill.getAttackTime()+"Цель:"+(targetSprite!=null?targetSprite.getName():"Нет")+"】";
		}
	}
	
	public void update(GameSession session)
	{
		// 判断角色是否处于安全区块地
		boolean inSafeZone = false;
		
		// 判断角色是否处于主城区
		boolean inTown = false;
		// Safe-zone and town limits are read only for a Hero owner; for any other owner both flags
		// stay false, so its uses are never blocked below.
		if (owner instanceof Hero)
		{
			Hero hero = (Hero) owner;
			
			inSafeZone = hero.isSafeZone();
			inTown = hero.isInTown(); 
		}

		// 遍历技能列表
		HashEntry[] entries = skills.getTable();
		for (int i = 0; i < entries.length; i++) 
		{
			// Walks each bucket chain of the table directly, calling update on every stored use so
			// its cooldown can reach state 4.
			for (HashEntry entry = entries[i]; entry != null; entry = entry.next()) 
			{
				// 获取条目中的施法
				Context use = (Context)entry.getValue();
				
				// 如果存在操作对象(技能)
				if (use != null)
				{
					// 更新施法状态
					use.update(session);
					
					// 状态为4时从技能列表中移除
					if (use.state == 4) 
					{
						// A finished entry is dropped. If pendingUse was waiting on that same
						// skill and nothing is current, it becomes current in the same tick.
						skills.remove(entry.getKey());
						if (pendingUse != null && pendingUse.skill.getId() == use.skill.getId()) 
						{
							if (currentUse == null)
							{
								currentUse = pendingUse;
								pendingUse = null;
							}
						}
					}
				}
			}
		}

		// 没有当前施法时，若待释放技能未在冷却则转为当前施法
		Context stored;
		// pendingUse is also promoted when its skill has no table entry or only a finished one,
		// which covers a request that waited behind a busy state-2 use.
		if (currentUse == null
				&& pendingUse != null
				&& ((stored = (Context) skills.get(pendingUse.skill.getId())) == null || stored.state == 4))
		{
			currentUse = pendingUse;
			pendingUse = null;
		}

		// 如果施法状态为非空
		if (currentUse != null)
		{
			// 如果当前的操作为初始化状态
			if (currentUse.state == 0)
			{
				// Safe zones reject every skill not usable there. Towns reject the same skills
				// except MoveRule uses. A rejection drops both the current and the pending use.
				if((inSafeZone && !currentUse.skill.isUsableInSafeZone()) || (inTown && !currentUse.skill.isUsableInSafeZone() && !(currentUse.skill instanceof MoveRule)))
				{
					// 将继续施法设定为false
					castQueued = false;
					
					// 设置当前技能操作为空
					currentUse = null;
					pendingUse = null;
				}
				
				// 如果继续施法状态为true
				else if (castQueued)
				{
					// 继续施法列表设置为false
					castQueued = false;
					
					// 如果owner属于玩家角色
					if (owner instanceof Hero)
					{
						// 根据给予的特定编号，判断继续做什么操作
						((Hero)owner).performQueuedAction(queuedAction,session.getMapModel(), false);
					}

					// 清空当前施法信息和施法目标
					currentUse = null;
					pendingUse = null;
				}
				
				else
				{
					// 开始施法
					Context context = currentUse;
					
					// 如果施法状态为0
					if (context.state == 0) 
					{
						// 修改施法状态为1,
						context.state = 1;
						
						//施法时间
						context.stateTime = context.startTime = System.currentTimeMillis();

						// 有施法时间时设置施法姿态
						if (context.skill.getCastTime() > 0)
						{
							context.caster.setStance((byte)2);
							if(context.caster instanceof Hero)
								((Hero)context.caster).setCastStyle((byte)context.skill.getStyle1());
							else if(context.caster instanceof Creature)
							    ((Creature)context.caster).setCastStyle((byte)context.skill.getStyle1());
						}

						// 移向施法位置
						((Sprite)context.caster).faceTowards(context.targetX, context.targetY);
					}
					
					// For the local player only, any auto action is stopped and the duel
					// controller is reset before the use is sent. It is aimed at the target sprite
					// when one exists, otherwise at the stored coordinates.
					if(owner == session.getPlayer()) 
					{
					    if(session.getPlayer().getAutoAction() != null)
					    {
							session.getPlayer().stopAutoAction();
					    }
	
						DuelController.getInstance().reset();
						
						if(currentUse.target != null)
							session.getPlayer().useSkillOn(currentUse.skill,currentUse.target);
						else
							session.getPlayer().useSkillAt(currentUse.skill,currentUse.targetX, currentUse.targetY);
					}
				}
			}
			
			//如果是冷却或者结束
			if (currentUse != null && (currentUse.state == 3 || currentUse.state == 4)) 
			{
				if (owner == GameSession.getInstance().getPlayer())
				{
					skills.put(currentUse.skill.getId(), currentUse);
				}
				currentUse = null;
			}
		} 
		//如果施法状态为空
		else if (inSafeZone)
		{
			castQueued = false;
			currentUse = null;
			pendingUse = null;
		}
		else if (castQueued)
		{
			// The queued action runs as soon as no use is current.
			castQueued = false;
			
			if (owner instanceof Hero)
			{
				((Hero)owner).performQueuedAction(queuedAction,session.getMapModel(), false);
			}
			
			currentUse = null;
			pendingUse = null;
		}
		if (null != currentUse) 
		{
			// The current use is updated again after any start above, and a switch to state 3
			// files it in the same way as the earlier check.
			currentUse.update(session);
			if(currentUse.state == 3)//如果状态改变为冷却
			{
				if (owner ==GameSession.getInstance().getPlayer())
				{
					skills.put(currentUse.skill.getId(), currentUse);
				}
				currentUse = null;
			}
		}
	}

	//技能控制器里有无技能施法
	public boolean isFree()
	{
		// Unlike isIdle, a pending request alone keeps the caster from counting as free.
		if ((currentUse == null) && (pendingUse == null))
		{
			return true;
		} else
		{
			return false;
		}
	}

	//进度条返回函数
	public int getProgressPercent()
	{
		// Progress is the time since start as a truncated percentage of the duration. Example: 600
		// ms into a 1200 ms duration gives 50. A zero duration returns 0 instead of dividing, and
		// any state other than 1 returns 0.
		if (currentUse != null && currentUse.state == 1) 
		{
			if (currentUse.getDuration() == 0) return 0;
			return (int)((System.currentTimeMillis() - currentUse.startTime) * 100 / currentUse.getDuration());
		}
		else return 0;
	}
	
	/**
	 * Requires currentUse to be non-null. Example: elapsed 300, duration 1200 gives 25.
	 */
	public int getPercent(long elapsed)
	{
		if (currentUse.getDuration() == 0) return 0;
		return (int)(elapsed * 100 / currentUse.getDuration());
	}

	//是否正在运行
	public boolean isRunning() 
	{
		return currentUse != null  && currentUse.state == 1;
	}
	
	public void setState(int skillID,int state,long startTime,long elapsed)
	{
		// States above 4 are clamped to 4, the finished state that update() removes from the
		// table.
		if(state > 4)
			state = 4;
		
		Context stored = (Context) skills.get(skillID);
		if (stored != null) 
		{
			// An existing entry takes startTime as its start unchanged; only a new entry is backdated
			// by elapsed.
			stored.startTime = startTime;
			stored.state = state;
		}
		else
		{
			// With no entry, only a cooldown state creates one; other states are ignored, as are
			// ids the registry does not know.
			if(state == 3)//技能cd
			{
				EffectBase skill = SkillRegistry.getItem(skillID);
				if (skill != null)//等级固定为1
				{
					Context cooldownUse = new Context(owner, skill, null,
							1, 0, 0, false);
					// Backdating marks cooldown as already partly elapsed. Example: startTime 10000,
					// elapsed 2000 gives start 8000.
					cooldownUse.startTime = startTime - elapsed;
					cooldownUse.state = state;
					// Stored under its id, so isCoolingDown and getSkillTimes report it and
					// update() removes it once it finishes.
					skills.put(skillID,cooldownUse);
				}
			}
		}
	}
}
