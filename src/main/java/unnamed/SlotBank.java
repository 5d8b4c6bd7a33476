package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import module.GameControl;

/**
 * The 16 hot-key slots (2 pages of 8). Keys 1..8 run the slots of the current page. With
 * {@link #expanded} slots 9, 11, 13 and 15 hold the arrow actions and only keys 1, 3, 5, 7 are
 * offered. Saved in the RMS store "slots", restored from it at world entry or from the server's copy ({@link #load}):
 * per slot a byte type (0 empty, 1 action: byte action id, 2 skill: byte tree 0/1, short index,
 * 3 item: long item id).
 */
public final class SlotBank {
	public static final int SLOT_COUNT = 16;
	/** Name of the record store the slots are saved in. */
	public static final String STORE = "slots";
	public static SlotBank instance = new SlotBank();

	/** Arrow layout: slots 9,11,13,15 are the walk arrows. */
	public boolean expanded;
	/** The player's skill caster (set when the bank is restored). */
	public SkillCaster caster;
	private final SlotItem[] slots = new SlotItem[SLOT_COUNT];
	private int page;

	public SlotBank() {
		clearSlots();
		refresh();
	}

	/** Gets the slot array itself (callers may store entries into it). */
	public final SlotItem[] getSlots() {
		return slots;
	}

	/** Gets slot i of the current page (never null). */
	public final SlotItem getSlot(int i) {
		SlotItem s = slots[((page << 3) + i) % SLOT_COUNT];
		return s == null ? SlotItem.EMPTY : s;
	}

	public final int getPage() {
		return page;
	}

	public final void setPage(int page) {
		this.page = page & 1;
	}

	/** Runs slot i of the current page (key 1 + i). */
	public final void runSlot(int i, GameControl canvas) {
		getSlot(i).execute(canvas, GameControl.KEY_NUM1 + i);
	}

	/** Empties every slot. */
	public final void clearSlots() {
		for (int i = 0; i < SLOT_COUNT; i++) {
			slots[i] = SlotItem.EMPTY;
		}
	}

	/**
	 * Back to the first page, or with the arrows in 9..15 to their page; the other slots keep their entries. Saves
	 * the slots, as a change to an entry is followed by this call.
	 */
	public final void reset() {
		page = 0;
		refresh();
		save();
	}

	/**
	 * Puts the arrow actions into slots 9 (up, key 2), 15 (down, key 8), 11 (left, key 4) and 13 (right, key 6) when
	 * expanded; keys 1-8 then run that second page (the arrows and the slots of keys 1, 3, 5, 7), else the first.
	 */
	public final void refresh() {
		setPage(expanded ? 1 : 0);
		if (expanded) {
			for (int i = 0; i < 4; i++) {
				slots[new int[] { 9, 15, 11, 13 }[i]] = new ActionItem(i);
			}
		}
	}

	/** Sets the icon of the entries bound to item itemUid. */
	public final void setIcon(long itemUid, ItemIcon icon) {
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (slots[i] instanceof SlotEntry && ((SlotEntry) slots[i]).getId() == itemUid) {
				((SlotEntry) slots[i]).icon = icon;
			}
		}
	}

	/** Writes the slots (layout in the class comment). */
	public final byte[] toBytes() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < SLOT_COUNT; i++) {
				SlotItem s = slots[i];
				if (s instanceof ActionItem) {
					out.writeByte(1);
					out.writeByte(((ActionItem) s).getActionId());
				} else if (s instanceof SlotEntry && ((SlotEntry) s).item != null) {
					SkillNode item = ((SlotEntry) s).item;
					Profession p = GameSession.getInstance().getSelector();
					boolean second = p != null && p.secondary != null && p.secondary.get((short) item.getIndex()) == item;
					out.writeByte(2);
					out.writeByte(second ? 1 : 0);
					out.writeShort(item.getIndex());
				} else if (s instanceof SlotEntry && ((SlotEntry) s).goods != null) {
					out.writeByte(3);
					out.writeLong(((SlotEntry) s).goods.getId());
				} else {
					out.writeByte(0);
				}
			}
		} catch (IOException e) {
		}
		return bytes.toByteArray();
	}

	/** Saves the slots in the RMS store {@link #STORE}. */
	public final void save() {
		RecordStorage.write(STORE, toBytes());
	}

	/** Restores the slots from data (layout in the class comment); skills come from profession. */
	public final void load(byte[] data, Profession profession, Hero hero) {
		clearSlots();
		if (data != null) {
			int p = 0;
			for (int i = 0; i < SLOT_COUNT && p < data.length; i++) {
				int type = data[p++];
				if (type == 1 && p < data.length) {
					slots[i] = new ActionItem(data[p++]);
				} else if (type == 2 && p + 2 < data.length) {
					int tree = data[p];
					short index = (short) (((data[p + 1] & 0xff) << 8) | (data[p + 2] & 0xff));
					p += 3;
					SkillTree g = profession == null ? null : tree == 0 ? profession.primary : profession.secondary;
					SkillNode item = g == null ? null : g.get(index);
					if (item != null) {
						slots[i] = new SlotEntry(item);
					}
				} else if (type == 3 && p + 7 < data.length) {
					long id = IoUtils.bytesToLong(data, p, 8);
					p += 8;
					ItemTemplate goods = Database.instance.find(id);
					if (goods != null) {
						slots[i] = new SlotEntry(goods);
					}
				}
			}
		}
		refresh();
	}
}
