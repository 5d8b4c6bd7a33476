package module;

import unnamed.ActionListener;
import unnamed.AlertWindow;
import unnamed.BaseScreen;
import unnamed.BattleListener;
import unnamed.BattleSettings;
import unnamed.Border;
import unnamed.Button;
import unnamed.Character;
import unnamed.ChatMessage;
import unnamed.ChatUser;
import unnamed.ContentWindow;
import unnamed.ContinueWindow;
import unnamed.Controller;
import unnamed.Database;
import unnamed.DetailCache;
import unnamed.DrillWindow;
import unnamed.Equipment;
import unnamed.EventListener;
import unnamed.EventRow;
import unnamed.EventWindow;
import unnamed.FriendEntry;
import unnamed.FriendList;
import unnamed.GameCanvas;
import unnamed.GameSession;
import unnamed.Hero;
import unnamed.ImageCache;
import unnamed.InlayWindow;
import unnamed.Inventory;
import unnamed.Item;
import unnamed.ItemIcon;
import unnamed.ItemInfo;
import unnamed.ItemSlots;
import unnamed.ItemSource;
import unnamed.Label;
import unnamed.MaterialItem;
import unnamed.MentorWindow;
import unnamed.MenuWindow;
import unnamed.Party;
import unnamed.PeopleInfoWindow;
import unnamed.Protocol;
import unnamed.Rescue;
import unnamed.RestoreWindow;
import unnamed.ShopData;
import unnamed.ShopItem;
import unnamed.ShopWindow;
import unnamed.SlotWindow;
import unnamed.SynthesisWindow;
import unnamed.TaskRegistry;
import unnamed.Teleport;
import unnamed.Teleports;
import unnamed.WarehouseWindow;
import unnamed.Window;
import unnamed.Zone;

public final class PlayingModule extends BaseScreen implements BattleListener, EventListener, ActionListener {
    private GameCanvas canvas;
    private GameSession session;
    private Hero player;
    private Window currentScreen;
    private byte[] buffer;
    private int mapChunkIndex;
    private int expectedBuildingImages;
    private Controller controller;
    private int keyRepeatCount = 0;
    private int counter = 0;
    public static PlayingModule instance;

    public final void showInviteDialog(int inviterId, String inviterName) {
        // With invites disabled, only a message is shown, and the inviter gets no accept or refuse
        // answer.
        if (!GameSession.getInstance().inviteEnabled) {
            BattleSettings.getInstance();
            BattleSettings.showMessage(inviterName + "Приглашаем Вас в пати вверх, были защищены.");
            return;
        }
        InviteHandler handler = new InviteHandler(this, inviterId);
        AlertWindow alert = new AlertWindow(inviterName + "Приглашаем Вас в пати вверх", 2);
        // Actions 0 and 1 mean accept and refuse for the handler bound to this inviter id.
        alert.addButton(new Button("Соглашаться", handler, 0));
        alert.addButton(new Button("Отказ", handler, 1));
        showDialog(alert);
    }

    public final void handlePartyLeave(int memberId) {
        ContinueWindow partyWindow = (ContinueWindow) this.findScreen("Контингент");
        // When the player leaves, the whole party is dropped and its window closed. For another
        // member, only the panel entry is removed.
        if (memberId == this.player.getId()) {
            this.player.setParty((Party) null);
            System.out.println("Подписаться на роспуск");
            if (partyWindow != null) {
                partyWindow.close();
            }
            ItemSource.show("Вы вышли из пати");
            return;
        }
        if (this.player.getPanel() != null) {
            this.player.getPanel().remove(memberId);
            if (partyWindow != null) {
                partyWindow.menu.refresh();
            }
        }
    }

    public final void sendEquipmentAction(int type, int targetId, int[] participants, byte kind, byte mode) {
        this.player.sendAction(new Equipment(type, mode, kind, targetId, participants, this.session.getTime()));
    }

    public final void setTrainingLevels(byte levelA, byte levelB) {
        if (this.player.getPanel() != null) {
            this.player.getPanel().setLevelA(levelA);
            this.player.getPanel().setLevelB(levelB);
        }
    }

