package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text or image label. Only wrapped text keeps drawing state between paints.
 */
public class Label
extends Component
{
  protected String text;
  protected int alignment;
  protected Image icon;
  
  protected Label()
  {
  }
  
  public Label(String paramString)
  {
    // Sized once for one unwrapped line in the default renderer. setText does not resize.
    this.text = paramString;
    this.alignment = 6;
    TextRenderer localTextRenderer = Theme.getInstance().findRenderer(0, 0, 0);
    setWidth(localTextRenderer.measureWidth(paramString));
    setHeight(localTextRenderer.getHeight());
  }
  
  public Label(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramInt1, paramInt2, paramInt3, paramInt4);
    this.text = paramString;
    this.alignment = 3;
  }
  
  public Label(Image paramImage)
  {
    this.text = "";
    this.icon = paramImage;
    setWidth(paramImage.getWidth());
    setHeight(paramImage.getHeight());
  }
  
  public boolean wrapText = true;
  public boolean highlighted = false;
  
  /**
   * Plain labels take focus only when highlighted is set.
   */
  public boolean isFocusable()
  {
    return this.highlighted;
  }
  
  public final String getText()
  {
    return this.text;
  }
  
  public final void setText(String paramString)
  {
    this.text = paramString;
  }
  
  public final void setAlignment(int paramInt)
  {
    this.alignment = paramInt;
  }
  
  private int textOffset = 10;
  
  protected void paint(Graphics paramGraphics, Window paramWindow)
  {
    // With an icon, only the image is drawn, anchored top-left at the origin. Any text is ignored.
    if (this.icon == null)
    {
      int i = 0;
      if (isChainVisible()) {
        i = 0;
      } else {
        // Renderer variant 1 is used while the component chain is hidden.
        i = 1;
      }
      TextRenderer localTextRenderer;
      if ((localTextRenderer = Theme.getInstance().findRenderer(getWindow().getStyle(), 0, i)) != null) {
        if (this.text != null)
        {
          if (this.wrapText)
          {
            // The offset returned by drawWrapped is passed back on the next paint. It starts at
            // 10.
            this.textOffset = localTextRenderer.drawWrapped(paramGraphics, this.text, 0, 0, getWidth(), getHeight(), this.alignment, this.textOffset);
            return;
          }
          localTextRenderer.drawText(paramGraphics, this.text, 0, 0, getWidth(), getHeight(), this.alignment);
        }
      }
      return;
    }
    paramGraphics.drawImage(this.icon, 0, 0, 20);
  }

  /**
   * Показать или скрыть подпись (SlotWindow: "Нет паз" только без пазов).
   */
  public final void setWrapText(boolean shown)
  {
    setActive(shown);
  }

  /**
   * Высота, которую подпись занимает в раскладке: 0, пока она скрыта.
   */
  public final int getTextOffset()
  {
    return isActive() ? getHeight() : 0;
  }

  /**
   * Отступ: ширина подписи увеличивается на два отступа.
   */
  public final void setPadding(int padding)
  {
    setWidth(getWidth() + (padding << 1));
  }
}
