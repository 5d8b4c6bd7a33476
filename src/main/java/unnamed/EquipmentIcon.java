/*
 * A focusable 24-by-24 cell that draws an item's image over an icon background. When it gains
 * focus, it fills the owner window's detail label with the item's description. The description is
 * taken from DetailCache when present. Otherwise a request is sent and a waiting text is shown,
 * and paint shows the detail once the reply appears in the cache while the cell still has focus.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class EquipmentIcon extends Component {

	private Image icon;
	private ItemTemplate item;
	/**
	 * Request state: 0 means nothing sent yet, 1 means a request was sent and the cache is being
	 * awaited, and 2 means the detail is shown. setItem resets it to 0 for the new item.
	 */
	private int state;
	private final PlayerInfoWindow owner;

	public EquipmentIcon(PlayerInfoWindow owner, ItemTemplate item, Image icon) {
		super();

		this.owner = owner;
		this.icon = icon;
		this.item = item;
		this.setWidth(24);
		this.setHeight(24);
	}

	public final void setItem(ItemTemplate item) {
		this.item = item;
		this.icon = ImageCache.instance.getImage(item.getImageId());
		this.state = 0;
	}

	public final void setIcon(Image icon) {
		this.item = null;
		this.icon = icon;
	}

	public final boolean isFocusable() {
		return true;
	}

	protected final void onFocusGained() {
		PlayerInfoWindow.getDetailLabel(this.owner).reset();
		if (this.item == null) {
			PlayerInfoWindow.getDetailLabel(this.owner).showText("Без оборудования");
		} else {
			Object detail;
			if ((detail = DetailCache.cache.get(this.item)) != null) {
				this.state = 2;
				PlayerInfoWindow.getDetailLabel(this.owner).showDetail((ItemIcon) detail);
			} else {
				// Only state 0 sends a request, so focusing again while waiting does not send it
				// twice.
				if (this.state == 0) {
					module.GameControl.instance.send(Protocol.itemInfoRequest(this.item.getId()), false);
					this.state = 1;
					PlayerInfoWindow.getDetailLabel(this.owner).showText("Подробное описание читать");
				}

			}
		}
	}

	protected final void paint(Graphics graphics, Window window) {
		int centerX = this.getWidth() >> 1;
		int centerY = this.getHeight() >> 1;
		UiDraw.drawIcon(graphics, centerX, centerY);
		if (this.icon != null) {
			// The image is centred on the cell.
			graphics.drawImage(this.icon, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (window.getFocus() == this) {
			Icons.drawCursor(graphics, centerX, centerY);
			Object detail;
			// show the details once the requested description has arrived
			if (this.state == 1 && this.item != null && (detail = DetailCache.cache.get(this.item)) != null) {
				this.state = 2;
				PlayerInfoWindow.getDetailLabel(this.owner).reset();
				PlayerInfoWindow.getDetailLabel(this.owner).showDetail((ItemIcon) detail);
			}
		}

	}
}
