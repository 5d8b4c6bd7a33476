package unnamed;

/**
 * UI theme: borders (Painter), fonts with color (TextRenderer) and colors by window style,
 * part and state.
 */
public final class Theme {

	private static Theme instance;

	/** Window borders: [style][0 - visible, 1 - covered by a dialog]. */
	private final Painter[][] windowPainters = {
			{ new Painter(0x1e140c, 0x8c6e46), new Painter(0x140d08, 0x5a4630) },
			{ new Painter(0x2a1f14, 0xd2b478), new Painter(0x1c150e, 0x7a6848) },
			{ new Painter(0x101018, 0x6080a0), new Painter(0x0a0a10, 0x405060) } };

	/** Element borders: [0 normal, 1 focused, 2 pressed, 3 disabled]. */
	private final Painter[] partPainters = {
			new Painter(0x3c2d1e, 0x6e5a3c), new Painter(0x5a4628, 0xf0d28c),
			new Painter(0x7a5a30, 0xffffff), new Painter(0x2a2018, 0x4a3c2c) };

	/** Text colors by state. */
	private static final int[] TEXT_COLORS = { 0xffffff, 0xffff80, 0xffd800, 0x808080 };

	/** Colors by theme index. */
	private static final int[] COLORS = { 0xffffff, 0xffd800, 0x9a9a9a, 0x00ff00, 0xff4040, 0x40c0ff };

	private final TextRenderer[] renderers = new TextRenderer[TEXT_COLORS.length];

	private Theme() {
		for (int i = 0; i < renderers.length; i++) {
			renderers[i] = new TextRenderer(TEXT_COLORS[i], Fonts.font);
		}
	}

	/**
	 * Current theme.
	 */
	public static Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	/**
	 * Window border for style style; state 1 - the window is covered by a dialog.
	 */
	public final Painter getPainter(int style, int state) {
		Painter[] p = windowPainters[style >= 0 && style < windowPainters.length ? style : 0];
		return p[state == 1 ? 1 : 0];
	}

	/**
	 * Element border: state 0 normal, 1 focused, 2 pressed, 3 disabled.
	 */
	public final Painter getPainter(int style, int part, int state) {
		return partPainters[state >= 0 && state < partPainters.length ? state : 0];
	}

	/**
	 * Font with color for an element in state state.
	 */
	public final TextRenderer getRenderer(int style, int part, int state) {
		return renderers[state >= 0 && state < renderers.length ? state : 0];
	}

	/**
	 * Same as getRenderer: the fonts go by state, so every style has them, -1 (a window drawn
	 * without its own style, as the clan details) too.
	 */
	public final TextRenderer findRenderer(int style, int part, int state) {
		return getRenderer(style, part, state);
	}

	/**
	 * Font by number: 0 white, 1 highlighted, 2 yellow, 3 grey.
	 */
	public final TextRenderer getFont(int index) {
		return renderers[index >= 0 && index < renderers.length ? index : 0];
	}

	/**
	 * Color by theme index.
	 */
	public final int getColor(int index, int part, int state) {
		return COLORS[index >= 0 && index < COLORS.length ? index : 0];
	}
}
