package unnamed;

import javax.microedition.lcdui.Graphics;

import module.GameControl;

/**
 * A hot-key entry bound to a skill-tree item (cast on the current target) or to a usable item
 * (sent as a use request); it draws the item's icon.
 */
public final class SlotEntry extends SlotItem {
	/** The skill-tree item, or null. */
	public SkillNode item;
	/** The usable item, or null. */
	public ItemTemplate goods;
	/** The icon shown (set by SlotBank.setIcon); may be null. */
	public ItemIcon icon;

	public SlotEntry(SkillNode item) {
		this.item = item;
	}

	public SlotEntry(ItemTemplate goods) {
		this.goods = goods;
	}

	/** Gets the id of what the entry is bound to. */
	public final long getId() {
		return item != null ? item.getId() : goods != null ? goods.getId() : -1L;
	}

	/** A skill is handed to the auto battle (cast now or on its turn); an item use is sent. */
	public final void execute(GameControl canvas, int keyCode) {
		GameSession session = GameSession.getInstance();
		if (item != null) {
			EffectBase skill = SkillRegistry.getItem(item.getId());
			if (skill != null && session.getBattleResolver() != null) {
				session.getBattleResolver().useSkill(skill, 1);
			}
		} else if (goods != null) {
			UsableItem usable = goods instanceof UsableItem ? (UsableItem) goods : null;
			String refusal = usable == null ? null : session.stockTable.checkUse(session.getPlayer(), usable);
			if (refusal != null) {
				session.showMessage(refusal);
			} else {
				canvas.send(Protocol.buildAction((byte) 2, goods.getId()), false);
			}
		}
	}

	public final void paint(Graphics g, int cx, int cy) {
		UiDraw.drawIcon(g, cx, cy);
		if (icon != null && icon.getImage() != null) {
			g.drawImage(icon.getImage(), cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final String toString() {
		return item != null ? item.getName() : goods != null ? goods.getName() : "";
	}
}
