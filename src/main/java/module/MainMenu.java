/*
 * Runs the game's main menu: seven items drawn from stacked image strips, either as a horizontal
 * carousel with side items or as a scrolling vertical list, chosen by the cover image width. start
 * must run before paint, because it loads the images and picks the default selection. Key
 * releases, taps and drags all end up in handleAction, which moves menuIndex around 0..6 with
 * wrap-around or confirms the current item. Confirming opens the account screen or GameLoader,
 * shows a settings, repair or help overlay, or finishes the app. While overlay is set, input goes
 * to it and it is painted on top. menuIndex is static, so the selection carries over to later menu
 * instances.
 */
package module;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.LoadListener;
import unnamed.Icons;
import unnamed.Window;
import unnamed.Component;
import unnamed.AlertWindow;
import unnamed.CanvasScreen;
import unnamed.ConnectionListener;
import unnamed.LocalStore;
import unnamed.Fonts;
import unnamed.ActionListener;
import unnamed.ItemFactory;
import unnamed.BaseScreen;
import unnamed.Message;
import unnamed.IoUtils;
import unnamed.ImageCache;
import unnamed.Button;
import unnamed.SettingsWindow;
import unnamed.TitledWindow;

/**
 * 游戏主菜单
 */
final public class MainMenu extends BaseScreen implements CanvasScreen, ConnectionListener, ActionListener, LoadListener {
	/**
	 * 画布引用 
	 */
	private GameControl display;
	/**
	 * 背景图像
	 */
	private Image coverImage;
	/**
	 * 菜单选项图像
	 */
	private Image menuStrip;
	/**
	 * 选中菜单选项图像
	 */
	private Image selectedStrip;
	/**
	 * 菜单箭头图像
	 */
	private Image arrowImage;
	/**
	 * 为 <b>true</b> 时,确认菜单项会先释放图像并进入 {@link GameLoader}
	 */
	private boolean needsLoading;
	/**
	 * 选中第3个菜单项时为 <b>true</b>,传给账户界面
	 */
	private boolean autoLogin;
	/**
	 * 是否使用竖型列表布局(背景宽度不为320时)
	 */
	private boolean verticalLayout;
	/**
	 * 帧计数
	 */
	private int tickCount = 0;
	/**
	 * 修复用的计数变量
	 */
	private int repairCountdown = 0;
	/**
	 * 当前选中的菜单项的索引
	 */
	private static int menuIndex = -1;
	/**
	 * 对话框
	 */
	private Window overlay;
	/**
	 * 自定义布局水平坐标修正值
	 */
	private int[] sideOffsets;
	/**
	 * 背景图像的坐标
	 */
	private int coverX, coverY;
	/**
	 * 菜单项绘制的坐标与显示范围
	 */
	private int menuTop, menuWidth;
	/**
	 * showFirst is the index of the item painted at menuTop, and showCount is how many rows are
	 * visible. paint sets both, and onPointerReleased reads them to turn a tap into an item index.
	 */
	private int showFirst, showCount;
	/**
	 * 菜单项的高度
	 */
	private int itemHeight = Fonts.defaultHeight;
	/**
	 * 帮助文本
	 */
	private String helpText = null;
	/**
	 * 拖动的Y坐标起点
	 */
	private int dragStartY = 0;
	/**
	 * 拖动的X坐标起点
	 */
	private int dragStartX = 0;

	/**
	 * 构造游戏主菜单
	 * @param display	游戏画布
	 * @param needsLoading	确认时是否先加载游戏配置
	 */
	public MainMenu(GameControl display, boolean needsLoading) {
		this.display = display;
		// Images are not loaded here, so paint cannot run until start has been called.
		this.needsLoading = needsLoading;
	}

