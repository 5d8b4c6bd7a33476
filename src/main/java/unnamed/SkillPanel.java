package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import module.GameControl;

/**
 * The panel class used to represent information about the player's skill learning.
 * This class is used within a <code>Window</code> instance to gather information about each skill,
 * such as its current, maximum effectiveness and requirements.
 */
public final class SkillPanel extends ScrollPanel {
  //************************** Variables *******************************
		 private DetailCache hud;
        // UI support
    private String[]       tabNames;

        // UI slots (grids of skill items)
    private SkillNode[][][]     slots;          // [tabIndex][row][column] -> Item or null

        // selection / layout
    private byte           tabIndex;       // 0 = normal tab, 1 = magic tab
    private int            row;            // current selected row
    private int            column;         // current selected column

        // data / callbacks
    private Hero           hero;
    private ActionListener navigator;     
    
   //************************** Constructors ****************************
    
    /**
     * Constructs a new SkillPanel with the specified profession, hero, skill hud, and action listener.
     * @param profession the profession of the player character.
     * @param hero the hero containing the instance of a Hero object that holds the player's skill data.
     * @param hud the hud for displaying skill-related information.
     * @param navigator the action listener for handling user interactions with the skill panel.
     */
    public SkillPanel(Profession profession, Hero hero, DetailCache hud, ActionListener navigator) {
      // Set the instance variables to the input parameters:
      this.hero = hero;
      this.hud = hud;
      this.navigator = navigator;

      // Populate the tabNames array with the names of the primary and secondary trees of skills:
      this.tabNames = new String[] {
          profession.primary.getName(),
          profession.secondary.getName()
      };

      // Populate the slots array with skill items for each tree:
      this.slots = new SkillNode[][][] {
          buildSlotGrid(profession.primary),
          buildSlotGrid(profession.secondary)
      };

      // Select the first slot available if any:
      selectFirstSlot();
    }

   //************************** Methods *********************************
    
    /**
     * Returns the index of the currently selected tab.
     * @return the index of the currently selected tab.
     */
    public final byte getTabIndex() {
      return this.tabIndex;
    }
	
    /**
     * Selects the first available slot in the skill panel.
     */
    private void selectFirstSlot() {
      // Iterate through rows and columns, looking for the first non-null slot:
      for (row = 0; row < slots[tabIndex].length; row++) {
        // Row-major scan that moves the row and column fields themselves, so returning leaves the
        // selection on the first filled cell of the lowest filled row.
        for (column = 0; column < slots[tabIndex][row].length; column++) {
          if (slots[tabIndex][row][column] != null) { 
            return;
          }
        }
      }
    }
    	
    /**
     * Called when the skill panel gains focus. This method refreshes the skill detail.
     */
    protected final void onFocusGained() {
      refreshDetail();
    }

    /**
     * Called when the skill panel loses focus. This method clears the hud.
     */
    protected final void onFocusLost() {
      this.hud.clear();
    }

    /**
     * Returns a ListRow representing the area of the current slot.
     * @return a ListRow representing the area of the current slot.
     */
    private ListRow getSlotRect() {
      // The five columns are centred at 1/6 to 5/6 of the width, and rows are 24 px apart. With a
      // width of 120, row 0 and column 0 give (11, 0, 18, 48): 18 px wide, reaching one row above
      // and one row below the slot so scrolling keeps its neighbours in view.
      int width = (getWidth() / 6);
      int x = (column + 1) * width;
      int y = (row + 1) * 24;
      return new ListRow(x - 9, y - 24, 18, 48);
    }

