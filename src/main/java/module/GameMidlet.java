package module;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: creates the game canvas, shows it and runs its loop on a thread.
 */
public final class GameMidlet extends MIDlet {

	private GameControl canvas;

	/**
	 * Creates GameControl, makes it current and starts its run loop; on a resume after pauseApp the running game
	 * is kept (the display still holds its screen).
	 */
	public final void startApp() {
		if (canvas != null)
			return;
		canvas = new GameControl(this);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}
}
