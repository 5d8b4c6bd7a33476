package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Revive window after the hero dies: a countdown of seconds seconds and a choice of revive method.
 * The buttons send the listener command 0 (revive in place) or 1 (return to town); the
 * `*` key (command 2) is bound by the caller. When the countdown ends the listener gets command 1.
 */
public final class Rescue extends Window {

	private final long endTime;
	private final Label timeLabel;
	private final Button townButton;
	private boolean expired;

	/** Window with a countdown of seconds seconds; listener gets the choice. */
	public Rescue(ActionListener listener, int seconds) {
		super("Воскресение", true);
		this.endTime = System.currentTimeMillis() + seconds * 1000L;
		this.timeLabel = new Label("Осталось: " + seconds);
		timeLabel.setX(8);
		timeLabel.setY(titleHeight + 8);
		addChild(timeLabel);
		Button placeButton = new Button("Воскреснуть на месте", listener, 0);
		placeButton.setX(8);
		placeButton.setY(timeLabel.getY() + timeLabel.getHeight() + 8);
		addChild(placeButton);
		townButton = new Button("Вернуться в город", listener, 1);
		townButton.setX(8);
		townButton.setY(placeButton.getY() + placeButton.getHeight() + 4);
		addChild(townButton);
		setFocus(placeButton);
	}

	/** Update the countdown; when it ends, choose returning to town once. */
	protected final void paint(Graphics g, Window window) {
		long left = (endTime - System.currentTimeMillis() + 999L) / 1000L;
		if (left <= 0L) {
			left = 0L;
			if (!expired) {
				expired = true;
				townButton.fire();
			}
		}
		timeLabel.setText("Осталось: " + left);
		super.paint(g, window);
	}
}