	/**
	 * 显示连接与数据错误提示
	 * @param errorCode 错误代码
	 * @param content 错误描述内容
	 */
	public final void perform(int errorCode, String content) {
		/* 切换当前监听,并清除屏幕与事件监听*/
		display.setCanvasScreen(this);
		// These detach the menu from the base screen and connection listener slots that start
		// fills, so only the canvas-screen role stays while the alert is shown.
		display.setBaseScreen(null);
		display.setConnectionListener(null);
		/*显示错误内容*/
		String text;
		// Codes below 10 get a fixed message. Codes of 10 and above are resource failures whose
		// message ends with the code minus 10, so 14 shows 4.
		if (errorCode < 10) {
			if (errorCode == -2) {
				text = "\u0417\u0430\u043f\u0440\u043e\u0441 \u043d\u0435 \u043f\u043e\u043b\u0443\u0447\u0438\u043b \u043e\u0442\u0432\u0435\u0442\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0430";
			}
			else if (errorCode == -1) {
				text = "\u0421\u0435\u0442\u0435\u0432\u043e\u0435 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u0435 \u043f\u0440\u0435\u0440\u0432\u0430\u043b\u043e\u0441\u044c";
			}
			else if (errorCode == -3) {
				text = "\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u043e\u0435 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043e\u0448\u0438\u0431\u043a\u0430 \u0447\u0442\u0435\u043d\u0438\u044f";
			}
			else if (errorCode == -6) {
				text = "\u041d\u0435\u0432\u0435\u0440\u043d\u0430\u044f \u0437\u0430\u043f\u0438\u0441\u044c \u0447\u0438\u0441\u043b\u0430 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f";
			}
			else if (errorCode == -5) {
				text = "\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u043e\u0435 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043f\u043e\u043b\u043d\u0430";
			}
			else if (errorCode == -7) {
				text = "\u041b\u043e\u043a\u0430\u043b\u044c\u043d\u043e\u0435 \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u0435 \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e";
			}
			else if (errorCode == -4) {
				text = "\u041c\u0435\u0441\u0442\u043d\u044b\u0439 \u043c\u0430\u0433\u0430\u0437\u0438\u043d \u043d\u0435 \u043e\u0442\u043a\u0440\u043e\u0435\u0442\u0441\u044f";
			}
			else {
				// Any code below 10 that has no branch of its own, such as 0 or -8, gets this
				// default message.
				text = "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 \u043a \u0441\u0435\u0442\u0438 \u043d\u0435 \u0443\u0434\u0430\u0435\u0442\u0441\u044f";
			}
		}
		else {
			text = "\u0420\u0435\u0441\u0443\u0440\u0441 \u0437\u0430\u043f\u0440\u043e\u0441 \u043d\u0435 \u0443\u0434\u0430\u043b\u043e\u0441\u044c. \u041a\u043e\u0434 \u043e\u0448\u0438\u0431\u043a\u0438 =" + (errorCode - 10);
		}

		// Extra detail is appended after a comma only when a description was given.
		if (content != null) {
			text = text + ',' + content;
		}

		AlertWindow alertWindow = new AlertWindow(text, false);
		alertWindow.setStyle(0);
		// The alert replaces any overlay already showing, so later key and pointer input goes to
		// it.
		overlay = alertWindow;
	}

	/**
	 * 显示连接错误提示
	 * @param errorCode 错误代码
	 */
	public final void perform(int errorCode) {
		perform(errorCode, null);
	}

	/**
	 * 开始进入游戏
	 */
	public final void perform() {
		// Clearing needsLoading makes the next confirm go straight to the account screen.
		needsLoading = false;
		/* 进入账户界面*/
		display.setCanvasScreen(new LoginModule(display, autoLogin, menuIndex == 0 ? (byte) 2 : (byte) 0));
	}

	/**
	 * 加载主菜单背景图片与菜单箭头图像
	 */
	public final void loadCovers() {
		coverImage = ImageCache.loadImage("/ui/cover.png");
		arrowImage = ImageCache.loadImage("/ui/cov_0.png");
		// Only a cover exactly 320 wide uses the horizontal carousel. A 240- or 176-wide cover
		// gets the vertical list.
		verticalLayout = coverImage.getWidth() != 320;
	}

