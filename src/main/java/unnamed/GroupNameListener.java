/*
 * Handles the commands of a text box that names a new group: OK sends a create-group request with
 * the entered text through the owning form's canvas, stores that text on the form and returns to
 * the previous screen, while Cancel only returns.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class GroupNameListener
	implements CommandListener
{
	private final Command okCommand;
	private final TextBox nameBox;
	private final Displayable previous;
	private final Command cancelCommand;
	private final ClanMembersForm owner;

	GroupNameListener(ClanMembersForm form, Command okCommand, TextBox nameBox, Displayable previous, Command cancelCommand)
	{
		this.owner = form;
		this.okCommand = okCommand;
		this.nameBox = nameBox;
		this.previous = previous;
		this.cancelCommand = cancelCommand;
	}

	public void commandAction(Command c, Displayable d)
	{
		if ((c == this.okCommand)) {
			// An empty or null name leaves the text box showing and sends nothing.
			if ((this.nameBox.getString() == null) ||
				(this.nameBox.getString().equals("")))
			{
				return;
			}
			ClanMembersForm.getCanvas(this.owner).send(Protocol.createGroup(this.nameBox.getString()), true);
			owner.message = this.nameBox.getString();
			new StringBuffer().append("GroupWindow:").append(this.nameBox.getString()).toString();

			ClanMembersForm.getCanvas(this.owner).getDisplay().setCurrent(this.previous);

		} else if (c == this.cancelCommand) {
			// Cancel restores the same previous screen as OK.
			ClanMembersForm.getCanvas(this.owner).getDisplay().setCurrent(this.previous);
		}
	}
}