    public final void showJoinRequest(int requestId, String requestMessage) {
        JoinRequestHandler handler = new JoinRequestHandler(this, requestId);
        // Subtraction binds tighter than the shift, so this is (width - 128) / 2, which centres
        // the 128-pixel dialog. For example, a width of 240 gives x = 56.
        Window dialog = new Window(this.canvas.getWidth() - 128 >> 1, this.canvas.getHeight() - 128 >> 1, 128, 128);
        dialog.setBorder(new Border(4, 1));
        dialog.add(new Label(requestMessage));
        dialog.add(new Label("Применение присоединиться к пати"));
        // Actions 0 and 1 mean accept and refuse for this request id.
        dialog.add(new Button("Соглашаться", handler, 0));
        dialog.add(new Button("Отказ", handler, 1));
        // Key -7 triggers action 51 on this module.
        dialog.addHandler(-7, new Button("", this, 51));
        dialog.pack();
        showDialog(dialog);
    }

    public final void handleJoinResult(int partyId, int memberId, String memberName) {
        // When the player joins, the full party is requested from the server. Other members are
        // added to the panel only if the panel exists.
        if (memberId == this.player.getId()) {
            this.canvas.showGame(Protocol.queryParty(partyId), false);
            return;
        }
        if (this.player.getPanel() != null) {
            this.player.getPanel().addMember(memberId);
            ContinueWindow partyWindow;
            if ((partyWindow = (ContinueWindow) this.findScreen("Контингент")) != null) {
                partyWindow.menu.refresh();
            }
            ItemSource.show(memberName + "Присоединиться к пати");
        }
    }

    public final void updateItemList(Character[] data) {
        if (this.player.getPanel() != null) {
            this.player.getPanel().setItems(data);
        }
    }

    public final void updateEquipmentSlots(long[] itemIds, int[] counts) {
        ItemSlots slots;
        (slots = this.player.getSlots()).setSize(itemIds.length);
        applySlots(itemIds);
        // Slots are addressed by short, so itemIds must not hold more than 32767 entries. counts
        // must be at least as long as itemIds.
        for (short index = 0; index < itemIds.length; index++) {
            long itemId;
            // A negative id marks an empty slot and clears it. Zero and above are stored with
            // their count cast to short.
            if ((itemId = itemIds[index]) >= 0L) {
                slots.set(index, itemId, (short) counts[index]);
            } else {
                slots.clear(index);
            }
        }
    }

    public final void updateEquipmentSlotsAndShow(long[] itemIds, int[] counts) {
        ItemSlots slots;
        (slots = this.player.getSlots()).setSize(itemIds.length);
        applySlots(itemIds);
        // Same slot update as updateEquipmentSlots, but it then opens a warehouse window in mode 0
        // over the refreshed slots.
        for (short index = 0; index < itemIds.length; index++) {
            long itemId;
            if ((itemId = itemIds[index]) >= 0L) {
                slots.set(index, itemId, (short) counts[index]);
            } else {
                slots.clear(index);
            }
        }
        WarehouseWindow warehouse;
        (warehouse = new WarehouseWindow(this.player, this.canvas, (byte) 0)).pack();
        showDialog(warehouse);
    }

    public final void showNotice(String notice) {
        // Empty notices are skipped, so no blank popup appears.
        if (notice.length() > 0) {
            ItemSource.show(notice);
        }
    }

    public final void showError(String errorMsg) {
        if (errorMsg.length() > 0) {
            ItemSource.show(errorMsg);
        }
    }

    public final void showResurrectionDialog(int seconds) {
        new StringBuffer().append("Советы воскресение =").append(seconds).toString();
        Resurrection listener = new Resurrection(this);
        Rescue rescue;
        (rescue = new Rescue(listener, seconds)).addHandler(42, new Button("", listener, 2));
        this.replaceScreen(rescue);
    }

