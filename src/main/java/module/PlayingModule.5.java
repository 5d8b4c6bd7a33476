package module;

import unnamed.BattlefieldEntry;
import unnamed.BattlefieldListWindow;
import unnamed.PlayerMenu;
import unnamed.Window;
import unnamed.GameSession;
import unnamed.CraftWindow;
import unnamed.ListNode;
import unnamed.ScreenStack;
import unnamed.BattleSettings;
import unnamed.UnitIdParser;
import unnamed.ItemTemplate;
import unnamed.ItemIcon;
import unnamed.ChatWindow;
import unnamed.SkillRegistry;
import unnamed.BattleListener;
import unnamed.StatEntry;
import unnamed.EventListener;
import unnamed.Sprite;
import unnamed.EntityList;
import unnamed.ActionItem;
import unnamed.Effect;
import unnamed.ActionListener;
import unnamed.ItemSlotTable;
import unnamed.SlotBank;
import unnamed.Protocol;
import unnamed.DuelController;
import unnamed.LinkedList;
import unnamed.ItemFactory;
import unnamed.SlotItem;
import unnamed.BattleInfoWindow;
import unnamed.BattleState;
import unnamed.BaseScreen;
import unnamed.Hero;
import unnamed.BattleMap;
import unnamed.Counter;
import unnamed.IoUtils;
import unnamed.TaskRegistry;
import unnamed.ChatMessage;
import unnamed.MapObject;
import unnamed.SkillEffect;
import unnamed.MapRangeWindow;
import unnamed.TaskContentWindow;
import unnamed.EffectRegistry;
import unnamed.Screen;
import unnamed.DetailCache;
import unnamed.GameCanvas;
import unnamed.Creature;
import unnamed.ImageCache;
import unnamed.BattleTimer;
import unnamed.Database;

/**
 * In-game screen. It takes battlefield, synthesis and name-list responses, turns key presses into
 * movement, slot and target actions, keeps entity status effects in step with entity state, and
 * resets all shared state when leaving for the account screen.
 */
public final class PlayingModule extends BaseScreen implements BattleListener, EventListener, ActionListener {

    private GameCanvas canvas;
    private GameSession session;
    private ScreenStack screenStack;
    private Hero player;
    private BattleMap battleMap;
    private BattleState battleState2;
    private Window currentScreen;
    private TradeScreen currentAction = null;
    private byte[] buffer;
    private int dataLength;
    private int level;
    private String currentMapName;
    private String statusText2 = "";
    private int mapHeight;
    private boolean inGame = false;
    private long endTime;
    private int keyRepeatCount = 0;
    private int counter = 0;
    private long keyPressTime = 0L;
    private Screen currentScene;
    private int mapChunkIndex;
    private int expectedBuildingImages;
    int battleIndex;
    byte[] imageData;
    public static PlayingModule instance;
    String statusText = "";

    /**
     * Handle battlefield list response
     *
     * @param entries Array of BattlefieldEntry objects representing available
     *                battlefields
     */
    public final void handleBattlefieldList(BattlefieldEntry[] entries) {
        System.out.println("handle_QUERY_BATTLEFIELDLIST_RES");

        BattlefieldListWindow listWindow = (BattlefieldListWindow) findScreen("В поле боя");
        // An empty list is ignored, so a shown window keeps its previous entries. No window is
        // opened here.
        if (listWindow != null && entries.length > 0) {
            listWindow.setEntries(entries);
        }
    }

