/*
 * Runs an automatic fight for one hero against the target held by a TargetStack. useSkill checks
 * the hero's state, locks onto a Combatant target and stores the skill to use. On that first call
 * after a reset it also records the target's max HP and pushes the hero's position onto
 * spawnPoints. Each later update call, once that set-up is done and nextAttackTime has passed,
 * casts the stored skill or a weapon's normal attack, or walks toward a target that is too far
 * away. reset ends the run and empties spawnPoints, so update does nothing until useSkill is
 * called again. Static helpers supply integer distance, square root, cross-product sign and
 * rectangle, convex polygon and segment intersection tests.
 */
package unnamed;

public class SkillBot {
    private Hero hero;
    private TargetStack targetStack;
    private boolean initialized;
    /**
     * Null means update uses the weapon's normal attack instead of a skill.
     */
    private EffectBase pendingSkill;
    private int skillLevel;
    /**
     * Stays at -1 until useSkill records the target's max HP. A later drop below it counts as
     * progress in castNormalAttack.
     */
    private int baselineMaxHp;
    /**
     * Normal attacks cast since the target's max HP last dropped. Reaching 5 makes the hero
     * reposition instead of attacking.
     */
    private int attackCount;
    /**
     * Repositions made without progress. After 3 of them castNormalAttack ends the run.
     */
    private int repositionCount;
    /**
     * Set 1000 ms ahead whenever the hero starts walking, so update waits for the move. The
     * initial -1 never delays anything.
     */
    private long nextAttackTime;

    public SkillBot(Hero hero, TargetStack targetStack) {
        this.initialized = false;
        this.baselineMaxHp = -1;
        this.attackCount = 0;
        this.repositionCount = 0;
        this.nextAttackTime = -1L;
        this.hero = hero;
        this.targetStack = targetStack;

    }

    /**
     * Each refusal posts a message to the hero and returns without touching any bot state.
     */
    public final void useSkill(EffectBase skill, int skillLevel) {
        if (this.hero == null || this.hero.isDead()) {
            return;
        }
        if (this.hero.isFlying()) {
            ChatMessage message = new ChatMessage("Государство не может использовать навыки полета", 16711680);
            this.hero.getMessageBox().add(message);
            return;
        }
        // In town a null skill still passes, so normal attacks stay allowed there.
        if (this.hero.isInTown() && skill != null && !skill.isPeaceful()) {
            ChatMessage message = new ChatMessage("BrightShadow Boт государство не может использовать те навыки,\n", 16711680);
            this.hero.getMessageBox().add(message);
            return;
        }
        // In a safe zone a null skill is refused too, so only peaceful skills get through.
        if (this.hero.isSafeZone() && (skill == null || !skill.isPeaceful())) {
            ChatMessage message = new ChatMessage("Vertigo государство не может использовать этот навык", 16711680);
            this.hero.getMessageBox().add(message);
            return;
        }
        Sprite target;
        // A null or non-Combatant target falls to the else branch and only posts a message.
        if ((target = this.targetStack.getTarget()) instanceof Combatant) {
            Combatant mob;
            // Only the first call since a reset records the baseline and the start point. Later
            // calls just swap the stored skill.
            if (!this.initialized) {
                this.baselineMaxHp = (mob = (Combatant)target).getMaxHp();
                // The target is popped when it is alive and attack returns anything other than 2.
                if (!mob.isDead() && this.hero.attack(target) != 2) {
                    this.targetStack.pop();

                }

                this.initialized = true;
                // update requires spawnPoints to be non-empty, so this push is what lets ticks
                // act.
                this.hero.spawnPoints.addElement(new int[]{this.hero.getX(), this.hero.getY()});
            }
            // When skill is null the previous skillLevel is kept unchanged.
            this.pendingSkill = skill;
            if (skill != null) {


                this.skillLevel = skillLevel;
                // The current use is kept only when it already casts this skill or isRunning
                // reports false. Otherwise it is cleared.
                if (this.hero.skillCaster.currentUse == null || this.hero.skillCaster.currentUse.skill == skill || !this.hero.skillCaster.isRunning()) {
                    // reset also runs when nothing is in use, so it runs in every case except an
                    // existing use that is kept.
                    if (this.hero.skillCaster.currentUse == null) {
                        this.hero.skillCaster.reset();
                    }
                } else {
                    this.hero.skillCaster.reset();
                }

            }
        } else {

            ChatMessage message = new ChatMessage("Не может быть против целей,на выбраные навыки", 16711680);
            this.hero.getMessageBox().add(message);
        }
    }

