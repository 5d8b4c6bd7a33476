package unnamed;

import module.GameControl;

/**
 * Window for one piece of equipment and its sockets. Picking a socket cell offers a remove action,
 * and the menu commands insert a gem into a numbered socket. Every change is sent to the server
 * through game.send.
 */
public final class SlotWindow extends TitledWindow implements ItemGridListener {
	private GameControl game;
	private ActionMenu itemMenu=null;
	private ItemSlot equipmentItem;
	private ItemSlot[] slotItems;
	private Label emptyLabel;
	private long currentId=0;
	public int selectedSlot=0;
	private int slotIndex=0;
	private int selectedItem=0;
	private ComponentGroup slotList;
	/** Shows the details of the focused cell; mode 1 while the info of a cell is open. */
	private DetailCache details=new DetailCache();

	public SlotWindow(Hero hero,String title,GameControl canvas)
	{
		super(title);
		game=canvas;
		this.title=title;
		kind="InsetWindow";
		equipmentItem=new ItemSlot(-1,0,this,0,canvas);
		equipmentItem.setWidth(40);
		equipmentItem.setHeight(10);
		equipmentItem.setText("Оборудование для монтажа");
		equipmentItem.enabled=false;
		addChild(equipmentItem);
		// Rows are stacked by advancing top. With a row height of 10, the first separator sits
		// at 50, the slot list at 60, and the next separator at 90.
		int top=40+equipmentItem.getHeight();
		addChild(new Separator(top,getWidth()));
		top+=10;
		int listHeight=equipmentItem.getHeight()*3;
		slotList=new ComponentGroup(8,top,getContentWidth(),equipmentItem.getHeight()*3);
		emptyLabel=new Label("Нет паз");
		emptyLabel.setY(0);
		emptyLabel.setHeight(10);
		emptyLabel.setWidth(getWidth()-20);
		emptyLabel.setShown(false);
		slotList.addChild(emptyLabel);
		top+=listHeight;
		addChild(slotList);
		addChild(new Separator(top,getWidth()));
		top+=8;
		String[] s;
		s=new String[] {"Инфа"};
		final String[] labels=s,hints=s,items=s;
		MoneyPanel panel=new MoneyPanel(hero,true,false,false);
		panel.setHeight(15);
		panel.setY(canvas.getHeight()-panel.getHeight()-8-footerHeight);
		itemMenu=new ActionMenu(hero.getInventory(),labels,hints,items,this);
		itemMenu.setSpacing(15);
		itemMenu.setY(top);
		itemMenu.setWidth(getWidth()-30);
		itemMenu.setHeight(panel.getY()-top);
		addChild(itemMenu);
		addChild(panel);
		setStyle(2);
		addHandler(-7,new Button("",this,55));
		clearFocus();
	}

	public final void onAction(Component comp)
	{
		System.out.println("actionPerformed");
		if(comp instanceof ItemSlot)
		{
			ItemSlot s=(ItemSlot)comp;
			// Stays -1 when the pressed cell is not one of the slot cells.
			selectedItem=-1;
			for(int i=0;i<slotItems.length;i++)
			if(s==slotItems[i])
			{
				selectedItem=i;
				break;
			}
			openDialog(UiDraw.createListMenu(new String[]{"Удалять"},0,this,true));
		}
		else if(comp instanceof Button)
		{
			switch(((Button)comp).getCommand())
			{
				case 8:
				// Command 8 is the confirm button built in onItemAction. It relies on slotIndex
				// and selectedItem having been stored before that dialog opened.
				game.send(Protocol.equipItem(currentId,(byte)slotIndex,(short)selectedItem),false);
				closeDialog();
				break;
				case 53:
				closeDialog();
				return;
				case 55:
				// Command 55 is the back button bound to key -7. In focus mode 1 it only leaves
				// that mode and resets the menu, so a second press is needed to close the window.
				if(details.getMode()==1)
				{
					details.setMode(0);
					itemMenu.reset();
				}
				else
				closeWindow();
				break;
			}
		}
		else if(comp instanceof ChoiceList)
		{
			String choice=((ChoiceList)comp).getItemText(((ChoiceList)comp).getSelectedIndex());
			if(choice.equals("Удалять"))
			{
				game.send(Protocol.unequipItem(currentId,(byte)selectedItem,(short)selectedSlot),false);
			}
			closeDialog();
		}
	}

