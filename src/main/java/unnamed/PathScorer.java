/*
 * Reports situation bits for a looker and target, and on apply adds a TimedEffect to the session's
 * obstacles. computeFlags sets 1 when a Hero looker's HP is under computeThreshold and passes that
 * value through computeBase. It then ORs in 16 when attack on the target returns non-zero or the
 * target is dead, and 2 when the target lies beyond range. range, mode, weightA and weightB come
 * from setters or loadExtra, and apply passes mode and the weights into each TimedEffect.
 */
package unnamed;

public final class PathScorer extends EffectBase {

    private byte mode = 0;
    private int weightA = 100;
    private int weightB = 100;
    private short[] flags = {};
    private int range;

    public final void setRange(int range) {
        this.range = range;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final boolean isEnabled() {
        return true;
    }

    public final int computeFlags(final Combatant looker, final Combatant target, final int turn) {
        int result = 0;
        if (looker instanceof Hero) {
            final Hero character = (Hero) looker;
            final int threshold = this.computeThreshold(character, turn);
            if (character.getHp() < threshold) {
                result = 1;
            } else {
                result = 0;
            }
        }

        result = this.computeBase(looker, result);
        if (target != null) {
            if (looker.attack((Sprite) target) != 0) {
                result |= 16;
            }
            // target farther away than the range
            final int dX = looker.getX() - target.getX();
            final int dY = looker.getY() - target.getY();
            final int dSqr = dX * dX + dY * dY;
            // Squared distances are compared to avoid a square root; for example, dX 3 and dY 4
            // give 25, which exceeds range 4 squared (16), so bit 2 is set.
            if (dSqr > this.range * this.range) {
                result |= 2;
            }
        }

        if (target != null && target.isDead()) {
            result |= 16;
        }
        return result;
    }

    public final void apply(final Context context,
            final Combatant target, final GameSession session, final int turn, final int x, final int y) {

        if (target != null) {
            // No effect is created for a target that the registry already finds (non-zero result)
            // or that is dead.
            if (context.registry.find((Sprite) target) != 0 || target.isDead()) {
                return;
            }
        }

        // With the default weights of 100 and 100, the sum passes; an effect is skipped only when
        // the weights are set to total 50 or less. The effect is placed one unit below y.
        if (weightA + weightB > 50) {
            final TimedEffect effect = new TimedEffect(context,
                    target, x, y + 1, mode, weightA, weightB);
            effect.setId(IoUtils.nextId());
            session.getObstacles().add(effect);
            // refresh character
            if (target == session.getPlayer()) {
                session.getPlayer().refresh();
            }
        }
    }

    public final void setWeightA(final int weightA) {
        this.weightA = weightA;
    }

    public final void setWeightB(final int weightB) {
        this.weightB = weightB;
    }

    public final short[] getFlags() {
        return flags;
    }

    public final void setFlags(final short[] flags) {
        this.flags = flags;
    }

    /** Extra params: range, mode, weightA, weightB. */
    protected final void loadExtra(final short[] extra) {
        // Each value is read only if the array reaches that position, so a shorter array leaves
        // later fields at their current values.
        if (extra.length > 0) range = extra[0];
        if (extra.length > 1) mode = (byte) extra[1];
        if (extra.length > 2) weightA = extra[2];
        if (extra.length > 3) weightB = extra[3];
    }
}
