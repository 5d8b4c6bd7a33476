/*
 * Represents one slot action identified by an integer id from 0 to 16. The id picks its label from
 * a fixed table, how paint draws it, its move direction and what execute does. The constructor
 * loads an icon only for ids 4 and up, while paint draws rotated copies of the shared cursor for
 * ids 0 to 3, so the two must agree on that split. execute reads the player and world map from the
 * GameSession singleton. It then either replaces the CanvasScreen's current screen with a new
 * window, sends a Protocol request through GameControl, or changes the map's selection.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.GameControl;

/**
 * A SlotItem whose behaviour is fixed by one id set in the constructor; nothing here changes
 * actionId afterwards, so icon always stays matched to it.
 */
public final class ActionItem extends SlotItem {

    /**
     * Indexed directly by action id, with 17 entries covering ids 0 to 16; toString is the only
     * reader shown.
     */
    private static final String[] labels = {"\u041f\u043e\u0434\u043e\u0439\u0434\u044f",
            "\u0421\u043f\u0443\u0441\u043a\u0430\u044f\u0441\u044c",
            "\u041f\u0440\u043e\u0433\u0443\u043b\u043a\u0430 \u0441\u043b\u0435\u0432\u0430",
            "\u041f\u0440\u043e\u0433\u0443\u043b\u043a\u0430 \u043f\u0440\u0430\u0432\u043e",
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0441\u0443\u043c\u043a\u0443 \u043f\u0430\u043d\u0435\u043b\u0438",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u041d\u0430\u0432\u044b\u043a\u0438 \u0413\u0440\u0443\u043f\u043f\u0430",
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043e\u0431\u043b\u0430\u0441\u0442\u044c \u0437\u0430\u0434\u0430\u0447",
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043f\u0430\u043d\u0435\u043b\u044c \u0426\u0435\u043b\u0435\u0439",
            "\u0412 \u043f\u043e\u0447\u0442\u043e\u0432\u043e\u043c \u044f\u0449\u0438\u043a\u0435",
            "\u0422\u0435\u043a\u0443\u0449\u0443\u044e \u0446\u0435\u043b\u044c, \u0447\u0442\u043e\u0431\u044b \u043f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u043f\u0430\u0442\u0438",
            "\u041d\u044b\u043d\u0435\u0448\u043d\u0438\u0445 \u0438\u0433\u0440\u043e\u043a\u043e\u0432, \u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043f\u0435\u0440\u0435\u0445\u043e\u0434\u044f\u0442 \u0446\u0435\u043b\u044c \u043a\u043e\u043d\u043a\u0443\u0440\u0438\u0440\u043e\u0432\u0430\u0442\u044c",
            "\u0422\u0435\u043a\u0443\u0449\u0443\u044e \u0446\u0435\u043b\u044c, \u0447\u0442\u043e\u0431\u044b \u043f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a NPC \u0432\u0431\u043b\u0438\u0437\u0438 \u0442\u0435\u043b\u0430",
            "\u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043c\u043e\u0436\u0435\u0442 \u0437\u0430\u0431\u0440\u0430\u0442\u044c \u0442\u0435\u043b\u0430 \u0432\u0441\u0435\u0445 \u0442\u0435\u043a\u0443\u0449\u0438\u0445",
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043f\u0430\u043d\u0435\u043b\u044c \u0447\u0430\u0442\u0430.",
            "\u041a\u0443\u0440\u0441\u043e\u0440 \u043d\u0430 \u0446\u0435\u043b\u0435\u0432\u043e\u043c \u043f\u0435\u0440\u0435\u0439\u0442\u0438 \u043a \u0432\u0440\u0430\u0436\u0434\u0435\u0431\u043d\u044b\u043c",
            "\u0417\u0430\u0449\u0438\u0442\u043d\u044b\u0435 \u0432\u043e\u043a\u0440\u0443\u0433 \u0432\u0441\u0435\u0445 \u0438\u0433\u0440\u043e\u043a\u043e\u0432",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u043e\u043d\u043d\u044b\u0439 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u0431\u043e\u044f"};

    /**
     * Selects the label, the drawing branch in paint, the execute case and the move direction.
     */
    private int actionId;
    /**
     * Stays null for ids 0 to 3, which paint draws from the shared cursor instead.
     */
    private Image icon;

    /**
     * Expects an id from 0 to 16, the range labels covers; the id is stored without a check.
     */
    public ActionItem(int id) {
        actionId = id;

        // Actions from 4 on are drawn with an icon image
        if (id >= 4) {
            // Battle info reuses icon 7
            if (id == 16) {
                icon = ImageCache.loadImage("/ui/fs_7.png");
            }
            else {
                icon = ImageCache.loadImage("/ui/fs_" + id + ".png");
            }
        }
    }

    public final int getActionId() {
        return actionId;
    }

    /**
     * Does nothing unless the session has both a player and a world map. parentSource is the key
     * under which each opened window registers its own Button. Ids 0 to 3 match no case, so they
     * have no effect here.
     */
    public final void execute(GameControl navigator, int parentSource) {
        CanvasScreen parent = navigator.getCanvasScreen();                // Retrieves parent
        GameSession session = GameSession.getInstance();

        // Retrieves player hero
        Hero player = session.getPlayer();
        TargetStack screen = session.getWorldMap();

        if ((player != null) && (screen != null)) {

            switch (actionId) {
                case 4:                                                 // If backpack
                    // The backpack window, like the other windows below, is built first and then
                    // given a Button handler on parentSource. Only after that is it shown with
                    // setScreen, so the handler is already in place when it becomes the current
                    // screen.
                    KnapsackWindow knapsack = new KnapsackWindow(
                            player,
                            "\u0420\u0430\u043d\u0435\u0446",
                            0,
                            navigator
                    );

                    knapsack.addHandler(
                            parentSource,
                            new Button(
                                    "",
                                    knapsack,
                                    55
                            )
                    );

                    parent.setScreen(knapsack);

                    break;
                case 5:                                                 // If skills
                    // This case differs from the others in two ways: the handler's Button carries
                    // command 59 rather than 55, and the window is built from the session's
                    // selector rather than from the navigator.
                    SkillWindow skills = new SkillWindow(
                            0,
                            player,
                            session.getSelector()
                    );

                    skills.addHandler(
                            parentSource,
                            new Button(
                                    "",
                                    skills,
                                    59
                            )
                    );

                    parent.setScreen(skills);

                    break;
                case 6:                                                 // If tasks
                    TaskListWindow tasks = new TaskListWindow(
                            "\u0412\u0441\u0435 \u0437\u0430\u0434\u0430\u0447\u0438",
                            player,
                            0,
                            navigator
                    );

                    tasks.addHandler(
                            parentSource,
                            new Button(
                                    "",
                                    tasks,
                                    55
                            )
                    );

                    parent.setScreen(tasks);

                    break;
                case 7:                                                 // If goals panel
                    Teleports map = new Teleports(0, navigator);

                    map.addHandler(
                            parentSource,
                            new Button(
                                    "",
                                    map,
                                    55
                            )
                    );

                    parent.setScreen(map);

                    break;
                case 8:                                                 // If email
                    // The list request is sent first, and the window is shown immediately after;
                    // execute itself does not wait for any reply.
                    navigator.send(Protocol.requestList(0, 20), false);
                    EmailListWindow emails = new EmailListWindow(navigator);

                    emails.addHandler(
                            parentSource,
                            new Button(
                                    "",
                                    emails,
                                    55
                            )
                    );

                    parent.setScreen(emails);
                    break;
                case 9:                                               // If cycling through party members
                    // If not in party
                    if (player.getParty() == null) {
                        // With no party, the player selects itself.
                        screen.selectHero(player, true);
                    }
                    // If in party
                    else {
                        EntityList entities = session.getEnemies();

                        Party party = player.getParty();
                        Hero[] members = player.getParty(
                        ).
                                getHeroes();

                        Sprite targetSprite = screen.getTarget();
                        Hero target = null;

                        // Stays -1 when there is no target or the target is not in the party, so
                        // the search below starts at member 0.
                        int index = -1;

                        if (targetSprite != null) {
                            if (party.hasHero(targetSprite.getId())) {

                                // There is no break, so if an id occurs twice the last matching
                                // index wins.
                                for (int i = 0; i < members.length; ++i) {
                                    if (members[i].getId() == targetSprite.getId()) {
                                        index = i;
                                    }
                                }
                            }
                        }

                        // Select the next party member found after the current target
                        for (int i = 1; i <= members.length; ++i) {
                            // Example with 3 members and the target at index 1: the loop tries 2,
                            // then 0, then 1, wrapping by the modulus and ending on the current
                            // target itself. Members that entities.find does not return are
                            // skipped, and if none is found nothing is selected.
                            target = (Hero) entities.find(members[(index + i) % members.length].getId());

                            if (target != null) {
                                screen.selectHero(target, true);
                                break;
                            }
                        }
                    }

                    break;
                case 10:                                                // If targeting players
                    // Mode 0 is used here, and case 14 passes mode 1 to the same call.
                    screen.setSelectMode(session, 0, true);
                    break;
                case 11:                                                // If targeting NPCs near bodies
                    screen.selectNearbyNpc(session, true);
                    break;
                case 12:                                                // If quick pick up
                    navigator.send(Protocol.openMenu(), false);
                    break;
                case 13:                                                // If chat
                    parent.setScreen(new ChatWindow(player, navigator));
                    break;
                case 14:                                                // If targeting hostiles
                    screen.setSelectMode(session, 1, true);
                    break;
                case 15:                                                // Toggles between speed 4 and 1
                    // Only a speed of exactly 4 becomes 1; any other value, including 1, becomes
                    // 4.
                    session.speed = (session.speed == 4) ? 1 : 4;

                    // Both size arguments scale the canvas by (4 - zoomLevel), multiplying before
                    // the integer division by 2. For example, a 240 by 320 canvas at zoomLevel 2
                    // gives 240 and 320, and at zoomLevel 3 gives 120 and 160.
                    navigator.send(Protocol.setZoom(
                            session.speed,
                            navigator.getWidth() * (4 -
                                    session.zoomLevel) / 2,
                            navigator.getHeight() * (4 -
                                    session.zoomLevel) / 2
                    ), false);
                    // The new speed is saved right after the request goes out, so it persists with
                    // the other settings.
                    module.LoginModule.saveSettings(true);
                    break;
                case 16:                                                // If battlefield
                    // If hero is on battlefield
                    if (player.isOnBattlefield()) {
                        // On a battlefield, the enter request is sent before the info window is
                        // shown.
                        navigator.send(Protocol.enterBattle(), false);
                        parent.setScreen(new BattleInfoWindow(navigator, player));

                    }
                    // If hero is not on battlefield
                    else {
                        parent.setScreen(                                    // Display battlefield error
                                new AlertWindow(
                                        "\u0412\u044b \u043d\u0430\u0445\u043e\u0434\u0438\u0442\u0435\u0441\u044c \u043d\u0435 \u043d\u0430 \u043f\u043e\u043b\u0435 \u0431\u043e\u044f",
                                        true
                                )
                        );
                    }

                    break;
            }
        }
    }

    /**
     * The slot background is drawn first. Id 0 draws the plain cursor, ids 1 to 3 draw the cursor
     * turned by TRANS_ROT180, TRANS_ROT270 and TRANS_ROT90, and all other ids draw their loaded icon. Ids 0 to 3 never reach the icon
     * branch, where icon would be null.
     */
    public final void paint(
            Graphics g,
            int screenX,
            int screenY
    ) {
        UiDraw.drawIcon(g, screenX, screenY);

        // If approach action
        if (actionId == 0) {
            g.drawImage(                                          // Draw cursor
                    Icons.cursor,
                    screenX, screenY,
                    Graphics.HCENTER | Graphics.VCENTER
            );
        }
        // If movement action
        else if (actionId > 0 && actionId <= 3) {

            // Holds the Sprite rotation applied to the cursor as drawn for id 0. For example, a 16
            // by 16 cursor at point (100, 50) is drawn from corner (92, 42), so its centre stays
            // on the point.
            int transform;

            // If descending
            if (actionId == 1) {
                transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
            }
            // If walking left
            else if (actionId == 2) {
                transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT270;
            }
            // If walking right
            else {
                transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT90;
            }

            // ImageCache.drawImage is given the top-left corner, so half the cursor size is subtracted
            // to centre the frame on the point, as the anchored drawImage calls do.
            ImageCache.drawImage(                              // Draw transformed cursor
                    Icons.cursor,
                    g,
                    screenX -
                            Icons.cursor.getWidth() / 2,
                    screenY -
                            Icons.cursor.getHeight() / 2,
                    transform
            );
        }
        // If other action
        else {
            // Reached for ids 4 and up, whose icon the constructor loaded; id 16 shows the same
            // image as id 7.
            g.drawImage(                                          // Draw action icon
                    icon,
                    screenX, screenY,
                    Graphics.HCENTER | Graphics.VCENTER
            );
        }
    }

    public final String toString() {
        // Only ids 0 to 16 have a text; a negative or larger id throws
        // ArrayIndexOutOfBoundsException.
        return labels[actionId];
    }

    public final int getSortKey() {
        // Every action item returns the same key, -1, whatever its id.
        return -1;
    }

    /**
     * The move direction: ids 0 to 3 give UP, DOWN, LEFT and RIGHT. All other ids get 0.
     */
    public final int getMoveDirection() {
        int direction;

        switch (actionId) {
            case 0:                                                 // If approaching
                direction = Canvas.UP;
                break;
            case 1:                                                 // If descending
                direction = Canvas.DOWN;
                break;
            case 2:                                                 // If walking left
                direction = Canvas.LEFT;
                break;
            case 3:                                                 // If walking right
                direction = Canvas.RIGHT;
                break;
            default:
                // 0 matches none of the MIDP Canvas game action constants, so callers can tell it
                // apart from the four directions.
                direction = 0;
                break;
        }

        return direction;
    }
}
