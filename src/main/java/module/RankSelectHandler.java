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
     * Two-level choice. In the "Топ" list, a row with more than one topRows value opens a
     * sublist and stores selectedTopIndex and the row text. A row with a single value is sent at once
     * with that value. Any other list is the sublist and relies on selectedTopIndex and selectedTopTitle
     * already being set by the top list.
     */
    @Override
    public final void onAction(final Component component) {
        final ChoiceList list = (ChoiceList) component;
        //top
        if (list.getCaption().equals("Топ")) {
            if (this.owner.topRows[list.getSelectedIndex()].length > 1) {
                this.owner.selectedTopIndex = list.getSelectedIndex();
                this.owner.selectedTopTitle = list.getItemText(list.getSelectedIndex());
                this.owner.setScreen(this.owner.createListMenu(this.owner.selectedTopTitle, this.owner.topRows[list.getSelectedIndex()], this));
                return;
            }
            this.owner.selectedTopTitle = list.getItemText(list.getSelectedIndex());
            this.owner.selectedTopFlag = this.owner.topFlags[list.getSelectedIndex()];
            PlayingModule.getCanvas(this.owner).send(Protocol.selectChoice(list.getItemText(list.getSelectedIndex()), this.owner.topRows[list.getSelectedIndex()][0]), false);
        } else {
            this.owner.selectedTopFlag = this.owner.topFlags[this.owner.selectedTopIndex];
            PlayingModule.getCanvas(this.owner).send(Protocol.selectChoice(this.owner.selectedTopTitle, this.owner.topRows[this.owner.selectedTopIndex][list.getSelectedIndex()]), false);
        }
    }
}
