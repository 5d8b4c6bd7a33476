package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Mail window for reading, composing and service mail. Mode 2 sends service mail to a fixed
 * sender, mode 1 composes with attachments, money and collect, and any other mode reads a received
 * message.
 */
public final class EmailWindow extends Window2 implements ActionListener2, CommandListener {
  private GameCanvas canvas;
  private int mode = 0;
  private Displayable previousDisplayable;
  private Form editForm;
  private Command confirmCommand;
  private Command backCommand;
  private TextField contentField;
  private TextField recipientField;
  private TextField subjectField;
  private MailDraft draft;
  public static int currentIndex = 0;
  public static int maxErrors = 0;
  private boolean editingReply = false;
  private Label readingLabel;
  private Label nameLabel;
  private Label headerLabel;
  private Label extraMoneyLabel;
  private Label extraBonusLabel;
  private Label collectLabel;
  private Label attachmentLabel;
  private Label helpLink;
  private ActionMenu attachmentList;
  private ListLine contentArea;

  public EmailWindow(boolean isReply, String from, int mode, GameCanvas canvas) {
    super(0, 0, canvas.getWidth(), canvas.getHeight());
    // Captured before the edit form is shown, so Confirm and Back can return to this screen.
    previousDisplayable = getScreen().getDisplay().getCurrent();
    editForm = null;
    draft = GameState.getInstance().currentDraft;
    this.canvas = canvas;
    this.mode = mode;

    setTitle("Электронная почта содержание");
    title = "Электронная почта содержание";
    kind = "EmailWindow:mailcontent";
    setLayoutMode(2);

    editForm = new Form("Изменить письма");
    confirmCommand = new Command("Подтверждать", Command.OK, 1);
    backCommand = new Command("Вернуться раз", Command.BACK, 1);
    recipientField = new TextField("Кому:", "", 12, TextField.ANY);
    subjectField = new TextField("Название:", "", 12, TextField.ANY);
    contentField = new TextField("Содержание:", "", 150, TextField.ANY);
    editForm.addCommand(confirmCommand);
    editForm.addCommand(backCommand);
    // In mode 2 the recipient is fixed, so the form shows the sender as plain text instead of an
    // editable field.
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
    readingLabel.setOffsetY(40);
    addChild(readingLabel);

    headerLabel = new Label("");
    headerLabel.setPadding(8);
    headerLabel.setWidthLimit(getContentWidth());
    headerLabel.setActive(false);
    addChild(headerLabel);

    nameLabel = new Label("");
    nameLabel.setPadding(8);
    nameLabel.setWidthLimit(getContentWidth());
    nameLabel.setActive(false);
    addChild(nameLabel);

    extraMoneyLabel = new Label("");
    extraMoneyLabel.setPadding(8);
    extraMoneyLabel.setWidthLimit(getContentWidth());
    extraMoneyLabel.setActive(false);
    addChild(extraMoneyLabel);

    extraBonusLabel = new Label("");
    extraBonusLabel.setPadding(8);
    extraBonusLabel.setWidthLimit(getContentWidth());
    extraBonusLabel.setActive(false);
    addChild(extraBonusLabel);

    collectLabel = new Label("");
    collectLabel.setPadding(8);
    collectLabel.setWidthLimit(getContentWidth());
    collectLabel.setActive(false);
    addChild(collectLabel);

    attachmentLabel = new Label("Приложение:");
    attachmentLabel.setPadding(8);
    attachmentLabel.setActive(false);
    addChild(attachmentLabel);

    attachmentList = new ActionMenu(draft.attachments, null, this);
    attachmentList.setMode(6);
    attachmentList.setStyle(1);
    // Padding includes the label height so the list lines up beside the "Приложение:" label.
    attachmentList.setPadding(8 + attachmentLabel.getHeight());
    attachmentList.setActive(false);
    addChild(attachmentList);

    contentArea = new ListLine(getContentWidth(), 0);
    contentArea.setPadding(8);
    contentArea.setActive(false);
    addChild(contentArea);

    helpLink = addLabel("Нажмите[#], чтобы панель", helpOffset);
    helpLink.setActive(false);
    addChild(helpLink);

    // True for both composing modes. The header then shows the recipient and attachments offer
    // "Отменить". False shows the sender instead.
    refreshDisplay(mode != 0);
    // Key codes -6 and -5 both open the action menu through command 5, and -7 maps to command 55.
    addHandler(-6, new Button("", this, 5));
    addHandler(-5, new Button("", this, 5));
    addHandler(-7, new Button("", this, 55));
    clearFocus();

    // A reply skips the reading view and opens the editor straight away.
    if (isReply) {
      editingReply = true;
      if (from != null) {
        recipientField.setString(from);
      }
      getScreen().getDisplay().setCurrent(editForm);
    }
  }

