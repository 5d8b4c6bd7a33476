package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.GameControl;

/**
 * Окно - компонент, хранящий свои дочки и задающий
 * распределение фокуса в них.
 */
public class Window extends ComponentGroup implements ItemSource, ActionListener, ListModel, TableListener {
	protected static GameControl screen;

	/** Дочерний диалог - Начиная отсюда, начинают проверяться флаги клавиш. */
	protected Window childDialog;

	/** Родительский диалог*/
	private Window parentDialog;

	/** Сфокусированный компонент в этом диалоге. */
	protected Component focus;

	/** Текущая область отсечения при отрисовке. */
	int transX;
	int transY;
	int clipWidth;
	int clipHeight;

	/** Стиль оформления окна, передаётся теме. */
	protected int style = 0;

	public String title = "";
	
	public String kind="Window";


	/**
	 * Состояния обрабатываемых клавиш. Для каждой клавиши 64 бита:
	 * младшие 32 бита - код клавиши, старшие - число нажатий.
	 */
	private long[] keyStates = new long[20];
	/** Число элементов в массиве keyStates. */
	private int keyCount;

	/** Время первого нажатия и последнего повтора клавиши. */
	private static long lastKeyTime, lastRepeatTime;

	public boolean modal = false;

	private LongHashtable handlers = new LongHashtable();

	private int[] offset;
	protected Component overlay;

	protected Window() {
	}

	public Window(int x, int y, int width, int height) {
		super(x, y, width, height);
	}

	/**
	 * Полноэкранное окно с заголовком.
	 */
	public Window(String title) {
		this(title, -1, -1);
	}

	/**
	 * Окно с заголовком во весь экран; anchorX/anchorY - левый верхний угол, -1 - от края экрана.
	 */
	public Window(String title, int anchorX, int anchorY) {
		super(anchorX < 0 ? 0 : anchorX, anchorY < 0 ? 0 : anchorY,
				screen.getWidth() - (anchorX < 0 ? 0 : anchorX << 1), screen.getHeight() - (anchorY < 0 ? 0 : anchorY << 1));
		this.title = title == null ? "" : title;
		this.hasTitle = true;
	}

	/**
	 * Полноэкранное окно с заголовком; modal - закрывает окна под собой.
	 */
	public Window(String title, boolean modal) {
		this(title, -1, -1);
		this.modal = modal;
	}
	
	public final int getKind(){
		return 8;
	}
	
	/**
	 * Число нажатий клавиши.
	 */
	public final int getPressCount(int event) {
		synchronized (keyStates) {
			// The upper 32 bits hold the press count. findKeyIndex inserts an unknown code with a
			// count of zero, so asking about a key never seen adds an entry and returns 0.
			return (int) (keyStates[findKeyIndex(event)] >> 32);
		}
	}

	/**
	 * Игровое действие для кода клавиши.
	 */
	public static int keyToAction(int keyCode) {
		return screen.getGameAction(keyCode);
	}

