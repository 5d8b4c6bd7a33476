package module;

import unnamed.ActionItem;
import unnamed.ActionListener;
import unnamed.AlertWindow;
import unnamed.Animations;
import unnamed.ArrowToggle;
import unnamed.BaseScreen;
import unnamed.BattleListener;
import unnamed.BattleSettings;
import unnamed.BattleState;
import unnamed.BillboardWindow;
import unnamed.Border;
import unnamed.Button;
import unnamed.ChatBox;
import unnamed.ChatMessage;
import unnamed.ChoiceGroup2;
import unnamed.ClanMembersForm;
import unnamed.ClientConfig;
import unnamed.Component;
import unnamed.ComponentGroup;
import unnamed.ConnectingScreen;
import unnamed.DataStore;
import unnamed.ErrorLog;
import unnamed.EventListener;
import unnamed.GameCanvas;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.Icons;
import unnamed.ImageView;
import unnamed.Inventory;
import unnamed.KnapsackWindow;
import unnamed.Label;
import unnamed.MapObject;
import unnamed.PaymentTask;
import unnamed.Protocol;
import unnamed.ReconnectDialog;
import unnamed.ResourceLoader;
import unnamed.ScreenStack;
import unnamed.Separator;
import unnamed.SkillList;
import unnamed.SlotBank;
import unnamed.SlotButton;
import unnamed.SlotItem;
import unnamed.Sprite;
import unnamed.Target;
import unnamed.TextPanel;
import unnamed.Window;
import unnamed.Window2;
import unnamed.WindowLookup;

/**
 * Main game screen: keeps the stack of open windows, builds the in-game menus
 * and handles the server callbacks for duels and clans.
 */
public final class PlayingModule extends BaseScreen implements BattleListener, EventListener, ActionListener {

    // Core game state
    private GameCanvas canvas;
    private GameSession session;
    private ScreenStack screenStack;

    private Hero player;
    private ChatBox chatBox;
    private ClientConfig config;

    // Battle state
    private BattleState battleState2;

    // Top of the open window chain
    private Window currentScreen;

    // Network buffers
    private byte[] buffer;
    private int dataLength;
    private int mapHeight;
    private String currentMapName;

    // Status text
    private String statusText = "";

    private boolean inGame = false;
    private int keyRepeatCount = 0;
    private int counter = 0;
    private int mapChunkIndex;
    private int expectedWorldLandImages;
    int battleIndex;
    String statusText2 = "";

