package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Answers the clan join confirmation for the sender's name: command 0 ("Окей") confirms, 1
 * ("Отменить") cancels. The answer goes to the server and the alert closes.
 */
final class ClanJoinRequestHandler implements ActionListener {

	private final PlayingModule owner;
	private final String senderName;

	ClanJoinRequestHandler(PlayingModule owner, String senderName) {
		this.owner = owner;
		this.senderName = senderName;
	}

	/** Sends confirm (command 0) or cancel (any other) for the sender, then closes the alert. */
	public final void onAction(Component component) {
		boolean accept = ((Button) component).getCommand() == 0;
		PlayingModule.getCanvas(this.owner).send(Protocol.clanJoinConfirm(this.senderName, accept), false);
		this.owner.clearScreen();
	}
}
