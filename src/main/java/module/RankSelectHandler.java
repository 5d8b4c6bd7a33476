package module;

import unnamed.ActionListener;
import unnamed.ChoiceList;
import unnamed.Component;
import unnamed.Protocol;

final class RankSelectHandler implements ActionListener {

    private final PlayingModule owner;

    RankSelectHandler(final PlayingModule owner) {
        this.owner = owner;
    }

    /**
     * Two-level choice. In the "Топ" list, a row with more than one infoTable value opens a
     * sublist and stores battleIndex and the row text. A row with a single value is sent at once
     * with that value. Any other list is the sublist and relies on battleIndex and lastMessage
     * already being set by the top list.
     */
    @Override
    public final void onAction(final Component component) {
        final ChoiceList list = (ChoiceList) component;
        //top
        if (list.getLabel().equals("Топ")) {
            if (this.owner.infoTable[list.getSelectedIndex()].length > 1) {
                this.owner.battleIndex = list.getSelectedIndex();
                this.owner.lastMessage = list.getItemText(list.getSelectedIndex());
                this.owner.setScreen(this.owner.createListMenu(this.owner.lastMessage, this.owner.infoTable[list.getSelectedIndex()], this));
                return;
            }
            this.owner.lastMessage = list.getItemText(list.getSelectedIndex());
            this.owner.lastPacketType = this.owner.imageData[list.getSelectedIndex()];
            PlayingModule.getCanvas(this.owner).send(Protocol.selectChoice(list.getItemText(list.getSelectedIndex()), this.owner.infoTable[list.getSelectedIndex()][0]), false);
        } else {
            this.owner.lastPacketType = this.owner.imageData[this.owner.battleIndex];
            PlayingModule.getCanvas(this.owner).send(Protocol.selectChoice(this.owner.lastMessage, this.owner.infoTable[this.owner.battleIndex][list.getSelectedIndex()]), false);
        }
    }
}
