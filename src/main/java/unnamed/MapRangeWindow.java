/*
 * Shows a titled regional-map window with one map view where the player picks a point for the hero
 * to travel to. When the view reports an action, the hero navigates there using the session's map
 * model and its current travel mode, any follow target is cancelled, and a nonzero result opens an
 * alert. Button command 55, bound to key 0 and key code -7, closes the window. Command 53 closes
 * an open dialog.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import module.GameControl;

//【地图区域窗口】

public final class MapRangeWindow extends TitledWindow
{
	private Hero mapOwner = null;

	public MapRangeWindow(Hero mapOwner, GameControl canvas)
	{
		super((new StringBuffer()).append(GameSession.getInstance().getMapModel().getMapName()).append(
						"Региональная карта").toString(), 7, 1);
		this.mapOwner = mapOwner;
		kind = "MapRangeWindow";
		MapRangeView view = new MapRangeView(8, 
		 	40, canvas.getWidth() - 8 - 8, canvas.getHeight() - 40 - 8 - footerHeight - 8,
			mapOwner, this);
		
		addChild(view);
		addChild(new Separator(view.getTop() + view.getHeight(), getContentWidth()));
		setStyle(3);
		layoutChildren();
		addHandler(Canvas.KEY_NUM0, new Button("", this, 55));
		addHandler(-7, new Button("", this, 55));
	}
	
	public final void onAction(Component comp)
	{
		// 如果组件为地图区域
		if(comp instanceof MapRangeView)
		{
			// 移动角色到指定的位置
			int error = mapOwner.navigateTo(((MapRangeView)comp).getTargetX(), ((MapRangeView)comp).getTargetY(), GameSession.getInstance().getMapModel(),false, mapOwner.getTravelMode());
			// 取消跟随
			GameSession.getInstance().cancelTarget("Прерванный следить!");
			// 如果操作出错,做出对应的提醒
			if(error != 0)
			{
				// Error code 1 gets its own message, and every other nonzero code gets the
				// unreachable-destination message.
				openDialog(new AlertWindow(error==1?"Вы не в управлении государством!":"Вы не можете добраться до назначенного сайте, повторно указать пункт назначения!"));
			}
		}
		else if(comp instanceof Button)
		{
			switch(((Button)comp).getCommand())
			{
			case 53:
				closeDialog();
				break;
				
			case 55:
				closeWindow();
				break;
				
			}
		}
	}
}