    /**
     * nextAttackTime and skillLevel are kept. Clearing initialized stops update until useSkill
     * runs again.
     */
    public final void reset() {
        this.initialized = false;
        this.baselineMaxHp = -1;
        this.attackCount = 0;
        this.repositionCount = 0;
        this.pendingSkill = null;
        if (this.hero != null) this.hero.spawnPoints.removeAllElements();
    }

    /**
     * Gets the sprites the bot drives that no session list updates: its hero while the hero is not
     * in the session's player list (so each tick updates it exactly once), else none.
     */
    public final Sprite[] getSprites() {
        // The comparison is by identity, so a different object registered under the same id still
        // returns the hero.
        if (this.hero == null || GameSession.getInstance().getEnemies().get(this.hero.getId()) == this.hero) {
            return new Sprite[0];
        }
        return new Sprite[] { this.hero };
    }

    public final void update(GameSession session) {
        Combatant mob;

        // isFree must hold, so no new action starts while the skill caster is busy.
        if (this.initialized && System.currentTimeMillis() > this.nextAttackTime && this.hero != null && !this.hero.isDead() && !this.hero.spawnPoints.isEmpty() && this.hero.skillCaster.isFree()) {
            int result = 0;
            // A null target is passed on: castSkill may self-cast, and castNormalAttack resets.
            mob = (Combatant)this.targetStack.getTarget();
            // A null move makes castNormalAttack do nothing.
            MoveRule move = SkillRegistry.getWeapon(this.hero.getWeaponType());

            // While the hero is flying nothing is cast and result stays 0.
            if (!this.hero.isFlying()) {
                // In a safe zone, unlike in town, having no pending skill means nothing happens at
                // all.
                if (this.hero.isSafeZone()) {
                    if (this.pendingSkill != null && this.pendingSkill.isPeaceful() && !this.hero.skillCaster.isCoolingDown(this.pendingSkill.getId())) {
                        result = this.castSkill(session, this.hero, mob, this.pendingSkill, this.skillLevel);
                    }
                } else if (this.hero.isInTown()) {
                    if (this.pendingSkill == null) {
                        this.castNormalAttack(session, this.hero, mob, move);
                    } else if (this.pendingSkill.isPeaceful() && !this.hero.skillCaster.isCoolingDown(this.pendingSkill.getId())) {
                        result = this.castSkill(session, this.hero, mob, this.pendingSkill, this.skillLevel);
                    }
                } else if (this.pendingSkill == null) {
                    this.castNormalAttack(session, this.hero, mob, move);
                } else if (!this.hero.skillCaster.isCoolingDown(this.pendingSkill.getId())) {
                    result = this.castSkill(session, this.hero, mob, this.pendingSkill, this.skillLevel);
                }
            }

            // Result 1 means a cast was issued. getUses of 0 ends the run, 1 drops back to normal
            // attacks, and any other value keeps repeating the skill.
            if (result == 1) {
                if (this.pendingSkill.getUses() == 0) {
                    this.reset();
                } else if (this.pendingSkill.getUses() == 1) {
                    this.pendingSkill = null;
                }
            } else if (result == -1) {
                this.reset();
            }

        }
    }

