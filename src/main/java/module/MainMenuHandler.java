/*
 * Handles actions from the in-game main menu and from the emote and quick speech lists that the
 * menu opens. Each action first closes the owner's screens. A Button is then dispatched by its
 * command number to open a window, send a request or show a loading message. A ChoiceList
 * selection is turned into a chat message and sent. Button commands not listed in the switch do
 * nothing beyond closing the screens.
 */
package module;

import unnamed.ActionListener;
import unnamed.AlertWindow;
import unnamed.ChatMessage;
import unnamed.ChoiceList;
import unnamed.ClanMembersForm;
import unnamed.Combatant;
import unnamed.Component;
import unnamed.EmailListWindow;
import unnamed.EmailWindow;
import unnamed.Button;
import unnamed.Fonts;
import unnamed.Teleports;
import unnamed.IoUtils;
import unnamed.PlayerInfoWindow;
import unnamed.Protocol;
import unnamed.TitledWindow;
import unnamed.ContactListWindow;

//主菜单触发器
final class MainMenuHandler implements ActionListener {

    private final PlayingModule owner;

    MainMenuHandler(final PlayingModule owner) {
        this.owner = owner;
    }

    @Override
    public final void onAction(final Component component) {
        PlayingModule.closeAllScreens(this.owner, null);
        if (component instanceof Button) {
            //按钮
            switch (((Button) component).getCommand()) {
                case 1: //好友列表
                {
                    PlayingModule.getCanvas(this.owner).send(Protocol.requestStatus(), false);
                    this.owner.setScreen(new ContactListWindow(PlayingModule.getCanvas(this.owner)));
                    return;
                }
                case 2: //玩家信息
                {
                    this.owner.setScreen(new PlayerInfoWindow(PlayingModule.getPlayer(this.owner), true, 2));
                    return;
                }
                case 3: //获得帮助
                {
                    this.owner.setScreen(new Teleports(2, PlayingModule.getCanvas(this.owner)));
                    return;
                }
                // This handler is passed to the emote list, so a selection there returns to the
                // ChoiceList branch below.
                case 4: {
                    // The emote list shows Fonts.emoteNames, but a pick is turned into text by
                    // reading quickSpeechPrefix, quickSpeechSuffix or quickSpeechText at the same
                    // index.
                    this.owner.setScreen(this.owner.createListMenu("Выберите лица", Fonts.emoteNames, this));
                    return;
                }
                case 5: //邮件列表
                {
                    PlayingModule.getCanvas(this.owner).send(Protocol.requestPage(0, 20), false);
                    this.owner.setScreen(new EmailListWindow(PlayingModule.getCanvas(this.owner)));
                    return;
                }
                case 6: //刷新
                {
                    PlayingModule.getCanvas(this.owner).send(Protocol.requestRefresh(), false);
                    return;
                }
                case 7: //公会或宗派
                {
                    // A null clan name and an empty one both count as having no clan, and they
                    // show an alert instead of the member form.
                    if (PlayingModule.getPlayer(this.owner).getClanName() == null
                            || PlayingModule.getPlayer(this.owner).getClanName().equals("")) {
                        this.owner.setScreen(new AlertWindow("Вы не в клане!", true));
                        return;
                    }
                    this.owner.setScreen(new ClanMembersForm(PlayingModule.getPlayer(this.owner), PlayingModule.getCanvas(this.owner)));
                    return;
                }
                case 8: //快速发言
                {
                    // This handler is the list's listener, so a pick comes back through the
                    // ChoiceList branch, where the title "Быстрая речь" selects the quick speech
                    // path.
                    this.owner.setScreen(this.owner.createListMenu("Быстрая речь", Fonts.quickSpeech, this));
                    return;
                }
                case 9: {
                    this.owner.setScreen(new EmailWindow(true, "GM01", 1, PlayingModule.getCanvas(this.owner)));
                    return;
                }
                case 10: {
                    // Commands 10, 11 and 12 show the same loading text and differ only in the
                    // negative id given to showTimedMessage: -100, -101 and -112.
                    this.owner.showTimedMessage(-100, "Загрузка ...");
                    return;
                }
                case 11: {
                    this.owner.showTimedMessage(-101, "Загрузка ...");
                    return;
                }
                case 12: {
                    // The help list arrives by showPagedList, which fills the PagedListWindow under the alert.
                    this.owner.setScreen(new unnamed.PagedListWindow("Помощь"));
                    this.owner.showTimedMessage(-112, "Загрузка ...");
                    return;
                }
                case 51: {
                    // Command 51 only clears the current screen and sends nothing.
                    this.owner.clearScreen();
                    return;
                }
            }
        } else if (component instanceof ChoiceList) {
            // The selected index of this list indexes every Fonts array read below, so those
            // arrays must line up with the list rows.
            final ChoiceList list = (ChoiceList) component;
            final ChatMessage message = new ChatMessage();
            // A choice whose window is not a TitledWindow sends nothing. The window title tells the
            // quick speech list apart from the emote list.
            if (component.getWindow() instanceof TitledWindow) {
                final TitledWindow window = (TitledWindow) component.getWindow();
                // The test depends on the exact title that command 8 passes to createListMenu; any
                // other TitledWindow is handled as the emote list.
                if (window.title.equals("Быстрая речь")) {
                    // Quick speech goes to channel 3 when the player has a party and to channel 0
                    // otherwise.
                    if (PlayingModule.getPlayer(this.owner).getParty() == null) {
                        message.setChannel(0);
                    } else {
                        message.setChannel(3);
                    }
                    message.setContent(Fonts.quickSpeech[list.getSelectedIndex()]);
                } else {
                    message.setChannel(0);
                    // A target other than the player selects the targeted emote text. With no
                    // target, or with the player targeted, the plain emote text at the same index
                    // is used.
                    if (PlayingModule.getTargetStack(this.owner).getTarget() != null
                            && PlayingModule.getTargetStack(this.owner).getTarget() != PlayingModule.getPlayer(this.owner)) {
                        if (PlayingModule.getTargetStack(this.owner).getTarget() instanceof Combatant) {
                            // The text joins the prefix, the bracketed target name and the suffix
                            // at the selected index; a target named Orc with prefix "hug " and
                            // suffix "!" gives "hug [Orc]!".
                            message.setContent(new StringBuffer().append(Fonts.quickSpeechPrefix[list.getSelectedIndex()]).append("[").append(((Combatant) PlayingModule.getTargetStack(this.owner).getTarget()).getName()).append("]").append(Fonts.quickSpeechSuffix[list.getSelectedIndex()]).toString());
                        }
                    } else {
                        message.setContent(Fonts.quickSpeechText[list.getSelectedIndex()]);
                    }
                }
                // The sender fields are filled after the text. The packet then takes its extra
                // arguments from the message itself.
                message.setSenderId(PlayingModule.getPlayer(this.owner).getLevel());
                message.setSenderName(PlayingModule.getPlayer(this.owner).getName());
                message.setTitle(PlayingModule.getPlayer(this.owner).getTitle());
                message.setTime(IoUtils.getTime());
                PlayingModule.getCanvas(this.owner).send(Protocol.buildChatPacket(message, message.getItemLink(), message.getTaskLink()), false);
            }
        }
    }
}
