/*
 * A clickable label that reports each press to an ActionListener along with an integer command
 * code the listener switches on. A press arrives through onKey (FIRE), onPointerPressed or a
 * direct call to fire. fire sets the activated flag and notifies the listener. The next paint then
 * shows the pressed look once and clears the flag. Painting asks the Theme for a background
 * painter and a text renderer, chosen by the window style and a visual state from 0 to 3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Button
  extends Label
{
  /**
   * Set by fire and cleared when paint draws the pressed state, so a press shows as pressed on the
   * next visible paint even if nothing is held by then.
   */
  private boolean activated;
  /**
   * Kept from the last FIRE event; while the button is focused, paint passes it to
   * window.getPressCount and draws the pressed state for a non-zero count.
   */
  private int handle;
  private int command;
  private ActionListener listener;
  
  protected Button() {}
  
  public Button(String text, ActionListener listener, int command)
  {
    this.text = text;
    this.icon = null;
    this.listener = listener;
    this.command = command;
    this.alignment = 3;
    TextRenderer renderer = Theme.getInstance().getRenderer(0, 0, 0);
    // Text buttons add 6 pixels of width and 4 of height to the measured text; e.g. text 40 px
    // wide in a 12 px font gives a 46 x 16 button.
    setWidth(renderer.measureWidth(this.text) + 6);
    setHeight(renderer.getHeight() + 4);
  }
  
  public Button(Image icon, ActionListener listener, int command)
  {
    this.text = "";
    this.icon = icon;
    this.listener = listener;
    this.command = command;
    // Icon buttons add 4 pixels each way to the image and leave alignment at its default.
    setWidth(this.icon.getWidth() + 4);
    setHeight(this.icon.getHeight() + 4);
  }
  
  public final int getCommand()
  {
    return this.command;
  }
  
  public final void setCommand(int command)
  {
    this.command = command;
  }
  
  public final void fire()
  {
    this.activated = true;
    if (this.listener != null) {
      this.listener.onAction(this);
    }
  }
  
  /**
   * Handles only FIRE. The low 32 bits are kept as the handle that paint uses to read the press
   * count. The button fires only when the high 32 bits are zero, but the event is consumed either
   * way.
   */
  protected final boolean onKey(long event, int action)
  {
    if (action == Canvas.FIRE)
    {
      this.handle = ((int)event);
      if ((event >> 32) == 0L) {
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
  
  protected void paint(Graphics g, Window window)
  {
    // Visual state: 0 normal, 1 focused, 2 pressed, 3 disabled
    int state;
    if (!isChainVisible()) {
      state = 3;
    } else if ((this.activated) || ((window.getFocus() == this) && (window.getPressCount(this.handle) != 0)))
    {
      state = 2;
      this.activated = false;
    }
    else if (window.getFocus() == this)
    {
      state = 1;
    }
    else
    {
      state = 0;
    }
    Theme.getInstance().getPainter(getWindow().getStyle(), 0, state).draw(this, g);
    TextRenderer renderer = Theme.getInstance().getRenderer(getWindow().getStyle(), 0, state);
    if ((this.icon != null) && (this.text != null) && (this.text.length() > 0))
    {
      g.drawImage(this.icon, 1, getHeight() >> 1, Graphics.LEFT | Graphics.VCENTER);
      // With both an icon and text, the icon sits at x=1 and the text starts 2 pixels past the
      // icon's width.
      renderer.drawText(g, this.text, 2 + this.icon.getWidth(), 0, getWidth(), getHeight(), this.alignment);
      return;
    }
    if (this.icon == null)
    {
      if (this.text != null) {
        renderer.drawText(g, this.text, 0, 0, getWidth(), getHeight(), this.alignment);
      }
    }
    else {
      // Icon-only buttons centre the image.
      g.drawImage(this.icon, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }
  }
  
  public final boolean onPointerPressed(int x, int y)
  {
    fire();
    return true;
  }
}
