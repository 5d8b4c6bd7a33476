/*
 * Runs a three-tab trading window: tab 0 lists price rows from setMarket, tab 1 shows account
 * lines whose text comes from describe, and tab 2 shows a paged list of the player's orders from
 * setOrders. Incoming data is stored by setAccounts, setMarket and setOrders, and the child list
 * is rebuilt only when the matching tab is on screen; otherwise refreshView rebuilds it from the
 * stored arrays when the tab is opened. Keys and list picks open a command menu built by
 * buildCommands, and onAction matches the chosen label to open a trade or withdrawal form or to
 * send order, cancel, transfer and paging requests through the GameControl. priceField and
 * countField are shared by both forms, so each form resets their text before it is shown.
 */
package unnamed;

import module.GameControl;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Every InfoLine built here gets this window as its text provider and an id from 0 to 6, and the
 * ids match the cases in describe.
 */
public final class SvitkaExchangeWindow extends TitledWindow implements RowTextProvider {
   /**
    * Written by setMarket when data arrives and by paint when it sends a poll, so the poll
    * interval is measured from whichever happened last.
    */
   public long lastRefreshMillis = 0L;
   private int rate;
   /**
    * Balances written only by setAccounts; goldAccount and svitkaAccount also cap the amounts
    * accepted by the withdrawal form (command 3).
    */
   private long goldAccount;
   private long svitkaAccount;
   private long frozenGold;
   private long frozenSvitka;
   private GameControl canvas;
   private ChoiceList tabChoice;
   private Separator separator;
   private ComponentGroup accountPanel;
   private LotList orderTable;
   private Label statusLabel;
   /**
    * Set by createTradeForm and read later by command 2 to pick side 0 when true or side 1 when
    * false, so it must be set before the form's submit button can fire.
    */
   private boolean buying;
   private NumberField priceField;
   private NumberField countField;
   /**
    * offset is the index of the first order on the current page and total is the order count
    * reported with it; buildCommands and dispatchKey both use them to decide whether earlier or
    * later pages exist.
    */
   private int offset;
   private int total;
   private Order[] orders;
   /**
    * askOffers keeps the order in which pairs were received, while bidOffers holds them reversed.
    */
   private PriceItem[] askOffers;
   private PriceItem[] bidOffers;
   private String description;
   /**
    * Default prices placed in the trade form's price field: taken from the selected bid or ask row
    * in setMarket, or 10 when that side came back empty.
    */
   private long buyPrice;
   private long sellPrice;
   /** Shows the text of the focused row (mode 0) or an object (mode 1). */
   private DetailCache detailPanel = new DetailCache();

