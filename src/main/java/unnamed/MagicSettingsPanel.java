package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A 24x24 cell that shows and edits entries[index]. FIRE opens a menu that assigns an item, a
 * magic entry, an action or the empty entry to that slot.
 */
public final class MagicSettingsPanel extends Component implements ActionListener {

       private SkillWindow skillWindow;
       private KnapsackWindow backpack;
        private Layer display;

       private static String[] menuLabels = new String[] {
            "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u043c\u0430\u0433\u0438\u0438",
            "\u041d\u0430\u0431\u043e\u0440 \u0440\u0435\u043a\u0432\u0438\u0437\u0438\u0442\u0430",
            "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0430 \u0444\u0443\u043d\u043a\u0446\u0438\u0438",
            "\u041f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u0446\u0435\u043b\u0435\u0439",
            "\u041e\u0442\u043a\u043b\u044e\u0447\u0435\u043d\u043d\u043e\u0435"
        };
       private static String[] actionLabels = new String[] {
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0441\u0443\u043c\u043a\u0443",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043c\u0430\u0433\u0438\u044e",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0437\u0430\u0434\u0430\u0447\u0438",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0426\u0435\u043b\u044c",
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b",
            "Mate \u0432\u044b\u0431\u043e\u0440",
            "\u0412\u0440\u0430\u0436\u0434\u0435\u0431\u043d\u044b\u0435 \u0438\u0433\u0440\u043e\u043a\u043e\u0432",
            "\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 NPC",
            "\u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u041f\u0438\u043a\u0430",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0447\u0430\u0442",
            "\u0412\u0440\u0430\u0436\u0434\u0435\u0431\u043d\u044b\u0435 \u0446\u0435\u043b\u0438",
            "\u042d\u043a\u0440\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0438\u0433\u0440\u043e\u043a\u043e\u0432",
            "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438 \u0431\u043e\u0435\u0432"
        };
        private static String[] shortLabels = new String[]{
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0441\u0443\u043c\u043a\u0443",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u043c\u0430\u0433\u0438\u044e",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0437\u0430\u0434\u0430\u0447\u0438",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0426\u0435\u043b\u044c",
            "\u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u044d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u043e\u0439 \u043f\u043e\u0447\u0442\u044b",
            "\u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u041f\u0438\u043a\u0430",
            "\u041e\u0442\u043a\u0440\u044b\u0442\u044c \u0447\u0430\u0442",
            "\u042d\u043a\u0440\u0430\u043d\u0438\u0440\u043e\u0432\u0430\u043d\u0438\u0435 \u0438\u0433\u0440\u043e\u043a\u043e\u0432",
            "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438 \u0431\u043e\u0435\u0432" };
        private static String[] targetLabels = new String[]{
            "Mate \u0432\u044b\u0431\u043e\u0440",
            "\u0412\u0440\u0430\u0436\u0434\u0435\u0431\u043d\u044b\u0435 \u0438\u0433\u0440\u043e\u043a\u043e\u0432",
            "\u0412\u044b\u0431\u0440\u0430\u043d\u043d\u044b\u0439 NPC",
            "\u0412\u0440\u0430\u0436\u0434\u0435\u0431\u043d\u044b\u0435 \u0446\u0435\u043b\u0438"};
       /**
        * Position in the entries array passed in. Writes go to the caller's array, since only the
        * reference is stored.
        */
       private int index;

       private SlotItem[] entries;
        private TextBlock infoPanel;

   /**
    * Constructs a new instance of the MagicSettingsPanel class with the specified index, entries array,
    * information panel, skill window, backpack window, and display layer.
    * @param index the index of the MagicSettingsPanel instance.
    * @param entries the slot items array to be displayed in the entity bar.
    * @param infoPanel the information panel to display information about the selected slot item.
    * @param skillWindow the window opened by the first menu entry.
    * @param backpack the window opened by the second menu entry.
    * @param display the display layer.
    */
   public MagicSettingsPanel(int index,
                             SlotItem[] entries,
                             TextBlock infoPanel,
                             SkillWindow skillWindow,
                             KnapsackWindow backpack,
                             Layer display) {
      // Initialize the instance variables with the given parameters:
      this.index = index;
      this.entries = entries;
      this.infoPanel = infoPanel;
      this.skillWindow = skillWindow;
      this.backpack = backpack;
      this.display = display;

      // Set the height and width of the MagicSettingsPanel to 24:
      setHeight(24);
      setWidth(24);
   }

   /**
    * Returns the index of this <code>MagicSettingsPanel</code> in the <code>MagicSettingsPanel</code> array.
    * @return the index of this <code>MagicSettingsPanel</code>.
    */
   public final int getIndex() {
      return index;
   }

   /**
    * Returns <code>true</code> since this <code>MagicSettingsPanel</code> can receive focus.
    * @return <code>true</code> since this <code>MagicSettingsPanel</code> can receive focus.
    */
   public final boolean isFocusable() {
      return true;
   }

      /**
       * Handles any key press events that occur when this <code>MagicSettingsPanel</code> has focus.
       * @param event the key code in the lower 32 bits and the key state in the upper 32 bits.
       * @param action the game action of the key.
       * @return true on handling any commands, otherwise false.
       */
      protected final boolean onKey(long event, int action) {
        // The lower 32 bits carry the key code. # is tested before the game action, so it never
        // opens the menu. Both branches act only on state 0 but consume every state.
        if ((int) event == Canvas.KEY_POUND) {
          if (event >>> 32 == 0L) {
            infoPanel.setExpanded(true);
          }
          return true;
        } else if (action == Canvas.FIRE) {
          if((event >>> 32) == 0L) {
            // Built with kind 0; submenus use kind 1, which routes their choices to the label
            // lookup in onAction.
            Window window = UiDraw.createListMenu(menuLabels, 0, this, true);
            getWindow().openDialog(window);
          }
          return true;
        }
        return false;
      }

