package module;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start class: creates the game canvas, shows it and runs its loop on a thread.
 */
public final class GameMidlet extends MIDlet {

	/** Creates GameControl, makes it current and starts its run loop. */
	public final void startApp() {
		GameControl canvas = new GameControl(this);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
	}
}
