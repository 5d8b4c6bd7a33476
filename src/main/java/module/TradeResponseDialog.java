package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Hero;
import unnamed.Protocol;

/**
 * Answers another player's trade request: command 0 accepts, 1 declines. The answer goes to the
 * server and the alert closes.
 */
final class TradeResponseDialog implements ActionListener {

	private final PlayingModule owner;
	private final Hero requester;

	TradeResponseDialog(PlayingModule owner, Hero requester) {
		this.owner = owner;
		this.requester = requester;
	}

	/** Sends accept (command 0) or decline (any other) for the requester, then closes the alert. */
	public final void onAction(Component component) {
		boolean accept = ((Button) component).getCommand() == 0;
		PlayingModule.getCanvas(this.owner).send(Protocol.tradeAnswer(this.requester.getId(), accept), false);
		this.owner.clearScreen();
	}
}
