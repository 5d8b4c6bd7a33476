/*
 * Configures an area effect that, when applied, adds a TimedEffect at the target point to the
 * session's obstacle list. computeFlags combines bits 2, 4, 8 and 0x10 for the reasons a use is
 * blocked, and 0 means none. loadExtra or the setters supply kind, delay, limit and radius before
 * use.
 */
package unnamed;

/**
 * Effect rule that spawns a TimedEffect at the target point.
 */
public final class MoveRule extends EffectBase {

    private byte kind = 0;
    private int delay = 0;
    /**
     * Passed to each TimedEffect; 0 or less makes apply spawn nothing.
     */
    private int limit = 100;
    private int radius;

    public final int getRadius() {
        return radius;
    }

    public final void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public final boolean canStack() {
        return true;
    }

    @Override
    public final int computeFlags(Combatant caster, Combatant target, int level) {
        int flags = 0;
        // 4: no target, 2: target out of range
        if (target == null) {
            flags |= 4;
        } else {
            int dx = caster.getX() - target.getX();
            int dy = caster.getY() - target.getY();
            // Squared distances avoid a root: radius 5 with dx 3, dy 4 gives 25, which is not
            // above 25, so the target counts as in range.
            if (dx * dx + dy * dy > radius * radius) {
                flags |= 2;
            }
        }
        // Kind 1 adds bit 8 when a hero caster's owner differs from this effect's owner.
        if (getKind() == 1 && caster instanceof Hero) {
            Hero hero = (Hero) caster;
            if (hero.getOwner() != getOwner()) {
                flags |= 8;
            }
        }
        if (target != null) {
            // A nonzero result from attack and a dead target both set the same bit 0x10.
            if (caster.attack((Sprite) target) != 0) flags |= 0x10;
        }
        if (target != null) {
            if (target.isDead()) flags |= 0x10;
        }
        return flags;
    }

    @Override
    public final short[] emptyEffects() {
        return new short[0];
    }

    @Override
    public final void apply(Context world, Combatant caster, GameSession caller, int id, int x, int y) {
        Hero player = caller.getPlayer();
        // Only the local player's cooldown is reset.
        if (caster == player) {
            player.resetCooldown();
        }
        if (caster != null && limit > 0) {
            // A TimedEffect is spawned only when the registry lookup for the caster returns 0; it
            // sits one unit below the given y.
            if (world.registry.find((Sprite) caster) == 0) {
                TimedEffect effect = new TimedEffect(world, caster, x, y + 1,
                                                   kind, delay, limit);
                effect.setId(IoUtils.nextId());
                caller.getObstacles().add(effect);
            }
        }
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final void setDelay(int delay) {
        this.delay = delay;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    /** Extra params: kind, delay, limit, radius. */
    @Override
    protected final void loadExtra(short[] extra) {
        // Values missing from a shorter array keep their current settings; kind is narrowed to a
        // byte.
        if (extra.length > 0) kind = (byte) extra[0];
        if (extra.length > 1) delay = extra[1];
        if (extra.length > 2) limit = extra[2];
        if (extra.length > 3) radius = extra[3];
    }
}
