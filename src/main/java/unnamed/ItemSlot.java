package unnamed;

import module.GameControl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Item cell in a window: icon of item itemId (or a label while the cell is empty), count or
 * label, states "selected", "dimmed", "disabled". Pressing sends the listener the cell's
 * command. A code below EQUIP_SLOTS means the player's equipment slot with that number.
 */
public final class ItemSlot extends Button {

	/** Number of equipment slots. */
	public static final int EQUIP_SLOTS = 9;
	/** Cell size, unless the cell is given one. */
	private static final int SIZE = 22;

	/** Item code (-1 = empty). */
	public long itemId;
	/** Whether the cell can be pressed. */
	public boolean enabled = true;
	/** Whether the cell can be selected (reward of choice). */
	public boolean selectable = true;
	/** Whether the cell is selected. */
	public boolean selected;
	/** Cell value (code of the inserted item or price). */
	public long value = -1L;
	/** Cell number: equipment slot or command. */
	public int index;

	private final int mode;
	private String caption = "";
	private String countText = "";
	private boolean dimmed;
	private boolean wide;

	/**
	 * Cell of item itemId; mode -1 = display only. listener gets presses with command command.
	 */
	public ItemSlot(long itemId, int mode, ActionListener listener, int command, GameControl canvas) {
		super("", listener, command);
		this.itemId = itemId;
		this.mode = mode;
		this.index = itemId >= 0L && itemId < EQUIP_SLOTS ? (int) itemId : command;
		setWidth(SIZE);
		setHeight(SIZE);
	}

	/** Cell number. */
	public final int getIndex() {
		return index;
	}

	/** Item template of the cell or null (for an equipment slot, the worn item). */
	public final ItemTemplate getItem() {
		if (itemId < 0L) {
			return null;
		}
		if (itemId < EQUIP_SLOTS) {
			Hero hero = GameSession.getInstance().getPlayer();
			return hero == null ? null : hero.getStore().getItem(hero.getStoreIndex(), (byte) itemId);
		}
		return Database.instance.find(itemId);
	}

	/** Label next to the icon. */
	public final void setCaption(String caption) {
		this.caption = caption == null ? "" : caption;
	}

	/** Count text in the cell corner. */
	public final void setCountText(String countText) {
		this.countText = countText == null ? "" : countText;
	}

	/** Dim the cell. */
	public final void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}

	/** Stretch the cell to width width (header row with icon and label). */
	public final void setWide(int width) {
		this.wide = true;
		setWidth(width);
	}

	/** Set whether the cell can be selected. */
	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** Reset selection and highlight. */
	public final void reset() {
		this.selected = false;
		this.highlighted = false;
	}

	/** The cell is focusable if it is not display-only and not disabled. */
	public final boolean isFocusable() {
		return enabled && (mode != -1 || selectable);
	}

	/** Draw the border, icon, count and label, in the cell's size (SIZE unless it was given one); a row wider than SIZE shows its icon at the left and
	 * its text too; a dimmed cell is striped under its text. */
	protected final void paint(Graphics g, Window window) {
		boolean focused = window != null && window.getFocus() == this;
		int color = selected ? 0x00ff00 : focused ? 0xffff00 : highlighted ? 0xff8400 : 0x808080;
		int w = wide ? SIZE : getWidth(), h = getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		g.setColor(color);
		g.drawRect(0, 0, w - 1, h - 1);
		ItemTemplate item = getItem();
		if (item != null) {
			Image image = ImageCache.instance.getImage(item.getImageId());
			if (image != null) {
				g.drawImage(image, Math.min(w, SIZE) / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		if (dimmed || !enabled) {
			g.setColor(0x404040);
			for (int y = 0; y < h; y += 2) {
				g.drawLine(0, y, w - 1, y);
			}
		}
		if (text != null && text.length() > 0 && !wide && (item == null || w > SIZE)) {
			g.setColor(0xffffff);
			g.setFont(Fonts.font);
			g.drawString(text, w / 2, (h - Fonts.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (countText.length() > 0) {
			g.setColor(0xffffff);
			g.setFont(Fonts.font);
			g.drawString(countText, w - 1, h - 1, Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (wide) {
			g.setColor(item != null ? UiDraw.getColorByIndex(item.getColorIndex()) : 0xffffff);
			g.setFont(Fonts.font);
			String label = caption.length() > 0 ? caption : item != null ? item.getName() : text;
			if (label != null) {
				g.drawString(label, SIZE + 4, (SIZE - Fonts.lineHeight) / 2, Graphics.LEFT | Graphics.TOP);
			}
			if (value >= 0L) {
				g.drawString(Long.toString(value), getWidth() - 2, (SIZE - Fonts.lineHeight) / 2, Graphics.RIGHT | Graphics.TOP);
			}
		} else if (caption.length() > 0) {
			g.setColor(0xffffff);
			g.drawString(caption, w / 2, h, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
