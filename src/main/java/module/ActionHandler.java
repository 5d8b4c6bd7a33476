/*
 * Turns a chosen menu label into one of three responses: a further list menu that reports back to
 * this same handler, a new window set on the playing module, or a Protocol request sent through
 * the canvas, often followed by a window. Every branch reaches the canvas, player and session
 * through the static accessors of PlayingModule, using the screen held here. Some branches check
 * state before acting: whether the player is in battle, the clan name, canLeaveWar and the current
 * scene. Where a branch both sends a request and opens a window, the send always comes first.
 */
package module;

import unnamed.ActionListener;
import unnamed.AlertWindow;
import unnamed.BattleInfoWindow;
import unnamed.BattlefieldListWindow;
import unnamed.ChatWindow;
import unnamed.ChoiceList;
import unnamed.ClanMembersForm;
import unnamed.Component;
import unnamed.ImageCache;
import unnamed.EmailListWindow;
import unnamed.FriendListWindow;
import unnamed.GameSession;
import unnamed.Teleports;
import unnamed.KnapsackWindow;
import unnamed.MapRangeWindow;
import unnamed.MentorWindow;
import unnamed.PartyInfoWindow;
import unnamed.PlayerInfoWindow;
import unnamed.Protocol;
import unnamed.RecommendWindow;
import unnamed.SettingsWindow;
import unnamed.SkillWindow;
import unnamed.TaskListWindow;
import unnamed.WorldMapWindow;

/**
 * Routes every list-menu selection by its visible label text, so each label below must match its
 * menu entry character for character. The submenus built here pass this handler as their listener,
 * so their entries also come back through onAction.
 */
final class ActionHandler implements ActionListener {
    /**
     * The playing module that owns the current screen; each branch reads from it or sets a screen
     * on it.
     */
    private final PlayingModule screen;

    ActionHandler(PlayingModule screen) {
        this.screen = screen;
    }