    /**
     * Handle battlefield info response
     *
     * @param battleId    Battlefield ID
     * @param isRegister  Whether the info window may be opened when it is not shown yet
     * @param description Title text, used when not empty
     * @param statDatas   Array of StatEntry objects of both teams
     */
    public final void handleBattlefieldInfo(String battleId, boolean isRegister, String description,
            StatEntry[] statDatas) {

        System.out.println("handle_QUERY_BATTLEFIELD_INFO_RES = " + statDatas.length);

        // Icons are cached for every entry, even when no window is shown or opened below.
        for (int i = 0; i < statDatas.length; i++) {
            ItemIcon icon = ImageCache.get(statDatas[i].getName());
            DetailCache.cache.put(statDatas[i], icon);
        }

        BattleInfoWindow infoWindow = (BattleInfoWindow) findScreen("Подробная информация о пакете боя");
        // An empty list changes nothing, so a shown window keeps its previous stats.
        if (statDatas.length > 0) {
            if (infoWindow == null) {
                // Without isRegister a response only refreshes an info window that is already
                // shown; it never opens one.
                if (!isRegister) {
                    return;
                }
                infoWindow = new BattleInfoWindow(canvas, player);
                pushScreen(infoWindow);
            }

            System.out.println("statDatas.length = " + statDatas.length);
            // The id is the title unless a non-empty description replaces it just below. battleId
            // is stored on the window either way.
            infoWindow.setTitle(battleId);
            infoWindow.battleId = battleId;

            if (description.length() > 0) {
                infoWindow.setTitle(description);
            }

            // Split into main stats (player's team) and other stats (enemy team)
            int mainCount = 0;
            int otherCount = 0;
            infoWindow.stats = statDatas;

            for (int i = 0; i < statDatas.length; i++) {
                if (statDatas[i].getTeamId() == player.getTeamId()) {
                    mainCount++;
                } else {
                    otherCount++;
                }
            }

            infoWindow.mainStats = new StatEntry[mainCount];
            infoWindow.otherStats = new StatEntry[otherCount];

            int mainIndex = 0;
            int otherIndex = 0;

            for (int i = 0; i < statDatas.length; i++) {
                if (statDatas[i].getTeamId() == player.getTeamId()) {
                    infoWindow.mainStats[mainIndex++] = statDatas[i];
                } else {
                    infoWindow.otherStats[otherIndex++] = statDatas[i];
                }
            }

            // Rebuild stats display and refresh UI
            infoWindow.rebuildStats();

            infoWindow.refreshStats();
        }
    }

    public final void applyNameList(String[] nameList, int[] ids, boolean isFull) {
        // The arrays are stored before the join, so the join works on the stored array.
        BattleSettings.getInstance().isFull = isFull;
        BattleSettings.getInstance().nameList = nameList;
        BattleSettings.getInstance().ids = ids;
        if (isFull) {
            // Starts at 1 because every later name is appended onto entry 0. {"a", "b", "c"}
            // leaves entry 0 as "abc" and the other entries unchanged. The settings hold the
            // caller's array itself, so the caller sees entry 0 change too. With fewer than two
            // names nothing is joined.
            for (int i = 1; i < nameList.length; i++) {
                BattleSettings.getInstance().nameList[0] = new StringBuffer().append(BattleSettings.getInstance().nameList[0])
                        .append(BattleSettings.getInstance().nameList[i]).toString();
            }
        }
    }

    public final void openSynthesisWindow(byte[] blockedTypes) {
        // This title is also the string updateSynthesisWindow passes to findScreen, so the two
        // must stay equal.
        CraftWindow craftWindow = new CraftWindow(GameSession.getInstance().getPlayer(), "Синтез окно", canvas);
        craftWindow.blockedTypes = blockedTypes;
        pushScreen(craftWindow);
    }

    public final void updateSynthesisWindow(long remainingMs, int maxSlots, int requiredAmount, String[] hints) {
        // Timers are updated even when the craft window is not shown.
        updateTimers(new long[] { remainingMs });

        CraftWindow craftWindow = (CraftWindow) findScreen("Синтез окно");
        if (craftWindow != null) {
            craftWindow.maxSlots = maxSlots;
            craftWindow.requiredAmount = requiredAmount;
            craftWindow.hints = hints;
            craftWindow.onTimeUpdate(remainingMs);
        }
    }

