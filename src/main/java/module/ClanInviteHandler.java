package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Answers a clan invitation from the inviter stored in the module (clanInviterName): command 0
 * accepts, 1 refuses. The answer goes to the server and the alert closes.
 */
final class ClanInviteHandler implements ActionListener {

	private final PlayingModule owner;

	ClanInviteHandler(PlayingModule owner) {
		this.owner = owner;
	}

	/** Sends accept (command 0) or refuse (any other) to the inviter, then closes the alert. */
	public final void onAction(Component component) {
		boolean accept = ((Button) component).getCommand() == 0;
		PlayingModule.getCanvas(this.owner).send(Protocol.clanInviteAnswer(this.owner.clanInviterName, accept), false);
		this.owner.clearScreen();
	}
}