   /**
    * Children are only tabChoice and orderTable until refreshView or a setMarket or setOrders
    * call rebuilds the child list for a tab.
    */
   public SvitkaExchangeWindow(GameControl canvas) {
      super("\u0421\u0432\u0438\u0442\u043a\u0430 Exchange");
      this.offset = 0;
      this.total = 0;
      this.description = "\u041a\u043e\u0442\u0438\u0440\u043e\u0432\u043a\u0438 \u0438\u043d\u0442\u0435\u0440\u0444\u0435\u0439\u0441 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0435\u0442 \u0440\u044b\u043d\u043e\u0447\u043d\u044b\u0439 \u0441\u043f\u0440\u043e\u0441 \u043d\u0430 \u0441\u043b\u0438\u0442\u043a\u0438. \u041f\u043e\u0441\u043b\u0435 \u0441\u0431\u043e\u0440\u0430 \u0443\u0440\u043e\u0436\u0430\u044f \u0441\u0432\u0438\u0442\u043a\u0430 \u0442\u043e\u0440\u0433\u043e\u0432\u043b\u0438, \u0437\u043e\u043b\u043e\u0442\u043e \u043f\u0430\u043d\u0435\u043b\u0438 \u0432 \u043e\u0431\u043c\u0435\u043d \u043d\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u0435 \u0441\u0447\u0435\u0442\u0430";
      this.title = "\u0421\u0432\u0438\u0442\u043a\u0430 Exchange";
      this.kind = "YuanbaoExchangeWindow:ybjys";
      this.canvas = canvas;
      // Tab indices 0, 1 and 2 select the market, account and order views in every later check of
      // getSelectedIndex.
      this.tabChoice = new ChoiceList(1, 0, new String[]{"\u0426\u0435\u043d\u0430", "\u0421\u0447\u0435\u0442", "\u0417\u0430\u043f\u0438\u0441\u044c"});
      this.tabChoice.setX(8);
      this.tabChoice.setY(40);
      this.tabChoice.setWidth(this.getContentWidth());
      this.tabChoice.setSelectable(true);
      this.tabChoice.setListener(this);
      // top accumulates downward: tab bar at y 40, then the separator, then the table.
      int top = 40 + this.tabChoice.getHeight();
      this.separator = new Separator(top, this.getWidth());
      top += this.separator.getHeight();
      // The table fills the window from below the separator, with 8 on each side and footerHeight
      // kept clear at the foot.
      this.orderTable = new LotList(true, 8, top, this.getWidth() - 8 - 8, this.getHeight() - top - 8 - footerHeight, this);
      this.orderTable.setColumns(new String[]{"\u0422\u0438\u043f", "\u0426\u0435\u043d\u0430", "\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e"});
      this.statusLabel = new Label("");
      // Two padding widths are removed so the label is inset on both sides, and the next lines
      // centre it horizontally just above the footer.
      this.statusLabel.setWidth(this.getContentWidth() - (padding << 1));
      this.statusLabel.setAlignment(3);
      this.statusLabel.setX((this.getWidth() - this.statusLabel.getWidth()) / 2);
      this.statusLabel.setY(this.getHeight() - footerHeight - 8);
      this.addChild(this.tabChoice);
      this.addChild(this.orderTable);
      // The account panel takes the table's exact bounds so that tab 1 can swap it in at the same
      // place.
      this.accountPanel = new ComponentGroup(this.orderTable.getX(), this.orderTable.getY(), this.orderTable.getWidth(), this.orderTable.getHeight());
      this.accountPanel.setLayout(new GridLayout(7, 1));

      // Ids 0 to 5 feed describe cases 0 to 5; id 6, the rate line, is built only inside the trade
      // form.
      for(int line = 0; line <= 5; ++line) {
         InfoLine infoLine = new InfoLine(line, false, null, this);
         infoLine.setWidth(this.accountPanel.getContentWidth() - 10);
         infoLine.setLineHeight(Fonts.small);
         infoLine.setAnchor(infoLine.getWidth() / 2, infoLine.getHeight() / 2);
         this.accountPanel.addChild(infoLine);
      }

      this.priceField = new NumberField("", 9, canvas);
      this.countField = new NumberField("", 9, canvas);
      // Both number fields share one input-mode array.
      int[] inputModes = new int[]{2};
      this.priceField.setInputModes(inputModes);
      this.countField.setInputModes(inputModes);
      // Command 51 closes an open dialog or else the window; command 1 opens the command menu for
      // the current tab.
      this.addHandler(-7, new Button("", this, 51));
      this.addHandler(-6, new Button("", this, 1));
   }

   /**
    * Only stores the four balances; no children are rebuilt, so the values reach the screen
    * through describe.
    */
   public final void setAccounts(long goldAccount, long svitkaAccount, long frozenGold, long frozenSvitka) {
      this.goldAccount = goldAccount;
      this.svitkaAccount = svitkaAccount;
      this.frozenGold = frozenGold;
      this.frozenSvitka = frozenSvitka;
   }

   /**
    * askData and bidData are flat arrays of pairs, so length / 2 items are built and an odd
    * trailing element is ignored; a bidData of length 5 gives 2 bids.
    */
   public final void setMarket(int rate, long[] askData, long[] bidData) {
      this.rate = rate;
      this.bidOffers = new PriceItem[bidData.length / 2];

      // bids are stored in reverse order
      for(int i = 0; i < this.bidOffers.length; ++i) {
         // Trace with bidData {a0, b0, a1, b1}: i 0 puts pair (a0, b0) at index 1 and i 1 puts
         // (a1, b1) at index 0.
         this.bidOffers[this.bidOffers.length - 1 - i] = new PriceItem(bidData[i << 1], bidData[(i << 1) + 1], (byte)0);
      }

      // After the reversal the last bid is the first pair received; it is marked selected and its
      // sellPrice becomes the default buy price.
      if (this.bidOffers.length > 0) {
         this.bidOffers[this.bidOffers.length - 1].selected = true;
         this.buyPrice = this.bidOffers[this.bidOffers.length - 1].sellPrice;
      } else {
         this.buyPrice = 10L;
      }

      this.askOffers = new PriceItem[askData.length / 2];

      for(int i = 0; i < this.askOffers.length; ++i) {
         this.askOffers[i] = new PriceItem(askData[i << 1], askData[(i << 1) + 1], (byte)1);
      }

      if (this.askOffers.length > 0) {
         this.askOffers[0].selected = true;
         this.sellPrice = this.askOffers[0].sellPrice;
      } else {
         this.sellPrice = 10L;
      }

      // When another tab is showing, only the arrays are updated and refreshView rebuilds the list
      // from them when tab 0 is opened.
      if (this.tabChoice.getSelectedIndex() == 0) {
         this.rebuildOrderList();
      }

      // Receiving data restarts the 10-second poll timer checked in paint.
      this.lastRefreshMillis = System.currentTimeMillis();
   }