    /**
     * # resolves the battle and clears the screen stack back to the session. * opens chat, and 0
     * opens the map range window.
     */
    private void handleKeyPressed(int key) {
        if (key == GameCanvas.KEY_POUND) {
            session.getBattleResolver().resolve();
            screenStack.clearTo(session);
            return;
        }

        if (key == GameCanvas.KEY_STAR) {
            ChatWindow chatWindow = new ChatWindow(player, canvas);
            pushScreen(chatWindow);
            return;
        }

        // Keys 1 to 8 select slots 0 to 7. A slot holding an action item with a nonzero weight is
        // used as a movement direction, and then the slot is not set.
        if (key >= GameCanvas.KEY_NUM1 && key <= GameCanvas.KEY_NUM8) {
            BattleState.selectSlot(key - GameCanvas.KEY_NUM1);
            SlotItem slotItem = SlotBank.instance.getSlot(key - GameCanvas.KEY_NUM1);
            if (slotItem instanceof ActionItem) {
                int moveDir = ((ActionItem) slotItem).getWeight();
                if (moveDir != 0) {
                    onMoveKeyReleased(moveDir);
                    return;
                }
            }

            SlotBank.instance.setSlot(key - GameCanvas.KEY_NUM1, this.canvas);
        }

        else if (key == GameCanvas.KEY_NUM9) {
            // Key 9 selects slot index 8 and empties the slot bank instead of setting a slot.
            BattleState.selectSlot(key - GameCanvas.KEY_NUM1);
            SlotBank.instance.clearSlots();
        } else if (key == GameCanvas.KEY_NUM0) {
            MapRangeWindow mapRangeWindow = new MapRangeWindow(player, canvas);
            pushScreen(mapRangeWindow);
        }

        else if (key != -6) // Other keys are handled as game actions
        {
            // Key -6 is dropped. Every other unmapped key goes through its game action, and
            // onMoveKeyReleased ignores actions it does not handle.
            onMoveKeyReleased(this.canvas.getGameAction(key));
        }
    }

    private void onMoveKeyReleased(int moveDir) {
        // Only game action codes 1, 6, 2 and 5 are handled, mapping to move indices 0, 1, 2 and 3
        // in that order. Nothing happens outside a game.
        if (!this.inGame || (moveDir != 1 && moveDir != 6 && moveDir != 2 && moveDir != 5)) {
            return;
        }

        if (moveDir == 1) {
            this.player.setMove(0, false);
        }

        else if (moveDir == 6) {
            this.player.setMove(1, false);
        }

        else if (moveDir == 2) {
            this.player.setMove(2, false);
        } else {
            this.player.setMove(3, false);
        }

        // This direction gates both the double-tap test in onMoveKeyPressed and releaseMoveKey,
        // which ignores every direction except the last one stopped here.
        this.keyRepeatCount = moveDir;

        System.currentTimeMillis();
        this.session
                .cancelTarget("После перерыва.");
    }

    private void onMoveKeyPressed(int moveDir) {
        if (!this.inGame || (moveDir != 1 && moveDir != 6 && moveDir != 2 && moveDir != 5)) {
            return;
        }

        // Double-tap detected (same direction, within 400ms)
        if (this.counter == moveDir && this.keyRepeatCount == moveDir
                && System.currentTimeMillis() - this.keyPressTime < 400L) {

            if (moveDir == 1) {
                this.player.setMove(0, true);
            }

            else if (moveDir == 6) {
                this.player.setMove(1, true);
            }

            else if (moveDir == 2) {
                this.player.setMove(2, true);
            } else {
                this.player.setMove(3, true);
            }
        }

        // Same direction without a double-tap - reset movement
        else if (this.keyRepeatCount == moveDir) {
            this.player.resetMove();
        }

        // Always recorded, double-tap or not, so the next press is compared with this one.
        this.counter = moveDir;
        this.keyPressTime = System.currentTimeMillis();
        this.session
                .cancelTarget("После перерыва.");
    }

