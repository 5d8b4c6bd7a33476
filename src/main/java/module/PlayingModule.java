/*
 * Runs the in-game screen: it loads the world map and then the current game map, either from
 * RecordStorage or from chunks the server sends, and enters the game once every map image has
 * arrived. After that, tick drives heartbeats, reconnect detection, entity updates and status
 * effects, and paint draws the battle map, the status bar and the chain of open windows. Key and
 * pointer input goes to that window chain whenever currentScreen is set; otherwise it drives
 * movement, hot-key slots and target selection on the map. Many server callbacks update shared
 * singletons (GameSession, Database, ChatModel, SlotBank, the registries) and route results to
 * windows found by title. Leaving play clears those singletons before a LoginModule takes over the
 * canvas.
 */
package module;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

import unnamed.Icons;
import unnamed.SkillBot;
import unnamed.Window;
import unnamed.AlertWindow;
import unnamed.GameSession;
import unnamed.TargetFinder;
import unnamed.TargetStack;
import unnamed.ChatModel;
import unnamed.NumberField;
import unnamed.Sprite;
import unnamed.CanvasScreen;
import unnamed.ConnectionListener;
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
import unnamed.BaseScreen;
import unnamed.Hero;
import unnamed.BattleMap;
import unnamed.Message;
import unnamed.IoUtils;
import unnamed.TaskRegistry;
import unnamed.TextInputItem;
import unnamed.ChoiceList;
import unnamed.EffectRegistry;
import unnamed.MapModel;
import unnamed.Button;
import unnamed.TextRenderer;
import unnamed.UiDraw;
import unnamed.DetailCache;
import unnamed.BattlefieldListWindow;
import unnamed.LoadListener;
import unnamed.TimedEffect;
import unnamed.EmailListWindow;
import unnamed.TaskEntry;
import unnamed.MaterialItem;
import unnamed.ItemTemplate;
import unnamed.EmailWindow;
import unnamed.MailBox;
import unnamed.UnitInfo;
import unnamed.ChatMessage;
import unnamed.SkillCaster;
import unnamed.ImageCache;
import unnamed.SpriteEffect;
import unnamed.PlayerInfoWindow;
import unnamed.Creature;
import unnamed.Database;
import unnamed.SlotList;
import unnamed.PickUpWindow;
import unnamed.PathScorer;
import unnamed.Profession;
import unnamed.ChargeSkill;
import unnamed.MoveRule;
import unnamed.UnitIdParser;
import unnamed.TaskTemplate;
import unnamed.UsableItem;
import unnamed.ItemIcon;
import unnamed.SkillRegistry;
import unnamed.QuickSlotData;
import unnamed.ShopWindow;
import unnamed.EntityList;
import unnamed.SkillNode;
import unnamed.LevelData;
import unnamed.TaskGoal;
import unnamed.StockRecord;
import unnamed.StatModifier;
import unnamed.ChestInfo;
import unnamed.MapObject;
import unnamed.ShopItem;
import unnamed.Combatant;
import unnamed.SkillEffect;
import unnamed.TaskContentWindow;
import unnamed.ItemRemoval;
import unnamed.SealInfo;
import unnamed.StatBuff;
import unnamed.SkillTree;
import unnamed.GridLayout;
import unnamed.ItemLink;
import unnamed.DrillWindow;
import unnamed.HeroAction;
import unnamed.EventRow;
import unnamed.EventWindow;
import unnamed.Inventory;
import unnamed.TaskLink;
import unnamed.Label;
import unnamed.MentorWindow;
import unnamed.MenuWindow;
import unnamed.Party;
import unnamed.Rescue;
import unnamed.RestoreWindow;
import unnamed.ShopData;
import unnamed.SlotWindow;
import unnamed.SynthesisWindow;
import unnamed.Teleport;
import unnamed.Teleports;
import unnamed.WarehouseWindow;
import unnamed.PeopleEntry;
import unnamed.BattlefieldEntry;
import unnamed.PlayerMenu;
import unnamed.CraftWindow;
import unnamed.ListNode;
import unnamed.ChatWindow;
import unnamed.StatEntry;
import unnamed.LinkedList;
import unnamed.TaskListModel;
import unnamed.MapRangeWindow;
import unnamed.Animations;
import unnamed.BillboardWindow;
import unnamed.ClanMembersForm;
import unnamed.ClientConfig;
import unnamed.Component;
import unnamed.ComponentGroup;
import unnamed.ConnectingScreen;
import unnamed.ImageView;
import unnamed.KnapsackWindow;
import unnamed.ReconnectDialog;
import unnamed.Separator;
import unnamed.SkillWindow;
import unnamed.MagicSettingsPanel;
import unnamed.TitledWindow;
import unnamed.AuctionWindow;
import unnamed.AuctionLot;
import unnamed.ChargeWindow;
import unnamed.Order;
import unnamed.SvitkaExchangeWindow;
import unnamed.Contact;
import unnamed.PagedListWindow;
import unnamed.RecommendWindow;
import unnamed.ShortPairTable;
import unnamed.SmsSender;
import unnamed.StatusBar;
import unnamed.Obstacle;
import unnamed.ItemStore;
import unnamed.MailItem;
import unnamed.MovePath;
import unnamed.PartyInfoWindow;
import unnamed.FriendListWindow;
import unnamed.StrengthenScreen;
import unnamed.Repair;
import unnamed.RecordStorage;
import unnamed.CheckBox;
import unnamed.TextBlock;

/**
 * Игровой модуль: обрабатывает ответы сервера во время игры и открывает игровые окна.
 *
 * In-game screen. It takes battlefield, synthesis and name-list responses, turns key presses into
 * movement, slot and target actions, keeps entity status effects in step with entity state, and
 * resets all shared state when leaving for the account screen.
 *
 * Main game screen: keeps the stack of open windows, builds the in-game menus
 * and handles the server callbacks for duels and clans.
 *
 * Receives server results for clan, auction, exchange, recharge and clan warehouse actions and
 * routes each one to the window it concerns. Most handlers look that window up by its title string
 * and silently drop the result when no such window is open.
 */