	public final void onItemAction(ActionMenu list,int index,String command)
	{
		ItemTemplate equipment=Database.instance.find(list.getItems()[index].id);
		if(equipment==null)
		return;
		if(command.equals("Инфа"))
		{
			itemMenu.showInfo();
		}
		else
		{
			// Commands "Мозаика в паз1" to "Мозаика в паз10" map to slot indexes 0 to 9. Any slot
			// past the tenth is never matched.
			for(int i=1;i<11;i++)
			{
				if(command.equals("Мозаика в паз"+i))
				{
					short itemIndex=(short)index;
					byte slot=(byte)(i-1);
					// Only items of type 1 are inserted. Any other type shows an alert.
					if(equipment.getType()==1)
					{
						// An itemId of -1 marks an empty socket, which is filled at once without
						// asking.
						if(slotItems[slot].itemId==-1)
						{
							game.send(Protocol.equipItem(currentId,slot,itemIndex),false);
							itemMenu.refresh();
						}
						else
						{
							// the slot is taken: confirm before replacing its gem
							slotIndex=slot;
							selectedItem=itemIndex;
							AlertWindow confirm=new AlertWindow("Мозаика будет охватывать оригинальные камни, чтобы подтвердить это?",2);
							confirm.setButtons(new Button("Отменить",this,53));
							confirm.setButtons(new Button("Окей",this,8));
							confirm.setFocusIndex(1);
							openDialog(confirm);
						}
					}
					else
					{
						openDialog(new AlertWindow("Пожалуйста, выберите Джем",true));
					}
				}
			}
		}
	}

	public final String getItemText(ListCell c)
	{
		return null;
	}

	public final Object selectItem(ListCell c)
	{
		ItemTemplate equipment=Database.instance.find(c.id);
		// Returns null for an unknown item and for the empty-socket id -1.
		if(equipment==null||c.id==-1) return null;
		// When no details are cached, they are requested and the item is still returned, so the
		// cell can draw before the reply arrives.
		if(DetailCache.cache.get(equipment)==null)
		{
			game.send(Protocol.requestItem(equipment.getId()),false);
		}
		return equipment;
	}

	/**
	 * A cell can be used unless it is greyed out (see isGreyed).
	 */
	public final boolean isSelectable(ListCell c)
	{
		return !isGreyed(c);
	}

	/**
	 * Only gems (type 1) can go into a socket; every other item, and one whose details have not come yet, is greyed out.
	 */
	private boolean isGreyed(ListCell c)
	{
		ItemTemplate equipment=Database.instance.find(c.id);
		if(equipment!=null&&equipment.getType()==1)
			return false;
		return true;
	}

	/**
	 * The first call sizes slotItems from itemIds. Later calls only rewrite the first slotCount
	 * cells in place, so slotCount must not exceed that first length.
	 */
	public final void setSlots(long equipId,byte slotCount,long[] itemIds,String[] names)
	{
		currentId=equipId;
		ItemTemplate equipment=Database.instance.find(equipId);
		equipmentItem.itemId=equipId;
		if(equipment!=null)
		{
			equipmentItem.setText(equipment.getName());
		}
		emptyLabel.setShown(slotCount<=0);
		if(slotItems==null)
		{
			slotItems=new ItemSlot[itemIds.length];
			int socketTop=this.emptyLabel.getLayoutHeight();
			for(int i=0;i<slotItems.length;i++)
			{
				slotItems[i]=new ItemSlot(itemIds[i],0,this,0,game);
				// socketTop starts below the empty label (at 0 while it is hidden) and grows by one socket height per socket
				slotItems[i].setY(socketTop);
				slotItems[i].setWidth(slotList.getWidth());
				slotItems[i].setHeight(10);
				if(itemIds[i]!=-1)
				{
					slotItems[i].setText(names[i]+"Паз"+(i+1));
				}
				else slotItems[i].setText("Пустые полости"+(i+1));
				slotItems[i].selectable=false;

				slotList.addChild(slotItems[i]);
				socketTop+=slotItems[i].getHeight();
			}
		}
		else
		{
			for(int i=0;i<slotCount;i++)
			{
				slotItems[i].itemId=itemIds[i];
				if(itemIds[i]!=-1)
				{
					slotItems[i].setText(names[i]+"Паз"+(i+1));
				}
				else slotItems[i].setText("Пустые полости"+(i+1));
				slotItems[i].setDimmed(true);
			}
		}
		layoutChildren();
		slotList.setHeight(itemIds.length*equipmentItem.getHeight());
		String[] s;
		s=new String[] {"Инфа"};
		// One "Инфа" entry plus one command per slot. For 3 slots that is 4 entries ending in
		// "паз1" to "паз3", the same strings onItemAction compares against.
		final String[] labels,hints,items=new String[itemIds.length+1];
		labels=hints=s;
		items[0]="Инфа";
		for(int i=0;i<itemIds.length;i++)
		{
			items[i+1]="Мозаика в паз"+(i+1);
		}
		itemMenu.items=items;
		itemMenu.hints=hints;
		itemMenu.labels=labels;
	}
}