   /**
    * Rebuilds tab 0 from the stored arrays without a network request: bids are added first, then
    * asks, and any item whose buyPrice is not positive is left out. Paging flags are cleared and
    * the status label is not added because the market list is not paged.
    */
   private void rebuildOrderList() {
      this.children.removeAllElements();
      this.orderTable.removeAllRows();
      this.orderTable.hasPrevious = false;
      this.orderTable.hasNext = false;
      this.addChild(this.tabChoice);
      this.addChild(this.separator);
      this.addChild(this.orderTable);
      // Index 2 is the order table, the third child added just above.
      this.setFocusIndex(2);
      if (this.bidOffers != null) {
         for(int i = 0; i < this.bidOffers.length; ++i) {
            if (this.bidOffers[i].buyPrice > 0L) {
               this.orderTable.addRow(this.bidOffers[i]);
            }
         }
      }

      if (this.askOffers != null) {
         for(int i = 0; i < this.askOffers.length; ++i) {
            if (this.askOffers[i].buyPrice > 0L) {
               this.orderTable.addRow(this.askOffers[i]);
            }
         }
      }

      // Layout has to follow the rebuilt child list; updateStatus then clears the detail panel,
      // since tab 0 fills nothing into it.
      this.layoutChildren();
      this.updateStatus();
   }

   /**
    * Works out the page label with ceiling division. Example: page size 5, offset 10 and total 12
    * give page 10/5+1 = 3 and pageCount 12/5 = 2, raised to 3 because 2*5 < 12, so the label reads
    * 3/3.
    */
   public final void setOrders(int offset, int total, Order[] orders) {
      this.offset = offset;
      this.total = total;
      this.orders = orders;
      int pageSize = this.orderTable.getPageSize();
      int page = this.offset / pageSize + 1;
      int pageCount;
      if ((pageCount = total / pageSize) * pageSize < total) {
         ++pageCount;
      }

      // If offset lies past total, for instance total 0, the count is raised to the page number so
      // the label reads 1/1 rather than 1/0.
      if (pageCount < page) {
         pageCount = page;
      }

      this.statusLabel.setText(new StringBuffer().append("").append(page).append("/").append(pageCount).toString());
      // These flags let the table show that earlier or later pages exist; rebuildOrderList clears
      // them again for the market view.
      this.orderTable.hasPrevious = page > 1;
      this.orderTable.hasNext = page < pageCount;
      if (this.tabChoice.getSelectedIndex() == 2) {
         this.refreshOrdersView();
      }

   }

   /**
    * Unlike the market view, this adds the status label as a fourth child to show the page text
    * set by setOrders.
    */
   private void refreshOrdersView() {
      this.children.removeAllElements();
      this.orderTable.removeAllRows();
      this.addChild(this.tabChoice);
      this.addChild(this.separator);
      this.addChild(this.orderTable);
      this.addChild(this.statusLabel);
      if (this.orders != null) {
         for(int i = 0; i < this.orders.length; ++i) {
            this.orderTable.addRow(this.orders[i]);
         }
      }

      // With no orders the table is not given focus, which leaves it at index -1.
      this.setFocusIndex(this.orders != null && this.orders.length > 0 ? 2 : -1);
      this.layoutChildren();
      this.updateStatus();
   }