    public final void handleStatusUpdate(byte result, String message, int x, int y) {
        // Result 0 is success. The state is cleared before the new position is set, so the cleared
        // state cannot overwrite x and y.
        if (result == 0) {
            if (this.player == null) {
                return;
            }
            this.clearState();
            this.player.setX(x);
            this.player.setY(y);
            this.player.setMode((byte) 1);
            this.player.setStatus((byte) 0);
            return;
        }
        // On failure with a null message nothing is shown. With a screen open, the alert stacks on
        // that screen instead of replacing it.
        if (message != null) {
            AlertWindow alert = new AlertWindow(message, true);
            if (this.currentScreen != null) {
                this.currentScreen.openDialog(alert);
                return;
            }
            showDialog(alert);
        }
    }

    public final void applyItemUpdate(ChatMessage chatMsg, ChatUser user, ItemInfo info) {
        chatMsg.setUser(user);
        // Only positive ids unknown to Database trigger a fetch. The message is still updated at
        // once, without waiting for the fetch.
        if (user.getId() > 0L && Database.instance.get(user.getId()) == null) {
            this.canvas.showGame(Protocol.fetch(new long[]{user.getId()}), false);
        }
        // An id of -1 or lower means the message carries no task to remove.
        if (info != null && info.getId() > -1L) {
            TaskRegistry.getInstance().remove((int) info.getId());
        }
        chatMsg.setInfo(info);
        BattleSettings.getInstance().update(chatMsg, chatMsg.getId());
    }

    public final void showAlert(String message) {
        AlertWindow alert;
        (alert = new AlertWindow(message)).setTimeout(1);
        showDialog(alert);
    }

    public final void confirmAction(byte itemType, boolean isRefill, String requiredItem) {
        ConfirmHandler confirmHandler = new ConfirmHandler(this, itemType);
        String text;
        if (isRefill) {
            text = "Необходимо потреблять спикер подтвердить?";
        } else {
            text = new StringBuffer().append("Вы не выступавших, необходимо потреблять").append(requiredItem)
                    .append("Слитка, это подтверждается?").toString();
        }
        AlertWindow alert;
        (alert = new AlertWindow(text, 2)).addButton(new Button("是", confirmHandler, 0));
        alert.addButton(new Button("Нет", confirmHandler, 1));
        alert.setTimeout(1);
        showDialog(alert);
    }

    public final void applyFlags(byte[] signals) {
        for (int index = 0; index < signals.length; index++) {
            // Flag i is set from byte i, and any non-zero byte counts as true.
            BattleSettings.getInstance().setFlag(index, signals[index] != 0);
        }
    }

    public final void refreshFlags(byte[] signals) {
        this.applyFlags(signals);
    }

    public final void updateFriendList(byte listType, int[] ids, String[] names, boolean[] online, short[] levels,
            byte[] flags, long[] levelValues) {
        // names, online and levelValues must be at least as long as ids.
        FriendEntry[] entries = new FriendEntry[ids.length];
        for (int index = 0; index < entries.length; index++) {
            entries[index] = new FriendEntry();
            entries[index].id = ids[index];
            entries[index].name = names[index];
            entries[index].online = online[index];
            entries[index].level = levelValues[index];
        }
        FriendList friendList;
        if ((friendList = (FriendList) this.findScreen("Список друзей")) != null) {
            // List types 0, 1 and 2 replace friends, requests and blocked. Other values change no
            // list, but the list is still refreshed.
            if (listType == 0) {
                friendList.friends = entries;
            } else if (listType == 1) {
                friendList.requests = entries;
            } else if (listType == 2) {
                friendList.blocked = entries;
            }
            friendList.list.refresh();
        }
    }

    public final void updatePeopleInfo(Zone[] people) {
        PeopleInfoWindow peopleWindow;
        if ((peopleWindow = (PeopleInfoWindow) this.findScreen("Люди информации")) != null) {
            // The people array is stored only while the window is open.
            this.session.people = people;
            peopleWindow.refreshItems(this.player.getId());
        }
    }

    public final void sendSimpleAction(byte actionType, byte effectId, int value) {
        // Type 0 shows the effect for 3500 time units. Type 1 shows it without a limit. Any other
        // type is ignored.
        if (actionType == 0) {
            this.player.showTimedEffect(new int[]{effectId, value}, 3500);
            return;
        }
        if (actionType == 1) {
            this.player.showEffect(new int[]{effectId, value});
        }
    }