    /**
     * Returns 1 after issuing a cast, -1 on failure and 0 when it is walking or already has a
     * path.
     */
    private int castSkill(GameSession session, Hero caster, Combatant mob, EffectBase skill, int level) {
        int result = 0;
        ChatMessage message;
        // A ChargeSkill with zero charge is redirected to the caster when there is no target or
        // attack on it does not return 0.
        if (skill instanceof ChargeSkill && ((ChargeSkill)skill).getCharge() == 0 && (mob == null || caster.attack((Sprite) mob) != 0)) {
            mob = caster;
        }

        int status;
        // Status 0 casts, 2 walks toward the target, and every other value fails.
        switch (status = skill.computeFlags(caster, mob, level)) {
            case 0:
                // With no target the skill is cast at the caster's own position with a null
                // target.
                if (mob == null) {
                    (new StringBuffer()).append("Автобое: Использование объем навыков 【имя:").append(skill.getId()).append(",style1:").append(skill.getStyle1()).append(",style2:").append(skill.getStyle2()).append(",施法：").append(skill.getCastType()).append("Attack:").append(skill.getAttack()).append("】").toString();
                    caster.skillCaster.cast(skill.effectId, level, null, caster.getX(), caster.getY(), true);
                    result = 1;
                } else {

                    // Self-targeted casts skip the line-of-sight check.
                    if (mob != caster && skill.requiresLineOfSight() && !session.getMapModel().lineOfSight.hasLineOfSight((short) caster.getX(), (short) caster.getY(), (short) mob.getX(), (short) mob.getY())) {
                        message = new ChatMessage("Цель не видно", 16711680);
                        caster.getMessageBox().add(message);
                        result = -1;
                    } else {
                        (new StringBuffer()).append("Автобое: Использование целевых навыков 【имя:").append(skill.getId()).append(",style1:").append(skill.getStyle1()).append(",style2:").append(skill.getStyle2()).append(",施法：").append(skill.getCastType()).append("Attack:").append(skill.getAttack()).append("】").toString();
                        caster.skillCaster.cast(skill.effectId, level, mob, mob.getX(), mob.getY(), true);
                        result = 1;
                    }
                }
                break;
            case 1:
            default:
                (new StringBuffer()).append("Автобое: Вы можете использовать этот навык, потому что:").append(EffectBase.getErrorText(status)).toString();
                result = -1;
                break;
            case 2:
                // When the caster already has a path, nothing happens and the result stays 0, so a
                // later tick tries again.
                if (caster.getPath() == null) {
                    this.walkToward(session, mob.getX(), mob.getY());
                    this.nextAttackTime = System.currentTimeMillis() + 1000L;
                    (new StringBuffer()).append("Автобое: Использовать навыки 【имя:").append(skill.getId()).append(",range:未知,style1:").append(skill.getStyle1()).append(",style2:").append(skill.getStyle2()).append(",施法：").append(skill.getCastType()).append("Attack:").append(skill.getAttack()).append("】 Слишком далеко, автоматически находить свой путь к цели в районе!").toString();
                }
        }

        return result;
    }

