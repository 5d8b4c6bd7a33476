package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Окно воскрешения после смерти героя: отсчёт seconds секунд и выбор способа воскрешения.
 * Кнопки сообщают слушателю команду 0 (воскреснуть на месте) или 1 (вернуться в город); клавиша
 * `*` (команда 2) привязывается вызывающим. По окончании отсчёта слушатель получает команду 1.
 */
public final class Rescue extends Window {

	private final long endTime;
	private final Label timeLabel;
	private final Button townButton;
	private boolean expired;

	/** Окно с отсчётом seconds секунд; выбор получает listener. */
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

	/** Обновить отсчёт; по его окончании один раз выбрать возвращение в город. */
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