    public final void openShop(ShopData shop, ShopItem[] items) {
        shop.setItems(items);
        ShopWindow shopWindow = new ShopWindow(shop, this.canvas);
        // If a window with this shop id already exists, it is brought forward and the new one is
        // dropped. The items are set on the shop data in both cases.
        if (!activateExisting(shopWindow, Integer.toString(shop.getId()))) {
            showDialog(shopWindow);
        }
    }

    /**
     * Each id must already resolve in Database to a MaterialItem. Any other type fails the cast,
     * and a missing id fails on the field write. slotLevels must be at least as long as itemIds.
     */
    public final void updateQuality(long[] itemIds, int[] slotLevels) {
        for (int index = 0; index < itemIds.length; index++) {
            ((MaterialItem) Database.instance.get(itemIds[index])).slotLevel = slotLevels[index];
        }
    }

    /**
     * A successful result with no upgrade window open does nothing. A failure always clears the
     * selection and shows the message unless an alert with the same message is already showing.
     */
    public final void handleEquipmentUpgrade(byte result, String message, long equipmentId, int unusedValue,
            int selectedSlot, String cost, int slotIndex, int ownedCount, String[] names) {
        new StringBuffer().append("handle_QUERY_EQUIPMENT_UPGRADE_RES = ").append(result).toString();
        SlotWindow upgradeWindow = (SlotWindow) this.findScreen("Укрепление оборудование");
        if (result == 0) {
            if (upgradeWindow != null) {
                upgradeWindow.selectedSlot = selectedSlot;
                upgradeWindow.cost = cost;
                upgradeWindow.slotIndex = slotIndex;
                upgradeWindow.ownedCount = ownedCount;
                upgradeWindow.names = names;
                upgradeWindow.selectTarget(equipmentId);
                return;
            }
        } else {
            if (upgradeWindow != null) {
                upgradeWindow.clearStrengthenSelection();
            }
            if (!this.isAlertShowing(this.currentScreen, message)) {
                showDialog(new AlertWindow(message, true));
            }
        }
    }

    public final void handleEquipmentUpgradeResult(byte result, String message, long equipmentId, int level) {
        new StringBuffer().append("handle_EQUIPMENT_UPGRADE_RES = ").append(result).toString();
        if (!this.isAlertShowing(this.currentScreen, message)) {
            showDialog(new AlertWindow(message, true));
        }
        // The message is shown for every result, but only results 0 and 1 update the stored level
        // and request a restore for the item.
        if (result == 0 || result == 1) {
            SlotWindow upgradeWindow;
            if ((upgradeWindow = (SlotWindow) this.findScreen("Укрепление оборудование")) != null) {
                upgradeWindow.validateTargetSelection();
            }
            Item item;
            // Items that are not MaterialItem keep their level. The restore request is sent either
            // way.
            if ((item = Database.instance.get(equipmentId)) instanceof MaterialItem) {
                ((MaterialItem) item).setLevel((byte) level);
            }
            this.canvas.showGame(Protocol.restore(equipmentId), false);
        }
    }

    private static void applyItemSlots(Hero owner, long[] items, int season) {
        Inventory inventory = owner.getInventory();
        for (int index = 0; index < items.length; index++) {
            // Item i goes to position i of the inventory row selected by season.
            inventory.set(season, index, items[index]);
        }
    }

    public final void handleGemInlay(long equipmentId, byte inlayNum, long[] gemIds, String[] gemNames) {
        new StringBuffer().append("inlayNum = ").append(inlayNum).toString();
        new StringBuffer().append("gemIds = ").append(gemIds.length).toString();
        InlayWindow inlayWindow;
        if ((inlayWindow = (InlayWindow) this.findScreen("Каменная мозаика")) != null) {
            // Gem slots are applied only while the inlay window is open.
            inlayWindow.setSlots(equipmentId, inlayNum, gemIds, gemNames);
            applySlots(gemIds);
        }
    }

