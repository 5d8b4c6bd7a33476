/*
 * Runs the pre-game flow of login, registration, server choice and character selection or
 * creation, building each stage as a Window kept in currentScreen, to which key, pointer and paint
 * events are forwarded. Network replies arrive through the ConnectionListener callbacks, which
 * either swap in a new screen or lay a dialog over the current one. User input arrives through
 * onAction, which dispatches first by component type and then by the button's command number.
 * Static fields carry the credentials, ticket, chosen server and friend preset across instances,
 * and loadSettings and saveSettings persist them with the session options in record 1. A full pass
 * runs login layer, login reply, server list, game layer, character list and enter-world reply,
 * which hands control to PlayingModule.
 */
package module;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ActionListener;
import unnamed.AlertWindow;
import unnamed.AppearancePreview;
import unnamed.BaseScreen;
import unnamed.CanvasScreen;
import unnamed.GridLayout;
import unnamed.Button;
import unnamed.Hero;
import unnamed.CharacterList;
import unnamed.CheckBox;
import unnamed.ChoiceField;
import unnamed.Component;
import unnamed.ComponentGroup;
import unnamed.Effect;
import unnamed.EffectRegistry;
import unnamed.ConnectionListener;
import unnamed.Fonts;
import unnamed.TitledWindow;
import unnamed.GameSession;
import unnamed.IoUtils;
import unnamed.ItemFactory;
import unnamed.ItemSelector;
import unnamed.ItemSource;
import unnamed.Label;
import unnamed.Layer;
import unnamed.TextBlock;
import unnamed.ListModel;
import unnamed.ColumnTable;
import unnamed.Message;
import unnamed.NumberField;
import unnamed.ChoiceList;
import unnamed.SmsSender;
import unnamed.Protocol;
import unnamed.RecordStorage;
import unnamed.ScalingLayout;
import unnamed.ServerInfo;
import unnamed.TableListener;
import unnamed.TextInputItem;
import unnamed.UiDraw;
import unnamed.UnitInfo;
import unnamed.Window;

/**
 * 登录界面：登录、注册、服务器列表、角色选择与创建。
 */
