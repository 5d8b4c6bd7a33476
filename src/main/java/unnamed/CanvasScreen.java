package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The current screen of the game canvas: GameControl forwards keys, pointer, ticks and painting to
 * it, calls start/onHide when switching, and lets it host one window on top.
 */
public interface CanvasScreen {

	/** Called when the canvas makes this the current screen. */
	void start();

	/** Called when the canvas is hidden or cleaned up. */
	void onHide();

	/** A key went down. */
	void onKeyPressed(int keyCode);

	/** A key went up. */
	void onKeyReleased(int keyCode);

	/** A held key repeats. */
	void onKeyRepeated(int keyCode);

	/** Draws the screen. */
	void paint(Graphics g);

	/** Advances the screen by the milliseconds passed since the last tick. */
	void tick(long deltaMillis);

	/** The pointer went down; true when consumed. */
	boolean onPointerPressed(int x, int y);

	/** The pointer went up; true when consumed. */
	boolean onPointerReleased(int x, int y);

	/** The pointer moved while down; true when consumed. */
	boolean onPointerDragged(int x, int y);

	/** The canvas size changed and the layout constants were recomputed. */
	void onLayoutChanged();

	/** Shows a window on top of this screen. */
	void setScreen(Window window);

	/** Removes the window shown on top of this screen. */
	void clearScreen();
}