	/**
	 * @param event действие
	 * @param pressed состояние клавиши: -1 повтор, 0 отпущена, 1 нажата
	 * @param willDispatch желаемое состояние клавиши - выполнено/пропущено
	 * (второе может не совпасть с первым согласно фильтрам клавиш в диалоге).
	 */
	public final void setKeyState(int event, int pressed, boolean willDispatch) {
		// Key events always go to the deepest child dialog. Dialogs opened through openDialog or
		// replaceDialog take over their parent's keyStates array.
		Window dialog = this;
		while (dialog.childDialog != null) {
			dialog = dialog.childDialog;
		}

		synchronized (dialog.keyStates) {
			int keyIndex = dialog.findKeyIndex(event);

			switch (pressed) {
				case -1:
					// A repeat counts only while the key is held (count above zero), and each one
					// raises the count by one: 1, 2, 3. A repeat for a released key is never
					// dispatched.
					if ((dialog.keyStates[keyIndex] >> 32) <= 0) {
						willDispatch = false;
						break;
					}
					dialog.keyStates[keyIndex] = (dialog.keyStates[keyIndex] & 0xffffffffl) |
						(((dialog.keyStates[keyIndex] >> 32) + 1) << 32);
					break;
				case 0:
					// Release keeps the key code in the low 32 bits and zeroes the count.
					// Releasing a key that is not held is not dispatched.
					if ((dialog.keyStates[keyIndex] >> 32) <= 0) {
						willDispatch = false;
					}
					dialog.keyStates[keyIndex] = 0xffffffffl & dialog.keyStates[keyIndex];
					break;
				case 1:
					// A press always sets the count to exactly 1, even if the key was already
					// held.
					dialog.keyStates[keyIndex] = (dialog.keyStates[keyIndex] & 0xffffffffl) | (1l << 32);
					break;
				default:
					throw new IllegalArgumentException("Invalid key state");
			}
			if (willDispatch) {
				if (dialog.isKeyBlocked(dialog.keyStates[keyIndex])) {
					willDispatch = false;				
				}
			}
		
			if (willDispatch) {
				boolean handled = false;
				Button button;
				// A handler button for this key code consumes the press, repeat and release, so
				// focus never sees them. The button fires only on release.
				if ((button = (Button)dialog.handlers.get((int)dialog.keyStates[keyIndex])) != null) {
					if (pressed == 0) {
						button.fire();
					}
					handled = true;
				} else if (dialog.focus != null) {
					handled = dialog.focus.onKey(dialog.keyStates[keyIndex], keyToAction((int) dialog.keyStates[keyIndex]));
				}
				 if (!handled) {
					long time = System.currentTimeMillis();
					// Only a first press (count 1) restarts the timers. Later events, including a
					// release whose count is now 0, pass only 750 ms after the press and 200 ms
					// after the last dispatched repeat. With a press at 0 and repeats at 300, 800,
					// 900 and 1000, only 800 and 1000 are dispatched. The timers are static, so
					// all windows share them.
					if ((dialog.keyStates[keyIndex] >> 32) == 1) {
						lastKeyTime = time;
						lastRepeatTime = 0l;
					} else if (time - lastKeyTime < 750l || (time - lastRepeatTime < 200l)) { 
						dialog.onKeyIgnored(dialog.keyStates[keyIndex]);
						return;
					} else {
						lastRepeatTime = System.currentTimeMillis();
					}
					dialog.dispatchKey(dialog.keyStates[keyIndex]);
				}
			}			
			return;
		}
	}
	
	public final void releaseAllKeys(boolean willDispatch) {
		Window dialog = this;
		while (dialog.childDialog != null) {
			dialog = dialog.childDialog;
		}
		synchronized (dialog.keyStates) {
			for (int i = 0; i < dialog.keyCount; i++) {
				// Only keys with a nonzero press count are passed on.
				if ((dialog.keyStates[i] >> 32) != 0) {
					dialog.setKeyState((int) dialog.keyStates[i], 0, willDispatch);
				}
			}
		}
	}
	
	protected void dispatchKey(long event) {
		int action = keyToAction((int) event);
		// Only the four directional game actions move focus. Any other key is reported as ignored.
		if (action != Canvas.RIGHT && action != Canvas.DOWN && action != Canvas.LEFT && action != Canvas.UP) {
			onKeyIgnored(event);
		} else {
			// The search for the next target runs in the focused component's parent group, or in
			// the whole window when nothing has focus.
			ComponentGroup group = (focus == null) ? this : focus.parent;
			Component component = group.findFocusTarget(focus, action);
			if (component == null || component == focus) {
				onKeyIgnored(event);
				return;
			}
			setFocus(component);
		}
	}

	protected boolean isKeyBlocked(long event) {
		return false;
	}

	/**
	 * Событие клавиши не обработано ни фокусом, ни переключением фокуса.
	 */
	protected void onKeyIgnored(long event) {
	}

	/**
	 * Отобразить компонент.
	 */
	public final void paintAll(Graphics g) {
		Window dialog = this;
		while (true) {
			dialog.transX = g.getTranslateX();
			dialog.transY = g.getTranslateY();
			dialog.clipWidth = g.getClipWidth();
			dialog.clipHeight = g.getClipHeight() + 1;
			// A window is painted if it is the top of the chain. It is also painted if it is not
			// modal and its child is smaller than the screen in either dimension. A full-screen
			// child, or any child of a modal window, hides it.
			if (dialog.childDialog == null || ((dialog.childDialog.getHeight() < screen.getHeight() ||
				dialog.childDialog.getWidth() < screen.getWidth()) && !dialog.modal)) {
				dialog.paintClipped(g,dialog);
			}
			if (dialog.childDialog == null) {
				return;
			}
			dialog = dialog.childDialog;
		}
	}

