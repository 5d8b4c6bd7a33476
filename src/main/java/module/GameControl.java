/*
 * Hosts the game on a full-screen MIDP canvas: it routes key and pointer input, paints and ticks
 * the current CanvasScreen, and owns the network layers and the sounds. A run loop on its own
 * thread ticks about every 100 ms, dispatches queued server messages to the BaseScreen, repaints,
 * and, once state reaches 2, stops the layers and either starts a PlatformLauncher or destroys the
 * MIDlet. Layers deliver messages through handleMessage; most are queued in messageLog under its
 * own lock and drained by tick. Input handlers and tick share the canvas lock, so they never
 * overlap.
 */
package module;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.SoundPlayer;
import unnamed.Window;
import unnamed.AlertWindow;
import unnamed.MessageSink;
import unnamed.ChatModel;
import unnamed.EffectBase;
import unnamed.WhiteListListener;
import unnamed.CanvasScreen;
import unnamed.ConnectionListener;
import unnamed.RecordStorage;
import unnamed.Layer;
import unnamed.Fonts;
import unnamed.Protocol;
import unnamed.ItemFactory;
import unnamed.StatusBar;
import unnamed.BaseScreen;
import unnamed.Hero;
import unnamed.Message;
import unnamed.IoUtils;
import unnamed.MessageLog;
import unnamed.Combatant;
import unnamed.EffectRegistry;
import unnamed.TitledWindow;
import unnamed.SharedState;
import unnamed.TextRenderer;
import unnamed.UiDraw;
import unnamed.WhiteListLoader;