    /**
     * A null move or one still cooling down returns silently without a reset.
     */
    private void castNormalAttack(GameSession session, Hero caster, Combatant mob, MoveRule move) {
        if (move != null && !caster.skillCaster.isCoolingDown(move.getId())) {
            ChatMessage message;
            // Attack status 0 is required to proceed. Any other status, or no target, resets the
            // run.
            if (mob != null && caster.attack((Sprite) mob) == 0) {
                int status;
                switch (status = move.computeFlags(caster, mob, 1)) {
                    case 0:
                        // Example: baseline 100 with the target's max HP staying 100 raises
                        // attackCount from 0 to 5 over five casts. The sixth eligible tick
                        // repositions instead.
                        if (this.attackCount < 5) {
                            // Losing sight of the target ends the whole run, not just this attack.
                            if (!session.getMapModel().lineOfSight.hasLineOfSight((short) caster.getX(), (short) caster.getY(), (short) mob.getX(), (short) mob.getY())) {
                                message = new ChatMessage("Цель не видно", 16711680);
                                caster.getMessageBox().add(message);
                                this.reset();
                                return;
                            }

                            caster.skillCaster.cast(move.effectId, 1, mob, mob.getX(), mob.getY(), true);
                            (new StringBuffer()).append("Автобое: Используйте нормальное имя 【атаки:").append(move.getId()).append(",range:").append(move.getRadius()).append(",style1:").append(move.getStyle1()).append(",style2:").append(move.getStyle2()).append(",施法：").append(move.getCastType()).append("Attack:").append(move.getAttack()).append("】").toString();
                            // A lower max HP than the baseline counts as progress: both counters
                            // restart and the baseline follows it down.
                            if (this.baselineMaxHp > mob.getMaxHp()) {
                                this.attackCount = 0;
                                this.repositionCount = 0;
                                this.baselineMaxHp = mob.getMaxHp();
                            } else {
                                ++this.attackCount;
                            }
                        } else if (this.repositionCount < 3) {
                            ++this.repositionCount;
                            this.attackCount = 0;
                            if (caster.getPath() == null) {
                                // nextInt() % 100 lies between -99 and 99, so each axis is offset
                                // by at most 99.
                                this.walkToward(session, mob.getX() + IoUtils.random.nextInt() % 100, mob.getY() + IoUtils.random.nextInt() % 100);
                                this.nextAttackTime = System.currentTimeMillis() + 1000L;
                            }
                        } else {
                            this.baselineMaxHp = -1;
                            this.attackCount = 0;
                            this.repositionCount = 0;
                            this.reset();
                        }
                        break;
                    case 1:
                    // Any status other than 0 and 2 ends the run.
                    default:

                        (new StringBuffer()).append("Авто бой: Не удается использовать нормальное имя 【атаки:").append(move.getId()).append(",range:").append(move.getRadius()).append(",style1:").append(move.getStyle1()).append(",style2:").append(move.getStyle2()).append(",施法：").append(move.getCastType()).append("Attack:").append(move.getAttack()).append("】 Причины:").append(EffectBase.getErrorText(status)).append("]").toString();
                        this.reset();
                        break;
                    case 2:
                        // Walks only when no path is active. Otherwise nothing changes, and later
                        // ticks retry.
                        if (caster.getPath() == null) {
                            this.walkToward(session, mob.getX(), mob.getY());
                            this.nextAttackTime = System.currentTimeMillis() + 1000L;

                            (new StringBuffer()).append("Автобое: Общие нападения 【имя:").append(move.getId()).append(",range:").append(move.getRadius()).append(",style1:").append(move.getStyle1()).append(",style2:").append(move.getStyle2()).append(",施法：").append(move.getCastType()).append("Attack:").append(move.getAttack()).append("】 Слишком далеко, автоматически находить свой путь к цели в районе!").toString();
                        }
                }
            } else {
                if (mob != null) {

                    (new StringBuffer()).append("Автобое: Общие цели [").append(mob.getName()).append("]不可攻击[").append(caster.attack((Sprite) mob)).append("]，停止攻击").toString();
                }

                this.reset();
            }
        }
    }

    /**
     * Does nothing when the target is within 25 units or out of sight, and does not end the run.
     */
    private void walkToward(GameSession session, int targetX, int targetY) {
        int distance = distance(this.hero.getX(), this.hero.getY(), targetX, targetY);
        if (distance > 25 && session.getMapModel().lineOfSight.hasLineOfSight((short) this.hero.getX(), (short) this.hero.getY(), (short) targetX, (short) targetY)) {
            short[] xs = new short[2];
            short[] ys = new short[2];
            short[] lengths = new short[1];

            xs[0] = (short) this.hero.getX();
            ys[0] = (short) this.hero.getY();
            // stop 25 units short of the target
            xs[1] = (short) (((distance - 25) * targetX + 25 * xs[0]) / distance);
            ys[1] = (short) (((distance - 25) * targetY + 25 * ys[0]) / distance);
            lengths[0] = (short) (distance - 25);
            // A speed of zero skips the move, which also avoids dividing by zero below.
            if (this.hero.getSpeed() != 0) {
                // The end time is IoUtils.getTime() plus (distance-25)*1000/speed. For example, 75
                // units at speed 150 adds 500.
                MovePath path = new MovePath(IoUtils.getTime() + (distance - 25) * 1000 / this.hero.getSpeed(), this.hero.getSpeed(), lengths, xs, ys);
                this.hero.setPath(path);
                this.hero.start();
            }
        }
    }

