/*
 * Shows a one-line text box on the canvas and edits it through a separate LCDUI Form that holds a
 * TextField. The canvas-side item keeps its own copy of the text plus a caret held both as a
 * character index and as a pixel offset. Key presses or a tap copy the text into the field and
 * show the Form. commandAction returns to the screen captured at construction, and on OK it stores
 * the trimmed result and notifies the listener. paint draws the box, the text or asterisks, and a
 * blinking caret while the item has focus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

import module.GameControl;

public class TextInputItem extends Component
  implements CommandListener
{
  /**
   * caretIndex stays in 0..text.length(); caretX is the pixel width of text.substring(0,
   * caretIndex), and every method that moves the index recomputes it.
   */
  private int caretIndex = 0;
  private int caretX = 0;
  /**
   * Counts paints made while focused; only its low four bits matter for the blink.
   */
  private int blinkTimer;
  private static int textPadding = 3;

  private Display display = null;
  private Displayable returnScreen = null;

  private Form editForm = null;
  private Command okCommand;
  private Command backCommand;
  private TextField textField;
  private String text;
  private boolean masked = false;
  private ActionListener listener;

  public TextInputItem(String initialText, int maxSize, int width, GameControl canvas)
  {
    this.display = canvas.getDisplay();
    // Captured once, so both OK and back return to whatever was current when the item was built,
    // not when the editor was opened.
    this.returnScreen = this.display.getCurrent();
    this.editForm = new Form("Текст");
    this.okCommand = new Command("Подтверждать", Command.OK, 1);
    this.backCommand = new Command("Вернуться", Command.BACK, 1);
    // Length is capped at maxSize.
    this.textField = new TextField("Содержание:", initialText, maxSize, TextField.ANY);
    this.editForm.addCommand(this.okCommand);
    this.editForm.addCommand(this.backCommand);
    this.editForm.append(this.textField);
    this.editForm.setCommandListener(this);
    // text must not be null, since paint and onKey call length() on it; the caret starts at index
    // 0 whatever initialText holds.
    this.text = initialText;
    setWidth(width);
    // One font line high, matching paint, which draws the text and caret at y 0.
    setHeight(Fonts.fontHeight);
  }

  public final String getText()
  {
    return this.text;
  }

  public final void setText(String newText)
  {
    this.text = newText;
    // Puts the caret at the end, e.g. "abc" gives index 3 and caretX equal to the width of "abc";
    // textField is refreshed later, when the editor opens.
    this.caretIndex = newText.length();
    this.caretX = Fonts.inputFont.stringWidth(newText);
  }

  public void commandAction(Command command, Displayable displayable)
  {
    if (command == this.okCommand)
    {
      // Trimming can shorten the text, e.g. " ab " becomes "ab", so a caret at 4 is clamped to 2
      // on the next line.
      this.text = this.textField.getString().trim();
      // keep the caret inside the edited text
      if (this.caretIndex > this.text.length()) this.caretIndex = this.text.length();
      this.caretX = Fonts.inputFont.stringWidth(this.text.substring(0, this.caretIndex));
      this.display.setCurrent(this.returnScreen);
      // The listener runs only on OK and only after the previous screen is back; back discards the
      // edit.
      if (this.listener != null) this.listener.onAction(this);
    }
    else if (command == this.backCommand)
    {
      this.display.setCurrent(this.returnScreen);
    }
  }

  //-----------------------------------------------------------------------------------
  // Отрисовка поля (рамка + текст + каретка)
  //-----------------------------------------------------------------------------------
  protected final void paint(Graphics graphics, Window window)
  {
    int previousColor = graphics.getColor();

    graphics.setColor(4465412);
    graphics.fillRect(0, 0, getWidth() - 1, getHeight() - 1);

    graphics.setColor(9270108);
    graphics.drawRect(1, 1, getWidth() - 3, getHeight() - 3);

    // Text, caret and the outer border on the last line are drawn in the caller's color, not the
    // fill or frame colors.
    graphics.setColor(previousColor);

    String shown = this.text;
    if ((this.text.length() > 0) && (this.masked))
    {
      char[] stars = new char[this.text.length()];
      for (int j = 0; j < this.text.length(); j++) stars[j] = '*';
      shown = this.text.length() > 0 ? new String(stars) : "";
    }

    if (window.getFocus() == this)
    {
      // The timer advances once per focused paint, so the blink speed follows the repaint rate.
      this.blinkTimer += 1;

      graphics.drawString(shown, 1 + textPadding, 0, Graphics.TOP | Graphics.LEFT);

      // The caret shows while the low four bits are 0..7, e.g. timer 5 shows it, 12 hides it, 16
      // shows it again; it is one pixel wide at x 1 + textPadding + caretX.
      if ((this.blinkTimer & 0xF) < 8) graphics.fillRect(1 + textPadding + this.caretX, 0, 1, Fonts.fontHeight);
    }
    else
    {
      graphics.drawString(shown, 1 + textPadding, 0, Graphics.TOP | Graphics.LEFT);
    }

    graphics.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
  }

  protected final boolean onKey(long keyData, int action)
  {
    // high 32 bits of the key value
    int keyState = (int)(keyData >>> 32);
    // UP, LEFT, RIGHT and DOWN never open the editor. Any other action with zero high bits does.
    switch (action)
    {
    case Canvas.UP:
    case Canvas.LEFT:
    case Canvas.RIGHT:
    case Canvas.DOWN: break;
    default:
      if (keyState == 0)
      {
        this.textField.setString(this.text);
        this.display.setCurrent(this.editForm);
        return true;
      }
    }
    // With zero high bits, left and right step one character. Above 1, they jump to the start or
    // the end. Exactly 1 does nothing. UP and DOWN return false.
    switch (action)
    {
    case Canvas.LEFT:
      if (this.caretIndex > 0)
      {
        if (keyState == 0) this.caretIndex -= 1;
        else if (keyState > 1) this.caretIndex = 0;
      }
      // Recomputed even when the index did not move, e.g. keyState 1 or a caret already at 0.
      this.caretX = Fonts.inputFont.stringWidth(this.text.substring(0, this.caretIndex));
      return true;
    case Canvas.RIGHT:
      if (this.caretIndex < this.text.length())
      {
        if (keyState == 0) this.caretIndex += 1;
        else if (keyState > 1) this.caretIndex = this.text.length();
      }
      this.caretX = Fonts.inputFont.stringWidth(this.text.substring(0, this.caretIndex));
      return true;
    // FIRE with nonzero high bits skips the first switch and still opens the editor here, so FIRE
    // always opens it.
    case Canvas.FIRE:
      this.textField.setString(this.text);
      this.display.setCurrent(this.editForm);
      return true;
    }
    return false;
  }

  public final boolean isFocusable()
  {
    return true;
  }

  public final void setInputModes(int[] modes)
  {
    // Starts from TextField.ANY (0); only mode 2 adds NUMERIC, and all other values add nothing.
    int constraints = 0;
    for (int j = 0; j < modes.length; j++)
    {
      switch (modes[j])
      {
      case 0:
      case 1:
        break;
      case 2:
        constraints |= TextField.NUMERIC;
      }

    }

    this.textField.setConstraints(constraints);
  }

  public final void setMasked(boolean value)
  {
    this.masked = value;
  }

  /**
   * A tap anywhere opens the editor through FIRE with zero high bits.
   */
  public final boolean onPointerPressed(int x, int y)
  {
    // The coordinates are ignored.
    onKey(0L, Canvas.FIRE);
    return true;
  }

  /**
   * Обработчик подтверждённого ввода.
   */
  public final void setListener(ActionListener listener)
  {
    this.listener = listener;
  }
}
