package module;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import unnamed.BaseModule;
import unnamed.BillboardWindow;
import unnamed.Button;
import unnamed.ChargeWindow;
import unnamed.ChoiceGroup2;
import unnamed.Clock;
import unnamed.CommandListener;
import unnamed.Contact;
import unnamed.ErrorReporter;
import unnamed.GameCanvas;
import unnamed.GameConstants;
import unnamed.GameSession;
import unnamed.GameView;
import unnamed.GameWorld;
import unnamed.Hero;
import unnamed.HudPanel;
import unnamed.IconImage;
import unnamed.IconLoader;
import unnamed.ImageCache;
import unnamed.Label;
import unnamed.LoginScreens;
import unnamed.MessageBox;
import unnamed.MessageHandler;
import unnamed.MessageLog;
import unnamed.PagedListWindow;
import unnamed.Player;
import unnamed.PlayerInfoWindow;
import unnamed.RecommendWindow;
import unnamed.ResizeListener;
import unnamed.ScreenOverlay;
import unnamed.ShortPairTable;
import unnamed.SmsSender;
import unnamed.StatusBar;
import unnamed.TextInputItem;
import unnamed.TextUtils;
import unnamed.Window;
import unnamed.Window2;

public final class PlayingModule extends BaseModule implements CommandListener, MessageHandler, ResizeListener {
    private GameCanvas canvas;
    private GameSession session;
    private GameWorld world;
    private Player player;
    private GameView gameView;
    private HudPanel hud;
    private StatusBar statusBar;
    private Window currentWindow;
    private SubModule subModule = null;
    private byte[] data;
    private int dataLength;
    private String serverName;
    private String statusText = "";
    private int offsetX;
    private int scrollX;
    private int offsetY;
    private int scrollY;
    private boolean inGame = false;
    private ScreenOverlay overlay;
    private long lastActionTime = 0L;
    private long lastPingTime;
    private long pingSentTime;
    private long lastUpdateTime;
    private long lastSyncTime;
    private int frameCount = 0;
    private int tickCount = 0;
    private MessageLog messageLog;
    private TextInputItem clanNameInput;
    private Hero selectedHero;
    private int selectX;
    private int dragX;
    private int selectY;
    private int dragY;
    String[][] topRows;
    private ChoiceGroup2 topList;
    String rankTitle;
    byte[] topFlags;
    byte rankType;
    public static PlayingModule instance;
    private boolean exiting = false;

    // Mode 0 appends the key/value pair; any other mode removes the last matching pair.
    public final void updateShortPairs(byte mode, short[] keys, short[] values) {
        // Without a hero the call does nothing in either mode.
        Hero hero;
        if ((hero = session.getHero()) != null) {
            if (mode == 0) {
                ShortPairTable table = hero.pairTable;
                short[][] newKeys = new short[table.keys.length + 1][];
                short[][] newValues = new short[table.values.length + 1][];
                for (int i = 0; i < table.keys.length; i++) {
                    newKeys[i] = table.keys[i];
                }
                newKeys[table.keys.length] = keys;
                for (int i = 0; i < table.values.length; i++) {
                    newValues[i] = table.values[i];
                }
                newValues[table.values.length] = values;
                // The table gets new arrays rather than being changed in place, so anyone holding
                // the old arrays keeps the old rows. The caller's keys and values arrays become
                // the new last row as they are.
                table.keys = newKeys;
                table.values = newValues;
                return;
            }

            ShortPairTable table = hero.pairTable;
            int found = -1;
            // The search runs from the end, so when the same pair was added more than once, the
            // most recently added copy is removed. A row matches only if its key length is equal
            // and every key and value at the same index is equal. values must be at least as long
            // as keys, or the comparison goes out of bounds.
            for (int i = table.keys.length - 1; i >= 0; i--) {
                if (table.keys[i].length == keys.length) {
                    int matches = 1;
                    for (int j = 0; j < keys.length; j++) {
                        if (keys[j] != table.keys[i][j] || values[j] != table.values[i][j]) {
                            matches = 0;
                            break;
                        }
                    }
                    if (matches == 1) {
                        found = i;
                        break;
                    }
                }
            }

            // When nothing matches, the table is left unchanged. Otherwise later rows shift down
            // by one. For example, removing index 1 from rows [0,1,2,3] leaves [0,2,3].
            if (found >= 0) {
                short[][] newKeys = new short[table.keys.length - 1][];
                short[][] newValues = new short[table.values.length - 1][];
                for (int i = 0; i < found; i++) {
                    newKeys[i] = table.keys[i];
                }
                for (int i = found; i < newKeys.length; i++) {
                    newKeys[i] = table.keys[i + 1];
                }
                for (int i = 0; i < found; i++) {
                    newValues[i] = table.values[i];
                }
                for (int i = found; i < newValues.length; i++) {
                    newValues[i] = table.values[i + 1];
                }
                table.keys = newKeys;
                table.values = newValues;
            }
            return;
        }
    }

