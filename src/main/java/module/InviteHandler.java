package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Answers a party invitation: command 0 accepts, 1 refuses. The answer goes to the server and the
 * alert closes.
 */
final class InviteHandler implements ActionListener {

	private final PlayingModule owner;
	private final int inviterId;

	InviteHandler(PlayingModule owner, int inviterId) {
		this.owner = owner;
		this.inviterId = inviterId;
	}

	/** Sends accept (command 0) or refuse (any other) to the inviter, then closes the alert. */
	public final void onAction(Component component) {
		boolean accept = ((Button) component).getCommand() == 0;
		PlayingModule.getCanvas(this.owner).send(Protocol.inviteAnswer(this.inviterId, accept), false);
		this.owner.clearScreen();
	}
}
