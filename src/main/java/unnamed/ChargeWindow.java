package unnamed;

import module.GameControl;

/**
 * Account top-up window. Mode 0 - payment methods (channel, amount, extra choice), mode 2 - payment
 * cards and SMS (type, face value or amount within [min,max] by step, card number and password).
 * The server sends the data (showChargeChannels/showChargeCards); the order goes to the server, the reply
 * arrives in handlePurchaseResult. The window is looked up by the name «Пополнить окно».
 */
public final class ChargeWindow extends TitledWindow {

	// ── mode 0: payment channels ──
	public String[] channelNames = new String[0];
	public byte[] channelTypes = new byte[0];
	public String[] channelDescriptions = new String[0];
	/** Channel amounts as a string «a:b:c». */
	public String[] amountOptions = new String[0];
	/** Channel amounts: [hint, a, b, c]. */
	public String[][] amountChoices = new String[0][];
	public String[] extraOptions = new String[0];
	/** Extra channel choice: ["", x, y]. */
	public String[][] extraChoices = new String[0][];

	// ── mode 2: cards and SMS ──
	public String[] cardTypes = new String[0];
	public String[] cardNames = new String[0];
	public int[] cardIds = new int[0];
	/** Card face values (already in whole units). */
	public String[][] cardValueTable = new String[0][];
	public String[] smsTypes = new String[0];
	public String[] smsNames = new String[0];
	public int[] smsIds = new int[0];
	public int minAmount;
	public int stepAmount;
	public int maxAmount;
	public String[] hints = new String[0];
	public String[] notes = new String[0];

	private final GameControl canvas;
	private final byte mode;
	private final String accountName;
	private final String provider;

	/** Option names: channels (mode 0) or cards, then SMS (mode 2). */
	private String[] optionNames = new String[0];
	/** SMS amounts from minAmount to maxAmount by stepAmount. */
	private String[] smsAmounts = new String[0];

	private ChoiceField optionChoice;
	private ChoiceField amountChoice;
	private ChoiceField extraChoice;
	private TextInputItem cardNumber;
	private TextInputItem cardPassword;
	private TextBlock description;

	public ChargeWindow(String title, GameControl canvas, byte mode, String accountName, String channel, String provider) {
		super(title);
		this.title = "Пополнить окно";
		kind = "ChargeWindow";
		this.canvas = canvas;
		this.mode = mode;
		this.accountName = accountName;
		this.provider = provider;
		setStyle(2);
	}

	/** Builds the option lists from the fields filled by the server. */
	public final void initChoices() {
		if (mode == 0) {
			optionNames = channelNames;
		} else {
			optionNames = new String[cardNames.length + smsNames.length];
			System.arraycopy(cardNames, 0, optionNames, 0, cardNames.length);
			System.arraycopy(smsNames, 0, optionNames, cardNames.length, smsNames.length);
			int step = stepAmount > 0 ? stepAmount : 1;
			int count = maxAmount >= minAmount ? (maxAmount - minAmount) / step + 1 : 0;
			smsAmounts = new String[count];
			for (int i = 0; i < count; i++) {
				smsAmounts[i] = "" + (minAmount + i * step);
			}
		}
	}

	/** Creates the window fields; called after initChoices. */
	public final void buildLayout() {
		int width = getContentWidth() - 16;
		int rowHeight = Fonts.lineHeight + 4;
		int y = 40;
		Label account = new Label("Аккаунт: " + accountName + " (" + provider + ")", 8, y, width, rowHeight);
		addChild(account);
		y += rowHeight + 2;
		optionChoice = new ChoiceField(null, optionNames, this);
		place(optionChoice, y, width, rowHeight);
		y += rowHeight + 2;
		amountChoice = new ChoiceField(null, null, this);
		place(amountChoice, y, width, rowHeight);
		y += rowHeight + 2;
		if (mode == 0) {
			extraChoice = new ChoiceField(null, null, this);
			place(extraChoice, y, width, rowHeight);
			y += rowHeight + 2;
		} else {
			cardNumber = new TextInputItem("", 20, width, canvas);
			place(cardNumber, y, width, rowHeight);
			y += rowHeight + 2;
			cardPassword = new TextInputItem("", 20, width, canvas);
			cardPassword.setMasked(true);
			place(cardPassword, y, width, rowHeight);
			y += rowHeight + 2;
		}
		Button order = new Button("Пополнить", this, 1);
		order.setX(8);
		order.setY(y);
		addChild(order);
		y += order.getHeight() + 4;
		addChild(new Separator(y, getWidth()));
		y += 4;
		description = new TextBlock(width, Math.max(rowHeight, canvas.getHeight() - y - 8 - footerHeight), "", 0xdac7b6);
		description.setX(8);
		description.setY(y);
		addChild(description);
		addHandler(-7, new Button("", this, 55));
		selectOption(0);
		setFocus(optionChoice);
	}