public final class LoginModule extends BaseScreen
        implements ItemSource, CanvasScreen, ConnectionListener,
                   ActionListener, ListModel, TableListener
{
    // ── 服务器状态 ──
    private static final String[] statusNames = new String[] {
        "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c",
        "\u0425\u043e\u0440\u043e\u0448\u043e", "\u0417\u0430\u043d\u044f\u0442\u043e",
        "\u041f\u043e\u043b\u043d\u044b\u0439", "\u0411\u043b\u0438\u0437\u043a\u043e"
    };
    /**
     * Parallel to statusNames and indexed by ServerInfo.status, so buildServerListScreen expects
     * every server status to be 0 to 4 and colours column 2 of that row with the matching entry.
     */
    private static final int[] statusColors = new int[] {
        0x00FF00, 0xFFF600, 0xF9A117, 0xFF0000, 0xAAAAAA
    };

    // ── 账号信息 ──
    public static String login = "";
    /**
     * Current credentials, shared by every instance. They are written by loadSettings,
     * onLoginResult, onRegisterResult and onPasswordChanged, prefill the login and password-change
     * forms, and go into the server-list, game-login, player-query and delete requests.
     */
    public static String password = "";
    /**
     * Last credentials read from or written to the record; saveSettings(false) writes these
     * instead of login and password, so an unchecked save box keeps the previously stored pair on
     * disk.
     */
    private static String storedLogin = "";
    private static String storedPassword = "";
    /**
     * Filled from the key argument of a successful onLoginResult.
     */
    public static String sessionKey = "";

    /** 当前选中的角色索引（跨屏幕共享） */
    private static int selectedPlayerIndex;

    // ── 屏幕引用 ──
    private GameControl display;
    /** 当前活动界面指针 */
    private Window currentScreen;

    // ── 输入框 ──
    private NumberField loginField;
    /**
     * Created by buildLoginScreen; onLoginResult, onRegisterResult and the login-screen commands
     * read them, so those paths assume the login screen has been built at least once.
     */
    private NumberField passwordField;
    private NumberField nameField;
    private NumberField regPasswordField;
    private NumberField regRepeatField;
    /**
     * The four password-change inputs exist only after command 23 has built that form; command 24
     * and onPasswordChanged read them.
     */
    private NumberField loginInput;
    private NumberField oldPasswordInput;
    private NumberField newPasswordInput;
    private NumberField repeatPasswordInput;
    private TextInputItem nicknameField;
    /**
     * One checkbox reused by every login screen. Its state picks saveSettings(true) or
     * saveSettings(false) after login, character selection and character creation, and
     * buildLoginScreen sets it checked each time it builds the form.
     */
    private CheckBox savePasswordBox = new CheckBox("\u043f\u0430\u0440\u043e\u043b\u044c");

    /**
     * Auto-advance flag taken from the constructor. While true, onServerListReceived connects to
     * the preselected row and onPlayersReceived enters with the selected slot. Every failure
     * callback clears it, and opening the manual creation form clears it too.
     */
    private boolean loginRequested;

    // ── 创建角色参数 ──
    private boolean registering;
    /**
     * Built by buildCreateCharacterScreen; onAction reads their selected indexes as race, class
     * and gender when rebuilding the preview and when sending command 4.
     */
    private ChoiceField raceChoice;
    private ChoiceField classChoice;
    private ChoiceField genderChoice;
    /**
     * Replaced on each creation-form build and refilled from careerDescriptions whenever the class
     * choice changes.
     */
    private TextBlock descriptionBox;
    /**
     * Rebuilt by buildServerListScreen; its selected row indexes servers directly, so rows must
     * stay in the same order as the servers array.
     */
    private ColumnTable serverList;
    /**
     * Indexed [class index][gender index]. Some entries are empty arrays, and the gender lock in
     * onAction keeps each class/gender pair on a non-empty entry.
     */
    private byte[][][] appearanceTable;
    /**
     * Model id per class index, read as classIds[classChoice index]; for example class index 2
     * gives model 4 and class index 4 gives model 3.
     */
    private byte[] classIds;
    /**
     * Null until the first start(); afterwards one description per class index, or five empty
     * strings when the resource cannot be read.
     */
    private String[] careerDescriptions;
    /**
     * Receives a freshly built Hero on every choice-field change so the preview follows the
     * current class, gender and appearance.
     */
    private AppearancePreview appearancePreview;

    // ── 自动注册/创角参数 ──
    private String generatedLogin;
    /**
     * Password chosen by auto-registration; a retry after result 1 keeps this value and
     * regenerates only the login.
     */
    private String generatedPassword;
    /**
     * Name sent for an automatically created character: a fixed prefix plus an 8-character token,
     * regenerated on each attempt.
     */
    private String pendingName;
    /**
     * Class and gender chosen when the first empty slot is hit during auto-registration;
     * onCreateResult reuses them on a retry.
     */
    private byte randomClass;
    private byte randomGender;
    /**
     * Selects the start() route: 1 only queries characters, 2 opens registration, and any other
     * value opens the login form.
     */
    private byte mode;

    /** 角色创建成功后置位，用于自动选中新角色 */
    private boolean playersLoaded;
    /** 当前角色数据 */
    private Hero[] players;
    /**
     * Filled by onServerListReceived and never resized afterwards; the server-list rows are built
     * from it in the same order.
     */
    private ServerInfo[] servers;
    /**
     * Rebuilt on each character-list build with exactly five entries, null for empty slots.
     */
    private CharacterList playerList;
    /** 登录服务器返回的票据 */
    public static String loginTicket = "";
    /** 当前选中服务器对象 */
    public static ServerInfo selectedServer;

    /**
     * Set when registration reports a friend's server. It drives the row preselection in the
     * server list and the one-time warning in onSelectionChanged.
     */
    private static boolean hasFriendPreset;
    /**
     * True only when hasFriendPreset is set and presetIndex lies inside Fonts.raceNames, so
     * Fonts.raceNames[presetIndex] can be indexed wherever this flag is checked.
     */
    private static boolean presetValid;
    /**
     * Friend data from onRegisterResult; serverName is matched against server names by equals, and
     * presetIndex indexes Fonts.raceNames only while presetValid holds.
     */
    private static String serverName;
    private static String friendName;
    private static String characterName;
    private static int presetIndex;

    /** 当前选中角色对象 */
    private Hero selectedPlayer;
    /**
     * Time of the last heartbeat; it starts at 0, so the first tick after construction always
     * sends one.
     */
    private long lastPollTime;

    // ── 构造函数 ──────────────────────────────────────────────

    /**
     * 构造函数。
     *
     * @param display      GameCanvas 实例
     * @param autoLogin    是否自动登录
     * @param mode    0=登录, 1=查询角色, 2=注册
     */
    public LoginModule(GameControl display, boolean autoLogin,
                byte mode)
    {
        // 按职业、性别索引的默认外观数据
        this.appearanceTable = new byte[][][] {
            { {8, 10, 3, 1, 1, 6, 0, 0}, new byte[0] },
            { {4, 5, 2, 0, 0, 7, 0, 0}, {5, 4, 2, 2, 0, 0, 1, 0} },
            { new byte[0], {5, 6, 5, 0, 0, 0, 0, 0} },
            { {6, 10, 4, 1, 1, 4, 0, 0}, {6, 8, 3, 1, 2, 4, 0, 0} },
            { {5, 4, 5, 1, 1, 7, 0, 0}, {4, 5, 6, 1, 1, 7, 0, 0} }
        };

        // classIds follows the same class order as appearanceTable and careerDescriptions, five
        // entries each.
        this.classIds = new byte[] { 1, 2, 4, 5, 3 };
        this.careerDescriptions = null;
        this.lastPollTime = 0L;
        this.display = display;
        // Only the flag is stored here; the connection and screens are set up later by start().
        this.loginRequested = autoLogin;
        this.mode = mode;
    }

    // ── BaseScreen 生命周期 ──────────────────────────────────

    /**
     * 屏幕启动。
     * <p>
     * 根据 mode 路由到对应界面：
     * <ul>
     *   <li>0 → 登录界面</li>
     *   <li>1 → 发送查询角色请求</li>
     *   <li>2 → 注册界面</li>
     * </ul>
     */
    public final void start() {
        // The base screen is cleared before this instance is installed, so this instance, and not
        // any earlier screen, receives the canvas callbacks.
        this.display.setBaseScreen(null);
        this.display.setBaseScreen(this);
        // From here on every network reply and error reaches this instance's callbacks.
        this.display.setConnectionListener(this);
        // Descriptions are loaded only once per instance, and a failed load is replaced by empty
        // strings instead of propagating.
        if (this.careerDescriptions == null) {
            try {
                byte[] data = IoUtils.readResource(this.display, "/careerinfo.dat");
                // The resource is decoded as UTF-8 and split on the separator token, giving one
                // description per class index in Fonts.jobNames order.
                this.careerDescriptions = UiDraw.splitString(new String(data, "UTF-8"), "$sqage$");
            } catch (Throwable t) {
                // Five empty strings keep careerDescriptions[classIndex] valid for class indexes 0
                // to 4 on the creation screen.
                this.careerDescriptions = new String[] { "", "", "", "", "" };
                IoUtils.logError(t, "\u041f\u0440\u043e\u0447\u0438\u0442\u0430\u0439\u0442\u0435 \u043e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u0430 \u043a\u0430\u0440\u044c\u0435\u0440\u044b \u043e\u0448\u0438\u0431\u043a\u0438");
            }
        }

        // Mode 1 builds no screen and skips auto-login; currentScreen stays as it is until
        // onPlayersReceived builds the character list. The request goes through send, the game
        // connection, not the login layer.
        if (mode == 1) {
            display.send(
                Protocol.queryPlayers(login, loginTicket),
                true
            );
            return;
        }

        // Both branches open the login layer only when none exists, so reusing an open layer does
        // not reconnect.
        if (mode == 2) {
            // 连接登录服务器
            if (display.getLayer() == null) {
                display.openLoginLayer(
                    GameLoader.serverUrl,
                    GameLoader.clientId,
                    GameLoader.serverId
                );
            }
            // Registration form for mode 2; sendRegisterRequest later needs currentScreen set here
            // to show its wait dialog.
            this.currentScreen = this.buildRegisterScreen();
        } else {
            if (display.getLayer() == null) {
                display.openLoginLayer(
                    GameLoader.serverUrl,
                    GameLoader.clientId,
                    GameLoader.serverId
                );
            }
            // Any mode other than 1 or 2 lands on the login form.
            this.currentScreen = this.buildLoginScreen();
        }

        // 自动登录：无账号时自动注册，否则直接登录
        if (this.loginRequested) {
            // With no stored credentials, auto-login becomes auto-registration: an 8-character
            // login and 6-character password are generated, registering is set, and
            // onRegisterResult logs in with them on success.
            if (login == null || password == null
                    || login.length() <= 0
                    || password.length() <= 0)
            {
                this.registering = true;
                this.generatedLogin = generateToken(8);
                this.generatedPassword = generateToken(6);
                // Checked so the generated credentials are written to the record once a character
                // is selected.
                this.savePasswordBox.setChecked(true);
                this.sendRegisterRequest(this.generatedLogin, this.generatedPassword);
                return;
            }
            // With stored credentials, a synthetic command-2 button runs the same length check and
            // login request as a manual press.
            this.onAction(new Button("", this, 2));
        }
    }

    // ── Window 代理 ──

    public final void setScreen(Window screen) {
        this.currentScreen = screen;
    }

    public final void clearScreen() {
        this.currentScreen = null;
    }

    public final void onKeyPressed(int keyCode) {
        if (this.currentScreen != null) {
            // The second argument is 1 for a press and 0 for a release; events are dropped while
            // no screen is set.
            this.currentScreen.setKeyState(keyCode, 1, true);
        }
    }

    public final void onKeyReleased(int keyCode) {
        if (this.currentScreen != null) {
            this.currentScreen.setKeyState(keyCode, 0, true);
        }
    }

    public final void onKeyRepeated(int keyCode) {}

    public final void paint(Graphics g) {
        if (this.currentScreen != null) {
            this.currentScreen.paintAll(g);
        }
    }

    public final void tick(long deltaTime) {
        long now = System.currentTimeMillis();
        // Sends a heartbeat once more than 5000 ms have passed. With ticks at 0, 3000 and 6000 ms
        // after the last send, only the 6000 ms tick sends.
        if (now - this.lastPollTime > 5000L) {
            this.lastPollTime = now;
            // The heartbeat uses the login layer while it is open, and otherwise the game
            // connection through send.
            if (this.display.getLayer() != null) {
                this.display.sendLayer(
                    Protocol.heartbeat(IoUtils.getTime(), (short)0),
                    true
                );
            } else {
                this.display.send(
                    Protocol.heartbeat(IoUtils.getTime(), (short)0),
                    true
                );
            }
        }
    }

    // ── ConnectionListener 网络回调 ──────────────────────────────

    public final void onError(int errorCode) {
        // Connection failure: the error code is shown inside brackets in the alert text.
        AlertWindow dialog = new AlertWindow(
            new StringBuffer()
                .append("\u041d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435[\u043a\u043e\u0434 =")
                .append(errorCode)
                .append("]")
                .toString(), 1
        );
        // Command 11 on the alert's button returns to MainMenu when it is dismissed.
        dialog.setButtons(new Button("\u041e\u043a\u0435\u0439", this, 11));
        // If no screen exists yet, as in mode 1 before any reply, the alert itself becomes the
        // screen so it can still be painted and dismissed.
        if (this.currentScreen != null) {
            this.currentScreen.replaceDialog(dialog);
        } else {
            this.currentScreen = dialog;
        }
        // Both connections are closed and both auto flags are cleared, so no later reply continues
        // an automatic login or registration.
        this.display.closeLoginLayer();
        this.display.closeGameLayer();
        this.loginRequested = false;
        this.registering = false;
    }

    public final void onConnectionLost() {
        // Same recovery as onError: an alert whose button returns to MainMenu, both layers closed
        // and both auto flags cleared.
        AlertWindow dialog = new AlertWindow("\u0421\u0435\u0442\u044c \u043f\u0440\u043e\u043f\u0430\u043b\u0430!", 1);
        dialog.setButtons(new Button("\u041e\u043a\u0435\u0439", this, 11));
        if (this.currentScreen != null) {
            this.currentScreen.replaceDialog(dialog);
        } else {
            this.currentScreen = dialog;
        }
        this.display.closeLoginLayer();
        this.display.closeGameLayer();
        this.loginRequested = false;
        this.registering = false;
    }

    public final void onMessage(Message msg) {
        if (this.currentScreen != null) {
            // Action 51 only closes the alert. Codes 19 and 61443 (0xF003) instead use action 11,
            // which closes both layers and leads back to MainMenu.
            int action = 51;
            switch (msg.code) {
                case 19:
                case 61443:
                    action = 11;
                    break;
            }
            // The message code is appended in hexadecimal; for example code 19 appears as 13.
            AlertWindow dialog = new AlertWindow(
                new StringBuffer()
                    .append("\u0421\u0435\u0440\u0432\u0435\u0440 \u0437\u0430\u043d\u044f\u0442, \u043f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u0435\u0449\u0435 \u0440\u0430\u0437 \u043f\u043e\u0437\u0436\u0435.(0x")
                    .append(Integer.toHexString(msg.code))
                    .append(")")
                    .toString(), 1
            );
            dialog.setButtons(new Button("\u041e\u043a\u0435\u0439", this, action));
            if (action == 11) {
                this.display.closeLoginLayer();
                this.display.closeGameLayer();
            }
            this.currentScreen.replaceDialog(dialog);
        }
        // The auto flags are cleared even when no screen exists to show the alert.
        this.loginRequested = false;
        this.registering = false;
    }

    public final void sendCommand(int value) {
        // Sent only while the game layer is open; otherwise the call is silently ignored.
        if (this.display.getGameLayer() != null) {
            this.display.send(
                Protocol.simpleRequest(value),
                false
            );
        }
    }

    public final void adjustTimers(long endTime, long startTime) {
        Layer.setServerTime(startTime);
        // Remaining time is endTime + startTime - now; with startTime equal to the current time
        // and endTime 30000, this gives 30000.
        Layer.setRemainingTime(
            endTime + startTime - System.currentTimeMillis()
        );
    }

    public final void sendTimedCommand(int requestId, long endTime) {
        // Like sendCommand, sends only while the game layer is open.
        if (this.display.getGameLayer() != null) {
            this.display.send(
                Protocol.requestWithValue(requestId, endTime),
                false
            );
        }
    }

    // ── ConnectionListener 引擎回调 ──

    public final void onServerListReceived(String[] names, int[] counts, byte[] statuses,
            String[] addresses, byte[] regions, byte[] types)
    {
        // 解析服务器列表
        this.servers = new ServerInfo[names.length];
        // All six arrays are indexed by the same i, so each one must be at least as long as names.
        for (int i = 0; i < this.servers.length; ++i) {
            this.servers[i] = new ServerInfo();
            this.servers[i].name = names[i];
            this.servers[i].status = statuses[i];
            this.servers[i].playerCount = counts[i];
            this.servers[i].address = addresses[i];
            this.servers[i].type = types[i];
            this.servers[i].region = regions[i];
        }

        // servers is never null at this point; only an empty list takes the error branch.
        if (this.servers != null && this.servers.length > 0) {
            // The new screen replaces whatever was showing, including the waiting dialog from
            // onLoginResult.
            this.currentScreen = this.buildServerListScreen();
            if (this.loginRequested) {
                // During auto-login the table's current row is used at once; it is the friend's
                // server when buildServerListScreen preselected one, and otherwise the table's
                // default selection.
                this.onAction(this.serverList);
            }
        } else {
            // On an empty list the current screen stays and only an error alert is shown.
            this.currentScreen.replaceDialog(
                new AlertWindow(
                    "\u0417\u0430\u043f\u0440\u043e\u0441 \u0441\u043f\u0438\u0441\u043a\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u0432 \u043e\u0448\u0438\u0431\u043a\u0430!", true
                )
            );
        }
    }

    public final void onLoginResult(byte result, String message,
            String ticket, String key)
    {
        // Result 0 is success; every other value shows the server's message and stops any
        // automatic flow.
        if (result == 0) {
            loginTicket = ticket;
            // The credentials kept are the texts in the login fields, which the next requests and
            // saveSettings then use.
            login = this.loginField.getText();
            password = this.passwordField.getText();
            // The clock is reset here and in sendRegisterRequest, before each login-layer
            // exchange.
            GameControl.instance.resetClock();
            sessionKey = key;
            // The server-list query carries the new ticket; onServerListReceived handles the
            // reply.
            this.display.sendLayer(
                Protocol.queryServerList(
                    GameLoader.timestamp, login, password, ticket
                ),
                true
            );
            // Credentials are persisted only if the save box is checked; otherwise the previously
            // stored pair is written back with the current options.
            saveSettings(this.savePasswordBox.isChecked());
            AlertWindow dialog = new AlertWindow(
                "\u0417\u0430\u043f\u0440\u043e\u0441 \u0441\u043f\u0438\u0441\u043a\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u0432 ..."
            );
            // A timeout of -2 is used for every waiting dialog here; each is replaced when the
            // matching reply arrives.
            dialog.setTimeout(-2);
            this.currentScreen.replaceDialog(dialog);
        } else {
            this.loginRequested = false;
            this.registering = false;
            this.currentScreen.replaceDialog(
                new AlertWindow(message, true)
            );
        }
    }

    public final void onPlayersReceived(Hero[] players) {
        // 有角色时清除好友预设标记
        if (players.length > 0) {
            presetValid = false;
            hasFriendPreset = false;
        }

        this.players = players;
        // Each character gets its action, frame and effect set before the list draws it.
        for (int i = 0; i < players.length; ++i) {
            applyAppearance(players[i]);
        }

        // 创建角色后自动选中最后一个角色
        if (this.playersLoaded && players.length > 0) {
            selectedPlayerIndex = players.length - 1;
            saveSettings(this.savePasswordBox.isChecked());
        }

        // 显示角色列表
        this.currentScreen = this.buildPlayerListScreen();
        // An index from the record that is outside the list falls back to 0 instead of being used.
        if (selectedPlayerIndex < this.playerList.items.size()) {
            this.playerList.selectItem(selectedPlayerIndex);
        } else {
            selectedPlayerIndex = 0;
        }

        // Auto-advance happens during auto-login, right after a creation, or when there are no
        // characters. playersLoaded is cleared first so it triggers only once, and onAction in
        // list mode 9 then enters the game or opens creation for an empty slot.
        if (this.loginRequested || this.playersLoaded || players.length <= 0) {
            this.playersLoaded = false;
            this.onAction(this.playerList);
        }
    }

    public final void onCreateResult(byte result, String message) {
        // Success re-queries the characters; onPlayersReceived then selects the last slot and
        // enters the game.
        if (result == 0) {
            this.playersLoaded = true;
            this.display.send(
                Protocol.queryPlayers(login, loginTicket),
                true
            );
        } else if (result == 1 && this.registering) {
            // Result 1 during auto-registration means a new name is needed, so only the
            // 8-character suffix is regenerated and the same class and gender are sent again.
            this.pendingName = new StringBuffer()
                .append("\u041f\u0443\u0442\u0435\u0448\u0435\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c")
                .append(generateToken(8))
                .toString();
            this.display.send(
                Protocol.createCharacter(
                    this.pendingName, this.randomGender,
                    this.randomClass,
                    (byte)(System.currentTimeMillis() % 2L + 1L),
                    this.registering, GameLoader.recordId
                ),
                true
            );
        } else {
            // Any other failure shows the server's message and stops the automatic flow.
            this.currentScreen.replaceDialog(
                new AlertWindow(message, true)
            );
            this.loginRequested = false;
            this.registering = false;
        }
    }

    public final void onEnterWorld(byte result, String message,
            UnitInfo[] party, int worldMapVersion, int mapVersion, short[] tileFlags)
    {
        // Runs before the result check, so selectedPlayer must already be set by list mode 9 or
        // the enter option of the character menu.
        this.selectedPlayer.bindCanvas(this.display);
        if (result == 0) {
            GameSession session = GameSession.getInstance();
            // The versions and tile flags are kept in the shared session for the game screen that
            // follows.
            session.worldMapVersion = worldMapVersion;
            session.mapVersion = mapVersion;
            session.tileFlags = tileFlags;
            // The view size sent is each dimension times (4 - zoomLevel) / 2; a 240-pixel width
            // gives 240 at zoom 2 and 360 at zoom 1.
            this.display.send(
                Protocol.clientSettings(session.speed,
                    this.display.getWidth() * (4 - session.zoomLevel) / 2,
                    this.display.getHeight() * (4 - session.zoomLevel) / 2),
                false
            );
            // 进入游戏场景
            this.display.setCanvasScreen(
                new PlayingModule(
                    this.display, this.selectedPlayer, party
                )
            );
        } else {
            // A failed entry keeps the character list and shows the message.
            this.loginRequested = false;
            this.registering = false;
            this.currentScreen.replaceDialog(
                new AlertWindow(message, true)
            );
        }
    }

    public final void onRegisterResult(long result, String message,
            String friendServer, String friend,
            String friendCharacter, byte friendRace)
    {
        // An empty message means success, whatever the numeric result.
        if (message.length() == 0) {
            // A non-empty friend server turns on the preset; presetValid additionally requires the
            // race to be a valid index into Fonts.raceNames.
            hasFriendPreset = friendServer.length() > 0;
            serverName = friendServer;
            friendName = friend;
            characterName = friendCharacter;
            presetIndex = friendRace;
            presetValid = hasFriendPreset && presetIndex >= 0
                && presetIndex < Fonts.raceNames.length;

            // The success text grows with the friend's character, the race when valid, and the
            // server name.
            StringBuffer sb = new StringBuffer(300);
            sb.append("\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f \u0443\u0441\u043f\u0435\u0448\u043d\u0430");
            if (hasFriendPreset) {
                sb.append(",\u73a9\u5bb6[");
                sb.append(friendCharacter);
                sb.append("]");
                if (presetValid) {
                    // friendRace equals presetIndex here and presetValid has checked its range, so
                    // the array access is in bounds.
                    sb.append(new StringBuffer().append("\u041a\u044d\u043c\u043f[").append(Fonts.raceNames[friendRace]).toString());
                    sb.append("]");
                }
                sb.append(
                    "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u0412\u0430\u043c Qianlong \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442, \u043e\u043d \u0431\u044b\u043b \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0435["
                );
                sb.append(friendServer);
                sb.append("]");
            }

            // Auto-registration copies the generated pair into the statics and into the login
            // fields.
            if (this.registering) {
                login = this.generatedLogin;
                password = this.generatedPassword;
                this.loginField.setText(login);
                this.passwordField.setText(password);
            } else {
                // Manual registration takes the pair from the registration form.
                login = this.nameField.getText();
                password = this.regPasswordField.getText();
            }
            // The rebuilt login form is prefilled from the static login and password set just
            // above.
            this.currentScreen = this.buildLoginScreen();
            this.savePasswordBox.setChecked(true);

            // Without a friend preset the login starts at once through command 2; with one, the
            // dialog's button sends command 2 only when pressed.
            if (!hasFriendPreset) {
                this.onAction(
                    new Button("\u041f\u0440\u0438\u0437\u0435\u043c\u043b\u0438\u043b\u0441\u044f", this, 2)
                );
            } else {
                AlertWindow dialog = new AlertWindow(sb.toString(), 1);
                dialog.setButtons(
                    new Button("\u041f\u0440\u0438\u0437\u0435\u043c\u043b\u0438\u043b\u0441\u044f", this, 2)
                );
                this.currentScreen.openDialog(dialog);
            }
        } else if (result == 1L && this.registering) {
            // 账号已存在：重新生成账号后再注册
            this.generatedLogin = generateToken(8);
            // Result 1 during auto-registration retries with a fresh 8-character login and the
            // same password.
            this.sendRegisterRequest(this.generatedLogin, this.generatedPassword);
        } else {
            // Any other registration failure ends the automatic flow and shows the server's
            // message.
            this.loginRequested = false;
            this.registering = false;
            this.currentScreen.replaceDialog(
                new AlertWindow(message, true)
            );
        }
    }

    public final void onCharacterDeleted(byte result, String message) {
        // After a successful delete the list is re-queried, and onPlayersReceived rebuilds it.
        if (result == 0) {
            this.display.send(
                Protocol.queryPlayers(login, loginTicket),
                true
            );
            AlertWindow dialog = new AlertWindow(
                "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0435\u0439..."
            );
            dialog.setTimeout(-2);
            this.currentScreen.replaceDialog(dialog);
        } else {
            // On failure the list stays and the server's message is shown.
            this.currentScreen.replaceDialog(
                new AlertWindow(message, true)
            );
        }
    }

    public final void onPasswordChanged(byte result, String message) {
        // Success adopts the new credentials and returns to a login form prefilled with them.
        if (result == 0) {
            login = this.loginInput.getText();
            password = this.newPasswordInput.getText();
            this.currentScreen = this.buildLoginScreen();
            this.currentScreen.replaceDialog(
                new AlertWindow("\u041f\u0430\u0440\u043e\u043b\u044c \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0438\u0437\u043c\u0435\u043d\u0435\u043d")
            );
        } else {
            // On failure the password form stays open with the message over it.
            this.currentScreen.replaceDialog(
                new AlertWindow(message, true)
            );
        }
    }

    // ── ActionListener ───────────────────────────────────────

    public final void onAction(Component component) {
        // Dispatch is by component type: the server table, choice fields, the character list, the
        // character menu, and command buttons.
        if (component instanceof ColumnTable) {
            switch (this.serverList.getActionId()) {
                case 10:
                    // The selected row indexes servers directly; the chosen server stays in
                    // selectedServer for later screens.
                    selectedServer = this.servers[this.serverList.getSelectedIndex()];
                    this.display.repaint();
                    // The game connection is opened with the server's address, region and type
                    // before any game request is sent.
                    this.display.openGameLayer(
                        selectedServer.address,
                        selectedServer.region, selectedServer.type
                    );
                    this.display.repaint();
                    // Game login is sent before the character query, on the same connection.
                    this.display.send(
                        Protocol.loginGameServer(login, password, loginTicket),
                        false
                    );
                    this.display.send(
                        Protocol.queryPlayers(login, loginTicket), true
                    );
                    // The waiting dialog stays until onPlayersReceived replaces the whole screen.
                    AlertWindow waitingDialog = new AlertWindow(
                        "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430 \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0435\u0439..."
                    );
                    waitingDialog.setTimeout(-2);
                    this.currentScreen.replaceDialog(waitingDialog);
                    break;
            }
        } else if (component instanceof ChoiceField) {
            ChoiceField choiceField = (ChoiceField)component;
            // The anchor serves as the action id: classChoice uses 20 and genderChoice 19. Only 20
            // has extra handling, and every choice change then rebuilds the preview.
            int actionId = choiceField.getAnchor();
            switch (actionId) {
                case 20:
                    // Changing class shows that class's description, so careerDescriptions needs
                    // an entry for every class index.
                    this.descriptionBox.clear();
                    this.descriptionBox.setText(
                        this.careerDescriptions[choiceField.getSelectedIndex()]
                    );
                    // Class 0 locks gender to index 0 and class 2 locks it to index 1. This
                    // matches the empty entries at appearanceTable[0][1] and [2][0], and other
                    // classes free the gender choice.
                    if (choiceField.getSelectedIndex() == 0) {
                        this.genderChoice.setSelectedIndex(0);
                        this.genderChoice.setActive(false);
                    } else if (choiceField.getSelectedIndex() == 2) {
                        this.genderChoice.setSelectedIndex(1);
                        this.genderChoice.setActive(false);
                    } else {
                        this.genderChoice.setActive(true);
                    }
                    break;
            }

            // A new preview character is built from the current class and gender for every change,
            // race included.
            Hero character = new Hero();
            character.setJob((byte)this.classChoice.getSelectedIndex());
            character.setGender((byte)this.genderChoice.getSelectedIndex());
            // The lock above keeps this lookup on a non-empty appearance entry.
            character.setAppearance(
                this.appearanceTable
                    [this.classChoice.getSelectedIndex()]
                    [this.genderChoice.getSelectedIndex()]
            );
            // The model id is looked up from the class index, for example class 1 gives 2.
            character.setModelId(
                this.classIds[this.classChoice.getSelectedIndex()]
            );
            applyAppearance(character);
            this.appearancePreview.setCharacter(character);

            // The first change of the race choice while a valid friend preset exists shows the
            // friend's race once, then presetValid stays false.
            if (presetValid && choiceField == this.raceChoice) {
                presetValid = false;
                AlertWindow presetDialog = new AlertWindow(
                    new StringBuffer()
                        .append("\u0412\u0430\u0448 \u0434\u0440\u0443\u0433")
                        .append(friendName)
                        .append("\u041f\u0435\u0440\u0441")
                        .append(characterName)
                        .append("\u0420\u0430\u0441\u0430:")
                        .append(Fonts.raceNames[presetIndex])
                        .append(". \u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0440\u0430\u0441\u0443 \u043a\u0430\u043a \u0443 \u043d\u0435\u0432\u043e!")
                        .toString(), true
                );
                presetDialog.setTimeout(-2);
                this.currentScreen.replaceDialog(presetDialog);
            }
        } else if (component instanceof CharacterList) {
            // Mode 9 is set by buildPlayerListScreen and is the only mode handled.
            switch (this.playerList.getMode()) {
                case 9:
                    // An empty slot yields null; the slot index is stored and saved either way.
                    this.selectedPlayer = this.playerList.getCurrentItem();
                    selectedPlayerIndex = this.playerList.getSelected();
                    saveSettings(this.savePasswordBox.isChecked());

                    // Selecting an empty slot either auto-creates a character during registration
                    // or opens the creation form.
                    if (this.selectedPlayer == null) {
                        if (this.registering) {
                            this.pendingName = new StringBuffer()
                                .append("\u041f\u0443\u0442\u0435\u0448\u0435\u0441\u0442\u0432\u043e\u0432\u0430\u0442\u044c")
                                .append(generateToken(8))
                                .toString();
                            // The class comes from the clock modulo 5. Class 0 forces gender 0 and
                            // class 2 forces gender 1, the same lock as the choice fields; for
                            // example a clock ending in 7 gives class 2 and gender 1.
                            this.randomClass = (byte)(System.currentTimeMillis() % 5L);
                            if (this.randomClass == 0) {
                                this.randomGender = 0;
                            } else if (this.randomClass == 2) {
                                this.randomGender = 1;
                            } else {
                                this.randomGender = (byte)(System.currentTimeMillis() % 2L);
                            }
                            // Race 1 or 2 again comes from the clock parity; onCreateResult
                            // handles the reply.
                            this.display.send(
                                Protocol.createCharacter(
                                    this.pendingName, this.randomGender,
                                    this.randomClass,
                                    (byte)(System.currentTimeMillis() % 2L + 1L),
                                    this.registering, GameLoader.recordId
                                ),
                                true
                            );
                            AlertWindow waitDialog = new AlertWindow(
                                "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u043e\u0432..."
                            );
                            waitDialog.setTimeout(-2);
                            this.currentScreen.replaceDialog(waitDialog);
                            return;
                        }
                        // Manual creation stops auto-login so the user fills in the form.
                        this.loginRequested = false;
                        this.currentScreen = this.buildCreateCharacterScreen();
                        return;
                    }

                    // An occupied slot enters the world with its role id and the login ticket;
                    // onEnterWorld handles the reply.
                    this.display.send(
                        Protocol.enterGame(
                            this.selectedPlayer.getRoleId(), loginTicket
                        ),
                        true
                    );
                    AlertWindow enterDialog = new AlertWindow(
                        "\u0412\u0441\u0442\u0443\u043f\u0430\u0435\u043c \u0432 \u0438\u0433\u0440\u0443 ..."
                    );
                    enterDialog.setTimeout(-2);
                    this.currentScreen.replaceDialog(enterDialog);
                    break;
            }
        } else if (component instanceof ChoiceList) {
            // The menu option is identified by its text, so these strings must match those built
            // in command 13.
            String option = ((ChoiceList)component)
                .getItemText(((ChoiceList)component).getSelectedIndex());
            if (option.equals("\u0412\u043e\u0439\u0442\u0438")) {
                // Entering from the menu uses the selectedPlayer set by command 13 and saves the
                // slot index first.
                selectedPlayerIndex = this.playerList.getSelected();
                saveSettings(this.savePasswordBox.isChecked());
                this.display.send(
                    Protocol.enterGame(
                        this.selectedPlayer.getRoleId(), loginTicket
                    ),
                    true
                );
                AlertWindow enterDialog = new AlertWindow(
                    "\u0412\u0441\u0442\u0443\u043f\u0430\u0435\u043c \u0432 \u0438\u0433\u0440\u0443 ..."
                );
                enterDialog.setTimeout(-2);
                this.currentScreen.replaceDialog(enterDialog);
            } else if (option.equals("\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0435\u0440\u0441\u0430")) {
                // The confirmation gets two buttons: command 17 only closes it, and command 16
                // deletes the current character.
                AlertWindow deleteDialog = new AlertWindow(
                    "\u0422\u043e\u0447\u043d\u043e,\u0445\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0435\u0440\u0441\u0430?",
                    2
                );
                deleteDialog.setButtons(
                    new Button("\u041d\u0435\u0442", this, 17)
                );
                deleteDialog.setButtons(
                    new Button("\u0411\u044b\u0442\u044c", this, 16)
                );
                // Focus index 1 is the second button added, the one with command 16.
                deleteDialog.setFocusIndex(1);
                this.currentScreen.replaceDialog(deleteDialog);
            } else if (option.equals("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u0430")) {
                // The create option opens the creation form without touching the current
                // selection.
                this.currentScreen = this.buildCreateCharacterScreen();
            }
        } else if (component instanceof Button) {
            // Button commands set by the screens below: the soft-key handlers, the login-screen
            // buttons, dialog buttons and synthetic buttons made in code.
            switch (((Button)component).getCommand()) {
                // Builds the password-change form with four inputs stacked under the note, each
                // row separated by 1/50 of the screen height.
                case 23: {
                    // 修改密码界面
                    TitledWindow passwordWindow = new TitledWindow("\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u043f\u0430\u0440\u043e\u043b\u044f");
                    // Leaves 8 pixels on each side; a 240-pixel window gives a 224-pixel form.
                    int formWidth = passwordWindow.getWidth() - 8 - 8;
                    // On a 320-pixel-high display the row gap is 6 pixels.
                    int gap = this.display.getHeight() / 50;
                    ComponentGroup formGroup = new ComponentGroup(
                        8, 40, formWidth,
                        passwordWindow.getContentHeight() - TitledWindow.titleHeight
                    );
                    TextBlock infoBlock = new TextBlock(
                        this.display.getWidth() - 16, 130,
                        "\u041f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u0435: \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u0443\u044e \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044e (\u043d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c 6-10 \u0447\u0438\u0441\u043b\u043e \u0431\u0438\u0442 \u0438\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c)",
                        0xDAC7B6
                    );
                    infoBlock.setHeight(infoBlock.getPrefHeight() + 4);
                    formGroup.addChild(infoBlock);
                    // Rows start just below the note, whose height is its preferred height plus 4.
                    int yPos = infoBlock.getHeight();

                    // This label is never added; its width places the first three fields so they
                    // line up past the widest label.
                    Label repeatLabel = new Label("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c:");
                    Label accountLabel = new Label("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043b\u043e\u0433\u0438\u043d:");
                    accountLabel.setY(yPos);
                    formGroup.addChild(accountLabel);
                    // The login and old password are prefilled from the current credentials; the
                    // new-password inputs start empty.
                    this.loginInput = new NumberField(login, 10, this.display);
                    this.loginInput.setWidth(this.loginInput.getWidth());
                    this.loginInput.setX(repeatLabel.getWidth() + 5);
                    this.loginInput.setY(yPos);
                    formGroup.addChild(this.loginInput);

                    yPos += this.loginInput.getHeight() + gap;
                    Label oldLabel = new Label("\u041f\u0430\u0440\u043e\u043b\u044c:");
                    oldLabel.setY(yPos);
                    formGroup.addChild(oldLabel);
                    this.oldPasswordInput = new NumberField(password, 10, this.display);
                    this.oldPasswordInput.setWidth(this.oldPasswordInput.getWidth());
                    this.oldPasswordInput.setMasked(true);
                    this.oldPasswordInput.setX(repeatLabel.getWidth() + 5);
                    this.oldPasswordInput.setY(yPos);
                    formGroup.addChild(this.oldPasswordInput);

                    yPos += this.oldPasswordInput.getHeight() + gap;
                    Label newLabel = new Label("\u041d\u043e\u0432\u044b\u0439 \u043f\u0430\u0440\u043e\u043b\u044c:");
                    newLabel.setY(yPos);
                    formGroup.addChild(newLabel);
                    this.newPasswordInput = new NumberField("", 10, this.display);
                    this.newPasswordInput.setWidth(this.newPasswordInput.getWidth());
                    this.newPasswordInput.setMasked(true);
                    this.newPasswordInput.setX(repeatLabel.getWidth() + 5);
                    this.newPasswordInput.setY(yPos);
                    formGroup.addChild(this.newPasswordInput);

                    yPos += this.newPasswordInput.getHeight() + gap;
                    Label repeatNewLabel = new Label("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c:");
                    repeatNewLabel.setY(yPos);
                    formGroup.addChild(repeatNewLabel);
                    this.repeatPasswordInput = new NumberField("", 10, this.display);
                    this.repeatPasswordInput.setWidth(this.repeatPasswordInput.getWidth());
                    this.repeatPasswordInput.setMasked(true);
                    this.repeatPasswordInput.setX(repeatNewLabel.getWidth() + 5);
                    this.repeatPasswordInput.setY(yPos);
                    formGroup.addChild(this.repeatPasswordInput);

                    // Key code -6 sends command 24 to submit the form and -7 sends command 1 to
                    // return to the login form.
                    passwordWindow.addHandler(-6, new Button("", this, 24));
                    passwordWindow.addHandler(-7, new Button("", this, 1));
                    passwordWindow.addChild(formGroup);
                    passwordWindow.layoutChildren();
                    // Focus starts on the login input so editing can begin at once.
                    passwordWindow.setFocus(this.loginInput);
                    // 窄屏时标签左对齐
                    if (this.display.getWidth() < 240) {
                        accountLabel.setX(0);
                        oldLabel.setX(0);
                        newLabel.setX(0);
                        repeatNewLabel.setX(0);
                    }
                    this.currentScreen = passwordWindow;
                    break;
                }
                case 24:
                    // All four inputs are trimmed in place before checking, so surrounding spaces
                    // count neither toward length nor in the request.
                    this.loginInput.setText(this.loginInput.getText().trim());
                    this.oldPasswordInput.setText(this.oldPasswordInput.getText().trim());
                    this.newPasswordInput.setText(this.newPasswordInput.getText().trim());
                    this.repeatPasswordInput.setText(this.repeatPasswordInput.getText().trim());
                    // Each input must hold 6 to 10 characters after trimming; for example a
                    // 5-character old password fails the whole check.
                    if (this.loginInput.getText().length() <= 10 && this.loginInput.getText().length() >= 6
                            && this.oldPasswordInput.getText().length() <= 10
                            && this.oldPasswordInput.getText().length() >= 6
                            && this.newPasswordInput.getText().length() <= 10
                            && this.newPasswordInput.getText().length() >= 6
                            && this.repeatPasswordInput.getText().length() <= 10
                            && this.repeatPasswordInput.getText().length() >= 6)
                    {
                        // A mismatch opens an alert over the form and sends nothing.
                        if (!this.newPasswordInput.getText().equals(this.repeatPasswordInput.getText())) {
                            this.currentScreen.openDialog(
                                new AlertWindow(
                                    "\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c \u043d\u0435\u0432\u0435\u0440\u043d\u044b\u0439!", true
                                )
                            );
                            return;
                        }
                        // The change goes through the login layer; onPasswordChanged handles the
                        // reply.
                        this.display.sendLayer(
                            Protocol.changePassword(
                                GameLoader.timestamp,
                                this.loginInput.getText(),
                                this.oldPasswordInput.getText(),
                                this.newPasswordInput.getText()
                            ),
                            true
                        );
                        this.currentScreen.replaceDialog(
                            new AlertWindow("\u042f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043b\u0438 \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0441\u0432\u043e\u0439 \u043f\u0430\u0440\u043e\u043b\u044c ...")
                        );
                        return;
                    }
                    // Any length failure shows the same 6 to 10 character alert.
                    this.currentScreen.openDialog(
                        new AlertWindow(
                            "\u041b\u043e\u0433\u0438\u043d \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c 6-10 \u0446\u0438\u0444\u0440 \u0438\u043b\u0438 \u0431\u0443\u043a\u0432", true
                        )
                    );
                    break;
                case 1:
                    // Returns to a freshly built login form prefilled from the static credentials.
                    this.currentScreen = this.buildLoginScreen();
                    break;
                case 22:
                    // The generated password is the same 8-character token as the login, and all
                    // three registration inputs are filled with it.
                    this.generatedLogin = generateToken(8);
                    this.generatedPassword = this.generatedLogin;
                    this.nameField.setText(this.generatedLogin);
                    this.regPasswordField.setText(this.generatedPassword);
                    this.regRepeatField.setText(this.generatedPassword);
                    this.currentScreen.openDialog(
                        new AlertWindow(
                            "\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u043e\u0435 \u0441\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u0438\u043c\u0435\u043d\u0438 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f \u0438 \u043f\u0430\u0440\u043e\u043b\u044f, \u0432\u044b \u0432\u0441\u0435\u0433\u0434\u0430 \u043c\u043e\u0436\u0435\u0442\u0435 \u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c.", true
                        )
                    );
                    break;
                case 21:
                    // Reopens the login layer and re-requests the server list with the current
                    // credentials and ticket; onServerListReceived rebuilds the list.
                    this.display.openLoginLayer(
                        GameLoader.serverUrl,
                        GameLoader.clientId,
                        GameLoader.serverId
                    );
                    this.display.sendLayer(
                        Protocol.queryServerList(
                            GameLoader.timestamp, login, password, loginTicket
                        ),
                        true
                    );
                    AlertWindow reloadDialog = new AlertWindow(
                        "\u0412\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u044e\u0442\u0441\u044f \u0432 \u0441\u043f\u0438\u0441\u043e\u043a \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u0432 ..."
                    );
                    reloadDialog.setTimeout(-2);
                    this.currentScreen.replaceDialog(reloadDialog);
                    break;
                case 12:
                    // Rebuilds the server list from the servers already received, without a new
                    // request.
                    this.currentScreen = this.buildServerListScreen();
                    break;
                case 18:
                    // Back from creation to the character list built from the last players array.
                    this.currentScreen = this.buildPlayerListScreen();
                    break;
                case 13:
                    // The menu depends on the slot: an empty slot offers only creation; at 5 or
                    // more items creation is omitted; otherwise enter, create and delete are all
                    // offered.
                    this.selectedPlayer = this.playerList.getCurrentItem();
                    String[] menuItems;
                    if (this.selectedPlayer == null) {
                        menuItems = new String[] { "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u0430" };
                    } else if (this.playerList.getItemCount() >= 5) {
                        menuItems = new String[] { "\u0412\u043e\u0439\u0442\u0438",
                            "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0435\u0440\u0441\u0430" };
                    } else {
                        menuItems = new String[] { "\u0412\u043e\u0439\u0442\u0438",
                            "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u0430",
                            "\u0423\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0435\u0440\u0441\u0430" };
                    }
                    // The menu is built by UiDraw.createListMenu with this instance as listener
                    // and action id 51.
                    this.currentScreen.openDialog(
                        UiDraw.createListMenu(
                            menuItems, 51, this, true
                        )
                    );
                    break;
                case 51:
                case 53:
                    // Commands 51 and 53 only close the top dialog.
                    this.currentScreen.closeDialog();
                    break;
                case 11:
                    // Leaves the login flow for a new MainMenu.
                    this.display.setCanvasScreen(new MainMenu(this.display, false));
                    break;
                case 2:
                    // Trimmed copies are checked and sent, while the fields keep the text as
                    // typed.
                    String loginText = this.loginField.getText().trim();
                    String passwordText = this.passwordField.getText().trim();
                    // Both values must be 6 to 10 characters; for example a 5-character login or
                    // an 11-character password is rejected with an alert.
                    if (loginText.length() < 6 || passwordText.length() < 6
                            || loginText.length() > 10 || passwordText.length() > 10)
                    {
                        this.currentScreen.openDialog(
                            new AlertWindow(
                                "\u041b\u043e\u0433\u0438\u043d \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c \u0438\u0437 6-10 \u0446\u0438\u0444\u0440 \u0438 \u0431\u0443\u043a\u0432", true
                            )
                        );
                        return;
                    }
                    // The login request goes through the login layer; onLoginResult handles the
                    // reply.
                    this.display.sendLayer(
                        Protocol.login(
                            GameLoader.timestamp, loginText, passwordText
                        ),
                        true
                    );
                    AlertWindow loginDialog = new AlertWindow(
                        " \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0430..."
                    );
                    loginDialog.setTimeout(-2);
                    this.currentScreen.replaceDialog(loginDialog);
                    break;
                case 28:
                    // Reached from the first button of a showMessage type-0 dialog; the text joins
                    // channel code, login and password with newlines before sending.
                    SmsSender confirmTask = new SmsSender(
                        GameLoader.installInfo,
                        new StringBuffer()
                            .append(GameLoader.channelCode)
                            .append('\n')
                            .append(this.loginField.getText())
                            .append('\n')
                            .append(this.passwordField.getText())
                            .toString(),
                        1, 0, false
                    );
                    confirmTask.start();
                    this.currentScreen.closeDialog();
                    break;
                case 30:
                    // Reached from the first button of a showMessage type-2 dialog; the text joins
                    // channel code and login with '#' and ends with a fixed suffix.
                    SmsSender bindTask = new SmsSender(
                        GameLoader.installInfo,
                        new StringBuffer()
                            .append(GameLoader.channelCode)
                            .append("#")
                            .append(this.loginField.getText())
                            .append("#GETPASS")
                            .toString(),
                        1, 0, false
                    );
                    bindTask.start();
                    this.currentScreen.closeDialog();
                    break;
                case 17:
                    this.currentScreen.closeDialog();
                    break;
                case 15:
                    // The three registration inputs are trimmed in place before validation.
                    this.nameField.setText(this.nameField.getText().trim());
                    this.regPasswordField.setText(this.regPasswordField.getText().trim());
                    this.regRepeatField.setText(this.regRepeatField.getText().trim());
                    String errorMsg = null;
                    // Checks run in order: name too short, name too long, password too short,
                    // password too long, repeat mismatch; only the first failure is reported.
                    if (this.nameField.getText().length() < 6) {
                        errorMsg = "\u0418\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f \u043c\u0435\u043d\u044c\u0448\u0435, \u0447\u0435\u043c \u0448\u0435\u0441\u0442\u044c, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.";
                    } else if (this.nameField.getText().length() > 10) {
                        errorMsg = "\u0418\u043c\u044f \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u044f \u0431\u043e\u043b\u0435\u0435 10, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.";
                    } else if (this.regPasswordField.getText().length() < 6) {
                        errorMsg = "\u041f\u0430\u0440\u043e\u043b\u044c \u043c\u0435\u043d\u044c\u0448\u0435, \u0447\u0435\u043c 6, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.";
                    } else if (this.regPasswordField.getText().length() > 10) {
                        errorMsg = "\u041f\u0430\u0440\u043e\u043b\u044c \u0431\u043e\u043b\u0435\u0435 10, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.";
                    } else if (!this.regPasswordField.getText()
                            .equals(this.regRepeatField.getText()))
                    {
                        errorMsg = "\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u0432\u0430\u0436\u0434\u044b \u043d\u0435\u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u044b, \u043f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0435\u0433\u043e \u0441\u043d\u043e\u0432\u0430.";
                    }
                    if (errorMsg != null) {
                        this.currentScreen.openDialog(
                            new AlertWindow(errorMsg, true)
                        );
                        return;
                    }
                    // A valid form goes to sendRegisterRequest, and onRegisterResult handles the
                    // reply.
                    this.sendRegisterRequest(
                        this.nameField.getText(),
                        this.regPasswordField.getText()
                    );
                    break;
                case 14:
                    this.currentScreen = this.buildRegisterScreen();
                    break;
                case 16:
                    // Deletes the character under the cursor by its id, sending the current
                    // credentials and an empty byte array; onCharacterDeleted refreshes the list.
                    this.selectedPlayer = this.playerList.getCurrentItem();
                    this.display.send(
                        Protocol.deleteCharacter(
                            login, password,
                            new byte[0], this.selectedPlayer.getId()
                        ),
                        true
                    );
                    AlertWindow deletingDialog = new AlertWindow(
                        "\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u0430..."
                    );
                    deletingDialog.setTimeout(-2);
                    this.currentScreen.replaceDialog(deletingDialog);
                    break;
                case 25:
                    // Account service type 0 with login and password, sent only when the login
                    // field is not empty; an empty login does nothing.
                    if (this.loginField.getText().length() > 0) {
                        this.display.sendLayer(
                            Protocol.accountService(
                                (byte)0,
                                this.loginField.getText(),
                                this.passwordField.getText()
                            ),
                            false
                        );
                        AlertWindow tieDialog = new AlertWindow(
                            "\u041e\u043d\u0430 \u0441\u0432\u044f\u0437\u0430\u043d\u0430 ..."
                        );
                        tieDialog.setTimeout(-2);
                        this.currentScreen.replaceDialog(tieDialog);
                    }
                    break;
                case 26:
                    String bindLogin = this.loginField.getText();
                    String bindPassword = this.passwordField.getText();
                    // Both fields must be non-empty before the binding query is sent through the
                    // login layer.
                    if (bindLogin.length() <= 0 || bindPassword.length() <= 0) {
                        this.currentScreen.replaceDialog(
                            new AlertWindow(
                                "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u044b\u0439 \u043d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430, \u043f\u0430\u0440\u043e\u043b\u044c ...", true
                            )
                        );
                        return;
                    }
                    this.display.sendLayer(Protocol.queryBinding(bindLogin, bindPassword), false);
                    break;
                case 27:
                    // Account service type 2 sends only the login, with an empty password, and
                    // only when the login is not empty.
                    if (this.loginField.getText().length() > 0) {
                        this.display.sendLayer(
                            Protocol.accountService(
                                (byte)2, this.loginField.getText(), ""
                            ),
                            false
                        );
                        AlertWindow recoverDialog = new AlertWindow(
                            "\u042f\u0432\u043b\u044f\u0435\u0442\u0441\u044f \u043b\u0438 \u0432\u043e\u0441\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c ..."
                        );
                        recoverDialog.setTimeout(-2);
                        this.currentScreen.replaceDialog(recoverDialog);
                    }
                    break;
                case 6:
                    // Closes an open dialog first; only with no dialog does it return to the login
                    // form.
                    if (this.currentScreen.getDialog() != null) {
                        this.currentScreen.closeDialog();
                    } else {
                        this.currentScreen = this.buildLoginScreen();
                    }
                    break;
                case 3:
                    // Commands 3 and 5 rebuild the creation form and the character list
                    // respectively.
                    this.currentScreen = this.buildCreateCharacterScreen();
                    break;
                case 5:
                    this.currentScreen = this.buildPlayerListScreen();
                    break;
                case 4:
                    // The field is trimmed in place and the trimmed text is used for the checks
                    // and the request.
                    this.nicknameField.setText(this.nicknameField.getText().trim());
                    String nickname = this.nicknameField.getText().trim();
                    // The nickname must be non-empty and at most 14 width units, where wide
                    // characters count as 2. For example 7 CJK characters give 14 and pass, while
                    // 8 give 16 and fail.
                    if (nickname.length() <= 0) {
                        this.currentScreen.openDialog(
                            new AlertWindow(
                                "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u0434\u043b\u044f \u043f\u0435\u0440\u0441\u0430.", true
                            )
                        );
                    } else if (displayWidth(nickname) > 14) {
                        this.currentScreen.openDialog(
                            new AlertWindow(
                                "\u0421\u043b\u0438\u0448\u043a\u043e\u043c \u0434\u043b\u0438\u043d\u043d\u043e\u0435 \u0438\u043c\u044f ", true
                            )
                        );
                    } else {
                        // The waiting dialog is shown before the request is sent.
                        AlertWindow creatingDialog = new AlertWindow(
                            "\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u043e\u0432..."
                        );
                        creatingDialog.setTimeout(-2);
                        this.currentScreen.replaceDialog(creatingDialog);
                        // The race is sent as the choice index plus 1, so the first race is 1;
                        // gender and class are the raw choice indexes. onCreateResult handles the
                        // reply.
                        this.display.send(
                            Protocol.createCharacter(
                                nickname,
                                (byte)this.genderChoice.getSelectedIndex(),
                                (byte)this.classChoice.getSelectedIndex(),
                                (byte)(this.raceChoice.getSelectedIndex() + 1),
                                this.registering, GameLoader.recordId
                            ),
                            false
                        );
                    }
                    break;
                case 31:
                    // Bound to the '#' key only when the description spans more than one page.
                    this.descriptionBox.setExpanded(true);
                    break;
                default:
                    break;
            }
        }
    }

    // ── 界面构建方法 ────────────────────────────────────────

    private Window buildLoginScreen()
    {
        // 创建界面
        TitledWindow window = new TitledWindow("\u0412\u043e\u0439\u0442\u0438");

        // ── 登录子组：账号/密码 ──
        ComponentGroup loginGroup = new ComponentGroup();
        // Three rows: account row, password row and the save checkbox.
        loginGroup.setLayout(new GridLayout(3, 1));

        // 账号
        ComponentGroup accountGroup = new ComponentGroup();
        Label accountLabel = new Label("\u0423\u0447\u0435\u0442\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c:");
        accountGroup.addChild(accountLabel);
        // Prefilled from the static login, so a loaded or just-registered account shows up here.
        this.loginField = new NumberField(login, 10, this.display);
        // The field starts 5 pixels after its label and is widened by 10 pixels.
        this.loginField.setX(
            accountLabel.getWidth() + 5
        );
        this.loginField.setWidth(this.loginField.getWidth() + 10);

        // Margin of one tenth of the window width, used only for narrow screens.
        int margin = window.getWidth() / 10;
        // On displays under 240 pixels the field fills the rest of the row; a 176-pixel window
        // with a 60-pixel label and margin 17 gives 176 - 16 - 60 - 17 = 83.
        if (this.display.getWidth() < 240) {
            this.loginField.setWidth(
                window.getWidth() - 8 - 8
                    - accountLabel.getWidth() - margin
            );
        }
        accountGroup.addChild(this.loginField);

        // 密码
        ComponentGroup passwordGroup = new ComponentGroup();
        Label passwordLabel = new Label("\u041f\u0430\u0440\u043e\u043b\u044c:");
        passwordGroup.addChild(passwordLabel);
        this.passwordField = new NumberField(password, 10, this.display);
        // The password field is placed using the account label's width so both fields start at the
        // same x.
        this.passwordField.setX(
            accountLabel.getWidth() + 5
        );
        this.passwordField.setWidth(this.passwordField.getWidth() + 10);
        this.passwordField.setMasked(true);
        if (this.display.getWidth() < 240) {
            this.passwordField.setWidth(
                window.getWidth() - 8 - 8
                    - passwordLabel.getWidth() - margin
            );
        }
        passwordGroup.addChild(this.passwordField);

        // 保存密码复选框
        this.savePasswordBox.setChecked(true);
        // The checkbox is indented to line up roughly with the input fields.
        this.savePasswordBox.setX(accountLabel.getWidth() + 3);

        loginGroup.addChild(accountGroup);
        loginGroup.addChild(passwordGroup);
        loginGroup.addChild(this.savePasswordBox);

        // ── 按钮子组 ──
        ComponentGroup buttonGroup = new ComponentGroup();
        // Six buttons in a 3-by-2 grid: command 2 logs in, 14 opens registration, and 25, 26, 23
        // and 27 start the account-service, binding, password-change and recovery actions.
        buttonGroup.setLayout(new GridLayout(3, 2));

        final Button loginButton = new Button("\u0412\u043e\u0439\u0442\u0438", this, 2);
        buttonGroup.addChild(loginButton);
        buttonGroup.addChild(new Button("\u0420\u0435\u0433\u0438\u0441\u0442\u0440\u0430\u0446\u0438\u044f", this, 14));

        buttonGroup.addChild(new Button("\u041f\u0435\u0440\u0435\u043f\u043b\u0435\u0442 \u043b\u043e\u0433\u0438\u043d", this, 25));
        buttonGroup.addChild(new Button("\u0417\u0430\u043f\u0440\u043e\u0441 \u043e\u0431\u044f\u0437\u0430\u0442\u0435\u043b\u044c\u043d\u044b\u0439", this, 26));
        buttonGroup.addChild(new Button("\u0418\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u0435 \u043f\u0430\u0440\u043e\u043b\u044f", this, 23));
        buttonGroup.addChild(new Button("\u0417\u0430\u0431\u044b\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c?", this, 27));

        // ── 根容器 ──
        ComponentGroup contentGroup = new ComponentGroup();
        // The content area keeps 8-pixel side margins, starts at y 40, leaves 8 pixels at the
        // bottom and is centred horizontally.
        contentGroup.setWidth(window.getWidth() - 8 - 8);
        contentGroup.setHeight(window.getHeight() - 40 - 8
            - TitledWindow.titleHeight);
        contentGroup.setX(
            (window.getWidth() - contentGroup.getWidth()) / 2
        );
        contentGroup.setY(40);
        // Two rows: the input group above, the button grid below.
        contentGroup.setLayout(new GridLayout(2, 1));

        contentGroup.addChild(loginGroup);
        contentGroup.addChild(buttonGroup);
        window.addChild(contentGroup);

        // Key code -7 sends command 11 and leaves for MainMenu.
        window.addHandler(-7, new Button("", this, 11));
        window.layoutChildren();
        // With a prefilled login, focus starts on the login button so one press logs in.
        if (this.loginField.getText().length() > 0) {
            window.setFocus(loginButton);
        }
        return window;
    }

    // ── 服务器列表 ──

    private Window buildServerListScreen() {
        TitledWindow window = new TitledWindow("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0435\u0440\u0432\u0435\u0440");
        // The window is scaled to the display size.
        window.setLayout(new ScalingLayout(
            this.display.getWidth(), this.display.getHeight()
        ));

        // 设置表格尺寸
        int tableWidth = window.getWidth() - 8 - 8;
        // The table fills the window less the 8-pixel margins, the 40-pixel top offset and the
        // title height.
        int tableHeight = window.getHeight() - 40 - 8
            - TitledWindow.titleHeight;
        // Name gets half the width and count and status a quarter each; 224 pixels gives 112, 56
        // and 56.
        int[] colWidths = new int[] { tableWidth / 2, tableWidth / 4, tableWidth / 4 };
        this.serverList = new ColumnTable(
            false, 3, 8, 40, tableWidth, tableHeight,
            this, colWidths
        );
        // Action id 10 is the only case handled by onAction and onSelectionChanged for this table.
        this.serverList.setActionId(10);
        // Selection changes go to onSelectionChanged and activation goes to onAction.
        this.serverList.setTableListener(this);
        this.serverList.setListener(this);

        // 表头
        this.serverList.setHeaders(new String[] {"\u0421\u0435\u0440\u0432\u0435\u0440",
            "\u041f\u0435\u0440\u0441\u044b", "\u0421\u0442\u0430\u0442\u0443\u0441"});

        // 数据行
        for (int row = 0; row < this.servers.length; row++) {
            // Each row shows name, player count as text and status name, in the same order as
            // servers.
            this.serverList.addRow(new String[] {
                this.servers[row].name,
                new StringBuffer()
                    .append(this.servers[row].playerCount)
                    .append("")
                    .toString(),
                statusNames[this.servers[row].status]
            });
            // Only the status column is coloured.
            this.serverList.setCellColor(
                row, 2, statusColors[this.servers[row].status]
            );
        }

        // 好友所在服务器则预先选中
        if (hasFriendPreset) {
            // The flag is cleared while the friend's server row is selected, so if select()
            // reaches onSelectionChanged no warning appears; it is set again afterwards.
            hasFriendPreset = false;
            // The first server whose name equals the friend's server is preselected; without a
            // match the default selection stays.
            for (int row = 0; row < this.servers.length; ++row) {
                if (this.servers[row].name.equals(serverName)) {
                    this.serverList.select(row);
                    break;
                }
            }
            hasFriendPreset = true;
        }

        // The table is added and expanded to the window's content.
        window.addChild(this.serverList);
        window.expandContent();
        // Key code -7 sends command 1, back to the login form.
        window.addHandler(-7, new Button("", this, 1));

        return window;
    }

    // ── 角色列表 ──

    private Window buildPlayerListScreen() {
        TitledWindow window = new TitledWindow("\u0421\u043f\u0438\u0441\u043e\u043a \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0435\u0439 ");
        window.setLayout(new ScalingLayout(
            this.display.getWidth(), this.display.getHeight()
        ));

        int tableWidth = window.getWidth() - 8 - 8;
        // The list area is 9 pixels shorter than the server table.
        int tableHeight = window.getHeight() - 40 - 8
            - TitledWindow.titleHeight - 9;
        this.playerList = new CharacterList(
            false, 8, 40, tableWidth, tableHeight, this
        );
        // Mode 9 is the mode onAction acts on for this list.
        this.playerList.setMode(9);

        // 按槽位填充数据
        for (int slot = 0; slot < 5; slot++) {
            // Always five slots: the first five characters, then nulls for empty slots; characters
            // past the fifth are not listed.
            if (slot < this.players.length) {
                this.playerList.addItem(this.players[slot]);
            } else {
                this.playerList.addItem(null);
            }
        }
        // 重新选中
        if (selectedPlayerIndex < this.playerList.items.size()) {
            this.playerList.selectItem(selectedPlayerIndex);
        }

        window.addChild(this.playerList);
        window.expandContent();
        // Key code -6 sends command 13 for the option menu, and -7 sends command 21 to reload the
        // server list.
        window.setSoftKeyMode(2);
        window.addHandler(-6, new Button("", this, 13));
        window.addHandler(-7, new Button("", this, 21));

        return window;
    }

    // ── 注册界面 ──────────────────────────────────────────────

    /**
     * 注册界面：账号、密码、重复密码输入框及自动生成账号按钮。
     */
    private Window buildRegisterScreen() {
        // All three inputs start empty; command 22 can fill them with a generated account.
        TitledWindow window = new TitledWindow("\u0417\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d\u043d\u044b\u0435 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u0435\u043b\u0438");

        // 创建字段子组
        ComponentGroup formGroup = new ComponentGroup(
            8, 40, window.getContentWidth(),
            window.getContentHeight() - TitledWindow.titleHeight
        );

        // 自动生成账号按钮（动作 22）
        Button randomAccountBtn = new Button("\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0433\u0435\u043d\u0435\u0440\u0430\u0446\u0438\u044f \u0441\u0447\u0435\u0442\u0430", this, 22);

        // 说明文字
        TextBlock infoBlock = new TextBlock(
            window.getContentWidth(), 130,
            "\u041f\u0440\u0438\u043c\u0435\u0447\u0430\u043d\u0438\u0435: \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u0443\u044e \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044e (\u043d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430 \u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0434\u043e\u043b\u0436\u043d\u044b \u0431\u044b\u0442\u044c 6-10 \u0447\u0438\u0441\u043b\u043e \u0431\u0438\u0442 \u0438\u043b\u0438 \u0431\u0443\u043a\u0432\u0430)",
            0xDAC7B6
        );
        // The note's height is its preferred height plus 4, and the rows start beneath it.
        infoBlock.setHeight(infoBlock.getPrefHeight() + 4);
        formGroup.addChild(infoBlock);
        int yPos = infoBlock.getHeight();

        // 账号
        final Label repeatPasswordLabel = new Label("\u041f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u044c \u043f\u0430\u0440\u043e\u043b\u044c:");
        // The repeat-password label is created first so its width can place all three fields at
        // the same x.
        final Label accountLabel = new Label("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u043b\u043e\u0433\u0438\u043d:");
        // The account label is drawn highlighted.
        accountLabel.highlighted = true;
        accountLabel.setY(yPos);
        formGroup.addChild(accountLabel);
        this.nameField = new NumberField("", 10, this.display);
        this.nameField.setX(
            repeatPasswordLabel.getWidth() + 5
        );
        this.nameField.setY(yPos);
        formGroup.addChild(this.nameField);

        // 密码
        yPos += this.nameField.getHeight()
            + (this.display.getHeight() / 50);
        // Each row sits one field height plus 1/50 of the screen height below the previous one.
        final Label passwordLabel = new Label("\u041f\u0430\u0440\u043e\u043b\u044c:");
        passwordLabel.setY(yPos);
        formGroup.addChild(passwordLabel);
        this.regPasswordField = new NumberField("", 10, this.display);
        this.regPasswordField.setX(
            repeatPasswordLabel.getWidth() + 5
        );
        this.regPasswordField.setY(yPos);
        formGroup.addChild(this.regPasswordField);

        // 重复密码
        yPos += this.regPasswordField.getHeight()
            + (this.display.getHeight() / 50);
        // The measuring label is placed on the third row, where it belongs.
        repeatPasswordLabel.setY(yPos);
        formGroup.addChild(repeatPasswordLabel);
        this.regRepeatField = new NumberField("", 10, this.display);
        this.regRepeatField.setX(
            repeatPasswordLabel.getWidth() + 5
        );
        this.regRepeatField.setY(yPos);
        formGroup.addChild(this.regRepeatField);

        yPos += this.regRepeatField.getHeight()
            + (this.display.getHeight() / 50);
        // The auto-generate button goes below the last field, after the same gap.
        randomAccountBtn.setY(yPos);
        formGroup.addChild(randomAccountBtn);

        // Key code -6 sends command 15 to validate and register, and -7 sends command 1 to return
        // to login.
        window.setSoftKeyMode(12);
        window.addHandler(-6, new Button("", this, 15));
        window.addHandler(-7, new Button("", this, 1));
        window.addChild(formGroup);
        window.layoutChildren();
        // Focus starts on the login input.
        window.setFocus(this.nameField);
        return window;
    }

    // ── 创建角色界面 ──────────────────────────────────────────

    /**
     * 创建角色界面：昵称、种族、职业、性别选择，职业描述面板和外观预览。
     */
    private Window buildCreateCharacterScreen() {
        // 创建界面
        TitledWindow window = new TitledWindow("\u0421\u043e\u0437\u0434\u0430\u043d\u0438\u0435 \u043f\u0435\u0440\u0441\u0430");
        // The form and preview use the display width less 16 pixels.
        int formWidth = this.display.getWidth() - 16;
        // innerHeight is the window height less the 40-pixel top, 8-pixel bottom and the title.
        int innerHeight = window.getHeight()
            - 40 - 8 - TitledWindow.titleHeight;
        ComponentGroup mainGroup;

        // 小屏幕时按比例分配表单区域高度
        if (this.display.getHeight() < 300) {
            // On displays under 300 pixels high the form gets 3/5 of innerHeight and the
            // description 2/5; innerHeight 200 gives 120 and 80, with the description at y 160.
            // Taller displays use fixed positions instead.
            mainGroup = new ComponentGroup(
                8, 40, formWidth, innerHeight * 3 / 5
            );
        } else {
            mainGroup = new ComponentGroup(
                23, 55,
                this.display.getWidth() - 16, 120
            );
        }
        mainGroup.setLayout(new GridLayout(3, 1));

        // ── 昵称框 ──
        ComponentGroup nickGroup = new ComponentGroup();
        Label nickLabel = new Label("\u041d\u0438\u043a:");
        nickGroup.addChild(nickLabel);
        // Nickname input with a 10-character limit and width 110.
        this.nicknameField = new TextInputItem(
            "", 10, 110, this.display
        );
        // The nickname width is reused for all three choice fields so they line up.
        int fieldWidth = this.nicknameField.getWidth();
        this.nicknameField.setX(
            nickLabel.getWidth() + 5
        );
        nickGroup.addChild(this.nicknameField);

        // ── 种族选择框 ──
        ComponentGroup raceGroup = new ComponentGroup();
        Label raceLabel = new Label("\u0420\u0430\u0441\u044b:");
        raceGroup.addChild(raceLabel);
        this.raceChoice = new ChoiceField(
            raceLabel.getWidth() + 5, 0, fieldWidth,
            raceLabel.getHeight(), this
        );
        // One race entry per name in Fonts.raceNames, so presetIndex must index this list.
        for (int i = 0; i < Fonts.raceNames.length; ++i) {
            this.raceChoice.addItem(Fonts.raceNames[i]);
        }
        raceGroup.addChild(this.raceChoice);

        // ── 职业选择框 ──
        ComponentGroup classGroup = new ComponentGroup();
        Label classLabel = new Label("\u041f\u0435\u0440\u0441\u044b:");
        classGroup.addChild(classLabel);
        this.classChoice = new ChoiceField(
            classLabel.getWidth() + 5, 0, fieldWidth,
            classLabel.getHeight(), this
        );
        // Anchor 20 makes a class change update the description and the gender lock in onAction.
        this.classChoice.setAnchor(20);
        // Class entries follow Fonts.jobNames, whose order must match classIds, appearanceTable
        // and careerDescriptions.
        for (int i = 0; i < Fonts.jobNames.length; ++i) {
            this.classChoice.addItem(Fonts.jobNames[i]);
        }
        classGroup.addChild(this.classChoice);

        // ── 性别选择框 ──
        ComponentGroup genderGroup = new ComponentGroup();
        Label genderLabel = new Label("\u041f\u043e\u043b:");
        genderGroup.addChild(genderLabel);
        this.genderChoice = new ChoiceField(
            genderLabel.getWidth() + 5, 0, fieldWidth,
            genderLabel.getHeight(), this
        );
        // Anchor 19 has no case of its own; a gender change only rebuilds the preview.
        this.genderChoice.setAnchor(19);
        // Gender index 0 and 1 match the second index of appearanceTable.
        this.genderChoice.addItem("\u041c\u0443\u0436\u0447\u0438\u043d\u0430");
        this.genderChoice.addItem("\u0416\u0435\u043d\u0449\u0438\u043d\u0430");
        // Gender starts locked, as it is for class 0.
        this.genderChoice.setActive(false);
        genderGroup.addChild(this.genderChoice);

        // ── 加入子组 ──
        mainGroup.addChild(nickGroup);
        mainGroup.addChild(raceGroup);
        mainGroup.addChild(classGroup);
        mainGroup.addChild(genderGroup);

        // ── 描述面板 ──
        ComponentGroup descGroup;
        if (this.display.getHeight() < 300) {
            descGroup = new ComponentGroup(
                8, 40 + innerHeight * 3 / 5,
                formWidth, innerHeight * 2 / 5
            );
            // Starts with the first class's description; the class change made below may replace
            // it.
            this.descriptionBox = new TextBlock(
                formWidth, descGroup.getHeight(),
                this.careerDescriptions[0], 0xDAC7B6
            );
        } else {
            descGroup = new ComponentGroup(
                20, 170,
                this.display.getWidth() - 40, 115
            );
            this.descriptionBox = new TextBlock(
                this.display.getWidth() - 40,
                descGroup.getHeight(),
                this.careerDescriptions[0], 0xDAC7B6
            );
        }
        // Scrollable so a long description can be paged.
        this.descriptionBox.setScrollable(true);
        // 描述超过一页时提供 # 键展开
        if (this.descriptionBox.getPageCount() > 1) {
            // The hint label is created with the value 21 and shown only when the description
            // needs more than one page.
            window.addChild(window.createLabel(
                "\u041d\u0430\u0436\u043c\u0438\u0442\u0435[#], \u0447\u0442\u043e\u0431\u044b \u043f\u0430\u043d\u0435\u043b\u044c",
                21
            ));
            // The '#' key expands the description.
            window.addHandler(Canvas.KEY_POUND, new Button("", this, 31));
        }
        // The description box lives inside its own positioned group.
        descGroup.addChild(this.descriptionBox);

        window.addChild(mainGroup);
        window.addChild(descGroup);

        // ── 形象预览 ──
        Hero previewChar = new Hero();
        // The first preview is class 0, gender 0, using appearanceTable[0][0].
        previewChar.setJob((byte)0);
        previewChar.setGender((byte)0);
        previewChar.setAppearance(this.appearanceTable[0][0]);
        applyAppearance(previewChar);
        // The preview fills the space right of the gender choice, from just below the nickname row
        // down to 5 pixels above the description group.
        this.appearancePreview = new AppearancePreview(
            previewChar,
            this.genderChoice.getX()
                + this.genderChoice.getWidth(),
            40 + this.nicknameField.getHeight(),
            formWidth
                - (this.genderChoice.getX()
                    + this.genderChoice.getWidth()),
            descGroup.getY() - 5
                - (40 + this.nicknameField.getHeight())
        );
        window.addChild(this.appearancePreview);
        window.setSoftKeyMode(3);

        // Key code -6 sends command 4 to create, and -7 sends command 18 to return to the
        // character list.
        window.addHandler(-6, new Button("", this, 4));
        window.addHandler(-7, new Button("", this, 18));

        // 选中好友的种族（若有），否则随机
        boolean savedPresetValid = presetValid;
        // The flag is cleared while the race is set, so if setSelectedIndex reaches onAction
        // the friend hint does not pop up yet; it is restored afterwards.
        presetValid = false;
        // With a valid friend preset the friend's race is preselected; otherwise index 0 or 1 is
        // picked at random.
        int preferredRace = savedPresetValid ? presetIndex : Math.abs(IoUtils.random.nextInt()) % 2;
        this.raceChoice.setSelectedIndex(preferredRace);
        // Restored only after the selection has been made.
        presetValid = savedPresetValid;

        // A random starting class; any class but 0 also switches gender to index 1 below.
        int initialClass = Math.abs(IoUtils.random.nextInt()) % Fonts.jobNames.length;
        this.classChoice.setSelectedIndex(initialClass);
        // Class 2 needs gender 1 anyway, and for other classes other than 0 gender 1 is the
        // default choice.
        if (initialClass != 0) {
            this.genderChoice.setSelectedIndex(1);
        }

        window.layoutChildren();
        return window;
    }

    // ── ListModel ────────────────────────────────────────────

    public final Object[] getItems(Object data) {
        // Arrays come back as their elements; anything else yields null.
        return data.getClass().isArray() ? (Object[])data : null;
    }

    public final Image getIcon(final Object o) {
        // No icon, colour 0, the value's toString as text and style 0, whatever the item.
        return null;
    }

    public final int getColor(final Object o) {
        return 0;
    }

    public final String getItemText(final Object o) {
        return o.toString();
    }

    public final int getStyle(final Object o) {
        return 0;
    }

    // ── 外观应用 ──────────────────────────────────────────────

    private static void applyAppearance(Hero character) {
        // The character is reset to action 1, frame 0 before its effect is built.
        character.setAction((byte)1);
        character.setFrame((byte)0);
        // The model for the character's class turns the character into an equipment type, which
        // together with its parts selects the effect.
        int equipType = ItemFactory.instance.getModel(character.getJob()).resolveModelId(character);
        Effect effect = ItemFactory.instance.createEffect(
            (short)equipType,
            character.getParts(),
            EffectRegistry.instance
        );
        // A null effect leaves the character unchanged; otherwise the effect is attached to it and
        // registered with the shared registry.
        if (effect != null) {
            character.addEffect(effect);
            EffectRegistry.instance.register(effect, false);
        }
    }

    /**
     * 计算字符串显示宽度。CJK 及全角字符计 2 个单位，其他计 1 个单位。
     */
    private int displayWidth(String text) {
        // Sums the per-character units; for example "ab" followed by one CJK character gives 1 + 1
        // + 2 = 4.
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // The wide ranges are 0x2E80 to 0xABFF, 0xF900 to 0xFAFF (compatibility ideographs)
            // and 0xFF00 to 0xFFDF (halfwidth and fullwidth forms).
            boolean isCjk = (c >= 0x2E80 && c < 0xAC00)
                || (c >= 0xF900 && c < 0xFB00)
                || (c >= 0xFF00 && c < 0xFFE0);
            if (isCjk) {
                width += 2;
            } else {
                width++;
            }
        }
        return width;
    }

    // ── RecordStore 持久化 ──────────────────────────────────

    /**
     * 加载设置。
     */
    public static void loadSettings() {
        // Record 1 holds every setting; a missing or empty record leaves all defaults unchanged.
        byte[] settingsData = RecordStorage.load(1);
        if (settingsData != null && settingsData.length > 0) {
            DataInput input = new DataInputStream(
                new ByteArrayInputStream(settingsData)
            );
            try {
                GameSession session = GameSession.getInstance();
                // The read order must match saveSettings field for field; the stored and current
                // credentials are both set from the record.
                storedLogin = login = input.readUTF();
                storedPassword = password = input.readUTF();
                selectedPlayerIndex = input.readInt();
                session.soundEnabled = input.readBoolean();
                session.musicEnabled = input.readBoolean();
                session.hintsEnabled = input.readBoolean();
                session.tutorialShown = input.readBoolean();
                session.debugMode = input.readBoolean();
                session.cheatsEnabled = input.readBoolean();
                session.showGrid = input.readBoolean();
                session.showHealth = input.readBoolean();
                session.fastMode = input.readBoolean();
                session.reducedEffects = input.readBoolean();
                session.autoSave = input.readBoolean();
                session.allowUndo = input.readBoolean();
                session.showTooltips = input.readBoolean();
                session.maxLives = input.readInt();
                session.soundOnMove = input.readBoolean();
                session.difficulty = input.readInt();
                session.multiplayer = input.readBoolean();
                session.showMinimap = input.readBoolean();
                session.showNames = input.readBoolean();
                // This int is read and discarded; saveSettings writes 255 in its place.
                input.readInt();
                session.confirmActions = input.readBoolean();
                session.speed = input.readInt();
                session.zoomLevel = input.readInt();
                session.godMode = input.readBoolean();
                // Speed is capped at 4, whatever the record holds.
                if (session.speed > 4) {
                    session.speed = 4;
                }
            } catch (IOException e) {
                // A short record stops at the first failed read; fields read before it keep their
                // new values.
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存设置。
     * @param savePassword 为 true 时保存当前账号密码，否则保存原先读取的账号密码
     */
    public static void saveSettings(boolean savePassword) {
        // The record is assembled in memory and written in one call.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutput output = new DataOutputStream(bytes);
        try {
            GameSession session = GameSession.getInstance();
            // true adopts the current login and password as the stored pair; false writes the pair
            // last read or saved, leaving the record's credentials unchanged.
            if (savePassword) {
                output.writeUTF(storedLogin = login);
                output.writeUTF(storedPassword = password);
            } else {
                output.writeUTF(storedLogin);
                output.writeUTF(storedPassword);
            }
            // Field order from here on must match loadSettings exactly.
            output.writeInt(selectedPlayerIndex);
            output.writeBoolean(session.soundEnabled);
            output.writeBoolean(session.musicEnabled);
            output.writeBoolean(session.hintsEnabled);
            output.writeBoolean(session.tutorialShown);
            output.writeBoolean(session.debugMode);
            output.writeBoolean(session.cheatsEnabled);
            output.writeBoolean(session.showGrid);
            output.writeBoolean(session.showHealth);
            output.writeBoolean(session.fastMode);
            output.writeBoolean(session.reducedEffects);
            output.writeBoolean(session.autoSave);
            output.writeBoolean(session.allowUndo);
            output.writeBoolean(session.showTooltips);
            output.writeInt(session.maxLives);
            output.writeBoolean(session.soundOnMove);
            output.writeInt(session.difficulty);
            output.writeBoolean(session.multiplayer);
            output.writeBoolean(session.showMinimap);
            output.writeBoolean(session.showNames);
            // The constant 255 fills the slot that loadSettings reads and discards.
            output.writeInt(255);
            output.writeBoolean(session.confirmActions);
            output.writeInt(session.speed);
            output.writeInt(session.zoomLevel);
            output.writeBoolean(session.godMode);
            // Closing a ByteArrayOutputStream has no effect, and the collected bytes remain
            // available.
            bytes.close();
            try {
                // A failed record write is printed and not rethrown, so callers continue normally.
                RecordStorage.writeRecord(1, bytes.toByteArray());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ── 工具方法 ────────────────────────────────────────────

    /** 生成随机串所用的随机源 */
    private static final SecureRandom tokenRandom = new SecureRandom();

    /** 随机串可用字符：数字和小写字母 */
    private static final String TOKEN_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";

    /** 生成由数字和小写字母组成的随机串。 */
    private static String generateToken(int length) {
        // Each character is drawn from 36 symbols, so length 8 gives 36^8 possible tokens.
        StringBuffer token = new StringBuffer(length);
        for (int i = 0; i < length; ++i) {
            // SecureRandom.nextInt(36) gives an index from 0 to 35 into the symbol set.
            token.append(TOKEN_CHARS.charAt(tokenRandom.nextInt(TOKEN_CHARS.length())));
        }
        return token.toString();
    }

    // ── 触屏转发 ──

    public final boolean onPointerPressed(int x, int y) {
        if (this.currentScreen != null) {
            this.currentScreen.onPointerMoved(x, y);
        }
        // Pointer events are passed to the current screen when one exists, and the method returns
        // true either way.
        return true;
    }

    public final boolean onPointerReleased(int x, int y) {
        if (this.currentScreen != null) {
            this.currentScreen.onPointerPressed(x, y);
        }
        return true;
    }

    public final boolean onPointerDragged(int x, int y) {
        if (this.currentScreen != null) {
            this.currentScreen.onPointerDragged(x, y);
        }
        return true;
    }

    /**
     * 发送注册请求。
     *
     * @param account     帐号
     * @param accountPassword 密码
     */
    private void sendRegisterRequest(String account, String accountPassword) {
        // The clock is reset before the request, as in onLoginResult.
        GameControl.instance.resetClock();
        // Registration goes through the login layer; a null announcement is sent as an empty
        // string, and the registering flag tells the request whether this is auto-registration.
        this.display.sendLayer(
            Protocol.register(
                account, accountPassword, this.registering,
                GameLoader.timestamp,
                GameLoader.announcement == null
                    ? ""
                    : GameLoader.announcement,
                "WDJNBBUF240x320",
                GameControl.platform,
                GameControl.channel,
                GameLoader.recordId
            ),
            true
        );
        // currentScreen must already be set, which start() and the registration form ensure.
        AlertWindow waitDialog =
            new AlertWindow("\u0417\u0430\u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u043d \u043b\u043e\u0433\u0438\u043d...");
        waitDialog.setTimeout(-2);
        this.currentScreen.replaceDialog(waitDialog);
    }

    public final void showMessage(String message, byte type) {
        AlertWindow dialog;
        // Types 0 and 2 give a two-button dialog whose first button sends command 28 or 30 and
        // whose second sends 17; other types give a plain alert.
        if (type == 0 || type == 2) {
            dialog = new AlertWindow(message, 2);
            switch (type) {
                case 0:
                    dialog.setButtons(
                        new Button("\u0411\u044b\u0442\u044c", this, 28)
                    );
                    break;
                case 2:
                    dialog.setButtons(
                        new Button("\u0411\u044b\u0442\u044c", this, 30)
                    );
                    break;
            }
            dialog.setButtons(new Button("\u041d\u0435\u0442", this, 17));
        } else {
            dialog = new AlertWindow(message, true);
        }
        // Focus index 0 is the first button added, the one with command 28 or 30.
        dialog.setFocusIndex(0);
        this.currentScreen.replaceDialog(dialog);
    }

    public final void onHide() {}

    public final void onLayoutChanged() {}

    public final void updatePlayerStatus(long playerId, short status) {}

    public final void onBindResult(String loginInfo) {
        // An empty text is replaced by a default notice.
        if (loginInfo.length() == 0) {
            loginInfo = "Bind \u043d\u0430 \u043c\u043e\u0431\u0438\u043b\u044c\u043d\u044b\u0439 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0447\u0435\u0440\u0435\u0437 SMS \u043d\u043e\u043c\u0435\u0440 \u0441\u0447\u0435\u0442\u0430, \u043f\u043e\u0442\u0440\u0435\u0431\u0443\u0435\u0442\u0441\u044f \u043d\u0435\u043a\u043e\u0442\u043e\u0440\u043e\u0435 \u0432\u0440\u0435\u043c\u044f, \u0447\u0442\u043e\u0431\u044b \u0441\u0432\u044f\u0437\u0430\u0442\u044c \u0443\u0441\u043f\u0435\u0448\u043d\u043e.";
        }
        // The alert is skipped when the same text is already showing, so repeated replies do not
        // stack copies.
        if (this.currentScreen != null
            && !PlayingModule.isAlertShowing(this.currentScreen, loginInfo))
        {
            this.currentScreen.openDialog(
                new AlertWindow(loginInfo, true)
            );
        }
    }

    public final void onSelectionChanged(ItemSelector listBox, Vector selectedItems) {
        if (listBox instanceof ColumnTable) {
            // Only action id 10 is handled, the id the server table is built with.
            switch (this.serverList.getActionId()) {
                case 10: {
                    // The new selection indexes servers directly, as in onAction.
                    ServerInfo server = this.servers[this.serverList.getSelectedIndex()];
                    // Moving off the friend's server while the preset is active shows one warning,
                    // then clears the flag so it does not repeat; buildServerListScreen suppresses
                    // it during its own preselection.
                    if (hasFriendPreset && !server.name.equals(serverName)) {
                        hasFriendPreset = false;
                        AlertWindow changeWarning = new AlertWindow(
                            new StringBuffer()
                                .append("\u0412\u0430\u0448\u0438 \u0434\u0440\u0443\u0437\u044c\u044f")
                                .append(friendName)
                                .append("\u0421\u0435\u0440\u0432\u0435\u0440:")
                                .append(serverName)
                                .append(". \u0412\u044b \u043c\u043e\u0436\u0435\u0442\u0435 \u0432\u044b\u0431\u0440\u0430\u0442\u044c \u0441\u0435\u0440\u0432\u0435\u0440 \u0441 \u0435\u0433\u043e \u0438\u0433\u0440\u043e\u0439!")
                                .toString(), true
                        );
                        changeWarning.setTimeout(-2);
                        this.currentScreen.replaceDialog(changeWarning);
                    }
                    break;
                }
            }
        }
    }
}
