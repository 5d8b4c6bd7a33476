package module;

import java.util.Vector;
import unnamed.ItemContainer;
import unnamed.EmailListWindow;
import unnamed.Window;
import unnamed.AlertWindow;
import unnamed.TaskEntry;
import unnamed.GameSession;
import unnamed.ScreenStack;
import unnamed.BattleSettings;
import unnamed.Character;
import unnamed.BattleListener;
import unnamed.EventListener;
import unnamed.Sprite;
import unnamed.MaterialItem;
import unnamed.ProgressDialog;
import unnamed.Obstacle;
import unnamed.ChatBox;
import unnamed.ActionListener;
import unnamed.Item2;
import unnamed.Protocol;
import unnamed.EmailWindow;
import unnamed.MailBox;
import unnamed.BattleState;
import unnamed.BaseScreen;
import unnamed.Hero;
import unnamed.BattleMap;
import unnamed.IoUtils;
import unnamed.TaskRegistry;
import unnamed.UnitInfo;
import unnamed.ChatMessage;
import unnamed.ChoiceGroup2;
import unnamed.SkillCaster;
import unnamed.ImageCache;
import unnamed.SpriteEffect;
import unnamed.Button;
import unnamed.PlayerInfoWindow;
import unnamed.MailEntry;
import unnamed.UiDraw;
import unnamed.DetailCache;
import unnamed.GameCanvas;
import unnamed.Creature;
import unnamed.BattleTimer;
import unnamed.Database;

public final class PlayingModule extends BaseScreen implements BattleListener, EventListener, ActionListener {

	private GameCanvas canvas__;
	private GameSession session__;
	private ScreenStack screenStack__;
	private Hero player__;
	private BattleMap battleMap__;
	private ChatBox chatBox__;
	private Window currentScreen__;

	// counters for the map images requested from the image server
	private int landImageTotal;
	private int landImagesLoaded;
	private int buildingImageTotal;
	private int buildingImagesLoaded;
	private int tickCounter = 0;
	private int worldLandImageTotal;
	private int worldLandImagesLoaded;
	private int worldBuildingImageTotal;
	private int worldBuildingImagesLoaded;

	/**
	 * Ignored until enterGame has finished, so updates that arrive while a map is still loading
	 * are dropped, not queued.
	 */
	public final void applyStateUpdate(Character[] playerStats, Creature[] enemies, Obstacle[] obstacles, Character[] rewards, Creature[] reinforcements, Obstacle[] replacements, BattleTimer[] effects, SpriteEffect[] visualEffects) {
		if (!inGame__) {
			return;
		}

		int i;
		// Incoming player stats carry no map position of their own; they are stamped with the
		// current map id and the local player's coordinates before merging.
		for (i = 0; i < playerStats.length; i++) {
			playerStats[i].setMapId(session__.getScreen().getMapId());
			playerStats[i].setMapX(player__.getMapX());
			playerStats[i].setMapY(player__.getMapY());
		}

		mergeCharacters(session__.getEnemies(), playerStats, rewards);
		mergeCreatures(session__.getPickups(), enemies, reinforcements);
		mergeObstacles(session__.getObstacles(), obstacles, replacements);

		// Captured before the visual effects run, so the pose is rebuilt only when an effect
		// actually toggles the local player's paused state.
		boolean wasPaused = player__.isPaused();

		for (i = 0; i < visualEffects.length; i++) {
			SpriteEffect vfx = visualEffects[i];
			int targetId = vfx.getTargetId();
			Sprite targetSprite = null;
			// Target type 0 looks in the enemy list, 1 in pickups and 2 in obstacles; any other
			// value leaves the target null and the effect is skipped.
			switch (vfx.getTargetType()) {
			case 0:
				targetSprite = session__.getEnemies().find(targetId);
				break;
			case 1:
				targetSprite = session__.getPickups().find(targetId);
				break;
			case 2:
				targetSprite = session__.getObstacles().find(targetId);
				break;
			}
			if (targetSprite != null) {
				targetSprite.applyEffect(vfx.getEffect(), vfx.getValue());
			}
		}

		if (wasPaused != player__.isPaused()) {
			player__.updatePose();
		}

		for (i = 0; i < effects.length; i++) {
			BattleTimer effect = effects[i];
			byte effectType = effect.getTargetType();
			int effectId = effect.getTargetId();
			Sprite effectSprite = null;
			switch (effectType) {
			case 0:
				effectSprite = session__.getEnemies().find(effectId);
				break;
			case 1:
				effectSprite = session__.getPickups().find(effectId);
				break;
			case 2:
				effectSprite = session__.getObstacles().find(effectId);
				break;
			}
			if (effectSprite != null) {
				// Must run before actions[0] and frames[0] are read, since the sprite's new action
				// comes from the decoded timer.
				effect.decode();
				effectSprite.setAction(effect.actions[0], effect.frames[0]);
				if (effectSprite instanceof Hero) {
					Hero hero = (Hero) effectSprite;
					// Any cast in progress is reset before the timer is applied, so the timer's
					// action is not overridden by the previous skill.
					hero.skillCaster.reset();
				} else if (effectSprite instanceof Creature) {
					Creature creature = (Creature) effectSprite;
					creature.skillCaster.reset();
				}
				effectSprite.applyTimer(effect);
			}
		}
	}