	protected void paint(Graphics g, Window window) {
		Theme theme = Theme.getInstance();
		if (theme != null) {
			// Painter variant 1 is used when this window or an ancestor is hidden. openDialog
			// hides a window once a dialog covers it.
			Painter painter = isChainVisible() ? theme.getPainter(style, 0) : theme.getPainter(style, 1);
			painter.draw(this, g);
		}
		if (backgroundColor >= 0) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (frameColor >= 0) {
			g.setColor(frameColor);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		}
		super.paint(g, window);
		if (hasTitle) {
			paintTitle(g);
		}
		paintDecorations(g);
		if (childDialog == null) {
			DetailCache.paintOn(this, g);
		}
	}

	public final Window getWindow() {
		return this;
	}

	/**
	 * Открыть диалоговое окно поверх самого верхнего; оно разделяет
	 * состояние клавиш с этим окном.
	 */
	public final void openDialog(Window dialog) {
		Window current = this;
		while (true) {
			// Opening a window that is already anywhere in the chain is logged and refused, so the
			// chain cannot loop.
			if (dialog == current) {
				IoUtils.logError(new Exception("dialogOpen "+"设置自己为自己的子窗口--》错误"), current.title);
				return;
			}
			if (current.childDialog == null) {
				synchronized (current.keyStates) {
					synchronized (dialog.keyStates) {
						// The dialog shares the parent's key array by reference, so keys held when
						// it opens stay tracked. When findKeyIndex grows the array, it replaces it
						// only in the deepest dialog.
						dialog.keyStates = current.keyStates;
						dialog.keyCount = current.keyCount;
					}
				}
				// Hiding the parent makes canGainFocus false for all of its components until
				// closeDialog.
				current.setVisible(false);
				current.childDialog = dialog;
				dialog.parentDialog = current;
				return;
			}
			current = current.childDialog;
		}
	}

	public final void replaceDialog(Window dialog) {
		if (dialog == this) {
			IoUtils.logError(new Exception("dialogReplace "+"设置自己为自己的子窗口--》错误"), this.title);
			return;
		}
		// Any existing child is replaced without being closed.
		synchronized (keyStates) {
			synchronized (dialog.keyStates) {
				dialog.keyStates = keyStates;
				dialog.keyCount = keyCount;
			}
		}
		setVisible(false);
		childDialog = dialog;
		dialog.parentDialog = this;
	}

	/**
	 * Дочерний диалог, если есть.
	 */
	public final Window getDialog() {
		return childDialog;
	}
	
	public final void setDialog(Window dialog) {
		if (dialog == this) {
			IoUtils.logError(new Exception("setDialog "+"设置自己为自己的子窗口--》错误"), this.title);
			return;
		}
		childDialog = dialog;
	}

	/**
	 * Получение самого дальнего диалога.
	 */
	public final Window getTopDialog() {
		// Returns null, not this window, when there is no child dialog.
		Window current = this;
		while (current.childDialog != null) {
			if (current.childDialog.childDialog == null) {
				return current.childDialog;
			}
			current = current.childDialog;
		}
		return current.childDialog;
	}

	public final void closeDialog() {
		if (childDialog == null) {
			return;
		}
		// Deeper dialogs close first, so every level gets its visibility back.
		if (childDialog.childDialog != null) {
			childDialog.closeDialog();
		}
		synchronized (keyStates) {
			synchronized (childDialog.keyStates) {
				// The child may have added key codes to the shared array. Taking the larger count
				// keeps them inside this window's searched range.
				if (keyCount < childDialog.keyCount) {
					keyCount = childDialog.keyCount;
				}
			}
		}
		this.setVisible(true);
		childDialog = null;
	}

	public final void closeWindow() {
		// Closing a window with no parent takes it off the current screen, its own menus with it; a
		// dialog opened over a timed alert (a server dialog) stays, as the new top-level window or
		// as the dialog of the window under the alert.
		if (parentDialog == null) {
			CanvasScreen shown = screen.getScreen();
			shown.clearScreen();
			if (childDialog != null && this instanceof AlertWindow) {
				childDialog.parentDialog = null;
				shown.setScreen(childDialog);
			}
		} else if (childDialog != null && this instanceof AlertWindow) {
			parentDialog.childDialog = childDialog;
			childDialog.parentDialog = parentDialog;
		} else {
			parentDialog.closeDialog();
		}
	}

