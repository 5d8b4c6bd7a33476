/*
 * A titled window that lists Contact entries with their online status and shows a text area below
 * a separator. The window acts as the list's item source, model, listener and table listener.
 * Choosing a contact opens a PlayerMenu dialog whose entries depend on mode and on whether the
 * contact is online. Buttons route back through onAction by command code: 0 turns on text
 * auto-scroll, 53 closes the open dialog, and 55, bound to key -7, closes the window. contacts is
 * assigned from outside and read by getItems.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import module.GameControl;

public final class MentorWindow
  extends TitledWindow
{
  public EntryList listBox;
  private GameControl display;
  /**
   * onAction tests only for the value 1, which picks the second argument of the first menu entry
   * it adds.
   */
  public byte mode = 0;
  public TextBlock textArea;
  public Contact[] contacts;
  private Hero hero;
  /** Shape of the window's focus grid: the list and the text area side by side. */
  private int layoutColumns, layoutRows;
  
  public MentorWindow(GameControl canvas, Hero hero)
  {
    super("Наставничество отношения");
    this.hero = hero;
    this.display = canvas;
    this.title = "Наставничество отношения";
    this.kind = "PrenticeWindow";
    
    System.out.println();
    
    // The list starts at y=40 and takes half the height left after the title and margins; e.g. a
    // 320 px canvas with titleHeight 20 gives (320 - 36) / 2 = 142 px.
    this.listBox = new EntryList(8, 40, canvas.getWidth() - 8 - 8, (canvas.getHeight() - (titleHeight + 8 + 8)) / 2, this);
    
    this.listBox.setSource(this);
    this.listBox.setModel(this);
    this.listBox.setListener(this);
    this.listBox.setTableListener(this);
    this.listBox.emptyText = "Пусто";
    
    // contacts is still null at this point, so this refresh runs before any items are assigned.
    this.listBox.refresh();
    addChild(this.listBox);
    
    int top = 40 + this.listBox.getHeight();
    addChild(new Separator(top, getWidth()));
    top += 8;
    
    // The text area runs from 8 px below the separator down to the same bottom margin; continuing
    // the example, top = 40 + 142 + 8 = 190 and height = 320 - 190 - 36 = 94.
    this.textArea = new TextBlock(getContentWidth(), canvas.getHeight() - top - (titleHeight + 8 + 8));
    // 0xFFFFFF.
    this.textArea.setColor(16777215);
    this.textArea.setX(8);
    this.textArea.setY(top);
    
    addChild(this.textArea);
    addHandler(-7, new Button("", this, 55));
    this.layoutColumns = 2;
    this.layoutRows = 1;
    clearFocus();
  }
  
  public final void onAction(Component c)
  {
    if ((c instanceof Button)) {
      switch (((Button)c).getCommand()) {
      case 0: 
        this.textArea.setAutoScroll(true);
        break;
      case 53: 
        closeDialog();
        break;
      case 55: 
        closeWindow();
        break;
      }
    } else if ((c instanceof ItemSelector)) {
      Vector selection;
      Object first;
      // Only the first selected element is used, and only when it is a Contact; an empty selection
      // does nothing.
      if ((!(selection = ((ItemSelector)c).getSelection()).isEmpty()) && ((first = selection.firstElement()) instanceof Contact))
      {
        Contact contact = (Contact)first;
        PlayerMenu menu = new PlayerMenu(this.display, contact.id, contact.name, this.hero.getTeamId(), this.hero);
        
        if (this.mode == 1) {
          menu.getMenu().addEntry("Тренер для более опытных", "Из двери разделения");
        } else {
          menu.getMenu().addEntry("Тренер для более опытных", "Renegade учитель портал");
        }
        // The second entry is offered only for contacts marked online.
        if (contact.online) {
          menu.getMenu().addEntry("Сделка", "Тринидад Ветер");
        }
        openDialog(menu);
      }
    }
  }
  
  public final Object[] getItems(Object parent)
  {
    return this.contacts;
  }
  
  public final void onSelectionChanged(ItemSelector list, Vector selected) {}
  
  protected final void onKeyPressed(long keyCode) {}
  
  public final Image getIcon(Object item)
  {
    return null;
  }
  
  public final String getItemText(Object item)
  {
    if ((item instanceof Contact)) {
      // The status is appended without a space, e.g. a contact named X who is online shows as
      // "X(Online)".
      return ((Contact)item).name + (((Contact)item).online ? "(Online)" : "(Offline)");
    }
    return null;
  }
  
  /**
   * Assumes every item is a Contact; unlike getItemText, there is no type check here.
   */
  public final int getColor(Object item)
  {
    if (((Contact)item).online) {
      // 0x00FF00 for online contacts, 0xBBBBBB otherwise.
      return 65280;
    }
    return 12303291;
  }
  
  /** Builds the footer hint line of the given height. */
  public final Label buildHint(String text, int height)
  {
    return createLabel(text, height);
  }
  
  /** Adds a footer line below the text area and lays the window out again. */
  public final void setFooter(Component footer)
  {
    addChild(footer);
    layoutChildren();
  }
}