    public final void showPagedList(int total, String[] entries) {
        if (currentWindow != null && currentWindow instanceof PagedListWindow && entries != null && total > 0) {
            // Five entries per page.
            ((PagedListWindow) currentWindow).pageCount = total / 5;
            // The page count rounds up. For example, 12 entries gives 12 / 5 = 2 plus one partial
            // page, so 3 pages. Nothing happens unless the current window is a PagedListWindow,
            // entries is non-null and total is positive.
            if (total % 5 != 0) {
                ((PagedListWindow) currentWindow).pageCount++;
            }
            ((PagedListWindow) currentWindow).entries = entries;
            ((PagedListWindow) currentWindow).refresh();
            ((PagedListWindow) currentWindow).showPage(((PagedListWindow) currentWindow).getCurrentPage());
        }
    }

    public final void handleSkillCooldownModify(int playerId, short skillId, byte type, long duration) {
        Player target;
        // The cooldown is applied to the session's current player; playerId appears only in the
        // text built on failure. The current clock time is passed along with the duration.
        if ((target = session.getPlayer()) == null) {
            new StringBuffer()
                    .append("handle_SKILL_CD_MODIFY_REQ:\u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0438\u0433\u0440\u043e\u043a\u043e\u0432+")
                    .append(playerId).toString();
            return;
        }
        target.skillCooldowns.modify(skillId, type, duration, Clock.now());
    }

    public final void addNotice(String text, long time, byte type) {
        session.notices.add(text, time, type);
    }

    public final void showTopList(String[] titles, String[] rows, byte[] topFlags) {
        topRows = new String[rows.length][];
        for (int i = 0; i < topRows.length; i++) {
            // Each row is split on ":" into columns, and topRows keeps the same indexes as rows.
            topRows[i] = TextUtils.split(rows[i], ":");
        }
        this.topFlags = topFlags;
        topList = new ChoiceGroup2(0, 0, titles);
        topList.setX(8);
        topList.setY(40);
        topList.setCircular(true);
        topList.layoutItems();
        // The 20 extra pixels are added to the width as laid out, so this line must stay after
        // layoutItems.
        topList.setWidth(topList.getWidth() + 20);
        Window menu = createMenu("\u0422\u043e\u043f", titles, new TopMenuListener(this));
        pushWindow(menu);
    }

    public final void showRankList(String[] columns, String[] names, long[] ids, String[] values, long[] valueIds,
            int[] ranks, int ownRank) {
        // An empty name list shows a message box instead of the billboard. With rankType 0,
        // details for valueIds are requested after the billboard is pushed.
        if (names.length > 0) {
            BillboardWindow billboard = new BillboardWindow(player, canvas, columns, rankTitle, rankType, names, ids,
                    values, valueIds, ranks, ownRank);
            pushWindow(billboard);
            if (rankType == 0) {
                requestDetails(valueIds);
            }
            return;
        }
        pushWindow(new MessageBox("\u0421\u043f\u0438\u0441\u043e\u043a \u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445!"));
    }