	public final void enterMap(String mapName, int direction, short[] tileData) {
		// The previous map name is kept in statusText2 so that a failed load can fall back to it.
		resetState();
		statusText2 = currentMapName;
		currentMapName = mapName;

		GameSession.getInstance().kills = direction;
		GameSession.getInstance().tileFlags = tileData;
		loadGameMap(currentMapName);
	}

	public final void confirmTrade(int playerId) {
		// With showHealth off the request is refused with a message, without a reply dialog.
		if (!GameSession.getInstance().showHealth) {
			BattleSettings.clear();
			BattleSettings.setText("Сделка просьбе, был экран.");
			return;
		}
		Hero target = (Hero) session__.getEnemies().find(playerId);
		if (target == null) {
			BattleState.showTip("Сделка не удалась");
			return;
		}
		TradeResponseDialog dialog = new TradeResponseDialog(this, target);
		AlertWindow invite = new AlertWindow(target.getName() + "Применение и транзакции", 2);
		// The dialog receives action 0 for the first button and 1 for the second.
		invite.addButton(new Button("\u662f", dialog, 0));
		invite.addButton(new Button("\u041d\u0435\u0442", dialog, 1));
		showScreen(invite);
	}

	public final void cancelTrade() {
		BattleState.showTip("Признана недействительной");
		if (currentAction != null) {
			// Released before the reference is dropped; the selection is cleared because it marks
			// the offered items.
			currentAction.release();
			currentAction = null;
		}
		player__.getSelection().clear();
		showGameScreen();
	}

	public final void openTrade(int targetId) {
		Hero partner = (Hero) GameSession.getInstance().getEnemies().find(targetId);
		if (partner == null) {
			// Missing partner is answered with an empty trade reply instead of opening a screen.
			canvas__.send(Protocol.buildTradeReply(""), false);
			return;
		}
		currentAction = new TradeScreen(player__, partner, canvas__);
		// Layout is built before the screen is shown.
		currentAction.getScreen().initLayout();
		Window derived = currentAction.getScreen();
		showScreen(derived);
	}

	public final void onTradeSucceeded() {
		BattleState.showTip("Торговля успешна");
		if (currentAction != null) {
			currentAction.release();
			currentAction = null;
		}
		player__.getSelection().clear();
		showGameScreen();
	}

	public final void updateTradeOffers(long[] leftIds, int[] leftCounts, int leftMoney, int[] leftDues,
			boolean leftLocked, long[] rightIds, int[] rightCounts, int rightMoney, boolean rightLocked) {
		if (currentAction == null) {
			return;
		}
		// Detail cache is cleared so item details are fetched fresh for this offer.
		DetailCache.entries.clear();
		ItemContainer leftContainer = currentAction.leftItems;
		leftContainer.resize(leftIds.length);
		requestItemDetails(leftIds);
		// Slots are indexed by short, and any id of 0 or below empties the slot.
		for (short i = 0; i < leftIds.length; i++) {
			long id = leftIds[i];
			if (id > 0L) {
				leftContainer.setSlot(i, id, (short) leftCounts[i]);
			} else {
				leftContainer.clearSlot(i);
			}
		}
		ItemContainer rightContainer = currentAction.rightItems;
		rightContainer.resize(rightIds.length);
		requestItemDetails(rightIds);
		for (short i = 0; i < rightIds.length; i++) {
			long id = rightIds[i];
			if (id > 0L) {
				rightContainer.setSlot(i, id, (short) rightCounts[i]);
			} else {
				rightContainer.clearSlot(i);
			}
		}
		currentAction.leftMoney = leftMoney;
		currentAction.rightMoney = rightMoney;
		currentAction.operationsLocked = leftLocked;
		currentAction.closed = rightLocked;
		player__.getSelection().clear();
		// -1 marks an unused due; every other value selects that index in the player's selection.
		for (int i = 0; i < leftDues.length; i++) {
			if (leftDues[i] != -1) {
				player__.getSelection().set(leftDues[i], true);
			}
		}
		currentAction.refresh();
	}

