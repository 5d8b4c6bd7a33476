package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world map ("Карта Мира"): the world scene's map image, scrolled with the direction keys,
 * and under it the player's current map and tile position. Key -7 closes the window.
 */
public final class WorldMapWindow extends TitledWindow {

	/** Pixels scrolled per key press. */
	private static final int STEP = 16;

	private MapModel worldMap;
	private Image mapImage;
	private Hero player;
	private Label positionLabel;
	private int viewX;
	private int viewY;
	private int viewWidth;
	private int viewHeight;
	private int scrollX;
	private int scrollY;

	public WorldMapWindow(MapModel worldMap, Image mapImage, Hero player) {
		super("\u041a\u0430\u0440\u0442\u0430 \u041c\u0438\u0440\u0430", -1, 1);
		this.title = "\u041a\u0430\u0440\u0442\u0430 \u041c\u0438\u0440\u0430";
		this.kind = "WorldMapWindow";
		this.worldMap = worldMap;
		this.mapImage = mapImage;
		this.player = player;
		setStyle(3);
		MapModel current = GameSession.getInstance().getMapModel();
		StringBuffer text = new StringBuffer();
		if (current != null) {
			// The position is shown in tiles, as in the task window.
			text.append(current.getMapName()).append(" (").append(player.getX() / current.getTileWidth()).append(",")
					.append(player.getY() / current.getTileHeight()).append(")");
		}
		this.positionLabel = new Label(text.toString());
		this.positionLabel.wrapText = false;
		this.positionLabel.setX(8);
		this.positionLabel.setWidth(getContentWidth());
		this.positionLabel.setY(getHeight() - 8 - footerHeight - this.positionLabel.getHeight());
		addChild(this.positionLabel);
		this.viewX = 8;
		this.viewY = 40;
		this.viewWidth = getContentWidth();
		this.viewHeight = this.positionLabel.getY() - 8 - this.viewY;
		addChild(new Separator(this.viewY + this.viewHeight + 4, getWidth()));
		// The view starts on the middle of the map.
		if (mapImage != null) {
			this.scrollX = Math.max(0, (mapImage.getWidth() - this.viewWidth) / 2);
			this.scrollY = Math.max(0, (mapImage.getHeight() - this.viewHeight) / 2);
		}
		addHandler(-7, new Button("", this, 55));
		clearFocus();
	}

	protected final void paint(Graphics graphics, Window window) {
		super.paint(graphics, window);
		if (this.mapImage == null) {
			return;
		}
		// A map smaller than the view is centred in it.
		int dx = getX() + this.viewX + Math.max(0, (this.viewWidth - this.mapImage.getWidth()) / 2);
		int dy = getY() + this.viewY + Math.max(0, (this.viewHeight - this.mapImage.getHeight()) / 2);
		ImageCache.drawRegion(this.mapImage, graphics, this.scrollX, this.scrollY, this.viewWidth, this.viewHeight, dx, dy);
	}

	/**
	 * The direction keys scroll the map within its bounds; other keys go to the window.
	 */
	protected final void dispatchKey(long keyData) {
		int action = keyToAction((int) keyData);
		if (this.mapImage == null || (action != Canvas.UP && action != Canvas.DOWN && action != Canvas.LEFT
				&& action != Canvas.RIGHT)) {
			super.dispatchKey(keyData);
			return;
		}
		if (action == Canvas.UP) {
			this.scrollY -= STEP;
		} else if (action == Canvas.DOWN) {
			this.scrollY += STEP;
		} else if (action == Canvas.LEFT) {
			this.scrollX -= STEP;
		} else {
			this.scrollX += STEP;
		}
		this.scrollX = Math.max(0, Math.min(this.scrollX, this.mapImage.getWidth() - this.viewWidth));
		this.scrollY = Math.max(0, Math.min(this.scrollY, this.mapImage.getHeight() - this.viewHeight));
	}

	public final void onAction(Component c) {
		if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 53:
				closeDialog();
				break;
			case 55:
				closeWindow();
				break;
			}
		}
	}
}