    public final void showChargeChannels(String[] channelNames, byte[] channelTypes, String[] channelDescriptions,
            String[] amountOptions, String[] extraOptions) {
        ChargeWindow chargeWindow;
        (chargeWindow = new ChargeWindow("\u041f\u0435\u0440\u0435\u0437\u0430\u0440\u044f\u0434\u043a\u0430", canvas, (byte) 0,
                player.getAccountName(), GameApp.instance.channel,
                "\u6f5c\u9f99 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442")).channelNames = channelNames;
        chargeWindow.channelTypes = channelTypes;
        chargeWindow.channelDescriptions = channelDescriptions;
        chargeWindow.amountOptions = amountOptions;
        chargeWindow.amountChoices = new String[chargeWindow.amountOptions.length][];
        for (int i = 0; i < chargeWindow.amountOptions.length; i++) {
            String[] parts = TextUtils.split(chargeWindow.amountOptions[i], ":");
            // Each choice row is a prompt at index 0 followed by the split parts. For example,
            // "10:20:50" becomes [prompt, "10", "20", "50"]. The copy length equals parts.length.
            chargeWindow.amountChoices[i] = new String[parts.length + 1];
            chargeWindow.amountChoices[i][0] = "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0443\u043c\u043c\u0443";
            System.arraycopy(parts, 0, chargeWindow.amountChoices[i], 1, chargeWindow.amountChoices[i].length - 1);
        }
        chargeWindow.extraOptions = extraOptions;
        chargeWindow.extraChoices = new String[chargeWindow.extraOptions.length][];
        for (int i = 0; i < chargeWindow.extraOptions.length; i++) {
            String[] parts = TextUtils.split(chargeWindow.extraOptions[i], ":");
            // Extra choices follow the same layout but with an empty first entry.
            chargeWindow.extraChoices[i] = new String[parts.length + 1];
            chargeWindow.extraChoices[i][0] = "";
            System.arraycopy(parts, 0, chargeWindow.extraChoices[i], 1, chargeWindow.extraChoices[i].length - 1);
        }
        chargeWindow.initChoices();
        chargeWindow.buildLayout();
        pushWindow(chargeWindow);
    }

    public final void showChargeCards(String[] cardTypes, String[] cardNames, int[] cardIds, String[] cardValues,
            String[] smsTypes, String[] smsNames, int[] smsIds, int minAmount, int maxAmount, int stepAmount,
            String[] hints, String[] notes) {
        ChargeWindow chargeWindow;
        (chargeWindow = new ChargeWindow("\u041f\u0435\u0440\u0435\u0437\u0430\u0440\u044f\u0434\u043a\u0430", canvas, (byte) 2,
                player.getAccountName(), GameApp.instance.channel,
                "\u6f5c\u9f99 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442")).cardTypes = cardTypes;
        chargeWindow.cardNames = cardNames;
        chargeWindow.cardIds = cardIds;
        chargeWindow.cardValueTable = new String[cardValues.length][];
        for (int i = 0; i < chargeWindow.cardValueTable.length; i++) {
            String[] parts = TextUtils.split(cardValues[i], ":");
            chargeWindow.cardValueTable[i] = new String[parts.length];
            for (int j = 0; j < parts.length; j++) {
                // Values arrive in hundredths.
                chargeWindow.cardValueTable[i][j] = new StringBuffer().append("").append(Integer.parseInt(parts[j]) / 100).toString();
                new StringBuffer().append("value ").append(i).append(" ").append(j).append("=")
                        .append(chargeWindow.cardValueTable[i][j]).toString();
            }
        }
        chargeWindow.smsTypes = smsTypes;
        chargeWindow.smsNames = smsNames;
        chargeWindow.smsIds = smsIds;
        // The amounts are scaled the same way as the card values, and integer division truncates.
        // For example, 150 becomes 1 and 99 becomes 0.
        chargeWindow.minAmount = minAmount / 100;
        chargeWindow.stepAmount = stepAmount / 100;
        chargeWindow.maxAmount = maxAmount / 100;
        chargeWindow.hints = hints;
        chargeWindow.notes = notes;
        chargeWindow.initChoices();
        chargeWindow.buildLayout();
        pushWindow(chargeWindow);
    }

