package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Шрифты, размеры строк и постоянные таблицы названий игры.
 */
public final class Fonts {

	private Fonts() {
	}

	/** Основной шрифт. */
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Шрифт полей ввода и чата (тот же основной). */
	public static final Font Font2 = font;

	/** Шаг строки текста. */
	public static int lineHeight = font.getHeight();
	/** Высота поля ввода. */
	public static int fontHeight = font.getHeight() + 2;
	/** Высота строки списка. */
	public static int rowHeight = font.getHeight() + 4;
	/** Шаг мелкой прокрутки. */
	public static int small = font.getHeight();
	/** Шаг пунктов главного меню. */
	public static int defaultHeight = font.getHeight() + 8;
	/** Промежуток между пунктами. */
	public static int gap = 4;
	/** Ширина узкого символа (для оценки переноса строк). */
	public static int charWidth = Math.max(1, font.charWidth('a'));
	/** Подъём логотипа над центром. */
	public static int verticalOffset = 10;

	/** Стиль боевого интерфейса по умолчанию. */
	public static int defaultStyle = 0;

	/** Цвета по коду качества. */
	public static int[] colorPalette = { 0xffffff, 0x1eff00, 0x0070dd, 0xa335ee, 0xff8000, 0xe6cc80, 0xff2020, 0x9d9d9d };

	/** Расы. */
	public static String[] raceNames = { "Человек", "Эльф", "Орк", "Гном" };
	/** Профессии при создании персонажа. */
	public static String[] jobNames = { "Воин", "Маг", "Лучник", "Жрец", "Убийца" };
	/** Профессии в списке персонажей. */
	public static String[] classNames = jobNames;
	/** Звания (номер звания - 1). */
	public static String[] rankNames = { "Рыцарь", "Барон", "Граф", "Герцог", "Король" };
	/** Эмоции. */
	public static String[] emoteNames = { "Улыбка", "Смех", "Грусть", "Поклон", "Гнев", "Удивление" };

	/** Быстрая речь: пункты меню. */
	public static String[] quickSpeech = { "Привет!", "Спасибо!", "Помогите!", "Пойдём вместе?", "Пока!" };
	/** Быстрая речь с целью: начало перед [имя]. */
	public static String[] quickSpeechPrefix = { "Привет, ", "Спасибо, ", "Помоги, ", "Пойдём вместе, ", "Пока, " };
	/** Быстрая речь с целью: конец после [имя]. */
	public static String[] quickSpeechSuffix = { "!", "!", "!", "?", "!" };
	/** Быстрая речь без цели. */
	public static String[] quickSpeechText = { "Всем привет!", "Всем спасибо!", "Помогите кто-нибудь!", "Кто пойдёт вместе?", "Всем пока!" };
}
