/*
 * Runs the chat screen on the game canvas: a channel selector on top, a message list below it, and
 * a separate MIDP Form for composing messages. Selecting a list row builds a context menu whose
 * chosen text onAction matches to open input, show a linked item or task, start a private chat,
 * toggle a channel, or open player actions. The compose form is rebuilt by rebuildForm whenever
 * its title or the draft's links change, and commandAction handles its commands, filling and
 * sending the draft message that ChatModel holds. The static keepInput flag carries into later
 * windows, while each constructor resets inputShown.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import module.GameControl;
import module.PlayingModule;

public final class ChatWindow extends TitledWindow implements CommandListener {

    private GameControl canvas;
    private Hero hero = null;
    /**
     * Indexed by the channel number from ChatModel, so it covers channels 0 to 6. The code treats
     * 2 as private, 3 as party, 4 as clan and 6 as system.
     */
    private static final String[] CHANNEL_NAMES = {"Региональные новости", "Мировые новости", "Приватный чат", "Пати чат", "Новости клана", "Кэмп новости", "Системное сообщение"};
    /**
     * True while inputForm is the current displayable. Case 53 reads it to go back to the form
     * after the smiley dialog closes.
     */
    private static boolean inputShown = false;
    /**
     * Static, so the state of the "keep" checkbox outlives this window and seeds the next window's
     * checkbox and text field.
     */
    private static boolean keepInput = true;
    /**
     * Field initializers run after super(), so this is whatever the display showed when the window
     * was built. Send and back return there, and openPrivateChat replaces it.
     */
    private Displayable previousDisplayable = getScreen().getDisplay().getCurrent();
    private Form inputForm = null;
    private Command sendCommand;
    private Command backCommand;
    private Command insertItemCommand;
    private Command removeItemCommand;
    private Command insertTaskCommand;
    private Command removeTaskCommand;
    private Command smileysCommand;
    private TextField contentField;
    private TextField recipientField;
    private ChoiceGroup keepChoice;
    private ChoiceList channelMenu;
    private ChatListView chatListView;
    /** Shows the linked item while mode 1 ("Открыть пунктов"). */
    public final DetailCache detailPanel = new DetailCache();

    /**
     * Builds the compose form first, so rebuildForm can run, and then the canvas layout: tabs,
     * list, separators and key handlers.
     */
    public ChatWindow(Hero hero, GameControl game) {
        super("Чат ");
        title = "Чат ";
        kind = "ChatWindow";
        canvas = game;
        this.hero = hero;
        inputForm = new Form("Чат ввода");
        sendCommand = new Command("Послать", Command.ITEM, 1);
        insertItemCommand = new Command("Вставьте пунктов", Command.ITEM, 1);
        insertTaskCommand = new Command("Вставить задачу", Command.ITEM, 1);
        removeItemCommand = new Command("Удалить элементы", Command.ITEM, 1);
        removeTaskCommand = new Command("Удалить задачу", Command.ITEM, 1);
        smileysCommand = new Command("Смайлики", Command.ITEM, 1);
        backCommand = new Command("Вернуться в чат", Command.ITEM, 1);
        contentField = new TextField("Отправить содержание:", "", 50, TextField.ANY);
        keepChoice = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
        keepChoice.append("Держите чаты", null);
        // setSelectedFlags needs an array sized to the group, here one entry for the single "keep"
        // option.
        boolean[] flags = new boolean[keepChoice.size()];
        flags[0] = keepInput;
        keepChoice.setSelectedFlags(flags);
        // When drafts are kept, the text of the shared draft message is restored into the field.
        // Its item and task links are still on the draft, so rebuildForm shows them.
        if (keepInput) {
            contentField.setString(ChatModel.getInstance().getDraftMessage().getContent());
        }
        recipientField = new TextField("Отправить объект", "", 12, TextField.ANY);
        rebuildForm();
        inputShown = false;
        setStyle(2);
        // Tab labels come from ChatModel.channelTabs, not CHANNEL_NAMES, so the two arrays must
        // stay in the same channel order.
        String[] names = new String[ChatModel.channelTabs.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(ChatModel.channelTabs[i]);
        }
        channelMenu = new ChoiceList(1, 0, names);
        channelMenu.setX(8);
        channelMenu.setY(40);
        channelMenu.setEnabled(true);
        channelMenu.setWidth(getContentWidth());
        // Starts on the channel ChatModel already holds, so reopening the chat keeps the last
        // channel.
        channelMenu.setSelectedIndex(ChatModel.getInstance().getChannel());
        channelMenu.setListener(this);
        addChild(channelMenu);
        // The list starts 8 pixels below the tabs and stops 8 pixels above the footer, with
        // 8-pixel side margins. For example, with a tab height of 20 the list y is 40 + 20 + 8 =
        // 68.
        chatListView = new ChatListView(8, channelMenu.getY() + channelMenu.getHeight() + 8, canvas.getWidth() - 8 - 8, canvas.getHeight() - (channelMenu.getY() + channelMenu.getHeight() + 8) - (TitledWindow.footerHeight + 8 + 8), this, canvas);
        addChild(chatListView);
        layoutChildren();
        addChild(new Separator(channelMenu.getY() + channelMenu.getHeight(), getWidth()));
        addChild(new Separator(chatListView.getY() + chatListView.getHeight(), getWidth()));
        // Key code -7 sends command 55 (close the detail view or the window). The '*' key
        // (KEY_STAR) sends command 0 (open input).
        addHandler(-7, new Button("", this, 55));
        addHandler(Canvas.KEY_STAR, new Button("", this, 0));
    }

    /**
     * Dispatches on the kind of component that fired: the channel tabs, a Button carrying a
     * command number, a context-menu ChoiceList, a task list, or the chat list.
     */
    public final void onAction(Component source) {
        if (source == channelMenu) {
            ChatModel.getInstance().setChannel(channelMenu.getSelectedIndex());
            return;
        } else if (source instanceof Button) {
        	int command;
        	
        	command = ((Button) source).getCommand();
        	
            // 0 opens input, 501 and 5 insert item and task markers, 55 closes the detail view or
            // the window, and 53 returns from the smiley dialog.
            switch (command) {
                case 0:
                    openInput();
                    break;
                case 501:
                    // A caret position past the end of the text falls back to inserting at 0. Only
                    // the "/-1" marker text is inserted here, and the draft's item link is not
                    // changed.
                    if (contentField.getCaretPosition() <= contentField.getString().length()) {
                        contentField.insert("/-1", contentField.getCaretPosition());
                    } else {
                        contentField.insert("/-1", 0);
                    }
                    // The form is rebuilt before it is shown again, so its item line and its
                    // insert/remove commands match the current draft links.
                    rebuildForm();
                    this.closeDialog();
                    getScreen().getDisplay().setCurrent(inputForm);
                    inputShown = true;
                    break;
                case 5:
                    // Copies the id and name of the clipboard's selected task into the draft's
                    // task link. rebuildForm then shows the task line and the remove-task command.
                    ChatModel.getInstance().getDraftMessage().getTaskLink().setId(Clipboard.getInstance().get(Clipboard.getInstance().selectedId).getId());
                    ChatModel.getInstance().getDraftMessage().getTaskLink().setName(Clipboard.getInstance().get(Clipboard.getInstance().selectedId).getName());
                    if (contentField.getCaretPosition() <= contentField.getString().length()) {
                        contentField.insert("/-2", contentField.getCaretPosition());
                    } else {
                        contentField.insert("/-2", 0);
                    }
                    rebuildForm();
                    closeDialog();
                    getScreen().getDisplay().setCurrent(inputForm);
                    inputShown = true;
                    break;
                case 55:
                    // The back key first leaves the open detail view (mode 1 back to 0). Only a
                    // second press closes the window.
                    if (detailPanel.getMode() == 1) {
                        detailPanel.setMode(0);
                    } else {
                        closeWindow();
                    }
                    break;
                case 53:
                    closeDialog();
                    // Returns to the compose form only if it was showing when the smiley dialog
                    // opened; otherwise the chat canvas stays.
                    if (inputShown) {
                        getScreen().getDisplay().setCurrent(inputForm);
                    }
                    break;
            }
            // Smiley buttons carry 210 + smiley index
            if (command >= 210 && command < 210 + Icons.smileys.length) {
                int caret = 0;
                if (contentField.getCaretPosition() <= contentField.getString().length()) {
                    caret = contentField.getCaretPosition();
                } else {
                    caret = 0;
                }
                // Indexes of 10 and up are written with two digits, lower ones with a leading
                // zero. For example, command 215 gives index 5 and inserts "/05", and command 222
                // inserts "/12".
                if (command - 210 > 9) {
                    contentField.insert("/" + (command - 210), caret);
                } else {
                    contentField.insert("/0" + (command - 210), caret);
                }
                closeDialog();
                getScreen().getDisplay().setCurrent(inputForm);
                inputShown = true;
            }
            return;
        } else if (source instanceof ChoiceList) {
            // Menu choices are matched by their exact text, so every string added in the
            // ChatListView branch below must match one of these comparisons.
            String text = ((ChoiceList) source).getItemText(((ChoiceList) source).getSelectedIndex());
            if (text.equals("Источник этаж")) {
                openInput();
            } else if (text.equals("Открыть пунктов")) {
                // The same option toggles the detail view. In mode 0 it opens the view for the
                // selected message's item, and otherwise it closes it.
                if (this.detailPanel.getMode() == 0) {
                    detailPanel.setMode(1);
                    ItemTemplate goods = Database.instance.find(ChatModel.getInstance().getSelectedItemLink().getId());
                    // The template may be null when the database has no entry for the id. It is
                    // still passed on, but no detail request is sent for it.
                    detailPanel.showObject(goods);
                    if (goods != null) {
                        // Asks the server for goods details only when the cache has none for this
                        // template, so reopening an item does not send the request again.
                        if (!DetailCache.cache.containsKey(goods)) {
                            canvas.send(Protocol.goodsDetail(goods.getId()), false);
                        }
                    }
                } else {
                    detailPanel.setMode(0);
                }
                closeDialog();
            } else if (text.equals("Просмотр задач")) {
                // The task link id is a long and is narrowed to int for both the clipboard lookup
                // and the server request.
                TaskTemplate task = Clipboard.getInstance().get((int) ChatModel.getInstance().getSelectedTaskLink().getId());
                if (task != null) {
                    TaskContentWindow contentWindow = new TaskContentWindow(task, 4, canvas);
                    contentWindow.layoutChildren();
                    openDialog(contentWindow);
                } else {
                    // A received link drops the template (applyItemUpdate): ask the server, whose answer opens the task.
                    closeDialog();
                    PlayingModule.instance.requestEntityById((int) ChatModel.getInstance().getSelectedTaskLink().getId());
                }
            } else if (text.equals("Написать личное сообщение")) {
                openPrivateChat(ChatModel.getInstance().getSelectedMessage().getSenderName());
                closeDialog();
            } else if (text.equals("Игнор") || text.equals("Убрать игнор")) {
                // Toggles the current channel: an open channel is sent state 0 and a closed one
                // state 1, with a matching status text built from its name.
                if (ChatModel.getInstance().isChannelOpen()) {
                    canvas.send(Protocol.channelState((byte) ChatModel.getInstance().getChannel(), (byte) 0), false);
                    ChatModel.setText("Близко" + CHANNEL_NAMES[ChatModel.getInstance().getChannel()] + "Каналы");
                } else {
                    canvas.send(Protocol.channelState((byte) ChatModel.getInstance().getChannel(), (byte) 1), false);
                    ChatModel.setText("Открыть" + CHANNEL_NAMES[ChatModel.getInstance().getChannel()] + "Каналы");
                }
                closeDialog();
            } else if (text.equals("Player взаимодействия")) {
                closeDialog();
                ChatMessage chatMessage = ChatModel.getInstance().getSelectedMessage();
                // The sender's id, name and camp id from the selected message identify the player
                // for the action menu.
                this.openDialog(new PlayerMenu(canvas, (int) chatMessage.getSenderId(), chatMessage.getSenderName(), chatMessage.getCampId(), hero));
            }
            return;
        } else if (source instanceof TaskListView) {
            // Looks up the hero's task at the selected row under the list's current filter. Rows
            // whose entry or template is missing open nothing.
            TaskEntry entry = hero.findListedTask(TaskListView.getFilter(), ((TaskListView) source).getSelectedIndex());
            if (entry != null && entry.getTemplate() != null) {
                TaskContentWindow contentWindow = new TaskContentWindow(entry, 0, canvas);
                contentWindow.layoutChildren();
                this.openDialog(contentWindow);
            }
            return;
        } else if (source instanceof ChatListView) {
            // Builds the context menu for the selected chat row. On non-system channels, an empty
            // channel offers only input. Otherwise it offers the item and task options when their
            // link ids are positive, then input, then private message and player actions when the
            // row is not from this hero or the system. The ignore toggle comes last. On the system
            // channel only the link options appear, and only when there are messages.
            Vector vector = new Vector();
            if (ChatModel.getInstance().getChannel() != 6) {
                if (ChatModel.getInstance().getMessageCount() == 0) {
                    vector.addElement("Источник этаж");
                } else {
                	if (ChatModel.getInstance().getSelectedItemLink().getId() > 0L) vector.addElement("Открыть пунктов");
                	if (ChatModel.getInstance().getSelectedTaskLink().getId() > 0L) vector.addElement("Просмотр задач");
                    vector.addElement("Источник этаж");
                    if (ChatModel.getInstance().getSelectedSenderId() != hero.getId() // not current hero
                            && ChatModel.getInstance().getSelectedMessage().getChannel() != 6 // not system chat message
                            && !ChatModel.getInstance().getSelectedSenderName().equals("Система")) {// not sent by the system
                        vector.addElement("Написать личное сообщение");
                        vector.addElement("Player взаимодействия");
                    }
                }
                if (ChatModel.getInstance().isChannelOpen()) {
                    vector.addElement("Игнор");
                } else {
                    vector.addElement("Убрать игнор");
                }
            } else {
            	if (ChatModel.getInstance().getMessageCount() != 0) {
                	if (ChatModel.getInstance().getSelectedItemLink().getId() > 0L) vector.addElement("Открыть пунктов");
                	if (ChatModel.getInstance().getSelectedTaskLink().getId() > 0L) vector.addElement("Просмотр задач");
                }
            }
            // With no options, for example on an empty system channel, no menu opens.
            if (vector.size() > 0) {
                String[] options = new String[vector.size()];
                for (int i = 0; i < options.length; i++) {
                    options[i] = (String) vector.elementAt(i);
                }
                this.openDialog(UiDraw.createListMenu(options, 0, this, true));
            }
            return;
        }
    }

    /**
     * Returns the current channel's name whatever item is passed, so every entry renders with the
     * same label.
     */
    public final String getItemText(Object item) {
        return CHANNEL_NAMES[ChatModel.getInstance().getChannel()];
    }

    public final Image getIcon(Object item) {
        return null;
    }

    public final int getColor(Object item) {
        return 0;
    }

    /**
     * Handles commands from the compose form. rebuildForm sets this object as the form's listener.
     */
    public final void commandAction(Command c, Displayable displayable) {
        if (c == sendCommand) {// Send the message
            // An empty text sends nothing and leaves the form showing.
            if (!contentField.getString().equals("")) {
                // The draft message from ChatModel is itself the object that is filled and
                // sent. Its item and task links go out with it.
                ChatMessage content = ChatModel.getInstance().getDraftMessage();
                content.setChannel(ChatModel.getInstance().getChannel());
                // The form title marks private mode. Sending to your own name shows an alert over
                // the form and returns before any field of the draft changes.
                if (inputForm.getTitle().equals("Приватный чат")) {
                    if (recipientField.getString().equals(hero.getName())) {
                        Alert alert = new Alert("Ошибка");
                        alert.setString("Не со своими приватном чате");
                        alert.setTimeout(Alert.FOREVER);
                        getScreen().getDisplay().setCurrent(alert, getScreen().getDisplay().getCurrent());
                        return;
                    }
                    content.setReceiverName(recipientField.getString());
                    content.setChannel(2);
                } else {
                    // On the private channel without the private title, the reply goes to the
                    // sender of the selected message.
                    if (ChatModel.getInstance().getChannel() == 2) {
                        content.setReceiverId(ChatModel.getInstance().getSelectedSenderId());
                        content.setReceiverName(ChatModel.getInstance().getSelectedSenderName());
                    }
                }
                // lastRecipient keeps the last name that was not the player's own. openInput uses
                // it to prefill the recipient on the private channel.
                if (!GameSession.getInstance().getPlayer().getName().equals(content.getReceiverName())) {
                    ChatModel.getInstance().lastRecipient = content.getReceiverName();
                }
                content.setSenderId(GameSession.getInstance().getPlayer().getId());
                content.setSenderName(GameSession.getInstance().getPlayer().getName());
                content.setCampId(GameSession.getInstance().getPlayer().getCampId());
                content.setContent(contentField.getString());
                // The "keep" checkbox is read on every send. When it is off, the text and both
                // link ids are cleared once the message is sent, so the next draft starts empty.
                boolean[] flags = new boolean[keepChoice.size()];
                keepChoice.getSelectedFlags(flags);
                keepInput = flags[0];
                content.setTime(IoUtils.getTime());
                // The links go out as the draft holds them. Unless "keep" is off, they stay on the
                // draft for the next message.
                canvas.send(Protocol.chatMessage(content, content.getItemLink(), content.getTaskLink()), false);
                if (!keepInput) {
                    contentField.setString("");
                    ChatModel.getInstance().getDraftMessage().getItemLink().setId(0L);
                    ChatModel.getInstance().getDraftMessage().getTaskLink().setId(0L);
                }
                // Returns to the screen captured at construction or by openPrivateChat, leaving
                // the form.
                getScreen().getDisplay().setCurrent(previousDisplayable);
                inputShown = false;
            }
            // Item Window command
        } else if (c == insertItemCommand) {// Insert item
            // Mode 2 opens the knapsack as an item picker whose navigator is this chat. The chat
            // is registered with PlayingModule under its title only if no screen with that title
            // is there yet.
            KnapsackWindow knapsackWindow = new KnapsackWindow(GameSession.getInstance().getPlayer(), "Вставьте пунктов",
                    2, canvas);
            knapsackWindow.navigator = this;
            if (PlayingModule.instance.findScreen(this.title) == null) {
                PlayingModule.instance.setScreen(this);
            }
            this.openDialog(knapsackWindow);
            // Switches the display from the form back to the canvas, so the picker dialog appears
            // over the chat.
            getScreen().getDisplay().setCurrent(previousDisplayable);
            // Task Window command
        } else if (c == insertTaskCommand) {// Insert task
            TaskListWindow questList = new TaskListWindow("Вставить задачу", hero,
                    3, canvas);
            questList.navigator = this;
            questList.layoutChildren();
            if (PlayingModule.instance.findScreen(this.title) == null) {
                PlayingModule.instance.setScreen(this);
            }
            this.openDialog(questList);
            getScreen().getDisplay().setCurrent(previousDisplayable);
        } else if (c == removeItemCommand) {// Remove item
            // Clears the draft's item link and strips every "/-1" marker from the text, while
            // other markers stay.
            ChatModel.getInstance().getDraftMessage().getItemLink().setId(0L);
            StringBuffer stringBuffer = new StringBuffer();
            String text = contentField.getString();
            while (true) {
                int index = text.indexOf("/-1");
                if (index < 0) {
                    stringBuffer.append(text);
                    break;
                }
                stringBuffer.append(text.substring(0, index));
                // Each match drops the slash and the two characters after it. For example,
                // "ab/-1cd/-1" becomes "ab" + "cd" = "abcd".
                text = text.substring(index + "/".length() + 2);
            }
            text = stringBuffer.toString();
            contentField.setString(text);
            rebuildForm();
        } else if (c == removeTaskCommand) {// Remove task
            // Same as the item branch, for the task link and the "/-2" marker.
            ChatModel.getInstance().getDraftMessage().getTaskLink().setId(0L);
            StringBuffer sb = new StringBuffer();
            String text = contentField.getString();
            while (true) {
                int index = text.indexOf("/-2");
                if (index < 0) {
                    sb.append(text);
                    break;
                }
                sb.append(text.substring(0, index));
                text = text.substring(index + "/".length() + 2);
            }
            text = sb.toString();
            contentField.setString(text);
            rebuildForm();
            // present SMILEYS Window command
        } else if (c == smileysCommand) {// Show smiles
            // Lays the smileys out in rows from (8, 40), 2 pixels apart. Each button carries
            // command 210 plus its index, which onAction turns into a "/NN" code.
            TitledWindow smileyWindow = new TitledWindow("Смайлики");
            int x = 8;
            int y = 40;
            for (int i = 0; i < Icons.smileys.length; i++) {
            	Button smileyButton = new Button(Icons.getImage(Icons.smileys[i]), this, 210 + i);
                smileyButton.setX(x);
                smileyButton.setY(y);
                smileyWindow.addChild(smileyButton);
                x += smileyButton.getWidth() + 2;
                // Wraps to a new row when the next button would pass the chat's content width; the
                // smiley window's own width is not used.
                if (x + smileyButton.getWidth() + 2 > getContentWidth()) {
                    x = 8;
                    y += smileyButton.getHeight() + 2;
                }
            }
            smileyWindow.layoutChildren();
            // The back key in the smiley window sends command 53, which closes it and returns to
            // the form if it was open.
            smileyWindow.addHandler(-7, new Button("", this, 53));
            if (PlayingModule.instance.findScreen(this.title) == null) {
                PlayingModule.instance.setScreen(this);
            }
            openDialog(smileyWindow);
            getScreen().getDisplay().setCurrent(previousDisplayable);
            // back Menu command
        } else if (c == backCommand) {// Back from send chat
            // Leaving the form also saves the "keep" choice, so it holds even when nothing was
            // sent.
            getScreen().getDisplay().setCurrent(previousDisplayable);
            boolean[] flags = new boolean[keepChoice.size()];
            keepChoice.getSelectedFlags(flags);
            keepInput = flags[0];
            inputShown = false;
        }
    }

    /**
     * Opens the compose form in private mode addressed to the given player and makes the current
     * screen the return target.
     */
    public final void openPrivateChat(String player) {
        inputForm.setTitle("Приватный чат");
        recipientField.setString(player);
        rebuildForm();
        previousDisplayable = getScreen().getDisplay().getCurrent();
        getScreen().getDisplay().setCurrent(inputForm);
        inputShown = true;
    }

    /**
     * Rebuilds the form from the draft's state: all items and optional commands are removed, then
     * the recipient field (private title only), text field, link lines and checkbox are added
     * back. Each link gets either its insert or its remove command, depending on whether its id is
     * positive.
     */
    private void rebuildForm() {
        inputForm.deleteAll();
        inputForm.removeCommand(removeItemCommand);
        inputForm.removeCommand(insertItemCommand);
        inputForm.removeCommand(removeTaskCommand);
        inputForm.removeCommand(insertTaskCommand);
        inputForm.removeCommand(smileysCommand);
        inputForm.removeCommand(backCommand);
        // MIDP ignores adding a command that is already present, so sendCommand is added on every
        // rebuild without removing it first.
        inputForm.addCommand(sendCommand);
        if (inputForm.getTitle().equals("Приватный чат")) {
            inputForm.append(recipientField);
        }
        inputForm.append(contentField);
        if (ChatModel.getInstance().getDraftMessage().getItemLink().getId() > 0L) {
            inputForm.append(new StringItem("Был включен реквизиты:", ChatModel.getInstance().getDraftMessage().getItemLink().getName()));
            inputForm.addCommand(removeItemCommand);
        } else {
            inputForm.addCommand(insertItemCommand);
        }
        if (ChatModel.getInstance().getDraftMessage().getTaskLink().getId() > 0L) {
            inputForm.append(new StringItem("Был включен в задачи:", ChatModel.getInstance().getDraftMessage().getTaskLink().getName()));
            inputForm.addCommand(removeTaskCommand);
        } else {
            inputForm.addCommand(insertTaskCommand);
        }
        inputForm.append(keepChoice);
        inputForm.addCommand(smileysCommand);
        inputForm.addCommand(backCommand);
        inputForm.setCommandListener(this);
    }

    /**
     * Only key events with nonzero upper 32 bits are handled. The key code is taken from the lower
     * 32 bits.
     */
    protected final void onKeyIgnored(long keyEvent) {
        if ((keyEvent >> 32) == 0) {
            return;
        }
        int keyCode = (int) keyEvent;
        // Number keys 1-7 pick a channel directly
        if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM7) {
            // Digit key codes are consecutive, so keys 1 to 7 map to channels 0 to 6. For example,
            // key 3 gives KEY_NUM3 - KEY_NUM1 = 2, the private channel.
            ChatModel.getInstance().setChannel(keyCode - Canvas.KEY_NUM1);
            channelMenu.setSelectedIndex(ChatModel.getInstance().getChannel());
        } else if (keyToAction(keyCode) == Canvas.LEFT) {
            ChatModel.getInstance().previousChannel();
            channelMenu.setSelectedIndex(ChatModel.getInstance().getChannel());
        } else if (keyToAction(keyCode) == Canvas.RIGHT) {
            ChatModel.getInstance().nextChannel();
            channelMenu.setSelectedIndex(ChatModel.getInstance().getChannel());
        }
    }

    /**
     * Closes the dialog opened over the chat (a server confirmation) and forgets the input form,
     * so the chat keeps its channel and list.
     */
    public final void clearInput() {
        closeDialog();
        inputShown = false;
    }

    /**
     * Checks run in order, and the first failing one shows its dialog and returns. The system
     * channel only closes the menu, then a closed channel, a party chat without a party and a clan
     * chat without a clan each show an alert.
     */
    private void openInput() {
        if (ChatModel.getInstance().getChannel() == 6) { // System channel: just close the menu
            closeDialog();
            return;
        } else if (!ChatModel.getInstance().isChannelOpen()) {// Channel is ignored
            openDialog(new AlertWindow("Ваш" + CHANNEL_NAMES[ChatModel.getInstance().getChannel()] + "Государство не горит, не может говорить.", true));
            return;
        } else if (ChatModel.getInstance().getChannel() == 3 && hero.getParty() == null) {// If Party chat and don't have party then Alert
            openDialog(new AlertWindow("Вам не присоединиться к нашему пати!", true));
            return;
        } else if (ChatModel.getInstance().getChannel() == 4 && (hero.getClanName() == null || hero.getClanName().equals(""))) {
            openDialog(new AlertWindow("Вы не вступили в клан!", true));
            return;
        } else if (ChatModel.getInstance().getChannel() == 2) {
            inputForm.setTitle("Приватный чат");
            // The private channel prefills the recipient with the last non-empty recipient and
            // otherwise keeps whatever the field held.
            if (ChatModel.getInstance().lastRecipient != null && ChatModel.getInstance().lastRecipient.length() > 0) {
                recipientField.setString(ChatModel.getInstance().lastRecipient);
            }
        } else {
            inputForm.setTitle("Чат ввода");
        }
        // The title is set before rebuildForm, because the rebuild adds the recipient field only
        // for the private title.
        closeDialog();
        rebuildForm();
        getScreen().getDisplay().setCurrent(inputForm);
        inputShown = true;
    }
}