	public final void enterGame(byte result, String errorMessage, int playerVocation, int levelate, short mapX, short mapY) {
		// Records how far entry got; a failure reports "ENTER_GAME" plus this value, e.g.
		// ENTER_GAME41 means the player was being added to the enemy list.
		int step = 0;
		try {
			if (result == 0) {
				step = 1;
				battleMap__.load(session__.getScreen(), ImageCache.instance.getTileset());
				step = 2;
				getMessageBox().advance();
				step = 3;
				player__.setLocked(false);
				player__.setProfile(playerVocation, levelate);
				player__.setMapX(mapX);
				player__.setMapY(mapY);
				player__.setMapId(session__.getScreen().getMapId());
				step = 4;
				getMessageBox().advance();
				step = 41;
				session__.getEnemies().add(player__);
				step = 5;
				player__.initView();
				step = 6;
				AlertWindow reconnect = (AlertWindow) findScreen("RECONNECTING");
				// While a reconnect alert is up it stays on top; the game screen is shown only on
				// a fresh entry.
				if (reconnect == null) {
					showGameScreen();
				}
				step = 7;
				session__.getScreen().tasks = null;
				canvas__.send(Protocol.buildEnterGame(), false);
				// Set only after the enter request is sent, which releases applyStateUpdate.
				inGame__ = true;
				messageBox__ = null;
				lastEnterTime__ = System.currentTimeMillis();
				step = 10;
				return;
			}
			// No previous map to fall back to, so the player gets a dialog whose button sends
			// action 50.
			if (statusText2 == null || statusText2.length() == 0) {
				step = 11;
				AlertWindow errorDialog = new AlertWindow(errorMessage, 1);
				errorDialog.addButton(new Button("Войти снова", this, 50));
				step = 12;
				replaceScreen(errorDialog);
				return;
			}
			step = 13;
			BattleSettings.clear();
			BattleSettings.setText(errorMessage);
			step = 14;
			resetState();
			// Falls back to the previous map once; statusText2 is cleared so a second failure ends
			// in the dialog.
			currentMapName = statusText2;
			statusText2 = null;
			step = 15;
			loadGameMap(currentMapName);
		} catch (Throwable t) {
			UiDraw.report(t.getClass().getName() + "@@" + t.getMessage() + "@@" + "ENTER_GAME" + step,
					GameMidlet.reportTag,
					"WDJNBBUF240x320",
					"1.33");
			startBattle();
		}
	}

	/**
	 * Stops the same alert text from being stacked twice; only the top screen is checked, so an
	 * identical alert lower down does not count.
	 */
	public static boolean isAlertShowing(Window currentScreen, String message) {
		if (currentScreen != null) {
			Window topScreen = currentScreen.getTopScreen();
			if (topScreen instanceof AlertWindow && ((AlertWindow) topScreen).getMessage().equals(message)) {
				return true;
			}
		}
		return false;
	}

	public final void handleMessage(byte messageType, String content) {
		// Type 0 opens a modal alert, 1 a tip, 2 a session message and 3 a white chat line; other
		// types only trigger the refresh check.
		if (messageType == 0) {
			if (!isAlertShowing(currentScreen__, content)) {
				AlertWindow alert = new AlertWindow(content, true);
				showScreen(alert);
			}
		} else if (messageType == 1) {
			BattleState.showTip(content);
		} else if (messageType == 2) {
			session__.addMessage(content);
		} else if (messageType == 3) {
			player__.getChatLog().add(new ChatMessage(content, 0xFFFFFF));
		}
		if (session__.needsRefresh()) {
			session__.refresh();
		}
	}

