package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import module.GameControl;

public final class MentorWindow
  extends Window2
{
  public EntryList listBox;
  private GameControl display;
  public byte mode = 0;
  public TextBlock textArea;
  public Contact[] contacts;
  private Hero navigator;
  /** Shape of the window's focus grid: the list and the text area side by side. */
  private int layoutColumns, layoutRows;
  
  public MentorWindow(GameControl paramGameCanvas, Hero paramHero)
  {
    super("Наставничество отношения");
    this.navigator = paramHero;
    this.display = paramGameCanvas;
    this.title = "Наставничество отношения";
    this.kind = "PrenticeWindow";
    
    System.out.println();
    
    // The list gets the full width minus 8 on each side. Its height is half of what remains after
    // the title bar and two 8-pixel margins. For example, a 320-high canvas with TITLE_HEIGHT 24
    // gives (320 - 40) / 2 = 140.
    this.listBox = new EntryList(8, 40, paramGameCanvas.getWidth() - 8 - 8, (paramGameCanvas.getHeight() - (titleHeight + 8 + 8)) / 2, this);
    
    this.listBox.setSource(this);
    this.listBox.setPointerListener(this);
    this.listBox.setListener(this);
    this.listBox.setTableListener(this);
    this.listBox.emptyText = "Пусто";
    
    this.listBox.refresh();
    addChild(this.listBox);
    
    // The text area starts below the list and an 8-pixel gap after the separator, and takes the
    // remaining height.
    int k = 40 + this.listBox.getHeight();
    addChild(new Separator(k, getWidth()));
    k += 8;
    
    this.textArea = new TextBlock(getContentWidth(), paramGameCanvas.getHeight() - k - (titleHeight + 8 + 8));
    this.textArea.setColor(16777215);
    this.textArea.setX(8);
    this.textArea.setY(k);
    
    addChild(this.textArea);
    // Key -7 maps to command 55, which closes the window.
    addHandler(-7, new Button("", this, 55));
    this.layoutColumns = 2;
    this.layoutRows = 1;
    clearFocus();
  }
  
  public final void onAction(Component paramComponent)
  {
    if ((paramComponent instanceof Button)) {
      switch (((Button)paramComponent).getCommand()) {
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
    } else if ((paramComponent instanceof ItemSelector)) {
      Vector localVector;
      Object localObject;
      // Only the first selected item is used, and only if it is a Contact.
      if ((!(localVector = ((ItemSelector)paramComponent).getSelection()).isEmpty()) && ((localObject = localVector.firstElement()) instanceof Contact))
      {
        Contact localContact = (Contact)localObject;
        PlayerMenu localPlayerMenu = new PlayerMenu(this.display, ((Contact)localObject).id, ((Contact)localObject).name, this.navigator.getTeamId(), this.navigator);
        
        if (this.mode == 1) {
          localPlayerMenu.getMenu().addEntry("Тренер для более опытных", "Из двери разделения");
        } else {
          localPlayerMenu.getMenu().addEntry("Тренер для более опытных", "Renegade учитель портал");
        }
        // Trade is offered only to online contacts.
        if (localContact.online) {
          localPlayerMenu.getMenu().addEntry("Сделка", "Тринидад Ветер");
        }
        openDialog(localPlayerMenu);
      }
    }
  }
  
  /**
   * contacts is never assigned in this class.
   */
  public final Object[] getItems(Object paramObject)
  {
    return this.contacts;
  }
  
  public final void onSelectionChanged(ItemSelector paramItemSelector, Vector paramVector) {}
  
  protected final void onKeyPressed(long paramLong) {}
  
  public final Image getIcon(Object paramObject)
  {
    return null;
  }
  
  public final String getItemText(Object paramObject)
  {
    if ((paramObject instanceof Contact)) {
      return ((Contact)paramObject).name + (((Contact)paramObject).online ? "(Online)" : "(Offline)");
    }
    return null;
  }
  
  /**
   * Assumes every item is a Contact; unlike getLabel, there is no type check here.
   */
  public final int getColor(Object paramObject)
  {
    if (((Contact)paramObject).online) {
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