    /**
     * Leaves hero and targetStack null. useSkill then returns at once and reset skips spawnPoints.
     */
    public SkillBot() {}

    /**
     * Comparisons are strict, so rectangles that only touch do not intersect. For example,
     * (0,0,10,10) and (10,0,20,10) give 10 < 10, which is false.
     */
    public static boolean rectsIntersect(int firstLeft, int firstTop, int firstRight, int firstBottom, int secondLeft, int secondTop, int secondRight, int secondBottom) {
        return secondLeft < firstRight && secondTop < firstBottom && secondRight > firstLeft && secondBottom > firstTop;
    }


    /**
     * Gives the sign of the cross product of (a-p) and (b-p). For example, p=(0,0), a=(1,0),
     * b=(0,1) gives 1*1 - 0*0 = 1.
     */
    public static int crossSign(int px, int py, int ax, int ay, int bx, int by) {
        int result;
        return (result = (by - py) * (ax - px) - (ay - py) * (bx - px)) < 0 ? -1 : (result == 0 ? 0 : 1);
    }

    /**
     * Axis-aligned offsets are exact. Any other offset gives the floor of the Euclidean length.
     * For example, (0,0) to (3,4) gives isqrt(25)=5, and (0,0) to (1,1) gives isqrt(2)=1.
     */
    public static int distance(int ax, int ay, int bx, int by) {
        int horizontal = ax - bx;
        int vertical = ay - by;
        if (horizontal == 0) {
            return vertical > 0 ? vertical : -vertical;
        } else if (vertical == 0) {
            return horizontal > 0 ? horizontal : -horizontal;
        } else {
            return (int) isqrt(horizontal * horizontal + vertical * vertical);
        }
    }

    /**
     * Digit-by-digit binary square root that returns the floor. A negative value never passes the
     * comparison, so it returns 0.
     */
    public static long isqrt(long value) {
        // 1 << 62 is the largest power of four that fits in a positive long.
        long secondBit = 1L << 62;
        long result = 0L;

        while (secondBit > 0L) {
            if (value >= result + secondBit) {
                value -= result + secondBit;
                result = (result >> 1) + secondBit;
            } else {
                result >>= 1;
            }
            secondBit >>= 2;
        }

        return result;
    }