public final class GameControl extends Canvas
		implements MessageSink, WhiteListListener, Runnable, PlayerListener, unnamed.GameEvents {
	/**
	 * Opening either layer closes both, so normally only one of loginLayer and gameLayer is live;
	 * the run loop stops both again when it ends.
	 */
	private Layer loginLayer;
	private Layer gameLayer;
	/**
	 * Receiver of every dispatched server message; while it is null, dispatched and drained
	 * messages are dropped.
	 */
	private BaseScreen baseScreen;
	private ConnectionListener connectionListener;
	private MIDlet midlet;
	private CanvasScreen canvasScreen;
	/**
	 * Queue between the layer threads and the run loop; every add, poll and clear holds its own
	 * lock.
	 */
	private MessageLog messageLog = new MessageLog();
	/**
	 * Cached size, first read from the canvas after full-screen mode is set and refreshed by
	 * sizeChanged; getWidth and getHeight return these values rather than asking the canvas.
	 */
	private int width = 240;
	private int height = 320;

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	/**
	 * Flash state: flash records a box and a start time, and paint draws the box only if it paints
	 * within 500 ms of that time.
	 */
	private boolean flashing;
	private int flashX;
	private int flashY;
	private int flashW;
	private int flashH;
	private long flashStart;
	public static String platform = "";
	public static GameControl instance;

	public final void flash(int x, int y, int w, int h) {
		flashing = true;
		flashX = x;
		flashY = y;
		flashW = w;
		flashH = h;
		flashStart = System.currentTimeMillis();
	}

	/**
	 * Volume passed to every play call.
	 */
	private static int playVolume = 80;

	/**
	 * Sound players keyed by the id given to loadSound; playSound looks them up by the same key.
	 */
	private Hashtable sounds = new Hashtable(20);
	private SoundPlayer currentSound = null;
	public static String channel = "";
	/**
	 * Set only when the exit notice is accepted; after the run loop ends it decides between
	 * starting PlatformLauncher and destroying the MIDlet.
	 */
	public String pendingUrl = null;

	/**
	 * Start of the current tick period; run advances it by each measured tick length.
	 */
	private long lastTick;

	/**
	 * 0 is running and shown, 1 hidden, 3 exit notice on screen, 2 leave the run loop; only 0 and
	 * 3 repaint.
	 */
	private byte state = 0;
	/**
	 * Set by showNotify, so the first input after the canvas returns is swallowed; the next paint
	 * clears it, so only events that arrive before that paint are lost.
	 */
	private boolean skipInput = false;

	/**
	 * Must run before anything reads the static instance, layout or sounds. Ends by showing the
	 * splash screen through setCanvasScreen.
	 */
	public GameControl(MIDlet midlet) {
		// Platform and channel are static, so later code reads them without an instance; a null
		// from either read is replaced by the text "null".
		platform = System.getProperty("microedition.platform");
		if ((channel = ItemFactory.readText(this, "/c.dat")) == null)
			channel = "null";
		System.out.println("channel= " + channel);
		if (platform == null)
			platform = "null";
		if (channel == null)
			channel = "studio";
		// Published before layout and sound loading, so helpers that reach the canvas through
		// these statics already see it.
		instance = this;
		Window.setCanvas(this);
		IoUtils.screen = this;
		this.midlet = midlet;
		ItemFactory.instance = new ItemFactory(1, EffectRegistry.instance);
		// Full-screen mode is set before the size is read, so updateLayout works from the
		// full-screen width and height.
		setFullScreenMode(true);
		width = super.getWidth();
		height = super.getHeight();
		updateLayout();

		// The menu track is loaded as music and the skill sound as a plain effect; a resource that
		// cannot be read leaves no entry under its key.
		loadSound("MAIN_MENU", "/0.mid", "audio/midi", true);
		loadSound("SKILL", "/fork.wav", "audio/x-wav", false);
		LoginModule.loadSettings();
		setCanvasScreen(new SplashScreen(this));
	}

	public final MIDlet getMidlet() {
		return midlet;
	}

	/**
	 * Lets the current screen release what it holds before the MIDlet goes away.
	 */
	public final void cleanup() {
		if (canvasScreen != null)
			canvasScreen.onHide();
		SharedState.getInstance();
	}

	protected final synchronized void keyPressed(int keyCode) {
		try {
			if (skipInput) {
				skipInput = false;
				return;
			}
			if (canvasScreen != null) {
				canvasScreen.onKeyPressed(keyCode);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	protected final synchronized void keyReleased(int keyCode) {
		try {
			if (skipInput) {
				skipInput = false;
				return;
			}
			int gameAction;
			// While the exit notice is up, the right soft key (-7) exits plainly, and fire or
			// GAME_A exits with pendingUrl set so that run starts PlatformLauncher; the screen
			// still receives the release afterwards.
			if (state == 3) {
				if (keyCode == -7)
					state = 2;
				else if ((gameAction = getGameAction(keyCode)) == FIRE || gameAction == GAME_A) {
					pendingUrl = "http://ql.studio.example/jump.jsp?ch=" + channel;
					state = 2;
				}
			}
			if (canvasScreen != null) {
				canvasScreen.onKeyReleased(keyCode);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected final synchronized void keyRepeated(int keyCode) {
		try {
			if (canvasScreen != null) {
				canvasScreen.onKeyRepeated(keyCode);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected final void paint(Graphics g) {
		try {
			UiDraw.resetGraphics(g);
			// State 3 replaces the screen with a black page of two centred lines above the footer
			// and two soft-key labels; in other states the current screen paints itself.
			if (state == 3) {
				String[] lines = { "Более интересной, официальных новостей", "Все ql.studio.example" };
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(0xffffff);
				// The first baseline sits one line above the middle of the area over the footer;
				// each further line moves down one line height plus 5 pixels.
				int y = (getHeight() - TitledWindow.footerHeight) / 2 - Fonts.lineHeight;
				for (int i = 0; i < lines.length; i++) {
					g.drawString(lines[i], getWidth() >> 1, y, Graphics.HCENTER | Graphics.BASELINE);
					y += Fonts.lineHeight + 5;
				}
				TitledWindow.drawSoftKey(g, 0, 0, getHeight() - TitledWindow.footerHeight, true);
				TitledWindow.drawSoftKey(g, 13, getWidth() - TitledWindow.softKeyWidth, getHeight() - TitledWindow.footerHeight, true);
			} else if (canvasScreen != null) {
				canvasScreen.paint(g);
			}

			// Drawn as a red box with an orange inner border; flashing is cleared right after, so
			// the box appears in one paint only.
			if (flashing && flashStart + 500L > System.currentTimeMillis()) {
				g.setClip(0, 0, getWidth(), getHeight());
				g.setColor(0xff0000);
				g.drawRect(flashX, flashY, flashW, flashH);
				g.setColor(0xf78508);
				g.drawRect(flashX + 1, flashY + 1, flashW - 2, flashH - 2);
				flashing = !flashing;
			}
			skipInput = false;
		} catch (Throwable t) {
			t.printStackTrace();
			IoUtils.logError(t, "GameControl paint");
		}
	}

	/**
	 * Passes every queued message to Protocol.dispatch before ticking the screen with dt, so the
	 * screen sees each server update before its tick. An exception in one message is logged and
	 * the remaining messages still run.
	 */
	private synchronized void tick(long dt) {

		while (!messageLog.isEmpty()) {
			Message msg;
			synchronized (messageLog) {
				msg = (Message) messageLog.poll();
			}
			if (baseScreen != null && msg != null)
				try {
					Protocol.dispatch(msg, baseScreen);
				} catch (Throwable t) {
					t.printStackTrace();
					IoUtils.logError(t, "GameControl tick handleMessage:0x" + msg);
				}
		}
		if (canvasScreen != null)
			canvasScreen.tick(dt);
	}

	/**
	 * A null listener is ignored. start runs before the swap, and the text renderer is reset for
	 * the new screen.
	 */
	public final void setCanvasScreen(CanvasScreen listener) {
		if (listener != null) {
			listener.start();
			TextRenderer.reset();
			canvasScreen = listener;
		}
	}

	public final CanvasScreen getCanvasScreen() {
		return canvasScreen;
	}

	/**
	 * canReturn true shows the exit notice (state 3) first; false makes the run loop end at its
	 * next check. Closing both layers can block for two 500 ms pauses, and the screen is dropped
	 * so that only the notice is painted.
	 */
	public final void finish(boolean canReturn) {
		if (canReturn)
			state = 3;
		else
			state = 2;
		closeLoginLayer();
		closeGameLayer();
		canvasScreen = null;
	}

	public final Layer getLayer() {
		return loginLayer;
	}

	public final Layer getGameLayer() {
		return gameLayer;
	}

	/**
	 * Uses the game connection only; with no game layer the message is dropped silently. sendLayer
	 * does the same for the login connection.
	 */
	public final void send(Message msg, boolean wait) {
		if (gameLayer != null)
			gameLayer.sendMessage(msg, wait);
	}

	public final void sendLayer(Message msg, boolean wait) {
		if (loginLayer != null)
			loginLayer.sendMessage(msg, wait);
	}

	/**
	 * The handler is detached first so replies stop reaching this canvas. Then a login-built
	 * message is queued without waiting, and the 500 ms sleep gives the layer time to send it
	 * before stop. The calling thread blocks for that pause.
	 */
	public final void closeLoginLayer() {
		if (loginLayer != null) {
			loginLayer.setMessage(null);
			Message msg = Protocol.buildLogin(GameLoader.timestamp, LoginModule.login, LoginModule.password,
					LoginModule.loginTicket);
			loginLayer.sendMessage(msg, false);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			loginLayer.stop();
			loginLayer = null;
		}
	}

	/**
	 * Same shutdown order as closeLoginLayer, applied to the game connection.
	 */
	public final void closeGameLayer() {
		if (gameLayer != null) {
			gameLayer.setMessage(null);
			Message msg = Protocol.buildLogin(GameLoader.timestamp, LoginModule.login, LoginModule.password,
					LoginModule.loginTicket);
			gameLayer.sendMessage(msg, false);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameLayer.stop();
			gameLayer = null;
		}
	}

	/**
	 * Opening either connection closes both, so at most one of loginLayer and gameLayer is live.
	 * Queued messages from the old connection are dropped so they are never dispatched after the
	 * switch.
	 */
	public final void openLoginLayer(String host, byte clientId, byte serverId) {
		closeLoginLayer();
		closeGameLayer();
		synchronized (messageLog) {
			messageLog.clear();
		}
		loginLayer = new Layer(clientId, host, serverId, this);
		loginLayer.start();
	}

	/**
	 * Same as openLoginLayer, but the new layer becomes gameLayer, which send and the other send
	 * helpers use.
	 */
	public final void openGameLayer(String host, byte clientId, byte serverId) {
		closeLoginLayer();
		closeGameLayer();
		synchronized (messageLog) {
			messageLog.clear();
		}
		gameLayer = new Layer(clientId, host, serverId, this);
		gameLayer.start();
	}

	public final void setBaseScreen(BaseScreen screen) {
		baseScreen = screen;
	}

	public final void setConnectionListener(ConnectionListener listener) {
		connectionListener = listener;
	}

	public final Display getDisplay() {
		return Display.getDisplay(midlet);
	}

	/**
	 * -6 is treated as fire so that the left soft key can confirm; codes the platform rejects give
	 * 0 instead of an exception.
	 */
	public final int getGameAction(int keyCode) {
		if (keyCode == -6) {
			return FIRE;
		}
		try {
			return super.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Connection loss and error replies go to the listener; the unsent messages and the error text
	 * are not passed on, and with no listener these events are ignored.
	 */
	public final void onLinkLost(Message[] unsent) {
		if (connectionListener != null)
			connectionListener.onConnectionLost();
	}

	public final void onErrorReply(Layer source, Message msg) {
		if (connectionListener != null)
			connectionListener.onMessage(msg);
	}

	public final void handleMessage(Message msg) {
		// these types are dispatched at once, all others wait for the next tick
		switch (msg.type) {
		case Protocol.RES_PATCH_START:
		case Protocol.RES_TIME_SYNC:
		case Protocol.RES_RECEIVE_PATCH_CHUNK:
		case Protocol.RES_PROBE:
		case Protocol.RES_PROBE_TIMED:
			try {
				if (baseScreen != null)
					Protocol.dispatch(msg, baseScreen);
			} catch (Throwable t) {
				t.printStackTrace();
				IoUtils.logError(t, "GameControl tick handleMessage:0x" + msg);
			}
			break;
		// All other messages are queued for tick on the run thread, which holds the canvas lock.
		default:
			synchronized (messageLog) {
				messageLog.add(msg);
			}
		}
	}

	public final void onError(int code, String msg) {
		if (connectionListener != null)
			connectionListener.onError(code);
	}

	/**
	 * Main loop, run on its own thread until state becomes 2.
	 */
	public final void run() {
		lastTick = System.currentTimeMillis();
		while (state != 2) {

			long dt;
			// Sleeps until at least 100 ms have passed since lastTick: if 30 ms went by, it sleeps
			// 70 and measures again. After a slow 250 ms period, dt is 250 and there is no sleep.
			for (dt = System.currentTimeMillis() - lastTick; dt < 100L; dt = System.currentTimeMillis() - lastTick) {
				try {
					Thread.sleep(100L - dt);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Adding dt rather than reading the clock again keeps the period start exact, so time
			// between ticks is not lost.
			lastTick += dt;
			// Game time runs ahead of the clock by the layer's frame delay.
			IoUtils.setTime(System.currentTimeMillis() + Layer.getFrameDelay());
			try {
				tick(dt);
			} catch (Throwable t) {
				t.printStackTrace();
				IoUtils.logError(t, "Основная ошибка потока");
			}
			// Repaints are forced synchronously only in states 0 and 3 while the canvas is shown;
			// frameCount wraps to 0 once it passes 2340.
			if ((state == 0 || state == 3) && isShown()) {
				repaint();
				serviceRepaints();
				if (++IoUtils.frameCount > 2340)
					IoUtils.frameCount = 0;
			}
		}
		// After the loop, effects and both layers are stopped. Then either PlatformLauncher is
		// given this canvas on a new thread, or the MIDlet is destroyed.
		EffectRegistry.instance.close();

		if (loginLayer != null) {
			loginLayer.stop();
		}
		if (gameLayer != null) {
			gameLayer.stop();
		}
		if (pendingUrl != null) {
			new Thread(new PlatformLauncher(this)).start();
		} else
			midlet.notifyDestroyed();
	}

	/**
	 * Hiding pauses a running game (0 to 1) and stops the current sound; other states are kept.
	 */
	protected final void hideNotify() {
		if (state == 0) {
			state = 1;
		}

		stopSound();
	}

	/**
	 * Returning moves state 1 back to 0 and restarts the current sound if sound is enabled and the
	 * player is ready. If the loop has already been told to exit, the MIDlet is destroyed here.
	 */
	protected final void showNotify() {
		skipInput = true;
		if (state == 1) {
			state = 0;
		}

		if (state == 0 && (currentSound != null) && (SoundPlayer.enabled) && currentSound.isReady()) {
			currentSound.play(playVolume, this);
		}

		if (state == 2) {
			midlet.notifyDestroyed();
		}
	}

	public static boolean pointerSeen = false;

	/**
	 * Sets pointerSeen for the rest of the run and resets dragCount on every press, even a
	 * swallowed one.
	 */
	protected final synchronized void pointerPressed(int x, int y) {
		try {
			pointerSeen = true;
			if (skipInput) {
				skipInput = false;
				dragCount = 0;
				return;
			}
			if (this.canvasScreen != null)
				this.canvasScreen.onPointerPressed(x, y);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		dragCount = 0;
	}

	protected final synchronized void pointerReleased(int x, int y) {
		try {
			if (skipInput) {
				skipInput = false;
				return;
			}
			// In the notice state, taps in the footer act as soft keys through keyReleased: the
			// left softKeyWidth pixels act as -6 (fire) and the right ones as -7.
			if (state == 3 && y >= getHeight() - TitledWindow.footerHeight) {
				if (x < TitledWindow.softKeyWidth)
					keyReleased(-6);
				else if (x > getWidth() - TitledWindow.softKeyWidth)
					keyReleased(-7);
			}
			// A release that follows 12 or more drag events counts as the end of a drag and is not
			// passed on as a tap.
			if (this.canvasScreen != null && this.dragCount < 12)
				this.canvasScreen.onPointerReleased(x, y);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private int dragCount = 0;

	protected final synchronized void pointerDragged(int x, int y) {
		try {
			if (this.canvasScreen != null)
				this.canvasScreen.onPointerDragged(x, y);
			this.dragCount++;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Derives shared layout values from the cached size. With lineHeight 16 and height 320,
	 * rowHeight is 2*16+5 = 37 and bottomY is 320-(25+37) = 258; at width 240 the panel is 46 wide
	 * and panelX is (240-46)/2-50 = 47.
	 */
	private void updateLayout() {
		ChatModel.rowHeight = Fonts.lineHeight * (this.height > 320 ? 3 : 2) + 5;

		ChatModel.bottomY = getHeight() - (25 + ChatModel.rowHeight);

		ChatModel.listY = ChatModel.rowHeight;

		StatusBar.panelWidth = getWidth() >= 360 ? 80 : 46;

		StatusBar.panelX = (getWidth() - StatusBar.panelWidth) / 2 - 50;
		if (this.canvasScreen != null)
			this.canvasScreen.onLayoutChanged();
	}

	/**
	 * Layout is recomputed, and the screen notified, only when the size really changes.
	 */
	protected final void sizeChanged(int w, int h) {
		if ((this.width != w) || (this.height != h)) {

			this.width = w;
			this.height = h;

			updateLayout();
		}
	}

	/**
	 * Returns null and leaves the table unchanged if the resource cannot be read. A key that is
	 * already present keeps its player, which is stopped and reloaded with the new data.
	 */
	private SoundPlayer loadSound(Object key, String resource, String type, boolean isMusic) {
		byte[] data = null;
		try {
			data = IoUtils.readResource(this, resource);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if (data == null) {
			return null;
		}

		SoundPlayer sound;

		if ((sound = (SoundPlayer) this.sounds.get(key)) != null) {
			sound.stop();
			sound.load(data, type, isMusic);
		} else {

			sound = new SoundPlayer(data, type, isMusic);
			this.sounds.put(key, sound);
		}

		return sound;
	}

	/**
	 * Switching to another id stops the old player; an unknown id leaves no current sound, and the
	 * same id just plays again. Nothing plays while SoundPlayer.enabled is false, but the choice
	 * is still kept for resumeSound and showNotify.
	 */
	public final void playSound(Object id) {
		try {
			SoundPlayer sound = (SoundPlayer) this.sounds.get(id);
			if (sound != this.currentSound) {
				if (this.currentSound != null)
					this.currentSound.stop();
				this.currentSound = null;
			}
			this.currentSound = sound;
			if ((SoundPlayer.enabled) && (this.currentSound != null)) {
				this.currentSound.play(playVolume, this);
			}
		} catch (Throwable t) {
			IoUtils.logError(t, "PlaySound");
		}
	}

	public final void resumeSound() {
		if ((this.currentSound != null) && (SoundPlayer.enabled)) {
			this.currentSound.play(playVolume, this);
		}
	}

	public final void stopSound() {
		if (this.currentSound != null) {
			this.currentSound.stop();
		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
		if ((event.equals("started")) || (event.equals("stopped")) || (event.equals("endOfMedia"))
				|| (event.equals("durationUpdated")) || (event.equals("deviceUnavailable"))
				|| (event.equals("deviceAvailable")) || (event.equals("volumeChanged")) || (event.equals("error"))
				|| (!event.equals("closed")))
			;
	}

	/**
	 * Sends only when the hero has a target.
	 */
	public final void onHeroTarget(Hero hero) {
		if (hero.getTarget() != null)
			send(Protocol.buildFromTarget(hero.getTarget()), false);
	}

	public final void onHeroAction(Hero hero) {
		// The position is sent as shorts, so coordinates outside the short range wrap.
		send(Protocol.buildHeroAction((byte) 2, (byte) 0, hero.getId(), (short) hero.getX(), (short) hero.getY()),
				false);
	}

	/**
	 * Sends the action and, if a screen is up, covers it with a sending alert that has a 3000
	 * timeout.
	 */
	public final void showSending(int id) {
		send(Protocol.buildAction(id), false);

		if (this.canvasScreen != null) {
			AlertWindow alert = new AlertWindow("Отправка ...");
			alert.setTimeout(3000);
			this.canvasScreen.setScreen(alert);
		}
	}

	/**
	 * Stamped with IoUtils.getTime, the game clock that run sets on each tick.
	 */
	public final void sendBattleResult(Hero hero, long id, short id2, short arg, short result, short[] stands) {
		send(Protocol.buildBattleResult(IoUtils.getTime(), id2, id, (short) hero.getX(), (short) hero.getY(),
				arg, result, stands), false);
	}

	public final void sendEffect(EffectBase effect, int x, int y) {
		send(Protocol.buildEffect((short) x, (short) y, (short) effect.getLevel()), false);
	}

	public final void sendCombat(EffectBase effect, Combatant target) {
		send(Protocol.buildCombat((short) target.getX(), (short) target.getY(), target.getKind(), target.getId(),
				(short) effect.getLevel()), false);
	}

	public final void sendCommand(byte id, short value, byte id2) {
		send(Protocol.buildCommand(id, value, id2), false);
	}

	public final void sendCode(int id) {
		send(Protocol.buildCode(id), false);
	}

	private int retryCount = 0;

	/**
	 * Runs only while announcement is null and a latest version is known; setting announcement to
	 * empty stops later calls from starting another fetch. The loader reports back through
	 * onWhiteListResponse, with retryCount reset to 0.
	 */
	public final void requestWhiteList() {
		if (GameLoader.announcement == null)
			if (GameLoader.latestVersion.length() > 0) {

				GameLoader.announcement = "";
				this.retryCount = 0;
				String requestVersion = GameLoader.latestVersion;
				int nextVersion = 15000;
				new StringBuffer().append("【】 Получить \"белый\" список:").append(requestVersion)
						.append(", Указывается следующее:").append(nextVersion).toString();
				WhiteListLoader loader = new WhiteListLoader(0, requestVersion, this, nextVersion);
				new Thread(loader).start();
			}
	}

	/**
	 * Only version 0 is handled. Any reply while retryCount is below 2 starts one more loader and
	 * sets the count to 2. Trace: a first good reply at count 0 starts the second fetch; its good
	 * reply becomes the text, a newline and the data, is sent through the login layer or else the
	 * game layer, and is stored as record 4. A failed second reply ends the exchange with nothing
	 * stored.
	 */
	public final void onWhiteListResponse(int version, byte[] data, String error, String text) {
		if (version == 0) {
			if ((error == null) && (data != null)) {
				StringBuffer buf = new StringBuffer(text);
				buf.append("\n");
				buf.append(new String(data));
				new StringBuffer().append("【Успех Белый список").append((Object) buf).toString();
				if (this.retryCount >= 2) {
					GameLoader.announcement = buf.toString();
					Layer lay = this.loginLayer;
					if (lay == null)
						lay = this.gameLayer;
					if (lay != null) {
						lay.sendMessage(Protocol.buildAnnouncement(GameLoader.timestamp, LoginModule.login,
								LoginModule.password, GameLoader.announcement), false);
					}
					try {
						RecordStorage.writeRecord(4, data);
					} catch (RecordStoreException e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				new StringBuffer().append("Неспособность получить \"белый\" список 【】")
						.append(error != null ? error : "").toString();
			}
			if (this.retryCount < 2) {
				WhiteListLoader loader = new WhiteListLoader(0, GameLoader.latestVersion, this, 15000);
				new Thread(loader).start();
				this.retryCount = 2;
			}
		}
	}

	/**
	 * Empties the collected log into a bug report that carries the platform name.
	 */
	public final void flushLog() {
		UiDraw.sendBugReport(IoUtils.drainLog(), platform, "WDJNBBUF240x320", "1.33");
	}

	/** The current screen; a window is opened on top of it with setScreen(window). */
	public final CanvasScreen getScreen() {
		return canvasScreen;
	}

	/** Restarts the tick clock, so the time spent waiting before this call is not one long tick. */
	public final void resetClock() {
		lastTick = System.currentTimeMillis();
	}
}