	public final void updateCharacterList(TaskEntry[] characterSlots) {
		int i;
		// The first list is stored as is; later lists only replace entries whose id is already
		// present, and new ids are dropped.
		if (session__.getScreen().tasks == null) {
			session__.getScreen().tasks = characterSlots;
		} else {
			for (i = 0; i < session__.getScreen().tasks.length; i++) {
				for (int j = 0; j < characterSlots.length; j++) {
					if (session__.getScreen().tasks[i].id == characterSlots[j].id) {
						session__.getScreen().tasks[i] = characterSlots[j];
					}
				}
			}
		}

		// Only tasks with exactly one step register that step.
		for (i = 0; i < session__.getScreen().tasks.length; i++) {
			if (session__.getScreen().tasks[i].steps.length == 1) {
				TaskRegistry.getInstance().add(session__.getScreen().tasks[i].steps[0]);
			}
		}
	}

	private byte[] buffer__;
	private int dataLength__;
	private int mapChunkIndex__;

	public final void onMapData(String mapName, byte command, String message, int totalLength, int dataSize) {
		// Command 0 starts a transfer: the buffer is sized to the full length and the chunk index
		// is rewound. Any other command is a failure report.
		if (command == 0) {
			buffer__ = new byte[totalLength];
			dataLength__ = dataSize;
			mapChunkIndex__ = 0;
		} else {
			UiDraw.report("下地图数据:[" + mapName + "]" + message, GameMidlet.reportTag, "WDJNBBUF240x320", "1.33");
			// A failed world map load goes straight on to the current map instead of the fallback
			// path.
			if (mapName.equals("WorldMap")) {
				loadGameMap(currentMapName);
				return;
			}
			if (statusText2 == null || statusText2.length() == 0) {
				AlertWindow errorDialog = new AlertWindow("Карта[" + mapName + "]Не существует, пожалуйста, войдите снова!", 1);
				errorDialog.addButton(new Button("Окей", this, 50));
				replaceScreen(errorDialog);
				return;
			}
			BattleSettings.clear();
			BattleSettings.setText(message);
			resetState();
			currentMapName = statusText2;
			statusText2 = null;
			loadGameMap(currentMapName);
		}
	}

