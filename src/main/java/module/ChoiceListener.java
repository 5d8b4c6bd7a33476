package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Answers a server "choose one of N" dialog: the button's command is the chosen index, sent back
 * with the request id. The dialog closes.
 */
final class ChoiceListener implements ActionListener {

	private final PlayingModule owner;
	private final int requestId;

	ChoiceListener(PlayingModule owner, int requestId) {
		this.owner = owner;
		this.requestId = requestId;
	}

	/** Sends the chosen index, then closes the dialog. */
	public final void onAction(Component component) {
		PlayingModule.getCanvas(this.owner).send(Protocol.choiceAnswer(this.requestId, ((Button) component).getCommand()), false);
		this.owner.clearScreen();
	}
}
