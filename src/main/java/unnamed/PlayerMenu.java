/*
 * Builds a context menu of actions on another player, created either from a Hero or from a bare
 * id, name and team, and sends the chosen action through GameControl.instance. buildMenu derives
 * availability flags from the local hero's id, name, team, stance, side and party and from the
 * session's enemy list. It then disables the entries that are unavailable and preselects the first
 * enabled one. onAction closes the window and dispatches on the selected label text. Only the info
 * and party branches use the Hero target, which the id-based constructor leaves null.
 */
package unnamed;

import module.GameControl;

public final class PlayerMenu extends Window
{
	/**
	 * This is null when the id-based constructor is used. In that case onAction skips the info
	 * screen and sends a plain party request.
	 */
	private Hero target;
	private Hero self;
	private GameControl canvas;
	private int playerId;
	private String playerName;
	private int teamId;

	public PlayerMenu( GameControl canvas, Hero player, Hero hero )
	{
		super( 0,0,0,0);
		this.canvas = canvas;
		playerId = player.getId();
		playerName = player.getName();
		self = hero;
		teamId = player.getTeam();
		target = player;
		buildMenu();
	}

	public PlayerMenu( GameControl canvas, int id, String name, int team, Hero hero )
	{
		super( 0,0,0,0);
		this.canvas = canvas;
		playerId = id;
		playerName = name;
		self = hero;
		teamId = team;
		target = null;
		buildMenu();
	}

	private void buildMenu()
	{
		kind = "CurrencyMenu";
		setStyle( 1 );
		// A player counts as self when the ids match, or else when the names match, so a menu
		// built from id and name still detects the local hero.
		boolean notSelf = true;
		if ( playerId == self.getId() ) notSelf = false;
		else
		{
			if ( (playerName != null) && (playerName.equals(self.getName())) )
				notSelf = false;
		}
		// Every action flag except index 0 and the notSelf entries also requires the same team id
		// as the local hero.
		boolean isFriend = (teamId == self.getTeam());
		boolean isCurrentEnemy = ( GameSession.getInstance().getEnemies().find( playerId ) != null );
		// A duel needs stance 0, 1 or 2. Trade, and the entry at index 7 that shares its flag,
		// need the player to be in the session's enemy list. Following also accepts membership in
		// the local hero's party.
		boolean duelAvailable = (notSelf) && (isFriend) && (self.getStance() == 0 || self.getStance() == 1 || self.getStance() == 2);
		boolean partyAvailable = (notSelf) && (isFriend)  && (self.getSide() != 1);
		boolean tradeAvailable = (notSelf) && (isFriend) && (isCurrentEnemy);
		boolean addAvailable = (notSelf) && (isFriend);
		boolean trainAvailable = (notSelf) && (isFriend);
		boolean followAvailable = (notSelf) && (isFriend) && (isCurrentEnemy || ((self.getParty() != null) && (self.getParty().hasHero( playerId ) ) ));
		                                      //0                     1                  2                       3                    4
		String[] menuStr = new String[] {"Просмотр инфы", "Добавить в друзья", "Написать письмо" , "Отправить по электронной почте" , "Сделка",
                                         //5                   6       7                             8               9                    10
		                                 "Выбрать чтото другое", "Пати", "Продемонстрировать свои", "Кинуть в черный список", "Тренер для более опытных", "Следить" };

		// Must stay index-aligned with menuStr: setAvailable pairs the two arrays by position, so
		// adding an entry to one array alone shifts every later flag. Index 0 is always true.
		boolean[] available = new boolean[] {    true,          addAvailable,    notSelf                 ,    notSelf              , tradeAvailable,
		                                     duelAvailable    ,  partyAvailable , tradeAvailable            ,  notSelf           , trainAvailable,
		                                     followAvailable };

		ChoiceList cg = new ChoiceList( 0, 0, menuStr );
		// Flags are set before prepare(). The loop then selects the first entry whose flag is set,
		// so the initial cursor lands on an enabled action.
		for( int i = 0; i < menuStr.length; ++i) cg.setAvailable( i, available[i] );
		cg.setListener( this );
		cg.prepare();
		for ( int i = 0; i < cg.getItems().length; ++i )
		{
			if ( cg.getAvailableFlags()[i] )
			{
				cg.setSelectedIndex( i );
				break;
			}
		}

		addChild( cg );
		setLayout( new Layout() );
		// Key -7 maps to command 0x37, which the Button branch handles with closeWindow.
		addHandler( -7, new Button("", this, 0x37) );

		setFocus( cg );
	}

