package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Answers a spar (duel) challenge: command 0 accepts (answer 0), any other refuses (answer 1).
 * A refusal frees the busy state set when the alert opened; an acceptance keeps it for the duel.
 */
final class DuelAnswerHandler implements ActionListener {

	private final PlayingModule owner;
	private final int challengerId;

	DuelAnswerHandler(PlayingModule owner, int challengerId) {
		this.owner = owner;
		this.challengerId = challengerId;
	}

	/** Sends the answer to the challenger and closes the alert. */
	public final void onAction(Component component) {
		if (((Button) component).getCommand() == 0) {
			PlayingModule.getCanvas(this.owner).send(Protocol.buildResponse((byte) 0, this.challengerId), false);
		} else {
			PlayingModule.getCanvas(this.owner).send(Protocol.buildResponse((byte) 1, this.challengerId), false);
			PlayingModule.getSession(this.owner).disable();
		}
		this.owner.clearScreen();
	}
}