	/**
	 * 显示主菜单
	 */
	public final void start() {
		// This registration is what perform(int, String) later clears when it shows an error.
		display.setBaseScreen(this);
		display.setConnectionListener(this);

		loadCovers();
		// Each strip stacks eight rows of equal height: items 0 to 6, plus row 7, which replaces
		// item 2 when there is no login. A 256-pixel-high strip gives itemHeight 32.
		menuStrip = ImageCache.loadImage("/text1.png");
		selectedStrip = ImageCache.loadImage("/text2.png");
		/* 菜单项的宽度*/
		menuWidth = menuStrip.getWidth();
		/* 菜单项的高度*/
		itemHeight = menuStrip.getHeight() / 8;
		/* 是否指定要显示的菜单项 若未指定 则根据游戏账户信息判断默认选中菜单项*/
		if (menuIndex < 0) {
			// The default is chosen only while the static index is still -1. With no login it
			// picks item 0, which opens the account screen in mode 2. Otherwise it picks item 2,
			// which sets autoLogin.
			if (LoginModule.login.equals("")) {
				menuIndex = 0;
			}
			else {
				menuIndex = 2;
			}
		}
		display.playSound("MAIN_MENU");
		// The help text is read at most once per instance. On failure it becomes an empty string,
		// so the help window can still append it.
		if (helpText == null) {
			try {
				helpText = ItemFactory.readText(display, "/help.dat");
			}
			catch (Throwable th) {
				helpText = "";
				IoUtils.logError(th, "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u0440\u0438 \u0447\u0442\u0435\u043d\u0438\u0438 \u0441\u043f\u0440\u0430\u0432\u043e\u0447\u043d\u043e\u0439 \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438");
			}
		}
	}

	/**
	 * 设置对话框
	 */
	public final void setScreen(Window overlay) {
		this.overlay = overlay;
	}

	/**
	 * 清除对话框
	 */
	public final void clearScreen() {
		overlay = null;
	}

	/**
	 * 处理按键事件，若{@link #overlay} 不为 <b>null</b>，则将按键事件交给 {@link #overlay}处理。
	 */
	public final void onKeyPressed(int key) {
		// Presses only reach the overlay. Menu navigation happens in onKeyReleased.
		if (overlay != null) {
			// State 1 marks a press for the overlay. With no overlay, presses do nothing.
			overlay.setKeyState(key, 1, true);
		}
	}

	/**
	 * 处理按键事件，若{@link #overlay} 不为 <b>null</b>，则将按键事件交给 {@link #overlay}处理，
	 * 否则将根据按键计算出游戏动作交给 handleAction 处理。
	 */
	public final void onKeyReleased(int key) {
		if (overlay != null) {
			// The release goes only to the overlay and returns, so the menu selection cannot move
			// while a window is open.
			overlay.setKeyState(key, 0, true);
			return;
		}
		/*处理按键事件*/
		handleAction(display.getGameAction(key));
	}

