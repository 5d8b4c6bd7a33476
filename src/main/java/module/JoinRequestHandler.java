package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

/**
 * Answers a request to join the own party: command 0 accepts, 1 refuses. The answer goes to the
 * server and the dialog closes.
 */
final class JoinRequestHandler implements ActionListener {

	private final PlayingModule owner;
	private final int requestId;

	JoinRequestHandler(PlayingModule owner, int requestId) {
		this.owner = owner;
		this.requestId = requestId;
	}

	/** Sends accept (command 0) or refuse (any other) for the request, then closes the dialog. */
	public final void onAction(Component component) {
		boolean accept = ((Button) component).getCommand() == 0;
		PlayingModule.getCanvas(this.owner).send(Protocol.joinRequestAnswer(this.requestId, accept), false);
		this.owner.clearScreen();
	}
}
