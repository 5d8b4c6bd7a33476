package module;

import unnamed.Protocol;

/**
 * Runs when the spar challenge alert times out unanswered: sends the refusal (answer 1), frees
 * the busy state and closes the alert.
 */
final class DuelTimeoutHandler implements Runnable {

	private final PlayingModule owner;
	private final int challengerId;

	DuelTimeoutHandler(PlayingModule owner, int challengerId) {
		this.owner = owner;
		this.challengerId = challengerId;
	}

	/** Refuses the challenge on the player's behalf. */
	public final void run() {
		PlayingModule.getCanvas(this.owner).send(Protocol.buildResponse((byte) 1, this.challengerId), false);
		PlayingModule.getSession(this.owner).disable();
		this.owner.clearScreen();
	}
}