    /**
     * A point on an edge counts as inside. The test holds for convex polygons whose edges keep the
     * interior on the non-negative side when counterclockwise, else on the non-positive side. Empty
     * arrays give true.
     */
    public static boolean isInsidePolygon(short[] xs, short[] ys, int px, int py, boolean counterclockwise) {
        for (int i = 0; i < xs.length; i++) {
            int next = i + 1;
            // Wrapping to 0 adds the closing edge from the last vertex back to the first.
            if (next >= xs.length) {
                next = 0;
            }

            // Because px and py are ints, this calls the int overload. The multiplier flips the
            // sign for clockwise input, so the point fails on the first edge it lies outside.
            if ((counterclockwise ? 1 : -1) * crossSign(xs[i], ys[i], xs[next], ys[next], px, py) < 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same test as the int overload. The products are still computed in int arithmetic, and only
     * the -1, 0 or 1 result is narrowed.
     */
    public static short crossSign(short px, short py, short ax, short ay, short bx, short by) {
        int value = (by - py) * (ax - px) - (ay - py) * (bx - px);

        return (short) (value < 0 ? -1 : (value == 0 ? 0 : 1));
    }

    /**
     * Intersects segments AB and CD with a tolerance of units. It returns the point as {x, y}, or
     * null.
     */
    public static short[] segmentIntersection(short ax, short ay, short bx, short by, short cx, short cy, short dx, short dy, short units) {
        // quick rejects
        if (ax <= bx) {
            // Both endpoints of CD lie beyond the same end of AB's x-range, even after widening it
            // by units.
            if (cx < ax - units && dx < ax - units) {
                return null;
            }
            if (cx > bx + units && dx > bx + units) {
                return null;
            }
        } else {
            if (cx > ax + units && dx > ax + units) {
                return null;
            }
            if (cx < bx - units && dx < bx - units) {
                return null;
            }
        }

        if (ay <= by) {
            if (cy < ay - units && dy < ay - units) {
                return null;
            }
            if (cy > by + units && dy > by + units) {
                return null;
            }
        } else {
            if (cy > ay + units && dy > ay + units) {
                return null;
            }
            if (cy < by - units && dy < by - units) {
                return null;
            }
        }

        int dyAB = by - ay;
        int dxAB = bx - ax;
        int dyCD = dy - cy;
        int dxCD = dx - cx;
        int denominator = dyAB * dxCD - dyCD * dxAB;

        // parallel or nearly parallel segments
        if (denominator == 0 || Math.abs(denominator) * 100 < Math.abs(dyAB * dyCD + dxAB * dxCD)) {
            return null;
        }

        // intersection point of the two lines
        long x = (1L * dyAB * dxCD * ax - 1L * dyCD * dxAB * cx - 1L * dxAB * dxCD * ay + 1L * dxAB * dxCD * cy) / denominator;
        long y = (1L * dxAB * dyCD * ay - 1L * dxCD * dyAB * cy + 1L * dyAB * dyCD * cx - 1L * dyAB * dyCD * ax) / (denominator * -1);


        // sign tells whether x lies within the x range of each segment
        long v0 = 1L * (x - ax) * (x - bx);
        long v1 = 1L * (x - cx) * (x - dx);

        // Both values at most zero means x lies within both x-ranges, endpoints included.
        if (v0 <= 0 && v1 <= 0) {
            // x sits exactly on an end of AB's x-range, as happens everywhere for a vertical AB.
            // So y is checked against AB's y-range, widened by units.
            if (v0 == 0 && v1 < 0) {
                if (1L * (y - ay) * (y - by) <= 0 ||
                        Math.abs(y - ay) <= units || Math.abs(y - by) <= units) {
                    return new short[]{(short) x, (short) y};
                }
            } else if (v0 < 0 && v1 == 0) {
                if (1L * (y - cy) * (y - dy) <= 0 ||
                        Math.abs(y - cy) <= units || Math.abs(y - dy) <= units) {
                    return new short[]{(short) x, (short) y};
                }
            } else {
                // After the two branches above, this holds only when both values are negative,
                // that is, strictly inside both ranges.
                if (v0 != 0 || v1 != 0) {
                    return new short[]{(short) x, (short) y};
                }
                // Both values are zero, so y must fit both segments' y-ranges within the
                // tolerance.
                if ((1L * (y - ay) * (y - by) <= 0 ||
                        Math.abs(y - ay) <= units || Math.abs(y - by) <= units)
                        && (1L * (y - cy) * (y - dy) <= 0 ||
                        Math.abs(y - cy) <= units || Math.abs(y - dy) <= units)) {
                    return new short[]{(short) x, (short) y};
                }
            }
        } else {
            // the point lies outside one x range; accept it when it is close to an endpoint of the other segment
            if (Math.abs(x - cx) + Math.abs(y - cy) <= units ||
                    Math.abs(x - dx) + Math.abs(y - dy) <= units) {
                // The point is near an end of CD, so it is accepted if it is strictly inside AB's
                // x-range, or on its boundary with y inside AB's y-range.
                if (v0 < 0) {
                    return new short[]{(short) x, (short) y};
                }
                if (v0 == 0 && 1L * (y - ay) * (y - by) <= 0) {
                    return new short[]{(short) x, (short) y};
                }
            }

            // Same test with the roles swapped: near an end of AB, and inside CD's range.
            if (Math.abs(x - ax) + Math.abs(y - ay) <= units ||
                    Math.abs(x - bx) + Math.abs(y - by) <= units) {
                if (v1 < 0) {
                    return new short[]{(short) x, (short) y};
                }
                if (v1 == 0 && 1L * (y - cy) * (y - dy) <= 0) {
                    return new short[]{(short) x, (short) y};
                }
            }
        }
        return null;
    }

}