   /**
    * Builds the menu labels for the current tab. Tab 2 gets cancel plus previous and next labels
    * only while the table has rows, and under the same offset tests dispatchKey uses; tab 0 gets
    * buy and sell, and tab 1 adds withdrawal. An empty tab 2 yields an empty array, and every
    * caller then opens no menu.
    */
   private String[] buildCommands() {
      Vector commands = new Vector();
      if (this.tabChoice.getSelectedIndex() == 2 && this.orderTable.getRowCount() > 0) {
         this.closeDialog();
         commands.addElement("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u0430\u043a\u0430\u0437");
         if (this.offset > 0) {
            commands.addElement("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0439");
         }

         // Example: offset 10, page size 5 and total 16 give 15 < 16, so a next page is offered.
         if (this.offset + this.orderTable.getPageSize() < this.total) {
            commands.addElement("\u0420\u044f\u0434\u043e\u043c");
         }
      }

      // Labels must match the strings compared in onAction exactly, or the chosen entry does
      // nothing.
      if (this.tabChoice.getSelectedIndex() == 0) {
         this.closeDialog();
         commands.addElement("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0432\u0438\u0442\u043e\u043a");
         commands.addElement("\u041f\u0440\u043e\u0434\u0430\u0436\u0430 \u0441\u0432\u0438\u0442\u043a\u043e\u0432");
      } else if (this.tabChoice.getSelectedIndex() == 1) {
         this.closeDialog();
         commands.addElement("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0432\u0438\u0442\u043e\u043a");
         commands.addElement("\u041f\u0440\u043e\u0434\u0430\u0436\u0430 \u0441\u0432\u0438\u0442\u043a\u043e\u0432");
         commands.addElement("\u0421\u043d\u044f\u0442\u044c \u0434\u0435\u043d\u044c\u0433\u0438");
      }

      // The Vector is copied into an array because createListMenu is passed a String[].
      String[] result = new String[commands.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)commands.elementAt(i);
      }