	private void place(Component c, int y, int width, int height) {
		c.setX(8);
		c.setY(y);
		c.setWidth(width);
		c.setHeight(height);
		addChild(c);
	}

	/** Fills the amounts, extra choice and description for option index. */
	private void selectOption(int index) {
		if (index < 0 || index >= optionNames.length) {
			return;
		}
		amountChoice.clearItems();
		String text = "";
		if (mode == 0) {
			if (index < amountChoices.length) {
				amountChoice.addItems(amountChoices[index]);
			}
			extraChoice.clearItems();
			if (index < extraChoices.length) {
				extraChoice.addItems(extraChoices[index]);
			}
			extraChoice.setVisible(index < extraChoices.length && extraChoices[index].length > 1);
			if (index < channelDescriptions.length) {
				text = channelDescriptions[index];
			}
		} else if (index < cardNames.length) {
			if (index < cardValueTable.length) {
				amountChoice.addItems(cardValueTable[index]);
			}
			cardNumber.setVisible(true);
			cardPassword.setVisible(true);
			if (index < hints.length) {
				text = hints[index];
			}
		} else {
			amountChoice.addItems(smsAmounts);
			cardNumber.setVisible(false);
			cardPassword.setVisible(false);
			int sms = index - cardNames.length;
			if (sms < notes.length) {
				text = notes[sms];
			}
		}
		amountChoice.setSelectedIndex(0);
		description.setText(text);
	}

	/** Sends the order for the selected option and amount. */
	private void order() {
		int index = optionChoice.getSelectedIndex();
		if (index < 0 || index >= optionNames.length) {
			return;
		}
		int amountIndex = amountChoice.getSelectedIndex();
		if (mode == 0) {
			// Item 0 of the channel amounts is the hint «Выберите сумму».
			if (amountIndex <= 0) {
				showTimedMessage("Выберите сумму", 2000);
				return;
			}
			int amount = UiDraw.parseIntSafe(amountChoices[index][amountIndex]);
			byte type = index < channelTypes.length ? channelTypes[index] : 0;
			canvas.send(Protocol.recharge((byte) 0, type, amount, "", ""), false);
		} else if (index < cardNames.length) {
			String number = cardNumber.getText();
			String password = cardPassword.getText();
			if (number.length() == 0 || password.length() == 0) {
				showTimedMessage("Введите номер и пароль карты", 2000);
				return;
			}
			int amount = UiDraw.parseIntSafe(cardValueTable[index][amountIndex < 0 ? 0 : amountIndex]);
			canvas.send(Protocol.recharge((byte) 1, cardIds[index], amount, number, password), false);
		} else {
			int sms = index - cardNames.length;
			int amount = amountIndex >= 0 && amountIndex < smsAmounts.length ? UiDraw.parseIntSafe(smsAmounts[amountIndex]) : minAmount;
			canvas.send(Protocol.recharge((byte) 2, smsIds[sms], amount, "", ""), false);
		}
		showTimedMessage("Загрузка ...", 3000);
	}

	/** Shows a message for millis milliseconds. */
	public final void showTimedMessage(String text, int millis) {
		AlertWindow alert = new AlertWindow(text);
		alert.setTimeout(millis);
		openDialog(alert);
	}

	/** Replaces the payment option list and selects selectedIndex. */
	public final void setOptions(String[] channels, int selectedIndex) {
		optionNames = channels;
		if (mode == 0) {
			channelNames = channels;
		}
		if (optionChoice != null) {
			optionChoice.clearItems();
			optionChoice.addItems(channels);
			optionChoice.setSelectedIndex(selectedIndex);
			selectOption(selectedIndex);
		}
	}

	public final void onAction(Component c) {
		if (c == optionChoice) {
			selectOption(optionChoice.getSelectedIndex());
		} else if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 1:
				order();
				break;
			case 53:
				closeDialog();
				break;
			case 55:
				closeWindow();
				break;
			}
		}
	}
}
