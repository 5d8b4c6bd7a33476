package module;

import javax.microedition.lcdui.Graphics;

import unnamed.Icons;
import unnamed.SkillBot;
import unnamed.Window;
import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.TargetFinder;
import unnamed.ScreenStack;
import unnamed.BattleSettings;
import unnamed.NumberField;
import unnamed.Sprite;
import unnamed.BattleListener;
import unnamed.EventListener;
import unnamed.RecordStore;
import unnamed.ActionItem;
import unnamed.Layer;
import unnamed.Effect;
import unnamed.MessageBox;
import unnamed.Fonts;
import unnamed.ChatBox;
import unnamed.ActionListener;
import unnamed.ItemSlotTable;
import unnamed.SlotBank;
import unnamed.Protocol;
import unnamed.DuelController;
import unnamed.ItemFactory;
import unnamed.SlotItem;
import unnamed.BattleInfoWindow;
import unnamed.BattleState;
import unnamed.BaseScreen;
import unnamed.Hero;
import unnamed.BattleMap;
import unnamed.Message;
import unnamed.IoUtils;
import unnamed.TaskRegistry;
import unnamed.UnitData;
import unnamed.TextInputItem;
import unnamed.ChoiceGroup2;
import unnamed.EffectRegistry;
import unnamed.Screen;
import unnamed.Button;
import unnamed.TextRenderer;
import unnamed.UiDraw;
import unnamed.DetailCache;
import unnamed.GameCanvas;
import unnamed.BattlefieldListWindow;
import unnamed.Action;
import unnamed.TimedEffect;

