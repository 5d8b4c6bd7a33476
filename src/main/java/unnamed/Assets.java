package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Общие картинки, загружаемые в фоне при запуске, и флаг окончания загрузки.
 */
public final class Assets {

	private Assets() {
	}

	/** Загрузка закончена. */
	public static boolean loaded = false;

	/** Значок героя. */
	public static Image heroIcon;
	/** Значок золота. */
	public static Image goldIcon;
	/** Картинки пустых слотов снаряжения (по одной на слот). */
	public static final String[] defaultIcons = { "/ui/fs_4.png", "/ui/fs_5.png", "/ui/fs_6.png", "/ui/fs_7.png",
			"/ui/fs_8.png", "/ui/fs_9.png", "/ui/fs_10.png", "/ui/fs_11.png", "/ui/fs_12.png", "/ui/fs_13.png" };

	/**
	 * Загрузить общие картинки; выполняется в фоновом потоке, по окончании ставит loaded.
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
	 * Загрузить картинку из ресурсов (см. ImageCache.loadImage).
	 */
	public static Image loadImage(String path) {
		return ImageCache.loadImage(path);
	}
}