    public final void updateNearbyTeleports(Teleport[] teleports) {
        // The teleports are stored even when their window is closed, so a later open can read
        // them.
        TaskRegistry.getInstance().sorted = teleports;
        Teleports teleportWindow;
        if ((teleportWindow = (Teleports) this.findScreen("Ближайшие телепорты")) != null) {
            teleportWindow.list.refresh();
        }
    }

    public final void openSynthesis(long equipmentId, String name, long[] materialIds, int[] counts, int[] required,
            int cost, boolean enabled) {
        SynthesisWindow synthesisWindow = new SynthesisWindow(equipmentId, name, materialIds, counts, required, cost,
                enabled, this.canvas);
        showDialog(synthesisWindow);
        // The material slots are applied after the dialog is shown.
        applySlots(materialIds);
    }

    public final void handleSynthesisResult(byte result, String message) {
        if (result == 0) {
            SynthesisWindow synthesisWindow;
            if ((synthesisWindow = (SynthesisWindow) this.findScreen("Синтез оборудование")) != null) {
                synthesisWindow.close();
            }
            // On success the server message is replaced by a fixed text, and the synthesis window
            // is closed before the alert opens.
            message = "Поздравляем Вас с успешным синтеза";
        }
        if (!this.isAlertShowing(this.currentScreen, message)) {
            showDialog(new AlertWindow(message, true));
        }
    }

    /**
     * All window fields are set before setDrill, so setDrill and the branches below see this
     * response's data.
     */
    public final void handleEquipmentDrill(byte result, byte subResult, String message, long equipmentId,
            long[] drillIds, int ownedCount, int unusedValue, String drillName, int slotIndex, String[] drillNames,
            int selectedSlot, int drillIndex) {
        System.out.println("handle_EQUIPMENT_DRILL_RES");
        System.out.println(new StringBuffer().append("equipmentId = ").append(equipmentId).toString());
        DrillWindow drillWindow;
        if ((drillWindow = (DrillWindow) this.findScreen("Буровое оборудование")) == null) {
            return;
        }
        drillWindow.selectedSlot = selectedSlot;
        drillWindow.drillName = drillName;
        drillWindow.slotIndex = slotIndex;
        drillWindow.drillIds = drillIds;
        drillWindow.ownedCount = ownedCount;
        drillWindow.drillNames = drillNames;
        drillWindow.setDrill(equipmentId, drillIndex);
        applySlots(drillIds);
        // Result 0 validates the selection and only alerts when subResult is non-zero. Result 1
        // re-applies the drill only for subResult 1 and always alerts. Result 2 asks for
        // confirmation through actions 2 and 53 on the drill window. Result 3 re-applies the drill
        // silently. Any other result changes only the fields above.
        if (result == 0) {
            drillWindow.validateTargetSelection();
            if (subResult != 0) {
                drillWindow.clearStrengthenSelection();
                if (!this.isAlertShowing(this.currentScreen, message)) {
                    showDialog(new AlertWindow(message, true));
                    return;
                }
            }
        } else if (result == 1) {
            if (subResult == 1) {
                drillWindow.ownedCount = ownedCount;
                drillWindow.setDrill(equipmentId, drillIndex);
            }
            if (!this.isAlertShowing(this.currentScreen, message)) {
                showDialog(new AlertWindow(message, true));
                return;
            }
        } else {
            if (result == 2) {
                AlertWindow confirm;
                (confirm = new AlertWindow(message, 2)).addButton(new Button("Окей", drillWindow, 2));
                confirm.addButton(new Button("Отменить", drillWindow, 53));
                drillWindow.openDialog(confirm);
                return;
            }
            if (result == 3) {
                drillWindow.setDrill(equipmentId, drillIndex);
            }
        }
    }

    public final void updateDialogEntry(String title, int index, String text) {
        ContentWindow screen;
        // The index is checked against the host's item count, so an out-of-range index is ignored.
        // After the text changes, setBounds re-lays out the entries.
        if ((screen = (ContentWindow) this.findScreen(title)) != null && screen instanceof MenuWindow
                && ((MenuWindow) screen).host.getItems().length > index) {
            ((MenuWindow) screen).host.getItems()[index].setText(text);
            ((MenuWindow) screen).entries.setBounds();
        }
    }

