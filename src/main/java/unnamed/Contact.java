package unnamed;

import java.util.Vector;

/**
 * Friend or mentor list entry (code, name, online, level, icon, group), and a node of the
 * character's title list. An entry with isGroup() is a group; getMembers() holds its members.
 */
public final class Contact extends TitleNode {

	/** Player code. */
	public int id;
	/** Player name. */
	public String name = "";
	/** Whether the player is online. */
	public boolean online;
	/** Level. */
	public long level;

	private String groupName = "";
	private boolean group;
	private Vector members;
	private ItemIcon icon;

	/** Empty entry. */
	public Contact() {
	}

	/** Entry with fields as the server sends them. */
	public Contact(int id, String name, boolean online, String groupName) {
		this.id = id;
		this.name = name;
		this.online = online;
		this.groupName = groupName;
	}

	/** Player code. */
	public final int getId() {
		return id;
	}

	/** Player or group name. */
	public final String getName() {
		return name;
	}

	/** Set the name. */
	public final void setName(String name) {
		this.name = name;
	}

	/** Name of the group the player belongs to. */
	public final String getGroupName() {
		return groupName;
	}

	/** Make the entry a group (or a normal entry). */
	public final void setGroup(boolean group) {
		this.group = group;
	}

	/** Whether this is a group. */
	public final boolean isGroup() {
		return group;
	}

	/** A group heads the title list's members (TitleNode). */
	public final boolean isEquippable() {
		return group;
	}

	public final Vector getChildren() {
		return getMembers();
	}

	/** Group members (created on first access). */
	public final Vector getMembers() {
		if (members == null) {
			members = new Vector();
		}
		return members;
	}

	/** Set the icon (avatar). */
	public final void setIcon(ItemIcon icon) {
		this.icon = icon;
	}

}
