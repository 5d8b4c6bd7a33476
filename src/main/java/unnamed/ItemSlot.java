package unnamed;

import module.GameControl;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ячейка предмета в окне: значок предмета itemId (или подпись, пока ячейка пуста), количество или
 * подпись, состояния «выбрана», «притушена», «недоступна». Нажатие сообщает слушателю команду
 * ячейки. Код меньше EQUIP_SLOTS означает место снаряжения игрока с этим номером.
 */
public final class ItemSlot extends Button {

	/** Число мест снаряжения. */
	public static final int EQUIP_SLOTS = 9;
	/** Размер ячейки. */
	private static final int SIZE = 22;

	/** Код предмета (-1 = пусто). */
	public long itemId;
	/** Можно ли нажимать ячейку. */
	public boolean enabled = true;
	/** Можно ли выбрать ячейку (награда на выбор). */
	public boolean selectable = true;
	/** Выбрана ли ячейка. */
	public boolean selected;
	/** Значение ячейки (код вложенного предмета или цена). */
	public long value = -1L;
	/** Номер ячейки: место снаряжения или команда. */
	public int index;

	private final int mode;
	private String caption = "";
	private String countText = "";
	private boolean dimmed;
	private boolean wide;

	/**
	 * Ячейка предмета itemId; mode -1 — только показ. listener получает нажатие с командой command.
	 */
	public ItemSlot(long itemId, int mode, ActionListener listener, int command, GameControl canvas) {
		super("", listener, command);
		this.itemId = itemId;
		this.mode = mode;
		this.index = itemId >= 0L && itemId < EQUIP_SLOTS ? (int) itemId : command;
		setWidth(SIZE);
		setHeight(SIZE);
	}

	/** Номер ячейки. */
	public final int getIndex() {
		return index;
	}

	/** Шаблон предмета ячейки или null (для места снаряжения — надетый предмет). */
	public final Item2 getItem() {
		if (itemId < 0L) {
			return null;
		}
		if (itemId < EQUIP_SLOTS) {
			Hero hero = GameSession.getInstance().getPlayer();
			return hero == null ? null : hero.getStore().getItem(hero.getStoreIndex(), (byte) itemId);
		}
		return Database.instance.find(itemId);
	}

	/** Подпись рядом со значком. */
	public final void setCaption(String caption) {
		this.caption = caption == null ? "" : caption;
	}

	/** Текст количества в углу ячейки. */
	public final void setCountText(String countText) {
		this.countText = countText == null ? "" : countText;
	}

	/** Притушить ячейку. */
	public final void setDimmed(boolean dimmed) {
		this.dimmed = dimmed;
	}

	/** Растянуть ячейку на ширину width (строка заголовка со значком и подписью). */
	public final void setActive(int width) {
		this.wide = true;
		setWidth(width);
	}

	/** Задать, можно ли выбрать ячейку. */
	public final void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/** Сбросить выбор и подсветку. */
	public final void reset() {
		this.selected = false;
		this.highlighted = false;
	}

	/** Ячейку можно сфокусировать, если она не только для показа и не отключена. */
	public final boolean isFocusable() {
		return enabled && (mode != -1 || selectable);
	}

	/** Нарисовать рамку, значок, количество и подпись. */
	protected final void paint(Graphics g, Window window) {
		boolean focused = window != null && window.getFocus() == this;
		int color = selected ? 0x00ff00 : focused ? 0xffff00 : highlighted ? 0xff8400 : 0x808080;
		g.setColor(0x000000);
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(color);
		g.drawRect(0, 0, SIZE - 1, SIZE - 1);
		Item2 item = getItem();
		if (item != null) {
			Image image = ImageCache.instance.getImage(item.getImageId());
			if (image != null) {
				g.drawImage(image, SIZE / 2, SIZE / 2, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else if (text != null && text.length() > 0 && !wide) {
			g.setColor(0xffffff);
			g.setFont(Fonts.font);
			g.drawString(text, SIZE / 2, (SIZE - Fonts.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (countText.length() > 0) {
			g.setColor(0xffffff);
			g.setFont(Fonts.font);
			g.drawString(countText, SIZE - 1, SIZE - 1, Graphics.RIGHT | Graphics.BOTTOM);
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
			g.drawString(caption, SIZE / 2, SIZE, Graphics.HCENTER | Graphics.TOP);
		}
		if (dimmed || !enabled) {
			g.setColor(0x404040);
			for (int y = 0; y < SIZE; y += 2) {
				g.drawLine(0, y, SIZE - 1, y);
			}
		}
	}
}
