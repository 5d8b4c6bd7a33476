package unnamed;

/**
 * Шаблон предмета из базы предметов (Database): код, имя, описание, тип, качество, значок,
 * складываемость и цена. Только данные; снаряжение (MaterialItem) и книги умений (Skill2)
 * расширяют этот класс.
 */
public class Item2 {

	/** Сколько единиц складываемого предмета помещается в одну ячейку. */
	public static final int STACK_LIMIT = 99;

	private long id = -1L;
	private String name = "???";
	private byte type;
	private String description = "";
	private int imageId = -1;
	private int colorIndex;
	private int sellPrice;
	private boolean stackable;
	private boolean unavailable;
	private int requiredRank;

	/** Пустой шаблон (заглушка до прихода данных с сервера). */
	public Item2() {
	}

	/** Шаблон с полями, как их присылает сервер. */
	public Item2(long id, String name, byte type, String description, int imageId, int colorIndex, int sellPrice, boolean stackable) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.description = description;
		this.imageId = imageId;
		this.colorIndex = colorIndex;
		this.sellPrice = sellPrice;
		this.stackable = stackable;
	}

	/** Код предмета. */
	public final long getId() {
		return id;
	}

	/** Задать код предмета. */
	public final void setId(long id) {
		this.id = id;
	}

	/** Имя предмета. */
	public final String getName() {
		return name;
	}

	/** Описание предмета. */
	public final String getDescription() {
		return description;
	}

	/** Тип предмета. */
	public final byte getType() {
		return type;
	}

	/** Тип предмета в виде строки (материалы одного типа сравниваются по ней). */
	public final String getTypeName() {
		return Integer.toString(type);
	}

	/** Цена продажи в виде строки. */
	public final String getValueText() {
		return Integer.toString(sellPrice);
	}

	/** Индекс цвета качества (UiDraw.getColorByIndex). */
	public final int getColorIndex() {
		return colorIndex;
	}

	/** Код картинки значка (ImageCache.instance.getImage). */
	public final int getImageId() {
		return imageId;
	}

	/** Сколько единиц помещается в одну ячейку: 1 для нескладываемых. */
	public final int getQuantity() {
		return stackable ? STACK_LIMIT : 1;
	}

	/** Складывается ли предмет в стопку. */
	public final boolean isStackable() {
		return stackable;
	}

	/** Привязан ли предмет (нельзя передать, продать или выставить). */
	public final boolean isUnavailable() {
		return unavailable;
	}

	/** Отметить предмет как привязанный. */
	public final void setUnavailable(boolean unavailable) {
		this.unavailable = unavailable;
	}

	/** Цена продажи. */
	public final int getSellPrice() {
		return sellPrice;
	}

	/** Требуемый ранг при дележе добычи (2 = распределяет капитан). */
	public final int getRequiredRank() {
		return requiredRank;
	}

	/** Задать требуемый ранг. */
	public final void setRequiredRank(int requiredRank) {
		this.requiredRank = requiredRank;
	}

	/** Вид предмета для ссылки в чате. */
	public final long getKindId() {
		return type;
	}

	/** Дополнительное значение ссылки в чате (качество). */
	public final long getExtra() {
		return colorIndex;
	}
}
