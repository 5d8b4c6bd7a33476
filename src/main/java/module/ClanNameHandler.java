package module;

import unnamed.ActionListener;
import unnamed.AlertWindow;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;
import unnamed.TextInputItem;
import unnamed.Window;

/**
 * Soft keys of the "Создать клан" dialog: command 0 sends the create request with the entered
 * name (an empty name keeps the dialog open with a hint), command 1 closes the dialog.
 */
final class ClanNameHandler implements ActionListener {

	private final PlayingModule owner;
	private final TextInputItem nameInput;
	private final Window dialog;

	ClanNameHandler(PlayingModule owner, TextInputItem nameInput, Window dialog) {
		this.owner = owner;
		this.nameInput = nameInput;
		this.dialog = dialog;
	}

	/** Confirms (command 0) or cancels (any other) the clan creation. */
	public final void onAction(Component component) {
		if (((Button) component).getCommand() == 0) {
			String name = this.nameInput.getText();
			if (name == null || name.trim().length() == 0) {
				this.dialog.openDialog(new AlertWindow("Введите название клана", true));
				return;
			}
			PlayingModule.getCanvas(this.owner).send(Protocol.createGroup(name.trim()), true);
		}
		this.owner.clearScreen();
	}
}
