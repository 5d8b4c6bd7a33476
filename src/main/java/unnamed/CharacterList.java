/*
 * A scrollable vertical list of hero rows for picking a character, where a null entry is drawn as
 * a row offering to create a new character. Row i starts at i*(itemHeight+6)+6, so each row sits
 * below a 6-pixel gap. addItem, selectItem, key moves and taps all use this geometry, and each
 * calls ensureVisible so the selected row scrolls into view. Up and down move the selection and
 * wrap to the other end unless wrapAround is set. Fire, or a tap on the already selected row,
 * calls the listener's onAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CharacterList extends ScrollArea {
	private ActionListener listener;
	public Vector items;
	private int selected;
	private int itemWidth;
	private int itemHeight;
	private int mode;
	private static final String[] GENDER_NAMES = new String[] { "Мужчина", "Женщина" };
	/**
	 * When true, Up on the first row or Down on the last row is reported as unhandled instead of
	 * wrapping. The constructor starts it as false.
	 */
	private boolean wrapAround;
	/**
	 * Scroll state for the selected row's over-long name. paint stores the offset that
	 * drawScrolling returns in slot 0 and passes it back on the next frame.
	 */
	private int[] scrollOffsets;

	public CharacterList(boolean flag, int x, int y, int width, int height, ActionListener listener) {
		super(8, 40, width, height);
		this.itemHeight = 53;
		this.items = new Vector();
		this.listener = listener;
		this.itemWidth = width - 12;
		this.wrapAround = false;
		this.scrollOffsets = new int[10];
	}

	public final void setMode(int value) {
		this.mode = value;
	}

	public final int getMode() {
		return this.mode;
	}

	/**
	 * Indexes at or past items.size() are ignored. Example with itemHeight 53: index 2 asks to
	 * show the box at y 2*59+6 = 124, 59 pixels high.
	 */
	public final void selectItem(int index) {
		if (index < this.items.size()) {
			this.selected = index;
			this.ensureVisible(new ListRow(0, selected * (itemHeight + 6) + 6, this.itemWidth, itemHeight + 6));
			
		}

	}

	public final int getSelected() {
		return this.selected;
	}

	public final void addItem(Hero character) {
		this.items.addElement(character);
		// The content height covers every row plus the trailing gap, so three items give 3*59+6 =
		// 183.
		this.setContentHeight(items.size() * (this.itemHeight + 6) + 6);
	}

	public final Hero getCurrentItem() {
		return (Hero) this.items.elementAt(this.selected);
	}

	/**
	 * The upper 32 bits of keyData decide the case: a value above zero moves the selection, and
	 * zero triggers fire. A null or empty list leaves every key unhandled, so the caller can use
	 * it.
	 */
	protected final boolean handleKey(long keyData, int action) {
		if (this.items == null) {
			return false;
		} else if (this.items.size() == 0) {
			return false;
		} else {
			int pressed = (int) (keyData >> 32);
			boolean handled = true;

			switch (action) {
			case Canvas.UP:
				if (pressed > 0) {
					if (this.selected > 0) {
						--this.selected;
						this.ensureVisible(new ListRow(0, selected * (itemHeight + 6) + 6, this.itemWidth, itemHeight + 6));
					
					} else if (this.wrapAround) {
						handled = false;
					} else {
						selected = items.size() - 1;
						
						this.ensureVisible(new ListRow(0, selected * (itemHeight + 6) + 6, this.itemWidth, itemHeight + 6));
					}
				}
				break;
			case Canvas.DOWN:
				if (pressed > 0) {
					if (selected < items.size() - 1) {
						++this.selected;
						
						this.ensureVisible(new ListRow(0, selected * (itemHeight + 6) + 6, this.itemWidth, itemHeight + 6));
					} else if (this.wrapAround) {
						handled = false;
					} else {
						this.selected = 0;
						
						this.ensureVisible(new ListRow(0, this.selected * (itemHeight + 6) + 6, this.itemWidth, itemHeight + 6));
					}
				}
				break;
			case Canvas.FIRE:
				// A zero high word is also what handlePress passes when the selected row is
				// tapped, so a tap and the fire key reach the listener the same way.
				if (pressed == 0 && this.listener != null) {
					this.listener.onAction(this);
				}
			}

			return handled;
		}
	}

	public final boolean isFocusable() {
		return true;
	}

	public final void paint(Graphics graphics, Window window) {
		int rowOffset;
		int index;
		if (this.items != null && this.items.size() != 0) {
			// rowOffset advances by itemHeight+6 for each row, matching the positions given to
			// ensureVisible and the row index that handlePress computes.
			for (rowOffset = 6, index = 0; index < this.items.size(); rowOffset += this.itemHeight + 6) {
				int top = this.y + rowOffset;
				int left = 6;
				if (index == this.selected) {
					graphics.setColor(5197619);
					graphics.fillRect(left, top, this.itemWidth, this.itemHeight);
					graphics.setColor(14958367);
					graphics.drawRect(left, top, this.itemWidth, this.itemHeight);
					Theme.getInstance().getPainter(this.getWindow().getStyle(), 0, 1).draw(left, top,
							this.itemWidth, this.itemHeight, graphics);
				} else {
					graphics.setColor(5260083);
					graphics.fillRect(left, top, this.itemWidth, this.itemHeight);
					graphics.setColor(11378061);
					graphics.drawRect(left, top, this.itemWidth, this.itemHeight);
				}

				Hero character = (Hero) this.items.elementAt(index);
				graphics.setColor(16776959);
				if (character == null) {
					graphics.drawString("Создать нового персонажа", this.getWidth() / 2,
							top + (this.itemHeight - Fonts.lineHeight) / 2, Graphics.HCENTER | Graphics.TOP);
				} else {
					if (character.getPortrait() != null) {
						PortraitRenderer.draw(character.getPortrait(), character.getPortraitFrame(), 26, top + this.itemHeight, graphics);
					}

					// Centres two text lines in the row: the name and rank first, then class,
					// level and gender.
					int textY = top + (this.itemHeight - 2 * Fonts.lineHeight) / 2;
					int rankWidth = 0;
					String name = character.getName();
					// A rank index of 0 draws no rank. Any higher value indexes rankNames at
					// rankIndex-1 and takes space from the name box.
					if (character.getRankIndex() > 0) {
						rankWidth = Fonts.font.stringWidth(Fonts.rankNames[character.getRankIndex() - 1]);
						graphics.drawString(Fonts.rankNames[character.getRankIndex() - 1], left + this.itemWidth - 6, textY, Graphics.RIGHT | Graphics.TOP);
					}

					// The name box runs from x 52 to 6 pixels before the rank text. With itemWidth
					// 200 and no rank it is 200-52-6 = 142 pixels wide.
					if (Fonts.font.stringWidth(name) < this.itemWidth - 52 - 6 - rankWidth) {
						graphics.drawString(name, 52, textY, Graphics.LEFT | Graphics.TOP);
					} else {
						// the name is too long: clip it, and scroll it when the row is selected
						int clipX = graphics.getClipX();
						int clipY = graphics.getClipY();
						int clipWidth = graphics.getClipWidth();
						int clipHeight = graphics.getClipHeight();
						// Narrows the clip to the name box so that a long or scrolling name cannot
						// paint over the rank or the next row. The saved clip is put back
						// afterwards.
						ImageCache.clipToIntersection(graphics, 52, textY, this.itemWidth - 52 - 6 - rankWidth, this.itemHeight, clipX, clipY, clipWidth, clipHeight);
						if (index == this.selected) {
							TextRenderer renderer = new TextRenderer(16777215, Fonts.font);
							this.scrollOffsets[0] = renderer.drawScrolling(graphics, name, 52, textY, this.itemWidth - 52 - 6 - rankWidth, this.itemHeight, 0, this.scrollOffsets[0]);
						
						} else {
							graphics.drawString(name, 52, textY, Graphics.LEFT | Graphics.TOP);
						}

						graphics.setClip(clipX, clipY, clipWidth, clipHeight);
					}

					textY += Fonts.lineHeight;
					graphics.drawString(Fonts.classNames[character.getClassIndex()], 52, textY, Graphics.LEFT | Graphics.TOP);
					graphics.drawString(character.getLevel() + "Уровень", 52 + (this.itemWidth - 40) / 2, textY, Graphics.LEFT | Graphics.TOP);
					graphics.drawString(GENDER_NAMES[character.getGenderIndex()], left + this.itemWidth - 6, textY, Graphics.RIGHT | Graphics.TOP);
				}

				++index;
			}
		}

		this.paintSelf(graphics);
	}

	/**
	 * Counts only real heroes and skips null entries, so the create row is not counted.
	 */
	public final int getItemCount() {
		int count = 0;

		for (int i = 0; i < this.items.size(); ++i) {
			if (this.items.elementAt(i) != null) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Scroll handling gets the tap first. The row is (y - 6 - this.y) / 59. For example, with
	 * this.y 40 a tap at y 160 gives 114/59 = 1, the second row. Tapping the selected row fires
	 * it; tapping any other row only selects it.
	 */
	public final boolean handlePress(int x, int y) {
		if (this.items != null && this.items.size() != 0) {
			if (this.handleScrollPress(x, y)) {
				return true;
			}
			int row;
			if ((row = (y - 6 - this.y) / (this.itemHeight + 6)) >= 0 && row < this.items
					.size()) {
				if (row == this.selected) {
					this.handleKey(0L, Canvas.FIRE);
				} else {
					this.selected = row;
					
					this.ensureVisible(new ListRow(0, selected * (itemHeight + 6) + 6, this.itemWidth, itemHeight + 6));
				}

				return true;
			}
		}
		return false;
	}
}
