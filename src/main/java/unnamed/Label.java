/*
 * A component that shows either a line of text or an image, sized from its content when it is
 * built without explicit bounds. Text is drawn through a Theme renderer looked up by the window
 * style and a state: 0 while the component chain is visible, 1 otherwise. Wrapped text goes
 * through the renderer's scrolling draw, which carries an offset from one paint to the next.
 * Helpers for showing, layout height and padding adjust the active flag and width for layouts that
 * stack labels.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Label
extends Component
{
  protected String text;
  protected int alignment;
  protected Image icon;
  
  protected Label()
  {
  }
  
  public Label(String text)
  {
    this.text = text;
    this.alignment = 6;
    // The text constructor measures with style 0 and state 0, before the label belongs to any
    // window.
    TextRenderer renderer = Theme.getInstance().findRenderer(0, 0, 0);
    setWidth(renderer.measureWidth(text));
    setHeight(renderer.getHeight());
  }
  
  public Label(String text, int x, int y, int width, int height)
  {
    super(x, y, width, height);
    this.text = text;
    this.alignment = 3;
  }
  
  public Label(Image icon)
  {
    this.text = "";
    this.icon = icon;
    setWidth(icon.getWidth());
    setHeight(icon.getHeight());
  }
  
  public boolean wrapText = true;
  public boolean highlighted = false;
  
  public boolean isFocusable()
  {
    return this.highlighted;
  }
  
  public final String getText()
  {
    return this.text;
  }
  
  public final void setText(String text)
  {
    this.text = text;
  }
  
  public final void setAlignment(int alignment)
  {
    this.alignment = alignment;
  }
  
  private int textOffset = 10;
  
  protected void paint(Graphics g, Window wnd)
  {
    if (this.icon == null)
    {
      int state = 0;
      if (isChainVisible()) {
        state = 0;
      } else {
        state = 1;
      }
      TextRenderer renderer;
      // findRenderer may return null; in that case a text label draws nothing.
      if ((renderer = Theme.getInstance().findRenderer(getWindow().getStyle(), 0, state)) != null) {
        if (this.text != null)
        {
          if (this.wrapText)
          {
            // The offset returned by drawScrolling is passed back on the next paint. It starts at
            // 10.
            this.textOffset = renderer.drawScrolling(g, this.text, 0, 0, getWidth(), getHeight(), this.alignment, this.textOffset);
            return;
          }
          renderer.drawText(g, this.text, 0, 0, getWidth(), getHeight(), this.alignment);
        }
      }
      return;
    }
    // Images are drawn at the top-left corner, with no state or alignment applied.
    g.drawImage(this.icon, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Показать или скрыть подпись (SlotWindow: "Нет паз" только без пазов).
   */
  public final void setShown(boolean shown)
  {
    setActive(shown);
  }

  /**
   * Высота, которую подпись занимает в раскладке: 0, пока она скрыта.
   */
  public final int getLayoutHeight()
  {
    return isActive() ? getHeight() : 0;
  }

  /**
   * Отступ: ширина подписи увеличивается на два отступа.
   */
  public final void setPadding(int padding)
  {
    // Each call adds to the current width, so padding accumulates; e.g. a width of 50 with padding
    // 4 becomes 58, and a second call makes it 66.
    setWidth(getWidth() + (padding << 1));
  }
}
