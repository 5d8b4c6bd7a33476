/*
 * Handles a button press on a confirmation prompt. For command 0 it sends a confirm request for
 * the stored code; any other command sends nothing. Afterwards it clears the chat input if a
 * ChatWindow is showing, and otherwise clears the module state.
 */
package module;

import unnamed.ActionListener;
import unnamed.Button;
import unnamed.ChatWindow;
import unnamed.Component;
import unnamed.Protocol;

final class ConfirmHandler implements ActionListener {
    private final byte code;
    private final PlayingModule owner;

    ConfirmHandler(PlayingModule owner, byte code) {
        this.owner = owner;
        this.code = code;
    }

    public final void onAction(Component component) {
        switch (((Button) component).getCommand()) {
            case 0:
                PlayingModule.getCanvas(owner).send(Protocol.confirm(code, true), false);
                break;
            default:
                break;
        }
        // This check runs for every command, so a declined prompt is also cleared.
        if (PlayingModule.getCurrentScreen(owner) instanceof ChatWindow) {
            ((ChatWindow) PlayingModule.getCurrentScreen(owner)).clearInput();
            return;
        }
        owner.clearState();
    }
}