    /**
     * Refreshes the skill detail displayed in the hud.
     */
    public final void refreshDetail() {
      SkillNode item = getSelectedSlot();
      // Points the hero has put into the selected skill; shown as count/max and sent with the item
      // request.
      byte count = this.hero.countOf(item);
      // Mode 0 shows a short text summary next to the slot; otherwise the item itself is handed to the hud:
      if (this.hud.getMode() == 0) {
        // A requirement of 0 gives two lines (name and type with points); otherwise two more lines
        // are added with the requirement and the tree name of the current tab.
        int required = item.getRequired();
        String[] details;
        if (required == 0) {
          details = new String[2];
          details[0] = item.getName();
          details[1] = SkillNode.typeNames[item.getType()] + " " + count + "/" + item.getMaxCount();
        } else {
          details = new String[4];
          details[0] = item.getName();
          details[1] = SkillNode.typeNames[item.getType()] + " " + count + "/" + item.getMaxCount();
          details[2] = "\u041d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e\u0441\u0442\u044c" + required
                  + "\u0422\u043e\u0447\u043a\u0430";
          details[3] = this.tabNames[this.tabIndex] + "\u0423\u043c\u0435\u043d\u0438\u0435";
        }
        // An 18x18 box centred on the slot, moved by the scroll origin and the panel position into
        // window coordinates. With width 120, slot (0,0), origin 0 and position 0, this gives (11,
        // 15, 18, 18).
        int width = getWidth() / 6;
        int slotX = (column + 1) * width;
        int slotY = (row + 1) * 24;
        this.hud.show(new ListRow(slotX - 9 + originX + x, slotY - 9 + originY + y, 18, 18), details, 0xffffff);
      } else {
        if (item != null) {
          this.hud.showObject(item);
          // The request is sent only while the cache has no entry for the item, so selecting the
          // same skill again does not resend it.
          if (!DetailCache.cache.containsKey(item)) {
            GameControl.instance.send(Protocol.buildUseItem((short) item.getId(), (short) count, (byte)0),false);
          }
        }
      }
    }

   /**
    * Builds a 2D array of <code>SkillNode</code> that represents the slots for a given <code>SkillTree</code>.
    * The grid has a fixed number of 15 rows and 5 columns.
    * @param tree the <code>SkillTree</code> to build the array for.
    * @return a 2D-array of <code>SkillNode</code> representing the slots for the <code>SkillTree</code>.
    */
    private static SkillNode[][] buildSlotGrid(SkillTree tree) {
      final int ROWS = 15;
      final int COLS = 5;
      SkillNode[][] grid = new SkillNode[ROWS][COLS];
      SkillNode[] items = tree.getItems();
      for (int i = 0; i < items.length; i++) {
        SkillNode item = items[i];
        // Calculate the row index of the item based on its requirement:
        int r = item.getRequired() > 0 ? (item.getRequired() - 1) / 5 + 1 : 0;
        // Assign the item to its corresponding slot in the grid based on its column index and the calculated row index:
        grid[r][item.getColumn()] = item;
      }
      return grid;
    }

        /**
         * @return true because the SkillPanel is always focusable.
         */
        @Override
        public final boolean isFocusable() {
            return true;  
        }