      /**
       * Paints the entry at the given index in the <code>entries</code> array onto the screen, at the center of the
       * component. If the component has focus, a cursor is drawn at the same location.
       * @param g the graphics object to draw on.
       * @param holder the <code>Window</code> to draw the component on.
       */
      protected final void paint(Graphics g, Window holder) {
        // Paint the entry at the given index in the entries array onto the screen, at the center of the component:
        entries[index].paint(g, getWidth() >> 1, getHeight() >> 1);
        // If the component has focus, draw a cursor at the same location:
        if (holder.getFocus() == this) {
          Icons.drawCursor(g, getWidth() >> 1, getHeight() >> 1);
        }
      }

      /**
       * Called when this <code>MagicSettingsPanel</code> gains focus. Calls <code>refreshInfo()</code> to
       * update the information displayed in the <code>infoPanel</code>.
       */
      protected final void onFocusGained() {
        refreshInfo();
      }

      /**
       * Called when this <code>MagicSettingsPanel</code> loses focus. Clears the information displayed in the
       * <code>infoPanel</code>.
       */
      protected final void onFocusLost() {
        infoPanel.clear();
      }

      /**
       * Called when a value is selected on a menu. Handles the selected value based on the type of menu:
       *  - <code>ChoiceList</code>: Open a dialog or change the entry at the current index.
       *  - <code>Button</code> with command 53: Close the dialog.
       * @param selected the selected component.
       */
      public final void onAction(Component selected) {
        if (selected instanceof ChoiceList) {
          Window holder = getWindow();
          // The menu is closed first so the opened window takes its place.
          holder.closeDialog();
          int id = ((ChoiceList) selected).getSelectedIndex();
          if (((ChoiceList) selected).type == 0) {
            switch (id) {
              case 0:
                // The callback is set before opening so the choice comes back to this panel.
                skillWindow.setCallback(this);
                holder.openDialog(skillWindow);
                break;
              case 1:
                backpack.targetPanel = this;
                holder.openDialog(backpack);
                break;
              case 2:
                if (getWindow() != null) {
                  getWindow().replaceDialog(UiDraw.createListMenu(shortLabels, 1, this, true));
                }
                break;
              case 3:
                if (getWindow() != null) {
                  getWindow().replaceDialog(UiDraw.createListMenu(targetLabels, 1, this, true));
                }
                break;
              case 4:
                // SlotBank is reset after every change to entries.
                entries[index] = SlotItem.EMPTY;
                SlotBank.instance.reset();
                refreshInfo();
                break;
            }
          } else {
            // Submenu choices are matched by label text against actionLabels, so every submenu
            // label must equal an entry there or the choice is ignored. Without a break, the last
            // match wins.
            String name = ((ChoiceList) selected).getItemText(((ChoiceList) selected).getSelectedIndex());
            int idx = -1;
            for (int i = 0; i < actionLabels.length; ++i) {
              if (actionLabels[i].equals(name)) {
                idx = i;
              }
            }
            if (idx != -1) {
              // Ids are position + 4: actionLabels[0] stores 4 and the last of the 13 stores 16.
              // Reordering actionLabels changes stored ids.
              entries[index] = new ActionItem(idx + 4);
              SlotBank.instance.reset();
              refreshInfo();
            }
          }
        } else if(selected instanceof Button) {
            int id = ((Button) selected).getCommand();
            // Other button commands are ignored.
            if(id == 53){
                getWindow().closeDialog();
            }
        }
      }

      /**
       * Clears the previous information and updates the displayed information based on the current magic item or shortcut entry, or string representation of the current entry.
       */
      public final void refreshInfo() {
        // Clear the previous information:
        infoPanel.clear();
        SlotItem entry = entries[index];
        // An item or shortcut without info leaves the panel cleared; any other entry shows its
        // text.
        // A SlotEntry of a usable item (goods, no skill-tree item) shows its name like the other entries.
        if (entry instanceof SlotEntry && ((SlotEntry) entry).item != null) {
          SkillNode item = ((SlotEntry) entry).item;
          // Display the information about the item in the infoPanel if the item has info available:
          if (item.getInfo() != null) {
            infoPanel.setIcon(item.getInfo());
          }
        } else if (entry instanceof ShortcutEntry) {
          ItemIcon info = ((ShortcutEntry) entry).info;
          // Display the information about the shortcut entry in the infoPanel if the shortcut entry has info available:
          if (info != null) {
            infoPanel.setIcon(info);
          }
        } else {
          infoPanel.setText(entry.toString());
        }
      }

      /**
       * Handles the pointer event when it occurs on this <code>MagicSettingsPanel</code>.
       * @param px the x-coordinate of the pointer event.
       * @param py the y-coordinate of the pointer event.
       * @return Always returns true, to indicate that the event has been handled.
       */
      public final boolean onPointerPressed(int px, int py) {
        // Any press acts as FIRE with state 0, opening the menu. A zero key code never matches
        // KEY_POUND (35).
        onKey(0L, Canvas.FIRE);
        return true;
      }
}