	public final Window getParentDialog() {
		return parentDialog;
	}

	public final Component getFocus() {
		return focus;
	}

	/**
	 * Поставить фокус на первый подходящий компонент.
	 */
	public final void clearFocus() {
		setFocus(findFocusTarget(null, Canvas.RIGHT));
	}

	/**
	 * Перестроить расположение и сбросить фокус.
	 */
	public final void reset() {
		layoutChildren();
		clearFocus();
	}

	/**
	 * Передать фокус компоненту с уведомлением старого и нового.
	 */
	public final void setFocus(Component component) {
		// A component that cannot take focus is ignored and the old focus stays. Null clears
		// focus. onFocusLost runs even when the same component is set again, but onFocusGained
		// runs only on a change. The new focus must have a parent.
		if (component == null || component.canGainFocus()) {
			Component prevFocus = focus;
			focus = component;
			if (prevFocus != null) {
				prevFocus.onFocusLost();
			}
			if (focus != null && focus != prevFocus) {
				focus.onFocusGained();
				ComponentGroup parent = focus.parent;
				parent.ensureVisible(focus.getSelf());
			}
		}
	}

	/** Найти место клавиши. */
	private final int findKeyIndex(int event) {
		Window dialog = this;
		while (dialog.childDialog != null) {
			dialog = dialog.childDialog;
		}
		synchronized (dialog.keyStates) {
			// Entries from 0 to keyCount are kept sorted by the low 32-bit key code, and this
			// binary search relies on that order. With codes -7, 35, 50, looking up 42 ends with
			// to = 2. 50 then shifts to index 3 and 2 is returned.
			int from = -1, to = dialog.keyCount;
			while (to - from > 1) {
				//два указателя
				int middle = (to + from) / 2;
				if ((int) dialog.keyStates[middle] < event) {//左指针向右移动
					from = middle;
				} else {//右指针向左移动
					to = middle;
				}
			}
			if (to != dialog.keyCount && (int) dialog.keyStates[to] == event) {
				return to;
			}

			// A full array grows by 20 entries.
			if (dialog.keyStates.length == dialog.keyCount) {
				long[] newKeyStates = new long[dialog.keyStates.length + 20];
				System.arraycopy(dialog.keyStates, 0, newKeyStates, 0, dialog.keyStates.length);
				dialog.keyStates = newKeyStates;
			}

			for (to = 0; to < dialog.keyCount; to++) {
				if (event < (int) dialog.keyStates[to]) {
					System.arraycopy(dialog.keyStates, to, dialog.keyStates, to + 1, dialog.keyCount - to);
					dialog.keyStates[to] = event;
					dialog.keyCount++;
					return to;
				}
			}
			dialog.keyStates[dialog.keyCount] = event;
			dialog.keyCount++;
			return dialog.keyCount - 1;
		}
	}

	public final void addHandler(int code, Button button) {
		handlers.put(code, button);
		// A parentless button is given this window as parent, so that getWindow on it resolves
		// here.
		if (button.parent == null) {
			button.parent = this;
		}
	}

	public final void clearHandler(int code) {
		handlers.remove(code);
	}

	public final void clearAll() {
		if (children != null) {
			children.removeAllElements();
		}
		if (handlers != null) {
			handlers.clear();
		}
	}

	/** Текущая ширина, но не меньше минимальной. */
	public int getContentWidth() {
		// 16 pixels are reserved for the frame: a width of 200 gives 184.
		return Math.max(getWidth(), getPreferredWidth()) - 16;
	}

	/**
	 * Текущая высота, но не меньше минимальной.
	 */
	public int getContentHeight() {
		return Math.max(getHeight(), getPreferredHeight()) - 16;
	}

	public static GameControl getScreen() {
		return screen;
	}

	/**
	 * Регистрация экрана.
	 */
	public static void setScreen(GameControl canvas) {
		screen = canvas;
	}

	public final void setStyle(int style) {
		this.style = style;
	}