    /** Clears the world state and reloads the player's sprites. */
    private void resetWorld() {
        inGame = false;
        session.setTarget((Target) null);
        session.reset();
        player.clearState();
        player.getInventory().items.removeAllElements();
        if (player.getFollower() != null) {
            player.getFollower().reset();
        }
        Animations.clearAll();
        if (chatBox != null) {
            chatBox.clear();
        }
        // The cache is cleared and the loader reset before the player's sprites are loaded again,
        // so the player stays drawable after the world is cleared.
        ResourceLoader.instance.clearCache();
        ResourceLoader.instance.reset();
        Sprite[] sprites = player.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            ResourceLoader.instance.load(sprites[i], true);
        }
        player.refresh();
    }

    /**
     * Opens a window on top of the current ones. Nothing opens while the
     * disconnect alert is shown; while connecting, only the reconnect window
     * or a window named "RECONNECTING" gets through.
     */
    private void pushScreen(Window window) {
        // The first window becomes the root without any checks. The disconnect alert and
        // connecting rules only apply once a chain exists.
        if (currentScreen == null) {
            currentScreen = window;
            return;
        }
        AlertWindow disconnectAlert = (AlertWindow) findScreen("Сеть отключений");
        if (disconnectAlert != null) {
            return;
        }
        // While the top window is the connecting screen, only a ReconnectDialog or a window named
        // "RECONNECTING" is appended. Anything else is dropped silently.
        if (!window.name.equals("RECONNECTING") && currentScreen instanceof ConnectingScreen
                && !(window instanceof ReconnectDialog)) {
            return;
        }
        currentScreen.append(window);
    }

    public final void openWindow(Window window) {
        pushScreen(window);
    }

    /** Replaces the whole window chain unless the disconnect alert is shown. */
    private void setRootScreen(Window window) {
        AlertWindow disconnectAlert = (AlertWindow) findScreen("Сеть отключений");
        if (disconnectAlert == null) {
            // This discards the whole existing chain, not just the top window.
            currentScreen = window;
        }
    }

    /** Puts the window in place of the open window with the given name. */
    private boolean replaceScreen(Window window, String name) {
        // Only the first window with a matching name is replaced. If no window matches, nothing is
        // added and false is returned.
        for (Window node = currentScreen; node != null; node = node.getNext()) {
            if (node.name.equals(name)) {
                Window next = node.getNext();
                Window previous = node.getPrevious();
                // A match with no previous window is the root, so the new window becomes the root.
                if (previous == null) {
                    currentScreen = window;
                } else {
                    previous.setNext(window);
                }
                node.relink(next);
                return true;
            }
        }
        return false;
    }

    public final Window findScreen(String name) {
        return WindowLookup.find(currentScreen, name);
    }

    /** Sends the enter-game request and restores the saved settings; failures are reported with the last step reached. */
    public final void enterGame() {
        // The step value is put into the error tag. For example, "PM,enterGame:2" means the enter
        // request was sent but loading record 3 failed.
        int step = 0;
        try {
            ResourceLoader.instance.attach(getLoadingScreen());
            step = 1;
            getLoadingScreen().setText("Готовы вступить в игру");
            getLoadingScreen().setStep(4);
            getLoadingScreen().setStepCount(10);
            canvas.send(Protocol.buildEnterGame(player.getId(), currentMapName, "WDJNBBUF240x320"), true);
            step = 2;
            DataStore store = DataStore.instance;
            // A missing record is skipped, and the defaults in config stay as they are.
            if (store.getRecord(3) != null) {
                config.load(store.getRecord(3).decode(store));
            }
            step = 3;
            if (store.getRecord(6) != null) {
                config.loadExtra(store.getRecord(6).decode(store));
            }
            step = 4;
            onEntered();
        } catch (Throwable e) {
            ErrorLog.report(e, new StringBuffer().append("PM,enterGame:").append(step).toString());
        }
    }

    private Window buildMainMenu() {
        return createListMenu("Главное меню",
                new String[]{"магазин",
                        "Рюкзак и оборудование",
                        "Информация персонажа",
                        "Магические умения",
                        "Все задачи",
                        "Ближайщие телепорты",
                        "Карта Информации",
                        "Общественные отношения",
                        "Чат",
                        "Настройки системы"},
                new MenuListHandler(this));
    }

    /**
     * Creates the keypad shortcut menu: twelve buttons in a grid of at most
     * three columns, each also bound to its keypad key (1-9, *, 0, #).
     *
     * @return The shortcut menu window
     */
    private Window buildSpecialKeysMenu() {
        String[] labels = new String[]{
                "1 деятельности",
                "2 BUFF",
                "3 задачи",
                "4 выражения",
                "5 сообщений",
                "6 Рейтинг",
                "7 КЛАН",
                "8 говорить",
                "9 GM",
                "* Пополнение",
                "0 Молл",
                "# Помощь"
        };
        // These are the character codes of '1' to '9', '*', '0' and '#', in the same order as the
        // labels, so each button is also triggered by its keypad key.
        int[] keyCodes = new int[]{
                49, 50, 51, 52, 53, 54, 55, 56, 57, 42, 48, 35
        };
        MainMenuHandler listener = new MainMenuHandler(this);
        Button[] buttons = new Button[labels.length];
        int maxButtonWidth = 0;

        // Create buttons
        for (int i = 0; i < buttons.length; i++) {
            // Button commands run from 1 to 12 in label order. The back button below uses 51,
            // outside that range.
            buttons[i] = new Button(labels[i], listener, 1 + i);
            if (maxButtonWidth < buttons[i].getWidth()) {
                maxButtonWidth = buttons[i].getWidth();
            }
        }

        // Columns are capped at three. With twelve buttons, any of 1, 2 or 3 columns divides
        // evenly, so the integer division below leaves no button without a row. Example: a
        // 240-pixel canvas and a 60-pixel widest button give 214 / 60 = 3 columns and 4 rows.
        int columns = ((canvas.getWidth() - 26) / maxButtonWidth);
        if (columns > 3) {
            columns = 3;
        }
        int rows = buttons.length / columns;
        int windowWidth = 0 + 8 + maxButtonWidth * columns + 8;
        int windowHeight = 0 + 5 + 8 + buttons[0].getHeight() * rows + 8;
        // Shift binds looser than minus, so this is (canvas - window) / 2, which centres the
        // frame. Example: 240 - 196 = 44, so x = 22.
        Window2 frame = new Window2(canvas.getWidth() - windowWidth >> 1, canvas.getHeight() - windowHeight >> 1, windowWidth, windowHeight);
        frame.setStyle(0);
        frame.setFrameColor(-1);
        frame.setFocusColor(-1);
        ComponentGroup content = new ComponentGroup(0 + 8, 0 + 8, frame.getContentWidth(), frame.getHeight() - 16);

        // Setup button layout and keyboard shortcuts
        for (int i = 0; i < buttons.length; i++) {
            content.addChild(buttons[i]);
            frame.addHandler(keyCodes[i], buttons[i]);
        }

        // Back button
        frame.addHandler(-7, new Button("", listener, 51));
        Border border = new Border(rows, columns);
        border.visible = false;
        content.setLayout(border);
        frame.add(content);
        frame.reset();
        return frame;
    }

    /**
     * Creates a generic menu list with buttons.
     *
     * @param title  Menu title
     * @param labels Button labels
     * @param parent Action listener for menu button callbacks
     * @return The menu window
     */
    public final Window createListMenu(String title, String[] labels, ActionListener parent) {
        ChoiceGroup2 list = new ChoiceGroup2(0, 0, labels);
        list.setX(8);
        list.setY(40);
        list.setWrap(true);
        list.init();
        list.setListener(parent);

        // Adjust list height if needed
        int maxHeight = canvas.getHeight() - (0 + 32 + 16) - 5 - 15;
        if (list.getHeight() > maxHeight) {
            list.setHeight(maxHeight);
        }
        list.setCaption(title);

        // Calculate window dimensions with padding
        int windowWidth = 0 + 8 + list.getWidth() + 8;
        int windowHeight = list.getHeight() + 40 + 8;

        // Create centered menu window
        Window2 frame = new Window2(canvas.getWidth() - windowWidth >> 1, canvas.getHeight() - windowHeight >> 1, windowWidth, windowHeight);
        frame.setTitle(title);
        frame.setStyle(3);
        frame.setFrameColor(-1);
        frame.setFocusColor(-1);
        frame.modal = true;

        frame.add(list);

        // Right soft key closes the menu
        frame.addHandler(-7, new Button("", this, 53));
        frame.clearFocus();
        return frame;
    }

    /**
     * Sends a status message to the server and shows an alert that closes
     * itself after three seconds.
     *
     * @param messageType Server message type code (also used as the alert's name)
     * @param message     Message text to display
     */
    public final void showTimedMessage(int messageType, String message) {
        canvas.send(Protocol.buildStatus(messageType), true);
        AlertWindow alert = new AlertWindow(message);
        alert.setTimeout(3000);
        // The alert is named after the decimal message type. For example, type 12 can be found
        // again with findScreen("12").
        alert.name = new StringBuffer().append(messageType).append("").toString();
        PlayingModule self = this;
        pushScreen(alert);
    }

    /** Builds the window for assigning items and skills to the number keys. */
    public final Window buildHotkeyWindow() {
        Window2 frame = new Window2("На кнопки", 2, 1);
        TextPanel description = new TextPanel(frame.getContentWidth(), 240);
        ComponentGroup grid = new ComponentGroup(8, 40, frame.getContentWidth(), 78);
        // The grid is three rows of nine cells: the header row and two slot rows. Each row starts
        // with a label cell followed by eight slot cells, so this layout fits sixteen slots.
        grid.setLayout(new Border(3, 9));
        // The digit image is a strip of ten equal-width cells. The loop below shows cells 1 to 8
        // as column headers.
        int keyWidth = Icons.digitKeys.getWidth() / 10;
        int height = Icons.digitKeys.getHeight();

        // Header row: digit key images 1-8
        grid.addChild(new Label(""));
        for (int i = 1; i <= 8; i++) {
            grid.addChild(new ImageView(Icons.digitKeys, keyWidth * i, 0, keyWidth, height));
        }
        SlotItem[] slots = SlotBank.instance.getSlots();
        SkillList skills = new SkillList(1, player, session.getSkills());
        KnapsackWindow backpack = new KnapsackWindow(GameSession.getInstance().getBackpack(), "Рюкзак", 1, canvas);
        // A row icon is inserted before slots 0 and 8, which keeps each slot row to eight slots
        // under the digit headers.
        for (int i = 0; i < slots.length; i++) {
            if (i == 0) {
                grid.addChild(new Label(Icons.firstRowIcon));
            } else if (i == 8) {
                grid.addChild(new Label(Icons.secondRowIcon));
            }
            grid.addChild(new SlotButton(i, slots, description, skills, backpack, canvas.getKeypad()));
        }
        ArrowToggle toggle = new ArrowToggle("Откройте цифровой кнопку со стрелкой");
        toggle.setChecked(SlotBank.instance.expanded);
        toggle.setListener(this);
        toggle.setX(frame.getContentWidth() - toggle.getWidth() >> 1);
        toggle.setY(grid.getY() + grid.getHeight());
        toggle.attachTo(grid);
        Separator topLine = new Separator(toggle.getY() + toggle.getHeight(), frame.getWidth());
        Separator bottomLine = new Separator(frame.getHeight() - Window2.footerHeight - 16, frame.getWidth());
        description.setX(8);
        description.setY(topLine.getY() + 8);
        description.setHeight(bottomLine.getY() - description.getY());
        description.setTextColor(16777215);
        frame.add(grid);
        frame.add(toggle);
        frame.add(topLine);
        frame.add(description);
        frame.add(bottomLine);
        frame.add(frame.createFooter("Нажмите[#], чтобы панель", Window2.footerHeight));
        frame.reset();
        frame.addHandler(-7, new Button("", this, 51));
        return frame;
    }

    /** Handles menu buttons and the arrow-key toggle of the hotkey window. */
    public final void onMenuAction(Component source) {
        if (source instanceof Button) {
            switch (((Button) source).getCommand()) {
                case 50:
                    openSelected();
                    return;
                case 51:
                    closeMenus();
                    return;
                case 52: {
                    // The button's data must be a MapObject; any other data makes this cast throw.
                    MapObject target = (MapObject) source.getData();
                    player.walkTo(target.getX(), target.getY(), session.getWorld(), false, player.getWalkSpeed());
                    GameSession.getInstance().showNotice("Прерванный следить!");
                    closeMenus();
                    return;
                }
                case 53:
                    source.getWindow().closeWindow();
                    return;
                case 57:
                    openSelected();
                    return;
                case 61:
                    openSecondary();
                    return;
                case 70:
                    new PaymentTask(GameLoader.installInfo, new StringBuffer().append(GameLoader.channelCode).append('\n').append(AccountScreen.login).append('\n').append(AccountScreen.password).toString(), 1, 0, false).start();
                    closeMenus();
                    break;
                default:
                    break;
            }
        } else if (source instanceof ArrowToggle) {
            // Turning the toggle on overwrites slots 9, 11, 13 and 15 with the four arrow actions,
            // whatever they held before. Turning it off clears every action with id below 4 from
            // any slot, including ones the player placed elsewhere.
            SlotItem[] slots = SlotBank.instance.getSlots();
            if (((ArrowToggle) source).isChecked()) {
                SlotBank.instance.expanded = true;
                slots[9] = new ActionItem(0);
                slots[15] = new ActionItem(1);
                slots[11] = new ActionItem(2);
                slots[13] = new ActionItem(3);
            } else {
                SlotBank.instance.expanded = false;
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] instanceof ActionItem) {
                        ActionItem action = (ActionItem) slots[i];
                        if (action.getActionId() < 4) {
                            slots[i] = SlotItem.empty;
                        }
                    }
                }
            }
            // Runs on both branches so the slot display follows the new contents.
            SlotBank.instance.refresh();
        }
    }

    /** Shows the server's message when the result code is not zero. */
    public final void onChatMessage(byte chatMode, String chatMessage) {
        String str2 = chatMessage;
        // A result code of zero is ignored entirely. Any other code disables the session before
        // the alert is shown.
        if (chatMode != 0) {
            session.disable();
            PlayingModule self = this;
            pushScreen(new AlertWindow(str2, true));
        }
    }

    /**
     * Handles a duel invitation: refused when invitations are off, answered
     * as busy while another dialog is open, otherwise asks the player.
     */
    public final void onChallengeRequest(int challengerId, String challengerName) {
        // When invitations are off, the challenger gets no reply. Only a local line is added to
        // the battle settings text.
        if (!GameSession.getInstance().fastMode) {
            BattleSettings.clear();
            BattleSettings.addLine(new StringBuffer().append(challengerName).append("Приглашаем Вас, взаимное обучение, были защищены.").toString());
        } else if (!session.isActive()) {
            session.enable();
            AlertWindow alert = new AlertWindow(new StringBuffer().append(challengerName).append("Запрос пвп").toString(), 2);
            ChoiceHandler l1 = new ChoiceHandler(this, challengerId);
            Button b11 = new Button("Соглашаться", l1, 0);
            Button b2 = new Button("Отказ", l1, 1);
            alert.setButtons(b11);
            alert.setButtons(b2);
            // If the player does not answer within 30 seconds, TimeoutHandler is called with the
            // challenger's id.
            alert.setTimeout(30000);
            alert.setOnTimeout(new TimeoutHandler(this, challengerId));
            pushScreen(alert);
        } else {
            new StringBuffer().append("i'm busy!!! ").append(challengerName).toString();
            // Code 2 tells the challenger the player is busy. This is sent straight away, without
            // asking the player.
            canvas.send(Protocol.buildResponse((byte) 2, challengerId), false);
        }
    }

    /**
     * Shows why the other player did not accept the duel (1 = declined,
     * other non-zero codes = busy).
     */
    public final void onDeclineMessage(byte declineType, String challengerName) {
        // A decline type of zero does nothing. Type 1 means declined; every other value is shown
        // as busy.
        if (declineType != 0) {
            if (declineType == 1) {
                String declineMsg = new StringBuffer().append(challengerName).append("Продемонстрировать свое неприятие приглашение!").toString();
                session.disable();
                BattleSettings.clear();
                BattleSettings.addLine(declineMsg);
                return;
            }
            String str = new StringBuffer().append(challengerName).append("Другие занят!").toString();
            session.disable();
            BattleSettings.clear();
            BattleSettings.addLine(str);
        }
    }

    /**
     * Shows the duel countdown (3, 2, 1, start) above the player and starts
     * the player's countdown animation.
     */
    public final void showDemoReport(int reportId) {
        GameSession.getInstance().enable();
        Inventory items = player.getInventory();
        // The four lines are offset 0, -10, -20 and -30, so they stack upward above the player.
        ChatMessage m3 = new ChatMessage("Продемонстрировать свой отсчет 3", 16777215);
        items.add(m3);
        ChatMessage m2 = new ChatMessage("Продемонстрировать свой отсчет 2", 16777215);
        m2.yOffset = -10;
        player.getInventory().add(m2);
        ChatMessage m1 = new ChatMessage("Продемонстрировать свой отсчет 1", 16777215);
        m1.yOffset = -20;
        player.getInventory().add(m1);
        ChatMessage mGo = new ChatMessage("Начало", 16777215);
        mGo.yOffset = -30;
        player.getInventory().add(mGo);
        // The animation runs for 3500 ms, with reportId passed as its second parameter.
        player.animate(new int[]{0, reportId}, 3500);
    }

    /**
     * Shows the duel result and clears the player's state.
     *
     * @param playerWon true if player won, false if lost
     * @param message   Name of the opponent
     */
    public final void showDuelResult(boolean playerWon, String message) {
        String resultMessage;
        if (playerWon) {
            resultMessage = new StringBuffer().append("Вы демонстрируете свою победу над").append(message).append(" !").toString();
        } else {
            resultMessage = new StringBuffer().append("Вы потеряли продемонстрировать свою").append(message).append(" !").toString();
        }
        // Clears the busy flag set when the duel was accepted, so new invitations can be answered
        // again.
        session.disable();
        PlayingModule self = this;
        pushScreen(new AlertWindow(resultMessage, true));
        player.clearState();
    }

    /** Passes the clan member list to the clan window, if it is open. */
    public final void updateClanPlan(String[] memberNames, int[] memberJobs, int[] memberRanks, int[] memberPoints, boolean[] memberOnline, int[] memberIds, int[] memberNgs, long[] memberLevels, int listLength) {
        ClanMembersForm members = (ClanMembersForm) findScreen("Клан окно");
        if (members != null) {
            members.showMembers(memberNames, memberJobs, memberRanks, memberPoints, memberOnline, memberIds, memberNgs, memberLevels, listLength);
        }
    }

    /**
     * Shows clan information in the clan window if it is open, otherwise in
     * the ranking window ("Топ") if that is open.
     */
    public final void updateClanInfo(String name, String leader, int level, int memberCount, String notice, String message, int threadCount, int threadRank) {
        // Only one window receives the info. The clan window is used if it is open, and the
        // ranking window only when it is not.
        ClanMembersForm members = (ClanMembersForm) findScreen("Клан окно");
        if (members != null) {
            members.msg = message;
            members.showClanInfo(name, leader, level, memberCount, notice, threadCount, threadRank);
            return;
        }
        BillboardWindow top = (BillboardWindow) findScreen("Топ");
        if (top != null) {
            top.text = message;
            top.showClanInfo(name, leader, level, memberCount, notice, threadCount, threadRank);
        }
    }

    /**
     * Clan creation callback from server.
     *
     * If error code is 0 (success), shows "Клан успешно создан" (Clan created successfully).
     * Otherwise shows the server-provided error message.
     *
     * @param errorCode    server response code (0 = success)
     * @param errorMessage server-provided error text (used when errorCode != 0)
     */
    public final void onClanCreated(byte errorCode, String errorMessage) {
        // On success the server's text is replaced, so the message parameter is only shown for
        // non-zero codes.
        if (errorCode == 0) {
            errorMessage = "Клан успешно создан";
        }
        PlayingModule self = this;
        pushScreen(new AlertWindow(errorMessage));
    }

    /**
     * Handles a clan invitation: refused when invitations are off; otherwise,
     * unless another dialog is open, saves the inviter's name and asks the player.
     */
    public final void onClanInvite(String invitingPlayer, String clanName) {
        if (!GameSession.getInstance().showNames) {
            BattleSettings.clear();
            BattleSettings.addLine(new StringBuffer().append(invitingPlayer).append("Приглашаем Вас на вступление в профсоюзы, был экран.").toString());
            return;
        }
        // Unlike a duel request, an invite arriving while busy is dropped without any reply. The
        // busy flag is also not set here.
        if (!session.isActive()) {
            // Each new invite that gets through overwrites the inviter's name stored here.
            statusText2 = invitingPlayer;
            String str = new StringBuffer().append("Игроки").append(invitingPlayer).append("Приглашаем Вас присоединиться к клану").append(clanName).append(" 。").toString();
            AlertWindow alert = new AlertWindow(str, 2);
            ClanInviteHandler l = new ClanInviteHandler(this);
            Button b1 = new Button("Соглашаться", l, 0);
            Button b2 = new Button("Отказ", l, 1);
            alert.setButtons(b1);
            alert.setButtons(b2);
            pushScreen(alert);
        }
    }

}
