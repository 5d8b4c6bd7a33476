package unnamed;

/**
 * Оформление интерфейса: рамки (Painter), шрифты с цветом (TextRenderer) и цвета по стилю окна,
 * части и состоянию.
 */
public final class Theme {

	private static Theme instance;

	/** Рамки окон: [стиль][0 - видно, 1 - скрыто диалогом]. */
	private final Painter[][] windowPainters = {
			{ new Painter(0x1e140c, 0x8c6e46), new Painter(0x140d08, 0x5a4630) },
			{ new Painter(0x2a1f14, 0xd2b478), new Painter(0x1c150e, 0x7a6848) },
			{ new Painter(0x101018, 0x6080a0), new Painter(0x0a0a10, 0x405060) } };

	/** Рамки элементов: [0 обычный, 1 в фокусе, 2 нажат, 3 недоступен]. */
	private final Painter[] partPainters = {
			new Painter(0x3c2d1e, 0x6e5a3c), new Painter(0x5a4628, 0xf0d28c),
			new Painter(0x7a5a30, 0xffffff), new Painter(0x2a2018, 0x4a3c2c) };

	/** Цвета текста по состоянию. */
	private static final int[] TEXT_COLORS = { 0xffffff, 0xffff80, 0xffd800, 0x808080 };

	/** Цвета по индексу темы. */
	private static final int[] COLORS = { 0xffffff, 0xffd800, 0x9a9a9a, 0x00ff00, 0xff4040, 0x40c0ff };

	private final TextRenderer[] renderers = new TextRenderer[TEXT_COLORS.length];

	private Theme() {
		for (int i = 0; i < renderers.length; i++) {
			renderers[i] = new TextRenderer(TEXT_COLORS[i], Fonts.font);
		}
	}

	/**
	 * Текущая тема.
	 */
	public static Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	/**
	 * Рамка окна стиля style; state 1 - окно закрыто диалогом.
	 */
	public final Painter getPainter(int style, int state) {
		Painter[] p = windowPainters[style >= 0 && style < windowPainters.length ? style : 0];
		return p[state == 1 ? 1 : 0];
	}

	/**
	 * Рамка элемента: state 0 обычный, 1 в фокусе, 2 нажат, 3 недоступен.
	 */
	public final Painter getPainter(int style, int part, int state) {
		return partPainters[state >= 0 && state < partPainters.length ? state : 0];
	}

	/**
	 * Шрифт с цветом для элемента в состоянии state.
	 */
	public final TextRenderer getRenderer(int style, int part, int state) {
		return renderers[state >= 0 && state < renderers.length ? state : 0];
	}

	/**
	 * То же, что getRenderer; null, если для стиля шрифта нет.
	 */
	public final TextRenderer findRenderer(int style, int part, int state) {
		return style < 0 ? null : getRenderer(style, part, state);
	}

	/**
	 * Шрифт по номеру: 0 белый, 1 выделенный, 2 жёлтый, 3 серый.
	 */
	public final TextRenderer getFont(int index) {
		return renderers[index >= 0 && index < renderers.length ? index : 0];
	}

	/**
	 * Цвет по индексу темы.
	 */
	public final int getColor(int index, int part, int state) {
		return COLORS[index >= 0 && index < COLORS.length ? index : 0];
	}
}
