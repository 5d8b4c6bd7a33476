/*
 * Shows one mail message or composes a new one, using the shared draft held by the MailBox
 * singleton as its only data source. The constructor builds an LCDUI form for text entry and a
 * stack of labels, an attachment list and a content area. refreshDisplay lays these out from the
 * draft each time the draft changes. onAction handles two kinds of input: Button presses are told
 * apart by their integer command code, and picks from the pop-up menu are told apart by the item's
 * text. commandAction copies the form's text back into the draft, and sendMail or resetDraft then
 * replace that draft with a fresh one.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import module.GameControl;

public final class EmailWindow extends TitledWindow implements ItemGridListener, CommandListener {
  private GameControl canvas;
  /**
   * Chooses the menu and behaviour: 2 sends a service mail with no recipient field, 1 is full
   * composing, and any other value is reading.
   */
  private int mode = 0;
  /**
   * Captured at construction, before the edit form can be shown, so that confirming or leaving the
   * form returns to this window's screen.
   */
  private Displayable previousDisplayable;
  private Form editForm;
  private Command confirmCommand;
  private Command backCommand;
  private TextField contentField;
  private TextField recipientField;
  private TextField subjectField;
  private MailDraft draft;
  /**
   * Inventory slot that commands 3 and 4 attach from. It is static, so all instances share it.
   */
  public static int bagIndex = 0;
  /**
   * Upper bound checked by command 3 for the typed attachment quantity.
   */
  public static int maxQuantity = 0;
  /**
   * When set, the form's back command closes the whole window instead of returning to it.
   */
  private boolean editingReply = false;
  /** 1 while an attachment is picked: the first back press only clears it. */
  private int attachmentPicked;
  private Label readingLabel;
  private Label subjectLabel;
  private Label headerLabel;
  private Label extraMoneyLabel;
  private Label extraBonusLabel;
  private Label collectLabel;
  private Label attachmentLabel;
  private Label pageHint;
  private ActionMenu attachmentList;
  private TextBlock contentArea;

  public EmailWindow(boolean isReply, String from, int mode, GameControl canvas) {
    super(0, 0, canvas.getWidth(), canvas.getHeight());
    previousDisplayable = getScreen().getDisplay().getCurrent();
    editForm = null;
    // The window works on MailBox's own draft object, so every edit here changes what MailBox
    // holds until resetDraft replaces it.
    draft = MailBox.getInstance().draft;
    this.canvas = canvas;
    this.mode = mode;

    setTitle("Электронная почта содержание");
    title = "Электронная почта содержание";
    kind = "EmailWindow:mailcontent";
    setStyle(2);

    editForm = new Form("Изменить письма");
    confirmCommand = new Command("Подтверждать", Command.OK, 1);
    backCommand = new Command("Вернуться раз", Command.BACK, 1);
    // The recipient and subject fields accept at most 12 characters and the content field 150.
    recipientField = new TextField("Кому:", "", 12, TextField.ANY);
    subjectField = new TextField("Название:", "", 12, TextField.ANY);
    contentField = new TextField("Содержание:", "", 150, TextField.ANY);
    editForm.addCommand(confirmCommand);
    editForm.addCommand(backCommand);
    // In mode 2 the sender text is appended as a fixed string item, so the form has no recipient
    // input and commandAction skips that check.
    if (mode == 2) {
      editForm.append(from);
    } else {
      editForm.append(recipientField);
    }

    editForm.append(subjectField);
    editForm.append(contentField);
    editForm.setCommandListener(this);

    readingLabel = new Label("Читать почту ...");
    readingLabel.setPadding(8);
    readingLabel.setY(40);
    addChild(readingLabel);

    headerLabel = new Label("");
    headerLabel.setPadding(8);
    headerLabel.setWidth(getContentWidth());
    headerLabel.setActive(false);
    addChild(headerLabel);

    subjectLabel = new Label("");
    subjectLabel.setPadding(8);
    subjectLabel.setWidth(getContentWidth());
    subjectLabel.setActive(false);
    addChild(subjectLabel);

    extraMoneyLabel = new Label("");
    extraMoneyLabel.setPadding(8);
    extraMoneyLabel.setWidth(getContentWidth());
    extraMoneyLabel.setActive(false);
    addChild(extraMoneyLabel);

    extraBonusLabel = new Label("");
    extraBonusLabel.setPadding(8);
    extraBonusLabel.setWidth(getContentWidth());
    extraBonusLabel.setActive(false);
    addChild(extraBonusLabel);

    collectLabel = new Label("");
    collectLabel.setPadding(8);
    collectLabel.setWidth(getContentWidth());
    collectLabel.setActive(false);
    addChild(collectLabel);

    attachmentLabel = new Label("Приложение:");
    attachmentLabel.setPadding(8);
    attachmentLabel.setActive(false);
    addChild(attachmentLabel);

    // The list starts on the constructor's draft attachments; refreshDisplay hands it the current
    // draft's list again whenever that list is non-empty.
    attachmentList = new ActionMenu(draft.attachments, null, this);
    attachmentList.setMode(6);
    attachmentList.setStyle(1);
    attachmentList.setPadding(8 + attachmentLabel.getHeight());
    attachmentList.setActive(false);
    addChild(attachmentList);

    contentArea = new TextBlock(getContentWidth(), 0);
    contentArea.setPadding(8);
    contentArea.setActive(false);
    addChild(contentArea);

    // Only made visible by refreshDisplay when the content spans more than one page.
    pageHint = createLabel("Нажмите[#], чтобы панель", footerHeight);
    pageHint.setActive(false);
    addChild(pageHint);

    // Modes 1 and 2 get the composing layout, which shows the recipient and offers cancelling
    // attachments.
    refreshDisplay(mode != 0);
    // Two keys open the action menu (command 5) and one acts as back (command 55).
    addHandler(-6, new Button("", this, 5));
    addHandler(-5, new Button("", this, 5));
    addHandler(-7, new Button("", this, 55));
    clearFocus();

    // A reply opens straight into the edit form with the recipient prefilled when one is given.
    if (isReply) {
      editingReply = true;
      if (from != null) {
        recipientField.setString(from);
      }
      getScreen().getDisplay().setCurrent(editForm);
    }
  }

  /**
   * Mode 2 sends only subject and content. Otherwise each attachment cell's index, its backpack
   * slot, is collected in list order and sent with the counts, extra money and collect amount. The
   * draft is then reset so the next compose starts empty.
   */
  private void sendMail() {
    if (mode == 2) {
      canvas.send(Protocol.createServiceMail((byte) -1, draft.subject, draft.content), false);
    } else {
      ListCell[] listCells = draft.attachments.getItems();
      int[] attachments = new int[listCells.length];
      for (int i = 0; i < attachments.length; i++) {
        attachments[i] = listCells[i].index;
      }
      canvas.send(Protocol.createSendMail(draft.recipient, draft.subject, draft.content, draft.attachmentCounts, attachments, draft.extraMoney, draft.collect), false);
    }
    resetDraft();
  }

  /**
   * Button commands arrive as integer codes, while menu picks arrive as a ChoiceList whose
   * selected text is compared below. The labels built in case 5 must therefore match those strings
   * exactly.
   */
  public void onAction(Component component) {
    if (component instanceof Button) {
      switch (((Button) component).getCommand()) {
        case 5:
          String[] labels;
          // Mode 2 offers only send and edit, mode 1 adds the attachment, money and collect
          // entries, and reading offers info, take, reply and delete.
          if (mode == 2) {
            labels = new String[]{
                    "Отправить по электронной почте", "Редакционный комментарий"
            };
          } else if (mode == 1) {
            labels = new String[]{
                    "Отправить по электронной почте", "Редакционный комментарий", "Дополнительные реквизиты", "Дополнительные деньги", "Собирать",
            };
          } else {
            MailBox box = MailBox.getInstance();
            MailItem current = box.getCurrent();
            String deleteLabel;
            // Both labels lead to the same delete confirmation. Only the wording changes, based on
            // the message's attachment count.
            if (current == null || current.attachments <= 0) {
              deleteLabel = "Мусор";
            } else {
              deleteLabel = "Возвращение по электронной почте";
            }
            labels = new String[]{
                    "Инфа", "Выдержка вложения", "Ответить Mail", deleteLabel
            };
          }
          getWindow().openDialog(UiDraw.createListMenu(labels, 51, this, true));
          break;
        // Confirmed delete: tells the server, drops the message locally, then refreshes the mail
        // list window if it is open.
        case 6:
          MailItem message = MailBox.getInstance().getCurrent();
          if (message != null) {
            canvas.send(Protocol.createDeleteMail(message.id), false);
            MailBox.getInstance().messages.removeElementAt(MailBox.getInstance().currentIndex);
            // Keeps currentIndex inside the shortened list. If the last message is removed, it
            // moves back one, and it becomes -1 once the list is empty.
            if (MailBox.getInstance().currentIndex >= MailBox.getInstance().messages.size()) {
              MailBox.getInstance().currentIndex--;
            }
          }

          // The list window is found by its title, so this string must match the title that window
          // uses.
          EmailListWindow emailListWindow = (EmailListWindow) UiDraw.findDialogByTitle(getParentDialog(), "Список адресатов");
          if (emailListWindow != null) {
            emailListWindow.messageList.refresh();
          }
          closeWindow();
          break;
        case 53:
          closeDialog();
          break;
        // Back: with an attachment picked, the first press only clears the pick. Otherwise the
        // draft is discarded and the window closes.
        case 55:
          if (attachmentPicked == 1) {
            attachmentPicked = 0;
            attachmentList.reset();
          } else {
            resetDraft();
            closeWindow();
          }
          break;
        // The "Yes" button of the extra-money confirmation built in the ChoiceList branch.
        case 8: //发送邮件
        {
          sendMail();
          closeWindow();
        }
        break;
        // The "No" button of both confirmation alerts.
        case 7:
          closeDialog();
          break;
        case 51:
          closeDialog();
          break;
        // Bound to the # key by refreshDisplay only while the content has more than one page.
        case 0:
          contentArea.setWrap(true);
          break;
        case 1:
        {
          // Non-numeric text makes parseInt throw, which shows an error alert and leaves
          // extraMoney unchanged. A value of 0 or below is stored but hidden by refreshDisplay and
          // skips the send confirmation.
          try {
            draft.extraMoney = Integer.parseInt(UiDraw.numberField.getText());
            refreshDisplay(true);
          } catch (Exception e) {
            openDialog(new AlertWindow("Ошибки при вводе данных", true));
          }
          closeDialog();
        }
        break;
        case 2: //收集
        {
          // Same parsing as case 1. A collect amount of 0 or below is stored but not shown.
          try {
            draft.collect = Integer.parseInt(UiDraw.numberField.getText());
            refreshDisplay(true);
          } catch (Exception e) {
            openDialog(new AlertWindow("Ошибки при вводе данных", true));
          }
          closeDialog();
        }
        break;
        case 4:
        {
          ItemStore inventory = GameSession.getInstance().getPlayer().getInventory();
          // Attaches exactly one unit of the item at bagIndex.
          draft.addAttachment(inventory, bagIndex, 1);
          refreshDisplay(true);
        }
        break;
        case 3:
        {
          // For example, with maxQuantity 5, entering 0 or 6 gives the quantity alert, "3"
          // attaches three units and closes the dialog, and "abc" gives the data-entry alert.
          try {
            int quantity = Integer.parseInt(UiDraw.numberField.getText());
            // The quantity must be from 1 to maxQuantity. On rejection the input dialog stays open so
            // the value can be entered again.
            if (quantity > 0 && quantity <= maxQuantity) {
              draft.addAttachment(GameSession.getInstance().getPlayer().getInventory(), bagIndex, Integer.parseInt(UiDraw.numberField.getText()));
              refreshDisplay(true);
              closeDialog();
            } else {
              openDialog(new AlertWindow("Количество ошибок при вводе", true));
            }
          } catch (Exception e) {
            openDialog(new AlertWindow("Ошибки при вводе данных", true));
          }
        }
        break;
        default:
          break;
      }
    } else if (component instanceof ChoiceList) {
      String menuKey = ((ChoiceList) component).getItemText(((ChoiceList) component).getSelectedIndex());
      // Extra money above zero needs confirmation first. Its "No" button maps to case 7 and its
      // "Yes" button to case 8, which sends.
      if (menuKey.equals("Отправить по электронной почте")) {
        if (draft.extraMoney > 0) {
          AlertWindow alertWindow = new AlertWindow(
                  "Это сообщение представлены золотые почты, вы уверены, что отправить"
                          + draft.extraMoney
                          + "Монеты"
                          + draft.recipient
                          + "Он?", 2);
          alertWindow.setButtons(new Button("Нет", this, 7));
          alertWindow.setButtons(new Button("Быть", this, 8));
          alertWindow.setTimeout(-2);
          openDialog(alertWindow);
        } else {
          sendMail();
          closeWindow();
        }
      } else if (menuKey.equals("Редакционный комментарий")) {
        // Switches the device display to the LCDUI form. commandAction brings the view back.
        getScreen().getDisplay().setCurrent(editForm);
        closeDialog();
      } else if (menuKey.equals("Дополнительные реквизиты")) {
        closeDialog();
        // Opens the bag picker in its mode 5 with this window as its navigator.
        KnapsackWindow knapsackWindow = new KnapsackWindow(GameSession.getInstance().getPlayer(), "Вставьте пунктов", 5, canvas);
        knapsackWindow.navigator = EmailWindow.this;
        openDialog(knapsackWindow);
      } else if (menuKey.equals("Дополнительные деньги")) {
        // Cases 1 and 2 above read the entered number from UiDraw.numberField.
        openDialog(UiDraw.createDialog(1, EmailWindow.this, "Дополнительные деньги", canvas));
      } else if (menuKey.equals("Собирать")) {
        openDialog(UiDraw.createDialog(2, EmailWindow.this, "Другие средств, причитающихся", canvas));
      } else if (menuKey.equals("Ответить Mail")) {
        // The sender is saved before resetDraft replaces the draft that holds it. Switching to
        // mode 1 gives the compose menu, and editingReply makes back close the window.
        String recipient = draft.sender;
        resetDraft();
        recipientField.setString(recipient);
        mode = 1;
        editingReply = true;
        getScreen().getDisplay().setCurrent(editForm);
        closeDialog();
      } else if (menuKey.equals("Мусор") || menuKey.equals("Возвращение по электронной почте")) {
        // The warning is added when the draft has any attachment or nonzero money. The "Yes"
        // button leads to case 6.
        AlertWindow alertWindow = new AlertWindow(
                "Вы действительно хотите удалить сообщение?"
                        + (draft.attachments.getCount() == 0 && draft.extraMoney == 0 ? "" : "Сообщения с вложениями! ! !"), 2);
        alertWindow.setButtons(new Button("Нет", EmailWindow.this, 7));
        alertWindow.setButtons(new Button("Быть", EmailWindow.this, 6));
        alertWindow.setTimeout(-2);
        openDialog(alertWindow);
      } else if (menuKey.equals("Инфа")) {
        attachmentList.showInfo();
        attachmentList.reset();
        closeDialog();
      } else if (menuKey.equals("Выдержка вложения")) {
        // Sends a take-attachment request for the current message. The local draft is not changed
        // here.
        canvas.send(Protocol.createTakeAttachment(MailBox.getInstance().getCurrent().id), false);
        closeDialog();
      }
    }
  }

  /**
   * Every attachment cell can be selected.
   */
  public boolean isSelectable(ListCell cell) {
    return true;
  }

  /**
   * Returns null for an unknown template or a cell id of -1. Otherwise it asks the server for
   * details only when DetailCache has none, so repeated selection does not resend the request.
   */
  public Object selectItem(ListCell cell) {
    ItemTemplate item = Database.instance.find(cell.id);

    if (item == null || cell.id == -1) {
      return null;
    }

    if (DetailCache.cache.get(item) == null) {
      canvas.send(Protocol.createItemInfoRequest(item.getId()), false);
    }
    return item;
  }

  public void onItemAction(ActionMenu source, int index, String key) {
    if (key.equals("Инфа")) {
      attachmentList.showInfo();
    } else if (key.equals("Отменить")) {
      //从草稿中移除附件
      ItemStore inventory = GameSession.getInstance().getPlayer().getInventory();
      // Clears the attached flag of the backpack slot the item came from, so it can be picked
      // again from the knapsack. A cell cancelled before has no slot (-1).
      int slot = draft.attachments.getItems()[index].index;
      if (slot >= 0) {
        inventory.getItems()[slot].marked = false;
      }
      draft.attachments.removeAt(index);
      // The count slot is set to -1, not removed, so the counts array keeps its length while the
      // attachment list shrinks.
      draft.attachmentCounts[index] = -1;
      refreshDisplay(true);
    }
  }

  public String getItemText(ListCell cell) {
    return null;
  }

  /**
   * Stacks the visible widgets top-down from y 40. Each one that is shown advances yOffset by its
   * height, and hidden ones take no space. composing picks the recipient header, the cancellable
   * attachment menu and the collect wording. A null draft shows only the reading label.
   */
  public void refreshDisplay(boolean composing) {
    if (draft != null) {
      int yOffset;
      if (composing) {
        headerLabel.setText("Цели:" + draft.recipient);
      } else {
        if (draft.sender == null) {
          headerLabel.setText("Пусто");
        } else {
          headerLabel.setText("От:" + draft.sender);
        }
      }
      headerLabel.setActive(true);
      headerLabel.setY(40);
      // The header's step uses subjectLabel's height.
      yOffset = 40 + subjectLabel.getHeight();

      if (draft.subject == null) {
        subjectLabel.setText("Пусто");
      } else {
        subjectLabel.setText("Название:" + draft.subject);
      }

      subjectLabel.setActive(true);
      subjectLabel.setY(yOffset);
      yOffset += subjectLabel.getHeight();

      if (draft.attachments.getCount() > 0) {
        attachmentLabel.setY(yOffset);
        if (composing) {
          attachmentList.labels = new String[]{
                  "Инфа", "Отменить"
          };
        } else {
          attachmentList.labels = new String[]{
                  "Инфа"
          };
        }
        attachmentList.setItems(draft.attachments);
        attachmentList.setY(yOffset);
        // The shorter of label and list is centred against the taller, and the taller one sets the
        // step. For example, a label 20 high and a list 30 high put the label at yOffset + 5 and
        // advance yOffset by 30.
        if (attachmentLabel.getHeight() > attachmentList.getHeight()) {
          attachmentList.setY(yOffset + (attachmentLabel.getHeight() - attachmentList.getHeight()) / 2);
          yOffset += attachmentLabel.getHeight();
        } else {
          attachmentLabel.setY(yOffset + (attachmentList.getHeight() - attachmentLabel.getHeight()) / 2);
          yOffset += attachmentList.getHeight();
        }
        attachmentLabel.setActive(true);
        attachmentList.setActive(true);
      } else {
        attachmentLabel.setActive(false);
        attachmentList.setActive(false);
      }

      if (draft.extraMoney > 0) {
        extraMoneyLabel.setText("Дополнительные деньги:" + draft.extraMoney);
        extraMoneyLabel.setActive(true);
        extraMoneyLabel.setY(yOffset);
        yOffset += extraMoneyLabel.getHeight();
      } else {
        extraMoneyLabel.setActive(false);
      }

      if (draft.extraBonus > 0) {
        extraBonusLabel.setText("Дополнительные свитка:" + draft.extraBonus);
        extraBonusLabel.setActive(true);
        extraBonusLabel.setY(yOffset);
        yOffset += extraBonusLabel.getHeight();
      } else {
        extraBonusLabel.setActive(false);
      }

      if (draft.collect > 0) {
        if (composing) {
          collectLabel.setText("Сбор:" + draft.collect);
        } else {
          collectLabel.setText("Сумма к оплате:" + draft.collect);
        }
        collectLabel.setActive(true);
        collectLabel.setY(yOffset);
        yOffset += collectLabel.getHeight();
      } else {
        collectLabel.setActive(false);
      }

      contentArea.setY(yOffset);
      // The content area fills what is left above the help line. For example, a canvas 320 high
      // with yOffset 120 and footerHeight 20 gives 320 - 120 - 8 - 20 = 172.
      contentArea.setHeight(canvas.getHeight() - yOffset - 8 - footerHeight);
      if (draft.content == null) {
        contentArea.setText("Нет контента");
      } else {
        contentArea.setText(draft.content);
      }

      contentArea.setScrollable(true);
      contentArea.reset();
      contentArea.setColor(0xdac7b6);
      (new StringBuffer()).append("getTotalPage() = ").append(contentArea.getPageCount()).toString();
      // Paging is offered only for multi-page content. Otherwise the # handler is removed so it
      // cannot trigger case 0.
      if (contentArea.getPageCount() > 1) {
        pageHint.setActive(true);
        addHandler(Canvas.KEY_POUND, new Button("", EmailWindow.this, 0));
      } else {
        pageHint.setActive(false);
        clearHandler(Canvas.KEY_POUND);
      }

      contentArea.setActive(true);
      readingLabel.setActive(false);
      // Focus goes to the attachment list only when it can take focus, which is when it has been
      // made active with attachments.
      reset();
      if (attachmentList.isFocusable()) {
        setFocus(attachmentList);
      }
    } else {
      readingLabel.setActive(true);
    }
  }

  public void commandAction(Command command, Displayable displayable) {
    if (command == confirmCommand) {
      // Recipient (except in mode 2, whose form has none), subject and content are all required. An
      // empty field keeps the form open behind an alert that waits for dismissal.
      if ((mode == 2 || recipientField.getString().length() > 0) && contentField.getString().length() > 0 && subjectField.getString().length() > 0) {
        draft.recipient = recipientField.getString();
        draft.content = contentField.getString();
        draft.subject = subjectField.getString();
        // Copies the fields only after validation, returns to the window, and redraws in composing
        // layout.
        getScreen().getDisplay().setCurrent(previousDisplayable);
        refreshDisplay(true);
      } else {
        Alert alert = new Alert("Ошибки при вводе данных");
        alert.setString("Пожалуйста, введите текст сообщения");
        alert.setTimeout(Alert.FOREVER);
        getScreen().getDisplay().setCurrent(alert, getScreen().getDisplay().getCurrent());
      }
    } else if (command == backCommand) {
      // Leaving the form discards typed text because nothing is copied into the draft. When the
      // form was opened as a reply, the window closes too.
      getScreen().getDisplay().setCurrent(previousDisplayable);
      if (editingReply) {
        closeWindow();
      }
    }
  }

  /**
   * Replaces the shared draft in MailBox as well as this window's reference, and clears the
   * attachment marks in the player's bag.
   */
  private void resetDraft() {
    MailBox.getInstance().draft = new MailDraft();
    // The field must be rebound because sendMail, refreshDisplay and the handlers read the draft
    // through it, not through MailBox.
    draft = MailBox.getInstance().draft;
    GameSession.getInstance().getPlayer().getInventory().resetSelection();
  }
}