  private void sendMail() {
    if (mode == 2) {
      // Service mail carries only subject and content, with no attachments, money or collect.
      canvas.send(Protocol.createServiceMail((byte) -1, draft.subject, draft.content), false);
    } else {
      // The attachment indices follow the same order as draft.attachmentCounts, and the server
      // receives both lists side by side.
      ListCell[] listCells = draft.attachments.getItems();
      int[] attachments = new int[listCells.length];
      for (int i = 0; i < attachments.length; i++) {
        attachments[i] = listCells[i].index;
      }
      canvas.send(Protocol.createSendMail(draft.recipient, draft.subject, draft.content, draft.attachmentCounts, attachments, draft.extraMoney, draft.collect), false);
    }
    // Sending always starts a fresh draft, so the next message does not resend these attachments
    // or amounts.
    resetDraft();
  }

  public void onAction(Component component) {
    if (component instanceof Button) {
      switch (((Button) component).getCommand()) {
        case 5:
          String[] labels;
          if (mode == 2) {
            labels = new String[]{
                    "Отправить по электронной почте", "Редакционный комментарий"
            };
          } else if (mode == 1) {
            labels = new String[]{
                    "Отправить по электронной почте", "Редакционный комментарий", "Дополнительные реквизиты", "Дополнительные деньги", "Собирать",
            };
          } else {
            GameState gameState = GameState.getInstance();
            MailMessage mailMessage = gameState.getCurrentMessage();
            String reply;
            // Both labels lead to the same delete confirmation. Only the wording changes, based on
            // the message's unread count.
            if (mailMessage == null || mailMessage.unread <= 0) {
              reply = "Мусор";
            } else {
              reply = "Возвращение по электронной почте";
            }
            labels = new String[]{
                    "Инфа", "Выдержка вложения", "Ответить Mail", reply
            };
          }
          getWindow().openDialog(UiDraw.createListMenu(labels, 51, this, true));
          break;
        case 6:
          MailMessage message = GameState.getInstance().getCurrentMessage();
          if (message != null) {
            canvas.send(Protocol.createDeleteMail(message.id), false);
            GameState.getInstance().messages.removeElementAt(GameState.getInstance().messageIndex);
            // Keeps messageIndex inside the shortened list. If the last message is removed, it
            // moves back one, and it becomes -1 once the list is empty.
            if (GameState.getInstance().messageIndex >= GameState.getInstance().messages.size()) {
              GameState.getInstance().messageIndex--;
            }
          }

          // Finds the list window by its title so it can reload without the deleted message.
          EmailListWindow emailListWindow = (EmailListWindow) UiDraw.findFormItem(getParentDialog(), "Список адресатов");
          if (emailListWindow != null) {
            emailListWindow.messageList.reset();
          }
          closeWindow();
          break;
        case 53:
          closeDialog();
          break;
        case 55:
          // The first press only clears the attachment selection. A further press throws the draft
          // away and closes the window.
          if (slotCursor.getPressCount() == 1) {
            slotCursor.setState(0);
            attachmentList.clearSelection();
          } else {
            resetDraft();
            closeWindow();
          }
          break;
        case 8: //发送邮件
        {
          sendMail();
          closeWindow();
        }
        break;
        case 7:
          closeDialog();
          break;
        case 51:
          closeDialog();
          break;
        case 0:
          contentArea.setWrap(true);
          break;
        case 1:
        {
          try {
            // Non-numeric input shows an alert. A zero or negative amount is stored but hidden,
            // because refreshDisplay only shows values above 0.
            draft.extraMoney = Integer.parseInt(UiDraw.inputField.getText());
            refreshDisplay(true);
          } catch (Exception e) {
            openDialog(new AlertWindow("Ошибки при вводе данных", true));
          }
          closeDialog();
        }
        break;
        case 2: //收集
        {
          try {
            draft.collect = Integer.parseInt(UiDraw.inputField.getText());
            refreshDisplay(true);
          } catch (Exception e) {
            openDialog(new AlertWindow("Ошибки при вводе данных", true));
          }
          closeDialog();
        }
        break;
        case 4:
        {
          ItemSource fromDatabase = GameSession.getInstance().getPlayer().getCurrentView();
          // Attaches exactly one unit of the item at currentIndex.
          draft.addAttachment(fromDatabase, currentIndex, 1);
          refreshDisplay(true);
        }
        break;
        case 3:
        {
          try {
            int money = Integer.parseInt(UiDraw.inputField.getText());
            // The quantity may not exceed maxErrors. On rejection the input dialog stays open so
            // the value can be entered again.
            if (money <= maxErrors) {
              draft.addAttachment(GameSession.getInstance().getPlayer().getCurrentView(), currentIndex, Integer.parseInt(UiDraw.inputField.getText()));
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
    } else if (component instanceof ChoiceGroup2) {
      String menuKey = ((ChoiceGroup2) component).getItemAt(((ChoiceGroup2) component).getSelectedIndex());
      // Menu choices are matched by their visible text, so these strings must stay identical to
      // the labels built for command 5.
      if (menuKey.equals("Отправить по электронной почте")) {
        if (draft.extraMoney > 0) {
          AlertWindow alertWindow = new AlertWindow(
                  "Это сообщение представлены золотые почты, вы уверены, что отправить"
                          + draft.extraMoney
                          + "Монеты"
                          + draft.recipient
                          + "Он?", 2);
          alertWindow.addButton(new Button("Нет", this, 7));
          alertWindow.addButton(new Button("Быть", this, 8));
          alertWindow.setTimeout(1);
          addChild(alertWindow);
        } else {
          sendMail();
          closeWindow();
        }
      } else if (menuKey.equals("Редакционный комментарий")) {
        getScreen().getDisplay().setCurrent(editForm);
        closeDialog();
      } else if (menuKey.equals("Дополнительные реквизиты")) {
        closeDialog();
        KnapsackWindow knapsackWindow = new KnapsackWindow(GameSession.getInstance().getPlayer(), "Вставьте пунктов", 5, canvas);
        knapsackWindow.owner = EmailWindow.this;
        openDialog(knapsackWindow);
      } else if (menuKey.equals("Дополнительные деньги")) {
        openDialog(UiDraw.createDialog(1, EmailWindow.this, "Дополнительные деньги", canvas));
      } else if (menuKey.equals("Собирать")) {
        // The dialog's result comes back through command 2.
        openDialog(UiDraw.createDialog(2, EmailWindow.this, "Другие средств, причитающихся", canvas));
      } else if (menuKey.equals("Ответить Mail")) {
        String recipient = draft.sender;
        resetDraft();
        recipientField.setString(recipient);
        mode = 1;
        editingReply = true;
        getScreen().getDisplay().setCurrent(editForm);
        closeDialog();
      } else if (menuKey.equals("Мусор") || menuKey.equals("Возвращение по электронной почте")) {
        AlertWindow alertWindow = new AlertWindow(
                "Вы действительно хотите удалить сообщение?"
                        + (draft.attachments.getCount() == 0 && draft.extraMoney == 0 ? "" : "Сообщения с вложениями! ! !"), 2);
        alertWindow.addButton(new Button("Нет", EmailWindow.this, 7));
        alertWindow.addButton(new Button("Быть", EmailWindow.this, 6));
        alertWindow.setTimeout(1);
        addChild(alertWindow);
      } else if (menuKey.equals("Инфа")) {
        attachmentList.showInfo();
        attachmentList.clearSelection();
        closeDialog();
      } else if (menuKey.equals("Выдержка вложения")) {
        canvas.send(Protocol.createTakeAttachment(GameState.getInstance().getCurrentMessage().id), false);
        closeDialog();
      }
    }
  }

  public boolean isItemSelectable(ListCell item) {
    return false;
  }

  public Object getItemValue(ListCell item) {
    Item2 i = Database.instance.getItem(item.itemId);

    // Cells with itemId -1 are empty slots and have no value.
    if (i == null || item.itemId == -1) {
      return null;
    }

    // When no details are cached, they are requested from the server. The item is still returned
    // at once, before the details arrive.
    if (DetailCache.entries.get(i) == null) {
      canvas.send(Protocol.createItemInfoRequest(i.getId()), false);
    }
    return i;
  }

  public void handleMenuChoice(ItemList source, int index, String key) {
    if (key.equals("Инфа")) {
      attachmentList.showInfo();
    } else if (key.equals("Отменить")) {
      //从草稿中移除附件
      ItemSource itemSource = GameSession.getInstance().getPlayer().getCurrentView();
      // Clears the attached flag so the item can be picked again from the knapsack.
      itemSource.getItems()[index].attached = false;
      draft.attachments.removeAt(index);
      draft.attachmentCounts[index] = -1;
      getDraft().reset();
    }
  }

  public String getItemLabel(ListCell item) {
    return null;
  }

  public void refreshDisplay(boolean isReading) {
    if (draft != null) {
      int yOffset;
      if (isReading) {
        headerLabel.setText("Цели:" + draft.recipient);
      } else {
        if (draft.sender == null) {
          headerLabel.setText("Пусто");
        } else {
          headerLabel.setText("От:" + draft.sender);
        }
      }
      headerLabel.setActive(true);
      headerLabel.setOffsetY(40);
      yOffset = 40 + nameLabel.getTextOffset();

      if (draft.subject == null) {
        nameLabel.setText("Пусто");
      } else {
        nameLabel.setText("Название:" + draft.subject);
      }

      nameLabel.setActive(true);
      nameLabel.setOffsetY(yOffset);
      yOffset += nameLabel.getTextOffset();

      if (draft.attachments.getCount() > 0) {
        attachmentLabel.setOffsetY(yOffset);
        if (isReading) {
          attachmentList.labels = new String[]{
                  "Инфа", "Отменить"
          };
        } else {
          attachmentList.labels = new String[]{
                  "Инфа"
          };
        }
        attachmentList.setItems(draft.attachments);
        attachmentList.setOffsetY(yOffset);
        // The attachment row is as tall as the taller of the label and the list, and the shorter
        // one is centred in it. With a label of 20 and a list of 30, the label moves down 5 and
        // yOffset grows by 30.
        if (attachmentLabel.getTextOffset() > attachmentList.getTextOffset()) {
          attachmentList.setOffsetY(yOffset + (attachmentLabel.getTextOffset() - attachmentList.getTextOffset()) / 2);
          yOffset += attachmentLabel.getTextOffset();
        } else {
          attachmentLabel.setOffsetY(yOffset + (attachmentList.getTextOffset() - attachmentLabel.getTextOffset()) / 2);
          yOffset += attachmentList.getTextOffset();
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
        extraMoneyLabel.setOffsetY(yOffset);
        yOffset += extraMoneyLabel.getTextOffset();
      } else {
        extraMoneyLabel.setActive(false);
      }

      if (draft.extraBonus > 0) {
        extraBonusLabel.setText("Дополнительные свитка:" + draft.extraBonus);
        extraBonusLabel.setActive(true);
        extraBonusLabel.setOffsetY(yOffset);
        yOffset += extraBonusLabel.getTextOffset();
      } else {
        extraBonusLabel.setActive(false);
      }

      if (draft.collect > 0) {
        if (isReading) {
          collectLabel.setText("Сбор:" + draft.collect);
        } else {
          collectLabel.setText("Сумма к оплате:" + draft.collect);
        }
        collectLabel.setActive(true);
        collectLabel.setOffsetY(yOffset);
        yOffset += collectLabel.getTextOffset();
      } else {
        collectLabel.setActive(false);
      }

      contentArea.setOffsetY(yOffset);
      // The content area fills what is left above the help line. For example, a canvas 320 high
      // with yOffset 120 and helpOffset 20 gives 320 - 120 - 8 - 20 = 172.
      contentArea.setHeight(canvas.getHeight() - yOffset - 8 - helpOffset);
      if (draft.content == null) {
        contentArea.setText("Нет контента");
      } else {
        contentArea.setText(draft.content);
      }

      contentArea.setScrollable(true);
      contentArea.reset();
      contentArea.setColor(0xdac7b6);
      (new StringBuffer()).append("getTotalPage() = ").append(contentArea.getPageCount()).toString();
      // "#" pages the content only when it spans more than one page. Removing the handler
      // otherwise stops an old one from staying after a refresh.
      if (contentArea.getPageCount() > 1) {
        helpLink.setActive(true);
        addHandler(Canvas.KEY_POUND, new Button("", EmailWindow.this, 0));
      } else {
        helpLink.setActive(false);
        removeHandler(Canvas.KEY_POUND);
      }

      contentArea.setActive(true);
      readingLabel.setActive(false);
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
      // Recipient, subject and content are all required. An empty field keeps the form open behind
      // an alert that waits for dismissal.
      if (recipientField.getString().length() > 0 && contentField.getString().length() > 0 && subjectField.getString().length() > 0) {
        draft.recipient = recipientField.getString();
        draft.content = contentField.getString();
        draft.subject = subjectField.getString();
        getScreen().getDisplay().setCurrent(previousDisplayable);
        refreshDisplay(true);
      } else {
        Alert alert = new Alert("Ошибки при вводе данных");
        alert.setString("Пожалуйста, введите текст сообщения");
        alert.setTimeout(Alert.FOREVER);
        getScreen().getDisplay().setCurrent(alert, getScreen().getDisplay().getCurrent());
      }
    } else if (command == backCommand) {
      getScreen().getDisplay().setCurrent(previousDisplayable);
      // A window opened straight into the editor has nothing to show behind it, so Back closes it.
      if (editingReply) {
        closeWindow();
      }
    }
  }

  /**
   * Replaces the shared draft in GameState as well as this window's reference, and resets the
   * player's current item view.
   */
  private void resetDraft() {
    GameState.getInstance().currentDraft = new MailDraft();
    draft = GameState.getInstance().currentDraft;
    GameSession.getInstance().getPlayer().getCurrentView().reset();
  }
}