    /**
     * The window's rows array must have at least seven groups. Nothing is kept when the window is
     * closed.
     */
    public final void updateEvents(EventRow[] eventList, EventRow[] ranking, EventRow[] rows2, EventRow[] rows3,
            EventRow[] rows4, EventRow[] rows5, EventRow[] rows6) {
        EventWindow eventWindow;
        if ((eventWindow = (EventWindow) this.findScreen("События")) != null) {
            eventWindow.rows[0] = eventList;
            eventWindow.rows[1] = ranking;
            eventWindow.rows[2] = rows2;
            eventWindow.rows[3] = rows3;
            eventWindow.rows[4] = rows4;
            eventWindow.rows[5] = rows5;
            eventWindow.rows[6] = rows6;
            eventWindow.list.refresh();
        }
    }

    public final void updateEventIcon(long eventId, String iconName) {
        EventWindow eventWindow;
        if ((eventWindow = (EventWindow) this.findScreen("События")) != null) {
            for (int group = 0; group < eventWindow.rows.length; group++) {
                // Every group in rows must be non-null here. Only the first row with a matching id
                // gets the icon.
                for (int index = 0; index < eventWindow.rows[group].length; index++) {
                    if (eventWindow.rows[group][index].getId() == eventId) {
                        ItemIcon icon = ImageCache.load(iconName);
                        DetailCache.instance.put(eventWindow.rows[group][index], icon);
                        return;
                    }
                }
            }
        }
    }

    public final void handleEquipmentRestore(int index, long articleId, String name, String description) {
        System.out.println("index = " + index + "articleId = " + articleId + ",description = " + description);
        ContentWindow screen;
        // An open restore window is updated in place. Otherwise a new one is built, filled with
        // the same entry and shown.
        if ((screen = (ContentWindow) this.findScreen("Восстановление оборудования")) != null
                && screen instanceof RestoreWindow) {
            ((RestoreWindow) screen).setEntry(articleId, index, description);
            return;
        }
        RestoreWindow restoreWindow;
        (restoreWindow = new RestoreWindow(this.player, "Восстановление оборудования", this.canvas, articleId, index,
                name, description)).setEntry(articleId, index, description);
        showDialog(restoreWindow);
    }

    public final void handleMastersAndPrentices(byte mode, String[] names, int[] ids, byte[] onlineFlags,
            String[] lines) {
        System.out.println("handle_QUERY_MASTERS_AND_PRENTICES_RES = " + mode);
        MentorWindow mentorWindow;
        if ((mentorWindow = (MentorWindow) this.findScreen("Наставничество отношения")) != null) {
            mentorWindow.contacts = new FriendEntry[names.length];
            for (int index = 0; index < names.length; index++) {
                mentorWindow.contacts[index] = new FriendEntry();
                mentorWindow.contacts[index].name = names[index];
                mentorWindow.contacts[index].id = ids[index];
                // Only a flag equal to 1 counts as online.
                mentorWindow.contacts[index].online = onlineFlags[index] == 1;
            }
            // Mode 0 lists masters. Any other value lists apprentices.
            if (mode == 0) {
                mentorWindow.setTitle("Мастер Список");
            } else {
                mentorWindow.setTitle("Ученик список");
            }
            mentorWindow.mode = mode;
            String text = "";
            // Lines are joined with a newline between them and none at the end. Two lines "a" and
            // "b" give "a\nb".
            for (int index = 0; index < lines.length; index++) {
                text = text + lines[index];
                if (index < lines.length - 1) {
                    text = text + "\n";
                }
            }
            mentorWindow.listBox.refresh();
            mentorWindow.textArea.clear();
            mentorWindow.textArea.setText(text);
            mentorWindow.textArea.focus();
            // The hint and its key are added only when the text spans more than one line. 35 is
            // the character code of '#', the key the hint names.
            if (mentorWindow.textArea.getLineCount() > 1) {
                mentorWindow.setFooter(mentorWindow.buildHint("Нажмите[#], чтобы панель", 21));
                mentorWindow.addHandler(35, new Button("", mentorWindow, 0));
            }
        }
    }
}