        /**
         * Navigates the slots array with arrow keys and manages navigation.
         * If the selected slot is empty, navigates until a non-empty slot is found.
         *
         * @param keyData the key code; the upper 32 bits carry the key state.
         * @param cmd the command code.
         * @return true on handling the command, otherwise false.
         */
      protected final boolean handleKey(long keyData, int cmd) {
        boolean handled = false;
        // Upper half of keyData: movement keys act on any non-zero state, FIRE acts only on state 0.
        int keyState = (int) (keyData >>> 32);
        switch (cmd) {
          case Canvas.UP:
            // Moving up never lands on an empty row. If the row above has no skill, both row and
            // column are put back.
            if (row > 0) {
              // If the keys have just been pressed, move:
              if (keyState > 0) {
                // Move to the previous row:
                row--;
                // Save current column to preserve it if new row is empty:
                int previousColumn = column;
                if (!ensureSlotSelected()) {
                  // If no slot is selected, revert to the previous column and row:
                  column = previousColumn;
                  row++;
                } else {
                  // Update scroll position and refresh the details displayed for the selected slot:
                  ensureVisible(getSlotRect());
                  refreshDetail();
                }
              }
              return true;
            }
            // On the topmost row a key state of 1 is left unhandled:
            if (keyState != 1) {
              // Every state other than 1 falls out of the switch and is reported as handled.
              break;
            }
            return handled;
          case Canvas.LEFT:
            // If the keys are being held down, continue navigation until a non-empty slot is found:
            if (keyState > 0) {
              // Wraps from column 0 to the last column. The loop ends only because the current row
              // holds at least one item; every row has as many columns as row 0.
              do {
                if (column == 0) {
                  column = slots[tabIndex][0].length - 1;
                } else {
                  column--;
                }
              } while (slots[tabIndex][row][column] == null);
              refreshDetail();
            }
            return true;
          case Canvas.RIGHT:
            // If the keys are being held down, continue navigation until a non-empty slot is found:
            if (keyState > 0) {
              do {
                if (column == slots[tabIndex][0].length - 1) {
                  column = 0;
                } else {
                  column++;
                }
              } while (slots[tabIndex][row][column] == null);
              refreshDetail();
            }
            break;
          case Canvas.DOWN:
            // If the player is not at the bottommost row, move down:
            if (row < 14) {
              // If the downward arrow key has just been pressed:
              if (keyState > 0) {
                // Move down one row and ensure that the selected slot is non-empty:
                row++;
                int previousColumn = column;
                if (!ensureSlotSelected()) {
                  // If the current row is empty, revert to the previous column and row:
                  column = previousColumn;
                  row--;
                } else {
                  // Update scroll position and refresh the details displayed for the selected slot:
                  ensureVisible(getSlotRect());
                  refreshDetail();
                }
              }
              return true;
            }
            // On the bottommost row a key state of 1 is left unhandled:
            if (keyState != 1) {
              break;
            }
            return handled;
          case Canvas.FIRE:
            // Only state 0 confirms; other states are still consumed.
            if (keyState == 0) {
              // Call the navigator's onAction method with the current component as the argument:
              navigator.onAction(this);
            }
            return true;
          default:
            // Keys not listed here are left to the container.
            return handled;
        }
        handled = true;
        return handled;
      }

	  
  /**
   * Moves the cursor to the nearest non-null slot in <code>row</code> and <code>column</code>.
   * @return Whether the nearest non-null slot is successfully found.
   */
    private boolean ensureSlotSelected() {
      // A filled cell keeps the column. Otherwise the leftmost filled cell of the same row is
      // taken. On false, neither row nor column is changed.
      if (slots[tabIndex][row][column] == null) {
        for (int i = 0; i < slots[tabIndex][0].length; i++) {
          if (slots[tabIndex][row][i] != null) {
            column = i;
            return true;
          }
        }
        return false;
      } else {
        return true;
      }
    }

   /**
    * Sets the tab index for the skill panel, and updates its appearance accordingly.
    * @param tab the new tab index.
    * @param holder the window holding the skill panel.
    * @return the tab index now in use
    */
    public final byte setTab(byte tab, Window holder) {
        // Only values above 1 are reset to 0.
        if (tab > 1) { tab = 0; }
        this.tabIndex = tab;

        // Ensure that the selected slot is non-null:
        if (!ensureSlotSelected()) {
          selectFirstSlot();
        }

        // If the skill panel is currently focused, refresh the detail window:
        if (holder.getFocus() == this) {
          refreshDetail();
        }
        return this.tabIndex;
    }

    /**
     * Returns the currently selected skill item.
     * @return the currently selected skill item.
     */
    public final SkillNode getSelectedSlot() {
      return slots[tabIndex][row][column];
    }