	public final int getStyle() {
		return style;
	}

	public Object[] getItems(Object owner) {
		return null;
	}

	public Image getIcon(Object item) {
		return null;
	}

	public int getColor(Object item) {
		return 0;
	}

	public String getItemText(Object item) {
		return null;
	}

	public int getStyle(Object item) {
		return 0;
	}

	public void onAction(Component source) {
	}

	public void onSelectionChanged(ItemSelector list, Vector selected) {
	}

	public boolean onPointerPressed(int x, int y) {
		if (childDialog != null) {
			return childDialog.onPointerPressed(x, y);
		}
		if (overlay != null) {
			// The overlay and its offset are set only by onPointerMoved. Coordinates are moved
			// into the overlay's local space the same way as there.
			return overlay.onPointerPressed(x - offset[0] - overlay.getX(), y - offset[1] - overlay.getY());
		}

		// Нажатие вне окна - как нажатие клавиши -7.
		if (!containsPoint(x, y)) {
			// A tap outside the window is sent as a press and release of key -7, so it goes
			// through handlers and focus like a real key.
			setKeyState(-7, 1, true);
			setKeyState(-7, 0, true);
			return true;
		}

		return false;
	}

	public boolean onPointerDragged(int x, int y) {
		if (childDialog != null) {
			return childDialog.onPointerDragged(x, y);
		}
		if (overlay != null) {
			return overlay.onPointerDragged(x - offset[0] - overlay.getX(), y - offset[1] - overlay.getY());
		}

		return false;
	}

	public boolean onPointerMoved(int x, int y) {
		if (childDialog != null) {
			return childDialog.onPointerMoved(x, y);
		}
		// A new offset array is built on each move and kept with the overlay for later press and
		// drag events.
		int[] offset = new int[]{0, 0};
		Component hit = hitTest(x, y, offset);

		if (hit != null && hit != this) {
			overlay = hit;
			this.offset = offset;
			if (hit != focus) {
				setFocus(hit);
				// If the move gives focus to the component, the move is consumed. Otherwise the
				// component gets it.
				if (hit == focus) {
					return true;
				}
			}

			return hit.onPointerMoved(x - offset[0] - hit.getX(), y - offset[1] - hit.getY());
		} else {
			overlay = null;
			return false;
		}
	}

	public final String getPath() {
		Window window = this;
		StringBuffer buffer = new StringBuffer(300);
		// At most 10 levels of the chain are listed.
		for (int i = 0; window != null && i < 10; i++) {
			buffer.append(window.kind);
			buffer.append(window.title);
			Window next = window.childDialog;
			if (next != null) {
				buffer.append(":");
			}
			window = next;
		}
		return buffer.toString();
	}

	/** Высота полосы программных клавиш внизу экрана. */
	public static int footerHeight = 20;
	/** Ширина зоны программной клавиши. */
	public static int softKeyWidth = 48;
	/** Высота заголовка окна. */
	public static int titleHeight = 20;

	/** Рисовать ли заголовок (окна, созданные с заголовком). */
	protected boolean hasTitle;

	/** Внутренний отступ содержимого. */
	public int padding = 4;

	/**
	 * Регистрация экрана (то же, что setScreen).
	 */
	public static void setCanvas(GameControl canvas) {
		screen = canvas;
		if (canvas != null) {
			footerHeight = Math.max(20, Fonts.lineHeight + 6);
			titleHeight = Math.max(20, Fonts.lineHeight + 6);
			softKeyWidth = canvas.getWidth() / 5;
		}
	}

	/**
	 * Задать заголовок окна.
	 */
	public final void setTitle(String title) {
		this.title = title == null ? "" : title;
	}

	/**
	 * Задать внутренний отступ.
	 */
	public final void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * Поставить фокус на index-й компонент, способный его принять (кнопки диалога и т. п.); -1 снимает фокус.
	 */
	public final void setFocusIndex(int index) {
		Component c = null;
		for (int i = 0; i <= index; i++) {
			Component next = findFocusTarget(c, Canvas.RIGHT);
			if (next == null) {
				break;
			}
			c = next;
		}
		if (c != null || index < 0) {
			setFocus(c);
		}
	}

