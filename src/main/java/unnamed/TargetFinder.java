/*
 * Gathers entities near a hero into TargetLists whose comparators, each built with this finder,
 * sort them. Each method walks a linked list, skips entries by death, kind, relation or camp,
 * writes the squared distance into the sprite's distance field and adds it. findTargets also sets
 * a priority: 0 for heroes with relation 0, 1 for live creatures, 2 for relation 2, 3 for dead
 * creatures and 4 for any other relation. isWithin tests a rectangle of maxDx by maxDy around the
 * hero, not a circle, and findMonsters makes no range test at all. compareValues gives the
 * comparators their three-way compare.
 */
package unnamed;

/**
 * Collects nearby entities into sorted target lists.
 */
public final class TargetFinder {

    /**
     * Strict bounds: an entity exactly maxDx or maxDy away counts as out of range.
     */
    private int maxDx;
    private int maxDy;

    public TargetFinder(int maxDx, int maxDy) {
        this.maxDy = maxDy;
        this.maxDx = maxDx;
    }

    public final TargetList findTargets(GameSession session,
                                         boolean forAI) {
        Hero hero = session.getPlayer();
        TargetList targets = new TargetList(new TargetComparator(this, hero));

        // Creatures are left out entirely while the hero is in town.
        if (!hero.isInTown()) {
            LinkedList pickups = session.getPickups().list();
            for (ListNode node = pickups.first(); node != null; node = pickups.next(node)) {
                Creature c = (Creature) node.value();

                // Kind 1 creatures of subkind 10, and of subkind 9 when unlocked, are never
                // offered as targets.
                if ((c.getKind() == 1 && c.getSubKind() == 9 && !c.isLocked())
                    || (c.getKind() == 1 && c.getSubKind() == 10)) {
                    continue;
                }
                // in AI mode skip dead or non-attackable creatures
                if (forAI && (c.isDead() || hero
                                       .attackRefusal(c) != 0)) {
                    continue;
                }
                if (isWithin(hero, c)) {
                    c.distance = distanceSquared(hero, c);
                    c.priority = c.isDead() ? 3 : 1;
                    targets.add(c);
                }
            }
        }

        LinkedList enemies = session.getEnemies().list();
        for (ListNode node = enemies.first(); node != null; node = enemies.next(node)) {
            Hero c = (Hero) node.value();

            // in AI mode skip dead or non-attackable heroes
            if (forAI && (c.isDead() || hero
                                   .relationTo(c) != 0)) {
                continue;
            }
            if (isWithin(hero, c)) {
                c.distance = distanceSquared(hero, c);
                switch (hero.relationTo(c)) {
                    case 0:
                        c.priority = 0;
                        break;
                    case 2:
                        c.priority = 2;
                        break;
                    default:
                        c.priority = 4;
                        break;
                }
                targets.add(c);
            }
        }
        return targets;
    }

    public final TargetList findFriends(Hero hero,
                                         LinkedList others) {
        TargetList friends = new TargetList(new FriendComparator(this));

        for (ListNode node = others.first(); node != null; node = others.next(node)) {
            Hero c = (Hero) node.value();

            // skip dead ones and those in the hero's own camp
            if (c.isDead() || c.getCamp() == hero
                    .getCamp() || (!c.inRange && !isWithin(hero, c))) {
                continue;
            }
            c.distance = distanceSquared(hero, c);
            friends.add(c);
        }
        return friends;
    }

    public final TargetList findEnemies(Hero hero,
                                         LinkedList others) {
        TargetList enemies = new TargetList(new EnemyComparator(this));

        for (ListNode node = others.first(); node != null; node = others.next(node)) {
            Object o = node.value();

            // The list may hold other objects; only Creatures that the hero may attack and that
            // are alive are kept.
            if (!(o instanceof Creature)) {
                continue;
            }
            if (hero.attackRefusal((Creature) o) != 0 || ((Creature) o).isDead()) {
                continue;
            }
            if (isWithin(hero, (Sprite) o)) {
                ((Sprite) o).distance = distanceSquared(hero, (Sprite) o);
                enemies.add(o);
            }
        }
        return enemies;
    }

    public final TargetList findMonsters(Hero player,
                                          LinkedList pickups) {
        TargetList monsters = new TargetList(new MonsterComparator(this));

        // An empty list is returned in town; outside town every live kind 1 creature is added
        // regardless of distance.
        if (player.isInTown()) {
            return monsters;
        }
        for (ListNode node = pickups.first(); node != null; node = pickups.next(node)) {
            Creature c = (Creature) node.value();

            // keep only living creatures of kind 1
            if (c.isDead() || c.getKind() != 1) {
                continue;
            }
            c.distance = distanceSquared(player, c);
            monsters.add(c);
        }
        return monsters;
    }

    private boolean isWithin(Hero player,
                           Sprite other) {
        int dx = player.getX() - other.getX();
        if (dx < 0) {
            dx = -dx;
        }
        int dy = player.getY() - other.getY();
        if (dy < 0) {
            dy = -dy;
        }
        // Example with maxDx 10: dx -9 becomes 9 and passes, while dx 10 fails.
        if (dx < maxDx && dy < maxDy) {
            return true;
        }
        return false;
    }

    private static int distanceSquared(Sprite creature, Sprite other) {
        int dx = creature.getX() - other.getX();
        int dy = creature.getY() - other.getY();
        // Kept squared because the comparators only need the order.
        return dx * dx + dy * dy;
    }

    static int compareValues(TargetFinder finder, int a, int b) {
        // Returns -1, 0 or 1 as Comparator results do; the finder argument is not read.
        if (a < b) {
            return -1;
        }
        if (a > b) {
            return 1;
        }
        return 0;
    }
}
