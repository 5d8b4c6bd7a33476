package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import module.GameControl;

/**
 * Window «События»: seven groups of rows (events, rankings etc.) sent by the server. Left and
 * right page through the groups; selecting a row shows its text.
 */
public class EventWindow extends TitledWindow {

	/** Number of row groups. */
	public static final int GROUP_COUNT = 7;

	/** Rows per group; the server replaces whole groups (updateEvents). */
	public EventRow[][] rows = new EventRow[GROUP_COUNT][];
	/** Row list of the current group. */
	public EntryList list;

	/** Current group. */
	private int group;
	/** Line «group n/7». */
	private Label groupLabel;

	public EventWindow(GameControl canvas) {
		super("События");
		title = "События";
		kind = "EventWindow";
		setStyle(2);
		for (int i = 0; i < GROUP_COUNT; i++) {
			rows[i] = new EventRow[0];
		}
		groupLabel = createLabel("", DEFAULT_STYLE);
		groupLabel.setY(40 - groupLabel.getHeight());
		addChild(groupLabel);
		list = new EntryList(8, 40, getContentWidth(), canvas.getHeight() - 40 - 8 - footerHeight, this);
		list.emptyText = "Пусто";
		list.refresh();
		addChild(list);
		showGroup(0);
		addHandler(-7, new Button("", this, 55));
		setFocus(list);
	}

	/** Shows group index (wrapping). */
	private void showGroup(int index) {
		group = (index + GROUP_COUNT) % GROUP_COUNT;
		groupLabel.setText((group + 1) + "/" + GROUP_COUNT);
		list.refresh();
	}

	/** Rows of the current group. */
	public Object[] getItems(Object parent) {
		return rows[group];
	}

	public String getItemText(Object item) {
		return item instanceof EventRow ? ((EventRow) item).getName() : null;
	}

	/** Row icon, if the server has already sent it (DetailCache by row). */
	public Image getIcon(Object item) {
		Object icon = DetailCache.cache.get(item);
		return icon instanceof ItemIcon ? ((ItemIcon) icon).getImage() : null;
	}

	public void onAction(Component c) {
		if (c instanceof Button) {
			switch (((Button) c).getCommand()) {
			case 53:
				closeDialog();
				break;
			case 55:
				closeWindow();
				break;
			}
		} else if (c instanceof ItemSelector) {
			Vector selection = ((ItemSelector) c).getSelection();
			if (!selection.isEmpty() && selection.firstElement() instanceof EventRow) {
				EventRow row = (EventRow) selection.firstElement();
				openDialog(new AlertWindow(row.getName() + "\n" + row.getText(), true));
			}
		}
	}

	/** Left/right - previous/next group. */
	protected void onKeyIgnored(long event) {
		if ((event >> 32) == 0) {
			return;
		}
		int action = keyToAction((int) event);
		if (action == Canvas.LEFT) {
			showGroup(group - 1);
		} else if (action == Canvas.RIGHT) {
			showGroup(group + 1);
		}
	}
}
