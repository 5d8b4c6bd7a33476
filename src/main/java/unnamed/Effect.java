package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation (an entity's appearance or a visual effect) and the base of timed ground
 * effects ({@link TimedEffect}). As an animation it has an image id, a frame count and size,
 * per-level values and a passive flag; {@link EffectRegistry} marks it registered once its image
 * is queued for loading. As a ground effect it has a position x/y, a type and a state (0 active,
 * 1 fading), and lives in the obstacle list as a {@link Sprite}.
 */
public class Effect extends Sprite implements Renderable {
	/** Passive effects are not registered for image loading. */
	public boolean passive;
	/** Set by EffectRegistry when the effect's image is queued. */
	public boolean registered;
	public int x;
	public int y;
	public byte type;
	public int state;
	private int imageId = -1;
	private int frameCount = 1;
	private int frameWidth;
	private int frameHeight;
	private int[] levelValues;

	/** A ground effect faces nowhere. */
	public byte getFacing() {
		return 0;
	}

	public void setFacing(byte face) {
	}

	public byte getState() {
		return (byte) state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public void onEvent(GameEvent event) {
	}

	public void handle(int command, Object data) {
	}

	/** Gets the ground effect's type (also its appearance table, see getEffectCategory). */
	public byte getKind() {
		return type;
	}

	/** An empty effect (no image, one frame). */
	public Effect() {
	}

	/**
	 * An animation decoded from an effect definition record (big-endian): short image id, byte
	 * frame count, byte frame width, byte frame height, byte flags (1 = passive), then one short
	 * per level value. parts (may be null) picks the appearance variant: a non-zero parts[0] is
	 * added to the image id.
	 */
	public Effect(short id, byte[] definition, byte[] parts) {
		this.id = id;
		if (definition != null && definition.length >= 6) {
			imageId = ((definition[0] & 0xff) << 8) | (definition[1] & 0xff);
			frameCount = definition[2] & 0xff;
			frameWidth = definition[3] & 0xff;
			frameHeight = definition[4] & 0xff;
			passive = (definition[5] & 1) != 0;
			levelValues = new int[(definition.length - 6) / 2];
			for (int i = 0; i < levelValues.length; i++) {
				levelValues[i] = (short) (((definition[6 + 2 * i] & 0xff) << 8) | (definition[7 + 2 * i] & 0xff));
			}
		}
		if (frameCount <= 0) {
			frameCount = 1;
		}
		if (imageId >= 0 && parts != null && parts.length > 0) {
			imageId += parts[0] & 0xff;
		}
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final int getImageId() {
		return imageId;
	}

	/** Gets the value for level levelIndex; 0 past the table's end. */
	public final int getLevelValue(int levelIndex) {
		if (levelValues == null || levelIndex < 0 || levelIndex >= levelValues.length) {
			return 0;
		}
		return levelValues[levelIndex];
	}

	/** Gets the horizontal extent around the anchor point (the frame centred), with the height. */
	public final MapObject.Bounds getBounds() {
		return new MapObject.Bounds(-(frameWidth >> 1), frameWidth - (frameWidth >> 1), frameHeight);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Draws frame frame with its bottom centre at x,y; nothing while the image is not loaded.
	 */
	public final void paintFrame(Graphics g, int x, int y, int frame) {
		Image image = imageId < 0 ? null : ImageCache.instance.getImage(new Integer(imageId));
		if (image == null) {
			return;
		}
		int w = frameWidth > 0 ? frameWidth : image.getWidth() / frameCount;
		int h = frameHeight > 0 ? frameHeight : image.getHeight();
		int f = frame % frameCount;
		if (f < 0) {
			f = 0;
		}
		g.drawRegion(image, f * w, 0, w, h, 0, x - (w >> 1), y - h, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * A ground effect draws its animation at its position (the frame by time), or a small ring
	 * coloured by state when it has no image.
	 */
	public void paint(Graphics g, int originX, int originY) {
		int sx = x - originX;
		int sy = y - originY;
		if (imageId >= 0) {
			paintFrame(g, sx, sy, (int) (IoUtils.getTime() / 100 % frameCount));
		} else {
			g.setColor(state == 0 ? 0xffcc33 : 0x996600);
			g.drawArc(sx - 6, sy - 3, 12, 6, 0, 360);
		}
	}
}
