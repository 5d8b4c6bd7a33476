package unnamed;

/**
 * Central game-state singleton.
 */
public final class GameSession {

    /**
     * Created eagerly and the constructor is private, so getInstance always returns this one
     * object.
     */
    private static GameSession INSTANCE = new GameSession();

    private Screen screen;
    private Hero player;
    private Profession selector;

    private EntityList enemies       = new EntityList();
    private EntityList pickups       = new EntityList();
    private EntityList obstacles = new EntityList();

    private SkillBot battleResolver;
    private ScreenStack worldMap;

    public final EventBus eventBus = new EventBus();

    private View currentView;

    public LevelData levelData;
    public Zone[] zones;
    public SpawnPoint[] spawnPoints;

    /** Id of the entity the player is following; -1 for none */
    public int targetId = -1;
    /** Time of the last follow command */
    private long lastActionTime = IoUtils.getTime();

    public MessageLog messageLog = new MessageLog();
    public MessageLog notifications = new MessageLog();

    private boolean active;

    public boolean soundEnabled = true;
    public boolean musicEnabled = true;
    public boolean hintsEnabled = true;
    public boolean tutorialShown = false;
    public boolean debugMode    = false;
    public boolean cheatsEnabled = false;

    public boolean autoSave    = true;
    public boolean godMode     = false;
    public boolean showGrid    = true;
    public boolean showHealth  = true;
    public boolean showNames   = true;
    public boolean fastMode    = true;
    public boolean reducedEffects = false;
    public boolean allowUndo   = true;
    public boolean showTooltips = true;
    public int     maxLives    = 3;
    public boolean soundOnMove = true;
    public int     difficulty  = 2;
    public boolean multiplayer = false;

    public boolean showMinimap = true;
    public boolean showTimer = true;

    public boolean confirmActions = true;

    public int     controlMode = 1;
    public int     viewMode    = 1;

    private boolean visible;
    /**
     * These set visible and active together; no method here sets one without the other.
     */
    public final void enable()    { visible = active = true;  }
    public final void disable()   { visible = active = false; }
    public final boolean isVisible() { return visible; }
    public final boolean isActive()  { return active; }

    private GameSession() {}

    public final View getCurrentView() {
        return currentView;
    }

    public final void setCurrentView(View currentView) {
        this.currentView = currentView;
    }

    public static GameSession getInstance() {
        return INSTANCE;
    }

    public final void setScreen(Screen screen) {
        this.screen = screen;
    }

    public final Screen getScreen() {
        return screen;
    }

    public final EntityList getEnemies() {
        return enemies;
    }

    public final EntityList getPickups() {
        return pickups;
    }

    public final EntityList getObstacles() {
        return obstacles;
    }

    /**
     * Checks run in order Monster, Item3, Building, and the first match decides the list. Any
     * other type is not stored and false is returned.
     */
    public final boolean register(Sprite entity) {
        if (entity instanceof Monster) {
            return enemies.add(entity);
        }
        if (entity instanceof Item3) {
            return pickups.add(entity);
        }
        if (entity instanceof Building) {
            return obstacles.add(entity);
        }
        return false;
    }

    public final Hero getPlayer() {
        return player;
    }

    public final void setPlayer(Hero player) {
        this.player = player;
    }

    public final Profession getSelector() {
        return selector;
    }

    public final void setSelector(Profession selector) {
        this.selector = selector;
    }

    /**
     * Only the contents are cleared. The list objects stay the same, so references from the
     * getters remain valid.
     */
    public final void resetLists() {
        enemies.clear();
        pickups.clear();
        obstacles.clear();
    }

    public final SkillBot getBattleResolver() {
        return battleResolver;
    }

    public final void setBattleResolver(SkillBot battleResolver) {
        this.battleResolver = battleResolver;
    }

    public final ScreenStack getWorldMap() {
        return worldMap;
    }

    public final void setWorldMap(ScreenStack worldMap) {
        this.worldMap = worldMap;
    }

    public int          score     = 0;
    public int          kills     = 0;
    public short[]      tileFlags;

    /** Adds a short-lived notification; the log is cleared once it holds more than two */
    public final void showMessage(String text) {
        // Every notification gets a fixed lifetime of 100. The clear runs before the add, so the
        // log never holds more than three entries.
        ChatMessage msg = new ChatMessage(text, 0);
        msg.lifetime = 100;
        if (notifications.size() > 2) notifications.clear();
        notifications.add(msg);
    }

    /**
     * Moves the player towards the entity given by targetId,
     * issuing the follow command at most once per interval.
     */
    public final void attackTarget() {
        if (targetId < 0 || enemies == null || player == null) return;
        // Entries in enemies are looked up by targetId and must be Hero instances.
        Hero tgt = (Hero) enemies.get(targetId);
        boolean isAlly = false;
        boolean foundInEnemies = tgt != null;
        // fallback: the target may be one of the player's followers
        if (tgt == null && player.getFollowers() != null && player.getFollowers().contains(targetId)) {
            isAlly = true;
            Hero[] allies = player.getFollowers().toArray();
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].getId() == targetId) { tgt = allies[i]; break; }
            }
        }
        if (tgt == player || player.isDead()) {
            cancelTarget("Не удается продолжить проверку!");
            return;
        }
        // If targetId names a follower that the array scan did not find, the method returns
        // without clearing targetId.
        if (tgt == null) {
            if (!isAlly) cancelTarget("Не удается продолжить проверку!");
            return;
        }
        // Enemy targets are re-followed every 1000 ms and follower targets every 20000 ms.
        long minInterval = foundInEnemies ? 1000L : 20000L;
        // already next to the target in the same area
        if (INSTANCE.screen.getAreaName().equals(tgt.getClanName())
                && SkillBot.distance(tgt.getX(), tgt.getY(), player.getX(), player.getY()) < 10) {
            return;
        }
        // without a current target the command goes out immediately
        if (player.getTarget() == null) {
            // This backdates the last command so the check below passes at once. For example, with
            // minInterval 1000 the gap becomes 11000, which exceeds 1000.
            lastActionTime = IoUtils.getTime() - 10000L - minInterval;
        }
        if (lastActionTime + minInterval < IoUtils.getTime()) {
            player.followTarget(tgt.getX(), tgt.getY(), tgt.getClanName());
            lastActionTime = IoUtils.getTime();
            // If the follow command leaves the player without a target, the target is dropped.
            if (player.getTarget() == null) {
                cancelTarget("Не удается продолжить проверку!");
            }
        }
    }

    /** Cancel pending target and optionally log a reason message */
    public final void cancelTarget(String reason) {
        // The reason is logged only when targetId > 0, so a target id of 0 is cancelled silently.
        if (targetId > 0 && player != null && reason != null) {
            messageLog.addLine(reason);
        }
        targetId = -1;
        // A zero timestamp means the next follow is not throttled.
        lastActionTime = 0;
    }
}