    /**
     * Paints the skill panel to the screen.
     * @param g the Graphics object to draw on.
     * @param holder the Window instance containing the component to paint.
     */
    protected final void paintContent(Graphics g, Window holder) {
        // The stage records how far painting got, so the logged error names the failing step: 11
        // or 12 for tab data, 4 to 9 per item, 100 after the grid.
        int stage = 0;
        try {
            // Undone before paintFrame so the frame is drawn in untranslated coordinates.
            g.translate(x, y);
            g.setFont(Fonts.inputFont);
            stage = 1;

            // Points per skill of the current tab, and the hero's limit that is compared with each
            // skill's requirement:
            byte[] counts;
            int limit = 0;
            if (tabIndex == 0) {
                stage = 11;
                counts = hero.getNormalCounts();
                limit = hero.normalLimit;
            } else {
                stage = 12;
                counts = hero.getMagicCounts();
                limit = hero.magicLimit;
            }

            stage = 2;
            int width = (getWidth() / 6);

            SkillNode[][] grid = slots[tabIndex];

            // The grid is walked row by row, so this ends as the y of the lowest drawn item. A
            // last item in row 3 gives 96 and a content height of 124.
            int bottomY = 0;
            stage = 3;
            // Loop through each slot in the current tab's grid:
            for (int r = 0; r < grid.length; r++) {
                for (int c = 0; c < grid[r].length; c++) {
                    SkillNode item = grid[r][c];
                    if (item == null) continue;

                    stage = 4;
                    int itemX = (c + 1) * width;
                    int itemY = (r + 1) * 24;
                    bottomY = itemY;

                    // Draw the backdrop for the skill item:
                    UiDraw.drawIcon(g, itemX, itemY);

                    stage = 5;
                    // Get the image for the skill item and draw it:
                    Image img;
                    if ((img = ImageCache.instance.getImage(item.getImageKey())) != null) {
                        g.drawImage(img, itemX, itemY, Graphics.HCENTER | Graphics.VCENTER);

                        stage = 6;
                        // Mark the skill when its requirement exceeds the hero's limit:
                        if (limit < item.getRequired()) {
                            UiDraw.drawImageAt(g, Icons.lockedOverlay, itemX - 9, itemY - 9);
                        }
                    }

                    stage = 7;
                    // A slot index outside the counts array shows as 0 points instead of throwing.
                    int points = item.getSlotIndex() < 0 || item.getSlotIndex() >= counts.length ? 0 : counts[item.getSlotIndex()];

                    stage = 8;
                    // Show the points spent on the skill:
                    if (points > 0) {
                        Theme.getInstance().getFont(3)
                                .drawText(g, Integer.toString(points), itemX - 16 / 2, itemY - 16 / 2,
                                        16, 16, Graphics.RIGHT | Graphics.BOTTOM);
                    }
                    stage = 9;
                    // The cursor is drawn only while this panel holds focus, and only on the
                    // selected cell.
                    if (holder.getFocus() == this) {
                      if (c == this.column && r == this.row) {
                        Icons.drawCursor(g, itemX, itemY);
                      }
                    }
                }
            }
            stage = 100;
            g.translate(-x,-y);
            // Set the height of the skill panel below the last drawn item plus padding:
            setContentHeight(bottomY + 24 + 4);
            // Paint the frame for the skill panel:
            paintSelf(g);

        } catch (Throwable t) {
            // Any paint failure is logged with its stage and window path instead of propagating
            // out of the paint call.
            IoUtils.logError(t, "SkillPanel:" + stage + (holder != null ? holder.getPath() : ""));
        }
    }

     /**
      * Handles pointer events for the skill panel by checking if the user
      * interacted with a skill slot and updating the panel's components accordingly.
      * @param px the x-coordinate of the pointer event.
      * @param py the y-coordinate of the pointer event.
      * @return true if the pointer event was handled by the skill panel, or if the skill panel contains the pointer event.
      */
      public final boolean handlePress(int px, int py) {
        if(handleScrollPress(px, py)) {
            return true;
        }

        // From here on, coordinates are relative to the panel, matching the translated drawing.
        px -= x;
        py -= y;

        int width = getWidth() / 6;
        SkillNode[][] grid = slots[tabIndex];

        // Cells are hit-tested from 12 px in. With py 40 the row is 28 / 24 = 1; with px 50 and
        // width 40 the column is 38 / 40 = 0. Java division truncates toward zero, so offsets down
        // to -23 still give row or column 0.
        int r = (py - 12) / 24;
        int c;

        if (r >= 0 && r < grid.length &&
                (c = (px - 12) / width) >= 0 && c < grid[r].length &&
                grid[r][c] != null) {
          // A tap on the already selected cell confirms it like FIRE; a tap on another filled cell
          // only selects it.
          if (row == r && column == c) {
            navigator.onAction(this);
          } else {
            row = r;
            column = c;
            ensureVisible(getSlotRect());
            refreshDetail();
          }
          return true;
        }

        // Taps outside any filled cell go to the scroll handling with the panel-relative
        // coordinates.
        return super.handlePress(px, py);
      }
	 


}