	public final void onImageData(byte imageType, short imageId, byte[] imageData) {
		try {
			getMessageBox().update();
			getMessageBox().advance();
			switch (imageType) {
			case 7:
				// The counter rises even for empty images, so the completion check still fires
				// when the server sends nothing for an id.
				landImagesLoaded++;
				if (imageData.length > 0) {
					ImageCache.instance.putLandImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_LAND_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				getMessageBox().setMessage("Игры карту поверхности изображения");
				// Both land and building counts must reach their totals; whichever type arrives
				// last triggers onMapImagesLoaded.
				if (landImagesLoaded == landImageTotal && buildingImagesLoaded == buildingImageTotal) {
					onMapImagesLoaded();
				}
				break;
			case 8:
				buildingImagesLoaded++;
				if (imageData.length > 0) {
					ImageCache.instance.putBuildingImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_BUILDING_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				getMessageBox().setMessage("Игры карту поверхности из фотографий");
				if (landImagesLoaded == landImageTotal && buildingImagesLoaded == buildingImageTotal) {
					onMapImagesLoaded();
				}
				break;
			case 107:
				if (imageData.length > 0) {
					ImageCache.instance.putWorldLandImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_WORLD_LAND_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				worldLandImagesLoaded++;
				getMessageBox().setMessage("Карта мира поверхности изображения");
				// World map completion needs both world counters at their totals, then the current
				// map is loaded on top.
				if (worldLandImagesLoaded == worldLandImageTotal && worldBuildingImagesLoaded == worldBuildingImageTotal) {
					ImageCache.instance.finishWorldMap(getMessageBox());
					loadGameMap(currentMapName);
				}
				break;
			case 108:
				if (imageData.length > 0) {
					ImageCache.instance.putWorldBuildingImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_WORLD_BUILDING_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				worldBuildingImagesLoaded++;
				getMessageBox().setMessage("Карта мира особенности поверхности фотографии");
				if (worldLandImagesLoaded == worldLandImageTotal && worldBuildingImagesLoaded == worldBuildingImageTotal) {
					ImageCache.instance.finishWorldMap(getMessageBox());
					loadGameMap(currentMapName);
				}
				break;
			default:
				break;
			}
		} catch (Throwable t) {
			IoUtils.logError(t, "IMAGE_SERVER_REQ");
		}
	}

	private String currentMapName;
	private String statusText2 = "";
	String statusText = "";

	public final void handleChatInput(String userInput) {
		if (userInput.length() == 0) {
			// Empty input reloads the current mail page at 20 entries per page.
			canvas__.send(Protocol.buildMailPage(MailBox.getInstance().pageIndex, 20), false);
			return;
		}
		if (!isAlertShowing(currentScreen__, userInput)) {
			AlertWindow alert = new AlertWindow(userInput, true);
			showScreen(alert);
		}
	}

	private boolean inGame__ = false;
	private ProgressDialog messageBox__;
	private long lastEnterTime__ = 0L;
	private TradeScreen currentAction = null;

	public final void connectToServer(byte serverIndex, String serverName, String accountName, int serverId, String serverAddress, long[] equipInfo, int[] equipSettings,
			int vocationInt, int sexInt, long unknownLong1, long unknownLong2, int level) {
		DetailCache.entries.clear();
		MailBox flVocationForm = MailBox.getInstance();
		flVocationForm.currentMail.attachments.clear();
		flVocationForm.currentMail.sender = serverName;
		flVocationForm.currentMail.subject = accountName;
		flVocationForm.currentMail.body = serverAddress;
		flVocationForm.currentMail.gold = vocationInt;
		flVocationForm.currentMail.points = sexInt;
		flVocationForm.currentMail.flags = level;
		ItemContainer container = flVocationForm.currentMail.attachments;
		container.resize(equipInfo.length);
		requestItemDetails(equipInfo);
		// Same slot rule as trade offers: an id of 0 or below clears the slot, otherwise the
		// paired count is stored as a short.
		for (short i = 0; i < equipInfo.length; i++) {
			long id = equipInfo[i];
			if (id > 0L) {
				container.setSlot(i, id, (short) equipSettings[i]);
			} else {
				container.clearSlot(i);
			}
		}
		EmailWindow existingScreen = (EmailWindow) findScreen("Электронная почта содержание");
		// Only refreshed if the mail content window is already open.
		if (existingScreen != null) {
			existingScreen.refresh(false);
		}
	}

	private ChoiceGroup2 listView;

	public final void handleAddressInput(String input) {
		if (input.length() == 0) {
			MailEntry selectedEntry = MailBox.getInstance().getSelected();
			if (selectedEntry != null) {
				// Only runs when an entry is selected: the page is reloaded and that mail is
				// requested.
				canvas__.send(Protocol.buildMailPage(MailBox.getInstance().pageIndex, 20), false);
				canvas__.send(Protocol.buildMailRead(selectedEntry.id), false);
			}
			return;
		}
		if (!isAlertShowing(currentScreen__, input)) {
			AlertWindow confirm = new AlertWindow(input, true);
			showScreen(confirm);
		}
	}

	public final void updateAddressBook(long[] entryIds, byte[] entryTypes, byte[] entryFlags, String[] entryNames, String[] entryDescriptions, long[] expiryTimes, int vocationCount, int currentVocationIndex,
			int[] reservedValues) {
		EmailListWindow existingScreen = (EmailListWindow) findScreen("Список адресатов");
		Vector dataList = new Vector();
		// All parallel arrays are indexed by entryIds, so none may be shorter than it.
		for (int i = 0; i < entryIds.length; i++) {
			MailEntry record = new MailEntry();
			record.id = entryIds[i];
			record.description = entryDescriptions[i];
			record.name = entryNames[i];
			record.type = entryTypes[i];
			record.flag = entryFlags[i];
			record.reserved = reservedValues[i];
			long timeRemaining = expiryTimes[i] - IoUtils.currentTime();
			// Expired or zero remaining time leaves expiryText unset.
			if (timeRemaining > 0L) {
				// 86,400,000 ms is a day; e.g. 3 days 5 hours (277,200,000 ms) shows 3, and days
				// are taken modulo 30.
				if (timeRemaining / 86400000L > 0L) {
					record.expiryText = "--- Действительность остальных" + timeRemaining / 86400000L % 30L + "День";
				} else {
					// Under a day the hours show modulo 24, e.g. 5,400,000 ms shows 1.
					record.expiryText = "--- Действительность остальных" + timeRemaining / 3600000L % 24L + "Час";
				}
			}
			dataList.addElement(record);
		}
		MailBox flVocationForm = MailBox.getInstance();
		flVocationForm.entries = dataList;
		flVocationForm.pageCount = vocationCount;
		flVocationForm.pageIndex = currentVocationIndex;
		if (existingScreen != null) {
			existingScreen.list.refresh();
			if (flVocationForm.pageCount > 0 && flVocationForm.pageIndex >= 0) {
				// pageIndex is zero-based; index 0 of 3 pages is labelled "1/3".
				existingScreen.setPageLabel(flVocationForm.pageIndex + 1 + "/" + flVocationForm.pageCount);
			}
		}
	}

	public final void applyFieldEffect(byte sprite_type, int form_index, short cur_action, short end_frame, int control_id, byte key_press) {
		Sprite targetSprite = null;
		SkillCaster actionState = null;
		// Type 0 is looked up as a Hero in the enemy list and type 1 as a Creature in pickups;
		// other types do nothing.
		switch (sprite_type) {
		case 0:
			targetSprite = session__.getEnemies().find(form_index);
			if (targetSprite != null) {
				actionState = ((Hero) targetSprite).skillCaster;
			}
			break;
		case 1:
			targetSprite = session__.getPickups().find(form_index);
			if (targetSprite != null) {
				actionState = ((Creature) targetSprite).skillCaster;
			}
			break;
		}
		if (targetSprite != null) {
			actionState.cast(control_id, key_press, null, cur_action, end_frame, false);
			// Only targets whose relation to the player is 0 are tracked on the screen stack.
			if (player__.relationTo(targetSprite) == 0) {
				screenStack__.track(targetSprite);
			}
		}
	}

	public final void updateUnitValue(byte sprite_type, int form_index, int info_param) {
		switch (sprite_type) {
		case 0:
			Hero hero = (Hero) session__.getEnemies().find(form_index);
			if (hero != null) {
				hero.setInfoValue(info_param);
				// The player info window is refreshed only for heroes; creatures have no such
				// window here.
				PlayerInfoWindow playerInfo = (PlayerInfoWindow) findScreen("Люди информации");
				if (playerInfo != null) {
					playerInfo.refresh(form_index);
				}
			}
			break;
		case 1:
			Creature creature = (Creature) session__.getPickups().find(form_index);
			if (creature != null) {
				creature.setInfoValue(info_param);
			}
			break;
		}
	}

	public final void updateUnitInfo(byte sprite_type, int obj_id, UnitInfo unit_info) {
		switch (sprite_type) {
		case 0:
			Hero hero = (Hero) session__.getEnemies().find(obj_id);
			if (hero != null) {
				hero.setUnitInfo(unit_info);
				PlayerInfoWindow playerInfo = (PlayerInfoWindow) findScreen("Люди информации");
				if (playerInfo != null) {
					playerInfo.refresh(obj_id);
				}
			}
			break;
		case 1:
			Creature creature = (Creature) session__.getPickups().find(obj_id);
			if (creature != null) {
				creature.setUnitInfo(unit_info);
			}
			break;
		}
	}

	public final void updateEntityBytes(long[] entity_ids, byte[] new_params) {
		// new_params pairs with entity_ids by index; unknown ids and items that are not
		// MaterialItem are skipped.
		for (int i = 0; i < entity_ids.length; i++) {
			Item2 item = Database.instance.find(entity_ids[i]);
			if (item != null && item instanceof MaterialItem) {
				((MaterialItem) item).setFlag(new_params[i]);
			}
		}
	}

	public final void updateEntityValues(MaterialItem[] updatedItems) {
		for (int i = 0; i < updatedItems.length; i++) {
			// Value and flag are copied onto the stored item; ids not in the database are ignored.
			Item2 item = Database.instance.find(updatedItems[i].getId());
			if (item != null && item instanceof MaterialItem) {
				MaterialItem other = (MaterialItem) item;
				other.setValue(updatedItems[i].getValue());
				other.setFlag(updatedItems[i].getFlag());
			}
		}
	}

}
