package unnamed;

import java.util.Vector;

/**
 * The chat model (singleton {@link #getInstance()}): the messages of every channel, the channel
 * shown (0 all, 1 world, 2 private, 3 party, 4 clan, 5 trade, 6 system) and which channels are
 * open, the selected message, the draft being written and the last private recipient. Statics:
 * the one-line system notice ({@link #setText}, drawn by the HUD) and the chat layout metrics set
 * by GameControl on resize.
 */
public final class ChatModel {
	/** Channel tab captions. */
	public static final String[] channelTabs = { "Все", "Мир", "Личн", "Пати", "Клан", "Торг", "Сист" };
	/** Messages kept. */
	public static final int MAX_MESSAGES = 50;
	/** Height of a chat row. */
	public static int rowHeight;
	/** Top of the chat area at the bottom of the screen. */
	public static int bottomY;
	/** Top of the chat list. */
	public static int listY;
	/** The current one-line notice, or null. */
	public static String text;
	private static long textTime;
	private static Object style;
	private static ChatModel instance;

	/** Set when the server's name list is complete. */
	public boolean isFull;
	/** Names and ids sent with the channel list. */
	public String[] nameList = new String[0];
	public int[] ids = new int[0];
	/** New-message marks by channel. */
	public boolean[] newMessageFlags = new boolean[channelTabs.length];
	/** The last private recipient. */
	public String lastRecipient = "";
	private final boolean[] closed = new boolean[channelTabs.length];
	private final Vector messages = new Vector();
	private final Vector shown = new Vector();
	private final Vector links = new Vector();
	private int channel;
	private int selected = -1;
	private int offset;
	private ChatMessage draft;

	public static ChatModel getInstance() {
		if (instance == null) {
			instance = new ChatModel();
		}
		return instance;
	}

	private ChatModel() {
		newDraft();
	}

	private void newDraft() {
		draft = new ChatMessage();
		draft.setItemLink(new ItemLink());
		draft.setTaskLink(new TaskLink(0L, ""));
	}

	// ---- notice line ----

	/** Clears the notice line. */
	public static void clear() {
		text = null;
	}

	/** Shows s as the notice line (for 5 s). */
	public static void setText(String s) {
		text = s;
		textTime = System.currentTimeMillis();
	}

	/** Per tick: drops the notice after 5 s (ChatListView measures each message's height as it draws it). */
	public static void updateNotice() {
		if (text != null && System.currentTimeMillis() - textTime > 5000L) {
			text = null;
		}
	}

	/** Keeps the chat's text style (font). */
	public static void setStyle(Object fontStyle) {
		style = fontStyle;
	}

	// ---- channels ----

	public final int getChannel() {
		return channel;
	}

	public final void setChannel(int channel) {
		if (channel >= 0 && channel < channelTabs.length) {
			this.channel = channel;
			newMessageFlags[channel] = false;
			rebuild();
		}
	}

	public final void nextChannel() {
		setChannel((channel + 1) % channelTabs.length);
	}

	public final void previousChannel() {
		setChannel((channel + channelTabs.length - 1) % channelTabs.length);
	}

	public final boolean isChannelOpen() {
		return !closed[channel];
	}

	/** Opens (on) or closes channel index. */
	public final void setFlag(int index, boolean on) {
		if (index >= 0 && index < closed.length) {
			closed[index] = !on;
		}
	}

	// ---- messages ----

	/** Adds msg, or replaces the stored message with id (id >= 0). */
	public final void update(ChatMessage msg, long id) {
		if (msg == null) {
			return;
		}
		if (id >= 0) {
			for (int i = 0; i < messages.size(); i++) {
				if (((ChatMessage) messages.elementAt(i)).getId() == id) {
					messages.setElementAt(msg, i);
					rebuild();
					return;
				}
			}
		}
		messages.addElement(msg);
		while (messages.size() > MAX_MESSAGES) {
			messages.removeElementAt(0);
		}
		int c = msg.getChannel();
		if (c >= 0 && c < newMessageFlags.length && c != channel) {
			newMessageFlags[c] = true;
		}
		rebuild();
	}

	private void rebuild() {
		shown.removeAllElements();
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage m = (ChatMessage) messages.elementAt(i);
			if (channel == 0 || m.getChannel() == channel) {
				shown.addElement(m);
			}
		}
		// The chat list (ChatListView, ChatWindow) expects a selected message whenever one is shown: the newest.
		if (selected >= shown.size() || selected < 0) {
			selected = shown.size() - 1;
		}
	}

	/** Gets the number of messages of the channel shown. */
	public final int size() {
		return shown.size();
	}

	public final int getMessageCount() {
		return shown.size();
	}

	public final ChatMessage get(int i) {
		return (ChatMessage) shown.elementAt(i);
	}

	public final int getSelectedIndex() {
		return selected;
	}

	public final void select(int i) {
		if (i >= -1 && i < shown.size()) {
			selected = i;
		}
	}

	/** Moves the selection up to the older message (ChatListView's Up); false when there is none. */
	public final boolean selectOlder() {
		if (selected <= 0 || selected >= shown.size()) {
			return false;
		}
		selected--;
		return true;
	}

	/** Moves the selection down to the newer message (ChatListView's Down); false when there is none. */
	public final boolean selectNewer() {
		if (selected < 0 || selected + 1 >= shown.size()) {
			return false;
		}
		selected++;
		return true;
	}

	/** Gets the selected message, or null. */
	public final ChatMessage getSelected() {
		return selected >= 0 && selected < shown.size() ? get(selected) : null;
	}

	public final ChatMessage getSelectedMessage() {
		return getSelected();
	}

	public final long getSelectedSenderId() {
		ChatMessage m = getSelected();
		return m == null ? -1L : m.getSenderId();
	}

	public final String getSelectedSenderName() {
		ChatMessage m = getSelected();
		return m == null || m.getSenderName() == null ? "" : m.getSenderName();
	}

	/** Gets the item link of the selected message (id 0 = none). */
	public final ItemLink getSelectedItemLink() {
		ChatMessage m = getSelected();
		return m == null || m.getItemLink() == null ? new ItemLink() : m.getItemLink();
	}

	/** Gets the task link of the selected message (id 0 = none). */
	public final TaskLink getSelectedTaskLink() {
		ChatMessage m = getSelected();
		return m == null || m.getTaskLink() == null ? new TaskLink(0L, "") : m.getTaskLink();
	}

	/** Gets the scroll offset of the list. */
	public final int getOffset() {
		return offset;
	}

	/** Gets the channel shown: the one whose new-message mark the list clears. */
	public final int getShownChannel() {
		return channel;
	}

	/** Keeps the list's scroll offset (ChatListView passes its own after scrolling to the selection). */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/** Gets the message being written (reused after sending). */
	public final ChatMessage getDraftMessage() {
		return draft;
	}

	/** Adds one value (item id, kind, extra) of an item link; each link's id and item name go to the draft. */
	public final void addLink(long value) {
		links.addElement(new Long(value));
		if (links.size() % 3 == 1) {
			ItemTemplate item = Database.instance.find(value);
			draft.setItemLink(new ItemLink(value, item == null ? "" : item.getName(), item == null ? 0 : item.getColorIndex()));
		}
	}

	/** Forgets everything (on logout). */
	public final void reset() {
		messages.removeAllElements();
		shown.removeAllElements();
		links.removeAllElements();
		selected = -1;
		offset = 0;
		channel = 0;
		for (int i = 0; i < newMessageFlags.length; i++) {
			newMessageFlags[i] = false;
			closed[i] = false;
		}
		lastRecipient = "";
		newDraft();
	}
}
