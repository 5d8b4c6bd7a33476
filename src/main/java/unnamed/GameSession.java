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

    private MapModel mapModel;
    private Hero player;
    private Profession selector;

    private EntityList enemies       = new EntityList();
    private EntityList pickups       = new EntityList();
    private EntityList obstacles = new EntityList();

    private SkillBot battleResolver;
    private TargetStack worldMap;

    public final StockTable stockTable = new StockTable();

    private PeopleEntry[] currentView;

    public LevelData levelData;
    public PeopleEntry[] people;
    public TitleNode[] titles;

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

    public final PeopleEntry[] getCurrentView() {
        return currentView;
    }

    public final void setCurrentView(PeopleEntry[] currentView) {
        this.currentView = currentView;
    }

    public static GameSession getInstance() {
        return INSTANCE;
    }

    public final void setMapModel(MapModel mapModel) {
        this.mapModel = mapModel;
    }

    public final MapModel getMapModel() {
        return mapModel;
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
     * Checks run in order Hero, Creature, Obstacle, and the first match decides the list. Any
     * other type is not stored and false is returned.
     */
    public final boolean register(Sprite entity) {
        refreshNeeded = true;
        if (entity instanceof Hero) {
            return enemies.add(entity);
        }
        if (entity instanceof Creature) {
            return pickups.add(entity);
        }
        if (entity instanceof Obstacle) {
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

    public final TargetStack getWorldMap() {
        return worldMap;
    }

    public final void setWorldMap(TargetStack worldMap) {
        this.worldMap = worldMap;
    }

    /** Movement speed setting (4 fast, 1 slow) and view zoom 0..2 (view = screen * (4 - zoom) / 2). */
    public int speed = 4;
    public int zoomLevel = 2;
    /** Whether party invitations are accepted. */
    public boolean inviteEnabled = true;
    /** Timed notices (text, time, type) shown in the notifications log. */
    public final NoticeList notices = new NoticeList();
    /** Unit records by id. */
    public final UnitCache unitCache = new UnitCache();
    private TaskRegistry taskRegistry;
    private boolean refreshNeeded;

    /** Timed notices: each becomes a notification living until its time. */
    public final class NoticeList {
        /** Adds text; time = ms it stays (0 = default); type picks the colour (1 warning). */
        public final void add(String text, long time, int type) {
            ChatMessage msg = new ChatMessage(text, type == 1 ? 0xff0000 : 0xffff00);
            msg.lifetime = time > 0 ? (int) (time / 100) : 100;
            notifications.add(msg);
        }
    }

    /** Unit records (UnitInfo) by id. */
    public static final class UnitCache {
        private final java.util.Hashtable units = new java.util.Hashtable();

        /** Forgets every record. */
        public final void reset() {
            units.clear();
        }
    }

    public final void setTaskRegistry(TaskRegistry registry) {
        this.taskRegistry = registry;
    }

    /** Tells whether entities were registered since the last refresh. */
    public final boolean needsRefresh() {
        return refreshNeeded;
    }

    /** Marks the lists seen and refreshes the player. */
    public final void refresh() {
        refreshNeeded = false;
        if (player != null) {
            player.refresh();
        }
    }

    /** Starts a clean session: empty lists, no follow target, no level data. */
    public final void clear() {
        resetLists();
        cancelTarget(null);
        levelData = null;
        currentView = null;
        unitCache.reset();
        refreshNeeded = true;
    }

    public int          worldMapVersion = 0;
    public int          mapVersion = 0;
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
        Hero target = (Hero) enemies.get(targetId);
        boolean isAlly = false;
        boolean foundInEnemies = target != null;
        // fallback: the target may be one of the player's followers
        if (target == null && player.getParty() != null && player.getParty().hasHero(targetId)) {
            isAlly = true;
            Hero[] allies = player.getParty().getHeroes();
            for (int i = 0; i < allies.length; i++) {
                if (allies[i].getId() == targetId) { target = allies[i]; break; }
            }
        }
        if (target == player || player.isDead()) {
            cancelTarget("Не удается продолжить проверку!");
            return;
        }
        // If targetId names a follower that the array scan did not find, the method returns
        // without clearing targetId.
        if (target == null) {
            if (!isAlly) cancelTarget("Не удается продолжить проверку!");
            return;
        }
        // Enemy targets are re-followed every 1000 ms and follower targets every 20000 ms.
        long minInterval = foundInEnemies ? 1000L : 20000L;
        // already next to the target in the same area
        if (INSTANCE.mapModel.getAreaName().equals(target.getMapName())
                && SkillBot.distance(target.getX(), target.getY(), player.getX(), player.getY()) < 10) {
            return;
        }
        // without a current target the command goes out immediately
        if (player.getTarget() == null) {
            // This backdates the last command so the check below passes at once. For example, with
            // minInterval 1000 the gap becomes 11000, which exceeds 1000.
            lastActionTime = IoUtils.getTime() - 10000L - minInterval;
        }
        if (lastActionTime + minInterval < IoUtils.getTime()) {
            player.followTarget(target.getX(), target.getY(), target.getMapName());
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