public final class PlayingModule extends BaseScreen
  implements CanvasScreen, ConnectionListener, ActionListener
{
  /**
   * Canvas the module paints on and sends every request through. It also owns the game connection
   * layer that tick checks and reopens.
   */
  private GameControl canvas;
  /**
   * Shared GameSession singleton. It holds the enemy, pickup and obstacle lists that the battle
   * map draws and that the update and effect methods walk.
   */
  private GameSession session;
  /**
   * Built in the constructor and handed to the session, chat box, status bar and SkillBot. Attack
   * and interaction code adds sprites to it and clears it back to the session.
   */
  private TargetStack targetStack;
  private Hero player;
  private BattleMap battleMap;
  private ChatBox chatBox;
  private ClientConfig config = new ClientConfig();
  private StatusBar statusBar;
  /**
   * Head of the open window chain; each window reaches the next one through getDialog. While it is
   * non-null, keys and pointer events go to the windows and not to the map.
   */
  private Window currentScreen;
  /**
   * Trade in progress; null when there is none. cancelTrade and onTradeSucceeded release it and
   * set it back to null, and updateTradeOffers does nothing while it is null.
   */
  private TradeScreen tradeScreen = null;

  /**
   * Raw map record. loadGameMap fills it from storage, or onMapData allocates it for a download
   * that onMapChunkReceived fills. It is set to null once a MapModel has been parsed from it.
   */
  private byte[] buffer;
  /**
   * Number of chunks the current download needs, taken from onMapData's dataSize. It is a count of
   * chunks, not of bytes.
   */
  private int dataLength;
  /**
   * Chunks copied so far. When it equals dataLength the map is stored and parsed.
   */
  private int mapChunkIndex;
  /**
   * Map loaded or being loaded. enterMap moves the old value to previousMapName before it changes
   * this one.
   */
  private String currentMapName;
  /**
   * Fallback map for a failed load. The fallback paths set it to null so that a second failure
   * ends in the re-login dialog instead of looping.
   */
  private String previousMapName = "";
  // counters for the map images requested from the image server
  private int landImageTotal;
  /**
   * Compared with landImageTotal in onImageData. The building pair below is compared the same way,
   * and both pairs must match before enterGame runs.
   */
  private int landImagesLoaded;
  private int buildingImageTotal;
  private int buildingImagesLoaded;

  /**
   * False until enterGame reports result 0, and false again after resetState. While it is false,
   * tick skips world updates, keys do not reach the map, and paint shows only the loading box.
   */
  private boolean inGame = false;

  /**
   * Loading box created on demand by getMessageBox. enterGame sets it to null, so paint stops
   * drawing it once play starts.
   */
  private MessageBox messageBox;
  /**
   * Time of the last heartbeat or game entry. tick checks the connection and sends a heartbeat
   * once this is more than 5000 ms old.
   */
  private long lastEnterTime = 0L;

  /**
   * Milliseconds spent in onKeyReleased, summed over all calls and never reset here.
   */
  private long inputTimeTotal;
  /**
   * Duration of the last map paint; maxViewUpdateTime keeps the largest one seen.
   */
  private long viewUpdateTime;

  /**
   * Duration of the last status bar paint; maxStatusPaintTime keeps the largest one seen.
   */
  private long statusPaintTime;
  private long maxViewUpdateTime;
  private long maxStatusPaintTime;
  /**
   * Direction last handled by onMoveKeyReleased. releaseMoveKey and the double-tap test in
   * onMoveKeyPressed both compare against it.
   */
  private int lastStoppedDir = 0;
  /**
   * Direction and time of the last onMoveKeyPressed call. A second press in the same direction
   * within 400 ms counts as a double tap.
   */
  private int lastPressedDir = 0;
  private long keyPressTime = 0L;

  /**
   * Input field of the dialog last built by showInputDialog. numberInput is set to null when that
   * dialog uses a text field; static accessors at the end of the class expose both fields.
   */
  private NumberField numberInput;
  private TextInputItem textInput;
  /**
   * World map model. start checks it to choose between loading the world map and going straight to
   * the game map. getMessageBox picks its layout from it, and resetAllState clears it.
   */
  private MapModel currentScene;

  /**
   * Totals and loaded counts for the world map images. They are set through the static accessors
   * and compared in onImageData cases 107 and 108.
   */
  private int worldLandImageTotal;
  private int worldLandImagesLoaded;
  private int worldBuildingImageTotal;
  private int worldBuildingImagesLoaded;
  /**
   * Rows of the top list, each split on ':' by showTopList.
   */
  String[][] topRows;
  private ChoiceList topList;
  String selectedTopTitle;
  int selectedTopIndex;
  /**
   * Flags sent with the top list. selectedTopFlag 0 makes showRankList request item details for
   * the values.
   */
  byte[] topFlags;
  byte selectedTopFlag;

  /** Идентификатор задания, ожидающего ответа сервера; -1, если такого нет. */
  private long pendingTaskId = -1L;
  /** End times of the server timers (game clock), set by updateTimers. */
  private long[] timerEnds = new long[0];

  /**
   * Set to the most recently constructed module, so other code can reach it statically.
   */
  public static PlayingModule instance;

  /**
   * Flips on each paint while a window is open, so the blink frame is drawn on every other frame.
   */
  private boolean blinkOn = false;
  /**
   * Name of the player whose clan invitation is shown; onClanInvite sets it before pushing the
   * question.
   */
  String clanInviterName = "";

  /**
   * Wires the player, target stack, session, chat box, status bar and battle map together before
   * start is called.
   */
  public PlayingModule(GameControl canvas, Hero player, UnitInfo[] units)
  {
    // i records the last step reached, and the catch logs it as "PM construct:" plus the step. Any
    // Throwable is swallowed, so the constructor never throws and may leave later fields null.
    int i = 0;
    try {
      this.canvas = canvas;
      this.player = player;
      this.currentMapName = player.getMapName();
      instance = this;

      i = 1;
      // The finder is centred on the canvas; on a 240x320 canvas it gets 120 and 160.
      this.targetStack = new TargetStack(new TargetFinder(canvas.getWidth() >> 1, canvas.getHeight() >> 1), player);
      this.session = GameSession.getInstance();

      i = 2;
      // Runs before the entity lists are handed to battleMap below, so the map receives the lists
      // as they stand after the reset.
      this.session.resetLists();
      this.session.setPlayer(player);
      this.session.setWorldMap(this.targetStack);
      this.session.setTaskRegistry(TaskRegistry.getInstance());
      this.session.setBattleResolver(new SkillBot(player, this.targetStack));

      i = 3;
      this.chatBox = new ChatBox(this.targetStack);
      this.statusBar = new StatusBar(player, this.targetStack);

      i = 4;
      this.battleMap = new BattleMap(this.chatBox, Icons.defaultSet);
      this.battleMap.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

      // The battle map shares the session's three lists, so later changes made through
      // replaceUnits show up on the map without extra calls.
      this.battleMap.setEnemies(this.session.getEnemies());
      this.battleMap.setPickups(this.session.getPickups());
      this.battleMap.setObstacles(this.session.getObstacles());

      i = 5;
      // Null entries of units are skipped; each of the others is added to the player.
      for (int j = 0; j < units.length; j++) {
        if (units[j] != null) {
          player.addUnit(units[j]);
        }
      }

      i = 6;
      this.session.clear();
    }
    catch (Throwable t)
    {
      IoUtils.logError(t, "PM construct:" + i);
    }
  }

  /**
   * Creates the loading box on first use and returns the same box until enterGame or resetAllState
   * drops it.
   */
  private MessageBox getMessageBox()
  {
    if (this.messageBox == null) {
      // Creating the box closes every open window, so the loading box is what gets painted and
      // what receives input.
      this.currentScreen = null;
      // The layout array depends on whether the world map is loaded yet: {20,10,60,40,10} before
      // it is, {1,1,60,40,10} after.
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
   * Sent on start: the game layer is reset first, a room is left only when the player's mode is
   * not 0, and then the map, state, status, items, tasks, friends and team are requested in that
   * order.
   */
  private void sendEnterRequests() {
    if (this.canvas.getGameLayer() != null) {
      this.canvas.getGameLayer().reset();
    }
    if (this.player.getMode() != 0) {
      this.canvas.send(Protocol.leaveRoom(-1), false);
    }

    // Both the map id and the stored map name come from the player, so the request matches the map
    // that start is about to load.
    this.canvas.send(Protocol.enterMap(this.player.getMapId()), false);
    this.canvas.send(Protocol.setState((byte)0), false);
    this.canvas.send(Protocol.requestMap(), false);
    this.canvas.send(Protocol.requestStatus(), false);
    this.canvas.send(Protocol.requestItems(), false);
    this.canvas.send(Protocol.requestTasks(), false);
    this.canvas.send(Protocol.requestFriends(), false);
    this.canvas.send(Protocol.requestTeam(), false);
  }

  /**
   * Entry point after construction. It registers the module for screen and connection callbacks
   * before it sends requests, so the replies reach it, and then chooses the map path.
   */
  public final void start() {
    int i = 0;
    try {
      // The module must be the base screen and connection listener before sendEnterRequests runs,
      // or early replies would go elsewhere.
      this.canvas.setBaseScreen(this);
      this.canvas.setConnectionListener(this);

      i = 1;
      sendEnterRequests();

      i = 2;
      // currentScene is non-null only once a world map has been built, so a later start goes
      // straight to the game map.
      if (this.currentScene != null)
      {
        i = 3;
        loadGameMap(this.currentMapName);
        i = 4;
      }
      else
      {
        i = 5;
        // The first four bytes of the stored map hold a number compared with GameSession.worldMapVersion. A
        // missing, short, older or unparsable record requests a download instead.
        byte[] storedMap = RecordStorage.read("WorldMap");
        i = 6;
        // A record shorter than 4 bytes cannot hold the version header and is treated like a
        // missing record.
        if ((storedMap != null) && (storedMap.length >= 4))
        {
          i = 7;
          int storedVersion = (int)IoUtils.bytesToLong(storedMap, 0, 4);
          i = 8;
          // Example: stored 5 with version 7 means the copy is stale and is fetched again; a stored
          // 7 or more is used.
          if (storedVersion < GameSession.getInstance().worldMapVersion)
          {
            i = 9;
            showLoadingMessage("WorldMap", "Начать загрузку карте мира");
          } else {
            i = 10;
            MapModel worldMap = null;
            try {
              // Any failure while parsing the stored copy also falls back to a download instead of
              // aborting start.
              worldMap = new MapModel(storedMap, new short[0]);
            }
            catch (Throwable e)
            {
              e.printStackTrace();
              showLoadingMessage("WorldMap", "Начать загрузку карте мира");
              worldMap = null;
            }

            i = 11;
            if (worldMap != null) {
              // Only a parsed model leads on; after a fallback, building continues once the
              // requested data has arrived.
              startWorldMapCreation(worldMap);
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
      // Runs on every start path, including the download paths, once the map requests have been
      // issued.
      registerSlotEffects();
    }
    catch (Throwable t)
    {
      IoUtils.logError(t, "PM init:" + i);
    }
  }

  /**
   * Walks zones 0-1 and slots 0-3, using setZone and setSlot as a cursor for findEffectId. Each match
   * creates an effect, adds it to the player and registers it.
   */
  private void registerSlotEffects()
  {
    // The level is captured before the loop because setSlot is used as a cursor inside it;
    // afterwards slot is set to this captured value and zone to 0.
    byte level = this.player.getLevel();
    // The player's bank selects which slot table is searched for effect ids.
    ItemSlotTable table = ItemFactory.instance.getTable(this.player.getBank());
    for (byte zone = 0; zone <= 1; zone++)
    {
      this.player.setZone(zone);
      for (byte slot = 0; slot <= 3; slot++)
      {
        this.player.setSlot(slot);
        short effectId;
        // findEffectId reads the zone and slot just set on the player; a negative result means
        // nothing is registered for that pair.
        if ((effectId = table.findEffectId(this.player)) >= 0) {
          // Effects are created at the player's effect level and registered with the flag true, as
          // resetState also does for the player's sprites.
          Effect effect = ItemFactory.instance.createEffect(effectId, this.player.getEffectLevel(), EffectRegistry.instance);
          this.player.addEffect(effect);
          EffectRegistry.instance.register(effect, true);
        }
      }
    }
    this.player.setZone((byte)0);
    this.player.setSlot(level);
  }

  /**
   * Asks the server for the named map and shows the loading box with the given text.
   */
  private void showLoadingMessage(String mapName, String text)
  {
    // Sent with the second argument true, unlike the requests in sendEnterRequests.
    this.canvas.send(Protocol.showMap(mapName), true);
    this.currentScreen = null;
    // Style 0 is used for the world map and 2 for any game map, so the box differs between the two
    // phases.
    getMessageBox().setStyle(mapName.equals("WorldMap") ? 0 : 2);
    getMessageBox().show();
    getMessageBox().setText(text);
    getMessageBox().setTimeout(300);
  }

  /**
   * Opens the stored game map, or asks the server for it when the record is missing, short, older
   * than GameSession.mapVersion or unparsable.
   */
  private void loadGameMap(String mapName)
  {
    // i tracks the step reached, and the bug report appends it to "checkGameMap".
    int i = 0;
    try {
      getMessageBox().setStyle(2);
      getMessageBox().setTimeout(300);

      i = 2;
      // The stored record sits under the map's own name, the same name onMapChunkReceived writes
      // it under after a download.
      this.buffer = RecordStorage.read(mapName);
      i = 3;
      // Example: a record of 3 bytes fails here and the map is requested.
      if ((this.buffer == null) || (this.buffer.length < 4))
      {
        i = 8;
        showLoadingMessage(mapName, "Начало карты скачать игры");
        return;
      }

      i = 4;
      // Same header check as for the world map, but against GameSession.mapVersion.
      if ((int)IoUtils.bytesToLong(this.buffer, 0, 4) < GameSession.getInstance().mapVersion)
      {
        i = 5;
        // The stale bytes are dropped before the download starts, so onMapData can allocate a
        // fresh buffer.
        this.buffer = null;
        showLoadingMessage(mapName, "Начало карты скачать игры");
        return;
      }

      i = 6;
      MapModel gameMap = null;
      try {
        // The session's tile flags, set by enterMap, are passed in together with the record.
        gameMap = new MapModel(this.buffer, this.session.tileFlags);
      }
      catch (Exception e) {
        e.printStackTrace();
        showLoadingMessage(mapName, "Начало карты скачать игры");
        gameMap = null;
      }
      // The buffer is released whether parsing worked or not; the model now holds what it needs.
      this.buffer = null;

      i = 7;
      // On success the model goes to the session and the game map loader starts.
      if (gameMap != null)
        startGameCreation(gameMap);
    }
    catch (Throwable t) {
      // Any failure in this path is reported and falls back to reconnectToAccountScreen, so an exception never
      // halts loading here.
      UiDraw.sendBugReport(t.getClass().getName() + "@@" + t.getMessage() + "@@" + "checkGameMap" + i, GameControl.platform, "WDJNBBUF240x320", "1.33");

      // The only recovery from a failure here is the full reconnect back to the account screen.
      reconnectToAccountScreen();
    }
  }

  /**
   * Stores the world model and starts a WorldMapLoader for this module.
   */
  private void startWorldMapCreation(MapModel map)
  {
    // Set first, so the loader and getMessageBox already see that the world map exists.
    this.currentScene = map;
    getMessageBox().setText("Создание карты мира");
    new WorldMapLoader(this).start();
  }

  /**
   * Stores the game model in the session, then starts a GameMapLoader for this module.
   */
  private void startGameCreation(MapModel map)
  {
    this.session.setMapModel(map);
    getMessageBox().setText("Создают игру карту");
    new GameMapLoader(this).start();
  }

  /**
   * Closes every window, clears the detail cache and text renderer, and clears the player's state.
   */
  public final void clearState() {
    this.currentScreen = null;
    DetailCache.cache.clear();
    TextRenderer.reset();
    this.player.clearState();
  }

  /**
   * Open windows get the key with state 1. Otherwise, and only in play, it goes to
   * handleKeyPressed.
   */
  public final void onKeyPressed(int keyCode) {
    if (this.currentScreen != null) {
      this.currentScreen.setKeyState(keyCode, 1, true);
      return;
    }
    if (this.inGame)
      handleKeyPressed(keyCode);
  }

  /**
   * Open windows get the key with state 0. In play, the soft keys open menus, digit and direction
   * keys end movement steps, and FIRE selects a target.
   */
  public final void onKeyReleased(int keyCode)
  {
    long start = System.currentTimeMillis();
    if (this.currentScreen != null) {
      this.currentScreen.setKeyState(keyCode, 0, true);
    } else if (this.inGame) {
      // Key code -6 is the left soft key (the pointer handler maps the left corner tap to it); it
      // opens the main menu.
      if (keyCode == -6)
      {
        // The menu becomes the head of the window chain, so later keys go to it.
        pushScreen(buildMainMenu());
      } else if (keyCode == -7)
      {
        pushScreen(buildSpecialKeysMenu());
      } else if (((keyCode >= GameControl.KEY_NUM0) && (keyCode <= GameControl.KEY_NUM9)) || (this.canvas.getGameAction(keyCode) != GameControl.FIRE)) {
        // '#' is ignored on release; its action runs on press.
        if (keyCode != GameControl.KEY_POUND) {
          // Keys '1' to '8' map to slots 0 to 7. Only a slot holding an ActionItem with a move
          // direction reacts on release.
          if ((keyCode >= GameControl.KEY_NUM1) && (keyCode <= GameControl.KEY_NUM8)) {
            SlotItem slotItem;
            int moveDir;
            if (((slotItem = SlotBank.instance.getSlot(keyCode - GameControl.KEY_NUM1)) instanceof ActionItem)
                && ((moveDir = ((ActionItem)slotItem).getMoveDirection()) != 0)) {
              onMoveKeyPressed(moveDir);
            }
          } else if ((keyCode != GameControl.KEY_NUM9) && (keyCode != GameControl.KEY_NUM0) && (keyCode != -6)) {
            // '9', '0' and -6 do nothing on release; any other key is turned into its game action.
            onMoveKeyPressed(this.canvas.getGameAction(keyCode));
          }
        }
      } else if (!this.player.isMoving()) {
        // Target selection runs only while the player is standing still.
        handleTargetSelection();
      }
    }

    // The time spent in window key handling is counted too.
    this.inputTimeTotal += System.currentTimeMillis() - start;
  }

  /**
   * Repeat events go to windows with state -1. In play, only direction keys and move slots react,
   * through releaseMoveKey.
   */
  public final void onKeyRepeated(int keyCode) {
    if (this.currentScreen != null) {
      this.currentScreen.setKeyState(keyCode, -1, true);
      return;
    }
    if (this.inGame) {
      switch (keyCode)
      {
      case GameControl.KEY_NUM1:
      case GameControl.KEY_NUM2:
      case GameControl.KEY_NUM3:
      case GameControl.KEY_NUM4:
      case GameControl.KEY_NUM5:
      case GameControl.KEY_NUM6:
      case GameControl.KEY_NUM7:
      case GameControl.KEY_NUM8:
        SlotItem slotItem;
        // A slot without an ActionItem, or whose item has no move direction, ignores the repeat.
        if (!((slotItem = SlotBank.instance.getSlot(keyCode - GameControl.KEY_NUM1)) instanceof ActionItem)) break;
        ActionItem actionItem = (ActionItem)slotItem;
        int moveDir;
        if ((moveDir = actionItem.getMoveDirection()) == 0)
          break;
        releaseMoveKey(moveDir);
        break;
      // '9', '0', the left soft key and '#' do nothing while held.
      case GameControl.KEY_NUM9:
      case GameControl.KEY_NUM0:
      case -6:
      case GameControl.KEY_POUND:
        break;
      default:
        // Any other key repeats as its game action; releaseMoveKey ignores directions other than
        // lastStoppedDir.
        releaseMoveKey(this.canvas.getGameAction(keyCode));
      }
    }
  }

  /**
   * Before play, paints only the loading box. In play, paints the map and status bar unless the
   * open windows cover the canvas, then the windows, the blink frame and the second status layer.
   */
  public final void paint(Graphics graphics) {
    // i marks the paint step for the error log; an exception ends this frame's paint.
    int i = 0;
    try {
      int width = this.canvas.getWidth();
      int height = this.canvas.getHeight();

      if (!this.inGame) {
        graphics.setColor(0);
        // The loading box is painted only once it exists.
        if (this.messageBox != null)
          this.messageBox.paint(graphics);
        graphics.setClip(0, 0, width, height);
      } else if (this.battleMap != null) {
        // The map is drawn only when the open screens do not cover the whole canvas
        int maxWidth = 0;
        // Width and height are maximised separately over the whole chain. Example: on 240x320, a
        // 240x100 window with a 100x320 dialog also hides the map.
        int maxHeight = 0;
        for (Window screen = this.currentScreen; screen != null; screen = screen.getDialog()) {
          if (screen.getWidth() > maxWidth)
            maxWidth = screen.getWidth();
          if (screen.getHeight() > maxHeight)
            maxHeight = screen.getHeight();
        }
        // The map and status bar are skipped only when both maxima reach the canvas size, which
        // saves their cost behind full-screen windows.
        if (!((maxWidth >= this.canvas.getWidth()) && (maxHeight >= this.canvas.getHeight())))
        {
          long mapStart = System.currentTimeMillis();
          i = 1;
          graphics.setColor(0);
          graphics.fillRect(0, 0, width, height);

          this.battleMap.paint(graphics);
          // Resets the origin to 0,0 whatever translation the map paint left, so the status bar
          // draws in canvas coordinates.
          graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());

          i = 2;
          this.viewUpdateTime = (System.currentTimeMillis() - mapStart);

          long statusStart = System.currentTimeMillis();
          // The third argument tells the status bar whether any window is open.
          this.statusBar.paint(graphics, this.session, this.currentScreen == null);
          this.statusPaintTime = (System.currentTimeMillis() - statusStart);

          // Keeps the longest paint times seen so far; nothing here resets them.
          if (this.maxViewUpdateTime < this.viewUpdateTime)
            this.maxViewUpdateTime = this.viewUpdateTime;
          if (this.maxStatusPaintTime < this.statusPaintTime) {
            this.maxStatusPaintTime = this.statusPaintTime;
          }
          i = 3;
        }
      }
      i = 4;
      if (this.currentScreen != null) {
        try {
          // A window that throws while painting is logged with its path, and the rest of paint
          // still runs.
          this.currentScreen.paintAll(graphics);
        } catch (Throwable e) {
          String path = this.currentScreen.getPath();
          e.printStackTrace();
          IoUtils.logError(e, "PM Dlg:" + path);
        }
        // Draws a 3-pixel 0xFF0000 frame on alternate frames while the player blinks. The side
        // bars run from y 3 to height-3, so corners are painted once; on 240x320 each side is 3x314.
        if ((this.inGame) && (this.blinkOn) && (this.player.isBlinking()))
        {
          // Red, 0xFF0000.
          graphics.setColor(16711680);
          graphics.setClip(0, 0, width, height);
          graphics.fillRect(0, 0, width, 3);
          graphics.fillRect(0, height - 3, width, 3);
          graphics.fillRect(0, 3, 3, height - 6);
          graphics.fillRect(width - 3, 3, 3, height - 6);
        }

        // Flips only on frames that have an open window.
        this.blinkOn = (!this.blinkOn);
      }

      i = 5;
      // A second status bar layer is drawn over any windows in play.
      if ((this.inGame) && (this.battleMap != null))
        this.statusBar.paint(graphics, this.session);
    }
    catch (Throwable t)
    {
      // Errors are printed and logged with the step, and this frame ends.
      t.printStackTrace();
      IoUtils.logError(t, "PlayingModule Paint :" + i);
      return;
    }
    i = 6;
  }

  /**
   * Every 5 seconds it checks the connection and sends a heartbeat. In play it then advances
   * entities, effects, view, duel, battle resolver and targets once per tick.
   */
  public final void tick(long elapsed) {
    int i = 0;
    try {
      long now;
      // At most one check per 5000 ms, measured from lastEnterTime.
      if ((now = System.currentTimeMillis()) - this.lastEnterTime > 5000L) {
        // Triggers when the layer exists and isAlive(60000, now) returns false.
        if ((this.canvas.getGameLayer() != null) && (!this.canvas.getGameLayer().isAlive(60000, now)))
        {
          AlertWindow openAlert;
          // No second reconnect starts while a disconnect or RECONNECTING alert is already open.
          if (((openAlert = (AlertWindow)findScreen("Сеть отключений")) == null) && ((openAlert = (AlertWindow)findScreen("RECONNECTING")) == null))
          {
            AlertWindow reconnectAlert;
            (reconnectAlert = new AlertWindow("Плохая сеть, ищем хорошую сеть...")).setTimeout(-2);
            // The title lets findScreen and pushScreen recognise this alert.
            reconnectAlert.title = "RECONNECTING";
            pushScreen(reconnectAlert);
            // The layer is reopened with the server chosen at login, and the login is sent again
            // with the stored credentials and ticket.
            this.canvas.openGameLayer(LoginModule.selectedServer.address, LoginModule.selectedServer.region, LoginModule.selectedServer.type);

            this.canvas.send(Protocol.login(LoginModule.login, LoginModule.password, this.player.getId(), LoginModule.loginTicket), false);
          }
        }

        AlertWindow reconnectAlert;
        // While the RECONNECTING alert is open, lastEnterTime is not moved, so this block runs
        // again on each following tick.
        if ((reconnectAlert = (AlertWindow)findScreen("RECONNECTING")) == null) {
          this.lastEnterTime = now;
          this.canvas.send(Protocol.heartbeat(IoUtils.getTime(), this.player.getTimeStamp()), true);
        }
      }

      i = 1;
      // World updates run only in play with a battle map; resetAllState sets battleMap to null.
      if ((this.inGame) && (this.battleMap != null)) {
        i = 2;
        this.chatBox.update();
        i = 3;
        // Status effects are synced for all three entity lists before sprites and the view update.
        updateStatusEffects(this.session.getEnemies(), this.session);
        i = 4;
        updateStatusEffects(this.session.getPickups(), this.session);
        i = 5;
        updateStatusEffects(this.session.getObstacles(), this.session);
        i = 6;
        // Sprites held by the battle resolver are advanced separately from the entity lists.
        Sprite[] sprites = this.session.getBattleResolver().getSprites();
        for (int k = 0; k < sprites.length; k++) {
          sprites[k].update(this.session);
        }
        i = 7;
        // The view follows the player, raised by the player's heightOffset.
        this.battleMap.setViewport(this.player.getX(), this.player.getY() - this.player.heightOffset);

        i = 8;
        // The duel controller is updated against the current layer every tick.
        DuelController.getInstance().update(this.session, Layer.current());

        i = 9;
        this.session.getBattleResolver().update(this.session);

        i = 10;
        this.targetStack.update(this.session);

        i = 11;
        ChatModel.updateNotice();
        ChatModel.setStyle(Fonts.defaultStyle);

        i = 12;
        // The refresh time moves on every 5 s even when the window is closed, but a request is
        // sent only while the battlefield list window is open.
        if (System.currentTimeMillis() > BattlefieldListWindow.lastRefreshTime) {
          BattlefieldListWindow.lastRefreshTime = System.currentTimeMillis() + 5000L;
          BattlefieldListWindow listWindow;
          if ((listWindow = (BattlefieldListWindow)findScreen("В поле боя")) != null) {
            this.canvas.send(Protocol.refreshBattleList(), false);
          }
        }
        // Same 5 s rule for the battlefield info window, found by class instead of title.
        if (System.currentTimeMillis() > BattleInfoWindow.lastRefreshTime) {
          BattleInfoWindow.lastRefreshTime = System.currentTimeMillis() + 5000L;
          BattleInfoWindow infoWindow;
          if ((infoWindow = (BattleInfoWindow) findScreenOf(BattleInfoWindow.class)) != null) {
            this.canvas.send(Protocol.refreshBattleInfo(), false);
          }

        }

        LoadListener pendingAction;
        // Any pending action on the player is cleared here without being run.
        if ((pendingAction = this.player.getPendingAction()) != null) {
          this.player.setPendingAction(null);
        }

        i = 13;
        // Effect ids are refreshed after the status effects above, for every list.
        refreshUnitEffects(this.session.getEnemies());
        i = 14;
        refreshUnitEffects(this.session.getPickups());
        i = 15;
        refreshUnitEffects(this.session.getObstacles());
        i = 16;
        // The session's attack step runs last, after the targets have been updated.
        this.session.attackTarget();
      }
    } catch (Throwable t) {
      // A failure is logged with the step reached; the next tick starts again from the top.
      IoUtils.logError(t, "PM TICK:" + i);
    }
  }

  /**
   * A connection error code leads to the disconnect dialog with the default text.
   */
  public final void onError(int code) {
    showDisconnectDialog(null);
  }

  /**
   * Blocks the player and replaces the whole window chain with a one-button alert. Its OK, command
   * 57, reconnects to the account screen.
   */
  private void showDisconnectDialog(String message) {
    this.player.setBlocked(true);

    // A null or empty message is replaced with the default network-lost text.
    if ((message == null) || (message.length() <= 0)) {
      message = "Сеть прервана, вернутса к экрану Войти";
    }
    AlertWindow alert;
    (alert = new AlertWindow(message, 1)).setButtons(new Button("Окей", this, 57));

    // While a window with this title is open, pushScreen and replaceScreen refuse other windows.
    alert.title = "Сеть отключений";
    // replaceScreen does nothing when a disconnect alert already exists, so repeated errors keep
    // the first dialog.
    replaceScreen(alert);
  }

  /**
   * A lost connection shows the same dialog as an error.
   */
  public final void onConnectionLost() {
    showDisconnectDialog(null);
  }

  /**
   * Any server message handed here shows a busy alert with its code in hex, unless the disconnect
   * alert is open. Example: code 26 shows "0x1a".
   */
  public final void onMessage(Message message) {
    AlertWindow disconnectAlert = (AlertWindow)findScreen("Сеть отключений");
    if (disconnectAlert == null) {
      AlertWindow busyAlert;
      (busyAlert = new AlertWindow("Сервер занят ...(0x" + Integer.toHexString(message.code) + "), Пожалуйста, попробуйте еще раз.", 1)).setButtons(new Button("Окей", this, 51));
      // Its OK button uses command 51, which clearScreen handles by closing every window.
      pushScreen(busyAlert);
    }
  }

  /**
   * Sends an echo request carrying the value.
   */
  public final void sendCommand(int value) {
    this.canvas.send(Protocol.probeEcho(value), false);
  }

  /**
   * Re-bases the client clock on server time. The latency is added to the
   * server timestamp. The timer effect is rescaled before the new offset is stored, because its
   * formula still needs the old offset.
   */
  public final void adjustTimers(long time, long latency)
  {
    // The latency is stored on Layer before the offset is recomputed.
    Layer.setLatency(latency);
    time += latency;
    TimedEffect timer;
    long end;
    long remaining;
    // remaining is the timer's end minus the current game time. The check skips a zero value, the
    // divisor used on the next line.
    if (((timer = this.player.getTimerEffect()) != null)
        && ((remaining = (end = timer.getEnd()) - (System.currentTimeMillis() + Layer.offset())) != 0L)) {
      // Example: start 1000, end 3000, current game time 2000 (remaining 1000), new time 2500.
      // Then (2000*500)/1000 = 1000, so setRemaining gets 2000.
      timer.setRemaining(end - (end - timer.getStart()) * (end - time) / remaining);
    }
    // The new offset makes System.currentTimeMillis() plus the offset equal the server time plus
    // latency.
    Layer.setOffset(time - System.currentTimeMillis());
  }

  /**
   * Sends a timed request with the id and value.
   */
  public final void sendTimedCommand(int id, long value) {
    this.canvas.send(Protocol.timed(id, value), false);
  }

  /**
   * Copies one downloaded chunk into the buffer. When the chunk count reaches dataLength, the map
   * is stored and parsed.
   */
  public final void onMapChunkReceived(String mapName, int offset, byte[] data) throws IOException {
    // Chunks are ignored when no download is in progress.
    if ((this.buffer == null) || (this.dataLength <= 0))
       return;
    // Rejects chunks that would overrun the buffer. Example: buffer 1000, chunk 200 at offset 801
    // is dropped, since the last allowed offset is 800.
    if ((data == null) || (offset < 0) || (offset > this.buffer.length - data.length))
       return;
    System.arraycopy(data, 0, this.buffer, offset, data.length);
    // Every accepted call counts as one chunk whatever its offset, so completion comes after
    // dataLength accepted calls.
    this.mapChunkIndex++;
    getMessageBox().refresh();
    // The map name decides which path the finished buffer takes: world map or game map.
    if (mapName.equals("WorldMap")) {
      getMessageBox().setText("Загрузка Карта Мира");
      if (this.mapChunkIndex == this.dataLength) {
        // The record is written before parsing, so later starts can read it back from storage.
        RecordStorage.write(mapName, this.buffer);
        MapModel worldMap = new MapModel(this.buffer, new short[0]);
        // The buffer is set to null after parsing, so further chunks for this download are
        // ignored.
        this.buffer = null;
        startWorldMapCreation(worldMap);
        this.buffer = null;
      }
    }
    else {
      getMessageBox().setText("Загрузка карт игры");
      if (this.mapChunkIndex == this.dataLength) {
        RecordStorage.write(mapName, this.buffer);
        // Game maps are parsed with the session's tile flags; the world map uses an empty array.
        MapModel gameMap = new MapModel(this.buffer, this.session.tileFlags);
        this.buffer = null;
        startGameCreation(gameMap);
      }
    }
  }

  /**
   * Closes every open window, so the map gets the keys again. Trades, menus and alerts that end
   * call it to go back to the game screen.
   */
  public final void clearScreen() {
    // Dropping the head drops the whole chain, since later windows are only reachable through it.
    this.currentScreen = null;
  }

  /**
   * Pushes a window under a lookup name: the name becomes its title, which findScreen matches, and
   * the window then goes through pushScreen's rules (a window titled "RECONNECTING" passes the
   * connecting screen).
   */
  private void pushScreen(Window window, String name) {
    // The title is set before pushScreen, which compares it with "RECONNECTING".
    window.title = name;
    pushScreen(window);
  }

  /**
   * Keeps the end time of each server timer, counted on the game clock, so the remaining time is
   * known even while no window shows it. remaining holds milliseconds left, one per timer.
   */
  private void updateTimers(long[] remaining) {
    // Uses the game clock, so the ends stay on the same scale as IoUtils.getTime.
    long now = IoUtils.getTime();
    // The array is replaced on each call, so it holds exactly one end per value passed in.
    this.timerEnds = new long[remaining.length];
    for (int i = 0; i < remaining.length; i++) {
      this.timerEnds[i] = now + remaining[i];
    }
  }

  /**
   * Runs once the enter request is sent and the saved settings are loaded: the loading box moves
   * on a step, and the liveness check in tick waits another 5 seconds for the server's answer.
   */
  private void onEntered() {
    // The step sets how far the loading box's progress goes.
    getMessageBox().setStep(5);
    // Delays the first connection check in tick by 5000 ms from now.
    this.lastEnterTime = System.currentTimeMillis();
  }

	/**
	 * Merges a server batch of added and removed entities, attaches visual effects and starts
	 * movement paths. Batches that arrive outside play are dropped.
	 */
	public final void applyStateUpdate(Hero[] addedHeroes, Creature[] addedCreatures, Obstacle[] addedObstacles, Hero[] removedHeroes, Creature[] removedCreatures, Obstacle[] removedObstacles, MovePath[] paths, SpriteEffect[] visualEffects) {
		// Before the map is entered the lists may belong to the old world, so nothing is merged.
		if (!inGame) {
			return;
		}

		// i is reused by the three loops below.
		int i;
		// Incoming heroes carry no map position of their own; they are stamped with the
		// current map id and the local player's coordinates before merging.
		for (i = 0; i < addedHeroes.length; i++) {
			// Example: every added hero gets the current map id and the local player's map X and
			// Y.
			addedHeroes[i].setMapId(session.getMapModel().getMapId());
			addedHeroes[i].setMapX(player.getMapX());
			addedHeroes[i].setMapY(player.getMapY());
		}

		// Each list has its removals applied before its additions; see replaceUnits.
		replaceUnits(session.getEnemies(), addedHeroes, removedHeroes);
		replaceUnits(session.getPickups(), addedCreatures, removedCreatures);
		// Target types 0, 1 and 2 below refer to these three lists in this order.
		replaceUnits(session.getObstacles(), addedObstacles, removedObstacles);

		// Taken before the effects are attached, so a change in the player's pause state can be
		// detected afterwards.
		boolean wasPaused = player.isPaused();

		// Effects for ids that are not in the chosen list, or with a target type outside 0-2, are
		// skipped.
		for (i = 0; i < visualEffects.length; i++) {
			SpriteEffect vfx = visualEffects[i];
			int targetId = vfx.getTargetId();
			Sprite targetSprite = null;
			// Target type 0 looks in enemies, 1 in pickups, 2 in obstacles.
			switch (vfx.getTargetType()) {
			case 0:
				targetSprite = session.getEnemies().find(targetId);
				break;
			case 1:
				targetSprite = session.getPickups().find(targetId);
				break;
			case 2:
				targetSprite = session.getObstacles().find(targetId);
				break;
			}
			// The effect is attached with the value sent along with it.
			if (targetSprite != null) {
				targetSprite.attach(vfx.getEffect(), vfx.getValue());
			}
		}

		// The pose is recomputed only when an attached effect changed the player's pause state.
		if (wasPaused != player.isPaused()) {
			player.updatePose();
		}

		// Paths for unknown sprites are skipped and never decoded.
		for (i = 0; i < paths.length; i++) {
			MovePath path = paths[i];
			byte pathTargetType = path.getTargetType();
			int pathTargetId = path.getTargetId();
			Sprite pathSprite = null;
			switch (pathTargetType) {
			case 0:
				pathSprite = session.getEnemies().find(pathTargetId);
				break;
			case 1:
				pathSprite = session.getPickups().find(pathTargetId);
				break;
			case 2:
				pathSprite = session.getObstacles().find(pathTargetId);
				break;
			}
			if (pathSprite != null) {
				// Must run before actions[0] and frames[0] are read, since the sprite's new action
				// comes from the decoded path.
				path.decode();
				// The first decoded action and frame become the sprite's current ones before the
				// path is set.
				pathSprite.setAction(path.actions[0], path.frames[0]);
				if (pathSprite instanceof Hero) {
					Hero hero = (Hero) pathSprite;
					// Any cast in progress is reset before the path is applied, so the path's
					// action is not overridden by the previous skill.
					hero.skillCaster.reset();
				} else if (pathSprite instanceof Creature) {
					Creature creature = (Creature) pathSprite;
					creature.skillCaster.reset();
				}
				// Set last, after the cast reset, so the sprite moves along the new path.
				pathSprite.setPath(path);
			}
		}
	}

	/**
	 * Switches to another map: resets the world, records the fallback name, stores the map's
	 * version and tile flags, then loads it.
	 */
	public final void enterMap(String mapName, int mapVersion, short[] tileData) {
		// The previous map name is kept in previousMapName so that a failed load can fall back to it.
		resetState();
		// The old name is saved before being overwritten; the fallback paths in enterGame and
		// onMapData read it.
		previousMapName = currentMapName;
		currentMapName = mapName;

		// Must come before loadGameMap, which compares the stored record with mapVersion and
		// parses with tileFlags.
		GameSession.getInstance().mapVersion = mapVersion;
		GameSession.getInstance().tileFlags = tileData;
		loadGameMap(currentMapName);
	}

	/**
	 * Shows a trade request from another player. It is refused with a chat note when showHealth is
	 * off, and fails with a tip when the requester is not in the enemy list.
	 */
	public final void confirmTrade(int playerId) {
		// The flag checked is GameSession.showHealth, as it stands.
		if (!GameSession.getInstance().showHealth) {
			ChatModel.clear();
			ChatModel.setText("Сделка просьбе, был экран.");
			return;
		}
		// Players are looked up in the enemy list, where enterGame also adds the local player.
		Hero target = (Hero) session.getEnemies().find(playerId);
		if (target == null) {
			StatusBar.showTip("Сделка не удалась");
			return;
		}
		// The dialog's buttons use commands 0 and 1 on the TradeResponseDialog, which gets the
		// requesting hero.
		TradeResponseDialog dialog = new TradeResponseDialog(this, target);
		AlertWindow invite = new AlertWindow(target.getName() + "Применение и транзакции", 2);
		invite.setButtons(new Button("\u662f", dialog, 0));
		invite.setButtons(new Button("\u041d\u0435\u0442", dialog, 1));
		pushScreen(invite);
	}

	/**
	 * Shows a tip, releases any trade screen, clears the player's selection and closes every
	 * window.
	 */
	public final void cancelTrade() {
		StatusBar.showTip("Признана недействительной");
		if (tradeScreen != null) {
			tradeScreen.release();
			tradeScreen = null;
		}
		player.getSelection().clear();
		clearScreen();
	}

	/**
	 * Opens the trade screen with the partner. When the partner is not in the enemy list, it sends
	 * a reply with an empty string instead.
	 */
	public final void openTrade(int targetId) {
		Hero partner = (Hero) GameSession.getInstance().getEnemies().find(targetId);
		if (partner == null) {
			canvas.send(Protocol.buildTradeReply(""), false);
			return;
		}
		// The trade screen is kept so that updateTradeOffers, cancelTrade and onTradeSucceeded can
		// reach it.
		tradeScreen = new TradeScreen(player, partner, canvas);
		// Children are laid out before the container is pushed.
		tradeScreen.getContainer().layoutChildren();
		pushScreen(tradeScreen.getContainer());
	}

	/**
	 * Same cleanup as cancelTrade, with a success tip.
	 */
	public final void onTradeSucceeded() {
		StatusBar.showTip("Торговля успешна");
		if (tradeScreen != null) {
			tradeScreen.release();
			tradeScreen = null;
		}
		player.getSelection().clear();
		clearScreen();
	}

	/**
	 * Copies both sides of the trade offer into the trade screen: items, money, lock flags and
	 * which of the player's items are marked.
	 */
	public final void updateTradeOffers(long[] leftIds, int[] leftCounts, int leftMoney, int[] leftDues,
			boolean leftLocked, long[] rightIds, int[] rightCounts, int rightMoney, boolean rightLocked) {
		// Offers that arrive with no trade open are dropped.
		if (tradeScreen == null) {
			return;
		}
		// The detail cache is cleared so the new items get fresh entries.
		DetailCache.cache.clear();
		ItemStore leftContainer = tradeScreen.leftItems;
		// The store is resized to the id count before any slot is set.
		leftContainer.resize(leftIds.length);
		// Details for unknown positive ids are requested before the slots are filled.
		requestMissingDetails(leftIds);
		for (short i = 0; i < leftIds.length; i++) {
			long id = leftIds[i];
			// Only ids above 0 fill a slot; 0 and negative ids empty it. Counts are cut to short.
			if (id > 0L) {
				leftContainer.setSlot(i, id, (short) leftCounts[i]);
			} else {
				leftContainer.clearSlot(i);
			}
		}
		ItemStore rightContainer = tradeScreen.rightItems;
		rightContainer.resize(rightIds.length);
		requestMissingDetails(rightIds);
		for (short i = 0; i < rightIds.length; i++) {
			long id = rightIds[i];
			if (id > 0L) {
				rightContainer.setSlot(i, id, (short) rightCounts[i]);
			} else {
				rightContainer.clearSlot(i);
			}
		}
		// Money and the two lock flags are copied as sent; leftLocked goes to operationsLocked and
		// rightLocked to closed.
		tradeScreen.leftMoney = leftMoney;
		tradeScreen.rightMoney = rightMoney;
		tradeScreen.operationsLocked = leftLocked;
		tradeScreen.closed = rightLocked;
		// The selection is rebuilt from scratch: each leftDues entry other than -1 is an index to
		// mark.
		player.getSelection().clear();
		for (int i = 0; i < leftDues.length; i++) {
			if (leftDues[i] != -1) {
				player.getSelection().set(leftDues[i], true);
			}
		}
		// Labels are refreshed once, after every value has been set.
		tradeScreen.refreshLabels();
	}

	/**
	 * Answer to the enter request. Result 0 loads the map into the view and starts play. Otherwise
	 * it falls back to the previous map once, or shows a re-login dialog.
	 */
	public final void enterGame(byte result, String errorMessage, int playerVocation, int level, short mapX, short mapY) {
		// step is reported as "ENTER_GAME" plus its value when anything throws.
		int step = 0;
		try {
			// Success path: the view is loaded before the player is placed and added to the enemy
			// list.
			if (result == 0) {
				step = 1;
				// The map model was stored in the session by startGameCreation.
				battleMap.load(session.getMapModel(), ImageCache.instance.getTileset());
				step = 2;
				getMessageBox().advance();
				step = 3;
				// The player is unlocked and gets vocation, level, map position and map id from
				// the reply and the model.
				player.setLocked(false);
				player.setProfile(playerVocation, level);
				player.setMapX(mapX);
				player.setMapY(mapY);
				player.setMapId(session.getMapModel().getMapId());
				step = 4;
				getMessageBox().advance();
				step = 41;
				// The local player joins the enemy list, so lookups by id there also find the
				// player.
				session.getEnemies().add(player);
				step = 5;
				// initView runs after the player is in the list.
				player.initView();
				step = 6;
				// A RECONNECTING alert is kept open; any other windows are closed.
				AlertWindow reconnect = (AlertWindow) findScreen("RECONNECTING");
				if (reconnect == null) {
					clearScreen();
				}
				step = 7;
				// Clearing tasks makes the next updateTaskList adopt its array whole.
				session.getMapModel().tasks = null;
				// Confirms entry to the server before the module switches into play.
				canvas.send(Protocol.buildEnterGame(), false);
				// From here on, tick, paint and input run the in-game paths.
				inGame = true;
				// Dropping the loading box ends its painting; getMessageBox would create a new
				// one.
				messageBox = null;
				// Moves the next connection check in tick 5000 ms ahead.
				lastEnterTime = System.currentTimeMillis();
				step = 10;
				return;
			}
			// Without a fallback map the error ends in a dialog whose button, command 50,
			// reconnects to the account screen.
			if (previousMapName == null || previousMapName.length() == 0) {
				step = 11;
				AlertWindow errorDialog = new AlertWindow(errorMessage, 1);
				errorDialog.setButtons(new Button("Войти снова", this, 50));
				step = 12;
				// replaceScreen drops every open window unless the disconnect alert is shown.
				replaceScreen(errorDialog);
				return;
			}
			step = 13;
			// With a fallback, the server's error text goes to the chat line and the previous map
			// is loaded.
			ChatModel.clear();
			ChatModel.setText(errorMessage);
			step = 14;
			// The half-entered world is cleared before the fallback load.
			resetState();
			// Falls back to the previous map once; previousMapName is cleared so a second failure ends
			// in the dialog.
			currentMapName = previousMapName;
			// Clearing the fallback here means a second failure takes the dialog branch above.
			previousMapName = null;
			step = 15;
			loadGameMap(currentMapName);
		} catch (Throwable t) {
			UiDraw.sendBugReport(t.getClass().getName() + "@@" + t.getMessage() + "@@" + "ENTER_GAME" + step,
					GameControl.platform,
					"WDJNBBUF240x320",
					"1.33");
			// Any throw falls back to reconnecting to the account screen.
			reconnectToAccountScreen();
		}
	}

	/**
	 * True when the topmost window of the chain is an AlertWindow with exactly this text. Callers
	 * use it to avoid stacking the same alert twice.
	 */
	public static boolean isAlertShowing(Window currentScreen, String message) {
		if (currentScreen != null) {
			// The top dialog is checked when there is one; otherwise the chain head.
			Window topScreen = currentScreen.getTopDialog() != null ? currentScreen.getTopDialog() : currentScreen;
			// The comparison uses equals on the alert's text, so equal messages from different
			// requests count as duplicates.
			if (topScreen instanceof AlertWindow && ((AlertWindow) topScreen).getText().equals(message)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Routes a server message by type: 0 alert, 1 status tip, 2 session message, 3 white chat
	 * bubble over the player. Other types only trigger the refresh check.
	 */
	public final void handleMessage(byte messageType, String content) {
		// Type 0 opens an alert unless the same text is already on top.
		if (messageType == 0) {
			if (!isAlertShowing(currentScreen, content)) {
				AlertWindow alert = new AlertWindow(content, true);
				pushScreen(alert);
			}
		} else if (messageType == 1) {
			// Type 1 uses the status bar tip.
			StatusBar.showTip(content);
		} else if (messageType == 2) {
			session.showMessage(content);
		} else if (messageType == 3) {
			// Type 3 goes to the player's message box in white, 0xFFFFFF.
			player.getMessageBox().add(new ChatMessage(content, 0xFFFFFF));
		}
		// Runs for every type, including unknown ones.
		if (session.needsRefresh()) {
			session.refresh();
		}
	}

	/**
	 * Stores the map's task list. The first call adopts the array whole; later calls replace
	 * entries by id. Every task with exactly one step has that step registered.
	 */
	public final void updateTaskList(TaskEntry[] entries) {
		int i;
		// tasks is null after enterGame, so the first list of a map is taken as is.
		if (session.getMapModel().tasks == null) {
			session.getMapModel().tasks = entries;
		} else {
			// Entries whose id is not in the current list are not added. When several incoming
			// entries share an id, the last one wins.
			for (i = 0; i < session.getMapModel().tasks.length; i++) {
				for (int j = 0; j < entries.length; j++) {
					// Matching is by the id field of each entry.
					if (session.getMapModel().tasks[i].id == entries[j].id) {
						session.getMapModel().tasks[i] = entries[j];
					}
				}
			}
		}

		// The registry gets the single step of each one-step task, including tasks already
		// registered on earlier calls.
		for (i = 0; i < session.getMapModel().tasks.length; i++) {
			if (session.getMapModel().tasks[i].steps.length == 1) {
				TaskRegistry.getInstance().add(session.getMapModel().tasks[i].steps[0]);
			}
		}
	}

	/**
	 * Command 0 starts a map download. Any other command reports the error and falls back: for the
	 * world map, to loading the game map; for a game map, to the previous map or a dialog.
	 */
	public final void onMapData(String mapName, byte command, String message, int totalLength, int dataSize) {
		if (command == 0) {
			// The buffer is sized to the map's total length, and the chunks are copied into it by
			// offset.
			buffer = new byte[totalLength];
			// dataSize is the number of chunks to expect, and the count restarts from 0.
			dataLength = dataSize;
			mapChunkIndex = 0;
		} else {
			// The server's message and the map name go into the bug report.
			UiDraw.sendBugReport("下地图数据:[" + mapName + "]" + message, GameControl.platform, "WDJNBBUF240x320", "1.33");
			// A failed world map download is skipped, and the game map load goes ahead.
			if (mapName.equals("WorldMap")) {
				loadGameMap(currentMapName);
				return;
			}
			// No fallback map left: the dialog's button, command 50, reconnects to the account
			// screen.
			if (previousMapName == null || previousMapName.length() == 0) {
				AlertWindow errorDialog = new AlertWindow("Карта[" + mapName + "]Не существует, пожалуйста, войдите снова!", 1);
				errorDialog.setButtons(new Button("Окей", this, 50));
				replaceScreen(errorDialog);
				return;
			}
			// The error text goes to the chat line before the fallback map loads.
			ChatModel.clear();
			ChatModel.setText(message);
			// Same fallback as in enterGame: reset, swap in the previous name, clear it, then
			// load.
			resetState();
			currentMapName = previousMapName;
			previousMapName = null;
			loadGameMap(currentMapName);
		}
	}

	/**
	 * Stores a map image by type (7 land, 8 building, 107 world land, 108 world building) and
	 * counts it. When both counts of a phase reach their totals, that phase ends.
	 */
	public final void onImageData(byte imageType, short imageId, byte[] imageData) {
		try {
			// The loading box is updated and advanced once per image, whatever its type.
			getMessageBox().update();
			getMessageBox().advance();
			// Unknown types are counted nowhere and change nothing else.
			switch (imageType) {
			case 7:
				// An empty image still counts, so the phase can finish without it.
				landImagesLoaded++;
				// Only non-empty data reaches the image cache.
				if (imageData.length > 0) {
					ImageCache.instance.putLandImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_LAND_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				getMessageBox().setText("Игры карту поверхности изображения");
				// Both land and building counts must reach their totals; whichever type arrives
				// last triggers enterGame.
				if (landImagesLoaded == landImageTotal && buildingImagesLoaded == buildingImageTotal) {
					// Example: totals 3 land and 2 building. The fifth image, of either type,
					// brings both counts to their totals and sends the enter request.
					enterGame();
				}
				break;
			// Buildings follow the same rule as land images.
			case 8:
				buildingImagesLoaded++;
				if (imageData.length > 0) {
					ImageCache.instance.putBuildingImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_BUILDING_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				getMessageBox().setText("Игры карту поверхности из фотографий");
				if (landImagesLoaded == landImageTotal && buildingImagesLoaded == buildingImageTotal) {
					enterGame();
				}
				break;
			// World images are counted after storing, and the world phase needs both world
			// counters at their totals.
			case 107:
				if (imageData.length > 0) {
					ImageCache.instance.putWorldLandImage(imageId, imageData);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_WORLD_LAND_IMAGE图片长度0[")
							.append(imageId).append("]").toString();
				}
				worldLandImagesLoaded++;
				getMessageBox().setText("Карта мира поверхности изображения");
				if (worldLandImagesLoaded == worldLandImageTotal && worldBuildingImagesLoaded == worldBuildingImageTotal) {
					// The world map is finished first, then the game map load starts.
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
				getMessageBox().setText("Карта мира особенности поверхности фотографии");
				if (worldLandImagesLoaded == worldLandImageTotal && worldBuildingImagesLoaded == worldBuildingImageTotal) {
					ImageCache.instance.finishWorldMap(getMessageBox());
					loadGameMap(currentMapName);
				}
				break;
			default:
				break;
			}
		} catch (Throwable t) {
			// Errors are logged under the request name and the image is lost.
			IoUtils.logError(t, "IMAGE_SERVER_REQ");
		}
	}

	/**
	 * An empty string means the mail was deleted, and the current page is requested again at 20
	 * per page. Any other text is the server's error, shown once.
	 */
	public final void onMailDeleted(String userInput) {
		if (userInput.length() == 0) {
			canvas.send(Protocol.buildMailPage(MailBox.getInstance().page, 20), false);
			return;
		}
		// The same text is not stacked twice.
		if (!isAlertShowing(currentScreen, userInput)) {
			AlertWindow alert = new AlertWindow(userInput, true);
			pushScreen(alert);
		}
	}

	/**
	 * Fills the shared mail draft with the opened mail and its attachments, then refreshes the
	 * mail content window if it is open.
	 */
	public final void updateMailContent(byte serverIndex, String sender, String subject, int serverId, String content, long[] attachmentIds, int[] attachmentCounts,
			int extraMoney, int extraBonus, long unknownLong1, long unknownLong2, int collect) {
		// The detail cache is cleared so the attachment icons are looked up again.
		DetailCache.cache.clear();
		MailBox mailBox = MailBox.getInstance();
		// The attachment store is emptied before the other fields are copied in.
		mailBox.draft.attachments.clear();
		mailBox.draft.sender = sender;
		mailBox.draft.subject = subject;
		mailBox.draft.content = content;
		mailBox.draft.extraMoney = extraMoney;
		mailBox.draft.extraBonus = extraBonus;
		mailBox.draft.collect = collect;
		ItemStore attachments = mailBox.draft.attachments;
		// Attachments follow the trade rule: ids above 0 fill slot i, and 0 or negative ids empty
		// it.
		attachments.resize(attachmentIds.length);
		// Unknown positive attachment ids are requested before the slots are filled.
		requestMissingDetails(attachmentIds);
		for (short i = 0; i < attachmentIds.length; i++) {
			long id = attachmentIds[i];
			if (id > 0L) {
				attachments.setSlot(i, id, (short) attachmentCounts[i]);
			} else {
				attachments.clearSlot(i);
			}
		}
		// Without an open content window, the draft is updated silently.
		EmailWindow existingScreen = (EmailWindow) findScreen("Электронная почта содержание");
		if (existingScreen != null) {
			existingScreen.refreshDisplay(false);
		}
	}

	/**
	 * An empty string means the attachments were taken. The page and the current mail are
	 * requested again so the lists show the change.
	 */
	public final void onAttachmentsTaken(String input) {
		if (input.length() == 0) {
			MailItem selectedEntry = MailBox.getInstance().getCurrent();
			// Without a current mail, nothing is requested.
			if (selectedEntry != null) {
				canvas.send(Protocol.buildMailPage(MailBox.getInstance().page, 20), false);
				canvas.send(Protocol.buildMailRead(selectedEntry.id), false);
			}
			return;
		}
		// Non-empty text is an error, shown as an alert unless it is already on top.
		if (!isAlertShowing(currentScreen, input)) {
			AlertWindow confirm = new AlertWindow(input, true);
			pushScreen(confirm);
		}
	}

	/**
	 * Replaces the shared mail list and page data, and refreshes the list window when it is open.
	 */
	public final void updateMailList(long[] entryIds, byte[] statuses, byte[] entryFlags, String[] senders, String[] subjects, long[] expiryTimes, int pageCount, int page,
			int[] attachmentCounts) {
		// The window is looked up first; the mail box data is updated either way.
		EmailListWindow existingScreen = (EmailListWindow) findScreen("Список адресатов");
		Vector messages = new Vector();
		// Every array is read at index i, so all of them need at least as many entries as
		// entryIds.
		for (int i = 0; i < entryIds.length; i++) {
			MailItem record = new MailItem();
			record.id = entryIds[i];
			record.subject = subjects[i];
			record.sender = senders[i];
			record.status = statuses[i];
			record.flags = entryFlags[i];
			record.attachments = attachmentCounts[i];
			// Remaining time uses the game clock, on the same scale as the expiry times.
			long timeRemaining = expiryTimes[i] - IoUtils.getTime();
			// Expired or zero remaining time leaves prefix unset.
			if (timeRemaining > 0L) {
				// Example: 50 hours remain, 180000000 ms, which is 2 whole days, so the prefix
				// ends in "2" plus "День". At 5 hours it reads "5" plus "Час".
				if (timeRemaining / 86400000L > 0L) {
					// The day count is taken modulo 30; 40 days show as 10.
					record.prefix = "--- Действительность остальных" + timeRemaining / 86400000L % 30L + "День";
				} else {
					record.prefix = "--- Действительность остальных" + timeRemaining / 3600000L % 24L + "Час";
				}
			}
			messages.addElement(record);
		}
		// The whole message vector and both page values are replaced together.
		MailBox mailBox = MailBox.getInstance();
		mailBox.messages = messages;
		mailBox.pageCount = pageCount;
		mailBox.page = page;
		if (existingScreen != null) {
			existingScreen.messageList.refresh();
			// The label is set only with at least one page and a non-negative page index.
			if (mailBox.pageCount > 0 && mailBox.page >= 0) {
				// page is zero-based; index 0 of 3 pages is labelled "1/3".
				existingScreen.setPageLabel(mailBox.page + 1 + "/" + mailBox.pageCount);
			}
		}
	}

	/**
	 * Starts a skill cast at a ground point by a hero (type 0) or a creature (type 1). When the
	 * caster relates to the player with relation 0, the caster is added to the target stack.
	 */
	public final void applyFieldEffect(byte spriteType, int spriteId, short x, short y, int skillId, byte skillLevel) {
		Sprite targetSprite = null;
		SkillCaster skillCaster = null;
		// Type 0 looks in enemies and needs a Hero, type 1 looks in pickups and needs a Creature;
		// any other type finds no caster.
		switch (spriteType) {
		case 0:
			targetSprite = session.getEnemies().find(spriteId);
			if (targetSprite != null) {
				skillCaster = ((Hero) targetSprite).skillCaster;
			}
			break;
		case 1:
			targetSprite = session.getPickups().find(spriteId);
			if (targetSprite != null) {
				skillCaster = ((Creature) targetSprite).skillCaster;
			}
			break;
		}
		// Unknown casters are ignored.
		if (targetSprite != null) {
			// Cast with no target object, at x and y, with the flag false.
			skillCaster.cast(skillId, skillLevel, null, x, y, false);
			// The target stack gets the caster only for relation 0.
			if (player.relationTo(targetSprite) == 0) {
				targetStack.add(targetSprite);
			}
		}
	}

	/**
	 * Stores a server value on a hero or creature by id. For heroes it also refreshes an open
	 * character info window.
	 */
	public final void updateUnitValue(byte spriteType, int spriteId, int infoValue) {
		switch (spriteType) {
		case 0:
			// Ids that are not in the list are ignored.
			Hero hero = (Hero) session.getEnemies().find(spriteId);
			if (hero != null) {
				hero.setInfoValue(infoValue);
				// The window is refreshed for this hero's id, whichever hero it currently shows.
				PlayerInfoWindow playerInfo = (PlayerInfoWindow) findScreen("Информация персонажа");
				if (playerInfo != null) {
					playerInfo.refreshItems(spriteId);
				}
			}
			break;
		case 1:
			Creature creature = (Creature) session.getPickups().find(spriteId);
			if (creature != null) {
				creature.setInfoValue(infoValue);
			}
			break;
		}
	}

	/**
	 * Same routing as updateUnitValue, with a whole UnitInfo.
	 */
	public final void updateUnitInfo(byte spriteType, int spriteId, UnitInfo unitInfo) {
		switch (spriteType) {
		case 0:
			Hero hero = (Hero) session.getEnemies().find(spriteId);
			if (hero != null) {
				// Replaces the unit info on the hero before the window refresh.
				hero.setUnitInfo(unitInfo);
				PlayerInfoWindow playerInfo = (PlayerInfoWindow) findScreen("Информация персонажа");
				if (playerInfo != null) {
					playerInfo.refreshItems(spriteId);
				}
			}
			break;
		case 1:
			Creature creature = (Creature) session.getPickups().find(spriteId);
			if (creature != null) {
				creature.setUnitInfo(unitInfo);
			}
			break;
		}
	}

	/**
	 * Sets one byte flag per item id on the known material items.
	 */
	public final void updateEntityBytes(long[] itemIds, byte[] flags) {
		// flags pairs with itemIds by index; unknown ids and items that are not
		// MaterialItem are skipped.
		for (int i = 0; i < itemIds.length; i++) {
			// Lookups go through the shared Database.
			ItemTemplate item = Database.instance.find(itemIds[i]);
			if (item != null && item instanceof MaterialItem) {
				((MaterialItem) item).setFlag(flags[i]);
			}
		}
	}

	/**
	 * Copies value and flag from each update onto the Database entry with the same id. Entries
	 * that are unknown or not material items are skipped.
	 */
	public final void updateEntityValues(MaterialItem[] updatedItems) {
		for (int i = 0; i < updatedItems.length; i++) {
			ItemTemplate item = Database.instance.find(updatedItems[i].getId());
			if (item != null && item instanceof MaterialItem) {
				MaterialItem other = (MaterialItem) item;
				// The incoming objects are only read; the Database keeps its own instances.
				other.setValue(updatedItems[i].getValue());
				other.setFlag(updatedItems[i].getFlag());
			}
		}
	}

    /**
     * A non-negative itemId selects the three-argument apply. A negative itemId applies without
     * one.
     */
    public final void applyEffect(byte delta, short index, long itemId)
    {
        // Zero counts as a real item id, like any other non-negative value.
        if (itemId >= 0) {
            player.getInventory().apply(delta,index,itemId);
        } else {
            player.getInventory().apply(delta,index);
        }
    }

    /**
     * Показывает всплывающий текст события над целью.
     *
     * @param targetType 0 — цель из списка врагов, иначе из списка подбираемых объектов
     * @param targetId   идентификатор цели
     * @param eventId    тип события
     * @param value      величина события
     */
    public final void showFloatingText(byte targetType, int targetId, byte eventId,
            int value) {
        // Heroes are read from enemies and creatures from pickups, both by get.
        Combatant target;
        // Type 0 is a hero; every other type is treated as a creature.
        if (targetType == 0) {
            target = (Hero) this.session.getEnemies().get(targetId);
        } else {
            target = (Creature) this.session.getPickups().get(targetId);
        }
        // Nothing is shown when the target is not in the chosen list.
        if (target != null) {
            // Event 0 adds a table-4 skill effect to a hero and shows no text; creatures get
            // nothing.
            if (eventId == 0) {
                // Entry 0 of status table 4 supplies the effect copy.
                ItemSlotTable effectTable = ItemFactory.instance.getTable(4);
                // Only heroes take the effect.
                if (target instanceof Hero) {
                    ((Hero) target).addSkillEffect(new SkillEffect(4, 0,
                            ItemFactory.instance.copyEffect(effectTable.getEntry(0)), 2, 2000, 0, 0));
                }
                // Event 0 ends here.
                return;
            }
            // Event 20: a positive value pops up in yellow in the experience style, and the chat
            // line names the amount even when it is 0.
            if (eventId == 20) {
                // Values of 0 or less add no popup.
                if (value > 0) {
                    ChatMessage text = new ChatMessage("" + value, 0xffff00);
                    text.style = ChatMessage.STYLE_GAIN_EXP;
                    target.getMessageBox().add(text);
                }
                // The chat line is written for any value.
                ChatModel.clear();
                ChatModel.setText("Вы получаете" + value + "Опыт");

            } else if (eventId == 5) {

                // Event 5 shows a positive value in green in the HP gain style; event 6 uses the
                // MP gain style.
                if (value > 0) {
                    ChatMessage text = new ChatMessage("" + value, 0x00ff00);
                    text.style = ChatMessage.STYLE_GAIN_HP;
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 6) {
                // Event 6 works like event 5 with its own style.
                if (value > 0) {
                    ChatMessage text = new ChatMessage("" + value, 0x00ff00);
                    text.style = ChatMessage.STYLE_GAIN_MP;
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 16) {
                // Events 16 and 17 show the same blue "+value" text for positive values.
                if (value > 0) {
                    ChatMessage text = new ChatMessage("+" + value + "Маны", 0x1ba1ff);
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 17) {
                if (value > 0) {
                    ChatMessage text = new ChatMessage("+" + value + "Маны", 0x1ba1ff);
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 7) {
                // Events 7, 9 and 11 are damage popups. On the local player they show red in the
                // self style; on others, 7 is white, 9 yellow and 11 red.
                if (value > 0) {
                    // The player is compared by reference with the target found in the list.
                    if (player == target) {
                        ChatMessage text = new ChatMessage("" + value, 0xff0000);
                        text.style = ChatMessage.STYLE_DAMAGE_SELF;
                        target.getMessageBox().add(text);
                    } else {
                        ChatMessage text = new ChatMessage(Integer.toString(value),
                                0xffffff);
                        text.style = ChatMessage.STYLE_DAMAGE;
                        target.getMessageBox().add(text);
                    }
                }
            } else if (eventId == 8) {
                // Events 8 and 10 use the HP damage styles: red on the player, white (8) or yellow
                // (10) on others.
                if (value > 0) {
                    if (player == target) {
                        ChatMessage text = new ChatMessage("" + value, 0xff0000);
                        text.style = ChatMessage.STYLE_HP_DAMAGE_SELF;
                        target.getMessageBox().add(text);
                    } else {
                        ChatMessage text = new ChatMessage(value + "", 0xffffff);
                        text.style = ChatMessage.STYLE_HP_DAMAGE;
                        target.getMessageBox().add(text);
                    }
                }
            } else if (eventId == 9) {
                // Like event 7, but yellow on other targets.
                if (value > 0) {
                    if (player == target) {
                        ChatMessage text = new ChatMessage("" + value, 0xff0000);
                        text.style = ChatMessage.STYLE_DAMAGE_SELF;
                        target.getMessageBox().add(text);
                    } else {
                        ChatMessage text = new ChatMessage(Integer.toString(value),
                                0xffff00);
                        text.style = ChatMessage.STYLE_DAMAGE;
                        target.getMessageBox().add(text);
                    }
                }
            } else if (eventId == 10) {
                // Like event 8, but yellow on other targets.
                if (value > 0) {
                    if (player == target) {
                        ChatMessage text = new ChatMessage("" + value, 0xff0000);
                        text.style = ChatMessage.STYLE_HP_DAMAGE_SELF;
                        target.getMessageBox().add(text);
                    } else {
                        ChatMessage text = new ChatMessage(value + "", 0xffff00);
                        text.style = ChatMessage.STYLE_HP_DAMAGE;
                        target.getMessageBox().add(text);
                    }
                }
            } else if (eventId == 13) {
                // Events 13 and 14 show fixed words whatever the value: red on the player, white
                // on others.
                ChatMessage text = null;
                if (player == target) {
                    text = new ChatMessage("Иммунитет", 0xff0000);
                    target.getMessageBox().add(text);
                } else {
                    text = new ChatMessage("Иммунитет", 0xffffff);
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 14) {
                // Same colour rule as event 13.
                ChatMessage text = null;
                if (player == target) {
                    text = new ChatMessage("Поглощать", 0xff0000);
                    target.getMessageBox().add(text);
                } else {
                    text = new ChatMessage("Поглощать", 0xffffff);
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 23) {
                // Events 23, 15 and 22 show fixed words in one colour for any target.
                ChatMessage text = new ChatMessage("Невозможно использовать магию", 0xff0000);
                target.getMessageBox().add(text);
            } else if (eventId == 15) {
                ChatMessage text = new ChatMessage("Увертываться", 0x1ba1ff);
                target.getMessageBox().add(text);
            } else if (eventId == 22) {
                ChatMessage text = new ChatMessage("Промазал", 0xffffff);
                target.getMessageBox().add(text);
            } else if (eventId == 11) {
                // Like event 7, but red on other targets as well.
                if (value > 0) {
                    if (player == target) {
                        ChatMessage text = new ChatMessage("" + value, 0xff0000);
                        text.style = ChatMessage.STYLE_DAMAGE_SELF;
                        target.getMessageBox().add(text);
                    } else {
                        ChatMessage text = new ChatMessage("" + value, 0xff0000);
                        text.style = ChatMessage.STYLE_DAMAGE;
                        target.getMessageBox().add(text);
                    }
                }
            } else if (eventId == 0x0c) {
                // Event 12 adds "(Return)" to positive values; on the player the value also gets a
                // minus sign.
                if (value > 0) {
                    if (player == target) {
                        // Red for the player, yellow for others.
                        ChatMessage text = new ChatMessage("-" + value + "(Return)",
                                0xff0000);
                        target.getMessageBox().add(text);
                    } else {
                        ChatMessage text = new ChatMessage(value + "(Return)", 0xffff00);
                        target.getMessageBox().add(text);
                    }
                }
            } else if (eventId == 18) {
                // Events 18 and 19 show the value after a fixed prefix in yellow.
                if (value > 0) {
                    ChatMessage text =
                            new ChatMessage("- Внутренние войска" + value, 0xffff00);
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 19) {
                if (value > 0) {
                    ChatMessage text =
                            new ChatMessage("- Внутренние войска крит" + value, 0xffff00);
                    target.getMessageBox().add(text);
                }
            } else if (eventId == 21) {
                // Event 21 places the value, read as seconds, inside a fixed yellow sentence.
                ChatMessage text = new ChatMessage(
                        "Чем продемонстрировать диапазон," + value + "Секунд после того, система автоматически определить входной" + "",
                        0xffff00);
                target.getMessageBox().add(text);
            } else if (eventId == 24) {
                // Event 24 shows the value in the convert style.
                ChatMessage text = new ChatMessage(value + "", 0xffff00);
                text.style = ChatMessage.STYLE_CONVERT;
                target.getMessageBox().add(text);
            } else {
                // Other event ids show nothing.
                String note = "NOTIFY_EVENT_REQ не признают типа 【" + eventId + "】";
            }

            // Every known event returns here after adding at most one message.
            return;
        } else {
            // A missing target shows nothing.
            String note =
                    "NOTIFY_EVENT_REQ целевой 【" + targetId + "】 Не существует";
        }

    }

    /**
     * Устанавливает флаги для объектов на карте.
     *
     * @param ids  массив ID сущностей
     * @param flags массив соответствующих флагов
     */
    public final void setFlags(int[] ids, boolean[] flags) {
        // ids and flags are paired by index; ids not found among the pickups are skipped.
        for (int i = 0; i < ids.length; i++) {
            final Sprite pickup;
            // Each found pickup is cast to Creature before its interactive flag is set.
            if ((pickup = session.getPickups().get(ids[i])) != null) {
                ((Creature) pickup).setInteractive(flags[i]);
            }
        }
    }


    /**
     * count 0 empties the slot. A negative itemId sets only the count, and any other
     * value stores both.
     */
    public final void updateItem(short itemIndex, short count, long itemId)
    {
        // A zero count clears the slot whatever itemId says.
        if (count == 0) {
            player.getInventory().clearSlot(itemIndex);
        } else if (itemId < 0) {
            player.getInventory().setSlotCount(itemIndex, count);
        } else {
            // Otherwise the slot gets both the id and the count.
            player.getInventory().setSlot(itemIndex, itemId, count);
        }

        // A positive itemId is also used as a Database key. If no entry exists for it, that id
        // is requested from the server.
        if (itemId > 0 && Database.instance.find(itemId) == null) {
            // One id is queried per call, and only when it is positive and missing.
            canvas.send(Protocol.queryEntities(new long[]{itemId}), false);
        }
    }


     /**
      * Removes amounts from inventory positions.
      */
     public final void removeItems(ItemRemoval[] itemRemovals)
     {
         // Runs from the last removal back to the first. If removeItemAt shifts later slots down,
         // this order keeps the indices still to be used pointing at the same items.
         for (int i = itemRemovals.length - 1; i >= 0 ; i--)
         {
             ItemRemoval removal = itemRemovals[i];
             player.removeItemAt(removal.getIndex(), removal.getAmount());
         }
     }


    /**
     * Empty callback.
     */
    public final void doNothing() {
    }

    /**
     * Loads the icon once and binds it both to hot-key slots holding the item and to the item's
     * detail cache entry.
     */
    public final void registerItemIcon(long itemId, String iconResName)
    {
        // The icon is loaded from the named resource.
        final ItemIcon icon = ImageCache.load(iconResName);
        // SlotBank keys this icon by item id.
        SlotBank.instance.setIcon(itemId, icon);
        ItemTemplate item;

        // Items unknown to the Database get a placeholder ItemTemplate carrying only the id, used as the
        // cache key. It is not added to the Database.
        if ((item = Database.instance.find(itemId)) == null) {
            item = new ItemTemplate();
            item.setId(itemId);
        }

        // The cache entry is keyed by the template, either the Database's or the placeholder.
        DetailCache.cache.put(item, icon);
    }

    /**
     * Adds received templates to the Database: plain items first, then usable items, then
     * materials. An open character window then redraws its equipment icons.
     */
    public final void loadObjects(ItemTemplate[] items, UsableItem[] skills,
            MaterialItem[] materials) {
        final int itemCount = items.length;
        final int skillCount = skills.length;
        final int materialCount = materials.length;
        // All three arrays go into the same Database.
        for (int i = 0; i < itemCount; i++) {
            Database.instance.add(items[i]);
        }
        for (int i = 0; i < skillCount; i++) {
            Database.instance.add(skills[i]);
        }
        for (int i = 0; i < materialCount; i++) {
            Database.instance.add(materials[i]);
        }
        final PlayerInfoWindow infoWindow;
        if ((infoWindow =
                (PlayerInfoWindow) findScreen("Информация персонажа")) != null) {
            // The refresh runs only when the character info window is open.
            infoWindow.refreshEquipIcons();
        }
    }

    /**
     * Splits the skill nodes between the primary and secondary trees and installs them as the
     * session's selector. On the first call it also restores the saved hot-key slots.
     */
    public final void setLayout(Profession skills, SkillTree[] abilities,
            SkillNode[] items, byte primaryCount)
    {
        // Example: 5 nodes with primaryCount 3. Nodes 0-2 get bank 0 and nodes 3-4 get bank 1.
        for (int i = 0; i < primaryCount; i++) {
            items[i].bank = 0;
        }

        // Every node after the primary ones is marked for the secondary tree.
        for (int i = primaryCount; i < items.length; i++) {
            items[i].bank = 1;
        }

        // abilities must hold at least two trees: index 0 is primary, index 1 secondary.
        skills.primary = abilities[0];
        // The primary tree takes primaryCount nodes from index 0.
        skills.primary.setItems(items, 0, primaryCount);

        skills.secondary = abilities[1];
        // The secondary tree takes the rest, starting at primaryCount.
        skills.secondary.setItems(items, primaryCount, items.length - primaryCount);

        // The selector must be in the session before restoreState, which passes it to
        // SlotBank.load.
        session.setSelector(skills);
        // The hot-key slots the bank saved come back once per run, when the skills are known.
        if (SlotBank.instance.caster == null) {
            // restoreState sets SlotBank.caster, so later calls skip the restore.
            restoreState(RecordStorage.read(SlotBank.STORE));
        }
    }

    /**
     * Sets the player's stance and fills inventory rows 0 and 1 with the two id lists, then asks
     * for unknown item details.
     */
    public final void updateGroups(byte stance, long[] leftmostItems,
            long[] rightmostItems)
    {
        // The stance is set before the rows change.
        player.setStance(stance);
        // Row 0 gets the left list and row 1 the right list.
        applyItemSlots(player, leftmostItems, 0);
        applyItemSlots(player, rightmostItems, 1);
        // Details are requested after the rows are written.
        requestMissingDetails(leftmostItems);
        requestMissingDetails(rightmostItems);
    }

    /**
     * Shows another character's details. An open character window is updated only when it shows no
     * one or this same character; with no window open, a new one is pushed.
     */
    public final void handleSelectedUnit(int characterId, long[] items, Hero info)
    {
        // The open window is found by its title.
        PlayerInfoWindow infoWindow = (PlayerInfoWindow) findScreen("Информация персонажа");

        if (infoWindow != null) {
            final Hero hero = infoWindow.getCharacter();

            // A window showing a different character is left unchanged.
            if (hero == null || hero.getId() == characterId) {
                infoWindow.setCharacter(info);
                // The items are written at the row given by the hero's slot count.
                applyItemSlots(info, items, info.getSlotCount());
                requestMissingDetails(items);
                infoWindow.refreshItems(characterId);
            }
        } else {
            // The items are written before the new window is built from the hero.
            applyItemSlots(info, items, info.getSlotCount());
            requestMissingDetails(items);
            // The window is created with false and 0.
            infoWindow = new PlayerInfoWindow(info, false, 0);
            pushScreen(infoWindow);
        }
    }

    /**
     * Resizes the player's inventory to the id list and fills it, then dispatches the stock
     * records and asks for unknown item details.
     */
    public final void updateSlots(long[] itemIds, short[] counts,
            StockRecord[] stockRecords)
    {
        // The resize comes first, so each index below is inside the store.
        final Inventory slots;
        (slots = player.getInventory()).resize(itemIds.length);

        for (short i = 0; i < itemIds.length; i++) {
            final long itemId;

            // A negative id marks an empty slot.
            if ((itemId = itemIds[i]) >= 0) {
                // Unlike the trade and mail lists, id 0 fills a slot here.
                slots.setSlot(i, itemId, counts[i]);
            } else {
                slots.clearSlot(i);
            }
        }

        // Stock records go to the session's stock table.
        GameSession.getInstance().stockTable.dispatch(stockRecords);
        // Only positive ids missing from the Database are requested.
        requestMissingDetails(itemIds);
    }

    /**
     * Loads hot-key slots from a stored record.
     */
    public final void restoreState(byte[] buffer)
    {
        // The selector and the player are passed so the stored slots can be matched to the
        // player's items and skills.
        SlotBank.instance.load(buffer, session.getSelector(), player);

        // A non-null caster marks the slots as restored; setLayout checks for it.
        SlotBank.instance.caster = player.skillCaster;
    }

    /**
     * Sets a skill node's icon. The node is looked up by index in the primary tree, then in the
     * secondary one.
     */
    public final void setItemLabel(short itemIndex, byte slot, String iconResName)
    {
        SkillNode item;

        // The secondary tree is searched only when the primary one has no node at the index.
        if ((item = session.getSelector().primary.get(itemIndex)) == null) {
            item = session.getSelector().secondary.get(itemIndex);
        }

        if (item != null) {
            final ItemIcon icon = ImageCache.load(iconResName);

            // Slot 0 puts the icon in the detail cache; any other slot sets it on the node itself.
            if (slot == 0) {
                DetailCache.cache.put(item, icon);
            } else {
                item.setIcon(icon);
            }
        }
    }

    /**
     * Replaces the session's level data with a new object built from the three arrays.
     */
    public final void setNames(String[] names, byte[] previewIds,
            short[] positions)
    {
        // The previous LevelData object is dropped.
        session.levelData = new LevelData(names, previewIds, positions);
    }

    /**
     * Registers each received skill table with SkillRegistry, then stores the weapon indexes.
     */
    public final void registerSkillTables(int[] weaponIndexes,
            MoveRule[] moveRules, QuickSlotData[] quickSlots,
            StatModifier[] statModifiers, StatBuff[] statBuffs,
            PathScorer[] pathScorers, SealInfo[] seals,
            ChestInfo[] chests, ChargeSkill[] chargeSkills)
    {
        // Registration order is quick slots, stat modifiers, stat buffs, path scorers, seals,
        // chests, charge skills, move rules.
        SkillRegistry.registerItems(quickSlots);
        SkillRegistry.registerItems(statModifiers);
        SkillRegistry.registerItems(statBuffs);
        SkillRegistry.registerItems(pathScorers);
        SkillRegistry.registerItems(seals);
        SkillRegistry.registerItems(chests);
        SkillRegistry.registerItems(chargeSkills);
        SkillRegistry.registerItems(moveRules);
        // Weapon indexes are stored after every table has been registered.
        SkillRegistry.setWeaponIndexes(weaponIndexes);
    }

    /**
     * Sets a numbered field on a sprite by list and id, then asks the sprite to refresh.
     */
    public final void applyValue(byte targetType, int targetId, short fieldId,
            short value)
    {
        // list stays null for unknown types.
        EntityList list = null;

        // A targetType other than 0–2 leaves list null, and the update is ignored.
        switch (targetType) {
            case 0:
                list = session.getEnemies();
                break;
            case 1:
                list = session.getPickups();
                break;
            case 2:
                list = session.getObstacles();
                break;
        }


        final Sprite target;

        // Missing ids are ignored.
        if (list != null && (target = list.get(targetId)) != null) {
            target.setValue(fieldId, value);

            // refresh runs after the new value is stored.
            target.refresh();
        }
    }

    /**
     * Opens a shop window for a search result and first asks the server for items the Database
     * lacks.
     */
    public final void handleSearchResults(String title, ShopItem[] items)
    {
        final ShopData shopData = new ShopData();
        // Sized for the worst case; only the first pos entries are sent.
        long[] draftIds = new long[items.length];
        int pos = 0;

        for (int i = 0; i < items.length; i++) {
            final ShopItem item = items[i];

            new StringBuffer().append("ID = ").append(item.getItemId()).toString();
            ItemTemplate known;

            // Запрашиваем с сервера только предметы, которых ещё нет в базе
            if (item.getItemId() > 0 && (known = Database.instance.find(item.getItemId())) == null) {
                // Example: ids 5, 0 and 7 where 7 is known give pos 1 and a query for [5].
                draftIds[pos++] = item.getItemId();
            }

        }

        // No query is sent when every item is known.
        if (pos > 0) {
            long[] ids = new long[pos];
            // Copies the used part into an exact-size array.
            System.arraycopy(draftIds, 0, ids, 0, pos);
            canvas.send(Protocol.queryEntities(ids), false);
        }

        // The items and title go on the shop data before the window is built.
        shopData.setItems(items);
        shopData.setTitle(title);
        // The window is pushed without waiting for the query's answer.
        pushScreen(new ShopWindow(player, shopData, canvas, this));
    }


    /**
     * Plays a skill cast from a hero or creature at a target sprite. When the player is engaged
     * with the target but not with the caster, the caster goes on the target stack.
     */
    public final void linkTarget(byte sourceType, int sourceId, byte targetType, int targetId, int skillId, byte skillLevel)
    {
        Sprite target;

        // Type 0 is enemies and 1 pickups; every other type reads obstacles.
        switch (targetType)
        {
            case 0:
                target = session.getEnemies().get(targetId);
                break;
            case 1:
                target = session.getPickups().get(targetId);
                break;
            // Unknown target types fall into obstacles.
            default:
                target = session.getObstacles().get(targetId);
                break;
        }

        // A missing target skips the cast.
        if (target != null) {
            Sprite caster   = null;
            SkillCaster skillCaster = null;

            // Casters come only from enemies (type 0, Hero) or pickups (type 1, Creature).
            switch (sourceType) {
                case 0:
                    caster = session.getEnemies().get(sourceId);

                    if (caster != null) {
                        skillCaster = ((Hero) caster).skillCaster;
                    }

                    break;
                case 1:
                    caster = session.getPickups().get(sourceId);
                    if (caster != null) {
                        skillCaster = ((Creature) caster).skillCaster;
                    }

                    break;
            }

            // An unknown caster skips the cast.
            if (caster != null) {
                // The target is passed as a Combatant together with its current position, with the
                // flag false.
                skillCaster.cast(skillId, skillLevel, (Combatant)target, target.getX(), target.getY(), false);

                // Engagement is checked with the local player on both sprites.
                if (player.isEngaged(target) && !player.isEngaged(caster)) {
                    targetStack.add(caster);
                }
            }
        }

    }


    /**
     * Registers a received task template and asks for its missing details. When it answers the
     * request made by requestEntityById, the task window opens.
     */
    public final void handleTaskResult(TaskTemplate node, TaskGoal[] options)
    {
        // The goals are set on the template before it enters the registry.
        node.setOptions(options);
        TaskRegistry.getInstance().add(node);

        // A non-negative item id that the Database lacks is queried on its own.
        long itemId = node.getItemId();
        // Here contains is used; requestMissingDetails below uses hasDetail.
        if (itemId >= 0 && Database.instance.contains(itemId) == false) {
            canvas.send(Protocol.queryEntities(new long[] {
                    itemId
            }), false);
        }
        // Reward details are requested as one batch.
        requestMissingDetails(node.getRewardIds());
        // pendingTaskId is cleared before the window opens, so a repeated reply opens no second
        // window.
        if(pendingTaskId == node.getId()) {
            pendingTaskId = -1;
            pushScreen(new TaskContentWindow(node, 1, canvas));
        }
    }


    /**
     * Replaces the player's task entries. Names and indices are set from parallel arrays first,
     * then the list is cleared and refilled in order.
     */
    public final void replaceEntries(TaskEntry[] results, String[] names,
            int[] indices)
    {
        // names and indices must be at least as long as results.
        for (int i = 0; i < results.length; i++) {
            results[i].setName(names[i]);
            results[i].setIndex(indices[i]);
        }

        // The task list is replaced as a whole: cleared first, then refilled in results order.
        player.clearTasks();

        // Added in the order received.
        for (int i = 0; i < results.length; i++) {
            player.addEntry(results[i]);
        }
    }


    /**
     * Открывает окно задания; если задания ещё нет в реестре, запрашивает его у сервера.
     *
     * @param taskId идентификатор задания
     */
    public final void requestEntityById(int taskId)
    {
        final TaskTemplate node;

        // A known task opens at once with mode 1; an unknown one is requested and remembered.
        if ((node = TaskRegistry.getInstance().get(taskId)) == null)
        {
            // handleTaskResult compares incoming templates with this id.
            pendingTaskId = taskId;
            canvas.send(Protocol.queryTask(taskId), false);
        } else {
            pushScreen(new TaskContentWindow(node, 1, canvas));
        }
    }



    /**
     * Opens the pick-up window for a pickup source that is a Creature; errors are logged, not
     * thrown.
     */
    public final void handleFlopAvailable(int sourceEntityId, int itemCount,
            ItemTemplate[] items)
    {
        try {
            Sprite source;
            // Sources that are missing, or are not creatures, open nothing.
            if ((source = session.getPickups().get(sourceEntityId)) != null &&
                    source instanceof Creature) {
                // The window gets the source's id as read from the sprite.
                pushScreen(new PickUpWindow(player, itemCount, items, source.getId()));
            }
        } catch (Throwable e) {
            // The request name is used as the log tag.
            IoUtils.logError(e, "handle_QUERY_FLOPAVAILABLE_RES ");
        }
    }

    /**
     * A non-zero code shows the message as a tip and clears the state; code 0 does nothing.
     */
    public final void showMessageAndReset(byte messageCode, String message)
    {
        // clearState also closes every window.
        if (messageCode != 0) {
            StatusBar.showTip(message);
            clearState();
        }
    }


    /**
     * Applies a task entry update. The name and index come from the registry template when one
     * exists, captions from the player's update go to the chat line, and UnitIdParser gets the
     * same entry and mode.
     */
    public final void handleEntitySend(byte mode, TaskEntry entity)
    {
        new StringBuffer().append("handle_TASK_SEND_ENTITY_REQ = actionType = ")
                .append(mode).toString();
        final TaskTemplate node;
        // Entries without a registered template keep the name and index they came with.
        if ((node = TaskRegistry.getInstance().get(entity.getTaskId())) != null) {
            entity.setName(node.getName());
            entity.setIndex(node.getIndex());
        }

        // updateEntry may return null or contain null captions; both are skipped.
        final String[] captions = player.updateEntry(entity, mode);
        // ChatModel is cleared before each non-null caption is set.
        if (captions != null) {
            for (int i = 0; i < captions.length; i++) {
                if (captions[i] != null) {
                    ChatModel.clear();
                    ChatModel.setText(captions[i]);
                }
            }
        }

        // Runs whether or not captions were shown.
        UnitIdParser.update(entity, mode);


        return;
    }


    /**
     * Records the new captain on the player and shows a tip when that captain is the player.
     */
    public final void handleCaptainRank(int captainId) {
        // The player records the new captain (its own rank follows), then the alert check runs.
        player.setCaptain(captainId);
        // Only the player's own id triggers the tip.
        if (captainId == player.getId()) {
            StatusBar.showTip("Теперь капитан");
        }

    }

    /**
     * Drops the player's party, reloads an open party window and shows a tip.
     */
    public final void onPartyDisbanded() {
        player.setParty(null);
        System.out.println("Подписаться на роспуск");
        final PartyInfoWindow partyWindow;
        // The party window is found by its title.
        if ((partyWindow =
                (PartyInfoWindow) findScreen("Контингент")) !=
                null) {
            partyWindow.reload();
        }
        StatusBar.showTip("Пати распалась");
    }

    /**
     * Shows a party invitation with accept (0) and refuse (1) buttons, or writes a refusal note to
     * chat when invitations are off.
     */
    public final void showInviteDialog(int inviterId, String inviterName) {
        // The flag checked is GameSession.inviteEnabled.
        if (!GameSession.getInstance().inviteEnabled) {
            ChatModel.getInstance();
            ChatModel.setText(inviterName + "Приглашаем Вас в пати вверх, были защищены.");
            return;
        }
        // The handler keeps the inviter's id for the answer.
        InviteHandler handler = new InviteHandler(this, inviterId);
        AlertWindow alert = new AlertWindow(inviterName + "Приглашаем Вас в пати вверх", 2);
        alert.setButtons(new Button("Соглашаться", handler, 0));
        alert.setButtons(new Button("Отказ", handler, 1));
        pushScreen(alert);
    }

    /**
     * A member left the party. When it is the player, the party is dropped and the window closed;
     * otherwise the member is removed and the window's menu refreshed.
     */
    public final void handlePartyLeave(int memberId) {
        PartyInfoWindow partyWindow = (PartyInfoWindow) this.findScreen("Контингент");
        // The player's own departure is checked first.
        if (memberId == this.player.getId()) {
            this.player.setParty(null);
            System.out.println("Подписаться на роспуск");
            if (partyWindow != null) {
                partyWindow.closeWindow();
            }
            StatusBar.showTip("Вы вышли из пати");
            return;
        }
        // Removing a member needs an existing party.
        if (this.player.getParty() != null) {
            this.player.getParty().remove(memberId);
            if (partyWindow != null) {
                partyWindow.menu.refresh();
            }
        }
    }

    /**
     * Sends a hero action stamped with the current game time.
     */
    public final void sendEquipmentAction(int type, int targetId, int[] participants, byte kind, byte mode) {
        // The fields are passed in the order type, mode, kind, target, participants.
        this.player.sendAction(new HeroAction(type, mode, kind, targetId, participants, IoUtils.getTime()));
    }

    /**
     * Sets both levels on the player's party; without a party, nothing changes.
     */
    public final void setTrainingLevels(byte levelA, byte levelB) {
        if (this.player.getParty() != null) {
            this.player.getParty().setLevelA(levelA);
            this.player.getParty().setLevelB(levelB);
        }
    }

    /**
     * Builds a 128x128 centred dialog for a join request: message, fixed text and accept/refuse
     * buttons in a 4x1 grid.
     */
    public final void showJoinRequest(int requestId, String requestMessage) {
        JoinRequestHandler handler = new JoinRequestHandler(this, requestId);
        // Example: on 240x320 the dialog sits at 56, 96.
        Window dialog = new Window(this.canvas.getWidth() - 128 >> 1, this.canvas.getHeight() - 128 >> 1, 128, 128);
        dialog.setLayout(new GridLayout(4, 1));
        dialog.addChild(new Label(requestMessage));
        dialog.addChild(new Label("Применение присоединиться к пати"));
        dialog.addChild(new Button("Соглашаться", handler, 0));
        dialog.addChild(new Button("Отказ", handler, 1));
        // The right soft key (-7) uses command 51, which closes every window.
        dialog.addHandler(-7, new Button("", this, 51));
        dialog.layoutChildren();
        pushScreen(dialog);
    }

    /**
     * A new member joined. For the player, the party is queried by id; for someone else, the
     * member is added, an open party window refreshes and a tip names them.
     */
    public final void handleJoinResult(int partyId, int memberId, String memberName) {
        // The player's own join asks for the full party instead of adding one member.
        if (memberId == this.player.getId()) {
            this.canvas.send(Protocol.queryParty(partyId), false);
            return;
        }
        // Others are added only when the player already has a party.
        if (this.player.getParty() != null) {
            this.player.getParty().addMember(memberId);
            PartyInfoWindow partyWindow;
            if ((partyWindow = (PartyInfoWindow) this.findScreen("Контингент")) != null) {
                partyWindow.menu.refresh();
            }
            StatusBar.showTip(memberName + "Присоединиться к пати");
        }
    }

    /**
     * Replaces the member list, creating a party first when the player has none and the list is
     * not empty.
     */
    public final void updatePartyMembers(Hero[] members) {
        // The member list of a party the player is in starts the player's party (nothing else creates it).
        if (this.player.getParty() == null && members.length > 0) {
            this.player.setParty(new Party());
        }
        // An empty list with no party leaves the party null.
        if (this.player.getParty() != null) {
            this.player.getParty().setItems(members);
        }
        // The window is refreshed whenever it is open.
        PartyInfoWindow partyWindow = (PartyInfoWindow) this.findScreen("Контингент");
        if (partyWindow != null) {
            partyWindow.menu.refresh();
        }
    }

    /**
     * Resizes the player's equipment slots and fills them; negative ids empty a slot and 0 fills
     * one.
     */
    public final void updateEquipmentSlots(long[] itemIds, int[] counts) {
        SlotList slots;
        (slots = this.player.getSlots()).resize(itemIds.length);
        // Details are requested before the slots are filled.
        requestMissingDetails(itemIds);
        for (short index = 0; index < itemIds.length; index++) {
            long itemId;
            // Counts are cut to short.
            if ((itemId = itemIds[index]) >= 0L) {
                slots.setSlot(index, itemId, (short) counts[index]);
            } else {
                slots.clearSlot(index);
            }
        }
    }

    /**
     * Same fill as updateEquipmentSlots, then a warehouse window in mode 0 is laid out and pushed.
     */
    public final void updateEquipmentSlotsAndShow(long[] itemIds, int[] counts) {
        SlotList slots;
        (slots = this.player.getSlots()).resize(itemIds.length);
        requestMissingDetails(itemIds);
        for (short index = 0; index < itemIds.length; index++) {
            long itemId;
            if ((itemId = itemIds[index]) >= 0L) {
                slots.setSlot(index, itemId, (short) counts[index]);
            } else {
                slots.clearSlot(index);
            }
        }
        WarehouseWindow warehouse;
        (warehouse = new WarehouseWindow(this.player, this.canvas, (byte) 0)).layoutChildren();
        // A new window is pushed on each call.
        pushScreen(warehouse);
    }

    /**
     * Empty notices are ignored.
     */
    public final void showNotice(String notice) {
        if (notice.length() > 0) {
            StatusBar.showTip(notice);
        }
    }

    /**
     * Empty errors are ignored.
     */
    public final void showError(String errorMsg) {
        if (errorMsg.length() > 0) {
            StatusBar.showTip(errorMsg);
        }
    }

    /**
     * Replaces the window chain with a resurrection countdown of the given seconds; the '*' key
     * sends command 2 to its listener.
     */
    public final void showResurrectionDialog(int seconds) {
        new StringBuffer().append("Советы воскресение =").append(seconds).toString();
        // The listener gets this module, so its answers can act on it.
        Resurrection listener = new Resurrection(this);
        Rescue rescue;
        (rescue = new Rescue(listener, seconds)).addHandler(GameControl.KEY_STAR, new Button("", listener, 2));
        // replaceScreen keeps a shown disconnect alert and drops everything else.
        this.replaceScreen(rescue);
    }

    /**
     * Result 0 places the player at x,y with mode 1 and status 0 after clearing state; other
     * results show the message as an alert.
     */
    public final void handleStatusUpdate(byte result, String message, int x, int y) {
        // Success needs the player to exist.
        if (result == 0) {
            if (this.player == null) {
                return;
            }
            // clearState also closes every window, so the new position is shown on the map.
            this.clearState();
            this.player.setX(x);
            this.player.setY(y);
            // Mode and status are set after the position.
            this.player.setMode((byte) 1);
            this.player.setStatus((byte) 0);
            return;
        }
        // Failures without a message show nothing.
        if (message != null) {
            AlertWindow alert = new AlertWindow(message, true);
            // With a window open, the alert opens as that window's dialog instead of going through
            // pushScreen's checks.
            if (this.currentScreen != null) {
                this.currentScreen.openDialog(alert);
                return;
            }
            pushScreen(alert);
        }
    }

    /**
     * Attaches an item link and a task link to a chat message and updates it in ChatModel. An
     * unknown item is fetched, and a task id of 0 or more is removed from the registry.
     */
    public final void applyItemUpdate(ChatMessage chatMsg, ItemLink user, TaskLink info) {
        chatMsg.setItemLink(user);
        // The item is fetched only when its id is positive and missing.
        if (user.getId() > 0L && Database.instance.find(user.getId()) == null) {
            this.canvas.send(Protocol.fetch(new long[]{user.getId()}), false);
        }
        // A null link, or one with id -1 or lower, removes nothing.
        if (info != null && info.getId() > -1L) {
            TaskRegistry.getInstance().remove((int) info.getId());
        }
        chatMsg.setTaskLink(info);
        // The message is updated under its own id.
        ChatModel.getInstance().update(chatMsg, chatMsg.getId());
    }

    /**
     * Pushes an alert with timeout 1.
     */
    public final void showAlert(String message) {
        AlertWindow alert;
        (alert = new AlertWindow(message)).setTimeout(1);
        pushScreen(alert);
    }

    /**
     * Asks the player to confirm spending an item: a fixed text for refills, or a text naming the
     * required item. The buttons send 0 or 1 to the ConfirmHandler.
     */
    public final void confirmAction(byte itemType, boolean isRefill, String requiredItem) {
        ConfirmHandler confirmHandler = new ConfirmHandler(this, itemType);
        String text;
        // isRefill picks between the two texts.
        if (isRefill) {
            text = "Необходимо потреблять спикер подтвердить?";
        } else {
            text = new StringBuffer().append("Вы не выступавших, необходимо потреблять").append(requiredItem)
                    .append("Слитка, это подтверждается?").toString();
        }
        AlertWindow alert;
        (alert = new AlertWindow(text, 2)).setButtons(new Button("是", confirmHandler, 0));
        alert.setButtons(new Button("Нет", confirmHandler, 1));
        // Same timeout value as the reconnect alert in tick.
        alert.setTimeout(-2);
        pushScreen(alert);
    }

    /**
     * Sets ChatModel flag i to true for every non-zero byte i and to false for zero.
     */
    public final void applyFlags(byte[] signals) {
        for (int index = 0; index < signals.length; index++) {
            ChatModel.getInstance().setFlag(index, signals[index] != 0);
        }
    }

    /**
     * Same as applyFlags.
     */
    public final void refreshFlags(byte[] signals) {
        this.applyFlags(signals);
    }

    /**
     * Builds contacts from the parallel arrays and puts them in the open friend window: type 0
     * friends, 1 requests, 2 blocked.
     */
    public final void updateFriendList(byte listType, int[] ids, String[] names, boolean[] online, short[] levels,
            byte[] flags, long[] levelValues) {
        Contact[] entries = new Contact[ids.length];
        // Contact level comes from levelValues.
        for (int index = 0; index < entries.length; index++) {
            entries[index] = new Contact();
            entries[index].id = ids[index];
            entries[index].name = names[index];
            entries[index].online = online[index];
            entries[index].level = levelValues[index];
        }
        FriendListWindow friendList;
        // Without the window, the contacts are dropped.
        if ((friendList = (FriendListWindow) this.findScreen("Список друзей")) != null) {
            // Unknown list types change no list but still refresh the view.
            if (listType == 0) {
                friendList.friends = entries;
            } else if (listType == 1) {
                friendList.requests = entries;
            } else if (listType == 2) {
                friendList.blocked = entries;
            }
            // The refresh runs for every list type.
            friendList.list.refresh();
        }
    }

    /**
     * Stores the people list in the session and refreshes an open character window for the player.
     */
    public final void updatePeopleInfo(PeopleEntry[] people) {
        PlayerInfoWindow peopleWindow;
        if ((peopleWindow = (PlayerInfoWindow) this.findScreen("Информация персонажа")) != null) {
            // The session is updated only while the window is open.
            this.session.setCurrentView(people);
            peopleWindow.refreshItems(this.player.getId());
        }
    }

    public final void sendSimpleAction(byte actionType, byte effectId, int value) {
        // Type 0 shows the effect for 3500 time units. Type 1 plays it once. Any other
        // type is ignored.
        if (actionType == 0) {
            this.player.showTimedEffect(new int[]{effectId, value}, 3500);
            return;
        }
        if (actionType == 1) {
            this.player.showEffect(new int[]{effectId, value});
        }
    }

    /**
     * Puts the items on the shop data and opens or replaces the shop window.
     */
    public final void openShop(ShopData shop, ShopItem[] items) {
        shop.setItems(items);
        // The window is built with the shop data.
        ShopWindow shopWindow = new ShopWindow(shop, this.canvas);
        // If a window with this shop id already exists, the new one takes its place in the chain.
        // The items are set on the shop data in both cases.
        if (!replaceScreen(shopWindow, Integer.toString(shop.getId()))) {
            pushScreen(shopWindow);
        }
    }

    /**
     * Sets the slot level of each material item by id. Every id is expected in the Database as a
     * MaterialItem.
     */
    public final void updateQuality(long[] itemIds, int[] slotLevels) {
        for (int index = 0; index < itemIds.length; index++) {
            ((MaterialItem) Database.instance.find(itemIds[index])).slotLevel = slotLevels[index];
        }
    }

    /**
     * Answer to an upgrade query. Result 0 fills an open strengthen window with costs and targets
     * and shows the item; other results clear its selection and show the message.
     */
    public final void handleEquipmentUpgrade(byte result, String message, long equipmentId, int unusedValue,
            int requiredGold, String materialName, int requiredCount, int ownedCount, String[] names) {
        new StringBuffer().append("handle_QUERY_EQUIPMENT_UPGRADE_RES = ").append(result).toString();
        // The window is found by its title.
        StrengthenScreen upgradeWindow = (StrengthenScreen) this.findScreen("Укрепление оборудование");
        // A success with no window open does nothing.
        if (result == 0) {
            if (upgradeWindow != null) {
                upgradeWindow.requiredGold = requiredGold;
                upgradeWindow.materialName = materialName;
                upgradeWindow.requiredCount = requiredCount;
                upgradeWindow.ownedCount = ownedCount;
                upgradeWindow.targetNames = names;
                // Runs after every field is set, so the item is shown with the new costs.
                upgradeWindow.showStrengthenItem(equipmentId);
                return;
            }
        } else {
            // A failure clears the selection of an open window.
            if (upgradeWindow != null) {
                upgradeWindow.clearStrengthenSelection();
            }
            // The message is shown once even when the window is closed.
            if (!this.isAlertShowing(this.currentScreen, message)) {
                pushScreen(new AlertWindow(message, true));
            }
        }
    }

    /**
     * Answer to an upgrade attempt. The message is shown first; on result 0 or 1 the window
     * rechecks its selection, the item's level is updated and a restore request is sent.
     */
    public final void handleEquipmentUpgradeResult(byte result, String message, long equipmentId, int level) {
        new StringBuffer().append("handle_EQUIPMENT_UPGRADE_RES = ").append(result).toString();
        // The message is shown for every result.
        if (!this.isAlertShowing(this.currentScreen, message)) {
            pushScreen(new AlertWindow(message, true));
        }
        // Results 0 and 1 both update the item; other results only show the message.
        if (result == 0 || result == 1) {
            StrengthenScreen upgradeWindow;
            if ((upgradeWindow = (StrengthenScreen) this.findScreen("Укрепление оборудование")) != null) {
                upgradeWindow.validateTargetSelection();
            }
            ItemTemplate item;
            // Only material items get the new level.
            if ((item = Database.instance.find(equipmentId)) instanceof MaterialItem) {
                ((MaterialItem) item).setLevel((byte) level);
            }
            // Sent even when the window is closed.
            this.canvas.send(Protocol.restore(equipmentId), false);
        }
    }

    /**
     * Writes each id into the owner's inventory at the given row, position i for item i.
     */
    private static void applyItemSlots(Hero owner, long[] items, int row) {
        Inventory inventory = owner.getInventory();
        for (int index = 0; index < items.length; index++) {
            // Item i goes to position i of the given inventory row.
            inventory.set(row, index, items[index]);
        }
    }

    /**
     * Gives the open inlay window the equipment's slot count, gem ids and names, then requests
     * unknown gem details.
     */
    public final void handleGemInlay(long equipmentId, byte inlayNum, long[] gemIds, String[] gemNames) {
        new StringBuffer().append("inlayNum = ").append(inlayNum).toString();
        new StringBuffer().append("gemIds = ").append(gemIds.length).toString();
        SlotWindow inlayWindow;
        // Without the window, the data is dropped.
        if ((inlayWindow = (SlotWindow) this.findScreen("Каменная мозаика")) != null) {
            inlayWindow.setSlots(equipmentId, inlayNum, gemIds, gemNames);
            requestMissingDetails(gemIds);
        }
    }

    /**
     * Stores the teleports in the task registry and refreshes the teleport window when it is open.
     */
    public final void updateNearbyTeleports(Teleport[] teleports) {
        // Stored even when no window is open.
        TaskRegistry.getInstance().teleports = teleports;
        Teleports teleportWindow;
        if ((teleportWindow = (Teleports) this.findScreen("Ближайшие телепорты")) != null) {
            teleportWindow.list.refresh();
        }
    }

    /**
     * Opens a synthesis window with the equipment and material data, then requests unknown
     * material details.
     */
    public final void openSynthesis(long equipmentId, String name, long[] materialIds, int[] counts, int[] required,
            int cost, boolean enabled) {
        SynthesisWindow synthesisWindow = new SynthesisWindow(equipmentId, name, materialIds, counts, required, cost,
                enabled, this.canvas);
        pushScreen(synthesisWindow);
        // Details are requested after the window is pushed.
        requestMissingDetails(materialIds);
    }

    /**
     * Result 0 closes an open synthesis window and replaces the message with a congratulation;
     * every result then shows the message once.
     */
    public final void handleSynthesisResult(byte result, String message) {
        if (result == 0) {
            SynthesisWindow synthesisWindow;
            if ((synthesisWindow = (SynthesisWindow) this.findScreen("Синтез оборудование")) != null) {
                synthesisWindow.closeWindow();
            }
            // The server's text is used only for failures.
            message = "Поздравляем Вас с успешным синтеза";
        }
        if (!this.isAlertShowing(this.currentScreen, message)) {
            pushScreen(new AlertWindow(message, true));
        }
    }

    /**
     * Answer to a drill request, applied only when the drill window is open. Costs and ids are
     * copied in first; then the result decides between a recheck, an alert, a confirmation dialog
     * or a plain refresh.
     */
    public final void handleEquipmentDrill(byte result, byte subResult, String message, long equipmentId,
            long[] drillIds, int ownedCount, int unusedValue, String drillName, int requiredCount, String[] drillNames,
            int requiredGold, int drillIndex) {
        System.out.println("handle_EQUIPMENT_DRILL_RES");
        System.out.println(new StringBuffer().append("equipmentId = ").append(equipmentId).toString());
        DrillWindow drillWindow;
        // Without the drill window, the whole answer is dropped.
        if ((drillWindow = (DrillWindow) this.findScreen("Буровое оборудование")) == null) {
            return;
        }
        // Copied before setDrill, so the drill is shown with the new values.
        drillWindow.requiredGold = requiredGold;
        drillWindow.drillName = drillName;
        drillWindow.requiredCount = requiredCount;
        drillWindow.drillIds = drillIds;
        drillWindow.ownedCount = ownedCount;
        drillWindow.drillNames = drillNames;
        // Runs for every result before the branches below.
        drillWindow.setDrill(equipmentId, drillIndex);
        requestMissingDetails(drillIds);
        // Result 0 rechecks the selection; a non-zero subResult also clears it and shows the
        // message.
        if (result == 0) {
            drillWindow.validateTargetSelection();
            // subResult 0 shows no message.
            if (subResult != 0) {
                drillWindow.clearStrengthenSelection();
                if (!this.isAlertShowing(this.currentScreen, message)) {
                    pushScreen(new AlertWindow(message, true));
                    return;
                }
            }
        } else if (result == 1) {
            // Result 1 with subResult 1 updates the owned count and the drill again before the
            // message.
            if (subResult == 1) {
                drillWindow.ownedCount = ownedCount;
                drillWindow.setDrill(equipmentId, drillIndex);
            }
            if (!this.isAlertShowing(this.currentScreen, message)) {
                pushScreen(new AlertWindow(message, true));
                return;
            }
        } else {
            // Result 2 asks for confirmation inside the drill window: OK sends command 2 and
            // Cancel command 53, both to the window.
            if (result == 2) {
                AlertWindow confirm;
                (confirm = new AlertWindow(message, 2)).setButtons(new Button("Окей", drillWindow, 2));
                // The cancel button's listener is the drill window, not this module.
                confirm.setButtons(new Button("Отменить", drillWindow, 53));
                drillWindow.openDialog(confirm);
                return;
            }
            // Result 3 refreshes the drill only; other results do nothing more.
            if (result == 3) {
                drillWindow.setDrill(equipmentId, drillIndex);
            }
        }
    }

    /**
     * Sets the text of entry index in the menu window with the given title and recomputes the
     * entries' bounds.
     */
    public final void updateDialogEntry(String title, int index, String text) {
        Window screen;
        // Skipped when the window is missing, is not a MenuWindow, or has no such entry.
        if ((screen = this.findScreen(title)) != null && screen instanceof MenuWindow
                && ((MenuWindow) screen).host.getItems().length > index) {
            ((MenuWindow) screen).host.getItems()[index].setText(text);
            ((MenuWindow) screen).entries.setBounds();
        }
    }

    /**
     * Puts the seven received row sets into the open event window and refreshes its list.
     */
    public final void updateEvents(EventRow[] eventList, EventRow[] ranking, EventRow[] rows2, EventRow[] rows3,
            EventRow[] rows4, EventRow[] rows5, EventRow[] rows6) {
        EventWindow eventWindow;
        // rows must have room for seven groups.
        if ((eventWindow = (EventWindow) this.findScreen("События")) != null) {
            eventWindow.rows[0] = eventList;
            eventWindow.rows[1] = ranking;
            eventWindow.rows[2] = rows2;
            eventWindow.rows[3] = rows3;
            eventWindow.rows[4] = rows4;
            eventWindow.rows[5] = rows5;
            eventWindow.rows[6] = rows6;
            eventWindow.list.refresh();
        }
    }

    /**
     * Binds the named icon to the first event row with the given id.
     */
    public final void updateEventIcon(long eventId, String iconName) {
        EventWindow eventWindow;
        if ((eventWindow = (EventWindow) this.findScreen("События")) != null) {
            // Every group is searched, and the search stops at the first match.
            for (int group = 0; group < eventWindow.rows.length; group++) {
                for (int index = 0; index < eventWindow.rows[group].length; index++) {
                    if (eventWindow.rows[group][index].getId() == eventId) {
                        ItemIcon icon = ImageCache.load(iconName);
                        DetailCache.cache.put(eventWindow.rows[group][index], icon);
                        // Later rows with the same id keep their old icon.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Updates an open restore window with the entry, or creates one and pushes it.
     */
    public final void handleEquipmentRestore(int index, long articleId, String name, String description) {
        System.out.println("index = " + index + "articleId = " + articleId + ",description = " + description);
        Window screen;
        // The title must match and the window must be a RestoreWindow.
        if ((screen = this.findScreen("Восстановление оборудования")) != null
                && screen instanceof RestoreWindow) {
            ((RestoreWindow) screen).setEntry(articleId, index, description);
            return;
        }
        // A new window gets the entry twice: once through its constructor, once through setEntry.
        RestoreWindow restoreWindow;
        (restoreWindow = new RestoreWindow(this.player, "Восстановление оборудования", this.canvas, articleId, index,
                name, description)).setEntry(articleId, index, description);
        pushScreen(restoreWindow);
    }

    /**
     * Opens the window an NPC's choice asks for: 0 auction, 1 scroll exchange, 2 strengthen, 3 drill,
     * 4 repair (the backpack in mode 4).
     */
    public final void openWindow(byte kind) {
        // Any kind other than 0 to 3 opens the repair window.
        pushScreen(kind == 0 ? new AuctionWindow(canvas) : kind == 1 ? new SvitkaExchangeWindow(canvas)
                : kind == 2 ? new StrengthenScreen(player, "Укрепление оборудование", canvas)
                : kind == 3 ? (Window) new DrillWindow(player, canvas) : Repair.open(player, canvas));
    }

    /**
     * Fills the mentor window with contacts, the title for the mode, the text and, when the text
     * spans more than one line, a '#' hint.
     */
    public final void handleMastersAndPrentices(byte mode, String[] names, int[] ids, byte[] onlineFlags,
            String[] lines) {
        System.out.println("handle_QUERY_MASTERS_AND_PRENTICES_RES = " + mode);
        // The window renames itself below ("Мастер Список"/"Ученик список"), so it is found by its
        // class: a lookup by its first title would miss it from the second reply on.
        MentorWindow mentorWindow = (MentorWindow) findScreenOf(MentorWindow.class);
        if (mentorWindow != null) {
            // The contact array is rebuilt from names, ids and online flags.
            mentorWindow.contacts = new Contact[names.length];
            for (int index = 0; index < names.length; index++) {
                mentorWindow.contacts[index] = new Contact();
                mentorWindow.contacts[index].name = names[index];
                mentorWindow.contacts[index].id = ids[index];
                // Only a flag of 1 counts as online.
                mentorWindow.contacts[index].online = onlineFlags[index] == 1;
            }
            if (mode == 0) {
                mentorWindow.setTitle("Мастер Список");
            } else {
                mentorWindow.setTitle("Ученик список");
            }
            // The window keeps the mode, 0 for the master list.
            mentorWindow.mode = mode;
            String text = "";
            // Example: lines ["a","b","c"] become "a\nb\nc" with no trailing newline.
            for (int index = 0; index < lines.length; index++) {
                text = text + lines[index];
                if (index < lines.length - 1) {
                    text = text + "\n";
                }
            }
            mentorWindow.listBox.refresh();
            mentorWindow.textArea.clear();
            mentorWindow.textArea.setText(text);
            mentorWindow.textArea.focus();
            // The hint and its key are added only when the text spans more than one line. KEY_POUND
            // is the '#' key the hint names.
            if (mentorWindow.textArea.getLineCount() > 1) {
                mentorWindow.setFooter(mentorWindow.buildHint("Нажмите[#], чтобы панель", 21));
                mentorWindow.addHandler(GameControl.KEY_POUND, new Button("", mentorWindow, 0));
            }
        }
    }

    /**
     * Handle battlefield list response
     *
     * @param entries Array of BattlefieldEntry objects representing available
     *                battlefields
     */
    public final void handleBattlefieldList(BattlefieldEntry[] entries) {
        System.out.println("handle_QUERY_BATTLEFIELDLIST_RES");

        BattlefieldListWindow listWindow = (BattlefieldListWindow) findScreen("В поле боя");
        // An empty list keeps the window's old entries.
        if (listWindow != null && entries.length > 0) {
            listWindow.setEntries(entries);
        }
    }

    /**
     * Handle battlefield info response
     *
     * @param battleId    Battlefield ID
     * @param isRegister  Whether the info window may be opened when it is not shown yet
     * @param description Title text, used when not empty
     * @param statDatas   Array of StatEntry objects of both teams
     */
    public final void handleBattlefieldInfo(String battleId, boolean isRegister, String description,
            StatEntry[] statDatas) {

        System.out.println("handle_QUERY_BATTLEFIELD_INFO_RES = " + statDatas.length);

        // The icon for each entry is loaded by the entry's name and cached.
        for (int i = 0; i < statDatas.length; i++) {
            ItemIcon icon = ImageCache.load(statDatas[i].getName());
            DetailCache.cache.put(statDatas[i], icon);
        }

        // Found by class, because the window's title is set to the battle id below.
        BattleInfoWindow infoWindow = (BattleInfoWindow) findScreenOf(BattleInfoWindow.class);
        // With no stats nothing else happens, not even opening the window.
        if (statDatas.length > 0) {
            if (infoWindow == null) {
                // Without isRegister, a closed window stays closed.
                if (!isRegister) {
                    return;
                }
                infoWindow = new BattleInfoWindow(canvas, player);
                pushScreen(infoWindow);
            }

            System.out.println("statDatas.length = " + statDatas.length);
            // The title is the battle id unless the description is not empty.
            infoWindow.setTitle(battleId);
            infoWindow.battleId = battleId;

            // An empty description keeps the battle id as title.
            if (description.length() > 0) {
                infoWindow.setTitle(description);
            }

            // Split into main stats (player's team) and other stats (enemy team)
            int mainCount = 0;
            int otherCount = 0;
            // stats keeps the full list; the two arrays below split it by team.
            infoWindow.stats = statDatas;

            // First pass counts, so both arrays can be sized exactly.
            for (int i = 0; i < statDatas.length; i++) {
                if (statDatas[i].getTeamId() == player.getTeamId()) {
                    mainCount++;
                } else {
                    otherCount++;
                }
            }

            // Example: 5 entries with 3 on the player's team give 3 main and 2 other.
            infoWindow.mainStats = new StatEntry[mainCount];
            infoWindow.otherStats = new StatEntry[otherCount];

            int mainIndex = 0;
            int otherIndex = 0;

            // The second pass keeps the received order inside each team.
            for (int i = 0; i < statDatas.length; i++) {
                if (statDatas[i].getTeamId() == player.getTeamId()) {
                    infoWindow.mainStats[mainIndex++] = statDatas[i];
                } else {
                    infoWindow.otherStats[otherIndex++] = statDatas[i];
                }
            }

            // Rebuild stats display and refresh UI
            infoWindow.rebuildStats();

            // The stats are rebuilt before the refresh.
            infoWindow.refreshStats();
        }
    }

    /**
     * Stores names, ids and the full flag in ChatModel. When isFull is set, every name is appended
     * to element 0.
     */
    public final void applyNameList(String[] nameList, int[] ids, boolean isFull) {
        ChatModel.getInstance().isFull = isFull;
        ChatModel.getInstance().nameList = nameList;
        ChatModel.getInstance().ids = ids;
        // The array stored is the one passed in. Example: ["a","b","c"] leaves element 0 as "abc".
        if (isFull) {
            for (int i = 1; i < nameList.length; i++) {
                ChatModel.getInstance().nameList[0] = new StringBuffer().append(ChatModel.getInstance().nameList[0])
                        .append(ChatModel.getInstance().nameList[i]).toString();
            }
        }
    }

    /**
     * Opens the crafting window and gives it the allowed types.
     */
    public final void openSynthesisWindow(byte[] allowedTypes) {
        CraftWindow craftWindow = new CraftWindow(GameSession.getInstance().getPlayer(), "Синтез окно", canvas);
        // Set before the push.
        craftWindow.allowedTypes = allowedTypes;
        pushScreen(craftWindow);
    }

    /**
     * Records the remaining time as the single server timer and updates an open crafting window.
     */
    public final void updateSynthesisWindow(long remainingMs, int maxSlots, int requiredAmount, String[] hints) {
        // The timer is stored even when the window is closed.
        updateTimers(new long[] { remainingMs });

        // Found by the same title the window was created with.
        CraftWindow craftWindow = (CraftWindow) findScreen("Синтез окно");
        if (craftWindow != null) {
            craftWindow.maxSlots = maxSlots;
            craftWindow.requiredAmount = requiredAmount;
            craftWindow.hints = hints;
            craftWindow.onTimeUpdate(remainingMs);
        }
    }

    /**
     * Key-down on the map: '#' drops targets, '*' opens chat, '1'-'8' run or step slots, '9'
     * clears slots, '0' opens the map range window, and other keys end a movement step through
     * onMoveKeyReleased.
     */
    private void handleKeyPressed(int key) {
        // '#' resets the battle resolver and clears the target stack back to the session.
        if (key == GameControl.KEY_POUND) {
            session.getBattleResolver().reset();
            targetStack.clearTo(session);
            return;
        }

        // '*' opens the chat window.
        if (key == GameControl.KEY_STAR) {
            ChatWindow chatWindow = new ChatWindow(player, canvas);
            pushScreen(chatWindow);
            return;
        }

        // The slot is selected in the status bar before it is used.
        if (key >= GameControl.KEY_NUM1 && key <= GameControl.KEY_NUM8) {
            // Keys '1' to '8' map to slots 0 to 7.
            StatusBar.selectSlot(key - GameControl.KEY_NUM1);
            SlotItem slotItem = SlotBank.instance.getSlot(key - GameControl.KEY_NUM1);
            if (slotItem instanceof ActionItem) {
                int moveDir = ((ActionItem) slotItem).getMoveDirection();
                // A move slot acts as a direction key instead of being run.
                if (moveDir != 0) {
                    onMoveKeyReleased(moveDir);
                    return;
                }
            }

            // Any other slot content is run through SlotBank with the canvas.
            SlotBank.instance.runSlot(key - GameControl.KEY_NUM1, this.canvas);
        }

        else if (key == GameControl.KEY_NUM9) {
            // '9' selects status bar slot 8 and clears the slots.
            StatusBar.selectSlot(key - GameControl.KEY_NUM1);
            SlotBank.instance.clearSlots();
        } else if (key == GameControl.KEY_NUM0) {
            MapRangeWindow mapRangeWindow = new MapRangeWindow(player, canvas);
            pushScreen(mapRangeWindow);
        }

        else if (key != -6) // Other keys are handled as game actions
        {
            // The left soft key (-6) is left to onKeyReleased, which opens the main menu.
            onMoveKeyReleased(this.canvas.getGameAction(key));
        }
    }

    /**
     * Stops the player's move in one direction on key-down and records it as the last stopped
     * direction, then cancels the target.
     */
    private void onMoveKeyReleased(int moveDir) {
        // Only the game actions UP, DOWN, LEFT and RIGHT are handled, mapping to move indices 0, 1,
        // 2 and 3 in that order. Nothing happens outside a game.
        if (!this.inGame || (moveDir != GameControl.UP && moveDir != GameControl.DOWN && moveDir != GameControl.LEFT && moveDir != GameControl.RIGHT)) {
            return;
        }

        // Index order 0-3 is UP, DOWN, LEFT, RIGHT, the same in every movement method.
        if (moveDir == GameControl.UP) {
            this.player.setMove(0, false);
        }

        else if (moveDir == GameControl.DOWN) {
            this.player.setMove(1, false);
        }

        else if (moveDir == GameControl.LEFT) {
            this.player.setMove(2, false);
        } else {
            this.player.setMove(3, false);
        }

        // onMoveKeyPressed and releaseMoveKey act only on this direction.
        this.lastStoppedDir = moveDir;

        System.currentTimeMillis();
        // Every handled direction key cancels the current target.
        this.session
                .cancelTarget("После перерыва.");
    }

    /**
     * Handles the release of a direction key; two quick taps in the same direction call setMove
     * with true.
     */
    private void onMoveKeyPressed(int moveDir) {
        // Same guard as onMoveKeyReleased.
        if (!this.inGame || (moveDir != GameControl.UP && moveDir != GameControl.DOWN && moveDir != GameControl.LEFT && moveDir != GameControl.RIGHT)) {
            return;
        }

        // Double-tap detected (same direction, within 400ms)
        if (this.lastPressedDir == moveDir && this.lastStoppedDir == moveDir
                && System.currentTimeMillis() - this.keyPressTime < 400L) {

            // Example: release at t=1000, press, release again at t=1300. Both directions match
            // and 300 < 400, so setMove is called with true.
            if (moveDir == GameControl.UP) {
                this.player.setMove(0, true);
            }

            else if (moveDir == GameControl.DOWN) {
                this.player.setMove(1, true);
            }

            else if (moveDir == GameControl.LEFT) {
                this.player.setMove(2, true);
            } else {
                this.player.setMove(3, true);
            }
        }

        // Same direction without a double-tap - reset movement
        else if (this.lastStoppedDir == moveDir) {
            // A release in the stopped direction without a quick repeat resets movement.
            this.player.resetMove();
        }

        // The time is taken on every handled release and is the start of the next 400 ms window.
        this.lastPressedDir = moveDir;
        // The time of the last handled release is what the 400 ms test measures from.
        this.keyPressTime = System.currentTimeMillis();
        this.session
                .cancelTarget("После перерыва.");
    }

    /**
     * Handles a held direction key. Movement stops only near the end of the current path, and the
     * player goes idle when nothing is left.
     */
    private void releaseMoveKey(int moveDir) {
        // Only the direction last stopped by a press is handled.
        if (!this.inGame || this.lastStoppedDir != moveDir) {
            return;
        }

        // Stop only when no timed action runs or it is more than 80% done
        MovePath timer = this.player.getPath();
        // +1 in the divisor; equal start and end are caught first. Example: start 1000, end 2000,
        // now 1850 gives 850*100/1001 = 84, which is above 80, so the move stops.
        if (timer == null || timer.getEndTime() == timer.getStartTime()
                || (IoUtils.getTime() - timer.getStartTime()) * 100L /
                        (timer.getEndTime() - timer.getStartTime() + 1L) > 80L) {

            // Stop movement in this direction
            if (moveDir == GameControl.UP) {
                this.player.setMove(0, false);
            }

            else if (moveDir == GameControl.DOWN) {
                this.player.setMove(1, false);
            }

            else if (moveDir == GameControl.LEFT) {
                this.player.setMove(2, false);
            } else {
                this.player.setMove(3, false);
            }

            // If no timed action runs and the stash is empty, set idle state
            if (this.player.getPath() == null && this.player.stash.isEmpty()) {
                // State 1 is set only when no path remains and the stash is empty.
                this.player.setState((byte) 1);
            }
        }
    }

    /**
     * Acts on the current target: attack, player menu, duel request, trader interaction or task
     * window, depending on the target's kind and its relation to the player.
     */
    private void handleTargetSelection() {
        // A running path is stopped first.
        if (this.player.getPath() != null) {
            this.player.stopMoving(true);
        }

        // The target comes from the target stack.
        Sprite target = targetStack.getTarget();
        // relation is taken for any target; 0 and 2 are the values acted on.
        int relation = this.player.relationTo(target);

        // Move to own position
        if (target == this.player) {
            // Choosing yourself clears the target stack.
            targetStack.clearTo(this.session);
            return;
        }

        // Heroes with relation 2 open a player menu; relation 0 attacks living heroes unless the
        // player is flying.
        if (target instanceof Hero) {
            Hero otherHero = (Hero) target;

            // Check relation type
            if (relation != 2) {
                // Other relations, and dead heroes, do nothing.
                if (relation == 0 && !otherHero.isDead()) {
                    // Check if player is in flight
                    if (this.player.isFlying()) {
                        this.player.getMessageBox().add(new ChatMessage("Вы находитесь в полет состояние, а не нападения.",
                                16711680));
                        return;
                    }

                    // The attack uses the resolver's skill call with null and 1.
                    this.session.getBattleResolver().useSkill(null, 1);
                }
                return;
            }

            // The menu gets the canvas, the other hero and the player.
            PlayerMenu playerMenu = new PlayerMenu(this.canvas, otherHero, this.player);
            pushScreen(playerMenu);
        }

        else if (target instanceof Creature && !this.player.isFlying()) {
            // While the player is flying, creatures are not handled at all.
            Creature creature = (Creature) target;

            // Kind 1 subkind 9 creatures start a duel request when interactive and in range.
            if (creature.getKind() == 1 && creature.getSubKind() == 9) {
                // Creatures that are not interactive do nothing.
                if (creature.isInteractive()) {
                    // Check if player is within range
                    if (!isWithinRange(GameSession.getInstance().getPlayer(), creature)) {
                        ChatMessage message = new ChatMessage("Цель слишком далеко", 16711680);
                        this.player.getMessageBox().add(message);
                        return;
                    }

                    // The request uses DuelController's request type, 2000 and 1.
                    DuelController.getInstance().request(this.player, creature,
                            DuelController.requestType, (short) 2000, 1);
                    return;
                }
            }

            else if (creature.isTrader()) {
                // Traders send an interaction request when interactive and in range.
                if (creature.isInteractive()) {
                    // Check if player is within range
                    if (!isWithinRange(GameSession.getInstance().getPlayer(), creature)) {
                        ChatMessage message = new ChatMessage("Цель слишком далеко", 16711680);
                        this.player.getMessageBox().add(message);
                        return;
                    }

                    // Sent with the second argument true.
                    this.canvas.send(Protocol.createInteraction(creature.getId()), true);
                    return;
                }
            }

            // Normal creature interaction
            else {
                // Other creatures with relation 0 are attacked.
                if (relation == 0) {
                    this.session.getBattleResolver().useSkill(null, 1);
                    return;
                }

                // Kind 1 subkind 11 creatures do nothing.
                if (creature.getKind() != 1 || creature.getSubKind() != 11) {
                    // Check if target is within range
                    if (!isWithinRange(GameSession.getInstance().getPlayer(), creature)) {
                        ChatMessage message = new ChatMessage("Цель слишком далеко", 16711680);
                        this.player.getMessageBox().add(message);
                        return;
                    }

                    // The creature's task data is parsed into task ids; the result may be null.
                    int[] taskIds = UnitIdParser.parse(creature.getTaskData()); // Extract IDs from the creature
                    // The single-task path needs a task giver with exactly one task whose state is
                    // not 1.
                    if (creature.isTaskGiver() && taskIds != null && taskIds.length == 1
                            && this.player.getTaskState(taskIds[0]) != 1) {

                        // Show task view for the single task
                        if (this.player.getTaskState(taskIds[0]) == 0) {
                            // State 0 opens the registry's template in mode 1; an unregistered
                            // task opens nothing.
                            TaskTemplate task = TaskRegistry.getInstance().get(taskIds[0]);
                            if (task != null) {
                                TaskContentWindow taskView = new TaskContentWindow(task, 1, this.canvas);
                                taskView.loadContent();
                                pushScreen(taskView);
                            }
                            return;
                        }

                        // State 2 opens the player's own entry in mode 2, if it has a template.
                        if (this.player.getTaskState(taskIds[0]) == 2) {
                            // The entry is looked up on the session's player.
                            TaskEntry taskEntry = GameSession.getInstance().getPlayer().findTask(taskIds[0]);
                            if (taskEntry != null && taskEntry.getTemplate() != null) {
                                TaskContentWindow taskView = new TaskContentWindow(taskEntry, 2, this.canvas);
                                taskView.loadContent();
                                pushScreen(taskView);
                            }
                            return;
                        }
                    } else {
                        // Look up every listed task
                        int[] allTaskIds = UnitIdParser.parse(creature.getTaskData());
                        // Every listed task is looked up once in the registry; other cases end in
                        // the timed message below.
                        if (allTaskIds != null && allTaskIds.length > 0) {
                            for (int i = 0; i < allTaskIds.length; i++) {
                                TaskRegistry.getInstance().get(allTaskIds[i]);
                            }
                        }

                        // The creature's id is used as the status message type.
                        showTimedMessage(creature.getId(), creature.getTaskData() + "Грузитса");
                    }
                }
            }
        }
    }

    /**
     * Box test: both distances must be under 80. Example: dx 79, dy 79 passes; dx 80 fails.
     */
    private static boolean isWithinRange(Hero player, Sprite target) {
        // Calculate X and Y distances
        int deltaX = player.getX() - target.getX();
        if (deltaX < 0) {
            deltaX = -deltaX;
        }

        int deltaY = player.getY() - target.getY();
        if (deltaY < 0) {
            deltaY = -deltaY;
        }

        // Check if within 80 in both directions
        if (deltaX < 80 && deltaY < 80) {
            // A diagonal of 79,79 passes even though its straight-line distance is over 111.
            return true;
        }

        return false;
    }

    /**
     * Update all entities in the list and add or remove their status effects
     * from tables 4 and 5 according to their current state
     * 
     * @param entities Entity list to process
     * @param session  Game session passed to each entity update
     */
    private static void updateStatusEffects(EntityList entities, GameSession session) {
        // Iterate through all entities in the list
        LinkedList list = entities.list();
        // Every sprite is updated before its status effects are synced.
        for (ListNode node = list.first(); node != null; node = list.next(node)) {
            Sprite sprite = (Sprite) node.value();

            // update runs for every sprite type, including obstacles.
            sprite.update(session);

            // Handle Creature entities
            if (sprite instanceof Creature) {
                Creature creature = (Creature) sprite;
                // Table 4 holds the status effects; entry n is used for subtype n.
                ItemSlotTable statusTable = ItemFactory.instance.getTable(4);

                // DRUNK effect (category=4, subcategory=2)
                if (creature.isDrunk()) {
                    // Each status follows the same rule: add one copy when the flag is on and none
                    // exists, remove them all when it is off.
                    SkillEffect drunkEffect = creature.findEffect(4, 2);
                    if (drunkEffect == null) {
                        creature.addSkillEffect(new SkillEffect(4, 2,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(2)), 0, 0, 0, -sprite.getHeight()));
                    }
                } else {
                    // Removal runs on every tick while the flag is off.
                    creature.removeEffects(4, 2);
                }

                // FALL effect (category=4, subcategory=3)
                if (creature.isFallen()) {
                    SkillEffect fallEffect = creature.findEffect(4, 3);
                    if (fallEffect == null) {
                        creature.addSkillEffect(new SkillEffect(4, 3,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(3)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 3);
                }

                // SLEEP effect (category=4, subcategory=4)
                if (creature.isAsleep()) {
                    SkillEffect sleepEffect = creature.findEffect(4, 4);
                    if (sleepEffect == null) {
                        creature.addSkillEffect(new SkillEffect(4, 4,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(4)), 0, 0, 0,
                                -creature.getHeight()));
                    }
                } else {
                    creature.removeEffects(4, 4);
                }

                // FROZEN effect (category=4, subcategory=8)
                if (creature.isFrozen()) {
                    SkillEffect frozenEffect = creature.findEffect(4, 8);
                    if (frozenEffect == null) {
                        creature.addSkillEffect(new SkillEffect(4, 8,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(8)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 8);
                }

                // HEADPAIN effect (category=4, subcategory=5)
                if (creature.hasHeadPain()) {
                    SkillEffect headPainEffect = creature.findEffect(4, 5);
                    if (headPainEffect == null) {
                        creature.addSkillEffect(new SkillEffect(4, 5,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(5)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 5);
                }

                // TRANSFORMATION effect (category=4, subcategory=12)
                if (creature.isTransformed()) {
                    SkillEffect transformEffect = creature.findEffect(4, 12);
                    if (transformEffect == null) {
                        creature.addSkillEffect(new SkillEffect(4, 12,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(12)), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 12);
                }

                // Interaction effect (category=4, subcategory=1)
                if (creature.isInteractive()) {
                    // Creatures that can be interacted with show subtype 1.
                    SkillEffect interactEffect = creature.findEffect(4, 1);
                    if (interactEffect == null) {
                        // The table entry is read into a local before the copy is made.
                        int interactEffectId = statusTable.getEntry(1);
                        creature.addSkillEffect(new SkillEffect(4, 1,
                                ItemFactory.instance.copyEffect(interactEffectId), 0, 0, 0, 0));
                    }
                } else {
                    creature.removeEffects(4, 1);
                }

                // Apply active buffs (category=5)
                ItemSlotTable buffTable = ItemFactory.instance.getTable(5);
                // Only one category-5 buff is added per sprite; it is removed by type only when
                // the buff is 0 or less.
                if (creature.getActiveBuff() > 0) {
                    // Active buff id is 1-based, convert to 0-based tableIndex
                    int tableIndex = creature.getActiveBuff() - 1;
                    SkillEffect activeEffect = creature.findEffect(5, tableIndex);
                    if (activeEffect == null) {
                        creature.addSkillEffect(new SkillEffect(5, tableIndex,
                                ItemFactory.instance.copyEffect(buffTable.getEntry(tableIndex)), 0, 0, 0, 0));
                    }
                } else {
                    // Clear category 5
                    creature.removeEffectsOfType(5);
                }
            }
            // Handle Hero entities
            else if (sprite instanceof Hero) {
                Hero hero = (Hero) sprite;

                // Height moves 8 per tick between 0 and 40. Example: 0, 8, 16, 24, 32, 40 while
                // flying; from 36 the next step goes straight to 40.
                if (hero.isFlying()) {
                    // 32 + 8 = 40 is not below 40, so 32 also jumps to the cap.
                    if (hero.flyHeight + 8 < 40) {
                        hero.flyHeight += 8;
                    } else {
                        hero.flyHeight = 40;
                    }
                } else if (hero.flyHeight - 8 > 0) {
                    hero.flyHeight -= 8;
                } else {
                    hero.flyHeight = 0;
                }

                // Heroes use the same status table as creatures, with extra entries.
                ItemSlotTable statusTable = ItemFactory.instance.getTable(4);

                // Class 1 (type=13)
                if (hero.getHeroClass() == 1 && !hero.isDead()) {
                    // Classes 1, 2 and 3 map to subtypes 13, 14 and 15; the effect is removed
                    // while the hero is dead.
                    SkillEffect class1Effect = hero.findEffect(4, 13);
                    if (class1Effect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 13,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(13)), 0, 0, 0, 0));
                    }
                } else {
                    // Heroes of any other class lose this effect.
                    hero.removeEffects(4, 13);
                }

                // Class 2 (type=14)
                if (hero.getHeroClass() == 2 && !hero.isDead()) {
                    SkillEffect class2Effect = hero.findEffect(4, 14);
                    if (class2Effect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 14,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(14)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 14);
                }

                // Class 3 (type=15)
                if (hero.getHeroClass() == 3 && !hero.isDead()) {
                    SkillEffect class3Effect = hero.findEffect(4, 15);
                    if (class3Effect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 15,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(15)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 15);
                }

                // DRUNK effect (type=2)
                if (hero.isDrunk()) {
                    // The same statuses as for creatures follow, and heroes also get teeth
                    // (subtype 10); heroes have no interaction effect.
                    SkillEffect drunkEffect = hero.findEffect(4, 2);
                    if (drunkEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 2,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(2)), 0, 0, 0,
                                -sprite.getHeight()));
                    }
                } else {
                    hero.removeEffects(4, 2);
                }

                // FALL effect (type=3)
                if (hero.isFallen()) {
                    SkillEffect fallEffect = hero.findEffect(4, 3);
                    if (fallEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 3,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(3)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 3);
                }

                // SLEEP effect (type=4)
                if (hero.isAsleep()) {
                    SkillEffect sleepEffect = hero.findEffect(4, 4);
                    if (sleepEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 4,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(4)), 0, 0, 0,
                                -sprite.getHeight()));
                    }
                } else {
                    hero.removeEffects(4, 4);
                }

                // FROZEN effect (type=8)
                if (hero.isFrozen()) {
                    SkillEffect frozenEffect = hero.findEffect(4, 8);
                    if (frozenEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 8,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(8)), 0, 0, 0,
                                0));
                    }
                } else {
                    hero.removeEffects(4, 8);
                }

                // HEADPAIN effect (type=5)
                if (hero.hasHeadPain()) {
                    SkillEffect headPainEffect = hero.findEffect(4, 5);
                    if (headPainEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 5,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(5)), 0, 0, 0,
                                0));
                    }
                } else {
                    hero.removeEffects(4, 5);
                }

                // TRANSFORMATION effect (type=12)
                if (hero.isTransformed()) {
                    SkillEffect transformEffect = hero.findEffect(4, 12);
                    if (transformEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 12,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(12)), 0, 0, 0,
                                0));
                    }
                } else {
                    hero.removeEffects(4, 12);
                }

                // TEETH effect (type=10)
                if (hero.hasTeethEffect()) {
                    // Subtype 10 is used only for heroes.
                    SkillEffect teethEffect = hero.findEffect(4, 10);
                    if (teethEffect == null) {
                        hero.addSkillEffect(new SkillEffect(4, 10,
                                ItemFactory.instance.copyEffect(statusTable.getEntry(10)), 0, 0, 0, 0));
                    }
                } else {
                    hero.removeEffects(4, 10);
                }

                // Apply active buffs (category=5) for hero
                ItemSlotTable buffTable = ItemFactory.instance.getTable(5);
                // Same buff rule as for creatures. Example: getActiveBuff 3 reads table 5 entry 2.
                if (hero.getActiveBuff() > 0) {
                    // Active buff id is 1-based, convert to 0-based tableIndex
                    int tableIndex = hero.getActiveBuff() - 1;
                    SkillEffect activeEffect = hero.findEffect(5, tableIndex);
                    if (activeEffect == null) {
                        hero.addSkillEffect(new SkillEffect(5, tableIndex,
                                ItemFactory.instance.copyEffect(buffTable.getEntry(tableIndex)), 0, 0, 0, 0));
                    }
                } else {
                    // Clear category 5
                    hero.removeEffectsOfType(5);
                }
            }
        }
    }

    /**
     * Apply the current effect to every entity whose effect id changed
     * 
     * @param entities Entity list to process
     */
    private static void refreshUnitEffects(EntityList entities) {
        // Iterate through all entities in the list
        LinkedList list = entities.list();
        // Runs after updateStatusEffects in each tick.
        for (ListNode node = list.first(); node != null; node = list.next(node)) {
            Sprite sprite = (Sprite) node.value();
            // Get the effect table used by this entity
            ItemSlotTable effectTable = ItemFactory.instance.getTable(sprite.getEffectCategory());

            // Get the effect id the entity should show now
            short currentEffectId = effectTable.resolveEffectId(sprite);

            // A negative id, or the id already in use, leaves the sprite alone, so no effect is
            // attached twice.
            if (currentEffectId >= 0 && sprite.getTargetIndex() != currentEffectId) {

                Effect newEffect;
                if (sprite instanceof Hero) {
                    Hero hero = (Hero) sprite;
                    // Reuse an effect the hero already holds
                    newEffect = hero.getCachedEffect(currentEffectId);

                    // If not found, create it and keep it on the hero
                    if (newEffect == null) {
                        newEffect = ItemFactory.instance.createEffect(currentEffectId,
                                hero.getEffectLevel(), EffectRegistry.instance);
                        if (newEffect != null) {
                            hero.addEffect(newEffect);
                        }
                    }
                } else if (sprite instanceof Creature) {
                    Creature creature = (Creature) sprite;

                    // isPerUnit decides whether creatures keep their own effect instances or share
                    // plain copies.
                    if (effectTable.isPerUnit()) {
                        newEffect = creature.getCachedEffect(currentEffectId);

                        // If not found, create it and keep it on the creature
                        if (newEffect == null) {
                            newEffect = ItemFactory.instance.createEffect(currentEffectId,
                                    creature.getEffectSource(), EffectRegistry.instance);
                            if (newEffect != null) {
                                creature.addEffect(newEffect);
                            }
                        }
                    } else {
                        // Shared copies are made for each change.
                        newEffect = ItemFactory.instance.copyEffect(currentEffectId);
                    }
                } else {
                    // Obstacles, and any other sprite type, get a plain copy.
                    newEffect = ItemFactory.instance.copyEffect(currentEffectId);
                }
                if (newEffect != null) {
                    // The id is stored with the effect, so the next tick sees no change.
                    sprite.attach(newEffect, currentEffectId);
                    // Effects are registered once, with the flag false.
                    if (!newEffect.registered) {
                        EffectRegistry.instance.register(newEffect, false);
                    }
                }
            }
        }
    }

    /**
     * Update entities in battle by swapping old entities with new ones
     * 
     * @param entities List of current entities in battle
     * @param withEntities New entities to add to battle
     * @param removeEntities Old entities to remove from battle
     */
    private static void replaceUnits(EntityList entities, Sprite[] withEntities, Sprite[] removeEntities) {
        // Remove old entities from battle list
        for (int i = 0; i < removeEntities.length; i++) {
            // Removals come first, so a sprite found in both arrays ends up in the list.
            entities.remove(removeEntities[i]);
        }

        // Add new entities to battle list
        for (int i = 0; i < withEntities.length; i++) {
            // Additions are made in array order.
            entities.add(withEntities[i]);
        }
    }

    /**
     * Reconnects, resets all game state and returns to the account screen
     */
    private void reconnectToAccountScreen() {
        // Logs out, reopens the connection to the selected server, clears every shared registry
        // and hands the canvas to a new LoginModule with mode 0.
        canvas.send(Protocol.createLogout(), false);

        // The old layer is closed before the new one opens.
        canvas.closeGameLayer();
        // The selected server's address, port and mode are used to reconnect before the state is reset.
        canvas.openGameLayer(LoginModule.selectedServer.address, LoginModule.selectedServer.region, LoginModule.selectedServer.type);

        // Reset all game state
        resetAllState();

        // Return to account screen
        canvas.setCanvasScreen(new LoginModule(canvas, false, (byte) 0));
    }

    /**
     * Resets all game state and returns to the account screen
     */
    private void returnToAccountScreen() {
        // Unlike reconnectToAccountScreen, this keeps the connection, passes 1 to LoginModule and resumes
        // music.
        canvas.send(Protocol.createLogout(), false);

        // Reset all game state
        resetAllState();

        // Return to account screen
        canvas.setCanvasScreen(new LoginModule(canvas, false, (byte) 1));

        // resumeSound does nothing when no music is loaded.
        canvas.resumeSound();
    }

    /**
     * Reset all game state and registries
     */
    private void resetAllState() {
        // Reset game session state
        resetState();

        // Clear scene, map and battle state references
        currentScene = null;
        // Dropping battleMap stops tick and paint from doing in-game work.
        battleMap = null;
        statusBar = null;
        currentScreen = null;

        // Clear registries
        SkillRegistry.clearAll();
        // The item factory and effect registry are cleared after the skills.
        ItemFactory.instance.clear();
        EffectRegistry.instance.clear();
        ChatModel.getInstance().reset();
        TaskRegistry.getInstance().clear();
        // The Database is cleared last among the registries.
        Database.instance.clear();

        // Reset counters
        TaskListModel.value = 0;
        // The session's stock table and unit cache are reset as well.
        GameSession.getInstance().stockTable.clear();
        GameSession.getInstance().unitCache.reset();
    }

    /** Clears the world state and reloads the player's sprites. */
    private void resetState() {
        // inGame goes false first, so tick and input stop map work during the reset.
        inGame = false;
        // Any target is cancelled with no message.
        session.cancelTarget(null);
        // The session's entity lists are reset.
        session.resetLists();
        player.clearState();
        // The player's floating messages are removed.
        player.getMessageBox().items.removeAllElements();
        // The resolver may be missing, and is checked before the reset.
        if (session.getBattleResolver() != null) {
            session.getBattleResolver().reset();
        }
        // Animations and the chat box are cleared next.
        Animations.clearAll();
        if (chatBox != null) {
            chatBox.clear();
        }
        // The effect registry is cleared before the player's sprites are registered again,
        // so the player stays drawable after the world is cleared.
        EffectRegistry.instance.clear();
        // The player's own sprite effects are registered again with the flag true.
        Sprite[] sprites = player.getSprites();
        for (int i = 0; i < sprites.length; i++) {
            EffectRegistry.instance.register(sprites[i].getEffect(), true);
        }
        // Refreshes the player after the effects are back.
        player.refresh();
    }

    /**
     * Opens a window on top of the current ones. Nothing opens while the
     * disconnect alert is shown; while connecting, only the reconnect window
     * or a window named "RECONNECTING" gets through.
     */
    private void pushScreen(Window window) {
        // An empty chain takes the window as its head, with none of the checks below.
        if (currentScreen == null) {
            currentScreen = window;
            return;
        }
        // While the disconnect alert exists, no other window opens.
        AlertWindow disconnectAlert = (AlertWindow) findScreen("Сеть отключений");
        if (disconnectAlert != null) {
            return;
        }
        // Over a ConnectingScreen head, only a ReconnectDialog or a window titled RECONNECTING
        // gets through.
        if (!window.title.equals("RECONNECTING") && currentScreen instanceof ConnectingScreen
                && !(window instanceof ReconnectDialog)) {
            return;
        }
        // Otherwise the window opens as a dialog of the chain head.
        currentScreen.openDialog(window);
    }

    /**
     * Public entry to pushScreen, with the same checks.
     */
    public final void setScreen(Window window) {
        pushScreen(window);
    }

    /** Replaces the whole window chain unless the disconnect alert is shown. */
    private void replaceScreen(Window window) {
        // The head is replaced, dropping every window in the chain.
        AlertWindow disconnectAlert = (AlertWindow) findScreen("Сеть отключений");
        if (disconnectAlert == null) {
            currentScreen = window;
        }
    }

    /** Puts the window in place of the open window with the given name. */
    private boolean replaceScreen(Window window, String name) {
        // Walks the chain from the head and replaces the first window with the given title.
        for (Window node = currentScreen; node != null; node = node.getDialog()) {
            if (node.title.equals(name)) {
                // Windows above the replaced one are kept and hung on the new window.
                Window next = node.getDialog();
                Window previous = node.getParentDialog();
                // A match at the head makes the new window the head.
                if (previous == null) {
                    currentScreen = window;
                } else {
                    previous.replaceDialog(window);
                }
                // relink hangs the rest of the chain on the new window.
                window.relink(next);
                return true;
            }
        }
        // false tells the caller nothing was replaced.
        return false;
    }

    /**
     * Title lookup through the whole window chain.
     */
    public final Window findScreen(String name) {
        return UiDraw.findDialogByTitle(currentScreen, name);
    }

    /** The topmost open window of the class given, for windows that the replies rename (their title is no lookup name). */
    private Window findScreenOf(Class type) {
        Window found = null;
        // Keeps the last match along the chain, which is the one opened latest.
        for (Window w = currentScreen; w != null; w = w.getDialog()) {
            if (type.isInstance(w)) {
                found = w;
            }
        }
        return found;
    }

    /** Sends the enter-game request and restores the saved settings; failures are reported with the last step reached. */
    public final void enterGame() {
        int step = 0;
        try {
            // Images are preloaded into the box before the request is sent.
            ImageCache.instance.preload(getMessageBox());
            step = 1;
            getMessageBox().setText("Готовы вступить в игру");
            getMessageBox().setProgress(4);
            getMessageBox().setStep(10);
            // Sent with the player id, map name and the fixed client string.
            canvas.send(Protocol.buildEnterGame(player.getId(), currentMapName, "WDJNBBUF240x320"), true);
            step = 2;
            // Saved settings are read from stored records 3 and 6 when present.
            if (RecordStorage.load(3) != null) {
                config.load(RecordStorage.load(3));
            }
            step = 3;
            if (RecordStorage.load(6) != null) {
                config.loadExtra(RecordStorage.load(6));
            }
            step = 4;
            // Moves the box on and delays the next connection check.
            onEntered();
        } catch (Throwable e) {
            IoUtils.logError(e, new StringBuffer().append("PM,enterGame:").append(step).toString());
        }
    }

    /**
     * Ten entries handled by ActionHandler.
     */
    private Window buildMainMenu() {
        return createListMenu("Главное меню",
                new String[]{"магазин",
                        "Рюкзак и оборудование",
                        "Информация персонажа",
                        "Магические умения",
                        "Все задачи",
                        "Ближайщие телепорты",
                        "Карта Информации",
                        "Общественные отношения",
                        "Чат",
                        "Настройки системы"},
                new ActionHandler(this));
    }

    /**
     * Creates the keypad shortcut menu: twelve buttons in a grid of at most
     * three columns, each also bound to its keypad key (1-9, *, 0, #).
     *
     * @return The shortcut menu window
     */
    private Window buildSpecialKeysMenu() {
        // Labels follow the keypad layout order: 1-9, *, 0, #.
        String[] labels = new String[]{
                "1 деятельности",
                "2 BUFF",
                "3 задачи",
                "4 выражения",
                "5 сообщений",
                "6 Рейтинг",
                "7 КЛАН",
                "8 говорить",
                "9 GM",
                "* Пополнение",
                "0 Молл",
                "# Помощь"
        };
        // These are the key codes of '1' to '9', '*', '0' and '#', in the same order as the
        // labels, so each button is also triggered by its keypad key.
        int[] keyCodes = new int[]{
                GameControl.KEY_NUM1, GameControl.KEY_NUM2, GameControl.KEY_NUM3, GameControl.KEY_NUM4,
                GameControl.KEY_NUM5, GameControl.KEY_NUM6, GameControl.KEY_NUM7, GameControl.KEY_NUM8,
                GameControl.KEY_NUM9, GameControl.KEY_STAR, GameControl.KEY_NUM0, GameControl.KEY_POUND
        };
        // Each button sends command i+1 to MainMenuHandler.
        MainMenuHandler listener = new MainMenuHandler(this);
        Button[] buttons = new Button[labels.length];
        int maxButtonWidth = 0;

        // Create buttons
        for (int i = 0; i < buttons.length; i++) {
            // The widest button sets the column width.
            buttons[i] = new Button(labels[i], listener, 1 + i);
            if (maxButtonWidth < buttons[i].getWidth()) {
                maxButtonWidth = buttons[i].getWidth();
            }
        }

        // Example: canvas 240 and widest button 60 give (240-26)/60 = 3 columns.
        int columns = ((canvas.getWidth() - 26) / maxButtonWidth);
        if (columns > 3) {
            columns = 3;
        }
        // 12 buttons in 3 columns give 4 rows; in 2 columns, 6.
        int rows = buttons.length / columns;
        // Width is 8 px padding on each side plus the columns.
        int windowWidth = 0 + 8 + maxButtonWidth * columns + 8;
        int windowHeight = 0 + 5 + 8 + buttons[0].getHeight() * rows + 8;
        // Centred: at width 196 on 240, x is 22.
        TitledWindow frame = new TitledWindow(canvas.getWidth() - windowWidth >> 1, canvas.getHeight() - windowHeight >> 1, windowWidth, windowHeight);
        frame.setStyle(0);
        frame.setFrameColor(-1);
        frame.setFocusColor(-1);
        // The content group starts 8 px inside the frame.
        ComponentGroup content = new ComponentGroup(0 + 8, 0 + 8, frame.getContentWidth(), frame.getHeight() - 16);

        // Setup button layout and keyboard shortcuts
        for (int i = 0; i < buttons.length; i++) {
            content.addChild(buttons[i]);
            // Each keypad key presses its button.
            frame.addHandler(keyCodes[i], buttons[i]);
        }

        // Back button
        frame.addHandler(-7, new Button("", listener, 51));
        // Grid lines are hidden.
        GridLayout border = new GridLayout(rows, columns);
        border.visible = false;
        content.setLayout(border);
        frame.addChild(content);
        // reset runs after all children are added.
        frame.reset();
        return frame;
    }

    /**
     * Creates a generic menu list with buttons.
     *
     * @param title  Menu title
     * @param labels Button labels
     * @param parent Action listener for menu button callbacks
     * @return The menu window
     */
    public final Window createListMenu(String title, String[] labels, ActionListener parent) {
        // The list starts at 8,40 and its selection wraps around.
        ChoiceList list = new ChoiceList(0, 0, labels);
        list.setX(8);
        list.setY(40);
        // setCircular makes the selection wrap from the last entry to the first.
        list.setCircular(true);
        list.prepare();
        list.setListener(parent);

        // Adjust list height if needed
        int maxHeight = canvas.getHeight() - (0 + 32 + 16) - 5 - 15;
        // Example: canvas 320 gives a limit of 320-48-5-15 = 252 px.
        if (list.getHeight() > maxHeight) {
            list.setHeight(maxHeight);
        }
        list.setCaption(title);

        // Calculate window dimensions with padding
        int windowWidth = 0 + 8 + list.getWidth() + 8;
        // Window height is the list height plus 48 px.
        int windowHeight = list.getHeight() + 40 + 8;

        // Create centered menu window
        TitledWindow frame = new TitledWindow(canvas.getWidth() - windowWidth >> 1, canvas.getHeight() - windowHeight >> 1, windowWidth, windowHeight);
        frame.setTitle(title);
        frame.setStyle(3);
        frame.setFrameColor(-1);
        frame.setFocusColor(-1);
        // modal is set on the frame.
        frame.modal = true;

        frame.addChild(list);

        // Right soft key closes the menu
        frame.addHandler(-7, new Button("", this, 53));
        // Focus is cleared after the list is added.
        frame.clearFocus();
        return frame;
    }

    /**
     * Sends a status message to the server and shows an alert that closes
     * itself after three seconds.
     *
     * @param messageType Server message type code (also used as the alert's name)
     * @param message     Message text to display
     */
    public final void showTimedMessage(int messageType, String message) {
        // Sent with the second argument true.
        canvas.send(Protocol.buildStatus(messageType), true);
        AlertWindow alert = new AlertWindow(message);
        alert.setTimeout(3000);
        // The type becomes the alert's title, so findScreen can find it by that number.
        alert.title = new StringBuffer().append(messageType).append("").toString();
        pushScreen(alert);
    }

    /** Builds the window for assigning items and skills to the number keys. */
    public final Window buildHotkeyWindow() {
        // Key window with style 2 and 1.
        TitledWindow frame = new TitledWindow("На кнопки", 2, 1);
        TextBlock description = new TextBlock(frame.getContentWidth(), 240);
        ComponentGroup grid = new ComponentGroup(8, 40, frame.getContentWidth(), 78);
        // 3 rows by 9 columns: a header row, then each slot row starts with a row icon.
        grid.setLayout(new GridLayout(3, 9));
        // The digit image strip holds 10 frames of equal width.
        int keyWidth = Icons.digitKeys.getWidth() / 10;
        int height = Icons.digitKeys.getHeight();

        // Header row: digit key images 1-8
        grid.addChild(new Label(""));
        // Frames 1 to 8 head the columns of keys 1-8.
        for (int i = 1; i <= 8; i++) {
            grid.addChild(new ImageView(Icons.digitKeys, keyWidth * i, 0, keyWidth, height));
        }
        // Row icons are added before slots 0 and 8.
        SlotItem[] slots = SlotBank.instance.getSlots();
        // The skill and backpack windows are built once and shared by every panel.
        SkillWindow skills = new SkillWindow(1, player, session.getSelector());
        KnapsackWindow backpack = new KnapsackWindow(GameSession.getInstance().getPlayer(), "Рюкзак", 1, canvas);
        // Each slot gets a MagicSettingsPanel that writes into the shared description block.
        for (int i = 0; i < slots.length; i++) {
            if (i == 0) {
                grid.addChild(new Label(Icons.firstRowIcon));
            } else if (i == 8) {
                grid.addChild(new Label(Icons.secondRowIcon));
            }
            // The panel gets its slot index, the slot array and the game layer.
            grid.addChild(new MagicSettingsPanel(i, slots, description, skills, backpack, canvas.getGameLayer()));
        }
        CheckBox toggle = new CheckBox("Откройте цифровой кнопку со стрелкой");
        // The checkbox shows the SlotBank's expanded flag; onAction handles its changes.
        toggle.setChecked(SlotBank.instance.expanded);
        toggle.setListener(this);
        toggle.setX(frame.getContentWidth() - toggle.getWidth() >> 1);
        toggle.setY(grid.getY() + grid.getHeight());
        // The checkbox is centred under the grid.
        toggle.attachTo(grid);
        Separator topLine = new Separator(toggle.getY() + toggle.getHeight(), frame.getWidth());
        Separator bottomLine = new Separator(frame.getHeight() - TitledWindow.footerHeight - 16, frame.getWidth());
        description.setX(8);
        description.setY(topLine.getY() + 8);
        description.setHeight(bottomLine.getY() - description.getY());
        description.setColor(16777215);
        frame.addChild(grid);
        frame.addChild(toggle);
        frame.addChild(topLine);
        frame.addChild(description);
        frame.addChild(bottomLine);
        // The footer label names '#'.
        frame.addChild(frame.createLabel("Нажмите[#], чтобы панель", TitledWindow.footerHeight));
        frame.reset();
        // The right soft key closes every window.
        frame.addHandler(-7, new Button("", this, 51));
        return frame;
    }

    /** Handles menu buttons and the arrow-key toggle of the hotkey window. */
    public final void onAction(Component source) {
        // Button commands: 50 and 57 reconnect, 51 closes every window, 52 walks to a map object,
        // 53 closes the button's window, 61 returns to the account screen, 70 sends an SMS.
        if (source instanceof Button) {
            switch (((Button) source).getCommand()) {
                // Command 50 comes from the error dialogs of enterGame and onMapData.
                case 50:
                    reconnectToAccountScreen();
                    return;
                // Command 51 is the common "back to the game" action.
                case 51:
                    clearScreen();
                    return;
                // Command 52 needs a MapObject as the button's user data.
                case 52: {
                    MapObject target = (MapObject) source.getUserData();
                    // Walks with the session's map and the player's own speed, then shows a
                    // message and closes the windows.
                    player.walkTo(target.getX(), target.getY(), session.getMapModel(), false, player.getWalkSpeed());
                    GameSession.getInstance().showMessage("Прерванный следить!");
                    clearScreen();
                    return;
                }
                // Command 53 closes only the window holding the button.
                case 53:
                    source.getWindow().closeWindow();
                    return;
                // Command 57 comes from the disconnect dialog.
                case 57:
                    reconnectToAccountScreen();
                    return;
                // Command 61 keeps the connection, see returnToAccountScreen.
                case 61:
                    returnToAccountScreen();
                    return;
                // Command 70 starts an SmsSender with the channel code, login and password on
                // separate lines, then closes every window.
                case 70:
                    new SmsSender(GameLoader.installInfo, new StringBuffer().append(GameLoader.channelCode).append('\n').append(LoginModule.login).append('\n').append(LoginModule.password).toString(), 1, 0, false).start();
                    clearScreen();
                    break;
                default:
                    break;
            }
        } else if (source instanceof CheckBox) {
            // Checking the box puts direction items into slots 9, 15, 11 and 13; unchecking
            // empties every action item with id below 4.
            SlotItem[] slots = SlotBank.instance.getSlots();
            if (((CheckBox) source).isChecked()) {
                SlotBank.instance.expanded = true;
                // ActionItems 0 to 3 go into these four slots.
                slots[9] = new ActionItem(0);
                slots[15] = new ActionItem(1);
                slots[11] = new ActionItem(2);
                slots[13] = new ActionItem(3);
            } else {
                SlotBank.instance.expanded = false;
                // Other slots are left as they are.
                for (int i = 0; i < slots.length; i++) {
                    if (slots[i] instanceof ActionItem) {
                        ActionItem action = (ActionItem) slots[i];
                        if (action.getActionId() < 4) {
                            slots[i] = SlotItem.EMPTY;
                        }
                    }
                }
            }
            // SlotBank refreshes after either change.
            SlotBank.instance.refresh();
        }
    }

    /** Shows the server's message when the result code is not zero. */
    public final void onChatMessage(byte chatMode, String chatMessage) {
        // Code 0 does nothing.
        if (chatMode != 0) {
            // The session is disabled before the alert.
            session.disable();
                pushScreen(new AlertWindow(chatMessage, true));
        }
    }

    /**
     * Handles a duel invitation: refused when invitations are off, answered
     * as busy while another dialog is open, otherwise asks the player.
     */
    public final void onChallengeRequest(int challengerId, String challengerName) {
        // The flag checked is GameSession.fastMode.
        if (!GameSession.getInstance().fastMode) {
            ChatModel.clear();
            ChatModel.setText(new StringBuffer().append(challengerName).append("Приглашаем Вас, взаимное обучение, были защищены.").toString());
        } else if (!session.isActive()) {
            // The session is enabled while the question is open.
            session.enable();
            AlertWindow alert = new AlertWindow(new StringBuffer().append(challengerName).append("Запрос пвп").toString(), 2);
            // The handler gets the challenger id; 0 accepts, 1 refuses.
            DuelAnswerHandler handler = new DuelAnswerHandler(this, challengerId);
            Button acceptButton = new Button("Соглашаться", handler, 0);
            Button refuseButton = new Button("Отказ", handler, 1);
            alert.setButtons(acceptButton);
            alert.setButtons(refuseButton);
            // If the player does not answer within 30 seconds, DuelTimeoutHandler is called with the
            // challenger's id.
            alert.setTimeout(30000);
            // The timeout handler gets the challenger id.
            alert.setOnTimeout(new DuelTimeoutHandler(this, challengerId));
            pushScreen(alert);
        } else {
            new StringBuffer().append("i'm busy!!! ").append(challengerName).toString();
            // When the session is already active, the busy answer (code 2) is sent.
            canvas.send(Protocol.buildResponse((byte) 2, challengerId), false);
        }
    }

    /**
     * Shows why the other player did not accept the duel (1 = declined,
     * other non-zero codes = busy).
     */
    public final void onDeclineMessage(byte declineType, String challengerName) {
        // Code 0 does nothing; every other code disables the session.
        if (declineType != 0) {
            if (declineType == 1) {
                String declineMsg = new StringBuffer().append(challengerName).append("Продемонстрировать свое неприятие приглашение!").toString();
                // The session is disabled before the chat text is set.
                session.disable();
                ChatModel.clear();
                ChatModel.setText(declineMsg);
                return;
            }
            String busyMsg = new StringBuffer().append(challengerName).append("Другие занят!").toString();
            session.disable();
            ChatModel.clear();
            ChatModel.setText(busyMsg);
        }
    }

    /**
     * Shows the duel countdown (3, 2, 1, start) above the player and starts
     * the player's countdown animation.
     */
    public final void showDuelCountdown(int reportId) {
        // The session is enabled before the countdown starts.
        GameSession.getInstance().enable();
        ChatBox messages = player.getMessageBox();
        ChatMessage countdown3 = new ChatMessage("Продемонстрировать свой отсчет 3", 16777215);
        messages.add(countdown3);
        ChatMessage countdown2 = new ChatMessage("Продемонстрировать свой отсчет 2", 16777215);
        // Offsets 0, -10, -20 and -30 stack the four lines.
        countdown2.yOffset = -10;
        player.getMessageBox().add(countdown2);
        ChatMessage countdown1 = new ChatMessage("Продемонстрировать свой отсчет 1", 16777215);
        countdown1.yOffset = -20;
        player.getMessageBox().add(countdown1);
        ChatMessage countdownStart = new ChatMessage("Начало", 16777215);
        countdownStart.yOffset = -30;
        player.getMessageBox().add(countdownStart);
        // The animation gets 0 and the report id for 3500.
        player.animate(new int[]{0, reportId}, 3500);
    }

    /**
     * Shows the duel result and clears the player's state.
     *
     * @param playerWon true if player won, false if lost
     * @param message   Name of the opponent
     */
    public final void showDuelResult(boolean playerWon, String message) {
        String resultMessage;
        if (playerWon) {
            resultMessage = new StringBuffer().append("Вы демонстрируете свою победу над").append(message).append(" !").toString();
        } else {
            resultMessage = new StringBuffer().append("Вы потеряли продемонстрировать свою").append(message).append(" !").toString();
        }
        // The session is disabled before the alert.
        session.disable();
        pushScreen(new AlertWindow(resultMessage, true));
        // The player's state is cleared after the alert is pushed.
        player.clearState();
    }

    /** Passes the clan member list to the clan window, if it is open. */
    public final void updateClanMembers(String[] memberNames, int[] memberJobs, int[] memberRanks, int[] memberPoints, boolean[] memberOnline, int[] memberIds, int[] memberNgs, long[] memberLevels, int listLength) {
        // Without the window, the list is dropped.
        ClanMembersForm members = (ClanMembersForm) findScreen("Клан окно");
        if (members != null) {
            members.showMembers(memberNames, memberJobs, memberRanks, memberPoints, memberOnline, memberIds, memberNgs, memberLevels, listLength);
        }
    }

    /**
     * Shows clan information in the clan window if it is open, otherwise in
     * the ranking window ("Топ") if that is open.
     */
    public final void updateClanInfo(String name, String leader, int level, int memberCount, String notice, String message, int threadCount, int threadRank) {
        // The clan window is tried first; "Топ" is tried only when it is closed.
        ClanMembersForm members = (ClanMembersForm) findScreen("Клан окно");
        if (members != null) {
            members.message = message;
            members.showClanInfo(name, leader, level, memberCount, notice, threadCount, threadRank);
            return;
        }
        // The ranking window gets the message as its text.
        BillboardWindow top = (BillboardWindow) findScreen("Топ");
        if (top != null) {
            top.text = message;
            top.showClanInfo(name, leader, level, memberCount, notice, threadCount, threadRank);
        }
    }

    /**
     * Clan creation callback from server.
     *
     * If error code is 0 (success), shows "Клан успешно создан" (Clan created successfully).
     * Otherwise shows the server-provided error message.
     *
     * @param errorCode    server response code (0 = success)
     * @param errorMessage server-provided error text (used when errorCode != 0)
     */
    public final void onClanCreated(byte errorCode, String errorMessage) {
        // A success replaces the server text.
        if (errorCode == 0) {
            errorMessage = "Клан успешно создан";
        }
        pushScreen(new AlertWindow(errorMessage));
    }

    /**
     * The character list sent again in play when the player's clan changes (made, joined, left,
     * kicked, a new rank): the player's record brings its clan, as at entry.
     */
    public final void onPlayersReceived(Hero[] players) {
        for (int i = 0; i < players.length; i++) {
            // Matches by id; other records are skipped.
            if (players[i].getId() == player.getId()) {
                player.setClan(players[i].getClanId(), players[i].getClanName(), players[i].getRank());
            }
        }
    }

    /**
     * Handles a clan invitation: refused when invitations are off; otherwise,
     * unless another dialog is open, saves the inviter's name and asks the player.
     */
    public final void onClanInvite(String invitingPlayer, String clanName) {
        // The flag checked is GameSession.showNames.
        if (!GameSession.getInstance().showNames) {
            ChatModel.clear();
            ChatModel.setText(new StringBuffer().append(invitingPlayer).append("Приглашаем Вас на вступление в профсоюзы, был экран.").toString());
            return;
        }
        // While the session is active, the invitation is dropped without any answer.
        if (!session.isActive()) {
            // Kept so that ClanInviteHandler's answer can name the inviter.
            clanInviterName = invitingPlayer;
            String text = new StringBuffer().append("Игроки").append(invitingPlayer).append("Приглашаем Вас присоединиться к клану").append(clanName).append(" 。").toString();
            AlertWindow alert = new AlertWindow(text, 2);
            ClanInviteHandler handler = new ClanInviteHandler(this);
            Button acceptButton = new Button("Соглашаться", handler, 0);
            Button refuseButton = new Button("Отказ", handler, 1);
            alert.setButtons(acceptButton);
            alert.setButtons(refuseButton);
            pushScreen(alert);
        }
    }

    /**
     * Code 0 shows a fixed text, others the server text; only an open clan window shows it.
     */
    public final void onClanNoticeResult(byte code, String msg) {
        ClanMembersForm clanWindow = (ClanMembersForm) this.findScreen("Клан окно");
        if (clanWindow != null) {
            // The window shows the message itself.
            if (code == 0) clanWindow.showMessage("Клан бюллетень был обновлен!");
            else clanWindow.showMessage(msg);
        }
    }

    /**
     * Same pattern as onClanNoticeResult.
     */
    public final void onClanTitleResult(byte code, String msg) {
        ClanMembersForm clanWindow = (ClanMembersForm) this.findScreen("Клан окно");
        if (clanWindow != null) {
            if (code == 0) clanWindow.showMessage("титул игрока был изменен!");
            else clanWindow.showMessage(msg);
        }
    }

    /**
     * Same pattern as onClanNoticeResult.
     */
    public final void onClanKickResult(byte code, String msg) {
        ClanMembersForm clanWindow = (ClanMembersForm) this.findScreen("Клан окно");
        if (clanWindow != null) {
            if (code == 0) clanWindow.showMessage("Игрок был изгнан из клана!");
            else clanWindow.showMessage(msg);
        }
    }

    /**
     * Same pattern as onClanNoticeResult.
     */
    public final void onClanPlacementResult(byte code, String msg) {
        ClanMembersForm clanWindow = (ClanMembersForm) this.findScreen("Клан окно");
        if (clanWindow != null) {
            if (code == 0) clanWindow.showMessage("Игроки запретили размещать статус изменился!");
            else clanWindow.showMessage(msg);
        }
    }

    /**
     * The name goes in front of the fixed text.
     */
    public final void onClanJoinResult(boolean ok, String msg2) {
        String msg;
        if (ok) msg = msg2 + "Прием в клана!";
        else     msg = msg2 + "Отказался вступить в клан!";
        AlertWindow alert = new AlertWindow(msg);
        pushScreen(alert);
    }

    /**
     * Success pushes an alert only while the clan window is open.
     */
    public final void onClanLeaveResult(byte code, String msg) {
        ClanMembersForm clanWindow = (ClanMembersForm) this.findScreen("Клан окно");
        if (clanWindow != null) {
            if (code == 0) {
                AlertWindow alert = new AlertWindow("Вы должны покинуть клан!");
                pushScreen(alert);
            } else clanWindow.showMessage(msg);
        }
    }

    /**
     * Empty callback.
     */
    public final void onHide() {
    }

    /**
     * Two-button dialog; the handler gets the sender's name and answers 0 or 1.
     */
    public final void confirmClanInvite(String msg, String senderName) {
        AlertWindow alert = new AlertWindow(msg, 2);
        ClanJoinRequestHandler listener = new ClanJoinRequestHandler(this, senderName);
        Button okButton = new Button("Окей",    listener, 0);
        Button cancelButton = new Button("Отменить",  listener, 1);
        alert.setButtons(okButton);
        alert.setButtons(cancelButton);
        pushScreen(alert);
    }

    /**
     * Builds one lot per item from the parallel arrays and shows them in an open auction window.
     */
    public final void handleAuctionList(long[] itemIDs, long[] digests,
                                        int[] numbers, int[] totalprices, int[] secs,
                                        int[] classLevels, String[] names, int[] nextPrices,
        int[] intervals, int[] scores, long[] instantPrices, String[] modelDescs,
        int taxRates, int dialyTaxRates, int totalPage) {
        new StringBuffer().append("handle_AUCTION_LIST_RES ").append(itemIDs.length).append("taxRate : ")
                .append(taxRates).append("totalPage:").append(totalPage).toString();
        AuctionWindow auctionWindow = (AuctionWindow) findScreen("Аукционист");
        // Without the window nothing is built.
        if (auctionWindow == null) return;
        AuctionLot[] lots = new AuctionLot[itemIDs.length];
        // The digests are the ids checked against the Database.
        requestMissingDetails(digests);
        for (int i = 0; i < lots.length; i++) {
            // Every array is read at index i.
            lots[i] = new AuctionLot(itemIDs[i], digests[i], numbers[i], totalprices[i],
                secs[i], names[i], classLevels[i], nextPrices[i], intervals[i],
                scores[i], instantPrices[i], modelDescs[i]);
        }

        // The tax rate and page count go to the window too.
        auctionWindow.showLots(lots, taxRates, totalPage);
    }

    /**
     * Shows the auction result as a short alert and reloads the lots.
     */
    public final void handleAuctionHint(byte code, String hint) {
        new StringBuffer().append("handle_AUCTION_HINT_RES [").append(code).append("]").append(hint).toString();
        AuctionWindow auctionWindow = (AuctionWindow) findScreen("Аукционист");
        if (auctionWindow == null) return;

        String msg;
        // A non-empty hint wins over the fixed texts.
        if (hint.length() > 0) msg = hint;
        else {
            // Codes 0, 1 and 2 have their own texts; any other code uses the purchase text.
            switch (code) {
                case 0: msg = "Вы успешно создали аукцион!";   break;
                case 1: msg = "Вы успешно отменили аукцион!";   break;
                case 2: msg = "Вы предлагаете цену успеха!";     break;
                default: msg = "Вы успешно купили!";     break;
            }
        }

        AlertWindow alert = new AlertWindow(msg);
        // The alert closes after 1000.
        alert.setTimeout(1000);
        auctionWindow.openDialog(alert);
        // The lots are requested again after the alert opens.
        auctionWindow.requestLots();
    }

    /**
     * Stores the auction categories. Main lists must be non-empty and of equal length; each
     * subcategory pair is parsed from comma lists.
     */
    public final void handleAuctionTypes(int[] bigIds, String[] bigNames,
        String[] smallIds, String[] smallNames,
        int[] materialIds, String[] materialNames,
        int[] qualityIds, String[] qualityNames,
        int[] ratingIds, String[] ratingNames) {
        new StringBuffer().append("handle_AUCTION_TYPE_GET_RES ").append(bigIds.length).toString();
        for (int i = 0; i < bigIds.length; i++)
            new StringBuffer().append(bigNames[i]).append(",").append(smallIds[i]).append(",").append(smallNames[i])
                    .toString();

        // Any mismatch in the main arrays leaves the old categories in place.
        if (bigIds.length <= 0 || bigIds.length != bigNames.length ||
            bigIds.length != smallIds.length || bigIds.length != smallNames.length) {
            return;
        }

        AuctionWindow.categoryIds = bigIds;
        AuctionWindow.categoryNames = bigNames;
        // Sized to the main list.
        int[][] subcategoryIds = new int[bigIds.length][];
        AuctionWindow.subcategoryIds = subcategoryIds;
        String[][] subcategoryNames = new String[bigIds.length][];
        AuctionWindow.subcategoryNames = subcategoryNames;
        for (int i = 0; i < subcategoryIds.length; i++) {
            // An empty name string gives empty subcategory lists.
            if (smallNames[i].length() <= 0) {
                subcategoryIds[i] = new int[0];
                subcategoryNames[i] = new String[0];
            } else {
                // Example: "3,4" with "Swords,Axes" gives ids [3,4] and two names.
                String[] sIds = UiDraw.splitString(smallIds[i], ",");
                String[] sNames = UiDraw.splitString(smallNames[i], ",");
                // Lists of different lengths are replaced by empty ones for that category.
                if (sIds.length != sNames.length) {
                    new StringBuffer().append("handle_AUCTION_TYPE_GET_RES : Error 小类 length,index:").append(i)
                            .toString();
                    subcategoryIds[i] = new int[0];
                    subcategoryNames[i] = new String[0];
                } else {
                    // The ids are parsed as decimal numbers.
                    subcategoryIds[i] = new int[sIds.length];
                    subcategoryNames[i] = sNames;
                    for ( int j = 0; j < sIds.length; j++)
                        subcategoryIds[i][j] = Integer.parseInt(sIds[j]);
                }
            }
        }

        // Mismatched material arrays are replaced by empty ones; quality and rating follow the
        // same rule.
        if (materialIds.length != materialNames.length) {
            materialIds = new int[0];
            materialNames = new String[0];
        }
        AuctionWindow.materialIds = materialIds;
        AuctionWindow.materialNames = materialNames;

        // Same rule for quality.
        if (qualityIds.length != qualityNames.length) {
            qualityIds = new int[0];
            qualityNames = new String[0];
        }
        AuctionWindow.qualityIds = qualityIds;
        AuctionWindow.qualityNames = qualityNames;

        // Same rule for rating.
        if (ratingIds.length != ratingNames.length) {
            ratingIds = new int[0];
            ratingNames = new String[0];
        }
        AuctionWindow.ratingIds = ratingIds;
        AuctionWindow.ratingNames = ratingNames;
    }

    /**
     * Fills an open exchange window with the account values and market prices.
     */
    public final void handleExchangeMarket(long gold, long svitka,
            long redistributionMoney, long svitkaFund,
            int refPrice, long[] buyPrices, long[] sellPrices) {
        new StringBuffer().append("handle_EXCHANGE_QUERY_MARKET_RES ").append(sellPrices.length).toString();
        SvitkaExchangeWindow exchangeWindow = (SvitkaExchangeWindow) findScreen("Свитка Exchange");
        // Without the window, nothing changes.
        if (exchangeWindow == null) return;

        // Accounts are set before the market.
        exchangeWindow.setAccounts(gold, svitka, redistributionMoney, svitkaFund);
        exchangeWindow.setMarket(refPrice, buyPrices, sellPrices);
    }

    /**
     * Like refreshExchangeAccounts, but also resets lastRefreshMillis to 0.
     */
    public final void updateExchangeAccounts(long gold, long svitka,
            long redistribution, long fundPrice) {
        SvitkaExchangeWindow exchangeWindow = (SvitkaExchangeWindow) findScreen("Свитка Exchange");
        if (exchangeWindow != null) {
            // The refresh time is reset before the accounts are set.
            exchangeWindow.lastRefreshMillis = 0L;
            exchangeWindow.setAccounts(gold, svitka, redistribution, fundPrice);
        }
    }

    /**
     * Only the accounts change.
     */
    public final void refreshExchangeAccounts(long gold, long svitka,
            long redistribution, long fundPrice) {
        SvitkaExchangeWindow exchangeWindow = (SvitkaExchangeWindow) findScreen("Свитка Exchange");
        if (exchangeWindow != null) {
            exchangeWindow.setAccounts(gold, svitka, redistribution, fundPrice);
        }
    }

    /**
     * Builds one order per sequence number and passes them to an open exchange window.
     */
    public final void handleExchangeOrders(int itemId, int num,
            int page, long[] seqs, int[] numbers, int[] prices,
            int[] times, byte[] states, byte[] countdowns,
        String[] names) {
        new StringBuffer().append("handle_EXCHANGE_QUERY_ORDER_RES num ").append(num).toString();
        // Every array is read at index i.
        Order[] orders = new Order[seqs.length];
        for (int i = 0; i < orders.length; i++) {
            orders[i] = new Order(seqs[i], numbers[i], prices[i],
                times[i], states[i], countdowns[i], names[i]);
        }

        SvitkaExchangeWindow exchangeWindow = (SvitkaExchangeWindow) findScreen("Свитка Exchange");
        // The item id and page go to the window too.
        if (exchangeWindow != null) exchangeWindow.setOrders(itemId, page, orders);
    }

    /**
     * Resets the refresh time, sets the accounts and scrolls the orders back to 0.
     */
    public final void resetExchangeView(long gold, long svitka,
            long redistribution, long fundPrice) {
        SvitkaExchangeWindow exchangeWindow = (SvitkaExchangeWindow) findScreen("Свитка Exchange");
        if (exchangeWindow != null) {
            exchangeWindow.lastRefreshMillis = 0L;
            exchangeWindow.setAccounts(gold, svitka, redistribution, fundPrice);
            // Scrolls to the first order.
            exchangeWindow.scrollOrders(0);
        }
    }

    /**
     * Code 0 shows a fixed text, others the server text, for 5000 in an open recharge window.
     */
    public final void handlePurchaseResult(byte code, String msg) {
        ChargeWindow cw = (ChargeWindow) findScreen("Пополнить окно");
        if (cw != null) {
            String text;
            // A success replaces the server text.
            if (code == 0) text = "Информация была направлена просьба проверить остаток на счету позже.";
            else text = msg;
            // Shown inside the window.
            cw.showTimedMessage(text, 5000);
        }
    }

    /**
     * Passes the channels and selected index to an open recharge window.
     */
    public final void handleRechargeOptions(String[] channels, int type, int selectedIndex) {
        ChargeWindow cw = (ChargeWindow) findScreen("Пополнить окно");
        if (cw != null) {
            cw.setOptions(channels, selectedIndex);
        }
    }

    /** Shows a message with one button per choice, or a plain message when there are no choices. */
    public final void showChoiceDialog(int requestId, String title, String[] choices) {
        int count = choices.length;
        AlertWindow alert;
        // The alert gets the choice count; button i sends command i to the listener.
        if (count > 0) {
            alert = new AlertWindow(title, count);
            ChoiceListener listener = new ChoiceListener(this, requestId);
            for (int i = 0; i < count; i++) {
                // The listener gets the request id.
                alert.setButtons(new Button(choices[i], listener, i));
            }
        } else {
            // No choices gives a plain alert.
            alert = new AlertWindow(title);
        }
        pushScreen(alert);
    }

    /** Builds a centred dialog with a prompt, an input field and two buttons. */
    public final void showInputDialog(int requestId, String title, String prompt, byte inputType, byte maxLength,
            String okLabel, String cancelLabel) {
        // Example: canvas 240x320 gives margin 8, width 160 and x 40.
        int margin = canvas.getWidth() / 30;
        // Two thirds of the canvas width.
        int dialogWidth = (canvas.getWidth() << 1) / 3;
        int dialogX = (canvas.getWidth() - dialogWidth) / 2;
        // The start height of half the canvas is replaced once the real height is known.
        TitledWindow dialog = new TitledWindow(dialogX, canvas.getHeight() / 4, dialogWidth, canvas.getHeight() / 2);
        dialog.setTitle(title);
        TextBlock promptLine = new TextBlock(prompt, dialog.getContentWidth() - (margin << 1), false);
        promptLine.setX(margin + 8);
        promptLine.setY(40);
        promptLine.setColor(0xFFFFFF);
        int fieldHeight;
        // Input types 0 and 1 use a NumberField, others a text field.
        if (inputType != 0 && inputType != 1) {
            numberInput = null;
            textInput = new TextInputItem("", maxLength, dialog.getContentWidth() - (margin << 1), canvas);
            textInput.setX(margin + 8);
            textInput.setY(40 + promptLine.getHeight());
            fieldHeight = textInput.getHeight();
        } else {
            // Number fields use the same width as text fields.
            numberInput = new NumberField("", maxLength, dialog.getContentWidth() - (margin << 1), canvas);
            numberInput.setX(margin + 8);
            numberInput.setY(40 + promptLine.getHeight());
            fieldHeight = numberInput.getHeight();
            // Type 0 allows input mode 2 only.
            if (inputType == 0) {
                numberInput.setInputModes(new int[]{2});
            }
        }
        // OK sends 0, cancel 1, both with the request id.
        SlotNameHandler listener = new SlotNameHandler(this, requestId);
        Button okButton = new Button(okLabel, listener, 0);
        Button cancelButton = new Button(cancelLabel, listener, 1);
        // The buttons sit under the field, two buttons in one row.
        ComponentGroup buttons = new ComponentGroup(margin + 8, 40 + promptLine.getHeight() + fieldHeight,
                dialog.getContentWidth() - (margin << 1), okButton.getHeight() << 1);
        buttons.setLayout(new GridLayout(1, 2));
        buttons.addChild(okButton);
        buttons.addChild(cancelButton);
        dialog.setBackgroundColor(-1);
        dialog.setFrameColor(-1);
        // The final height is 48 plus prompt, field and buttons.
        dialog.setHeight(48 + promptLine.getHeight() + fieldHeight + buttons.getHeight());
        // The dialog is centred again on the final height.
        dialog.setY((canvas.getHeight() - dialog.getHeight()) / 2);
        dialog.addChild(promptLine);
        if (numberInput != null) {
            dialog.addChild(numberInput);
        } else {
            dialog.addChild(textInput);
        }
        dialog.addChild(buttons);
        dialog.layoutChildren();
        pushScreen(dialog);
    }

    /** Requests details for every positive id that the local database does not know yet. */
    private void requestMissingDetails(long[] ids) {
        int count = 0;
        // Sized for the worst case.
        long[] missing = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Example: ids [5,0,9,-1] with 9 known send [5].
            if (ids[i] > 0L && !Database.instance.hasDetail(ids[i])) {
                missing[count++] = ids[i];
            }
        }
        // Nothing is sent when no id is missing.
        if (count > 0) {
            long[] request = new long[count];
            System.arraycopy(missing, 0, request, 0, count);
            canvas.send(Protocol.requestItemDetails(request), false);
        }
    }

    /**
     * Taps go to an open window first; unhandled taps on the bottom bar act as soft keys. In play,
     * taps hit shortcuts, fire, the soft key areas, the top corners or the map.
     */
    public final boolean onPointerPressed(int x, int y) {
        // The window's onPointerMoved gets the tap first.
        if (currentScreen != null && currentScreen.onPointerMoved(x, y)) {
            return true;
        }
        // The soft key bar is handled only while a window is open.
        if (currentScreen != null) {
            // taps on the soft key bar act as the left and right soft keys
            if (y > canvas.getHeight() - TitledWindow.footerHeight) {
                // Left part presses -6 down and up.
                if (x < TitledWindow.softKeyWidth) {
                    // A full press and release pair is sent.
                    currentScreen.setKeyState(-6, 1, true);
                    currentScreen.setKeyState(-6, 0, true);
                    // The tapped area flashes.
                    canvas.flash(0, canvas.getHeight() - TitledWindow.footerHeight,
                            TitledWindow.softKeyWidth, TitledWindow.footerHeight);
                } else if (x > canvas.getWidth() - TitledWindow.softKeyWidth) {
                    currentScreen.setKeyState(-7, 1, true);
                    currentScreen.setKeyState(-7, 0, true);
                    canvas.flash(canvas.getWidth() - TitledWindow.softKeyWidth,
                            canvas.getHeight() - TitledWindow.footerHeight, TitledWindow.softKeyWidth,
                            TitledWindow.footerHeight);
                }
            }
        } else if (inGame && battleMap != null) {
            int shortcut;
            // A shortcut hit is 0-based.
            if ((shortcut = StatusBar.hitShortcut(x, y)) >= 0) {
                // Shortcut slots are 0-based. Adding KEY_NUM1 maps them to the key codes of '1' to
                // '9', e.g. slot 0 to KEY_NUM1.
                handleKeyPressed(shortcut + GameControl.KEY_NUM1);
                new StringBuffer().append("pointer 快捷键:").append(shortcut + 1).toString();
                return true;
            }
            // The fire button acts as key -5.
            if (StatusBar.hitFireButton(x, y)) {
                onKeyPressed(-5);
                return true;
            }
            int height = canvas.getHeight();
            // The bottom soft key areas open the two menus.
            if (y < height && y > height - StatusBar.softKeyHeight) {
                if (x < StatusBar.softKeyWidth) {
                    canvas.flash(0, height - StatusBar.softKeyHeight, StatusBar.softKeyWidth,
                            StatusBar.softKeyHeight);
                    Window menu = buildMainMenu();
                    pushScreen(menu);
                    return true;
                }
                if (x > canvas.getWidth() - StatusBar.softKeyWidth) {
                    canvas.flash(canvas.getWidth() - StatusBar.softKeyWidth,
                            height - StatusBar.softKeyHeight, StatusBar.softKeyWidth, StatusBar.softKeyHeight);
                    Window menu = buildSpecialKeysMenu();
                    pushScreen(menu);
                    return true;
                }
            }
            // Top-right corner tap.
            if (y < StatusBar.cornerSize && x > canvas.getWidth() - StatusBar.cornerSize) {
                canvas.flash(canvas.getWidth() - StatusBar.cornerSize, 0, StatusBar.cornerSize,
                        StatusBar.cornerSize);
                // A corner tap acts as the 0 key.
                handleKeyPressed(GameControl.KEY_NUM0);
                return true;
            }
            // The top-left 40x24 area opens the player's own info window.
            if (x < 40 && y < 24) {
                PlayerInfoWindow infoWindow = new PlayerInfoWindow(player, true, 0);
                pushScreen(infoWindow);
                // The player's info is requested after the window opens.
                canvas.send(Protocol.requestPlayerInfo(), false);
                canvas.flash(0, 0, 40, 24);
                return true;
            }
            // A map hit of 1 selects the target, unless the player is busy.
            if (1 == battleMap.hitTest(x, y) && !player.isBusy()) {
                handleTargetSelection();
            }
        }
        // Every tap counts as handled.
        return true;
    }

    /**
     * Drag goes to the window; true either way.
     */
    public final boolean onPointerDragged(int x, int y) {
        if (currentScreen != null && currentScreen.onPointerDragged(x, y)) {
            return true;
        }
        return true;
    }

    /**
     * The release is passed to the window's onPointerPressed.
     */
    public final boolean onPointerReleased(int x, int y) {
        if (currentScreen != null) {
            // Without a window, nothing happens.
            currentScreen.onPointerPressed(x, y);
        }
        return true;
    }

    /**
     * Fills the three clan storages, then updates the open clan warehouse or opens a new one with
     * the funds and page data.
     */
    public final void handleClanWarehouse(long[] itemIds1, long[] itemIds2, long[] itemIds3, int[] counts1,
            int[] counts2, int[] counts3, long clanFunds, int currentPage, int totalPages) {
        // The detail cache is cleared first.
        DetailCache.cache.clear();
        long[][] itemIds = new long[3][];
        itemIds[0] = itemIds1;
        itemIds[1] = itemIds2;
        itemIds[2] = itemIds3;
        int[][] counts = new int[3][];
        counts[0] = counts1;
        counts[1] = counts2;
        counts[2] = counts3;
        // The player must have at least three storages.
        SlotList[] storages = player.getClanStorages();
        for (int i = 0; i < itemIds.length; i++) {
            // Each storage is resized to its list first.
            storages[i].resize(itemIds[i].length);
            requestMissingDetails(itemIds[i]);
            for (int j = 0; j < itemIds[i].length; j++) {
                long itemId;
                // Negative ids empty a slot; 0 fills one.
                if ((itemId = itemIds[i][j]) >= 0L) {
                    storages[i].setSlot(j, itemId, (short) counts[i][j]);
                } else {
                    storages[i].clearSlot(j);
                }
            }
        }
        // Found by title.
        Window shown = findScreen("Клан Склад");
        // An open window without its item menu is replaced by a new one.
        if (shown instanceof WarehouseWindow && ((WarehouseWindow) shown).itemMenu != null) {
            WarehouseWindow warehouse = (WarehouseWindow) shown;
            // The window shows the storage selected in it.
            warehouse.itemMenu.setItems(storages[warehouse.selectedSlot]);
            warehouse.clanFunds = clanFunds;
            warehouse.fundsLabel.setText("Средство клана:" + warehouse.clanFunds);
        } else {
            // Mode 1 is the clan warehouse.
            WarehouseWindow warehouse = new WarehouseWindow(player, canvas, (byte) 1);
            warehouse.clanFunds = clanFunds;
            warehouse.pageOffset = currentPage;
            warehouse.pageCount = totalPages;
            warehouse.fundsLabel.setText("Средство клана:" + warehouse.clanFunds);
            // Initialised after the fields are set.
            warehouse.initialize();
            pushScreen(warehouse);
        }
    }

    // Mode 0 appends the key/value pair; any other mode removes the last matching pair.
    public final void updateShortPairs(byte mode, short[] keys, short[] values) {
        // Without a session player nothing changes.
        Hero hero;
        // The table is read from the session's player.
        if ((hero = session.getPlayer()) != null) {
            if (mode == 0) {
                ShortPairTable table = hero.pairTable;
                // Mode 0 grows both arrays by one and puts the new pair last.
                short[][] newKeys = new short[table.keys.length + 1][];
                short[][] newValues = new short[table.values.length + 1][];
                for (int i = 0; i < table.keys.length; i++) {
                    newKeys[i] = table.keys[i];
                }
                // The passed arrays are stored as they are.
                newKeys[table.keys.length] = keys;
                for (int i = 0; i < table.values.length; i++) {
                    newValues[i] = table.values[i];
                }
                newValues[table.values.length] = values;
                table.keys = newKeys;
                table.values = newValues;
                return;
            }

            ShortPairTable table = hero.pairTable;
            int found = -1;
            // Searches from the end, so the last matching pair is removed.
            for (int i = table.keys.length - 1; i >= 0; i--) {
                // Only pairs of the same length can match.
                if (table.keys[i].length == keys.length) {
                    int matches = 1;
                    for (int j = 0; j < keys.length; j++) {
                        // Every key and value must be equal at each position.
                        if (keys[j] != table.keys[i][j] || values[j] != table.values[i][j]) {
                            matches = 0;
                            break;
                        }
                    }
                    if (matches == 1) {
                        found = i;
                        break;
                    }
                }
            }

            // No match changes nothing.
            if (found >= 0) {
                short[][] newKeys = new short[table.keys.length - 1][];
                short[][] newValues = new short[table.values.length - 1][];
                for (int i = 0; i < found; i++) {
                    newKeys[i] = table.keys[i];
                }
                // Later pairs move down one place.
                for (int i = found; i < newKeys.length; i++) {
                    newKeys[i] = table.keys[i + 1];
                }
                for (int i = 0; i < found; i++) {
                    newValues[i] = table.values[i];
                }
                for (int i = found; i < newValues.length; i++) {
                    newValues[i] = table.values[i + 1];
                }
                // Keys and values are replaced together.
                table.keys = newKeys;
                table.values = newValues;
            }
            return;
        }
    }

    /**
     * Fills an open paged list with entries, five per page.
     */
    public final void showPagedList(int total, String[] entries) {
        // Only a head window of that class is used.
        if (currentScreen != null && currentScreen instanceof PagedListWindow && entries != null && total > 0) {
            // Five entries per page.
            ((PagedListWindow) currentScreen).pageCount = total / 5;
            // Example: 12 entries give 2 full pages plus 1, so 3.
            if (total % 5 != 0) {
                ((PagedListWindow) currentScreen).pageCount++;
            }
            ((PagedListWindow) currentScreen).entries = entries;
            ((PagedListWindow) currentScreen).refresh();
            ((PagedListWindow) currentScreen).showPage(((PagedListWindow) currentScreen).getCurrentPage());
        }
    }

    /**
     * Sets the cooldown state of a skill on the session's player.
     */
    public final void handleSkillCooldownModify(int playerId, short skillId, byte type, long duration) {
        Hero target;
        if ((target = session.getPlayer()) == null) {
            new StringBuffer()
                    .append("handle_SKILL_CD_MODIFY_REQ:\u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d \u0438\u0433\u0440\u043e\u043a\u043e\u0432+")
                    .append(playerId).toString();
            return;
        }
        // The start time is the game clock.
        target.skillCaster.setState(skillId, type, IoUtils.getTime(), duration);
    }

    /**
     * Stored in the session's notice list.
     */
    public final void addNotice(String text, long time, byte type) {
        session.notices.add(text, time, type);
    }

    /**
     * Splits the rows, stores the flags and opens a menu of the titles.
     */
    public final void showTopList(String[] titles, String[] rows, byte[] topFlags) {
        // Each row is split on ':'.
        topRows = new String[rows.length][];
        for (int i = 0; i < topRows.length; i++) {
            topRows[i] = UiDraw.splitString(rows[i], ":");
        }
        this.topFlags = topFlags;
        // topList is built separately from the menu that is shown.
        topList = new ChoiceList(0, 0, titles);
        topList.setX(8);
        topList.setY(40);
        topList.setCircular(true);
        topList.prepare();
        // The 20 extra pixels are added to the width as laid out, so this line must stay after
        // prepare.
        topList.setWidth(topList.getWidth() + 20);
        // The menu's selection goes to RankSelectHandler.
        Window menu = createListMenu("\u0422\u043e\u043f", titles, new RankSelectHandler(this));
        pushScreen(menu);
    }

    /**
     * Pushes a billboard for the selected top list.
     */
    public final void showRankList(String[] columns, String[] names, long[] ids, String[] values, long[] valueIds,
            int[] ranks, int ownRank) {
        // An empty name list shows a message box instead of the billboard. With selectedTopFlag 0,
        // details for valueIds are requested after the billboard is pushed.
        if (names.length > 0) {
            BillboardWindow billboard = new BillboardWindow(player, canvas, columns, selectedTopTitle, selectedTopFlag, names, ids,
                    values, valueIds, ranks, ownRank);
            pushScreen(billboard);
            if (selectedTopFlag == 0) {
                requestMissingDetails(valueIds);
            }
            return;
        }
        pushScreen(new AlertWindow("\u0421\u043f\u0438\u0441\u043e\u043a \u043d\u0435\u0442 \u0434\u0430\u043d\u043d\u044b\u0445!"));
    }

    /**
     * Builds the recharge window in mode 0 with channel lists and choice tables.
     */
    public final void showChargeChannels(String[] channelNames, byte[] channelTypes, String[] channelDescriptions,
            String[] amountOptions, String[] extraOptions) {
        ChargeWindow chargeWindow;
        (chargeWindow = new ChargeWindow("\u041f\u0435\u0440\u0435\u0437\u0430\u0440\u044f\u0434\u043a\u0430", canvas, (byte) 0,
                player.getAccountName(), GameControl.channel,
                "\u6f5c\u9f99 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442")).channelNames = channelNames;
        chargeWindow.channelTypes = channelTypes;
        chargeWindow.channelDescriptions = channelDescriptions;
        chargeWindow.amountOptions = amountOptions;
        // Each amount choice list starts with a prompt entry.
        chargeWindow.amountChoices = new String[chargeWindow.amountOptions.length][];
        for (int i = 0; i < chargeWindow.amountOptions.length; i++) {
            String[] parts = UiDraw.splitString(chargeWindow.amountOptions[i], ":");
            // One entry longer than the parts.
            chargeWindow.amountChoices[i] = new String[parts.length + 1];
            chargeWindow.amountChoices[i][0] = "\u0412\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u0441\u0443\u043c\u043c\u0443";
            // Example: "10:20:50" gives [prompt, "10", "20", "50"].
            System.arraycopy(parts, 0, chargeWindow.amountChoices[i], 1, chargeWindow.amountChoices[i].length - 1);
        }
        chargeWindow.extraOptions = extraOptions;
        // Extra choice lists start with an empty string.
        chargeWindow.extraChoices = new String[chargeWindow.extraOptions.length][];
        for (int i = 0; i < chargeWindow.extraOptions.length; i++) {
            String[] parts = UiDraw.splitString(chargeWindow.extraOptions[i], ":");
            chargeWindow.extraChoices[i] = new String[parts.length + 1];
            // The first entry is an empty string.
            chargeWindow.extraChoices[i][0] = "";
            System.arraycopy(parts, 0, chargeWindow.extraChoices[i], 1, chargeWindow.extraChoices[i].length - 1);
        }
        // The choices are set up before the layout is built.
        chargeWindow.initChoices();
        chargeWindow.buildLayout();
        pushScreen(chargeWindow);
    }

    /**
     * Builds the recharge window in mode 2 with card and SMS data.
     */
    public final void showChargeCards(String[] cardTypes, String[] cardNames, int[] cardIds, String[] cardValues,
            String[] smsTypes, String[] smsNames, int[] smsIds, int minAmount, int maxAmount, int stepAmount,
            String[] hints, String[] notes) {
        ChargeWindow chargeWindow;
        (chargeWindow = new ChargeWindow("\u041f\u0435\u0440\u0435\u0437\u0430\u0440\u044f\u0434\u043a\u0430", canvas, (byte) 2,
                player.getAccountName(), GameControl.channel,
                "\u6f5c\u9f99 \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442")).cardTypes = cardTypes;
        chargeWindow.cardNames = cardNames;
        chargeWindow.cardIds = cardIds;
        // Each card value list is split on ':'.
        chargeWindow.cardValueTable = new String[cardValues.length][];
        for (int i = 0; i < chargeWindow.cardValueTable.length; i++) {
            String[] parts = UiDraw.splitString(cardValues[i], ":");
            chargeWindow.cardValueTable[i] = new String[parts.length];
            for (int j = 0; j < parts.length; j++) {
                // Values arrive in hundredths.
                chargeWindow.cardValueTable[i][j] = new StringBuffer().append("").append(Integer.parseInt(parts[j]) / 100).toString();
                new StringBuffer().append("value ").append(i).append(" ").append(j).append("=")
                        .append(chargeWindow.cardValueTable[i][j]).toString();
            }
        }
        chargeWindow.smsTypes = smsTypes;
        chargeWindow.smsNames = smsNames;
        chargeWindow.smsIds = smsIds;
        // Integer division: 150 becomes 1.
        chargeWindow.minAmount = minAmount / 100;
        chargeWindow.stepAmount = stepAmount / 100;
        chargeWindow.maxAmount = maxAmount / 100;
        chargeWindow.hints = hints;
        chargeWindow.notes = notes;
        chargeWindow.initChoices();
        chargeWindow.buildLayout();
        pushScreen(chargeWindow);
    }

    /**
     * Without an invite code it shows a failure text, with the account details when a server is
     * given. With a code it sends an SMS. The text goes to the recommend window when open,
     * otherwise to an alert.
     */
    public final void handleRecommendResult(String target, String messagePrefix, String inviteCode, String serverName,
            String accountName, String roleName, byte race) {
        String title = "\u0411\u043b\u0430\u0433\u043e\u0434\u0430\u0440\u0438\u043c \u0412\u0430\u0441 \u0437\u0430 \u0443\u0447\u0430\u0441\u0442\u0438\u0435";
        String message;
        // An empty invite code means no SMS.
        if (inviteCode.length() <= 0) {
            // The server name decides the long form.
            if (serverName.length() <= 0) {
                message = "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c!";
            } else {
                StringBuffer buffer;
                (buffer = new StringBuffer(100))
                        .append("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u043d\u0435 \u0443\u0434\u0430\u043b\u0430\u0441\u044c! \u0412\u0430\u0448\u0438 \u0434\u0440\u0443\u0437\u044c\u044f \u0432\u0441\u0442\u0443\u043f\u0438\u043b Qianlong \u041e\u043d\u043b\u0430\u0439\u043d \u0438\u0433\u0440\u044b.\u2029 \u0441\u0447\u0435\u0442:");
                buffer.append(accountName);
                buffer.append("\u0421\u0435\u0440\u0432\u0435\u0440\":");
                buffer.append(serverName);
                // The role and race are added only when a role name is given.
                if (roleName.length() > 0) {
                    buffer.append("\u041f\u0435\u0440\u0441:");
                    buffer.append(roleName);
                    // The race is added only when the index is inside Fonts.raceNames.
                    if (race >= 0 && race < Fonts.raceNames.length) {
                        buffer.append("\u0420\u0430\u0441\u0430:");
                        buffer.append(Fonts.raceNames[race]);
                    }
                }
                message = buffer.toString();
            }
        } else {
            // The SMS goes to the target with the prefix and the code.
            SmsSender sender;
            (sender = new SmsSender(target,
                    new StringBuffer().append(messagePrefix)
                    .append("\u042f \u0438\u0433\u0440\u0430\u043b \u0418\u043d\u0442\u0435\u0440\u043d\u0435\u0442\u3011 \u3010Qianlong, \u0442\u044b \u0441\u043a\u043e\u0440\u043e?")
                    .append(inviteCode).toString(), 1, 0, false)).start();
            message = "\u0414\u0440\u0443\u0437\u044c\u044f \u0432\u0441\u0435\u043c \u043c\u0438\u0440\u0435.";
        }
        RecommendWindow recommendWindow;
        // Without the window, an alert shows the result.
        if ((recommendWindow = (RecommendWindow) findScreen("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c")) == null) {
            AlertWindow box;
            (box = new AlertWindow(title, true)).setText(message);
            // Same timeout value as the reconnect alert in tick.
            box.setTimeout(-2);
            pushScreen(box);
            return;
        }
        // The window shows the result itself.
        recommendWindow.showResult(title, message);
    }

    /**
     * Mode 0 asks a question with buttons 70 and 53; other modes show nothing.
     */
    public final void handleSmsBindResult(String message, byte mode) {
        // Only mode 0 shows the question.
        if (mode == 0) {
            AlertWindow box;
            (box = new AlertWindow(message, 2)).setButtons(new Button("\u662f", this, 70));
            box.setButtons(new Button("\u041d\u0435\u0442", this, 53));
            // Focus starts on the first button.
            box.setFocusIndex(0);
            pushScreen(box);
            return;
        }
        new StringBuffer()
                .append("PlayingModule SMS_BIND_RES \u043d\u0435 \u0440\u0430\u0441\u0441\u043c\u0430\u0442\u0440\u0438\u0432\u0430\u044e\u0442\u0441\u044f:")
                .append(message).append(",mode=").append(mode).toString();
    }

    /**
     * Sizes the view to the canvas and lays out the loading box again; errors are logged.
     */
    public final void onLayoutChanged() {
        try {
            if (battleMap != null) {
                // The view gets the canvas size and the player's screen position, with Y raised by
                // heightOffset.
                battleMap.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                battleMap.setViewport(player.getX(), player.getY() - player.heightOffset);
            }
            // The loading box exists only before play.
            if (messageBox != null) {
                messageBox.relayout();
            }
            return;
        } catch (Throwable e) {
            IoUtils.logError(e, "PM onLayoutChanged");
            return;
        }
    }

    /**
     * The status goes to the local player whatever playerId is.
     */
    public final void updatePlayerStatus(long playerId, short status) {
        if (player != null) {
            player.setStatus(status);
        }
    }

    /**
     * A non-zero code shows the disconnect dialog. Code 0 reconnects in play, or shows a message
     * whose OK returns to the account screen.
     */
    public final void handleDisconnect(byte code, String message) {
        // Any non-zero code uses the disconnect dialog.
        if (code != 0) {
            showDisconnectDialog(message);
            return;
        }
        // An empty message gets a default text.
        if (message.length() <= 0) {
            message = "\u0427\u0442\u043e\u0431\u044b \u043d\u0430\u0439\u0442\u0438 \u0441\u0438\u0433\u043d\u0430\u043b \u0432 \u0441\u0435\u0442\u0438!";
        }
        // 51 closes every window; 61 returns to the account screen.
        int command = 51;
        // The map's units are released before the reconnect request is sent (the view stays: its
        // OK, command 51, goes back to the game). Outside a game, the message gets extra text and
        // the button uses the other command.
        if (battleMap != null && inGame) {
            resetState();
            // Sent with the player id, map name and the fixed client string.
            canvas.send(Protocol.createReconnect(player.getId(), currentMapName, "WDJNBBUF240x320"), true);
        } else {
            message = new StringBuffer().append(message)
                    .append("\u041d\u0430 \u043a\u0430\u0440\u0442\u0443 \u043d\u0435 \u0432\u043e\u0437\u0432\u0440\u0430\u0449\u0430\u0435\u0442 \u0441\u043f\u0438\u0441\u043e\u043a \u043f\u0435\u0440\u0441\u043e\u0432.")
                    .toString();
            // Outside play the button returns to the account screen.
            command = 61;
        }
        AlertWindow box;
        (box = new AlertWindow(message, 1)).setButtons(new Button("\u041e\u043a\u0435\u0439", this, command));
        // The title lets the alert pass a ConnectingScreen, and makes tick skip heartbeats while
        // it is open.
        pushScreen(box, "RECONNECTING");
    }

    /**
     * Groups contacts by group name and stores the groups in the session, only while the character
     * window is open.
     */
    public final void setContacts(Contact[] contacts) {
        PlayerInfoWindow infoWindow;
        if ((infoWindow = (PlayerInfoWindow) findScreen("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043f\u0435\u0440\u0441\u043e\u043d\u0430\u0436\u0430"))
                != null) {
            // Group the contacts by their group name.
            Hashtable groups = new Hashtable(contacts.length << 1);
            for (int i = 0; i < contacts.length; i++) {
                Contact group;
                // The first contact of each name creates its group.
                if ((group = (Contact) groups.get(contacts[i].getGroupName())) == null) {
                    (group = new Contact()).setGroup(true);
                    group.setName(contacts[i].getGroupName());
                    groups.put(contacts[i].getGroupName(), group);
                }
                group.getMembers().addElement(contacts[i]);
            }
            // The group order follows the Hashtable's enumeration, not the input order.
            Vector list = new Vector();
            Enumeration elements = groups.elements();
            while (elements.hasMoreElements()) {
                list.addElement(elements.nextElement());
            }
            // Copied into an exact-size array.
            Contact[] grouped = new Contact[list.size()];
            list.copyInto(grouped);
            // Stored in the session's titles.
            session.titles = grouped;
            infoWindow.refreshItems(player.getId());
        }
    }

    /**
     * Sets the icon on every contact with the id, whether at top level or inside a group.
     */
    public final void updateContactIcon(int contactId, String iconName) {
        ItemIcon icon = ImageCache.load(iconName);
        Contact[] contacts;
        // Without titles nothing changes.
        if ((contacts = (Contact[]) session.titles) != null) {
            for (int i = 0; i < contacts.length; i++) {
                // A top-level match gets the icon in both places.
                if (contacts[i].getId() == contactId) {
                    contacts[i].setIcon(icon);
                    ImageCache.icons.put(contacts[i], icon);
                } else if (contacts[i].isGroup()) {
                    // Each member of a group with the id gets the icon.
                    for (int j = 0; j < contacts[i].getMembers().size(); j++) {
                        Contact member;
                        if ((member = (Contact) contacts[i].getMembers().elementAt(j)).getId() == contactId) {
                            member.setIcon(icon);
                            ImageCache.icons.put(member, icon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Package-level accessors for the module's private state.
     */
    static MapModel getCurrentScene(PlayingModule module) {
        return module.currentScene;
    }

    /**
     * Creates the box when needed.
     */
    static MessageBox getMessageBox(PlayingModule module) {
        return module.getMessageBox();
    }

    /**
     * The value argument is not used, and 0 is returned.
     */
    static int clearWorldBuildingImagesLoaded(PlayingModule module, int value) {
        module.worldBuildingImagesLoaded = 0;
        return 0;
    }

    /**
     * The value argument is not used, and 0 is returned.
     */
    static int clearWorldLandImagesLoaded(PlayingModule module, int value) {
        module.worldLandImagesLoaded = 0;
        return 0;
    }

    /**
     * Returns the value it stored.
     */
    static int setWorldLandImageTotal(PlayingModule module, int worldLandImageTotal) {
        module.worldLandImageTotal = worldLandImageTotal;
        return worldLandImageTotal;
    }

    /**
     * Returns the value it stored.
     */
    static int setWorldBuildingImageTotal(PlayingModule module, int worldBuildingImageTotal) {
        module.worldBuildingImageTotal = worldBuildingImageTotal;
        return worldBuildingImageTotal;
    }

    static int getWorldLandImagesLoaded(PlayingModule module) {
        return module.worldLandImagesLoaded;
    }

    static int getWorldBuildingImageTotal(PlayingModule module) {
        return module.worldBuildingImageTotal;
    }

    static int getWorldBuildingImagesLoaded(PlayingModule module) {
        return module.worldBuildingImagesLoaded;
    }

    static String getCurrentMapName(PlayingModule module) {
        return module.currentMapName;
    }

    /**
     * Same as the private loadGameMap.
     */
    static void loadGameMap(PlayingModule module, String text) {
        module.loadGameMap(text);
    }

    static int getWorldLandImageTotal(PlayingModule module) {
        return module.worldLandImageTotal;
    }

    static GameControl getCanvas(PlayingModule module) {
        return module.canvas;
    }

    /**
     * The flag is not used.
     */
    static void reconnectToAccountScreen(PlayingModule module, boolean flag) {
        module.reconnectToAccountScreen();
    }

    static GameSession getSession(PlayingModule module) {
        return module.session;
    }

    /**
     * The value argument is ignored here as well, and this one and clearBuildingImagesLoaded always return 0.
     */
    static int clearLandImagesLoaded(PlayingModule module, int value) {
        module.landImagesLoaded = 0;
        return 0;
    }

    static int setLandImageTotal(PlayingModule module, int landImageTotal) {
        module.landImageTotal = landImageTotal;
        return landImageTotal;
    }

    static int clearBuildingImagesLoaded(PlayingModule module, int value) {
        module.buildingImagesLoaded = 0;
        return 0;
    }

    static int setBuildingImageTotal(PlayingModule module, int buildingImageTotal) {
        module.buildingImageTotal = buildingImageTotal;
        return buildingImageTotal;
    }

    static int getLandImageTotal(PlayingModule module) {
        return module.landImageTotal;
    }

    static int getBuildingImageTotal(PlayingModule module) {
        return module.buildingImageTotal;
    }

    static Hero getPlayer(PlayingModule module) {
        return module.player;
    }

    static Window getCurrentScreen(PlayingModule module) {
        return module.currentScreen;
    }

    /**
     * Builds the clan creation dialog: a label and a 6-character name field, centred, with the
     * soft keys sending 0 and 1 to ClanNameHandler.
     */
    static Window buildClanDialog(PlayingModule module) {
        TitledWindow dialog = new TitledWindow("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u043a\u043b\u0430\u043d");
        // Under 240 px the dialog takes 90% of the width, else 75%. Example: 176 gives 158.
        if (module.canvas.getWidth() < 240) {
            dialog.setWidth(module.canvas.getWidth() * 9 / 10);
        } else {
            dialog.setWidth(module.canvas.getWidth() * 3 / 4);
        }
        Label label;
        (label = new Label(" \u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435 \u043a\u043b\u0430\u043d\u0430:")).setX(8);
        label.setY(40);
        dialog.addChild(label);
        TextInputItem nameInput;
        (nameInput = new TextInputItem("", 6, module.canvas.getWidth(), module.canvas)).setWidth((dialog.getWidth() << 1) / 3);
        // Under 240 px the field takes 4/5 of the dialog instead of 2/3.
        if (module.canvas.getWidth() < 240) {
            nameInput.setWidth((dialog.getWidth() << 2) / 5);
        }
        nameInput.setX(8);
        nameInput.setY(40 + label.getHeight());
        dialog.addChild(nameInput);
        dialog.setFocus(nameInput);
        // The handler gets the field and the dialog.
        ClanNameHandler handler = new ClanNameHandler(module, nameInput, dialog);
        // -6 sends 0 and -7 sends 1.
        dialog.addHandler(-6, new Button("", handler, 0));
        dialog.addHandler(-7, new Button("", handler, 1));
        // The height adds room for the title, label and two field heights.
        dialog.setHeight(48 + TitledWindow.titleHeight + label.getHeight() + (nameInput.getHeight() << 1));
        // Center the dialog on the canvas.
        dialog.setX((module.canvas.getWidth() - dialog.getWidth()) / 2);
        dialog.setY((module.canvas.getHeight() - dialog.getHeight()) / 2);
        return dialog;
    }

    /**
     * False with an alert while the player is in an unfinished war; true otherwise.
     */
    static boolean canLeaveWar(PlayingModule module) {
        // Both war flags are checked.
        if (module.player.isInWar() && !module.player.isWarOver()) {
            module.pushScreen(new AlertWindow("\u0421\u043e\u0441\u0442\u043e\u044f\u043d\u0438\u0435 \u0432\u043e\u0439\u043d\u044b, \u043d\u0435 \u0432 \u0441\u0438\u043b\u0430\u0445 \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0438\u0433\u0440\u044b.",
                    true));
            return false;
        }
        return true;
    }

    /**
     * Package access to returnToAccountScreen.
     */
    static void returnToAccountScreen(PlayingModule module) {
        module.returnToAccountScreen();
    }

    /**
     * Package access to resetAllState.
     */
    static void resetAllState(PlayingModule module) {
        module.resetAllState();
    }

    /**
     * The window argument is ignored; currentScreen is always cleared and null is returned.
     */
    static Window closeAllScreens(PlayingModule module, Window window) {
        module.currentScreen = null;
        return null;
    }

    /**
     * Returns the target stack built in the constructor.
     */
    static TargetStack getTargetStack(PlayingModule module) {
        return module.targetStack;
    }

    /**
     * May be null when the last input dialog used a text field.
     */
    static NumberField getNumberInput(PlayingModule module) {
        return module.numberInput;
    }

    static TextInputItem getTextInput(PlayingModule module) {
        return module.textInput;
    }
}