    public final void handleRecommendResult(String target, String messagePrefix, String inviteCode, String serverName,
            String accountName, String roleName, byte race) {
        String title = "\u0411\u043b\u0430\u0433\u043e\u0434\u0430\u0440\u0438\u043c \u0412\u0430\u0441 \u0437\u0430 \u0443\u0447\u0430\u0441\u0442\u0438\u0435";
        String message;
        // There are three outcomes. With no invite code and no server name, a failure message is
        // shown. With no invite code but a server name, the message adds account and server
        // details. With an invite code, an SMS carrying the prefix and the code is sent to target,
        // and a confirmation is shown.
        if (inviteCode.length() <= 0) {
            if (serverName.length() <= 0) {
                message = "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c!";
            } else {
                StringBuffer buffer;
                (buffer = new StringBuffer(100))
                        .append("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c! \u0412\u0430\u0448\u0438 \u0434\u0440\u0443\u0437\u044c\u044f \u0432\u0441\u0442\u0443\u043f\u0438\u043b Qianlong \u041e\u043d\u043b\u0430\u0439\u043d \u0438\u0433\u0440\u044b.\u2029 \u0441\u0447\u0435\u0442:");
                buffer.append(accountName);
                buffer.append("\u0421\u0435\u0440\u0432\u0435\u0440\":");
                buffer.append(serverName);
                // Role details are added only when a role name is present, and the race only when
                // it indexes into raceNames.
                if (roleName.length() > 0) {
                    buffer.append("\u041f\u0435\u0440\u0441:");
                    buffer.append(roleName);
                    if (race >= 0 && race < GameConstants.raceNames.length) {
                        buffer.append("\u0420\u0430\u0441\u0430:");
                        buffer.append(GameConstants.raceNames[race]);
                    }
                }
                message = buffer.toString();
            }
        } else {
            SmsSender sender;
            (sender = new SmsSender(target,
                    new StringBuffer().append(messagePrefix)
                    .append("\u042f \u0438\u0433\u0440\u0430\u043b \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u3011 \u3010Qianlong, \u0442\u044b \u0441\u043a\u043e\u0440\u043e?")
                    .append(inviteCode).toString(), 1, 0, false)).send();
            message = "\u0414\u0440\u0443\u0437\u044c\u044f \u0432\u0441\u0435\u043c \u043c\u0438\u0440\u0435.";
        }
        RecommendWindow recommendWindow;
        // When the recommend window is open its result view is reused; otherwise a message box is
        // pushed.
        if ((recommendWindow = (RecommendWindow) findWindow("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c")) == null) {
            MessageBox box;
            (box = new MessageBox(title, true)).setMessage(message);
            box.setCloseDelay(-2);
            pushWindow(box);
            return;
        }
        recommendWindow.showResult(title, message);
    }

    public final void handleSmsBindResult(String message, byte mode) {
        // Only mode 0 shows anything: a two-button box with the first button preselected. Other
        // modes build text and show no window.
        if (mode == 0) {
            MessageBox box;
            (box = new MessageBox(message, 2)).addButton(new Button("\u662f", this, 70));
            box.addButton(new Button("\u041d\u0435\u0442", this, 53));
            box.setSelectedIndex(0);
            pushWindow(box);
            return;
        }
        new StringBuffer()
                .append("PlayingModule SMS_BIND_RES \u043d\u0435 \u0440\u0430\u0441\u0441\u043c\u0430\u0442\u0440\u0438\u0432\u0430\u044e\u0442\u0441\u044f:")
                .append(message).append(",mode=").append(mode).toString();
    }

    public final void onSizeChanged() {
        // Every Throwable is caught, so a failed relayout is reported and the resize callback
        // returns normally.
        try {
            if (gameView != null) {
                // The view gets the canvas size and the player's screen position, with Y raised by
                // bodyHeight.
                gameView.resize(canvas.getWidth(), canvas.getHeight(), player.getScreenX(), player.getScreenY() - player.bodyHeight);
            }
            if (overlay != null) {
                overlay.relayout();
            }
            return;
        } catch (Throwable e) {
            ErrorReporter.report(e, "PM onSizeChanged");
            return;
        }
    }

    public final void updatePlayerStatus(long playerId, short status) {
        if (player != null) {
            player.setStatus(status);
        }
    }