    public final void onAction(Component component) {
        // The component must be a ChoiceList, or the cast throws. A label with no matching
        // branch does nothing.
        ChoiceList choice = (ChoiceList) component;
        String label = choice.getItemText(choice.getSelectedIndex());
        // Each of the seven shop submenu entries has its own branch below. Each one shows the same
        // "Загрузка ..." text with a different negative code.
        if (label.equals("магазин")) {
            screen.setScreen(screen.createListMenu("магазин", new String[]{"Слитка верхнем", "Лучшие купить", "Основные жизни", "Обновление оборудования", "Материал магазин", "Battlefield Store", "Заработной платы магазин"}, this));
            return;
        }
        // The shop codes run in submenu order: "Слитка верхнем" gives -100, and so on down to
        // "Заработной платы магазин", which gives -106.
        if (label.equals("Слитка верхнем")) {
            screen.showTimedMessage(-100, "Загрузка ...");
            return;
        }
        if (label.equals("Лучшие купить")) {
            screen.showTimedMessage(-101, "Загрузка ...");
            return;
        }
        if (label.equals("Основные жизни")) {
            screen.showTimedMessage(-102, "Загрузка ...");
            return;
        }
        if (label.equals("Обновление оборудования")) {
            screen.showTimedMessage(-103, "Загрузка ...");
            return;
        }
        if (label.equals("Материал магазин")) {
            screen.showTimedMessage(-104, "Загрузка ...");
            return;
        }
        if (label.equals("Battlefield Store")) {
            screen.showTimedMessage(-105, "Загрузка ...");
            return;
        }
        if (label.equals("Заработной платы магазин")) {
            screen.showTimedMessage(-106, "Загрузка ...");
            return;
        }
        if (label.equals("Рюкзак и оборудование")) {
            // Unlike the other branches, this one takes the player from the GameSession singleton,
            // not from PlayingModule.getPlayer(screen).
            screen.setScreen(new KnapsackWindow(GameSession.getInstance().getPlayer(), "Ранец", 0, PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Информация персонажа")) {
            // The submenu title is the selected label itself, so it reads "Информация персонажа".
            screen.setScreen(screen.createListMenu(label, new String[]{"Статус персонажа", "Боевые приложения", "Подробная информация о бое", "Открыть честь"}, this));
            return;
        }
        if (label.equals("Статус персонажа")) {
            // Two requests go out, status and then info, before the player window is set.
            PlayingModule.getCanvas(screen).send(Protocol.characterStatus(), false);
            PlayingModule.getCanvas(screen).send(Protocol.characterInfo(), false);
            screen.setScreen(new PlayerInfoWindow(PlayingModule.getPlayer(screen), true, 0));
            return;
        }
        if (label.equals("Боевые приложения")) {
            PlayingModule.getCanvas(screen).send(Protocol.battleApps(), false);
            screen.setScreen(new BattlefieldListWindow(PlayingModule.getCanvas(screen), PlayingModule.getPlayer(screen)));
            return;
        }
        if (label.equals("Подробная информация о бое")) {
            // Only a player in battle triggers the battle-info request. Anyone else gets an alert,
            // and nothing is sent.
            if (!PlayingModule.getPlayer(screen).isInBattle()) {
                screen.setScreen(new AlertWindow("Вы находитесь не на поле боя", true));
                return;
            } else {
                PlayingModule.getCanvas(screen).send(Protocol.battleInfo(), false);
                screen.setScreen(new BattleInfoWindow(PlayingModule.getCanvas(screen), PlayingModule.getPlayer(screen)));
                return;
            }
        }
        if (label.equals("Открыть честь")) {
            // This entry uses code -111, so it does not follow the -100 to -106 shop sequence.
            screen.showTimedMessage(-111, "Загрузка ...");
            return;
        }
        if (label.equals("Наставничество отношения")) {
            PlayingModule.getCanvas(screen).send(Protocol.mentorInfo(), false);
            screen.setScreen(new MentorWindow(PlayingModule.getCanvas(screen), PlayingModule.getPlayer(screen)));
            return;
        }
        if (label.equals("Магические умения")) {
            // The skill window starts at 0 and gets the session's selector along with the player.
            screen.setScreen(new SkillWindow(0, PlayingModule.getPlayer(screen), PlayingModule.getSession(screen).getSelector()));
            return;
        }
        if (label.equals("Ближайщие телепорты")) {
            screen.setScreen(new Teleports(0, PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Все задачи")) {
            screen.setScreen(new TaskListWindow("Все задачи", PlayingModule.getPlayer(screen), 0, PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Карта Информации")) {
            screen.setScreen(screen.createListMenu("Карта Информации", new String[]{"Региональная карта", "Карта Мира"}, this));
            return;
        }
        if (label.equals("Информация пати ")) {
            screen.setScreen(new PartyInfoWindow(PlayingModule.getPlayer(screen).getNickname(), PlayingModule.getPlayer(screen), PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Рекомендовать")) {
            screen.setScreen(new RecommendWindow(PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Общественные отношения")) {
            // A null or empty clan name offers "Создать Клан". Any other clan name offers "Информация
            // клана" in that slot, followed by "Клан склад". The rest of the list is identical.
            if (PlayingModule.getPlayer(screen).getClanName() == null || PlayingModule.getPlayer(screen).getClanName().equals("")) {
                screen.setScreen(screen.createListMenu("Общественные отношения", new String[]{"Список друзей", "Информация пати ", "Создать Клан", "Почтовый ящик", "Наставничество отношения", "Семейное положение", "Рекомендовать"}, this));
                return;
            } else {
                screen.setScreen(screen.createListMenu("Общественные отношения", new String[]{"Список друзей", "Информация пати ", "Информация клана", "Клан склад", "Почтовый ящик", "Наставничество отношения", "Семейное положение", "Рекомендовать"}, this));
                return;
            }
        }
        if (label.equals("Информация клана")) {
            screen.setScreen(new ClanMembersForm(PlayingModule.getPlayer(screen), PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Клан склад")) {
            // This only sends the request; the current screen stays as it is.
            PlayingModule.getCanvas(screen).send(Protocol.clanWarehouse(), false);
            return;
        }
        if (label.equals("Создать Клан")) {
            // The clan-creation dialog comes from PlayingModule and not from a constructor here.
            screen.setScreen(PlayingModule.buildClanDialog(screen));
            return;
        }
        if (label.equals("Чат")) {
            screen.setScreen(new ChatWindow(PlayingModule.getPlayer(screen), PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Настройки системы")) {
            // The six entries of the settings submenu each have a branch below.
            screen.setScreen(screen.createListMenu("Настройки системы", new String[]{"На кнопки", "Опции", "Движение проверить", "Список персов", "Войти снова", "Выход игры"}, this));
            return;
        }
        if (label.equals("На кнопки")) {
            screen.setScreen(screen.buildHotkeyWindow());
            return;
        }
        if (label.equals("Опции")) {
            screen.setScreen(new SettingsWindow(PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Движение проверить")) {
            // This sends the movement-check request and leaves the screen unchanged.
            PlayingModule.getCanvas(screen).send(Protocol.movementCheck(), false);
            return;
        }
        if (label.equals("Список персов")) {
            // canLeaveWar gates this entry and the next two. When it returns false, the branch
            // returns without acting, and the menu stays on screen.
            if (PlayingModule.canLeaveWar(screen)) {
                PlayingModule.returnToAccountScreen(screen);
                return;
            }
            return;
        }
        if (label.equals("Войти снова")) {
            if (PlayingModule.canLeaveWar(screen)) {
                // The second argument is true here; "Список персов" takes the other route,
                // returnToAccountScreen.
                PlayingModule.reconnectToAccountScreen(screen, true);
                return;
            }
            return;
        }
        if (label.equals("Выход игры")) {
            if (PlayingModule.canLeaveWar(screen)) {
                // Order matters here: the leave request is sent first, then the panels are
                // refreshed, then the canvas finishes with the exit prompt.
                PlayingModule.getCanvas(screen).send(Protocol.leaveGame(), false);
                PlayingModule.resetAllState(screen);
                PlayingModule.getCanvas(screen).finish(true);
                return;
            }
            return;
        }
        if (label.equals("Региональная карта")) {
            screen.setScreen(new MapRangeWindow(PlayingModule.getPlayer(screen), PlayingModule.getCanvas(screen)));
            return;
        }
        if (label.equals("Карта Мира")) {
            // The world map needs a current scene. That same scene is passed to the window and
            // used as the key for ImageCache.instance.getMap. With no scene, the selection does
            // nothing.
            if (PlayingModule.getCurrentScene(screen) != null) {
                screen.setScreen(new WorldMapWindow(PlayingModule.getCurrentScene(screen), ImageCache.instance.getMap(PlayingModule.getCurrentScene(screen)), PlayingModule.getPlayer(screen)));
                return;
            }
            return;
        }
        if (label.equals("Список друзей")) {
            screen.setScreen(new FriendListWindow(PlayingModule.getCanvas(screen), PlayingModule.getPlayer(screen)));
            return;
        }
        if (label.equals("Почтовый ящик")) {
            // The mail-list request is sent with arguments 0 and 20 before the mail window opens.
            PlayingModule.getCanvas(screen).send(Protocol.mailList(0, 20), false);
            screen.setScreen(new EmailListWindow(PlayingModule.getCanvas(screen)));
        } else if (label.equals("Семейное положение")) {
            // These last two branches use else-if with no return, because no code follows them.
            screen.showTimedMessage(-110, "Загрузка ...");
        }
    }
}
