/*
 * Holds a list of strings and shows the selected one centred, with an optional title to its left.
 * LEFT and RIGHT keys, or a tap, step through the items and wrap at both ends. onKey and
 * setSelectedIndex both call the listener when one is set. paint reads the selected item, draws a
 * highlighted background only while the window's focus is on this field, and draws side arrows
 * when there is more than one item. Gaining and losing focus turns wrapping on and off in an
 * attached label.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ChoiceField extends Component {

    private Vector items = new Vector();
    private int selectedIndex;
    private ActionListener listener;
    /** Если установлен показывает стрелки */
    private boolean showArrows = true;
    /** заголок */
    private String title;
    private int titleWidth;
    public Label focusHolder;

    public int textColor = 0xffffff;

    public String hint = "";
    private int anchor;

    public ChoiceField(String titleInit, String[] itemsInit, ActionListener listener) {
        this.title = titleInit;
        if (title != null) {
            // The title's pixel width plus 5 pixels of padding. It stays 0 when the title is null,
            // and paint uses 0 to skip drawing a title.
            titleWidth = Fonts.inputFont.stringWidth(title) + 5;
        }
        this.listener = listener;
        if (itemsInit != null) {
            addItems(itemsInit);
        }
    }

    /**
     * This constructor sets no title, so titleWidth stays 0 and paint centres the value in the
     * full width.
     */
    public ChoiceField(int x, int y, int width, int height, ActionListener listener) {
        super(x, y, width, height);
        this.listener = listener;
    }

    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final int getAnchor() {
        return anchor;
    }

    public final void addItem(String item) {
        items.addElement(item);
    }

    public final void addItems(String[] items) {
        for(int i = 0; i < items.length; i++) {
            this.items.addElement(items[i]);
        }
    }


    public final int getSelectedIndex() {
        return selectedIndex;

    }

    /**
     * When a listener is set, it is called on every call, even if the index is unchanged. paint
     * reads the item at this index, so the index must lie within 0..size-1 while items exist.
     */
    public final void setSelectedIndex(int index) {
        selectedIndex = index;
        if (listener != null) {
            listener.onAction(this);
        }
    }

    protected final boolean onKey(long keyCode, int action) {
        if (items == null) {
            return false;
        }
        if (items.size() == 0) {
            return false;
        }
        boolean processed = true;
        // Only a positive high word changes the item. RIGHT and LEFT step forward and back,
        // wrapping at both ends.
        int highWord = (int)(keyCode >> 32);
        switch (action) {
            case Canvas.RIGHT:
                if (highWord > 0) {
                    if (selectedIndex < items.size() - 1) {
                        selectedIndex++;
                    } else {
                        selectedIndex = 0;
                    }
                    if (listener != null) {
                        listener.onAction(this);
                    }
                }
                break;
            case Canvas.LEFT:
                if (highWord > 0) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else {
                        selectedIndex = items.size() - 1;
                    }
                    if (listener != null) {
                        listener.onAction(this);
                    }
                }
                break;
            case Canvas.UP:
            case Canvas.DOWN:
                // UP and DOWN are returned unprocessed so vertical navigation reaches the
                // container.
                processed = false;
            break;
            default:
            break;
        }
        return processed;
    }

    public final void setShowArrows(boolean show) {
        showArrows = show;
    }

    /**
     * Focus is accepted only while arrows are shown, so a field with arrows turned off cannot take
     * focus.
     */
    public final boolean isFocusable() {
        return showArrows;
    }

    public final void paint(Graphics g, Window window) {
        if (items == null) {
            return;
        }
        if (items.size() == 0) {
            return;
        }
            int offsetX = 0;
            int offsetY = 0;
            String value = (String) items.elementAt(selectedIndex);

            // Half the value's width plus 8 pixels, so one arrow sits on each side of the text.
            // Example: a value 40 px wide gives 28, which puts the arrow centres 28 px left and
            // right of the value's centre.
            int arrowOffset = Fonts.inputFont.stringWidth(value)/2 + 8;
            if(getWindow().getFocus() == this) {
                // Фон под выделенный элемент
                g.setColor( 0x4f4f33);
                g.fillRect(offsetX, offsetY,
                        getWidth(), getHeight());

                Theme.getInstance().getPainter(getWindow().getStyle(), 0, 1).draw(offsetX, offsetY,
                    getWidth(), getHeight(), g);
            }

            g.setColor(0xfffeff);
            if (titleWidth != 0) {
                g.drawString(title, offsetX + getWidth() / 2 - titleWidth/ 2, offsetY + (getHeight() - Fonts.lineHeight)/2, Graphics.HCENTER | Graphics.TOP);
            }
            // Text
            g.setColor(textColor);
            // The value is centred half a title width right of the middle, and the title is
            // centred the same distance left of it. Example: width 100 and titleWidth 30 put the
            // title centre at 35 and the value centre at 65.
            g.drawString(value, offsetX + getWidth() / 2 + titleWidth / 2, offsetY + (getHeight() - Fonts.lineHeight)/2, Graphics.HCENTER | Graphics.TOP);
           // Стрелки могут переключать опции
            if (showArrows && items.size() > 1) {
                g.drawImage(Icons.arrowImage, offsetX + getWidth() / 2 + titleWidth / 2 - arrowOffset, offsetY + getHeight()/2, Graphics.HCENTER|Graphics.VCENTER);
                // The right arrow is the same image mirrored. It is placed by its top-left corner,
                // found by subtracting half the image's size, so it lines up with the left arrow,
                // which is drawn centred on its point.
                ImageCache.drawImage(Icons.arrowImage, g, offsetX + getWidth() / 2 + titleWidth / 2 + arrowOffset - Icons.arrowImage.getWidth()/2, offsetY + getHeight()/2 - Icons.arrowImage.getHeight()/2, Sprite.TRANS_MIRROR);
            }
    }

    /**
     * The attached label wraps its text only while this field has focus.
     */
    protected final void onFocusGained() {
        if(focusHolder != null) {
            focusHolder.wrapText = true;
        }
    }

    /**
     * Losing focus turns the attached label's wrapping back off.
     */
    protected final void onFocusLost() {
        if(focusHolder != null) {
            focusHolder.wrapText = false;
        }
    }

    public final void clearItems() {
        items.removeAllElements();
    }

    public final boolean onPointerPressed(int x, int y) {
        // 4294967296L is 1L << 32, which gives a high word of 1 and a low word of 0. With RIGHT, a tap
        // moves to the next item, wrapping at the end.
        return onKey(4294967296L, Canvas.RIGHT);
    }
}
