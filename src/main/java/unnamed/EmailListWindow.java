/*
 * Shows the MailBox singleton's messages as a paged list and turns list picks, context-menu
 * choices and confirmation buttons into protocol messages sent through the GameControl. The window
 * registers itself as the list's source, model and listener, so EntryList calls back into
 * getItems, getColor, getIcon and getItemText to draw each row. Picking a row from an ItemSelector
 * sets MailBox.currentIndex and opens a label menu. The ChoiceList branch of onAction dispatches
 * on label text, and the alerts it opens report back through numbered Button commands. Left and
 * right keys request the neighbouring page, 20 messages per page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import module.GameControl;

public final class EmailListWindow extends TitledWindow
{
	/**
	 * Rows come from getItems, and refresh() rereads them, so every branch that removes messages
	 * calls refresh afterwards.
	 */
	public EntryList messageList;

	/**
	 * getIcon picks one of these four icons from a message's status field; they are loaded at the
	 * end of the constructor.
	 */
	private Image iconMarked;
	private Image iconPlain;
	private Image iconRead;
	private Image iconAttach;
	
	private GameControl display;

	/** The page line under the list ("page/pages"). */
	private Label pageLabel;

	public EmailListWindow( GameControl display )
	{
		super( 0, 0, display.getWidth(), display.getHeight() );
		this.display = display;
		setTitle( "Список адресатов" );
		title = "Список адресатов";
		kind = "EmailListWindow";
		setStyle( 2 );
		// The list sits at (8,40) and fills the content area; registering this window as source,
		// model and listener routes row data and actions back to the methods below.
		messageList = new EntryList( 8, 40, getContentWidth(), getContentHeight(), this );
		messageList.setSource(this);
		messageList.setModel(this);
		messageList.setListener(this);
		messageList.emptyText = "Пусто";
		messageList.refresh();


		addChild( messageList );

		pageLabel = createLabel( "", DEFAULT_STYLE );
		addChild( pageLabel );

		clearFocus();
		// Key -7 is bound to a button with command 55, which the Button branch of onAction turns
		// into closeWindow.
		addHandler( -7, new Button("", this, 55) );
		iconMarked = ImageCache.loadImage( "/ui/M0.png" );
		iconPlain = ImageCache.loadImage( "/ui/M1.png" );
		iconRead = ImageCache.loadImage( "/ui/M2.png" );
		iconAttach = ImageCache.loadImage( "/ui/M3.png" );
	}

	public final void onAction( Component c )
	{
		MailBox box = MailBox.getInstance();
		
		if ( c instanceof Button )
		{	
			switch ( ((Button) c).getCommand() )
			{
				case 51:
				case 53:
				{
					closeDialog();
					break;
				}
				case 55:
				{
					closeWindow();
					break;
				}
                
                // Command 1 comes from the delete confirmation's second button. It removes the
                // current message locally and, when the removed message was the last one, steps
                // currentIndex back: with 3 messages at index 2, 2 remain and the index becomes 1;
                // with 1 message at index 0, the index becomes -1.
                case 1:
                {
                    MailItem item = box.getCurrent();
                    if ( item != null )
                    {    
						display.send( Protocol.deleteMail( item.id ), false );
                    	box.messages.removeElementAt( box.currentIndex );
                    	if ( box.currentIndex >= box.messages.size() ) box.currentIndex--;
                	}
                	messageList.refresh();
                	closeDialog();
                	break;
            	}
                case 2:
                {
                	closeDialog();
                	break;
                }
                // The loop runs backwards so that removeElementAt does not shift messages that
                // have not been visited yet. Only status 1 messages are deleted; afterwards the
                // same page is requested again.
                case 3:
                {
                	
                	for ( int i = box.messages.size() - 1; i >= 0; --i )
                	{
                		MailItem item = (MailItem)box.messages.elementAt( i );
                    	if ( ( item != null ) && ( item.status == 1 ) )
                    	{
                    		display.send( Protocol.deleteMail( item.id ), false );
                    		box.messages.removeElementAt( i );
                    	}
                    }
                    // Only one backward step is taken here, however many messages were removed.
                    if ( box.currentIndex >= box.messages.size() ) box.currentIndex--;
                	
                	messageList.refresh();
                	display.send( Protocol.requestPage( box.page, 20 ), false );
                	closeDialog();
                	break;
                }
                // Sends takeAttachments for each message whose status is not 2 and whose
                // attachments count is 0 or less. Nothing is removed locally.
                case 4:
                {
                	for ( int i = box.messages.size() - 1; i >= 0; --i )
                	{
                		MailItem item = (MailItem)box.messages.elementAt( i );
                    	if ( ( item != null ) && ( item.status != 2 ) && ( item.attachments <= 0 ) )
                    	{
                    		display.send( Protocol.takeAttachments( item.id ), false );
                    	}
                    }
                    closeDialog();
                    break;
                }
			}
		}
		else if ( c instanceof ItemSelector )
		{
			Vector selection = ( (ItemSelector) c ).getSelection();
			if ( !selection.isEmpty() )
			{
				Object first = selection.firstElement();
				if ( first instanceof MailItem )
				{
					String deleteLabel = "Мусор";
					MailItem item = (MailItem) first;
					// Finds the picked message in the mailbox by id and makes it current. A
					// positive attachments count swaps in the alternative delete label, which the
					// ChoiceList branch handles the same way as "Мусор".
					for ( int i = 0; i < MailBox.getInstance().messages.size(); ++i )
					{
						if ( item.id == ((MailItem) MailBox.getInstance().messages.elementAt( i ))
												.id )
						{
							MailBox.getInstance().currentIndex = i;
							if ( item.attachments > 0 )
								deleteLabel = "Возвращение по электронной почте";
						}
					}

					// These labels must match the strings compared in the ChoiceList branch
					// below.
					String[] labels = new String[] {  "Читать почту", "Новое сообщение", "Ответить Mail",
					                             deleteLabel, "Добыча на текущей странице вложений электронной почты",
					                             "Удалить текущую страницу читать сообщения", "Обновить список" };
					openDialog( UiDraw.createListMenu( labels, 0, this, true ) );
				}
			}
		}
		else if ( c instanceof ChoiceList )
		{
			// Dispatch goes by item text, so each compared string must equal a label in the menus
			// built above and in onKeyIgnored.
			String s = ( (ChoiceList) c ).getItemText( ( (ChoiceList) c )
					.getSelectedIndex() );
			if ( s.equals( "Читать почту" ) )
			{ 
				// Reading changes status 3 to 4, leaves 4 unchanged, and sets any other status to
				// 1 before the read request is sent and the viewer opens.
				if ( box.getCurrent().status == 3 )
				{
					box.getCurrent().status = 4;
				}
				else
				{
					if (box.getCurrent().status != 4 )
						box.getCurrent().status = 1;
				}
                
                display.send( Protocol.readMail( box.getCurrent().id ), false );
				
				EmailWindow window = new EmailWindow( false, null, 0, display );
				openDialog( window );
			}
			else if ( s.equals( "Новое сообщение" ) ||  s.equals( "Ответить Mail" ) )
			{
				// Each compose starts from a fresh MailDraft; a reply passes the current message's
				// sender as the recipient.
				box.draft = null;
				box.draft = new MailDraft();
				boolean reply = s.equals( "Ответить Mail" );
				EmailWindow window = new EmailWindow( true, reply ? box.getCurrent().sender : null, 1, display );
				window.setTitle( "Электронная почта содержание" );
				window.clearFocus();
				openDialog( window );
			}
			else if ( s.equals( "Мусор" ) ||  s.equals( "Возвращение по электронной почте" ) )
			{
                // A warning suffix is added when the current status is 2 or higher. The buttons
                // carry command 2 (close only) and command 1 (delete).
                AlertWindow alert = new AlertWindow(
                	"Вы действительно хотите удалить сообщение?" + 
                	( box.getCurrent().status < 2 ? "" : "Сообщения с вложениями! ! !" ), 2 );
                alert.setButtons( new Button("Нет", this, 2 ));
                alert.setButtons( new Button("Быть", this, 1 ));
                alert.setStyle( 1 );
                openDialog(alert);
			}
			else
			if ( s.equals( "Удалить текущую страницу читать сообщения" ) )
			{
                AlertWindow alert = new AlertWindow(
                	"1. Непрочитанные сообщения не будут удалены. " + '\u2029' + " " +
                	"2. С приложения не будут удалены.", 1 );
                alert.setButtons( new Button("Окей", this, 3 ));
                alert.setStyle( 1 );
                openDialog(alert);
			}
			else
			if ( s.equals( "Добыча на текущей странице вложений электронной почты" ) )
			{
				AlertWindow alert = new AlertWindow(
																"1. Если рюкзак пространстве, не смогут извлечь все навесное оборудование. " +
																'\u2029' + " " + "2. Не выплачивается в сообщения, вложения экстракта.", 1 );
				alert.setButtons( new Button("Окей", this, 4 ));
				alert.setStyle( 1 );
				openDialog(alert);
			}
			else
			if ( s.equals( "Обновить список" ) )
			{
				display.send( Protocol.requestPage( box.page, 20 ), false );
				closeDialog();
			}
		}
	}

	/**
	 * Returns a snapshot array of the mailbox messages, read fresh on every call.
	 */
	public final Object[] getItems(Object criteria)
	{
		// count always equals i, so the array is filled exactly to the message count.
		Object[] items = new Object[ MailBox.getInstance().messages.size() ];
		int count = 0;
		for ( int i = 0; i < MailBox.getInstance().messages.size(); ++i )
		{
			items[ count++ ] = MailBox.getInstance().messages.elementAt( i );
		}
		return items;

	}

	public final int getColor( Object item)
	{
		// Flag 0 gives 0x00FFFF (cyan), and any other value gives white.
		return ( ( (MailItem)item ).flags == 0 ) ? 0xFFFF : 0xFFFFFF;
	}
	public final Image getIcon(Object item)
	{
		// Statuses 2 and anything outside 0, 1, 3 and 4 get no icon.
		return (( (MailItem)item ).status == 0) ? iconPlain : 
			(( (MailItem)item ).status == 1) ? iconMarked :
				(( (MailItem)item ).status == 3) ? iconRead :
				(( (MailItem)item ).status == 4) ? iconAttach : null;

	}
	public final String getItemText(Object item)
	{
		return ((MailItem)item).prefix + ((MailItem)item).subject;
	}

	/** Shows the page counter, e.g. "2/5". */
	public final void setPageLabel(String text)
	{
		pageLabel.setText( text );
	}

	/**
	 * The upper 32 bits of key carry a code and the lower 32 bits carry the key mapped by
	 * keyToAction. GAME_A or FIRE with code 0 opens a two-entry menu. LEFT only pages back when
	 * page is above 0, and RIGHT only pages forward while page is below pageCount.
	 */
	protected final void onKeyIgnored( long key )
	{
		int code = (int) ( key >> 32);
		if ( keyToAction( (int) key ) == Canvas.GAME_A || keyToAction( (int) key ) == Canvas.FIRE )
		{

			if ( code == 0)
			{
				openDialog( UiDraw.createListMenu( new String[] {  "Новое сообщение", "Обновить список" }, 0, this, true ) );
				return;
			}
		}
		else
		if ( keyToAction( (int) key ) == Canvas.LEFT )
		{
			// previous page
			if ( MailBox.getInstance().page > 0 )
				display.send( Protocol.requestPage( MailBox.getInstance().page - 1, 20 ), false );
		}
		else
		if ( keyToAction( (int) key ) == Canvas.RIGHT )
		{
			// next page
			if ( MailBox.getInstance().page < MailBox.getInstance().pageCount )
				display.send( Protocol.requestPage( MailBox.getInstance().page + 1, 20 ), false );
		}
	}
}