	public final void onAction( Component c )
	{
		if ( c instanceof ChoiceList )
		{
			// The window is closed before dispatch, so it disappears whichever label was chosen.
			closeWindow();
			String label = ((ChoiceList) c).getItemText( ((ChoiceList) c).getSelectedIndex() );
			if ( label.equals("Просмотр инфы") )
			{
				// With a Hero at hand, the info screen opens at once; the info request goes out by
				// id in both cases.
				if ( target != null )
					canvas.getScreen().setScreen( new PlayerInfoWindow( target, false, 0 ) );
				GameControl.instance.send( Protocol.viewInfo( playerId ), false );
			}
			else
			if ( label.equals("Добавить в друзья") )
			{
				GameControl.instance.send( Protocol.relation( (byte) 0, (byte) 0, playerId, playerName ), false );
			}
			else
			if ( label.equals("Удалить из друзей\n") )
			{
				GameControl.instance.send( Protocol.relation( (byte) 1, (byte) 0, playerId, playerName ), false );
			}
			else
			if ( label.equals("Написать письмо") )
			{
				ChatWindow w = new ChatWindow( GameSession.getInstance().getPlayer(), canvas );
				w.openPrivateChat( playerName );
			}
			else
			if ( label.equals("Отправить по электронной почте") )
			{
				closeDialog();
				EmailWindow window = new EmailWindow( true, playerName, 1, canvas );
				canvas.getScreen().setScreen(window);
			}
			else
			if ( label.equals("Сделка") )
			{
				GameControl.instance.send( Protocol.trade( playerId ), false );
			}
			else
			if ( label.equals("Пати") )
			{
				// With a target on side 0, a party request is sent. With a target on another side,
				// partyOther is sent only if the local hero is on side 0; otherwise a local chat
				// notice is shown. Without a target, a plain party request is sent.
				if ( target != null )
				{
					if ( target.getSide() == 0 )
					{
						GameControl.instance.send( Protocol.party( playerId ), false );
					}
					else
					{
						if ( self.getSide() == 0 )
						{
							GameControl.instance.send( Protocol.partyOther( playerId ), false );
						}
						else
						{
							self.getMessageBox().add( new ChatMessage( "Другая сторона в рядах", 0xFFFFFF ) );
						}
					}
				}
				else
				{
					GameControl.instance.send( Protocol.party( playerId ), false );
				}
			}
			else
			if ( label.equals("Продемонстрировать свои") )
			{
				GameControl.instance.send( Protocol.showOff( playerId, playerName ), false );
			}
			else
			if ( label.equals("Кинуть в черный список") )
			{
				GameControl.instance.send( Protocol.relation( (byte) 0, (byte) 1, playerId, playerName ), false );
			}
			else
			if ( label.equals("Удалить черный список") )
			{
				GameControl.instance.send( Protocol.relation( (byte) 1, (byte) 1, playerId, playerName ), false );
			}
			else
			if ( label.equals("Удалить врага") )
			{
				GameControl.instance.send( Protocol.relation( (byte) 1, (byte) 2, playerId, playerName ), false );
			}
			else
			if ( label.equals("Выбрать чтото другое") )
			{
				GameControl.instance.send( Protocol.chooseOther( playerName, self.getSlot() ), false );
			}
			else
			if ( label.equals("Тринидад Ветер") )
			{
				GameControl.instance.send( Protocol.special( playerId ), false );
			}
			else
			if ( label.equals("Тренер для более опытных") )
			{
				GameControl.instance.send( Protocol.training( (byte) 0, playerId ), false );
			}
			else
			if ( label.equals("Из двери разделения") )
			{
				GameControl.instance.send( Protocol.training( (byte) 1, playerId ), false );
			}
			else
			if ( label.equals("Renegade учитель портал") )
			{
				GameControl.instance.send( Protocol.training( (byte) 2, playerId ), false );
			}
			else
			if ( label.equals("Следить") )
			{
				// The current target is cleared before targetId is set, and attackTarget then acts
				// on the new id.
				GameSession.getInstance().cancelTarget( null );
				GameSession.getInstance().targetId = playerId;
				GameSession.getInstance().attackTarget();
			}
		}
		else
		if ( c instanceof Button )
		{
			switch ( ((Button) c).getCommand() )
			{
				case 0x37: closeWindow(); break;
				default:break;
			}
		}
	}

	/**
	 * This relies on the ChoiceList being child 0; buildMenu adds it as the only child this class
	 * adds.
	 */
	public final ChoiceList getMenu()
	{
		return (ChoiceList) getChild( 0 );
	}
}
