package unnamed;

import module.GameControl;

/**
 * Окно пополнения счёта. Режим 0 - способы оплаты (канал, сумма, доп. выбор), режим 2 - карты
 * оплаты и SMS (тип, номинал или сумма в пределах [min,max] с шагом, номер и пароль карты).
 * Данные присылает сервер (showChargeChannels/showChargeCards); заказ уходит на сервер, ответ
 * приходит в handlePurchaseResult. Окно ищется по имени «Пополнить окно».
 */
public final class ChargeWindow extends Window2 {

	// ── режим 0: каналы оплаты ──
	public String[] channelNames = new String[0];
	public byte[] channelTypes = new byte[0];
	public String[] channelDescriptions = new String[0];
	/** Суммы канала строкой «a:b:c». */
	public String[] amountOptions = new String[0];
	/** Суммы канала: [подсказка, a, b, c]. */
	public String[][] amountChoices = new String[0][];
	public String[] extraOptions = new String[0];
	/** Доп. выбор канала: ["", x, y]. */
	public String[][] extraChoices = new String[0][];

	// ── режим 2: карты и SMS ──
	public String[] cardTypes = new String[0];
	public String[] cardNames = new String[0];
	public int[] cardIds = new int[0];
	/** Номиналы карт (уже в целых единицах). */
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

	/** Названия вариантов: каналы (режим 0) или карты, затем SMS (режим 2). */
	private String[] optionNames = new String[0];
	/** Суммы SMS от minAmount до maxAmount с шагом stepAmount. */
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

	/** Собирает списки вариантов из полей, заполненных сервером. */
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

	/** Создаёт поля окна; вызывается после initChoices. */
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

	/** Заполняет суммы, доп. выбор и описание для варианта index. */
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

	/** Отправляет заказ выбранного варианта и суммы. */
	private void order() {
		int index = optionChoice.getSelectedIndex();
		if (index < 0 || index >= optionNames.length) {
			return;
		}
		int amountIndex = amountChoice.getSelectedIndex();
		if (mode == 0) {
			// Пункт 0 сумм канала - подсказка «Выберите сумму».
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

	/** Показывает сообщение на millis миллисекунд. */
	public final void showTimedMessage(String text, int millis) {
		AlertWindow alert = new AlertWindow(text);
		alert.setTimeout(millis);
		openDialog(alert);
	}

	/** Заменяет список вариантов оплаты и выбирает selectedIndex. */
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
