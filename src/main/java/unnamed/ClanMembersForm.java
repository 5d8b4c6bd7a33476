/*
 * Shows a paged table of clan members fetched from the server, with a context menu of clan
 * actions. The constructor builds the table (child 0) and a page label (child 1), opens a loading
 * alert and requests page 0. showMembers then fills the rows, keeps parallel per-row arrays and
 * closes the alert. onAction handles two kinds of input: button commands by number (soft keys and
 * confirm dialogs), and menu choices matched by their label text. Most actions send a request
 * through canvas.send and then open an alert. Every per-row lookup uses the table's selected
 * index, so those arrays must stay aligned with the rows showMembers added.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import module.GameControl;

public final class ClanMembersForm extends TitledWindow
{

  private GameControl canvas;
  private Hero clan;
  /**
   * Number of member rows that fit in the table, computed in the constructor and also sent as the
   * page size with every list request.
   */
  private int visibleRows;
  /**
   * Zero-based page index. changePage moves it before the reply arrives, and showMembers steps it
   * back after a forward move that returns no names.
   */
  private int page;
  /**
   * Rank id of each row, used as an index into rankNames. It stays null until the first non-empty
   * reply, and command 0 checks for that before opening the menu.
   */
  private int rankIds[];
  /**
   * Server id of each row, read by getSelectedMemberId for the interaction menu and the member
   * info request.
   */
  private int memberIds[];
  private int levels[];
  private int scores[];
  /**
   * Per-row contribution values shown under a row by showContribution; null until the first
   * non-empty reply.
   */
  private long contributions[];
  private int pageCount;
  /**
   * Indexed by rank id, and a lower id means more authority: ids 0 and 1 unlock mass mail, and
   * moderation items need a target whose id is greater than the viewer's.
   */
  public static final String rankNames[] = {
    "\u0413\u043B\u0430\u0432\u0430 \u043A\u043B\u0430\u043D\u0430", "\u041C\u0430\u0440\u0448\u0430\u043B", "\u041E\u0444\u0438\u0446\u0435\u0440", "\u0420\u0435\u043A\u0440\u0443\u0442"
  };
  /**
   * 65280 is 0x00FF00. Highlighted rows get the first colour and all others the second, applied
   * only to the two visible columns.
   */
  private static int rowColors[] = {
    65280, 0x808080
  };
  /**
   * Text shown in the clan info message block, and the starting text of the TextBox opened by the
   * notice menu item. It starts empty.
   */
  public String message;
  /**
   * Created anew on each showClanInfo call; while it is null, command 3 does nothing.
   */
  private TextBlock messageInput;
  /**
   * Direction of the last page change, read by showMembers to undo a forward step that found no
   * members.
   */
  private boolean forward;

  /**
   * Draws the contribution line for one row; the constructor puts its focus on row 0.
   */
  private DetailCache memberListView;

    public ClanMembersForm(Hero clan, GameControl canvas)
    {
        super("\u0421\u043E\u0441\u0442\u0430\u0432 \u043A\u043B\u0430\u043D\u0430");
        this.clan = null;
        message = "";
        this.clan = clan;
        this.canvas = canvas;
        title = "\u041A\u043B\u0430\u043D \u043E\u043A\u043D\u043E";
        kind = "GroupWindow";
        setLayout(new ScalingLayout(canvas.getWidth(), canvas.getHeight()));
        setStyle(2);
        clearFocus();
        // The width leaves an 8-pixel margin on each side. The height drops the 40-pixel top
        // offset, an 8-pixel bottom margin and the footer.
        int width = getWidth() - 8 - 8;
        int contentHeight = getHeight() - 40 - 8 - footerHeight;
        // One line is held back for the header row. For example, with contentHeight 200 and
        // lineHeight 20, (200 - 20) / 20 gives 9 rows.
        int rowCount = (contentHeight - Fonts.lineHeight) / Fonts.lineHeight;
        // The two columns take two thirds and one third of the width. With width 224 that is 148
        // and 74 pixels; integer division can leave a pixel or two unused.
        ColumnTable table = new ColumnTable(rowCount, 8, 40, width, contentHeight, this, 2, new int[] {
            (width / 3) * 2, width / 3
        });
        table.setListener(this);
        table.setHeaders(new String[] {
             "\u0418\u043C\u044F", "\u0417\u0432\u0430\u043d\u0438\u0435"
        });
        // The table must be added first and the page label second, because getChild(0) and
        // getChild(1) are used throughout to find them.
        addChild(table);
        Label pageLabel = new Label("");
        pageLabel.setY((getHeight() - pageLabel.getHeight()) - 8);
        pageLabel.setX((getWidth() - pageLabel.getWidth()) / 2);
        addChild(pageLabel);
        // soft keys (-6, -7) and the fire key (-5)
        addHandler(-6, new Button("", this, 0));
        // Command 1 falls through to the last else in onAction: it closes an open dialog, or
        // closes this form when there is none. Commands from -6 and -5 open the action menu.
        addHandler(-7, new Button("", this, 1));
        addHandler(-5, new Button("", this, 0));
        visibleRows = rowCount;
        // The loading alert is opened before the request and stays up until showMembers calls
        // closeDialog. page is still 0 here, so the first request asks for the first page.
        showLoading();
        memberListView = new DetailCache();
        memberListView.setFocusRow(0);
        canvas.send(Protocol.listClanMembers(clan.getClanId(), visibleRows, page), false);
    }

  public final void onAction(Component component)
  {
    // Button command numbers: 0 opens the menu, 2 closes the clan info window, 3 focuses its
    // message, 4/5 confirm or cancel a kick, 6/7 confirm or cancel leaving, and any other number
    // closes.
    if(component instanceof Button)
    {
      if(((Button)component).getCommand() == 0)
      {
        ColumnTable memberList = (ColumnTable)getChild(0);
        // Nothing has been loaded until rankIds is set, so the key does nothing before the first
        // non-empty reply.
        if(rankIds != null && rankIds.length > 0)
        {
          byte level = clan.getRank();
          // The selected row's rank is compared with the viewer's own rank, from clan.getRank(),
          // to decide which items to show.
          byte memberLevel = (byte)rankIds[memberList.getSelectedIndex()];
          Vector vector = new Vector();
          vector.addElement("\u0412\u0437\u0430\u0438\u043C\u043E\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435");
          vector.addElement("\u041E\u0442\u043F\u0440\u0430\u0432\u0438\u0442\u044C \u043F\u043E \u044D\u043B\u0435\u043A\u0442\u0440\u043E\u043D\u043D\u043E\u0439 \u043F\u043E\u0447\u0442\u0435");
          if(level == 0 || level == 1)
            vector.addElement("\u041C\u0430\u0441\u0441\u043E\u0432\u0430\u044F \u043F\u043E\u0447\u0442\u0430");
          vector.addElement("\u041F\u043E\u0434\u0440\u043E\u0431\u043D\u0430\u044F \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F \u043E \u043A\u043B\u0430\u043D\u0435");
          // Moderation items appear only when the viewer's rank id is 0 or 1 and the target's id
          // is greater. For example, viewer 1 and target 2 shows them, but viewer 1 and target 1
          // does not.
          if(level < 2 && memberLevel > level)
          {
            vector.addElement("\u0423\u0434\u0430\u043B\u0435\u043D\u0438\u0435");
            vector.addElement("Switch \u0437\u0430\u043F\u0440\u0435\u0442\u0438\u043B\u0438 \u0440\u0430\u0437\u043C\u0435\u0449\u0430\u0442\u044C");
            vector.addElement("\u041D\u0430\u0437\u043D\u0430\u0447\u0435\u043D\u0438\u0435");
          }
          if(level == 0)
            vector.addElement("\u0423\u0432\u0435\u0434\u043E\u043C\u043B\u0435\u043D\u0438\u0435 \u043E\u0431 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0438");
          vector.addElement("\u041F\u043E\u043A\u0438\u043D\u0443\u0442\u044C \u043A\u043B\u0430\u043D");
          // The previous-page item appears only after the first page. The next-page item is always
          // added, and showMembers undoes the step if that page turns out empty.
          if(page > 0)
            vector.addElement("\u041F\u0440\u0435\u0434\u044B\u0434\u0443\u0449\u0438\u0439");
          vector.addElement("\u0420\u044F\u0434\u043E\u043C");
          String menu[] = new String[vector.size()];
          for(int i = 0; i < menu.length; i++)
            menu[i] = (String)vector.elementAt(i);

          // The labels built here are matched by string equality in the ChoiceList branch below,
          // so the two lists must use identical text.
          openDialog(UiDraw.createListMenu(menu, 0, this, true));
        }
        return;
      }
      // If command 2 arrives with no dialog open, it leaves the chain and does nothing.
      if(((Button)component).getCommand() == 2)
      {
        if(getDialog() != null)
        {
          childDialog.closeWindow();
          return;
        }
      } else
      if(((Button)component).getCommand() == 3)
      {
        if(messageInput != null)
        {
          messageInput.setSelected(true);
          return;
        }
      } else
      if(((Button)component).getCommand() == 4)
      {
        // The kick goes to the selected row's name. childDialog here is the confirmation alert
        // opened by the removal item.
        canvas.send(Protocol.kickMember(getSelectedName()), false);
        childDialog.closeWindow();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
        return;
      } else
      if(((Button)component).getCommand() == 5)
      {
        childDialog.closeWindow();
        return;
      } else
      if(((Button)component).getCommand() == 6)
      {
        // Leaving closes the confirmation and this form, then opens the sent-request alert.
        canvas.send(Protocol.leaveClan(), false);
        childDialog.closeWindow();
        closeWindow();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
        return;
      } else
      if(((Button)component).getCommand() == 7)
      {
        childDialog.closeWindow();
        return;
      } else
      {
        // Reached by command 1 and by any command number not handled above.
        if(getDialog() != null)
        {
          childDialog.closeWindow();
          return;
        } else
        {
          closeWindow();
          return;
        }
      }
    } else
    if(component instanceof ChoiceList)
    {
      ChoiceList choiceGroup = (ChoiceList)component;
      // Menu choices are told apart only by their label text, including the rank names from the
      // appointment list compared at the end.
      String menuItem = choiceGroup.getItemText(choiceGroup.getSelectedIndex());
      if(menuItem.equals("\u0412\u0437\u0430\u0438\u043C\u043E\u0434\u0435\u0439\u0441\u0442\u0432\u0438\u0435"))
      {
        PlayerMenu menu = new PlayerMenu(canvas, getSelectedMemberId(), getSelectedName(), clan.getUserId(), clan);
        openDialog(menu);
      } else
      if(menuItem.equals("\u041D\u0430\u0437\u043D\u0430\u0447\u0435\u043D\u0438\u0435"))
      {
        closeDialog();
        // This item is only offered when the rank is 0 or 1. Rank 1 lists the two names below it
        // (ids 2 and 3); rank 0 lists all four names from index 0.
        byte level = clan.getRank();
        String items[];
        if(level == 1)
          items = (new String[] {
            rankNames[level + 1], rankNames[level + 2]
          });
        else
          items = (new String[] {
            rankNames[level], rankNames[level + 1], rankNames[level + 2], rankNames[level + 3]
          });
        openDialog(UiDraw.createListMenu(items, 0, this, true));
      } else
      if(menuItem.equals("Switch \u0437\u0430\u043F\u0440\u0435\u0442\u0438\u043B\u0438 \u0440\u0430\u0437\u043C\u0435\u0449\u0430\u0442\u044C"))
        openDialog(UiDraw.createListMenu(new String[] {
          "\u041A\u043B\u044F\u043F", "\u0423\u0434\u0430\u043B\u0438\u0442\u044C"
        }, 0, this, true));
      else
      if(menuItem.equals("\u041E\u0442\u043F\u0440\u0430\u0432\u0438\u0442\u044C \u043F\u043E \u044D\u043B\u0435\u043A\u0442\u0440\u043E\u043D\u043D\u043E\u0439 \u043F\u043E\u0447\u0442\u0435"))
      {
        closeDialog();
        EmailWindow emailWindow = new EmailWindow(true, getSelectedName(), 1, canvas);
        canvas.getScreen().setScreen(emailWindow);
      } else
      if(menuItem.equals("\u041F\u043E\u0434\u0440\u043E\u0431\u043D\u0430\u044F \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F \u043E \u043A\u043B\u0430\u043D\u0435"))
      {
        closeDialog();
        showLoading();
        // The loading alert stays up until showClanInfo calls closeDialog.
        canvas.send(Protocol.getClanInfo(clan.getClanId()), true);
      } else
      if(menuItem.equals("\u041C\u0430\u0441\u0441\u043E\u0432\u0430\u044F \u043F\u043E\u0447\u0442\u0430"))
      {
        closeDialog();
        EmailWindow emailWindow = new EmailWindow(true, "\u041C\u0430\u0441\u0441\u043E\u0432\u0430\u044F \u043F\u043E\u0447\u0442\u0430", 2, canvas);
        canvas.getScreen().setScreen(emailWindow);
      } else
      if(menuItem.equals("\u0423\u0434\u0430\u043B\u0435\u043D\u0438\u0435"))
      {
        closeDialog();
        // The confirmation's buttons carry commands 4 and 5, which the Button branch handles.
        AlertWindow alertWindow = new AlertWindow("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B, \u0447\u0442\u043E \u043F\u043E\u043B\u043E\u0436\u0438\u0442\u0435\u043B\u044C\u043D\u044B\u0445 \u0438\u0433\u0440\u043E\u043A\u043E\u0432 \u0432\u044B\u0433\u043D\u0430\u043B\u0438 \u0438\u0437 \u043A\u043B\u0430\u043D\u0430?", 2);
        alertWindow.setTimeout(-2);
        Button okButton = new Button("\u041E\u043A\u0435\u0439", this, 4);
        Button cancelButton = new Button("\u041E\u0442\u043C\u0435\u043D\u0438\u0442\u044C", this, 5);
        alertWindow.setButtons(okButton);
        alertWindow.setButtons(cancelButton);
        openDialog(alertWindow);
      } else
      if(menuItem.equals("\u0420\u044F\u0434\u043E\u043C"))
        changePage(true);
      else
      if(menuItem.equals("\u041F\u0440\u0435\u0434\u044B\u0434\u0443\u0449\u0438\u0439"))
        changePage(false);
      else
      if(menuItem.equals("\u041F\u043E\u043A\u0438\u043D\u0443\u0442\u044C \u043A\u043B\u0430\u043D"))
      {
        AlertWindow alertWindow;
        // Rank 0 gets a longer confirmation text than the other ranks.
        if(clan.getRank() == 0)
          alertWindow = new AlertWindow("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B, \u0447\u0442\u043E \u0445\u043E\u0442\u0438\u0442\u0435 \u0432\u044B\u0439\u0442\u0438 \u0438\u0437 \u043A\u043B\u0430\u043D\u0430? \u0415\u0441\u043B\u0438 \u0433\u043B\u0430\u0432\u0430 \u043A\u043B\u0430\u043D\u0430 \u0443\u0445\u043E\u0434\u0438\u0442 \u0438\u0437 \u043A\u043B\u0430\u043D\u0430,\u0442\u043E \u043A\u043B\u0430\u043D \u0440\u043E\u0441\u043F\u0443\u0441\u043A\u0430\u0435\u0442\u0441\u0430", 2);
        else
          alertWindow = new AlertWindow("\u0412\u044B \u0443\u0432\u0435\u0440\u0435\u043D\u044B, \u0447\u0442\u043E \u0445\u043E\u0442\u0438\u0442\u0435 \u0432\u044B\u0439\u0442\u0438 \u0438\u0437 \u043A\u043B\u0430\u043D\u0430?", 2);

        alertWindow.setTimeout(-2);
        Button okButton = new Button("\u041E\u043A\u0435\u0439", this, 6);
        Button cancelButton = new Button("\u041E\u0442\u043C\u0435\u043D\u0438\u0442\u044C", this, 7);
        alertWindow.setButtons(okButton);
        alertWindow.setButtons(cancelButton);
        openDialog(alertWindow);
      } else
      if(menuItem.equals("\u041F\u0430\u0442\u0438"))
      {
        canvas.send(Protocol.getMemberInfo(getSelectedMemberId()), false);
        closeDialog();
      } else
      if(menuItem.equals("\u041A\u043B\u044F\u043F"))
      {
        canvas.send(Protocol.changeMemberStatus(getSelectedName(), true), true);
        closeDialog();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
      } else
      if(menuItem.equals("\u0423\u0432\u0435\u0434\u043E\u043C\u043B\u0435\u043D\u0438\u0435 \u043E\u0431 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0438"))
      {
        Display display = canvas.getDisplay();
        // The current screen is captured so the listener can go back to it. The TextBox starts
        // with message and takes at most 100 characters.
        Displayable returnScreen = canvas.getDisplay().getCurrent();
        Command okCommand = new Command("\u041E\u043A\u0435\u0439", Command.OK, 1);
        Command cancelCommand = new Command("\u041E\u0442\u043C\u0435\u043D\u0438\u0442\u044C", Command.CANCEL, 2);
        TextBox nameInput = new TextBox("\u0423\u0432\u0435\u0434\u043E\u043C\u043B\u0435\u043D\u0438\u0435 \u043E\u0431 \u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u0438\u0438", message, 100, TextField.ANY);
        nameInput.addCommand(okCommand);
        nameInput.addCommand(cancelCommand);
        nameInput.setCommandListener(new GroupNameListener(this, okCommand, nameInput, returnScreen, cancelCommand));
        display.setCurrent(nameInput);
        // The menu is closed only after the display has switched to the TextBox.
        closeDialog();
      } else
      if(menuItem.equals("\u0423\u0434\u0430\u043B\u0438\u0442\u044C"))
      {
        canvas.send(Protocol.changeMemberStatus(getSelectedName(), false), true);
        closeDialog();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
      } else
      if(menuItem.equals(rankNames[0]))
      {
        // Each rank item sends the index of its position in rankNames, so reordering that array
        // changes which rank is requested.
        canvas.send(Protocol.setMemberRank(getSelectedName(), 0), false);
        closeDialog();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
      } else
      if(menuItem.equals(rankNames[1]))
      {
        canvas.send(Protocol.setMemberRank(getSelectedName(), 1), false);
        closeDialog();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
      } else
      if(menuItem.equals(rankNames[2]))
      {
        canvas.send(Protocol.setMemberRank(getSelectedName(), 2), false);
        closeDialog();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
      } else
      if(menuItem.equals(rankNames[3]))
      {
        canvas.send(Protocol.setMemberRank(getSelectedName(), 3), false);
        closeDialog();
        showMessage("\u0417\u0430\u043F\u0440\u043E\u0441 \u0431\u044B\u043B \u043E\u0442\u043F\u0440\u0430\u0432\u043B\u0435\u043D!");
      }
    }
  }

    private void changePage(boolean forward)
    {
        // page changes before the reply comes back; forward is stored so showMembers can undo an
        // empty forward step.
        this.forward = forward;
        if(forward)
            page++;
        else
            page--;
        // This request is sent with true as its second argument, while the constructor's is sent
        // with false.
        showLoading();
        canvas.send(Protocol.listClanMembers(clan.getClanId(), visibleRows, page), true);
    }

    private void showLoading()
    {
        // The timeout -2 is also used on the confirmation alerts. This alert stays open until a
        // later closeDialog, from showMembers or showClanInfo, dismisses it.
        AlertWindow alertWindow = new AlertWindow("\u0417\u0430\u0433\u0440\u0443\u0437\u043A\u0430 \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u0438 ...", true);
        alertWindow.setTimeout(-2);
        openDialog(alertWindow);
    }

    /**
     * All arrays must be at least names.length long, and every rankIds entry must be 0 to 3. Each
     * row has five cells, but only the first two get a colour.
     */
    public final void showMembers(String names[], int ids[], int values[], int rankIds[], boolean highlight[], int levels[], int scores[], long contributions[], int pageCount)
    {
        ColumnTable memberList = (ColumnTable)getChild(0);
        // An empty reply keeps the previous rows and arrays, and only undoes a forward page step.
        // Either way the loading alert is closed and focus returns to the table.
        if(names.length > 0)
        {
            this.levels = levels;
            this.scores = scores;
            this.pageCount = pageCount;
            memberList.clear();
            this.rankIds = rankIds;
            memberIds = ids;
            this.contributions = contributions;
            for(int i = 0; i < names.length; i++)
            {
                String row[] = new String[5];
                row[0] = names[i];
                row[1] = (new StringBuilder()).append("").append(values[i]).toString();
                row[2] = (new StringBuilder()).append("").append(rankNames[rankIds[i]]).toString();
                row[3] = (new StringBuilder()).append("").append(levels[i]).toString();
                row[4] = (new StringBuilder()).append("").append(scores[i]).toString();
                memberList.addRow(row);
                int color;
                if(highlight[i])
                    color = rowColors[0];
                else
                    color = rowColors[1];
                for(int index = 0; index < 2; index++)
                    memberList.setCellColor(i, index, color);
            }

            // For example, page 0 with pageCount 3 sets the label to "1/3" and centres it again
            // for its new width. A pageCount of 0 leaves the label as it was.
            if(this.pageCount > 0)
            {
                Label label = (Label)getChild(1);
                label.setText((new StringBuilder()).append(page + 1).append("/").append(this.pageCount).toString());
                label.setX((getWidth() - label.getWidth()) / 2);
            }
            // The first row's contribution is shown after each refresh.
            showContribution(0);
        } else
        if(forward)
            page--;
        closeDialog();
        setFocus(memberList);
    }

    private String getSelectedName()
    {
        ColumnTable memberList = (ColumnTable)getChild(0);
        // Cell 0 holds the name, as showMembers puts names[i] first in each row.
        String cells[] = memberList.getCells();
        return cells[0];
    }

    public final void showMessage(String text)
    {
        // Each call opens a new plain alert dialog.
        openDialog(new AlertWindow(text));
    }

    public final void showClanInfo(String clanName, String ownerName, int level, int count, String rating, int value, int challengeScore)
    {
        // The side margin is 1/30 of the canvas width. For example, 240 gives 8, so labels are 16
        // pixels narrower than the content width and start at x 16.
        int width = canvas.getWidth() / 30;
        closeDialog();
        TitledWindow clanInfoWindow = new TitledWindow("\u041F\u043E\u0434\u0440\u043E\u0431\u043D\u0430\u044F \u0438\u043D\u0444\u043E\u0440\u043C\u0430\u0446\u0438\u044F \u043E \u043A\u043B\u0430\u043D\u0435");
        clanInfoWindow.setStyle(-1);
        int y = 40;
        String lines[] = {
            (new StringBuilder()).append("\u041D\u0430\u0437\u0432\u0430\u043D\u0438\u0435 \u043A\u043B\u0430\u043D\u0430:").append(clanName).toString(), (new StringBuilder()).append("\u0413\u043B\u0430\u0432\u0430 \u043A\u043B\u0430\u043D\u0430:").append(ownerName).toString(), (new StringBuilder()).append("\u0421\u043E\u043A\u043B\u0430\u043D\u043E\u0432\u0446\u043E\u0432:").append(count).toString(), (new StringBuilder()).append("\u0423\u0440\u043E\u0432\u0435\u043D\u044C \u043A\u043B\u0430\u043D\u0430:").append(level).toString(), (new StringBuilder()).append("\u0422\u0435\u043A\u0443\u0449\u0438\u0439 \u043E\u043F\u044B\u0442:").append(value).append("/").append(challengeScore).toString(), (new StringBuilder()).append("\u0420\u0435\u0439\u0442\u0438\u043D\u0433 \u043A\u043B\u0430\u043D\u0430:").append(rating).toString(), "\u0421\u043E\u043E\u0431\u0449\u0435\u043D\u0438\u0435 \u0433\u043B\u0430\u0432\u044B"
        };
        Label labels[] = new Label[7];
        for(int i = 0; i < labels.length; i++)
        {
            labels[i] = new Label(lines[i]);
            labels[i].setWidth(clanInfoWindow.getContentWidth() - (width << 1));
            // The last label is a heading, centred by measuring its text; the others are
            // left-aligned after the margin.
            if(i == labels.length - 1)
                labels[i].setX((canvas.getWidth() - Fonts.font.stringWidth("\u0421\u043E\u043E\u0431\u0449\u0435\u043D\u0438\u0435 \u0433\u043B\u0430\u0432\u044B")) / 2);
            else
                labels[i].setX(width + 8);
            labels[i].setY(y);
            clanInfoWindow.addChild(labels[i]);
            // y builds up the label heights, so the message block starts right under the last
            // label.
            y += labels[i].getHeight();
        }

        // The message block fills the height left below the labels, minus the footer and an
        // 8-pixel margin.
        messageInput = new TextBlock(clanInfoWindow.getContentWidth() - (width << 1), clanInfoWindow.getHeight() - y - TitledWindow.footerHeight - 8, message, 0xffffff);
        messageInput.setX(width + 8);
        messageInput.setY(y);
        // The hint label is added only when the message wraps to more than one line; the pound key
        // then sends command 3 to select the block.
        if(messageInput.getLineCount() > 1)
        {
            Label label = clanInfoWindow.createLabel("\u041D\u0430\u0436\u043C\u0438\u0442\u0435[#], \u0447\u0442\u043E\u0431\u044B \u043F\u0430\u043D\u0435\u043B\u044C", 21);
            clanInfoWindow.addChild(label);
        }
        clanInfoWindow.addChild(messageInput);
        // -7 on this window sends command 2, which closes it through onAction.
        clanInfoWindow.addHandler(-7, new Button("", this, 2));
        clanInfoWindow.addHandler(Canvas.KEY_POUND, new Button("", this, 3));
        openDialog(clanInfoWindow);
    }

    private int getSelectedMemberId()
    {
        ColumnTable memberList = (ColumnTable)getChild(0);
        // This fails while memberIds is still null, but the menu that calls it only opens once
        // data has arrived.
        return memberIds[memberList.getSelectedIndex()];
    }

    private void showContribution(int index)
    {
        // Indexes outside the stored contributions, or no data at all, are ignored.
        if(contributions == null || index < 0 || index >= contributions.length)
            return;
        ColumnTable memberList = (ColumnTable)getChild(0);
        ListRow row = memberList.getRowAt(index);
        // The contribution line is drawn from the row's position moved down 10 pixels.
        row.setY(row.getY() + 10);
        memberListView.showRow(row, (new StringBuilder()).append("\u0412\u043A\u043B\u0430\u0434:").append(contributions[index]).toString(), 0xffffff);
    }

  public final void onSelectionChanged(ItemSelector itemSelector, Vector vector)
  {
    Object obj;
    // When the first element is a String, it is parsed as the row index whose contribution to
    // show; other element types are ignored.
    if((obj = vector.firstElement()) instanceof String)
      showContribution(Integer.parseInt((String)obj));
  }

    /**
     * Gives other classes in the package access to the private canvas field.
     */
    static GameControl getCanvas(ClanMembersForm form)
    {
        return form.canvas;
    }
}