	/**
	 * 处理游戏动作
	 */
	private void handleAction(final int gameAction) {
		// FIRE confirms the current item, and nothing happens while Icons.enabled is false.
		if (gameAction == Canvas.FIRE) {
			// When Icons.enabled is false, FIRE is ignored, though arrow keys still move the
			// selection.
			if (!Icons.enabled) {
				return;
			}

			// Items 0 to 2 go to the account screen. Only item 2 sets autoLogin, and only item 0
			// passes mode 2 (registration).
			switch (menuIndex) {
				case 0:
				case 1:
				case 2:
					autoLogin = menuIndex == 2;

					/* 需要先加载游戏配置 释放菜单图像*/
					if (needsLoading) {
						// The images are dropped before the loader takes over. Because paint
						// dereferences them, this instance must run start or loadCovers again
						// before it is painted.
						coverImage = null;
						menuStrip = null;
						selectedStrip = null;
						arrowImage = null;

						display.setCanvasScreen(new GameLoader(display, this));
						return;
					}

					/* 进入账户界面*/
					int mode = menuIndex == 0 ? 2 : 0;
					// Item 0 gives mode 2 and items 1 and 2 give mode 0, matching the mode that
					// perform() passes.
					display.setCanvasScreen(new LoginModule(display, autoLogin, (byte) mode));
					return;

				case 3:
					/*系统设置*/
					SettingsWindow settingsWindow = new SettingsWindow(display);
					settingsWindow.setTitle("\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 \u0441\u0438\u0441\u0442\u0435\u043c\u044b");
					// Settings open as an overlay over the menu instead of replacing the screen.
					overlay = settingsWindow;

					return;

				case 4:
					/*确认修复对话框*/
					AlertWindow alertWindow = new AlertWindow("\u0420\u0435\u043c\u043e\u043d\u0442, \u0432\u0441\u0435 \u0440\u0435\u0441\u0443\u0440\u0441\u044b \u043d\u0435\u043e\u0431\u0445\u043e\u0434\u0438\u043c\u043e \u0437\u0430\u043d\u043e\u0432\u043e \u0441\u043a\u0430\u0447\u0430\u0442\u044c \u0438\u0433\u0440\u0443, \u0432\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b?", 2);
					// Command 58 starts the repair and 55 closes the window; both are handled in
					// onAction.
					alertWindow.setButtons(new Button("\u041e\u043a\u0435\u0439", this, 58));
					alertWindow.setButtons(new Button("\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c", this, 55));

					overlay = alertWindow;
					return;

				case 5:
					// The help window stacks the client id, an optional timestamp, the fixed
					// contact text and the help file in one text block inside a group placed at
					// 8,40.
					TitledWindow window = new TitledWindow("Game Help");
					unnamed.ComponentGroup form = new unnamed.ComponentGroup(8, 40, window.getContentWidth(), window.getContentHeight());
					unnamed.TextBlock text = new unnamed.TextBlock(window.getContentWidth(), 130, "", 0xdac7b6);
					text.appendText(new StringBuffer().append("\u041a\u043b\u0438\u0435\u043d\u0442:").append(GameLoader.clientId).toString());
					if (GameLoader.timestamp != null) {
						text.appendText(new StringBuffer().append(":").append(GameLoader.timestamp).toString());
					}
					text.appendText("Sample Studio \u0438\u043d\u043a \u043f\u0440\u043e\u0438\u0437\u0432\u043e\u0434\u0441\u0442\u0432\u0430 \u2029 \u0421\u0435\u0440\u0432\u0438\u0441\u043d\u0430\u044f \u0441\u043b\u0443\u0436\u0431\u0430 \u0422\u0435\u043b:000-00000000 \u2029 \u2029 \u0421\u0435\u0440\u0432\u0438\u0441\u043d\u0430\u044f \u0441\u043b\u0443\u0436\u0431\u0430 \u042d\u043b\u0435\u043a\u0442\u0440\u043e\u043d\u043d\u0430\u044f \u043f\u043e\u0447\u0442\u0430:\u2029 support@studio.example \u2029 \u0441\u0430\u0439\u0442:\u2029 http://www.studio.example\u0412\u0435\u0440\u0441\u0438\u044f:1,33");
					text.appendText(helpText);
					// The height is set from the preferred height plus 4 before layout, so the
					// block is not clipped.
					text.setHeight(text.getPrefHeight() + 4);
					form.addChild(text);
					window.addChild(form);
					window.setFocusIndex(-1);
					// Key code -7 is tied to a close button with command 55, which onAction
					// handles by closing this window.
					window.addHandler(-7, new Button("", this, 55));
					window.layoutChildren();
					// The group's content height is set after layoutChildren and equals the text's
					// preferred height, which is the range it can scroll over.
					form.setContentHeight(text.getPrefHeight());
					overlay = window;
					return;

				case 6:
					// Item 6 exits with true. The quit after a repair passes false instead.
					display.finish(true);

			}
		}
		else {
			// Up and Left step back, and 0 wraps to 6.
			if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
				if (menuIndex > 0) {
					menuIndex--;
				}
				else {
					menuIndex = 6;
				}
				return;
			}

			// Down and Right step forward, and 6 wraps to 0. Any other game action is ignored.
			if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
				if (menuIndex + 1 < 7) {
					menuIndex++;
				}
				else {
					menuIndex = 0;
				}
			}
		}
	}

	/**
	 * Repeats and long presses are ignored, so holding a key moves the selection only once, on
	 * release.
	 */
	public final void onKeyRepeated(int keyCode) {
	}

	public final void onKeyLongPressed(int keyCode) {
	}

	public final void paint(Graphics g) {
		// The whole canvas is cleared to black, so any area the cover does not reach stays black.
		g.setColor(0);
		g.fillRect(0, 0, display.getWidth(), display.getHeight());

		// 背景图片的尺寸与左上角坐标
		int bgWidth = coverImage.getWidth();
		int bgHeight = coverImage.getHeight();
		// Subtraction binds before the shift, so this centres the cover. A 240-wide screen with a
		// 320-wide cover gives coverX -40, cropping 40 pixels on each side.
		coverX = display.getWidth() - bgWidth >> 1;
		coverY = display.getHeight() - coverImage.getHeight() >> 1;

		// 背景图片高度为1时贴顶显示
		if (bgHeight == 1) {
			// A cover only one pixel high is pinned to the top edge instead of being centred.
			coverY = 0;
		}

		ImageCache.drawImage(coverImage, g, coverX, coverY, 0);

		// 菜单项图像X坐标 使其位于中间的位置
		int itemX = (bgWidth - menuWidth >> 1) + coverX;
		// 首个可见的菜单项
		showFirst = 0;

		// 箭头的宽度和高度
		int arrowHeight = arrowImage.getHeight();
		int arrowWidth = arrowImage.getWidth();

		// 未登录时 第3项改用菜单图像的第8行
		int swappedItem = -1;
		if (LoginModule.login.equals("")) {
			// Only item 2 is ever swapped, and only while no login is stored.
			swappedItem = 2;
		}

		if (!verticalLayout) {
			// 横型列表菜单
			if (bgWidth == 320) {
				// Two side items are drawn on each side of the centred item, offset by 54 and 102
				// pixels. The selected row sits 148 pixels below the cover top.
				sideOffsets = new int[] { 54, 102 };

				// 菜单项变高偏移
				menuTop = 148 + coverY;
			} else {
				sideOffsets = new int[] { 120, 205 };

				// 菜单项变高偏移
				menuTop = 218 + coverY;
			}
			// Setting showFirst to the selection makes the selected-row formula below place it
			// exactly at menuTop.
			this.showFirst = menuIndex;

			// 绘制箭头
			ImageCache.drawImage(arrowImage, g, itemX - arrowWidth - 5, menuTop + (itemHeight - arrowHeight) / 2, 0);
			ImageCache.drawImage(arrowImage, g, itemX + menuWidth + 5, menuTop + (itemHeight - arrowHeight) / 2, 2);

			// 根据当前位置绘制两侧的菜单
			int nextIndex = menuIndex + 1 < 7 ? menuIndex + 1 : 0;
			// Example: with menuIndex 0, the right side shows items 1 and 2 and the left side
			// shows 6 and 5. Item 2 uses row 7 when logged out.
			int prevIndex = menuIndex > 0 ? menuIndex - 1 : 6;
			int dy = menuTop + itemHeight + 5;

			for (int i = 0; i < sideOffsets.length; i++) {
				// Each pass moves one step further from the selection and itemHeight+5 lower, so
				// side items fan out downward.
				ImageCache.drawRegion(menuStrip, g, 0, (nextIndex == swappedItem ? 7 : nextIndex) * itemHeight, menuWidth, itemHeight, itemX + (menuWidth / 2) + sideOffsets[i], dy);
				ImageCache.drawRegion(menuStrip, g, 0, (prevIndex == swappedItem ? 7 : prevIndex) * itemHeight, menuWidth, itemHeight, itemX - (menuWidth / 2) - sideOffsets[i], dy);
				nextIndex = nextIndex + 1 < 7 ? nextIndex + 1 : 0;
				prevIndex = prevIndex > 0 ? prevIndex - 1 : 6;
				dy += itemHeight + 5;
			}
			// A single visible row lets onPointerReleased tell the carousel apart from a list in
			// the tap checks that follow.
			showCount = 1;
		} else {

			// 竖型列表菜单
			int menuBottom = 0;
			// The list's vertical band depends on cover width and screen height. Widths other than
			// 240 or 176 get the 260 to 540 band.
			if (bgWidth == 240 && display.getHeight() >= 320) {
				menuTop = 140 + coverY;
				menuBottom = 310 + coverY;
			} else if (bgWidth == 240 && display.getHeight() < 320) {
				menuTop = 140 + coverY;
				menuBottom = 280 + coverY;
			} else if (bgWidth == 176) {
				menuTop = 90 + coverY;
				menuBottom = 200 + coverY;
			} else {
				menuTop = 260 + coverY;
				menuBottom = 540 + coverY;
			}

			// 扣除上下两个箭头后的可用高度
			int totalHeight = (menuBottom - menuTop) - arrowHeight - arrowHeight;

			// 同时显示菜单项的数量
			showCount = totalHeight / itemHeight;
			// 若能同时显示的数量小于菜单总数量, 则菜单项将移动. 为了使菜单项大体处于屏幕中间,所以同时重新计算其top
			if (showCount < 7) {
				// 要显示的菜单项的起点, 其中有边界判断
				int firstVisible = menuIndex + showCount > 7 ? 7 - showCount : menuIndex - (showCount / 2);
				// Example: with the band 140 to 310, arrows 10 high and itemHeight 32, 150 pixels
				// remain and four rows fit. menuIndex 5 gives 5+4>7, so the window starts at 3.
				// menuIndex 1 gives 1-2=-1, which is clamped to 0.
				if (firstVisible < 0) {
					firstVisible = 0;
				}
				showFirst = firstVisible;

				// 重新计算菜单Y坐标 其中增加了箭头高度
				menuTop += arrowHeight;
			} else {
				// When all seven fit, the list is capped at seven rows and centred in the spare
				// height.
				showCount = 7;
				// 使菜单项在可用高度内垂直居中
				menuTop += (totalHeight - (itemHeight * showCount)) / 2;
			}

			// 绘制箭头
			ImageCache.drawImage(arrowImage, g, itemX + ((menuWidth - arrowWidth) / 2), menuTop - arrowHeight, 0);
			// The second arrow sits just below the last visible row.
			ImageCache.drawImage(arrowImage, g, itemX + ((menuWidth - arrowWidth) / 2), menuTop + (itemHeight * showCount), 3);

			// 绘制菜单项
			for (int i = 0; i < showCount; i++) {
				// The selected row is skipped here because it is drawn afterwards from
				// selectedStrip.
				if (i + showFirst == menuIndex) {
					continue;
				}

				ImageCache.drawRegion(menuStrip, g, 0, (i + showFirst == swappedItem ? 7 : i + showFirst) * itemHeight, menuWidth, itemHeight, itemX, menuTop + i * itemHeight);
			}
		}

		// 绘制当前选中菜单
		ImageCache.drawRegion(selectedStrip, g, 0, (menuIndex == swappedItem ? 7 : menuIndex) * itemHeight, menuWidth, itemHeight, itemX, menuTop + (menuIndex - showFirst) * itemHeight);

		// 绘制版本号
		{
			g.setColor(0x665657);
			g.drawString("v1.33", display.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
		}

		if (overlay != null) {
			// The overlay is painted last, so it covers the menu.
			overlay.paintAll(g);
		}
	}

	/**
	 * 每帧更新 处理修复倒计时
	 */
	public final void tick(long curTime) {
		// The countdown runs only after a repair is confirmed in onAction. It reaches zero on the
		// third tick.
		if (repairCountdown > 0) {
			repairCountdown--;
			if (repairCountdown == 0) {
				/* 修复完成*/
				needsLoading = true;
				// Once local storage is cleared, needsLoading makes the next confirm go through
				// GameLoader again.
				LocalStore.clearAll();

				AlertWindow alert = new AlertWindow("\u0420\u0435\u043c\u043e\u043d\u0442 \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u043e\u0439\u0442\u0438 \u0432 \u0438\u0433\u0440\u0443!", 1);
				// Command 56 makes onAction finish the app with false.
				alert.setButtons(new Button("\u041e\u043a\u0435\u0439", this, 56));
				overlay = alert;
			}
		}
		tickCount++;
	}

	/**
	 * 对话框按钮点击事件的处理
	 */
	public final void onAction(Component component) {
		// Anything other than a Button, or a command not listed, is ignored.
		if (component instanceof Button) {
			Button button = (Button) component;
			switch (button.getCommand()) {
				case 58:
					/* 开始修复*/
					AlertWindow waitWindow = new AlertWindow("\u0420\u0435\u043c\u043e\u043d\u0442 \u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435 ...");
					waitWindow.setTimeout(-2);
					// The wait window replaces the confirmation window as the overlay while the
					// countdown runs.
					overlay = waitWindow;
					// The repair finishes three ticks after it is confirmed. tick then clears
					// LocalStore, sets needsLoading and offers the quit button (56).
					repairCountdown = 3;
					return;

				case 55:
					// Command 55 closes whichever window holds the button. It is used both by the
					// repair Cancel button and by the help window's close handler.
					component.getWindow().closeWindow();

					return;

				case 56:
					display.finish(false);
					return;
			}
		}
	}

	/**
	 * 处理触屏点击
	 */
	public final boolean onPointerReleased(int x, int y) {
		// While an overlay is shown, the release goes only to it, and the menu selection does not
		// change.
		if (overlay != null) {
			overlay.onPointerPressed(x, y);
		} else {
			// These checks guard the division by itemHeight and skip taps before paint has set
			// showCount.
			if (itemHeight > 0) {
				if (showCount > 0) {
					// 竖型列表
					if (verticalLayout) {
						// 若位于菜单可点击范围内
						if (y >= menuTop) {
							// Example: with menuTop 150 and itemHeight 32, y=220 gives row 2. With
							// showFirst 3 that selects item 5 and confirms it. The row just past
							// the list, where the bottom arrow sits, steps down.
							int index = (y - menuTop) / itemHeight;
							// 若第几项则相当按击确定按钮
							if (index < showCount) {
								menuIndex = index + showFirst;
								handleAction(Canvas.FIRE);
							} else if (index == showCount) {
								handleAction(Canvas.DOWN);
							}
						} else if (y >= menuTop - itemHeight) {
							// A tap within one row height above the list, over the top arrow,
							// steps up.
							handleAction(Canvas.UP);
						}
						return true;
					}

					// 横型列表
					if (y >= menuTop && y <= menuTop + itemHeight) {
						// itemLeft is the left edge of the centred item. Taps within four gaps to
						// either side of it step the selection; taps on the item itself confirm it.
						int itemLeft = (display.getWidth() - menuWidth) / 2;
						if (x < itemLeft) {
							// Only taps within four gaps outside the centred item count. Taps
							// farther to the side fall through to no action.
							if (x > itemLeft - (Fonts.gap << 2)) {
								handleAction(Canvas.UP);
							}
						} else if (x > itemLeft + menuWidth) {
							if (x < itemLeft + menuWidth + (Fonts.gap << 2)) {
								handleAction(Canvas.DOWN);
							}
						} else {
							handleAction(Canvas.FIRE);
						}
						return true;
					}

					int nextIndex = menuIndex + 1 < 7 ? menuIndex + 1 : 0;
					int prevIndex = menuIndex > 0 ? menuIndex - 1 : 6;
					int dy = menuTop + itemHeight + 5;
					// dx is the horizontal start of the centred item taken from the screen width,
					// and the side boxes are measured from it as in paint.
					int dx = display.getWidth() - menuWidth >> 1;
					// This walks the side rows in the same order and spacing as paint: next items
					// to the right, previous items to the left, each pair itemHeight+5 lower.
					for (int i = 0; i < sideOffsets.length; i++) {
						if (y >= dy && y <= dy + itemHeight) {
							int halfWidth = menuWidth / 2;
							// A tap on a right-hand item selects that following item and confirms
							// it at once.
							if (x >= dx + halfWidth + sideOffsets[i] && x <= dx + halfWidth + sideOffsets[i] + menuWidth) {
								menuIndex = nextIndex;
								handleAction(Canvas.FIRE);
								return true;
							}
							if (x >= dx - halfWidth - sideOffsets[i] && x <= dx - halfWidth - sideOffsets[i] + menuWidth) {
								menuIndex = prevIndex;
								handleAction(Canvas.FIRE);
							}
							// A tap in a side row's height that misses both items still ends the
							// search, so lower rows are not tested.
							return true;
						}
						nextIndex = nextIndex + 1 < 7 ? nextIndex + 1 : 0;
						prevIndex = prevIndex > 0 ? prevIndex - 1 : 6;
						dy += itemHeight + 5;
					}
				}
			}
		}
		return true;
	}

	/**
	 * 记录按下的坐标
	 */
	public final boolean onPointerPressed(int x, int y) {
		if (overlay != null) {
			overlay.onPointerMoved(x, y);
		}
		// The press point is the origin for onPointerDragged, and it is recorded even while an
		// overlay is shown.
		dragStartY = y;
		dragStartX = x;

		return true;
	}

	/**
	 * 拖动切换菜单项
	 */
	public final boolean onPointerDragged(int x, int y) {
		if (overlay != null) {
			overlay.onPointerDragged(x, y);
		} else {
			if (itemHeight > 0) {
				int dx = x - dragStartX;
				int dy = y - dragStartY;

				// When horizontal movement dominates, it replaces the vertical one, so a rightward
				// swipe steps forward like a downward one.
				if (Math.abs(dx) > Math.abs(dy)) {
					dy = dx;
				}

				// Each itemHeight of travel takes one step and resets the origin. With itemHeight
				// 32, a 70-pixel drag spread over several events takes two steps.
				if (dy >= itemHeight) {
					handleAction(Canvas.DOWN);
					dragStartY = y;
					dragStartX = x;
				} else if (dy <= -itemHeight) {
					handleAction(Canvas.UP);
					dragStartY = y;
					dragStartX = x;
				}
			}
		}

		return true;
	}

	/**
	 * Messages, hiding, connection loss and layout changes need no handling while the menu is
	 * current.
	 */
	public final void onMessage(Message object) {
	}

	public final void onHide() {
	}

	/** A connection failure while the menu is current is shown like a loading error. */
	public final void onError(int code) {
		// perform(code) replaces any open overlay with the error alert and detaches the menu's
		// listeners.
		perform(code);
	}

	public final void onConnectionLost() {
	}

	public final void onLayoutChanged() {
	}


}
