package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button
  extends Label
{
  private boolean activated;
  private int handle;
  private int command;
  private ActionListener listener;
  
  protected Button() {}
  
  public Button(String paramString, ActionListener paramActionListener, int paramInt)
  {
    this.text = paramString;
    this.icon = null;
    this.listener = paramActionListener;
    this.command = paramInt;
    this.alignment = 3;
    TextRenderer localTextRenderer = Theme.getInstance().getRenderer(0, 0, 0);
    // Pads the measured text by 6 in width and 4 in height.
    setWidth(localTextRenderer.measureWidth(this.text) + 6);
    setHeight(localTextRenderer.getHeight() + 4);
  }
  
  public Button(Image paramImage, ActionListener paramActionListener, int paramInt)
  {
    this.text = "";
    this.icon = paramImage;
    this.listener = paramActionListener;
    this.command = paramInt;
    // Icon buttons pad the image by 4 on each axis.
    setWidth(this.icon.getWidth() + 4);
    setHeight(this.icon.getHeight() + 4);
  }
  
  public final int getCommand()
  {
    return this.command;
  }
  
  public final void setCommand(int paramInt)
  {
    this.command = paramInt;
  }
  
  public final void fire()
  {
    this.activated = true;
    if (this.listener != null) {
      this.listener.onAction(this);
    }
  }
  
  /**
   * Handles only event 8. The low 32 bits are kept as the handle that paint uses to read the press
   * count. The button fires only when the high 32 bits are zero, but the event is consumed either
   * way.
   */
  protected final boolean onKey(long paramLong, int paramInt)
  {
    if (paramInt == 8)
    {
      this.handle = ((int)paramLong);
      if ((paramLong >> 32) == 0L) {
        fire();
      }
      return true;
    }
    return false;
  }
  
  public boolean isFocusable()
  {
    return true;
  }
  
  protected void paint(Graphics paramGraphics, Window paramWindow)
  {
    Window localWindow = paramWindow;
    Button localButton = this;
    // Visual state: 0 normal, 1 focused, 2 pressed, 3 disabled
    int i;
    if (!localButton.isChainVisible()) {
      i = 3;
    } else if ((localButton.activated) || ((localWindow.getFocus() == localButton) && (localWindow.getPressCount(localButton.handle) != 0)))
    {
      i = 2;
      // Cleared here so a fire() shows the pressed state for one paint only.
      localButton.activated = false;
    }
    else if (localWindow.getFocus() == localButton)
    {
      i = 1;
    }
    else
    {
      i = 0;
    }
    Painter localPainter;
    (localPainter = Theme.getInstance().getPainter(getWindow().getStyle(), 0, i)).draw(this, paramGraphics);
    TextRenderer localTextRenderer = Theme.getInstance().getRenderer(getWindow().getStyle(), 0, i);
    if ((this.icon != null) && (this.text != null) && (this.text.length() > 0))
    {
      paramGraphics.drawImage(this.icon, 1, getHeight() >> 1, 6);
      // Text is shifted right by the icon width plus 2.
      localTextRenderer.drawText(paramGraphics, this.text, 2 + this.icon.getWidth(), 0, getWidth(), getHeight(), this.alignment);
      return;
    }
    if (this.icon == null)
    {
      if (this.text != null) {
        localTextRenderer.drawText(paramGraphics, this.text, 0, 0, getWidth(), getHeight(), this.alignment);
      }
    }
    else {
      // Icon-only buttons centre the image; anchor 3 is HCENTER|VCENTER.
      paramGraphics.drawImage(this.icon, getWidth() >> 1, getHeight() >> 1, 3);
    }
  }
  
  /**
   * Any pointer press fires at once, without the handle check used by onKey.
   */
  public final boolean onPointerPressed(int paramInt1, int paramInt2)
  {
    fire();
    return true;
  }
}
