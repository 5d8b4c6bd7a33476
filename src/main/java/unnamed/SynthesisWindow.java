package unnamed;

import module.GameControl;

/**
 * The equipment synthesis dialog ("Синтез оборудование"): the equipment to make, each material
 * with the owned and the required count, the gold cost and the synthesis button. The button is
 * active only when the server marked the synthesis as possible; it sends the synthesis request,
 * and the result handler closes the window on success.
 */
public final class SynthesisWindow extends TitledWindow {

	private GameControl canvas;
	private long equipmentId;
	private boolean enabled;

	public SynthesisWindow(long equipmentId, String name, long[] materialIds, int[] counts, int[] required, int cost,
			boolean enabled, GameControl canvas) {
		super("\u0421\u0438\u043d\u0442\u0435\u0437 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435");
		this.title = "\u0421\u0438\u043d\u0442\u0435\u0437 \u043e\u0431\u043e\u0440\u0443\u0434\u043e\u0432\u0430\u043d\u0438\u0435";
		this.kind = "SynthesisWindow";
		this.equipmentId = equipmentId;
		this.enabled = enabled;
		this.canvas = canvas;
		setStyle(3);
		int top = 40;
		Label nameLabel = new Label(name);
		nameLabel.setX(8);
		nameLabel.setY(top);
		nameLabel.setWidth(getContentWidth());
		addChild(nameLabel);
		top += nameLabel.getHeight();
		addChild(new Separator(top, getWidth()));
		top += 8;
		// One row per material: "name owned/required".
		for (int i = 0; i < materialIds.length; ++i) {
			ItemTemplate material = Database.instance.find(materialIds[i]);
			String materialName = material == null ? "?" : material.getName();
			Label row = new Label(materialName + " " + counts[i] + "/" + required[i]);
			row.setX(8);
			row.setY(top);
			row.setWidth(getContentWidth());
			addChild(row);
			top += row.getHeight();
		}
		Label costLabel = new Label("\u041f\u043e\u0442\u0440\u0435\u0431\u043d\u043e\u0441\u0442\u044c:" + cost + "\u0417\u043e\u043b\u043e\u0442\u043e");
		costLabel.setX(8);
		costLabel.setY(top);
		costLabel.setWidth(getContentWidth());
		addChild(costLabel);
		top += costLabel.getHeight();
		addChild(new Separator(top, getWidth()));
		top += 8;
		Button synthButton = new Button("\u041e\u0444\u0438\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0439 \u0441\u0438\u043d\u0442\u0435\u0437", this, 0);
		synthButton.setX((getWidth() - synthButton.getWidth()) / 2);
		synthButton.setY(top);
		synthButton.setActive(enabled);
		addChild(synthButton);
		addHandler(-6, new Button("", this, 0));
		addHandler(-7, new Button("", this, 55));
		clearFocus();
	}

	public final void onAction(Component c) {
		if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 0:
				// Without enough materials or gold the server's flag is off and the request is not
				// sent.
				if (this.enabled) {
					this.canvas.send(Protocol.synthesizeEquipment(this.equipmentId), false);
				} else {
					openDialog(new AlertWindow("\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b \u0434\u0435\u0444\u0438\u0446\u0438\u0442", true));
				}
				break;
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