	/**
	 * Присоединить цепочку диалогов dialog после этого окна (после замены окна на месте).
	 */
	public final void relink(Window dialog) {
		if (dialog == this) {
			return;
		}
		childDialog = dialog;
		if (dialog != null) {
			dialog.parentDialog = this;
			setVisible(false);
		}
	}

	/**
	 * Создать (но не добавить) строку-подпись шириной содержимого у нижнего края окна; height - её
	 * высота, если больше высоты строки.
	 */
	public final Label createLabel(String text, int height) {
		int labelHeight = Math.max(height, Fonts.lineHeight + 4);
		Label label = new Label(text, padding, getHeight() - labelHeight, getContentWidth(), labelHeight);
		label.wrapText = false;
		return label;
	}

	/**
	 * Рисует заголовок окна.
	 */
	protected void paintTitle(Graphics g) {
		int h = titleHeight;
		g.setColor(0x3c2d1e);
		g.fillRect(1, 1, getWidth() - 2, h - 1);
		g.setColor(0x8c6e46);
		g.drawLine(1, h, getWidth() - 2, h);
		if (title != null && title.length() > 0) {
			Theme.getInstance().getRenderer(style, 0, 2).drawText(g, title, 0, 0, getWidth(), h, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** Подписи значков программных клавиш. */
	private static final String[] SOFT_KEY_LABELS = { "Ок", "Выбор", "Назад", "Отмена", "Меню", "Открыть", "Закрыть",
			"Да", "Нет", "Далее", "Купить", "Продать", "Войти", "Выход", "Ввод" };

	/**
	 * Рисует программную клавишу номер icon в прямоугольнике полосы (x, y) шириной softKeyWidth;
	 * frame - рисовать ли рамку.
	 */
	public static void drawSoftKey(Graphics g, int icon, int x, int y, boolean frame) {
		if (frame) {
			Theme.getInstance().getPainter(0, 0, 0).draw(x, y, softKeyWidth, footerHeight, g);
		}
		String label = icon >= 0 && icon < SOFT_KEY_LABELS.length ? SOFT_KEY_LABELS[icon] : "";
		Theme.getInstance().getFont(0).drawText(g, label, x, y, softKeyWidth, footerHeight, Graphics.HCENTER | Graphics.VCENTER);
	}

	/** Свои цвета окна (-1 - цвета темы). */
	private int backgroundColor = -1;
	private int frameColor = -1;
	private int focusColor = -1;
	/** Подпись правой программной клавиши (0 - клавиши не рисуются). */
	private int softKeyMode;

	/** Цвет фона окна. */
	public final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** Цвет рамки окна. */
	public final void setFrameColor(int color) {
		frameColor = color;
	}

	/** Цвет рамки вокруг компонента в фокусе. */
	public final void setFocusColor(int color) {
		focusColor = color;
	}

	/**
	 * Рисовать программные клавиши: левая - "Ок", правая - подпись номер mode (0 - не рисовать).
	 */
	public final void setSoftKeyMode(int mode) {
		softKeyMode = mode;
	}

	/**
	 * Последний ребёнок занимает всю высоту до полосы программных клавиш.
	 */
	public final void expandContent() {
		int n = getChildCount();
		if (n > 0) {
			Component last = getChild(n - 1);
			int h = getHeight() - last.getY() - footerHeight;
			if (h > 0) {
				last.setHeight(h);
			}
		}
	}

	/**
	 * Рамка фокуса и программные клавиши поверх содержимого.
	 */
	private void paintDecorations(Graphics g) {
		if (focusColor >= 0 && focus != null && isChainVisible()) {
			int fx = 0, fy = 0;
			Component c = focus;
			while (c != null && c != this) {
				fx += c.getX();
				fy += c.getY();
				if (c.parent instanceof ScrollArea) {
					fx += ((ScrollArea) c.parent).x;
					fy += ((ScrollArea) c.parent).y;
				}
				c = c.parent;
			}
			if (c == this) {
				g.setColor(focusColor);
				g.drawRect(fx - 1, fy - 1, focus.getWidth() + 1, focus.getHeight() + 1);
			}
		}
		if (softKeyMode != 0) {
			int y = getHeight() - footerHeight;
			drawSoftKey(g, 0, 0, y, false);
			drawSoftKey(g, softKeyMode, getWidth() - softKeyWidth, y, false);
		}
	}
}
