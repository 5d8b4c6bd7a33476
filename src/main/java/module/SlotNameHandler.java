/*
 * Handles the buttons of a slot naming dialog. Command 0 sends the typed text as the name of the
 * slot fixed at construction, and every button then clears the screen.
 */
package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.Component;
import unnamed.Protocol;

//Slot命名处理程序
final class SlotNameHandler implements ActionListener {

    private final int slot;
    private final PlayingModule owner;

    SlotNameHandler(final PlayingModule owner, final int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public final void onAction(final Component component) {
        final Button button = (Button) component;
        String text = null;
        if (button.getCommand() == 0) {
            // The number input takes precedence whenever it exists; the text input is read only
            // when it is null.
            if (PlayingModule.getNumberInput(this.owner) != null) {
                text = PlayingModule.getNumberInput(this.owner).getText();
            } else {
                text = PlayingModule.getTextInput(this.owner).getText();
            }
            PlayingModule.getCanvas(this.owner).send(Protocol.setSlotName(this.slot, text), false);
        }
        this.owner.clearScreen();
    }
}