    public final void handleDisconnect(byte code, String message) {
        // Any nonzero code is treated as a kick. Code 0 takes the reconnect path, and an empty
        // message is replaced with the default text.
        if (code != 0) {
            showKickMessage(message);
            return;
        }
        if (message.length() <= 0) {
            message = "\u0427\u0442\u043e\u0431\u044b \u043d\u0430\u0439\u0442\u0438 \u0441\u0438\u0433\u043d\u0430\u043b \u0432 \u0441\u0435\u0442\u0438!";
        }
        int command = 51;
        // Resources are released before the screen switches to the reconnect screen. Outside a
        // game, the message gets extra text and the button uses the other command.
        if (gameView != null && inGame) {
            releaseResources();
            canvas.setScreen(LoginScreens.createReconnect(player.getId(), serverName, "WDJNBBUF240x320"), true);
        } else {
            message = new StringBuffer().append(message)
                    .append("\u041d\u0430 \u043a\u0430\u0440\u0442\u0443 \u043d\u0435 \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u0442 \u0441\u043f\u0438\u0441\u043e\u043a \u043f\u0435\u0440\u0441\u043e\u0432.")
                    .toString();
            command = 61;
        }
        MessageBox box;
        (box = new MessageBox(message, 1)).addButton(new Button("\u041e\u043a\u0435\u0439", this, command));
        // In both branches the box is pushed under the "RECONNECTING" tag.
        pushWindow(box, "RECONNECTING");
    }

    public final void setContacts(Contact[] contacts) {
        PlayerInfoWindow infoWindow;
        if ((infoWindow = (PlayerInfoWindow) findWindow("\u041b\u044e\u0434\u0438 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438"))
                != null) {
            // Group the contacts by their group name.
            Hashtable groups = new Hashtable<>(contacts.length << 1);
            for (int i = 0; i < contacts.length; i++) {
                Contact group;
                if ((group = (Contact) groups.get(contacts[i].getGroupName())) == null) {
                    (group = new Contact()).setGroup(true);
                    group.setName(contacts[i].getGroupName());
                    groups.put(contacts[i].getGroupName(), group);
                }
                group.getMembers().addElement(contacts[i]);
            }
            Vector list = new Vector<>();
            Enumeration elements = groups.elements();
            while (elements.hasMoreElements()) {
                list.addElement(elements.nextElement());
            }
            // Groups come out in Hashtable enumeration order, not the order the contacts arrived
            // in.
            Contact[] grouped = new Contact[list.size()];
            list.copyInto(grouped);
            session.contacts = grouped;
            infoWindow.refresh(player.getId());
        }
    }

