package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Handles the buttons of the resurrection window (Rescue): the button's command is the revive
 * choice (0 here, 1 in town, 2 by the `*` key). The choice goes to the server and the window
 * closes.
 */
final class Resurrection implements ActionListener {

	private final PlayingModule owner;
	private boolean answered;

	Resurrection(PlayingModule owner) {
		this.owner = owner;
	}

	/** Sends the chosen revive option once, then closes the window. */
	public final void onAction(Component component) {
		if (this.answered) {
			return;
		}
		this.answered = true;
		PlayingModule.getCanvas(this.owner).send(Protocol.resurrect((byte) ((Button) component).getCommand()), false);
		this.owner.clearScreen();
	}
}
