package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Fonts, line sizes and constant game name tables.
 */
public final class Fonts {

	private Fonts() {
	}

	/** Main font. */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Font for input fields and chat (same as the main one). */
	public static final Font inputFont = font;

	/** Text line step. */
	public static int lineHeight = font.getHeight();
	/** Input field height. */
	public static int fontHeight = font.getHeight() + 2;
	/** List row height. */
	public static int rowHeight = font.getHeight() + 4;
	/** Fine scroll step. */
	public static int small = font.getHeight();
	/** Main menu item step. */
	public static int defaultHeight = font.getHeight() + 8;
	/** Gap between items. */
	public static int gap = 4;
	/** Width of a narrow character (for estimating line wrapping). */
	public static int charWidth = Math.max(1, font.charWidth('a'));
	/** Logo lift above the center. */
	public static int verticalOffset = 10;

	/** Default battle UI style. */
	public static int defaultStyle = 0;

	/** Colors by quality code. */
	public static int[] colorPalette = { 0xffffff, 0x1eff00, 0x0070dd, 0xa335ee, 0xff8000, 0xe6cc80, 0xff2020, 0x9d9d9d };

	/** Races. */
	public static String[] raceNames = { "Человек", "Эльф", "Орк", "Гном" };
	/** Professions at character creation. */
	public static String[] jobNames = { "Воин", "Маг", "Лучник", "Жрец", "Убийца" };
	/** Professions in the character list. */
	public static String[] classNames = jobNames;
	/** Ranks (rank number - 1). */
	public static String[] rankNames = { "Рыцарь", "Барон", "Граф", "Герцог", "Король" };
	/** Emotes. */
	public static String[] emoteNames = { "Улыбка", "Смех", "Грусть", "Поклон", "Гнев", "Удивление" };

	/** Quick speech: menu items. */
	public static String[] quickSpeech = { "Привет!", "Спасибо!", "Помогите!", "Пойдём вместе?", "Пока!" };
	/** Emote (by emoteNames index) with a target: start before [name]. */
	public static String[] quickSpeechPrefix = { "Улыбается ", "Смеётся над ", "Грустит вместе с ", "Кланяется ", "Гневается на ", "Удивлённо смотрит на " };
	/** Emote with a target: end after [name]. */
	public static String[] quickSpeechSuffix = { ".", ".", ".", ".", "!", "!" };
	/** Emote without a target. */
	public static String[] quickSpeechText = { "Улыбается.", "Смеётся.", "Грустит.", "Кланяется.", "Гневается!", "Удивляется!" };
}