    private void releaseMoveKey(int moveDir) {
        // Only the direction last stopped by onMoveKeyReleased is handled; releases of any other
        // direction do nothing.
        if (!this.inGame || this.keyRepeatCount != moveDir) {
            return;
        }

        // Stop only when no timed action runs or it is more than 80% done
        BattleTimer timer = this.player.getBattleTimer();
        // Progress is elapsed time times 100, divided by the span plus one, in whole percent. With
        // start 0, end 999 and now 850 that is 85000 / 1000 = 85, which is above 80, so the move
        // stops. A zero span is caught first and stops at once.
        if (timer == null || timer.getEnd() == timer.getStart()
                || (IoUtils.getTime() - timer.getStart()) * 100L /
                        (timer.getEnd() - timer.getStart() + 1L) > 80L) {

            // Stop movement in this direction
            if (moveDir == 1) {
                this.player.setMove(0, false);
            }

            else if (moveDir == 6) {
                this.player.setMove(1, false);
            }

            else if (moveDir == 2) {
                this.player.setMove(2, false);
            } else {
                this.player.setMove(3, false);
            }

            // If no timed action runs and the stash is empty, set idle state
            if (this.player.getBattleTimer() == null && this.player.stash.isEmpty()) {
                this.player.setState((byte) 1);
            }
        }
    }

    private void handleTargetSelection() {
        // A running timed action is stopped before the target is looked at, whatever the target
        // is.
        if (this.player.getBattleTimer() != null) {
            this.player.stopMoving(true);
        }

        Sprite target = screenStack.getTop();
        int relation = this.player.getRelation(target);

        // Move to own position
        if (target == this.player) {
            screenStack.popToBase(this.session);
            return;
        }

        // Hero targets are handled even while in flight; creature targets only when not in flight.
        if (target instanceof Hero) {
            Hero otherHero = (Hero) target;

            // Check relation type
            if (relation != 2) {
                // Relation 2 opens the player menu. Relation 0 attacks a living hero. Any other
                // relation, or a dead hero, does nothing.
                if (relation == 0 && !otherHero.isDead()) {
                    // Check if player is in flight
                    if (this.player.isInFlight()) {
                        // No attack is made while in flight; a message is shown instead.
                        this.player.getMessageBox().add(new ChatMessage("Вы находитесь в полет состояние, а не нападения.",
                                16711680));
                        return;
                    }

                    this.session.getBattleResolver().resolve(null, 1);
                }
                return;
            }

            PlayerMenu playerMenu = new PlayerMenu(this.canvas, otherHero, this.player);
            pushScreen(playerMenu);
        }

        else if (target instanceof Creature && !this.player.isInFlight()) {
            Creature creature = (Creature) target;

            // Type 1 subtype 9 leads to a duel request. When it is not interactive nothing
            // happens, because the trader and default branches are skipped.
            if (creature.getType() == 1 && creature.getSubtype() == 9) {
                if (creature.isInteractive()) {
                    // Check if player is within range
                    if (!isWithinRange(GameSession.getInstance().getPlayer(), creature)) {
                        ChatMessage message = new ChatMessage("Цель слишком далеко", 16711680);
                        this.player.getMessageBox().add(message);
                        return;
                    }

                    DuelController.getInstance().request(this.player, creature,
                            DuelController.requestType, (short) 2000, 1);
                    return;
                }
            }

            else if (creature.isTrader()) {
                // A trader that is not interactive is left alone as well.
                if (creature.isInteractive()) {
                    // Check if player is within range
                    if (!isWithinRange(GameSession.getInstance().getPlayer(), creature)) {
                        ChatMessage message = new ChatMessage("Цель слишком далеко", 16711680);
                        this.player.getMessageBox().add(message);
                        return;
                    }

                    this.canvas.send(Protocol.createInteraction(creature.getId()), true);
                    return;
                }
            }

            // Normal creature interaction
            else {
                // Relation 0 attacks with no range check, before the subtype 11 and task checks.
                if (relation == 0) {
                    this.session.getBattleResolver().resolve(null, 1);
                    return;
                }

                // Type 1 subtype 11 creatures get nothing beyond the attack above.
                if (creature.getType() != 1 || creature.getSubtype() != 11) {
                    // Check if target is within range
                    if (!isWithinRange(GameSession.getInstance().getPlayer(), creature)) {
                        ChatMessage message = new ChatMessage("Цель слишком далеко", 16711680);
                        this.player.getMessageBox().add(message);
                        return;
                    }

                    int[] taskIds = UnitIdParser.parse(creature.getTaskData()); // Extract IDs from the creature
                    // This covers exactly one listed task whose state is not 1. State 0 shows the
                    // registry entry in mode 1, and state 2 shows the player's own task object in
                    // mode 2. Any other state shows nothing.
                    if (creature.isTaskGiver() && taskIds != null && taskIds.length == 1
                            && this.player.getTaskState(taskIds[0]) != 1) {

                        // Show task view for the single task
                        if (this.player.getTaskState(taskIds[0]) == 0) {
                            ItemTemplate task = TaskRegistry.getInstance().get(taskIds[0]);
                            if (task != null) {
                                TaskContentWindow taskView = new TaskContentWindow(task, 1, this.canvas);
                                taskView.loadContent();
                                pushScreen(taskView);
                            }
                            return;
                        }

                        if (this.player.getTaskState(taskIds[0]) == 2) {
                            MapObject mapObject = GameSession.getInstance().getPlayer().findTask(taskIds[0]);
                            if (mapObject != null && mapObject.getContent() != null) {
                                TaskContentWindow taskView = new TaskContentWindow(mapObject, 2, this.canvas);
                                taskView.loadContent();
                                pushScreen(taskView);
                            }
                            return;
                        }
                    } else {
                        // Look up every listed task
                        int[] allTaskIds = UnitIdParser.parse(creature.getTaskData());
                        // This is reached for several tasks, no tasks, a creature that is not a
                        // task giver, or a single task in state 1. Each id is looked up, but the
                        // returned values are not used.
                        if (allTaskIds != null && allTaskIds.length > 0) {
                            for (int i = 0; i < allTaskIds.length; i++) {
                                TaskRegistry.getInstance().get(allTaskIds[i]);
                            }
                        }

                        showTimedMessage(creature.getId(), creature.getTaskData() + "Грузитса");
                    }
                }
            }
        }
    }

