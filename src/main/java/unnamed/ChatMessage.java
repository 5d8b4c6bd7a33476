package unnamed;

/**
 * One line of text: either a popup label above the hero (color, style, lifetime, height
 * offset) or a chat message (channel, sender, recipient, time, item and task links).
 */
public final class ChatMessage {

	/** Style: experience gained. */
	public static final int STYLE_GAIN_EXP = 1;
	/** Style: health restored. */
	public static final int STYLE_GAIN_HP = 2;
	/** Style: mana restored. */
	public static final int STYLE_GAIN_MP = 3;
	/** Style: damage to target. */
	public static final int STYLE_DAMAGE = 4;
	/** Style: damage to self. */
	public static final int STYLE_DAMAGE_SELF = 5;
	/** Style: target health damage. */
	public static final int STYLE_HP_DAMAGE = 6;
	/** Style: own health damage. */
	public static final int STYLE_HP_DAMAGE_SELF = 7;
	/** Style: conversion (damage to mana etc.). */
	public static final int STYLE_CONVERT = 8;

	/** Text. */
	public String text;
	/** Color 0xRRGGBB. */
	public int color;
	/** Popup label style (STYLE_*), 0 = plain line. */
	public int style;
	/** Remaining label lifetime in ticks. */
	public int lifetime = 20;
	/** Upward label offset (negative) when several lines overlap. */
	public int yOffset;
	/** Line height in the chat list (0 = not measured yet). */
	public int height;

	private int channel;
	private long id = -1;
	private long senderId;
	private String senderName = "";
	private long receiverId;
	private String receiverName = "";
	private int campId;
	private String title = "";
	private long time;
	private ItemLink itemLink = new ItemLink();
	private TaskLink taskLink = new TaskLink();

	/** Empty chat message. */
	public ChatMessage() {
		this("", 0xffffff);
	}

	/** Line text with color rgb. */
	public ChatMessage(String text, int rgb) {
		this.text = text;
		this.color = rgb;
	}

	/** Channel (0 normal, 2 private, 3 party ...). */
	public final int getChannel() {
		return channel;
	}

	/** Set the channel. */
	public final void setChannel(int channel) {
		this.channel = channel;
	}

	/** Message text. */
	public final String getContent() {
		return text;
	}

	/** Set the message text. */
	public final void setContent(String content) {
		this.text = content;
	}

	/** Sender code. */
	public final long getSenderId() {
		return senderId;
	}

	/** Set the sender code. */
	public final void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	/** The line's own key from the server (-1 = none): an update with the same key replaces the line. */
	public final long getId() {
		return id;
	}

	/** Set the line's key. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Sender name. */
	public final String getSenderName() {
		return senderName;
	}

	/** Set the sender name. */
	public final void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/** Recipient code of a private message. */
	public final long getReceiverId() {
		return receiverId;
	}

	/** Set the recipient code. */
	public final void setReceiverId(long receiverId) {
		this.receiverId = receiverId;
	}

	/** Recipient name of a private message. */
	public final String getReceiverName() {
		return receiverName;
	}

	/** Set the recipient name. */
	public final void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	/** Sender's camp. */
	public final int getCampId() {
		return campId;
	}

	/** Set the sender's camp. */
	public final void setCampId(int campId) {
		this.campId = campId;
	}

	/** Set the sender's title. */
	public final void setTitle(String title) {
		this.title = title;
	}

	/** Set the send time. */
	public final void setTime(long time) {
		this.time = time;
	}

	/** Item link (code 0 = none). */
	public final ItemLink getItemLink() {
		return itemLink;
	}

	/** Set the item link (null = none). */
	public final void setItemLink(ItemLink link) {
		this.itemLink = link == null ? new ItemLink() : link;
	}

	/** Task link (code 0 = none). */
	public final TaskLink getTaskLink() {
		return taskLink;
	}

	/** Set the task link (null = none). */
	public final void setTaskLink(TaskLink link) {
		this.taskLink = link == null ? new TaskLink() : link;
	}
}