public final class PlayingModule extends BaseScreen
  implements BattleListener, EventListener, ActionListener
{
  private GameCanvas canvas;
  private GameSession session;
  private ScreenStack screenStack;
  private Hero player;
  private BattleMap battleMap;
  private ChatBox chatBox;
  private BattleState battleState2;
  private Window currentScreen;
  private TradeScreen currentAction = null;

  private byte[] buffer;
  private int dataLength;
  private int mapChunkIndex;
  private String currentMapName;
  private String noticeText = "";
  private int selectedRow;
  private int selectedColumn;
  private int tickCount;
  private int lastKeyCode;

  private boolean inGame = false;

  private MessageBox messageBox;
  private long lastEnterTime = 0L;

  private long inputTimeTotal;
  private long endTime;

  private long spriteUpdateTime;
  private long maxViewUpdateTime;
  private long maxSpriteUpdateTime;
  private int frameCount = 0;
  private int retryCount = 0;
  private long lastSyncTime = 0L;

  private NumberField mapLoader;
  private TextInputItem battleState;
  private Screen currentScene;

  private int mapHeight;
  private int mapWidth;
  private int scrollX;
  private int scrollY;
  String[][] tableData;
  private ChoiceGroup2 choiceGroup;
  String inputText;
  int inputId;
  byte[] payload;
  byte payloadType;

  private long lastStatsTime = -1L;

  public static PlayingModule instance;

  private boolean blinkOn = false;
  String lastCommand = "";

  public PlayingModule(GameCanvas canvas, Hero player, UnitData[] units)
  {
    // i records how far construction got. Any throwable is logged with it and swallowed, so a
    // failure leaves later fields unset.
    int i = 0;
    try {
      this.canvas = canvas;
      this.player = player;
      this.currentMapName = player.getMapName();
      // The static instance is set before any step that can fail, so it refers to this module even
      // when construction stops early.
      instance = this;

      i = 1;
      this.screenStack = new ScreenStack(new TargetFinder(canvas.getWidth() >> 1, canvas.getHeight() >> 1), player);
      this.session = GameSession.getInstance();

      i = 2;
      this.session.resetLists();
      this.session.setPlayer(player);
      this.session.setScreenStack(this.screenStack);
      this.session.setTaskRegistry(TaskRegistry.getInstance());
      this.session.addListener(new SkillBot(player, this.screenStack));

      i = 3;
      this.chatBox = new ChatBox(this.screenStack);
      this.battleState2 = new BattleState(player, this.screenStack);

      i = 4;
      this.battleMap = new BattleMap(this.chatBox, Icons.defaultSet);
      this.battleMap.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

      this.battleMap.setEnemies(this.session.getEnemies().getData());
      this.battleMap.setPickups(this.session.getPickups().getData());
      this.battleMap.setObstacles(this.session.getObstacles().getData());

      i = 5;
      for (int j = 0; j < units.length; j++) {
        // Null entries in units are skipped.
        if (units[j] != null) {
          player.addUnit(units[j]);
        }
      }

      i = 6;
      this.session.clear();
    }
    catch (Throwable localThrowable)
    {
      IoUtils.logError(localThrowable, "PM construct:" + i);
    }
  }

  /**
   * Created lazily and shown at once. Creating it clears currentScreen, so no open window is drawn
   * over it or receives keys. The layout array differs once a scene is loaded.
   */
  private MessageBox getMessageBox()
  {
    if (this.messageBox == null) {
      this.currentScreen = null;
      if (this.currentScene == null)
        this.messageBox = new MessageBox(this.canvas, "", "", new int[] { 20, 10, 60, 40, 10 }, 0, 0);
      else {
        this.messageBox = new MessageBox(this.canvas, "", "", new int[] { 1, 1, 60, 40, 10 }, 0, 0);
      }
      this.messageBox.show();
    }
    return this.messageBox;
  }

  /**
   * Resets the connection and leaves any room when mode is nonzero. enterMap is then sent ahead of
   * the map, status and list requests.
   */
  private void bindKeyCommands() {
    if (this.canvas.getConnection() != null) {
      this.canvas.getConnection().reset();
    }
    if (this.player.getMode() != 0) {
      this.canvas.dispatch(Protocol.leaveRoom(-1), false);
    }

    this.canvas.dispatch(Protocol.enterMap(this.player.getMapId()), false);
    this.canvas.dispatch(Protocol.setState((byte)0), false);
    this.canvas.dispatch(Protocol.requestMap(), false);
    this.canvas.dispatch(Protocol.requestStatus(), false);
    this.canvas.dispatch(Protocol.requestItems(), false);
    this.canvas.dispatch(Protocol.requestTasks(), false);
    this.canvas.dispatch(Protocol.requestFriends(), false);
    this.canvas.dispatch(Protocol.requestTeam(), false);
  }

  /**
   * This is the module's entry point. It registers listeners and sends the entry requests. It then
   * loads the game map when currentScene is set, and the world map otherwise. The progress number
   * i is logged if anything throws.
   */
  public final void onKeyRepeated() {
    int i = 0;
    try {
      this.canvas.addListener(this);
      this.canvas.setEventListener(this);

      i = 1;
      bindKeyCommands();

      i = 2;
      if (this.currentScene != null)
      {
        i = 3;
        loadGameMap(this.currentMapName);
        i = 4;
      }
      else
      {
        i = 5;
        // The first four bytes of the stored map hold a number compared with GameSession.score. A
        // missing, short, older or unparsable record requests a download instead.
        byte[] arrayOfByte = RecordStore.read("WorldMap");
        i = 6;
        if ((arrayOfByte != null) && (arrayOfByte.length >= 4))
        {
          i = 7;
          int k = (int)IoUtils.bytesToLong(arrayOfByte, 0, 4);
          i = 8;
          // Example: stored 5 with score 7 means the copy is stale and is fetched again; a stored
          // 7 or more is used.
          if (k < GameSession.getInstance().score)
          {
            i = 9;
            showLoadingMessage("WorldMap", "Начать загрузку карте мира");
          } else {
            i = 10;
            Screen localFrameSet = null;
            try {
              localFrameSet = new Screen(arrayOfByte, new short[0]);
            }
            catch (Throwable localThrowable1)
            {
              localThrowable1.printStackTrace();
              showLoadingMessage("WorldMap", "Начать загрузку карте мира");
              localFrameSet = null;
            }

            i = 11;
            if (localFrameSet != null) {
              startWorldMapCreation(localFrameSet);
            }
            i = 12;
          }
        }
        else {
          i = 13;
          showLoadingMessage("WorldMap", "Начать загрузку карте мира");
        }

      }

      i = 15;
      runScripts();
    }
    catch (Throwable localThrowable2)
    {
      IoUtils.logError(localThrowable2, "PM init:" + i);
    }
  }

  /**
   * Walks zones 0-1 and slots 0-3, using setZone and setSlot as a cursor for findItem. Each match
   * creates an effect, adds it to the player and registers it.
   */
  private void runScripts()
  {
    byte b1 = this.player.getLevel();
    ItemSlotTable localItemSlotTable = ItemFactory.instance.getSlotTable(this.player.getBank());
    for (byte b2 = 0; b2 <= 1; b2++)
    {
      this.player.setZone(b2);
      for (byte slot = 0; slot <= 3; slot++)
      {
        this.player.setSlot(slot);
        short s;
        if ((s = localItemSlotTable.findItem(this.player)) >= 0) {
          Effect localEffect = ItemFactory.instance.createEffect(s, this.player.getEffectLevel(), EffectRegistry.instance);
          this.player.addEffect(localEffect);
          EffectRegistry.instance.register(localEffect, true);
        }
      }
    }
    // Zone goes back to 0 and the slot to the value getLevel returned before the loop.
    this.player.setZone((byte)0);
    this.player.setSlot(b1);
  }

  private void showLoadingMessage(String mapName, String text)
  {
    this.canvas.dispatch(Protocol.showMap(mapName), true);
    this.currentScreen = null;
    // The world map uses style 0; every other map uses style 2.
    getMessageBox().setStyle(mapName.equals("WorldMap") ? 0 : 2);
    getMessageBox().show();
    getMessageBox().setText(text);
    getMessageBox().setTimeout(300);
  }

  private void loadGameMap(String mapName)
  {
    int i = 0;
    try {
      getMessageBox().setStyle(2);
      getMessageBox().setTimeout(300);
      String str = mapName;
      int j = 1;

      i = 2;
      this.buffer = RecordStore.read(str);
      i = 3;
      if ((this.buffer == null) || (this.buffer.length < 4))
      {
        i = 8;
        showLoadingMessage(str, "Начало карты скачать игры");
        return;
      }

      i = 4;
      int k;
      // Same header check as for the world map, but against GameSession.kills.
      if ((k = (int)IoUtils.bytesToLong(this.buffer, 0, 4)) < GameSession.getInstance().kills)
      {
        i = 5;
        this.buffer = null;
        showLoadingMessage(str, "Начало карты скачать игры");
        return;
      }

      i = 6;
      Screen gameMap = null;
      try {
        gameMap = new Screen(this.buffer, this.session.tileFlags);
      }
      catch (Exception localException) {
        localException.printStackTrace();
        showLoadingMessage(str, "Начало карты скачать игры");
        gameMap = null;
      }
      // Raw bytes are released once parsing has been tried, whether or not it worked.
      this.buffer = null;

      i = 7;
      if (gameMap != null)
        startGameCreation(gameMap);
    }
    catch (Throwable localThrowable) {
      // Any failure in this path is reported and falls back to startBattle, so an exception never
      // halts loading here.
      UiDraw.sendBugReport(localThrowable.getClass().getName() + "@@" + localThrowable.getMessage() + "@@" + "checkGameMap" + i, Config.version, "WDJNBBUF240x320", "1.33");

      startBattle();
    }
  }

  private void startWorldMapCreation(Screen map)
  {
    this.currentScene = map;
    getMessageBox().setText("Создание карты мира");
    new WorldMapLoader(this).start();
  }

  private void startGameCreation(Screen map)
  {
    this.session.setMap(map);
    getMessageBox().setText("Создают игру карту");
    new GameMapLoader(this).start();
  }

  public final void clearState() {
    this.currentScreen = null;
    DetailCache.cache.clear();
    TextRenderer.reset();
    this.player.getStatusSet().reset();
  }

  public final void onKeyPressed(int paramInt) {
    // An open window takes every key first. The map sees keys only when none is open and the game
    // is running.
    if (this.currentScreen != null) {
      this.currentScreen.handleKey(paramInt, 1, true);
      return;
    }
    if (this.inGame)
      handleKeyPressed(paramInt);
  }

  public final void onKeyReleased(int keyCode)
  {
    long l = System.currentTimeMillis();
    if (this.currentScreen != null) {
      this.currentScreen.handleKey(keyCode, 0, true);
    } else if (this.inGame) {
      if (keyCode == -6)
      {
        Window localDialog1 = buildMainMenu();
        pushScreen(localDialog1);
      } else if (keyCode == -7)
      {
        Window localDialog2 = buildSpecialKeysMenu();
        pushScreen(localDialog2);
      } else if (((keyCode >= 48) && (keyCode <= 57)) || (this.canvas.getGameAction(keyCode) != 8)) {
        if (keyCode != 35) {
          // Keys 49-56 map to slots 0-7 through keyCode - 49, so key 51 uses slot 2. Only
          // ActionItem slots with a nonzero action code act.
          if ((keyCode >= 49) && (keyCode <= 56)) {
            SlotItem localSlotItem;
            int j;
            if (((localSlotItem = SlotBank.instance.getSlot(keyCode - 49)) instanceof ActionItem)
                && ((j = ((ActionItem)localSlotItem).getActionCode()) != 0)) {
              onMoveKeyPressed(j);
            }
          } else if ((keyCode != 57) && (keyCode != 48) && (keyCode != -6)) {
            onMoveKeyPressed(this.canvas.getGameAction(keyCode));
          }
        }
      } else if (!this.player.isMoving()) {
        handleTargetSelection();
      }
    }

    this.inputTimeTotal += System.currentTimeMillis() - l;
  }

  public final void onKeyRepeatedCode(int keyCode) {
    long l = System.currentTimeMillis();
    if (this.currentScreen != null) {
      this.currentScreen.handleKey(keyCode, -1, true);
      return;
    }
    if (this.inGame) {
      // Mirrors the key mapping in onKeyReleased but calls releaseMoveKey. Both lists of ignored
      // keys must stay in step.
      switch (keyCode)
      {
      case 49:
      case 50:
      case 51:
      case 52:
      case 53:
      case 54:
      case 55:
      case 56:
        SlotItem localSlotItem;
        if (!((localSlotItem = SlotBank.instance.getSlot(keyCode - 49)) instanceof ActionItem)) break;
        ActionItem localActionItem = (ActionItem)localSlotItem;
        int i;
        if ((i = localActionItem.getActionCode()) == 0)
          break;
        releaseMoveKey(i);
        break;
      case 57:
      case 48:
      case -6:
      case 35:
        break;
      default:
        releaseMoveKey(this.canvas.getGameAction(keyCode));
      }
    }
  }

  public final void paint(Graphics graphics) {
    int i = 0;
    try {
      int j = this.canvas.getWidth();
      int k = this.canvas.getHeight();

      if (!this.inGame) {
        graphics.setColor(0);
        if (this.messageBox != null)
          this.messageBox.paint(graphics);
        graphics.setClip(0, 0, j, k);
      } else if (this.battleMap != null) {
        // The map is drawn only when the open screens do not cover the whole canvas
        int maxWidth = 0;
        int maxHeight = 0;
        for (Window screen = this.currentScreen; screen != null; screen = screen.getNext()) {
          if (screen.getWidth() > maxWidth)
            maxWidth = screen.getWidth();
          if (screen.getHeight() > maxHeight)
            maxHeight = screen.getHeight();
        }
        // Both maxima span the whole window chain and may come from different windows. One wide
        // window plus one tall window therefore also hides the map.
        if (!((maxWidth >= this.canvas.getWidth()) && (maxHeight >= this.canvas.getHeight())))
        {
          long l1 = System.currentTimeMillis();
          i = 1;
          graphics.setColor(0);
          graphics.fillRect(0, 0, j, k);

          this.battleMap.paint(graphics);
          // Clears any translation left by the map paint, so the overlays after it draw from the
          // canvas origin.
          graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

          i = 2;
          this.endTime = (System.currentTimeMillis() - l1);

          long l2 = System.currentTimeMillis();
          this.battleState2.paint(graphics, this.session, this.currentScreen == null);
          this.spriteUpdateTime = (System.currentTimeMillis() - l2);

          if (this.maxViewUpdateTime < this.endTime)
            this.maxViewUpdateTime = this.endTime;
          if (this.maxSpriteUpdateTime < this.spriteUpdateTime) {
            this.maxSpriteUpdateTime = this.spriteUpdateTime;
          }
          i = 3;
        }
      }
      i = 4;
      if (this.currentScreen != null) {
        try {
          this.currentScreen.paintAll(graphics);
        } catch (Throwable localThrowable1) {
          String str = this.currentScreen.getPath();
          localThrowable1.printStackTrace();
          IoUtils.logError(localThrowable1, "PM Dlg:" + str);
        }
        // Draws a 3-pixel 0xFF0000 frame on alternate frames while the player blinks. The side
        // bars run from y 3 to k-3, so corners are painted once; on 240x320 each side is 3x314.
        if ((this.inGame) && (this.blinkOn) && (this.player.isBlinking()))
        {
          graphics.setColor(16711680);
          graphics.setClip(0, 0, j, k);
          graphics.fillRect(0, 0, j, 3);
          graphics.fillRect(0, k - 3, j, 3);
          graphics.fillRect(0, 3, 3, k - 6);
          graphics.fillRect(j - 3, 3, 3, k - 6);
        }

        // The blink phase toggles only on frames with an open window.
        this.blinkOn = (!this.blinkOn);
      }

      i = 5;
      if ((this.inGame) && (this.battleMap != null))
        this.battleState2.paint(graphics, this.session);
    }
    catch (Throwable localThrowable2)
    {
      localThrowable2.printStackTrace();
      IoUtils.logError(localThrowable2, "PlayingModule Paint :" + i);
      return;
    }
    i = 6;
  }

  public final void update(long paramLong) {
    int i = 0;
    try {
      long l;
      // Runs at most once every 5 seconds. If the connection fails the 60000 ms liveness check and
      // neither alert is open, a reconnect alert is pushed and a fresh login is sent.
      if ((l = System.currentTimeMillis()) - this.lastEnterTime > 5000L) {
        if ((this.canvas.getConnection() != null) && (!this.canvas.getConnection().isAlive(60000, l)))
        {
          AlertWindow localAlertWindow1;
          if (((localAlertWindow1 = (AlertWindow)findScreen("Сеть отключений")) == null) && ((localAlertWindow1 = (AlertWindow)findScreen("RECONNECTING")) == null))
          {
            AlertWindow localAlertWindow2;
            (localAlertWindow2 = new AlertWindow("Плохая сеть, ищем хорошую сеть...")).setTimeout(-2);
            localAlertWindow2.name = "RECONNECTING";
            AlertWindow localAlertWindow3 = localAlertWindow2;
            pushScreen(localAlertWindow3);
            this.canvas.setServer(AccountScreen.selectedServer.port, AccountScreen.selectedServer.host, AccountScreen.selectedServer.zone);

            this.canvas.dispatch(Protocol.login(AccountScreen.login, AccountScreen.password, this.player.getId(), AccountScreen.serverPassword), false);
          }
        }

        AlertWindow localAlertWindow;
        // lastEnterTime advances, and a heartbeat goes out, only when no reconnect alert is open.
        // While that alert is up, the check above repeats on every update.
        if ((localAlertWindow = (AlertWindow)findScreen("RECONNECTING")) == null) {
          this.lastEnterTime = l;
          this.canvas.dispatch(Protocol.heartbeat(IoUtils.getTime(), this.player.getTimeStamp()), true);
        }
      }

      i = 1;
      if ((this.inGame) && (this.battleMap != null)) {
        i = 2;
        this.chatBox.update();
        i = 3;
        // Each list gets two passes per update, this one with the session and steps 13-15 without
        // it.
        applyEquipmentEffects(this.session.getEnemies(), this.session);
        i = 4;
        applyEquipmentEffects(this.session.getPickups(), this.session);
        i = 5;
        applyEquipmentEffects(this.session.getObstacles(), this.session);
        i = 6;
        Sprite[] localObject = this.session.getBattleResolver().getSprites();
        for (int k = 0; k < localObject.length; k++) {
          localObject[k].update(this.player);
        }
        i = 7;
        this.battleMap.setViewport(this.player.getX(), this.player.getY() - this.player.heightOffset);

        i = 8;
        DuelController.getInstance().update(this.session, Layer.current());

        i = 9;
        this.session.getScheduler().update(this.session);

        i = 10;
        this.screenStack.update(this.session);

        i = 11;
        BattleSettings.load();
        BattleSettings.apply(Fonts.defaultStyle);

        i = 12;
        // The refresh deadlines are static, so all instances share one 5-second cadence. A request
        // goes out only while the matching window is open.
        if (System.currentTimeMillis() > BattlefieldListWindow.lastRefreshTime) {
          BattlefieldListWindow.lastRefreshTime = System.currentTimeMillis() + 5000L;
          BattlefieldListWindow localBattlefieldListWindow;
          if ((localBattlefieldListWindow = (BattlefieldListWindow)findScreen("В поле боя")) != null) {
            this.canvas.dispatch(Protocol.refreshBattleList(), false);
          }
        }
        if (System.currentTimeMillis() > BattleInfoWindow.lastRefreshTime) {
          BattleInfoWindow.lastRefreshTime = System.currentTimeMillis() + 5000L;
          BattleInfoWindow localBattleInfoWindow;
          if ((localBattleInfoWindow = (BattleInfoWindow)findScreen("Подробная информация о пакете боя")) != null) {
            this.canvas.dispatch(Protocol.refreshBattleInfo(), false);
          }

        }

        Action localAction;
        if ((localAction = this.player.getPendingAction()) != null) {
          this.player.setPendingAction(null);
        }

        i = 13;
        applyEquipmentEffects(this.session.getEnemies());
        i = 14;
        applyEquipmentEffects(this.session.getPickups());
        i = 15;
        applyEquipmentEffects(this.session.getObstacles());
        i = 16;
        this.session.tick();
      }
    } catch (Throwable localThrowable) {
      IoUtils.logError(localThrowable, "PM TICK:" + i);
    }
  }

  public final void onDisconnect(int paramInt) {
    showDisconnectDialog(null);
  }

  /**
   * Blocks the player first; null or empty text falls back to the default message. replaceScreen
   * is used here rather than pushScreen.
   */
  private void showDisconnectDialog(String paramString) {
    this.player.setBlocked(true);

    if ((paramString == null) || (paramString.length() <= 0)) {
      paramString = "Сеть прервана, вернутса к экрану Войти";
    }
    AlertWindow localAlertWindow1;
    (localAlertWindow1 = new AlertWindow(paramString, 1)).setButtons(new Button("Окей", this, 57));

    localAlertWindow1.name = "Сеть отключений";
    replaceScreen(localAlertWindow1);
  }

  public final void onConnectionError() {
    showDisconnectDialog(null);
  }

  public final void showServerBusy(Message message) {
    // The busy alert is not shown while the disconnect alert is open. The code appears in
    // lowercase hex, so 255 reads 0xff.
    AlertWindow localObject = (AlertWindow)findScreen("Сеть отключений");
    if (localObject == null) {
      AlertWindow localAlertWindow1;
      (localAlertWindow1 = new AlertWindow("Сервер занят ...(0x" + Integer.toHexString(message.code) + "), Пожалуйста, попробуйте еще раз.", 1)).setButtons(new Button("Окей", this, 51));
      AlertWindow localAlertWindow2 = localAlertWindow1;
      pushScreen(localAlertWindow2);
    }
  }

  public final void sendCommand(int paramInt) {
    this.canvas.dispatch(Protocol.send(paramInt), false);
  }

  /**
   * Re-bases the client clock on server time. paramLong2 is treated as latency and added to the
   * server timestamp. The timer effect is rescaled before the new offset is stored, because its
   * formula still needs the old offset.
   */
  public final void adjustTimers(long paramLong1, long paramLong2)
  {
    Layer.setLatency(paramLong2);
    paramLong1 += paramLong2;
    TimedEffect localEffect;
    long l1;
    long l2;
    if (((localEffect = this.player.getTimerEffect()) != null)
        && ((l2 = (l1 = localEffect.getEnd()) - (System.currentTimeMillis() + Layer.offset())) != 0L)) {
      // Example: start 1000, end 11000, adjusted server time 6000, local plus old offset 5000. The
      // divisor is 6000 and 10000*5000/6000 = 8333, so remaining becomes 11000-8333 = 2667.
      localEffect.setRemaining(l1 - (l1 - localEffect.getStart()) * (l1 - paramLong1) / l2);
    }
    // From here on, local time plus Layer.offset() equals the latency-corrected server time.
    Layer.setOffset(paramLong1 - System.currentTimeMillis());
  }

  public final void sendTimedCommand(int paramInt, long paramLong) {
    this.canvas.dispatch(Protocol.timed(paramInt, paramLong), false);
  }

  public final void onMapChunkReceived(String mapName, int offset, byte[] data) {
    // Chunks are accepted only while a buffer exists and dataLength is positive; otherwise they
    // are dropped silently.
    if ((this.buffer == null) || (this.dataLength <= 0))
       return;
    // A chunk must lie wholly inside the buffer. With a 1000-byte buffer and a 200-byte chunk,
    // offsets 0 to 800 pass. A null chunk is dropped.
    if ((data == null) || (offset < 0) || (offset > this.buffer.length - data.length))
       return;
    System.arraycopy(data, 0, this.buffer, offset, data.length);
    // dataLength is compared with this count of chunks, not of bytes. A chunk delivered twice is
    // counted twice.
    this.mapChunkIndex++;
    getMessageBox().refresh();
    if (mapName.equals("WorldMap")) {
      getMessageBox().setText("Загрузка Карта Мира");
      if (this.mapChunkIndex == this.dataLength) {
        // The finished map is stored before it is parsed, so the next start can read it from the
        // record store.
        RecordStore.write(mapName, this.buffer);
        // The world map is built with no tile flags; game maps below use session.tileFlags, as
        // loadGameMap does.
        Screen localObject = new Screen(this.buffer, new short[0]);
        this.buffer = null;
        startWorldMapCreation(localObject);
        this.buffer = null;
      }
    }
    else {
      getMessageBox().setText("Загрузка карт игры");
      if (this.mapChunkIndex == this.dataLength) {
        RecordStore.write(mapName, this.buffer);
        Screen localObject = new Screen(this.buffer, this.session.tileFlags);
        this.buffer = null;
        startGameCreation(localObject);
      }
    }
  }
}