    /**
     * A square range check: both axis distances must be under 80. A target 79 away on both axes is
     * in range; 80 on either axis is not.
     */
    private static boolean isWithinRange(Hero player, Sprite target) {
        // Calculate X and Y distances
        int deltaX = player.getX() - target.getX();
        if (deltaX < 0) {
            deltaX = -deltaX;
        }

        int deltaY = player.getY() - target.getY();
        if (deltaY < 0) {
            deltaY = -deltaY;
        }

        // Check if within 80 in both directions
        if (deltaX < 80 && deltaY < 80) {
            return true;
        }

        return false;
    }

    /**
     * Update all entities in the list and add or remove their status effects
     * from tables 4 and 5 according to their current state
     * 
     * @param entities Entity list to process
     * @param player   Game session passed to each entity update
     */
    private static void applyEquipmentEffects(EntityList entities, GameSession player) {
        // Iterate through all entities in the list
        LinkedList list = entities.getList();
        for (ListNode node = list.first(); node != null; node = list.next(node)) {
            Sprite sprite = (Sprite) node.getValue();

            // The entity updates before its effects are matched to its new state.
            sprite.update(player);

            // Handle Creature entities
            if (sprite instanceof Creature) {
                Creature creature = (Creature) sprite;
                // Status effects come from table 4 at the index equal to the subcategory.
                // findEffect keeps each effect from being added twice on later passes, and
                // removeEffects drops it once the flag clears.
                ItemSlotTable equipmentSlots = ItemFactory.instance.getTable(4);

                // DRUNK effect (category=4, subcategory=2)
                if (creature.isDrunk()) {
                    SkillEffect drunkEffect = creature.findEffect(4, 2);
                    if (drunkEffect == null) {
                        // Drunk and sleep pass minus the sprite height as the last argument; the
                        // other effects pass 0.
                        creature.addEffect(new SkillEffect(4, 2,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(2)), 0, 0, 0, -sprite.getHeight()));
                    }
                } else {
                    creature.removeEffects(4, 2);
                }

                // FALL effect (category=4, subcategory=3)
                if (creature.isFallen()) {
                    SkillEffect fallEffect = creature.findEffect(4, 3);
                    if (fallEffect == null) {
                        creature.addEffect(new SkillEffect(4, 3,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(3)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 3);
                }

                // SLEEP effect (category=4, subcategory=4)
                if (creature.isAsleep()) {
                    SkillEffect sleepEffect = creature.findEffect(4, 4);
                    if (sleepEffect == null) {
                        creature.addEffect(new SkillEffect(4, 4,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(4)), 0, 0, 0,
                                -creature.getHeight()));
                    }
                } else {
                    creature.removeEffects(4, 4);
                }

                // FROZEN effect (category=4, subcategory=8)
                if (creature.isFrozen()) {
                    SkillEffect frozenEffect = creature.findEffect(4, 8);
                    if (frozenEffect == null) {
                        creature.addEffect(new SkillEffect(4, 8,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(8)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 8);
                }

                // HEADPAIN effect (category=4, subcategory=5)
                if (creature.hasHeadPain()) {
                    SkillEffect headPainEffect = creature.findEffect(4, 5);
                    if (headPainEffect == null) {
                        creature.addEffect(new SkillEffect(4, 5,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(5)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 5);
                }

                // TRANSFORMATION effect (category=4, subcategory=12)
                if (creature.isTransformed()) {
                    SkillEffect transformEffect = creature.findEffect(4, 12);
                    if (transformEffect == null) {
                        creature.addEffect(new SkillEffect(4, 12,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(12)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 12);
                }

                // Interaction effect (category=4, subcategory=1)
                if (creature.isInteractive()) {
                    SkillEffect interactEffect = creature.findEffect(4, 1);
                    if (interactEffect == null) {
                        int interactEffectId = equipmentSlots.getEntry(1);
                        creature.addEffect(new SkillEffect(4, 1,
                                ItemFactory.instance.copyEffect(interactEffectId), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 1);
                }

                // Apply active buffs (category=5)
                ItemSlotTable consumables = ItemFactory.instance.getTable(5);
                // Only ids above 0 add a buff, and id 3 uses table index 2. Zero or less clears
                // all of category 5.
                if (creature.getActiveBuff() > 0) {
                    // Active buff id is 1-based, convert to 0-based tableIndex
                    int tableIndex = creature.getActiveBuff() - 1;
                    SkillEffect activeEffect = creature.findEffect(5, tableIndex);
                    if (activeEffect == null) {
                        creature.addEffect(new SkillEffect(5, tableIndex,
                                ItemFactory.instance.copyEffect(consumables.getEntry(tableIndex)), 0, 0, 0, 0));
                    }
                } else {
                    // Clear category 5
                    creature.clearSlot(5);
                }
            }
            // Handle Hero entities
            else if (sprite instanceof Hero) {
                Hero hero = (Hero) sprite;

                // Flight height moves 8 per call toward 40 while in flight and toward 0 otherwise,
                // clamped at both ends. From 0 it reads 8, 16, 24, 32, 40 over five calls.
                if (hero.isInFlight()) {
                    if (hero.flyHeight + 8 < 40) {
                        hero.flyHeight += 8;
                    } else {
                        hero.flyHeight = 40;
                    }
                } else if (hero.flyHeight - 8 > 0) {
                    hero.flyHeight -= 8;
                } else {
                    hero.flyHeight = 0;
                }

                ItemSlotTable equipmentSlots = ItemFactory.instance.getTable(4);

                // Class 1 (type=13)
                if (hero.getHeroClass() == 1 && !hero.isDead()) {
                    SkillEffect class1Effect = hero.findEffect(4, 13);
                    if (class1Effect == null) {
                        hero.addEffect(new SkillEffect(4, 13,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(13)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 13);
                }

                // Class 2 (type=14)
                if (hero.getHeroClass() == 2 && !hero.isDead()) {
                    SkillEffect class2Effect = hero.findEffect(4, 14);
                    if (class2Effect == null) {
                        hero.addEffect(new SkillEffect(4, 14,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(14)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 14);
                }

                // Class 3 (type=15)
                if (hero.getHeroClass() == 3 && !hero.isDead()) {
                    SkillEffect class3Effect = hero.findEffect(4, 15);
                    if (class3Effect == null) {
                        hero.addEffect(new SkillEffect(4, 15,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(15)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 15);
                }

                // DRUNK effect (type=2)
                if (hero.isDrunk()) {
                    SkillEffect drunkEffect = hero.findEffect(4, 2);
                    if (drunkEffect == null) {
                        hero.addEffect(new SkillEffect(4, 2,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(2)), 0, 0, 0,
                                -sprite.getHeight()));
                    }
                } else {
                    hero.removeEffects(4, 2);
                }

                // FALL effect (type=3)
                if (hero.isFallen()) {
                    SkillEffect fallEffect = hero.findEffect(4, 3);
                    if (fallEffect == null) {
                        hero.addEffect(new SkillEffect(4, 3,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(3)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 3);
                }

                // SLEEP effect (type=4)
                if (hero.isAsleep()) {
                    SkillEffect sleepEffect = hero.findEffect(4, 4);
                    if (sleepEffect == null) {
                        hero.addEffect(new SkillEffect(4, 4,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(4)), 0, 0, 0,
                                -sprite.getHeight()));
                    }
                } else {
                    hero.removeEffects(4, 4);
                }

                // FROZEN effect (type=8)
                if (hero.isFrozen()) {
                    SkillEffect frozenEffect = hero.findEffect(4, 8);
                    if (frozenEffect == null) {
                        hero.addEffect(new SkillEffect(4, 8,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(8)), 0, 0, 0,
                                0));
                    }
                } else {
                    hero.removeEffects(4, 8);
                }

                // HEADPAIN effect (type=5)
                if (hero.hasHeadPain()) {
                    SkillEffect headPainEffect = hero.findEffect(4, 5);
                    if (headPainEffect == null) {
                        hero.addEffect(new SkillEffect(4, 5,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(5)), 0, 0, 0,
                                0));
                    }
                } else {
                    hero.removeEffects(4, 5);
                }

                // TRANSFORMATION effect (type=12)
                if (hero.isTransformed()) {
                    SkillEffect transformEffect = hero.findEffect(4, 12);
                    if (transformEffect == null) {
                        hero.addEffect(new SkillEffect(4, 12,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(12)), 0, 0, 0,
                                0));
                    }
                } else {
                    hero.removeEffects(4, 12);
                }

                // TEETH effect (type=10)
                if (hero.hasTeethEffect()) {
                    SkillEffect teethEffect = hero.findEffect(4, 10);
                    if (teethEffect == null) {
                        hero.addEffect(new SkillEffect(4, 10,
                                ItemFactory.instance.copyEffect(equipmentSlots.getEntry(10)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 10);
                }

                // Apply active buffs (category=5) for hero
                ItemSlotTable consumables = ItemFactory.instance.getTable(5);
                if (hero.getActiveBuff() > 0) {
                    // Active buff id is 1-based, convert to 0-based tableIndex
                    int tableIndex = hero.getActiveBuff() - 1;
                    SkillEffect activeEffect = hero.findEffect(5, tableIndex);
                    if (activeEffect == null) {
                        hero.addEffect(new SkillEffect(5, tableIndex,
                                ItemFactory.instance.copyEffect(consumables.getEntry(tableIndex)), 0, 0, 0, 0));
                    }
                } else {
                    // Clear category 5
                    hero.clearSlot(5);
                }
            }
        }
    }

    /**
     * Apply the current effect to every entity whose effect id changed
     * 
     * @param entities Entity list to process
     */
    private static void refreshUnitEffects(EntityList entities) {
        // Iterate through all entities in the list
        LinkedList list = entities.getList();
        for (ListNode node = list.first(); node != null; node = list.next(node)) {
            Sprite sprite = (Sprite) node.getValue();
            // Get the effect table used by this entity
            ItemSlotTable effectTable = ItemFactory.instance.getTable(sprite.getEffectCategory());

            // Get the effect id the entity should show now
            short currentEffectId = effectTable.resolveEffectId(sprite);

            // A negative id means no effect. The effect is swapped only when the id changed, so an
            // unchanged id does no work on a pass.
            if (currentEffectId >= 0 && sprite.getCurrentEffectId() != currentEffectId) {

                Effect newEffect;
                if (sprite instanceof Hero) {
                    Hero hero = (Hero) sprite;
                    // Reuse an effect the hero already holds
                    newEffect = hero.getCachedEffect(currentEffectId);

                    // If not found, create it and keep it on the hero
                    if (newEffect == null) {
                        newEffect = ItemFactory.instance.createEffect(currentEffectId,
                                hero.getEffectSource(), EffectRegistry.instance);
                        if (newEffect != null) {
                            hero.addEffect(newEffect);
                        }
                    }
                } else if (sprite instanceof Creature) {
                    Creature creature = (Creature) sprite;

                    // Creatures cache an effect only when the table is per-unit. Otherwise each
                    // change makes a fresh copy, as for any other sprite.
                    if (effectTable.isPerUnit()) {
                        newEffect = creature.getCachedEffect(currentEffectId);

                        // If not found, create it and keep it on the creature
                        if (newEffect == null) {
                            newEffect = ItemFactory.instance.createEffect(currentEffectId,
                                    creature.getEffectSource(), EffectRegistry.instance);
                            if (newEffect != null) {
                                creature.addEffect(newEffect);
                            }
                        }
                    } else {
                        newEffect = ItemFactory.instance.copyEffect(currentEffectId);
                    }
                } else {
                    newEffect = ItemFactory.instance.copyEffect(currentEffectId);
                }
                if (newEffect != null) {
                    sprite.applyEffect(newEffect, currentEffectId);
                    // Only effects whose registered flag is still false are registered.
                    if (!newEffect.registered) {
                        EffectRegistry.instance.register(newEffect, false);
                    }
                }
            }
        }
    }

    /**
     * Update entities in battle by swapping old entities with new ones
     * 
     * @param entities List of current entities in battle
     * @param withEntities New entities to add to battle
     * @param removeEntities Old entities to remove from battle
     */
    private static void replaceUnits(EntityList entities, Sprite[] withEntities, Sprite[] removeEntities) {
        // Remove old entities from battle list
        for (int i = 0; i < removeEntities.length; i++) {
            // Removal runs before adding, so a sprite in both arrays stays in the list.
            entities.remove(removeEntities[i]);
        }

        // Add new entities to battle list
        for (int i = 0; i < withEntities.length; i++) {
            entities.add(withEntities[i]);
        }
    }

    /**
     * Reconnects, resets all game state and returns to the account screen
     */
    private void startBattle() {
        // The logout is sent before the disconnect, so it goes out on the old connection.
        canvas.send(Protocol.createLogout(), false);

        canvas.disconnect();
        // The same ServerInfo host, port and mode are used to reconnect before the state is reset.
        canvas.connect(ServerInfo.host, ServerInfo.port, ServerInfo.mode);

        // Reset all game state
        resetBattleState();

        // Return to account screen
        canvas.setHandler((BattleListener) new AccountScreen(canvas, false, (byte) 0));
    }

    /**
     * Resets all game state and returns to the account screen
     */
    private void restartBattle() {
        // Unlike startBattle, this keeps the connection, passes 1 to AccountScreen and resumes
        // music.
        canvas.send(Protocol.createLogout(), false);

        // Reset all game state
        resetBattleState();

        // Return to account screen
        canvas.setHandler((BattleListener) new AccountScreen(canvas, false, (byte) 1));

        // Music may be absent, so it is checked before resuming.
        if (canvas.getMusic() != null) {
            canvas.getMusic().resume();
        }
    }

    /**
     * Reset all game state and registries
     */
    private void resetBattleState() {
        // Reset game session state
        resetState();

        // Clear scene, map and battle state references
        currentScene = null;
        // These references are dropped along with the registries below, so the next login rebuilds
        // all of them.
        battleMap = null;
        battleState2 = null;
        currentScreen = null;

        // Clear registries
        SkillRegistry.clear();
        ItemFactory.instance.clear();
        EffectRegistry.instance.clear();
        BattleSettings.getInstance().reset();
        TaskRegistry.getInstance().clear();
        Database.instance.clear();

        // Reset counters
        Counter.value = 0;
        // Pending events and cached units are cleared so nothing from the old session is applied
        // after the switch.
        GameSession.getInstance().eventQueue.clear();
        GameSession.getInstance().unitCache.reset();
    }
}