    public final void updateContactIcon(int contactId, String iconName) {
        IconImage icon = IconLoader.load(iconName);
        Contact[] contacts;
        if ((contacts = session.contacts) != null) {
            // Only top-level contacts and the members one level down are searched. A top-level
            // contact whose id matches is updated itself, and its members are not searched. One
            // loaded icon is shared by every match, and the cache is keyed by the contact object.
            for (int i = 0; i < contacts.length; i++) {
                if (contacts[i].getId() == contactId) {
                    contacts[i].setIcon(icon);
                    ImageCache.icons.put(contacts[i], icon);
                } else if (contacts[i].isGroup()) {
                    for (int j = 0; j < contacts[i].getMembers().size(); j++) {
                        Contact member;
                        if ((member = (Contact) contacts[i].getMembers().elementAt(j)).getId() == contactId) {
                            member.setIcon(icon);
                            ImageCache.icons.put(member, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * These static accessors take the module explicitly and expose its private state to other
     * classes in the package.
     */
    static Hero accessSelectedHero(PlayingModule module) {
        return module.selectedHero;
    }

    static ScreenOverlay accessOverlay(PlayingModule module) {
        return module.obtainOverlay();
    }

    /**
     * The value argument is ignored; the field is always set to 0 and 0 is returned.
     */
    static int resetDragY(PlayingModule module, int value) {
        module.dragY = 0;
        return 0;
    }

    static int resetDragX(PlayingModule module, int value) {
        module.dragX = 0;
        return 0;
    }

    static int storeSelectX(PlayingModule module, int selectX) {
        module.selectX = selectX;
        return selectX;
    }

    static int storeSelectY(PlayingModule module, int selectY) {
        module.selectY = selectY;
        return selectY;
    }

    static int accessDragX(PlayingModule module) {
        return module.dragX;
    }

    static int accessSelectY(PlayingModule module) {
        return module.selectY;
    }

    static int accessDragY(PlayingModule module) {
        return module.dragY;
    }

    static String accessServerName(PlayingModule module) {
        return module.serverName;
    }

    static void accessShowNotice(PlayingModule module, String text) {
        module.showNotice(text);
    }

    static int accessSelectX(PlayingModule module) {
        return module.selectX;
    }

    static GameCanvas accessCanvas(PlayingModule module) {
        return module.canvas;
    }

    /**
     * The flag is ignored.
     */
    static void accessHideOverlay(PlayingModule module, boolean flag) {
        module.hideOverlay();
    }

    static GameSession accessSession(PlayingModule module) {
        return module.session;
    }

    /**
     * The value argument is ignored here as well, and this one and resetScrollY always return 0.
     */
    static int resetScrollX(PlayingModule module, int value) {
        module.scrollX = 0;
        return 0;
    }

    static int storeOffsetX(PlayingModule module, int offsetX) {
        module.offsetX = offsetX;
        return offsetX;
    }

    static int resetScrollY(PlayingModule module, int value) {
        module.scrollY = 0;
        return 0;
    }

    static int storeOffsetY(PlayingModule module, int offsetY) {
        module.offsetY = offsetY;
        return offsetY;
    }

    static int accessOffsetX(PlayingModule module) {
        return module.offsetX;
    }

    static int accessOffsetY(PlayingModule module) {
        return module.offsetY;
    }

    static Player accessPlayer(PlayingModule module) {
        return module.player;
    }

    static Window accessCurrentWindow(PlayingModule module) {
        return module.currentWindow;
    }

    static Window buildCreateClanDialog(PlayingModule module) {
        Window2 dialog = new Window2("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043a\u043b\u0430\u043d");
        // Below 240 pixels the dialog takes 90% of the canvas width, otherwise 75%. For example,
        // 200 gives 180 and 320 gives 240.
        if (module.canvas.getWidth() < 240) {
            dialog.setWidth(module.canvas.getWidth() * 9 / 10);
        } else {
            dialog.setWidth(module.canvas.getWidth() * 3 / 4);
        }
        Label label;
        (label = new Label(" \u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043a\u043b\u0430\u043d\u0430:")).setX(8);
        label.setY(40);
        dialog.add(label);
        TextInputItem nameInput;
        (nameInput = new TextInputItem("", 6, module.canvas.getWidth(), module.canvas)).setWidth((dialog.getWidth() << 1) / 3);
        if (module.canvas.getWidth() < 240) {
            nameInput.setWidth((dialog.getWidth() << 2) / 5);
        }
        nameInput.setX(8);
        // The input is placed directly below the label.
        nameInput.setY(40 + label.getHeight());
        dialog.add(nameInput);
        dialog.setFocus(nameInput);
        ClanNameHandler handler = new ClanNameHandler(module, nameInput, dialog);
        // Both soft keys share one handler, which tells them apart by the ids 0 and 1.
        dialog.setSoftKey(-6, new Button("", handler, 0));
        dialog.setSoftKey(-7, new Button("", handler, 1));
        // The height is 48 plus the title, the label and twice the input height.
        dialog.setHeight(48 + Window2.titleHeight + label.getHeight() + (nameInput.getHeight() << 1));
        // Center the dialog on the canvas.
        dialog.setX((module.canvas.getWidth() - dialog.getWidth()) / 2);
        dialog.setY((module.canvas.getHeight() - dialog.getHeight()) / 2);
        return dialog;
    }

    static boolean canLeaveGame(PlayingModule module) {
        // Leaving is blocked only while a war is on and not over. The message box is shown in that
        // case and false is returned.
        if (module.player.isInWar() && !module.player.isWarOver()) {
            module.pushWindow(new MessageBox("\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0432\u043e\u0439\u043d\u044b, \u043d\u0435 \u0432 \u0441\u0438\u043b\u0430\u0445 \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b.",
                    true));
            return false;
        }
        return true;
    }

    static void accessExitToMenu(PlayingModule module) {
        module.exitToMenu();
    }

    static void accessExitToLogin(PlayingModule module) {
        module.exitToLogin();
    }

    /**
     * The window argument is ignored; currentWindow is always cleared and null is returned.
     */
    static Window clearCurrentWindow(PlayingModule module, Window window) {
        module.currentWindow = null;
        return null;
    }

    static GameWorld accessWorld(PlayingModule module) {
        return module.world;
    }

    static MessageLog accessMessageLog(PlayingModule module) {
        return module.messageLog;
    }

    static TextInputItem accessClanNameInput(PlayingModule module) {
        return module.clanNameInput;
    }
}
