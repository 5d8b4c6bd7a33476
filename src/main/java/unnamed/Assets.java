package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared images loaded in the background at startup, and a load-finished flag.
 */
public final class Assets {

	private Assets() {
	}

	/** Loading finished. */
	public static boolean loaded = false;

	/** Hero icon. */
	public static Image heroIcon;
	/** Gold icon. */
	public static Image goldIcon;
	/** Empty equipment slot images (one per slot). */
	public static final String[] defaultIcons = { "/ui/fs_4.png", "/ui/fs_5.png", "/ui/fs_6.png", "/ui/fs_7.png",
			"/ui/fs_8.png", "/ui/fs_9.png", "/ui/fs_10.png", "/ui/fs_11.png", "/ui/fs_12.png", "/ui/fs_13.png" };

	/**
	 * Load the shared images; runs in a background thread and sets loaded when done.
	 */
	public static void load() {
		try {
			heroIcon = ImageCache.loadImage("/ui/M0.png");
			if (heroIcon == null) {
				heroIcon = ImageCache.makeImage(16, 16, 0x5a4628, 0xd2b478);
			}
			goldIcon = Icons.coinImage;
			Icons.getImage(Icons.portraitIds[0][0]);
			Icons.enabled = true;
		} catch (Throwable t) {
			IoUtils.logError(t, "Assets.load");
		}
		loaded = true;
	}

	/**
	 * Load an image from resources (see ImageCache.loadImage).
	 */
	public static Image loadImage(String path) {
		return ImageCache.loadImage(path);
	}
}