      return result;
   }

   /**
    * Always clears the detail panel in its current mode first, so on tabs 0 and 1, or with no
    * selected order, the panel ends up empty.
    */
   public final void updateStatus() {
      if (this.detailPanel.getMode() == 0) {
         this.detailPanel.showRow(null, null, 0);
      } else if (this.detailPanel.getMode() == 1) {
         this.detailPanel.showObject(null);
      }

      Order order;
      // The cast relies on tab 2's table holding only Order rows, which refreshOrdersView ensures.
      if (this.tabChoice.getSelectedIndex() == 2 && (order = (Order)this.orderTable.getSelected()) != null) {
         ListRow row = this.orderTable.getRow(this.orderTable.getSelectedIndex());
         StringBuffer text;
         (text = new StringBuffer(100)).append(new StringBuffer().append("\u041a\u043e\u043b\u0438\u0447\u0435\u0441\u0442\u0432\u043e \u0441\u0434\u0435\u043b\u043e\u043a:").append(order.count).append("\n").toString());
         // Only statuses 1 to 3 add a status line; any other value shows the deal count and
         // changed value alone.
         if (order.status == 1) {
            text.append("\u0421\u0442\u0430\u0442\u0443\u0441:\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c");
         }

         if (order.status == 2) {
            text.append("\u0421\u0442\u0430\u0442\u0443\u0441:\u041d\u0435\u043a\u043e\u0442\u043e\u0440\u044b\u0435 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438");
         }

         if (order.status == 3) {
            text.append("\u0421\u0442\u0430\u0442\u0443\u0441:\u0412\u0441\u0435 \u043e\u043f\u0435\u0440\u0430\u0446\u0438\u0438");
         }

         text.append(new StringBuffer().append("\u0418\u0437\u043c\u0435\u043d\u0435\u043d:").append(order.changed).toString());
         this.detailPanel.showRow(row, text.toString(), 16777215);
      }

   }

   /**
    * Builds the buy or sell dialog: description text, then count and price rows stacked below it,
    * then the rate line. Count starts at 1 and price at buyPrice or sellPrice from setMarket. Its
    * submit handler is command 2, which reads buying, so that field is set first here.
    */
   private Window createTradeForm(boolean buying) {
      this.buying = buying;
      TitledWindow form = new TitledWindow(this.buying ? "\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0432\u0438\u0442\u043e\u043a" : "\u041f\u0440\u043e\u0434\u0430\u0436\u0430 \u0441\u0432\u0438\u0442\u043a\u043e\u0432");
      ComponentGroup group = new ComponentGroup(8, 40, this.getContentWidth(), this.getContentHeight());
      TextBlock descLabel = new TextBlock(group.getContentWidth() - 4, group.getContentHeight(), this.description, 16777215);
      descLabel.setY(0);
      group.addChild(descLabel);
      int y = descLabel.getHeight() + 2;
      this.priceField.setText(Long.toString(this.buying ? this.buyPrice : this.sellPrice));
      this.countField.setText("1");
      Component[][] rows = new Component[2][2];
      rows[0][0] = new Label("\u0421\u0432\u0438\u0442\u043a\u0430 \u041a\u043e\u043b-\u0432\u043e:");
      rows[0][1] = this.countField;
      rows[1][0] = new Label("\u0421\u0432\u0438\u0442\u043a\u0430 \u0426\u0435\u043d\u0430:");
      rows[1][1] = this.priceField;

      for(int row = 0; row < rows.length; ++row) {
         // Each field starts 5 pixels right of its label and stretches to 2 pixels short of the
         // content width; y then moves down by the label's height plus 2.
         rows[row][1].setX(rows[row][0].getWidth() + 5);
         rows[row][1].setWidth(this.getContentWidth() - rows[row][1].getX() - 2);
         rows[row][0].setY(y);
         rows[row][1].setY(y);
         group.addChild(rows[row][0]);
         group.addChild(rows[row][1]);
         y += rows[row][0].getHeight() + 2;
      }

      // Id 6 makes this line show the rate through describe.
      InfoLine rateLine = new InfoLine(6, false, null, this);
      rateLine.setY(y);
      rateLine.setWidth(this.accountPanel.getContentWidth() - 10);
      rateLine.setLineHeight(Fonts.small);
      group.addChild(rateLine);
      // The group is shrunk to end just below the rate line, not the full content height given at
      // construction.
      group.setHeight(y + (rateLine.getHeight() + 2));
      form.addChild(group);
      form.addHandler(-7, new Button("", this, 51));
      form.addHandler(-6, new Button("", this, 2));
      form.layoutChildren();
      // Focus starts on the count field because the price is already filled with a default.
      form.setFocus(this.countField);
      return form;
   }

   /**
    * The poll check runs only from paint and only on tab 0; the timestamp is reset before sending,
    * so without a reply the next request waits a full interval rather than repeating on every
    * frame.
    */
   protected final void paint(Graphics graphics, Window window) {
      super.paint(graphics, window);
      long now = System.currentTimeMillis();
      // the market view is refreshed every 10 seconds
      if (this.tabChoice.getSelectedIndex() == 0 && now - this.lastRefreshMillis > 10000L) {
         this.lastRefreshMillis = now;
         this.canvas.send(Protocol.requestMarket(), false);
      }

   }

   /**
    * The key code is the low 32 bits of keyData. UP and DOWN still reach the superclass after the
    * tab 1 scroll below, because only LEFT, RIGHT and FIRE are handled apart.
    */
   protected final void dispatchKey(long keyData) {
      int keyCode = (int)keyData;
      int action;
      if ((action = this.keyToAction(keyCode)) == Canvas.DOWN) {
         if (this.tabChoice.getSelectedIndex() == 1) {
            // Scrolls by the panel height rounded down to whole small-font lines: height 100 with
            // a line height of 12 scrolls 96.
            this.accountPanel.scrollDown(this.accountPanel.getHeight() / Fonts.small * Fonts.small);
         }
      } else if (action == Canvas.UP && this.tabChoice.getSelectedIndex() == 1) {
         this.accountPanel.scrollUp(this.accountPanel.getHeight() / Fonts.small * Fonts.small);
      }

      // LEFT and RIGHT switch tabs while the choice has focus and page orders while the table has
      // focus; other keys go to the superclass.
      if (action != Canvas.LEFT && action != Canvas.RIGHT) {
         // FIRE opens the command menu only when the table has focus on tab 0 or 1; in every other
         // case FIRE is dropped and not passed to the superclass.
         if (action == Canvas.FIRE) {
            if (this.getFocus() == this.orderTable && (this.tabChoice.getSelectedIndex() == 0 || this.tabChoice.getSelectedIndex() == 1)) {
               String[] commands;
               if ((commands = this.buildCommands()).length > 0) {
                  this.closeDialog();
                  this.openDialog(UiDraw.createListMenu(commands, 0, this, true));
               }

               return;
            }
         } else {
            super.dispatchKey(keyData);
         }
      } else {
         if (this.getFocus() == this.tabChoice) {
            int previousTab = this.tabChoice.getSelectedIndex();
            if (action == Canvas.LEFT) {
               this.tabChoice.selectPrevious();
            } else if (action == Canvas.RIGHT) {
               this.tabChoice.selectNext();
            }

            // At either end of the tab bar the selection may not move, and the view is rebuilt
            // only when the index actually changed.
            if (previousTab != this.tabChoice.getSelectedIndex()) {
               this.refreshView();
            }

            return;
         }

         // LEFT and RIGHT on any other focused child, such as the account panel on tab 1, are left
         // to the superclass.
         if (this.getFocus() != this.orderTable) {
            super.dispatchKey(keyData);
            return;
         }

         // On tab 2, paging happens only while an earlier or later page exists, and a key at
         // either limit is dropped; on tab 0, RIGHT from the table jumps to tab 1.
         if (this.tabChoice.getSelectedIndex() == 2) {
            if (action == Canvas.LEFT && this.offset > 0) {
               this.scrollOrders(-1);
               return;
            }

            if (action == Canvas.RIGHT && this.offset + this.orderTable.getPageSize() < this.total) {
               this.scrollOrders(1);
               return;
            }
         } else if (this.tabChoice.getSelectedIndex() == 0 && action == Canvas.RIGHT) {
            this.tabChoice.selectNext();
            this.refreshView();
            return;
         }
      }

   }

   /**
    * Moves one page back, clamped at 0, for -1, or one page forward for 1; any other value keeps
    * the offset and only reloads. No upper bound is checked here, so callers test offset + page
    * size < total first. The reply comes back through setOrders.
    */
   public final void scrollOrders(int direction) {
      if (direction == -1) {
         this.offset -= this.orderTable.getPageSize();
         if (this.offset < 0) {
            this.offset = 0;
         }
      } else if (direction == 1) {
         this.offset += this.orderTable.getPageSize();
      }

      this.canvas.send(Protocol.requestOrders((byte)3, this.offset, this.orderTable.getPageSize()), false);
      AlertWindow waitPrompt = new AlertWindow("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435, \u044d\u0442\u043e \u043f\u0440\u043e\u0432\u0435\u0440\u0438\u0442\u044c ...");
      // The wait alert closes itself after 500 ms, whether or not the order page has arrived.
      waitPrompt.setTimeout(500);
      this.openDialog(waitPrompt);
   }

   /**
    * Tab 1 swaps the account panel in where the table sits, tab 0 rebuilds from stored market
    * data, and tab 2 goes back to the first page and requests it from the server.
    */
   private void refreshView() {
      this.closeDialog();
      int tab;
      if ((tab = this.tabChoice.getSelectedIndex()) == 1) {
         this.children.removeAllElements();
         this.addChild(this.tabChoice);
         this.addChild(this.separator);
         this.addChild(this.accountPanel);
         this.setFocusIndex(2);
         this.layoutChildren();
         this.updateStatus();
      } else if (tab == 0) {
         this.rebuildOrderList();
      } else if (tab == 2) {
         this.offset = 0;
         this.scrollOrders(0);
      }

   }

   public final void onAction(Component source) {
      String[] commands;
      // The tab choice reports here because the constructor set this window as its listener; this
      // test comes before the general ChoiceList branch, so menus reach that branch alone.
      if (source == this.tabChoice) {
         this.refreshView();
      } else if (source == this.orderTable) {
         if ((commands = this.buildCommands()).length > 0) {
            this.closeDialog();
            this.openDialog(UiDraw.createListMenu(commands, 0, this, true));
         }

      } else if (source instanceof Button) {
         // Button commands: 1 opens the menu, 2 submits the trade form, 3 submits the withdrawal
         // form, 51 and 53 close; any other value returns without acting.
         switch(((Button) source).getCommand()) {
         case 1:
            if ((commands = this.buildCommands()).length > 0) {
               this.closeDialog();
               this.openDialog(UiDraw.createListMenu(commands, 0, this, true));
            }
            break;
         case 2:
            int side = this.buying ? 0 : 1;
            int price = UiDraw.parseIntSafe(this.priceField.getText());
            int count = UiDraw.parseIntSafe(this.countField.getText());
            // Both values must be positive, so a blank or zero field leaves no order sent and
            // shows the timed error alert.
            if (price > 0 && count > 0) {
               this.closeDialog();
               this.canvas.send(Protocol.placeOrder((byte)side, price, count), false);
            } else {
               AlertWindow errorAlert;
               (errorAlert = new AlertWindow("\u0412\u044b \u0432\u0445\u043e\u0434\u0438\u0442\u0435 \u0432 \u043d\u043e\u043c\u0435\u0440 \u0438\u043b\u0438 \u043e\u0448\u0438\u0431\u043a\u0430 \u0446\u0435\u043d\u0430 \u0437\u0430 \u0435\u0434\u0438\u043d\u0438\u0446\u0443 \u0442\u043e\u0432\u0430\u0440\u0430!")).setTimeout(1000);
               this.openDialog(errorAlert);
            }
            break;
         case 3:
            // In the withdrawal form priceField holds the gold amount and countField the svitka
            // amount.
            int goldAmount = UiDraw.parseIntSafe(this.priceField.getText());
            int svitkaAmount = UiDraw.parseIntSafe(this.countField.getText());
            String message = null;
            // At least one amount must be positive; gold is checked against its balance before
            // svitka, so only the first failing check gives the message. Example: goldAccount 50
            // with 80 entered is refused.
            if (goldAmount > 0 || svitkaAmount > 0) {
               if (goldAmount > this.goldAccount) {
                  message = "\u0412\u0430\u0448 \u0442\u043e\u0440\u0433\u043e\u0432\u044b\u0439 \u0441\u0447\u0435\u0442 \u0432 \u043c\u0435\u043d\u0435\u0435, \u0447\u0435\u043c \u0437\u043e\u043b\u043e\u0442\u043e, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!";
               } else if (svitkaAmount > this.svitkaAccount) {
                  message = "\u0412\u0430\u0448 \u0442\u043e\u0440\u0433\u043e\u0432\u044b\u0439 \u0441\u0447\u0435\u0442 \u043c\u0435\u043d\u0435\u0435 \u0447\u0435\u043c \u0441\u0432\u0438\u0442\u043e\u043a, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438!";
               }
            } else {
               message = "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u0441\u043d\u044f\u0442\u044c \u0434\u0435\u043d\u044c\u0433\u0438 \u0446\u0435\u043d\u043d\u043e\u0441\u0442\u044c!";
            }

            if (message != null) {
               AlertWindow messageAlert;
               (messageAlert = new AlertWindow(message)).setTimeout(1000);
               this.openDialog(messageAlert);
            } else {
               // Each positive amount goes as its own transfer, kind 0 for gold and 1 for svitka,
               // so a form with both filled sends two requests.
               if (goldAmount > 0) {
                  this.canvas.send(Protocol.transfer((byte)0, goldAmount), false);
               }

               if (svitkaAmount > 0) {
                  this.canvas.send(Protocol.transfer((byte)1, svitkaAmount), false);
               }

               this.closeDialog();
            }
            break;
         case 51:
         case 53:
            // With a dialog open the key closes only that dialog; the window itself closes only
            // when no dialog is showing.
            if (this.childDialog != null) {
               this.closeDialog();
            } else {
               this.closeWindow();
            }
            break;
         default:
            return;
         }

      } else if (source instanceof ChoiceList) {
         this.closeDialog();
         ChoiceList menu = (ChoiceList) source;
         // Menus are matched by label text, so these strings must stay identical to those added in
         // buildCommands.
         String command = menu.getItemText(menu.getSelectedIndex());
         if (command.equals("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u0430\u043a\u0430\u0437")) {
            // The order to cancel is the row currently selected in the tab 2 table.
            Order order = (Order)this.orderTable.getSelected();
            this.canvas.send(Protocol.cancelOrder(order.id), false);
            AlertWindow cancelAlert;
            (cancelAlert = new AlertWindow("\u3011 \u3010\u041e\u0442\u043c\u0435\u043d\u0430 \u0437\u0430\u043a\u0430\u0437\u0430 \u0431\u044b\u043b\u043e \u043f\u0440\u0438\u043d\u044f\u0442\u043e \u044d\u0442\u043e \u0440\u0435\u0448\u0435\u043d\u0438\u0435!")).setTimeout(1000);
            this.openDialog(cancelAlert);
         } else if (command.equals("\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0438\u0439")) {
            this.scrollOrders(-1);
         } else if (command.equals("\u0420\u044f\u0434\u043e\u043c")) {
            this.scrollOrders(1);
         } else if (command.equals("\u041a\u0443\u043f\u0438\u0442\u044c \u0441\u0432\u0438\u0442\u043e\u043a")) {
            this.openDialog(this.createTradeForm(true));
         } else if (command.equals("\u041f\u0440\u043e\u0434\u0430\u0436\u0430 \u0441\u0432\u0438\u0442\u043a\u043e\u0432")) {
            this.openDialog(this.createTradeForm(false));
         } else if (command.equals("\u0421\u043d\u044f\u0442\u044c \u0434\u0435\u043d\u044c\u0433\u0438")) {
            TitledWindow withdrawForm = new TitledWindow("\u0421\u043d\u044f\u0442\u044c \u0434\u0435\u043d\u044c\u0433\u0438");
            ComponentGroup group;
            (group = new ComponentGroup(8, 40, this.getContentWidth(), this.getContentHeight())).setLayout(new GridLayout(5, 1));
            this.priceField.setText("");
            this.countField.setText("");
            int[] lineIds = new int[]{2, 3};

            for(int i = 0; i < 2; ++i) {
               InfoLine infoLine;
               (infoLine = new InfoLine(lineIds[i], false, null, this)).setWidth(this.accountPanel.getContentWidth() - 2);
               infoLine.setLineHeight(Fonts.small);
               group.addChild(infoLine);
            }

            Component[][] rows = new Component[2][2];
            rows[0][0] = new Label("\u0421\u0432\u0438\u0442\u043a\u0430:");
            rows[0][1] = this.countField;
            rows[1][0] = new Label("\u0417\u043e\u043b\u043e\u0442\u043e:");
            rows[1][1] = this.priceField;
            // Y is 0 because each field sits inside its own row group rather than at a computed y
            // as in the trade form.
            this.priceField.setY(0);
            this.countField.setY(0);

            for(int row = 0; row < rows.length; ++row) {
               ComponentGroup rowGroup = new ComponentGroup();
               rows[row][1].setX(rows[row][0].getWidth() + 5);
               rows[row][1].setWidth(this.getContentWidth() - rows[row][1].getX() - 5);
               rowGroup.addChild(rows[row][0]);
               rowGroup.addChild(rows[row][1]);
               group.addChild(rowGroup);
            }

            withdrawForm.addChild(group);
            // Submit runs command 3, which checks the amounts against the exchange balances before
            // sending transfers.
            withdrawForm.addHandler(-6, new Button("", this, 3));
            withdrawForm.addHandler(-7, new Button("", this, 51));
            withdrawForm.layoutChildren();
            this.openDialog(withdrawForm);
         }
      }
   }

   /**
    * Ignores item and picks text by line id: 0 and 1 read the player's hero, 2 to 5 read the
    * values stored by setAccounts (4 frozen svitka, 5 frozen gold), and 6 shows the rate; any
    * other id returns null.
    */
   public final String describe(Object item, int line) {
      Hero hero = GameSession.getInstance().getPlayer();
      switch(line) {
      case 0:
         return new StringBuffer().append("\u0420\u043e\u043b\u044c \u0441\u0447\u0435\u0442\u0430 \u0441\u0432\u0438\u0442\u043a\u0430:").append(hero.getSvitkaRole()).toString();
      case 1:
         return new StringBuffer().append("\u0421\u0447\u0435\u0442 \u0440\u043e\u043b\u044c \u0437\u043e\u043b\u043e\u0442\u0430:").append(hero.getGoldRole()).toString();
      case 2:
         return new StringBuffer().append("Exchange \u0441\u0447\u0435\u0442\u0430 \u0441\u0432\u0438\u0442\u043a\u0430:").append(this.svitkaAccount).toString();
      case 3:
         return new StringBuffer().append("\u0417\u043e\u043b\u043e\u0442\u0430\u044f \u043c\u043e\u043d\u0435\u0442\u0430 Exchange \u0441\u0447\u0435\u0442:").append(this.goldAccount).toString();
      case 4:
         return new StringBuffer().append("Exchange \u0437\u0430\u043c\u043e\u0440\u043e\u0436\u0435\u043d\u043d\u044b\u0445 \u0441\u0432\u0438\u0442\u043a\u0430:").append(this.frozenSvitka).toString();
      case 5:
         return new StringBuffer().append("\u041c\u043e\u0440\u0430\u0442\u043e\u0440\u0438\u0439 \u0437\u043e\u043b\u043e\u0442\u043e\u043c \u043e\u0431\u043c\u0435\u043d\u0430:").append(this.frozenGold).toString();
      case 6:
         // Integer math drops the remainder: rate 25 gives 2500 / 1000 = 2, shown as 2%.
         return new StringBuffer().append("\u041f\u0440\u043e\u0434\u0430\u0432\u0435\u0446 \u043a\u0443\u0440\u0441\u0430:").append(this.rate * 100 / 1000).append("%").toString();
      default:
         return null;
      }
   }
}
