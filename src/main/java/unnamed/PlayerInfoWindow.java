/*
 * Shows a character's details under a tab strip, and each tab change rebuilds the area below it:
 * stats rows, an equipment layout or a list, an inventory list with a text block, and, in the
 * four-tab variant, a title list. The window is listener, source and model for the lists it
 * creates, which call back getItems, getItemText, getColor, getIcon and getStyle. Picking a
 * non-expandable title opens a three-entry menu whose answer either sends an action through
 * GameControl or turns on info mode. While info mode is on, later selections go to the shared
 * detail panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import module.GameControl;

public final class PlayerInfoWindow extends TitledWindow implements RowTextProvider {
   /**
    * Index of the tab being shown, kept equal to the tab strip's selection whenever a tab is
    * built.
    */
   private int selectedTab;
   /**
    * Chooses the four-tab layout and makes tab 1 a list instead of the equipment view.
    */
   private boolean hasPrestige;
   private Hero character;
   private ChoiceList tabMenu;
   /**
    * Built on the first visit to tab 0 and reused afterwards, so its rows keep the character that
    * was current when it was built.
    */
   private ComponentGroup statList;
   /**
    * Replaced each time tab 1 or 2 is built; tabs 0 and 3 leave the previous reference in place.
    */
   private TextBlock detailLabel;
   private Label summaryLabel;
   /**
    * Nine slots indexed by store slot, created on the first visit to the equipment view and reused
    * afterwards.
    */
   private EquipmentIcon[] equipSlots;
   /**
    * The last title picked in a list; the menu answer handled in onAction acts on this node.
    */
   private TitleNode selectedItem = null;
   /**
    * Set by the menu's info entry and cleared by the back key on tab 3; while it is set,
    * onSelectionChanged sends each selected title to the detail panel.
    */
   private boolean showingInfo = false;
   /**
    * Loaded on first use in getIcon and shared by every expandable row.
    */
   private Image arrowIcon = null;
   /** Shows the details of the spawn chosen with the info entry. */
   private DetailCache detailPanel = new DetailCache();

   /**
    * Builds the tab strip, two fixed separators and the first tab. Tab 1 becomes a list instead of
    * the equipment view when prestige is true, and a fourth tab is added.
    */
   public PlayerInfoWindow(Hero hero, boolean prestige, int tab) {
      super("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430", -1, 1);
      this.title = "\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430";
      this.kind = "PlayerInfoWindow";
      this.character = hero;
      this.hasPrestige = prestige;
      String[] names;
      if (prestige) {
         // Four tabs when prestige is set, three otherwise. The tab argument must be a valid index
         // into this array.
         names = new String[]{"\u0421\u0442\u0430\u0442\u0443\u0441", "\u041f\u0440\u0435\u0441\u0442\u0438\u0436", "BUFF", "\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435"};
      } else {
         names = new String[]{"\u0421\u0442\u0430\u0442\u0443\u0441", "\u041e\u0434\u0435\u0442\u044c", "BUFF"};
      }

      this.tabMenu = new ChoiceList(1, 0, names);
      this.tabMenu.setListener(this);
      this.tabMenu.setActive(true);
      this.tabMenu.setX(8);
      this.tabMenu.setY(40);
      this.tabMenu.setSelectedIndex(tab);
      this.tabMenu.setWidth(this.getContentWidth());
      this.addChild(this.tabMenu);
      // Upper separator, placed just below the tab strip.
      Separator line = new Separator(this.tabMenu.getY() + this.tabMenu.getHeight(), this.getWidth());
      this.addChild(line);
      // Top of the summary strip, 8 pixels above the bottom padding; for a height of 320 and
      // padding of 16 it is 296, so the lower separator sits at 288.
      int infoY = this.getHeight() - 8 - this.padding;
      line = new Separator(infoY - 8, this.getWidth());
      this.addChild(line);
      this.summaryLabel = new Label("", 0, infoY, this.getWidth(), this.padding);
      this.selectedTab = tab;
      // Must run after the tab strip and both separators are added, because buildTab keeps exactly
      // children 0 to 2 and removes everything after them.
      this.buildTab(this.selectedTab);
      this.setFocus(this.tabMenu);
   }

   public final void onAction(final Component src) {
      int code;
      if (src == this.tabMenu) {
         // Reached when the tab strip reports a selection; cursor keys change tabs through
         // dispatchKey instead.
         this.selectedTab = this.tabMenu.getSelectedIndex();
         this.buildTab(this.selectedTab);
      } else if (src instanceof EntryList) {
         EntryList target = (EntryList)src;
         Vector items;
         // Only the first selected item is handled, and only when it is a TitleNode.
         if ((items = target.getSelection()) != null && !items.isEmpty() && (items = target.getSelection()).firstElement() instanceof TitleNode) {
            this.selectedItem = (TitleNode)items.firstElement();
            // Expandable titles act as groups: a press toggles them, and the list is refreshed
            // only when there are children, since getItems lists the children of expanded nodes
            // inline.
            if (this.selectedItem.isEquippable()) {
               this.selectedItem.setExpanded(!this.selectedItem.isExpanded());
               if (!this.selectedItem.getChildren().isEmpty()) {
                  target.refresh();
               }
            } else {
               code = 3;
               // The menu reports back to this window, and its answer is handled by the ChoiceList
               // branch.
               this.openDialog(UiDraw.createListMenu(new String[]{"\u0418\u043d\u0444\u0430", "\u041e\u0434\u0435\u0442\u044c", "\u0421\u043d\u044f\u0442\u044c"}, code, this, true));
            }
         }
      } else if (src instanceof ChoiceList) {
         // The tab strip is also a ChoiceList, but the first branch catches it, so only the menu
         // opened above reaches this point.
         ChoiceList target = (ChoiceList)src;
         this.closeDialog();
         String label = target.getItemText(target.getSelectedIndex());
         if (this.selectedItem != null) {
            // -1 means nothing to send; the info entry leaves it at -1 and shows details locally,
            // while the other two entries send codes 0 and 1 with the selected node's id.
            code = -1;
            if (label.equals("\u041e\u0434\u0435\u0442\u044c")) {
               code = 0;
            } else if (label.equals("\u0418\u043d\u0444\u0430")) {
               this.showingInfo = true;
               this.handleSpawn(this.selectedItem);
            } else if (label.equals("\u0421\u043d\u044f\u0442\u044c")) {
               code = 1;
            }

            if (code >= 0) {
               GameControl.instance.send(Protocol.buildAction((byte)code, this.selectedItem.getId()), false);
            }
         }
      } else if (src instanceof Button) {
         Button target = (Button)src;
         switch(target.getCommand()) {
         // Command 53 closes the open dialog; every other command is ignored.
         case 53:
            this.closeDialog();
         default:
         }
      }
   }

   /**
    * A non-expandable node has its details requested from the server when none are loaded yet, or
    * has the loaded ones stored in DetailCache.cache under the node; either way the panel then
    * shows it in mode 1. A null or expandable node clears the panel.
    */
   private void handleSpawn(TitleNode spawn) {
      if (spawn != null && !spawn.isEquippable()) {
         if (spawn.getDetailItem() == null) {
            GameControl.instance.send(Protocol.buildItemDetail(spawn.getId()), false);
         } else {
            DetailCache.cache.put(spawn, spawn.getDetailItem());
         }

         this.detailPanel.setMode(1);
         this.detailPanel.showObject(spawn);
      } else {
         this.detailPanel.clear();
      }

   }

   /**
    * Key code 0 is ignored and only -7 is handled. On tab 3 a first press closes an open detail
    * view, and a later press clears the session's current view and titles and then closes the
    * window.
    */
   protected final void onKeyIgnored(long keyCode) {
      if ((int)keyCode != 0) {
         if ((int)keyCode == -7) {
            if (this.selectedTab == 3 && this.detailPanel.getObject() != null) {
               this.showingInfo = false;
               this.detailPanel.clear();
            } else {
               GameSession.getInstance().setCurrentView(null);
               GameSession.getInstance().titles = null;
               this.closeWindow();
            }
         }

      }
   }

   protected final void dispatchKey(long keyCode) {
      int keyValue = (int)keyCode;
      // The pound key activates the detail label when one exists.
      if (keyValue == Canvas.KEY_POUND) {
         if (this.detailLabel != null) {
            this.detailLabel.setActive(true);
         }
      } else {
         // keyToAction turns the raw key into a direction code; any key this window does not use
         // goes to the parent.
         switch(this.keyToAction(keyValue)) {
         case 1:
            if (this.selectedTab == 0) {
               // Scrolls by one page rounded down to whole lines: a height of 100 with a line
               // height of 16 scrolls by 96.
               this.statList.scrollUp(this.statList.getHeight() / Fonts.lineHeight * Fonts.lineHeight);
               return;
            }

            super.dispatchKey(keyCode);
            return;
         case 2:
            // Tab changes by key only happen while the tab strip has focus, and they stop at the
            // first and last tab; buildTab is called directly because no listener event is raised
            // here.
            if (this.getFocus() == this.tabMenu && this.selectedTab > 0) {
               --this.selectedTab;
               this.tabMenu.setSelectedIndex(this.selectedTab);
               this.buildTab(this.selectedTab);
               return;
            }

            super.dispatchKey(keyCode);
            return;
         case 5:
            if (this.getFocus() == this.tabMenu && this.selectedTab + 1 < this.tabMenu.getItemCount()) {
               ++this.selectedTab;
               this.tabMenu.setSelectedIndex(this.selectedTab);
               this.buildTab(this.selectedTab);
               return;
            }

            super.dispatchKey(keyCode);
            return;
         case 6:
            if (this.selectedTab == 0) {
               this.statList.scrollDown(this.statList.getHeight() / Fonts.lineHeight * Fonts.lineHeight);
               return;
            }

            super.dispatchKey(keyCode);
         default:
         }
      }
   }

   /**
    * Keeps the old hero's primary item when the new hero has none. The current tab is not rebuilt,
    * so lists and slots that were already built stay as they are.
    */
   public final void setCharacter(Hero hero) {
      if (this.character != null && this.character.getPrimaryItem() != null && hero.getPrimaryItem() == null) {
         hero.setPrimaryItem(this.character.getPrimaryItem());
      }

      this.character = hero;
   }

   private void buildTab(int tab) {
      // Clears the detail panel first so a detail view from the previous tab does not stay on
      // screen.
      this.detailPanel.clear();

      // children 0..2 are the tab menu and its two separators
      for(int i = this.getChildCount() - 1; i > 2; --i) {
         this.removeChild(i);
      }

      // 40 is the tab strip's y position, and the extra 8 leaves room for the separator below it.
      int contentTop = 40 + this.tabMenu.getHeight() + 8;
      // Matches the lower separator placed by the constructor: height minus padding minus 16, for
      // example 320 - 16 - 16 = 288.
      int contentBottom = this.getHeight() - 8 - this.padding - 8;
      int contentHeight = contentBottom - contentTop;
      int columnX;
      switch(tab) {
      case 0:
         // The portrait is five lines tall to match the five rows at x 96, which is 8 for the
         // margin plus 88 for the portrait width.
         int portraitHeight = Fonts.lineHeight * 5;
         PortraitFrame portrait = new PortraitFrame(this.character, 8, contentTop, 88, portraitHeight);
         this.addChild(portrait);
         int btnWidth = this.getContentWidth() - 88;

         for(int i = 0; i < 5; ++i) {
            InfoLine btn = new InfoLine(i, false, this.character, this);
            btn.setX(96);
            btn.setY(contentTop);
            btn.setWidth(btnWidth);
            btn.setHeight(Fonts.lineHeight);
            this.addChild(btn);
            contentTop += Fonts.lineHeight;
         }

         Separator sep = new Separator(contentTop, this.getWidth());
         this.addChild(sep);
         contentTop += 8;
         // The rows are created only once; their y and height are set here alone, so they stay
         // fixed across later visits.
         if (this.statList == null) {
            this.statList = new ComponentGroup(8, 0, this.getContentWidth(), 0);
            this.statList.setLayout(new GridLayout(20, 1));
            int wrapWidth = this.statList.getWidth() - 4;

            // Twenty rows with indexes 5 to 24, following header rows 0 to 4 above the separator.
            for(int index = 5; index < 25; ++index) {
               InfoLine actionBtn = new InfoLine(index, false, this.character, this);
               actionBtn.setWidth(wrapWidth);
               actionBtn.setHeight(Fonts.lineHeight);
               this.statList.addChild(actionBtn);
            }

            this.statList.setY(contentTop);
            this.statList.setHeight(contentBottom - contentTop);
         }

         this.addChild(this.statList);
         break;
      case 1:
         if (this.hasPrestige) {
            EntryList prestigeList = new EntryList(8, contentTop, this.getContentWidth(), contentHeight);
            prestigeList.emptyText = "\u041f\u0443\u0441\u0442\u043e";
            // The Integer set here is the id that getItems receives; 1 selects the session's
            // current view.
            prestigeList.setData(new Integer(1));
            prestigeList.setSource(this);
            prestigeList.setModel(this);
            prestigeList.setListener(this);
            prestigeList.refresh();
            this.addChild(prestigeList);
         } else if (this.character != null) {
            // equipY keeps the top of the equipment area; the 96-pixel portrait is centred there,
            // for example at x 76 for a width of 240.
            int equipY = contentTop;
            contentTop += 96;
            PortraitFrame bigPortrait = new PortraitFrame(this.character, this.getWidth() - 88 >> 1, contentTop - 96, 88, 96);
            this.addChild(bigPortrait);
            sep = new Separator(contentTop, this.getWidth());
            this.addChild(sep);
            contentTop += 8;
            this.detailLabel = new TextBlock(this.getContentWidth(), contentBottom - contentTop);
            this.detailLabel.setColor(16777215);
            this.detailLabel.setX(8);
            this.detailLabel.setY(contentTop);
            this.addChild(this.detailLabel);
            if (this.equipSlots == null) {
               this.equipSlots = new EquipmentIcon[9];
               ItemStore store = this.character.getStore();
               byte storeIndex = this.character.getStoreIndex();

               for(byte i = 0; i < 9; ++i) {
                  MaterialItem item = store.getItem(storeIndex, i);
                  Image icon;
                  if (item == null) {
                     // An empty slot shows the default icon for its slot index.
                     icon = Assets.loadImage(Assets.defaultIcons[i]);
                  } else {
                     icon = ImageCache.instance.getImage(item.getImageId());
                  }

                  this.equipSlots[i] = new EquipmentIcon(this, item, icon);
               }
            }

            // Left column, 24 pixels left of the portrait; for a width of 240 it gives x 52,
            // against the portrait's left edge at 76.
            columnX = this.getWidth() / 2 - 44 - 24;

            for(int i = 0; i < 4; ++i) {
               this.equipSlots[i].setX(columnX);
               // Slots 0 to 3 go down the left column in 24-pixel steps.
               this.equipSlots[i].setY(equipY + i * 24);
            }

            // `>>` binds looser than `-`, so this is (width - 24) / 2. For a width of 240 that
            // gives x 108, centring slot 4 in the top row.
            this.equipSlots[4].setX(this.getWidth() - 24 >> 1);
            this.equipSlots[4].setY(equipY);
            // Right column, starting at the portrait's right edge; for a width of 240 that is x
            // 164.
            columnX = this.getWidth() / 2 + 44;

            for(int i = 5; i < 9; ++i) {
               this.equipSlots[i].setX(columnX);
               // Slots 5 to 8 go down the right column in the same 24-pixel steps.
               this.equipSlots[i].setY(equipY + (i - 5) * 24);
            }

            for(int i = 0; i < 9; ++i) {
               this.addChild(this.equipSlots[i]);
            }
         }
         break;
      case 2:
         // Half of the height left after the 8-pixel separator gap; a content height of 200 gives
         // 96 for the list and 96 for the text block.
         int listSize = contentHeight - 8 >> 1;
         EntryList buffList = new EntryList(8, contentTop, this.getContentWidth(), listSize);
         // Id 2 makes getItems return the character's inventory items, which fill detailLabel
         // through onSelectionChanged.
         buffList.setData(new Integer(2));
         buffList.setSource(this);
         buffList.setListener(this);
         this.detailLabel = new TextBlock(this.getContentWidth(), listSize);
         this.detailLabel.setColor(16777215);
         this.detailLabel.setX(8);
         this.detailLabel.setY(contentTop + listSize + 8);
         this.addChild(buffList);
         sep = new Separator(contentTop + listSize, this.getWidth());
         this.addChild(sep);
         this.addChild(this.detailLabel);
         buffList.refresh();
         break;
      case 3:
         // Id 3 falls to the last case of getItems, which is the flattened title list; rows here
         // cannot be marked as selected.
         EntryList spawnList = new EntryList(8, contentTop, this.getContentWidth(), contentHeight, this);
         spawnList.selectable = false;
         spawnList.emptyText = "\u041f\u0443\u0441\u0442\u043e";
         spawnList.setData(new Integer(3));
         spawnList.setSource(this);
         spawnList.setModel(this);
         spawnList.setListener(this);
         spawnList.refresh();
         this.addChild(spawnList);
      }

   }

   public final int getColor(Object item) {
      if (item instanceof TitleNode) {
         // A title row uses the node's index value directly as its colour.
         return ((TitleNode)item).getIndex();
      } else {
         // Any other row uses the theme colour for this window's style, with a last argument that
         // depends on isChainVisible.
         return Theme.getInstance().getColor(this.getStyle(), 0, this.isChainVisible() ? 0 : 1);
      }
   }

   public final Image getIcon(Object item) {
      if (item instanceof TitleNode) {
         TitleNode spawn = (TitleNode)item;
         if (spawn.isEquippable()) {
            if (this.arrowIcon == null) {
               this.arrowIcon = ImageCache.loadImage("/ui/updown.png");
            }

            return this.arrowIcon;
         }
      }

      return null;
   }

   public final int getStyle(Object item) {
      if (item instanceof TitleNode) {
         TitleNode spawn = (TitleNode)item;
         if (spawn.isEquippable()) {
            // Expandable nodes get style 7 when expanded and 1 when collapsed; everything else
            // gets 0.
            return spawn.isExpanded() ? 7 : 1;
         }
      }

      return 0;
   }

   public final String getItemText(Object item) {
      if (item instanceof PeopleEntry) {
         PeopleEntry zone = (PeopleEntry)item;
         StringBuffer sb = new StringBuffer(zone.getName());
         // Pads the name so the titles line up: 2 + 2 * (5 - length), so a 3-letter name gets 6
         // spaces, a 5-letter name gets 2, and names of 6 letters or more get none.
         int spaces = 2 + (5 - zone.getName().length() << 1);

         for(int i = 0; i < spaces; ++i) {
            sb.append(' ');
         }

         sb.append(zone.getTitle());
         sb.append("  ").append(formatRank(zone));
         return sb.toString();
      } else if (item instanceof TitleNode) {
         TitleNode spawn = (TitleNode)item;
         String name = spawn.getName();
         // The title the character currently has gets a marker appended to its name.
         if (this.character != null && this.character.getTitleName().equals(name)) {
            name = name + "(" + "\u041e\u0434\u0435\u0442\u044c" + ")";
         }

         return name;
      } else {
         return "";
      }
   }

   private static String formatRank(PeopleEntry zone) {
      // A negative rank gives a fixed label; otherwise the text is value/rank, for example 120/5.
      return zone.getRank() < 0 ? "\u0422\u043e\u043f" : zone.getValue() + "/" + zone.getRank();
   }

   public final String describe(Object item, int index) {
      // The item is only checked for type; the text always comes from this window's own character.
      if (item instanceof Hero) {
         Hero hero = this.character;

         String raceName;
         byte race;
         switch(index) {
         case 0:
            return hero.getName();
         case 1:
            return Fonts.classNames[hero.getClassIndex()] + "\u00bb" + hero.getLevel() + "\u0423\u0440\u043e\u0432\u0435\u043d\u044c";
         case 2:
            race = hero.getRaceIndex();
            // Race 0 has its own label, and race r above 0 reads raceNames[r - 1].
            if (race == 0) {
               raceName = "\u041d\u0435\u0439\u0442\u0440\u0430\u043b\u044c\u043d\u044b\u0439";
            } else {
               raceName = Fonts.raceNames[race - 1];
            }

            return "\u0420\u0430\u0441\u0430:" + raceName;
         case 3:
            return "\u0416\u0438\u0437\u043d\u044c:" + hero.getHp() + '/' + hero.getMaxHp();
         case 4:
            return "\u041c\u0430\u043d\u0430:" + hero.getMp() + '/' + hero.getMaxMp();
         case 5:
            return "\u041e\u043f\u044b\u0442 \u0440\u0430\u0431\u043e\u0442\u044b:" + hero.getWorkExp() + '/' + hero.getWorkExpMax();
         case 6:
            return "\u0421\u0446\u0435\u043f\u043b\u0435\u043d\u0438\u0435:" + hero.getAim();
         case 7:
            return "\u041b\u043e\u0432\u043a\u043e\u0441\u0442\u044c:" + hero.getAgility();
         case 8:
            return "\u0412\u044b\u043d\u043e\u0441\u043b\u0438\u0432\u043e\u0441\u0442\u044c:" + hero.getEndurance();
         case 9:
            return "\u0418\u043d\u0442\u0435\u043b\u043b\u0435\u043a\u0442:" + hero.getIntellect();
         case 10:
            return "\u0422\u0440\u0430\u0432\u043c\u044b:" + hero.getTraumaLow() + '-' + hero.getTraumaHigh();
         case 11:
            return "\u0424\u0438\u0437\u0438\u0447\u0435\u0441\u043a\u0430 \u0441\u0438\u043b\u0430:" + hero.getPhysicalStrength();
         case 12:
            return "\u041c\u0430\u0433\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0441\u0438\u043b\u0430:" + hero.getMagicStrength();
         case 13:
            return "\u042d\u043a\u0441\u0442\u0435\u0440\u044c\u0435\u0440:" + hero.getExpertise();
         case 14:
            return "\u0412 \u0446\u0435\u043b\u044f\u0445 \u0437\u0430\u0449\u0438\u0442\u044b:" + hero.getProtection();
         case 15:
            return "\u041f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u043e\u0432:" + hero.getViews();
         case 16:
            return "Dodge:" + hero.getDodge();
         case 17:
            return "\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u044f:" + hero.getMoveSpeed();
         case 18:
            return "\u041a\u0440\u0438\u0442:" + hero.getCrit() + "%";
         case 19:
            return "Hit \u043a\u0443\u0440\u0441\u0430:" + hero.getHitRate() + "%";
         case 20:
            return "Dodge \u0420\u0435\u0439\u0442\u0438\u043d\u0433:" + hero.getDodgeRating() + "%";
         case 21:
            return "\u0424\u0438\u0437\u0438\u0447\u0435\u0441\u043a\u0430\u044f \u0437\u0430\u0449\u0438\u0442\u0430:" + hero.getPhysDefense() + "%";
         case 22:
            return "\u0417\u0430\u0449\u0438\u0442\u0430 \u043e\u0442 \u043c\u0430\u0433\u0438\u0438:" + hero.getMagicDefense() + "%";
         case 23:
            return "\u041a\u0440\u0435\u043f\u043e\u0441\u0442\u044c:" + hero.getStamina();
         case 24:
            return "\u0421\u0443\u043f\u0440\u0443\u0433:" + hero.getSpouse();
         default:
            // Any index outside 0 to 24 falls back to a fixed label followed by the index.
            return "\u041d\u0435\u043e\u043f\u0440\u0435\u0434\u0435\u043b\u0435\u043d\u043d\u044b\u0439:" + index;
         }
      } else {
         return "";
      }
   }

   public final void onSelectionChanged(ItemSelector menu, Vector items) {
      if (!items.isEmpty()) {
         Object selected;
         // RankItems fill the detail label and the people entries fill the summary strip. Title nodes update
         // the item panel only after the info choice has enabled info mode.
         if ((selected = items.firstElement()) instanceof RankItem) {
            RankItem rankItem = (RankItem)items.firstElement();
            // Inventory items only come from tab 2, which sets detailLabel before its list is
            // refreshed.
            this.detailLabel.setText(rankItem.getValue());
         } else if (selected instanceof PeopleEntry) {
            PeopleEntry zone = (PeopleEntry)selected;
            this.summaryLabel.setText(formatRank(zone));
         } else if (selected instanceof TitleNode && this.showingInfo) {
            this.handleSpawn((TitleNode)selected);
         }
      }

   }

   public final Object[] getItems(Object id) {
      Object[] result;
      // The id is the Integer each list received through setData in buildTab.
      int tab = ((Integer)id).intValue();
      if (tab == 1) {
         return GameSession.getInstance().getCurrentView();
      } else if (tab == 2) {
         // With no character, an empty array is returned, so the list shows no rows.
         return this.character != null ? this.character.getInventoryItems() : new RankItem[0];
      } else {
         Vector children = new Vector();
         TitleNode[] items;
         if ((items = GameSession.getInstance().titles) != null) {
            // Each top-level title is followed by its children when it is expanded: A expanded
            // with a1 and a2, then B, gives A, a1, a2, B.
            for(int i = 0; i < items.length; ++i) {
               children.addElement(items[i]);
               if (items[i].isExpanded()) {
                  Vector nested = items[i].getChildren();

                  for(int j = 0; j < nested.size(); ++j) {
                     children.addElement(nested.elementAt(j));
                  }
               }
            }
         }

         // An empty session list gives a zero-length TitleNode array, not null.
         if ((result = new TitleNode[children.size()]).length > 0) {
            children.copyInto(result);
         }

         return result;
      }
   }

   public final void refreshItems(int itemId) {
      // Only updates for this window's character cause a refresh, and then every list child
      // reloads from getItems.
      if (this.character.getId() == itemId) {
         int cnt = this.getChildCount();

         for(int i = 0; i < cnt; ++i) {
            Component comp;
            if ((comp = this.getChild(i)) instanceof ItemSelector) {
               ItemSelector list = (ItemSelector)comp;
               list.refresh();
            }
         }

      }
   }

   public final void refreshEquipIcons() {
      // Does nothing until the equipment view has been built; an empty slot gets its default icon
      // back, and a filled slot is given the item.
      if (this.equipSlots != null) {
         ItemStore store = this.character.getStore();
         byte storeIndex = this.character.getStoreIndex();

         for(byte i = 0; i < 9; ++i) {
            MaterialItem item;
            if ((item = store.getItem(storeIndex, i)) == null) {
               this.equipSlots[i].setIcon(Assets.loadImage(Assets.defaultIcons[i]));
            } else {
               this.equipSlots[i].setItem(item);
            }
         }

      }
   }

   public final Hero getCharacter() {
      return this.character;
   }

   /**
    * Gives access to the text block of the last tab 1 or tab 2 that was built; it is null if
    * neither has been built yet.
    */
   static TextBlock getDetailLabel(PlayerInfoWindow window) {
      return window.detailLabel;
   }
}
