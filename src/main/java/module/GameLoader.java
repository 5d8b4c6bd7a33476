/*
 * Drives the loading screen: it connects to the game server, handles the version reply, downloads
 * and stores a patch, then loads resources before handing control to the LoadListener. start reads
 * saved records and sends the login request. The replies arrive through handleVersionInfo,
 * handlePatchStart and receivePatchChunk. Once the last chunk arrives, run moves stage from 2 to 3
 * on a background thread and finally to 100, which tick waits for. A network error sets stage 1
 * and fetches a new gateway over HTTP; onWhiteListResponse saves that answer and uses it to resend
 * the request. statusView shows progress underneath, and currentScreen, when set, draws a dialog
 * on top and takes the input.
 */
package module;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.ActionListener;
import unnamed.LoadListener;
import unnamed.Assets;
import unnamed.AlertWindow;
import unnamed.BaseScreen;
import unnamed.CanvasScreen;
import unnamed.Button;
import unnamed.Protocol;
import unnamed.Component;
import unnamed.ConnectionListener;
import unnamed.ImageCache;
import unnamed.IoUtils;
import unnamed.ItemFactory;
import unnamed.Layer;
import unnamed.Message;
import unnamed.RecordStorage;
import unnamed.WhiteListListener;
import unnamed.MessageBox;
import unnamed.LoadProgress;
import unnamed.UiDraw;
import unnamed.Window;
import unnamed.WhiteListLoader;

/**
 * <p>Title: 游戏载入画面</p>
 *
 * <p>Description: 负责连接服务器、下载补丁并载入游戏资源</p>
 */
public final class GameLoader
    extends BaseScreen implements CanvasScreen, ActionListener, LoadProgress, WhiteListListener, Runnable, ConnectionListener {

    /**
     * Only the first entry is read, by handlePatchStart, to pick an offset added to the step
     * count; with it at 0 the chunk count is used as it is.
     */
    private static byte[] stepCodes = new byte[] {
        0, 1, 2, 3, 4, 5, 17, 18, 9, 10
    };
    /**
     * URL handed to the display by the update button (command 0xa); it is set from the host of a
     * version reply that asks for an update.
     */
    private String serverName;
    private LoadListener progressListener;
    /**
     * Loading phase: 1 while a gateway lookup is pending, 2 once the patch is stored, 3 while
     * resources load and 100 when done; run and onWhiteListResponse branch on it, and tick waits
     * for 100.
     */
    private int stage;

    /**
     * Progress box painted first on every frame, below any dialog.
     */
    private MessageBox statusView;
    /**
     * Number of patch chunks announced by handlePatchStart; the chunk with index chunkCount - 1
     * completes the patch.
     */
    private int chunkCount;
    /**
     * Dialog shown over the progress box; while it is set it gets key and pointer input and holds
     * tick back from finishing.
     */
    private Window currentScreen;
    private GameControl display;

    /**
     * Address, client id and server id used to open the login layer; start may replace them from
     * records 6 and 7, and a new gateway overwrites and saves them.
     */
    public static String serverUrl = "socket://203.0.113.10:5001";
    public static byte clientId = 0x5a;
    public static byte serverId = 0x4c;
    /**
     * timestamp holds the first-launch time as decimal text and goes into every login request; the
     * other two are filled from the version reply.
     */
    public static String timestamp, latestVersion = "", announcement = null;
    /**
     * Static, so the saved records and the rid property are read once per run; later calls to
     * start only reconnect.
     */
    private static boolean started = false;
    /**
     * Taken from the rid application property; it stays -1 when the property is absent or not a
     * number.
     */
    public static long recordId = -1;
    public static String installInfo, channelCode;
    /**
     * 19 values read from record 2 in start, two bytes each.
     */
    private static short[] shortTable = new short[19];
    /**
     * Assembled patch: sized in handlePatchStart, filled by receivePatchChunk and released by
     * storePatch.
     */
    private byte[] patchBuffer;

    /**
     * 创建Loader类,用于游戏载入,并显示相应进度
     * @param display 显示类
     * @param progressListener 载入类
     */
    public GameLoader(GameControl display, LoadListener progressListener) {
        this.display = display;
        this.progressListener = progressListener;
        statusView = new MessageBox(display, "Загрузка", "Сети ...", new int[] {
                                    0x05, 0x02, 0x02, 0x1e, 0x03, 0x1d, 0x35, 0x11, 0x1e, 0x0c, 0x02, 0x03, 0x03, 0x04,
                                    0x01, 0x04, 0x03, 0x03
        }, 0, 0);
    }

    /**
     * Returns the id it is given for every input, case 10 included; run passes each resource
     * record id through it.
     */
    public static byte normalize(byte id) {
        switch (id) {
            case 10:
                return 10;
            default:
                return id;
        }
    }

    public final void start() {
        if (!started) {
            started = true;
            MIDlet midlet = display.getMidlet();
            // Records 2, 3, 6, 7 and 4 come back in that order, each null when not stored: the
            // short table, first-launch time, server URL, the two ids and an announcement.
            byte[][] records = RecordStorage.readRecords(new int[] {2, 3, 6, 7, 4});
            byte[] shortBuf = records[0];
            byte[] timeRec = records[1];
            byte[] serverRec = records[2];
            byte[] keyRec = records[3];
            byte[] announceRec = records[4];
            if (shortBuf != null) {
                try {
                    // Entry i is read from bytes 2i and 2i+1, so all 19 need 38 bytes; if a read
                    // fails, the remaining entries keep their previous values and the error is
                    // only printed.
                    for (int i = 0; i < shortTable.length; ++i) {
                        shortTable[i] = ItemFactory.readShort(shortBuf, i << 1);
                    }
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
            long now = 0L;
            // The first launch saves the current time in record 3 as 8 bytes; later launches read
            // it back, so timestamp stays fixed across runs.
            if (timeRec == null) {
                now = System.currentTimeMillis();
                try {
                    RecordStorage.writeRecord(3, IoUtils.longToBytes(now, 8));
                }
                catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
            }
            else {
                now = IoUtils.bytesToLong(timeRec, 0, 8);
            }
            if (serverRec != null) {
                serverUrl = new String(serverRec);
            }
            // The ids are taken only from a record of exactly two bytes, client id first, matching
            // how onWhiteListResponse writes them.
            if (keyRec != null && keyRec.length == 2) {
                clientId = keyRec[0];
                serverId = keyRec[1];
            }
            if (announceRec != null) {
                announcement = new String(announceRec);
            }
            timestamp = Long.toString(now);
            String ridStr;
            if ((ridStr = midlet.getAppProperty("rid")) != null) {
                try {
                    recordId = Long.parseLong(ridStr);
                }
                catch (Throwable ex) {
                    recordId = -1L;
                }
            }
        }
        // Runs on every call, the first included: it reopens the login connection with the current
        // address and ids, makes this the base screen and connection listener, then sends the
        // login request.
        display.closeGameLayer();
        display.openLoginLayer(serverUrl, clientId, serverId);
        display.setBaseScreen(this);
        display.setConnectionListener(this);
        // onWhiteListResponse builds the same request after switching gateways, so keep the two
        // argument lists in step.
        display.sendLayer(Protocol.buildRequest(timestamp,
                                                 "潜龙 Интернет",
                                                 "1.33",
                                                 "WDJNBBUF240x320",
                                                 GameControl.channel,
                                                 recordId), true);
    }

    public final void setScreen(Window wnd) {
        currentScreen = wnd;
    }

    public final void clearScreen() {
        currentScreen = null;
    }

    /**
     * Keys go only to the dialog; with none open they are ignored.
     */
    public final void onKeyPressed(int key) {
        if (currentScreen != null) {
            currentScreen.setKeyState(key, 1, true);
        }
    }

    public final void onKeyReleased(int key) {
        if (currentScreen != null) {
            currentScreen.setKeyState(key, 0, true);
        }
    }

    /**
     * A repeat clears the dialog's key states instead of repeating the key.
     */
    public final void onKeyRepeated(int keyCode) {

        // 按键动作处理
        if (currentScreen != null) {
            currentScreen.releaseAllKeys(true);
        }
    }

    public final void paint(Graphics g) {

        statusView.paint(g);
        // 如果有显示窗口则需要显示
        if (currentScreen != null) {
            // Drawn after the progress box so the dialog appears on top.
            currentScreen.paintAll(g);
        }
    }

    /**
     * Stage 100 is set by run once resources are loaded; while it and Assets.loaded both hold,
     * and no update dialog waits for its answer, perform is called on every tick.
     */
    public final void tick(long frameDelay) {
        if (stage == 100 && Assets.loaded && progressListener != null && currentScreen == null) {
            progressListener.perform();
        }
    }

    /**
     * Stage 1 makes onWhiteListResponse act on the reply. The gateway lookup runs on its own
     * thread and gets 5000 as its last argument.
     */
    public final void onError(int code) {
        statusView.showText("Ошибка сети, пытаясь найти новые ворота, будьте терпеливы ...");
        display.closeLoginLayer();
        display.closeGameLayer();

        // 网络错误时,从网关获取新的服务器地址.
        stage = 1;
        WhiteListLoader whiteList = new WhiteListLoader(0, "http://gateway.example/gameinfo.jsp?gateway=shwap",
                                                        this, 5000);
        new Thread(whiteList).start();

    }

    public final void onConnectionLost() {
        // 取消操作
        display.closeLoginLayer();
        // -1 tells the LoadListener the connection is gone; the login layer is closed before the
        // report.
        progressListener.perform(-1);
    }

    public final void onMessage(Message msg) {
        // An unhandled message is reported as -2 with its code in hex, so code 255 arrives as
        // "ff".
        progressListener.perform(-2, Integer.toHexString(msg.code));
    }

    public final void adjustTimers(long time, long interval) {
        Layer.setElapsed(interval);
        // Waits out what is left of the interval that began at time: with time 1000, interval 50
        // and the clock at 1030, it waits 20 ms.
        Layer.waitFor(time + interval - System.currentTimeMillis());
    }

    public final void sendTimedCommand(int msgId, long value) {
        // Nothing is sent while no layer is open.
        if (display.getLayer() != null) {
            display.sendLayer(Protocol.buildMessage(msgId, value), false);
        }
    }

    /**
     * Copies one chunk into patchBuffer at its offset. A bad chunk, a missing buffer or an overrun
     * is dropped and does not advance progress. progress records the last step reached, for the
     * error log. The chunk whose index plus one equals chunkCount sets stage 2 and starts run;
     * with chunkCount 4, that is the chunk with index 3.
     */
    public final void receivePatchChunk(int offset, int chunkIndex, byte[] data) {
        int progress = 0;
        try {
            // 补丁包处理
            if (data == null || data.length <= 0 || offset < 0) {
                IoUtils.logError(new Exception(""), "handle_PATCH_SERVER_REQ:ошибка в передаче данных");
                return;
            }
            if (patchBuffer == null) {
                return;
            }
            // A 100-byte buffer accepts a 40-byte chunk at offset 60 but not at offset 61.
            if (offset + data.length > patchBuffer.length) {
                IoUtils.logError(new Exception(""),
                                 "handle_PATCH_SERVER_REQ:patch:" + patchBuffer.length + "offset:" + offset + "datalen:" +
                                 data.length);
                return;
            }
            //数据放入流数组
            System.arraycopy(data, 0, patchBuffer, offset, data.length);

            progress = 1;
            // The bar moves to chunkIndex + 1, so chunk index 0 shows 1.
            statusView.setProgress(chunkIndex + 1);

            progress = 2;
            statusView.clear();
            progress = 4;
            if (chunkIndex + 1 == chunkCount) {
                // Stored here, before the version reply that follows can restart loading (stage 3).
                storePatch();
                stage = 2;
                progress = 5;
                // run sees stage 2 and starts resource loading, which in turn starts a further
                // thread for stage 3.
                new Thread(this).start();
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            IoUtils.logError(ex,
                             "handle_PATCH_SERVER_REQ:" + progress + "patchlen:" + data.length + "cur:" +
                             0);
        }
    }

    public final void handleVersionInfo(byte status, String host, String[] updateInfo, String extraInfo,
                                        String headerInfo, String channelId, String msg) {
        // Stored before the status is checked, so they are kept whichever branch follows.
        latestVersion = extraInfo;
        installInfo = headerInfo;
        channelCode = channelId;

        String serverTip;
        // Status 0 starts loading at once, status 2 offers a choice between playing and updating,
        // and any other status allows only the update.
        switch (status) {
            case 0:
            case 2:
                MessageBox.messages = updateInfo;
                // 状态为2时提示版本不适合, 可选择直接进入游戏或更新
                // 否则直接进入游戏
                if (status == 2) {
                    serverName = host;
                    // An empty message is replaced by a default notice.
                    if (msg.length() <= 0) {
                        msg = "В текущей версии не подходит для вашего телефона, вы можете уточнить в соответствующие версии, чтобы лучше впечатления от игры!";
                    }
                    AlertWindow dialog = new AlertWindow(msg, 2);
                    // The commands of both buttons are handled by onAction.
                    dialog.setButtons(new Button("Прямая Игры", this, 0x14));
                    dialog.setButtons(new Button("Начало обновления", this, 0xa));
                    currentScreen = dialog;
                }
                else {
                    startResourceLoading();
                }
                break;
            default:
                serverName = host;
                serverTip = "Ваша текущая версия не самая последняя версия, обновите до последней версии, чтобы войти в игру!";
                AlertWindow alert = new AlertWindow(serverTip, 1);
                alert.setButtons(new Button("Начало обновления", this, 0xa));
                currentScreen = alert;
        }
    }

    /**
     * A non-zero status is passed on as status plus 10, so status 3 becomes 13. patchLength sizes
     * the buffer in bytes; chunkCount is kept in the field of that name that receivePatchChunk
     * compares against.
     */
    public final void handlePatchStart(byte status, int patchLength, int chunkCount, byte flags) {
        switch (status) {
            case 0:
                // Negative sizes are logged and the start is ignored, leaving chunkCount and
                // patchBuffer as they were.
                if (patchLength < 0 || chunkCount < 0) {
                    IoUtils.logError(new Exception("handle_PATCH_CLIENT_RES"),
                                     "Патч[" + stepCodes[0] + "]包数:" + chunkCount + ",数据长:" + patchLength);
                    return;
                }
                this.chunkCount = chunkCount;
                try {
                    patchBuffer = new byte[patchLength];
                }
                catch (OutOfMemoryError ex) {
                    // With no buffer, receivePatchChunk drops every later chunk, so the patch
                    // never completes.
                    patchBuffer = null;
                    IoUtils.logError(ex, "handle_PATCH_CLIENT_RES:数据长:" + patchLength);
                    return;
                }
                statusView.setText("Загрузка игры ");
                statusView.reset();
                // 显示补丁包个数
                byte stepCode = stepCodes[0];
                // With stepCodes as set, the first entry is 0 and the final branch runs, giving
                // exactly chunkCount steps; entries 10, 11 and 16 would add 13, 6 would add 140,
                // 17 would add 100 and 18 would add 40.
                if (stepCode == 10 ||
                        stepCode == 11 ||
                        stepCode == 16) {
                    statusView.setStep(this.chunkCount + 13);
                }
                else {
                    if (stepCodes[0] == 6) {
                        statusView.setStep(this.chunkCount + 140);
                    }
                    else if (stepCodes[0] == 17) {
                        statusView.setStep(this.chunkCount + 100);
                    }
                    else if (stepCodes[0] == 18) {
                        statusView.setStep(this.chunkCount + 40);
                    }
                    else {
                        statusView.setStep(this.chunkCount);
                    }
                }
                // A patch shorter than three bytes is logged but still accepted.
                if (patchLength < 3) {
                    IoUtils.logError(new Exception("handle_PATCH_CLIENT_RES"),
                                     "Патч[" + stepCodes[0] + "]包数:" + chunkCount + ",数据长:" + patchLength);
                }
                break;
            default:
                progressListener.perform(status + 10);
                break;
        }
    }

    /**
     * Switches to stage 3 and loads on a new thread, so the caller returns at once; it is called
     * for status 0, by the play button and by stage 2 of run.
     */
    private void startResourceLoading() {
        statusView.showCode(8);
        statusView.setProgress(1);
        stage = 3;
        new Thread(this).start();
    }

    /**
     * Hands the assembled patch on to the resource records it carries, so that stage 3 loads
     * them: repeated byte record id, int length, then that many bytes.
     */
    private void storePatch() throws java.io.IOException, RecordStoreException {
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(patchBuffer));
        while (in.available() > 0) {
            byte id = in.readByte();
            // A truncated record makes readInt or readFully throw; the exception reaches
            // receivePatchChunk's catch before stage 2 is set, so loading does not start.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            RecordStorage.instance.setRecord(id, data);
        }
        // Drops the patch bytes once every record is stored.
        patchBuffer = null;
    }

    public final void run() {
        int progress = 0;
        Throwable t = null;
        try {
            // A run started in any other stage does nothing.
            switch (stage) {
                case 2:
                    startResourceLoading();
                    progress = 12;
                    break;
                case 3:
                    progress = 2;
                    ItemFactory factory = ItemFactory.instance;
                    RecordStorage storage = RecordStorage.instance;
                    // progress marks the last step for the error report: after record i loads it
                    // is 25 + i, so a failure on record 2 reports 26.
                    progress = 24;
                    for (byte i = 0; i <= 5; ++i) {
                        // Records 0 to 5 go to ItemFactory with this as its progress callback.
                        factory.load(storage.getRecord(normalize(i)), this);
                        progress++;
                    }
                    // Effects come from record 9's data; ids 10 and 18 are passed to the cache to
                    // load itself.
                    ImageCache.instance.loadEffects(storage.getRecord(normalize((byte) 9)));
                    progress = 21;
                    ImageCache.instance.loadEffect(normalize((byte) 10));
                    progress = 22;
                    ImageCache.instance.loadEffectFrames(normalize((byte) 18));
                    progress = 23;
                    // Stage 100 lets tick hand over to the listener once Assets.loaded is also
                    // set.
                    stage = 100;
            }
            // The return still runs finally, which only logs when an error was caught.
            return;
        }
        catch (Throwable ex) {
            t = ex;
            t.printStackTrace();
            // The listener gets the step reached along with the message.
            this.progressListener.perform(progress, "Ресурс загрузки нить ошибки");
        }
        finally {
            if (t != null) {
                IoUtils.logError(t, "Ресурс загрузки нить об ошибке:" + progress);
            }
        }
    }

    public final void onHide() {
        statusView.hide();
    }

    public final void onLayoutChanged() {}

    /**
     * Command 0xa hands serverName to the display as the URL to open on exit and leaves the game.
     * Command 0x14 drops the alert and starts loading.
     */
    public final void onAction(Component component) {
        if (component instanceof Button) {
            Button button = (Button) component;
            if (button.getCommand() == 0x0a) {
                GameControl.instance.pendingUrl = this.serverName;
                this.display.finish(false);
                return;
            }
            if (button.getCommand() == 0x14) {
                currentScreen = null;
                startResourceLoading();
            }
        }
    }

    public final void setProgress(int step) {
        this.statusView.setProgress(step);
    }

    public final void showResourceProgress(int total) {
        // A count of zero or less leaves the box unchanged.
        if (total > 0) {
            this.statusView.setText("Загружаются ресурсы игры");
            this.statusView.reset();
            this.statusView.setStep(total);
        }
    }

    public final boolean onPointerPressed(int px, int py) {
        // A press reaches the dialog as a move and a release as a press; each of the three
        // handlers reports the event as handled.
        if (currentScreen != null) {
            currentScreen.onPointerMoved(px, py);
        }
        return true;
    }

    public final boolean onPointerReleased(int px, int py) {
        if (currentScreen != null) {
            currentScreen.onPointerPressed(px, py);
        }
        return true;
    }

    public final boolean onPointerDragged(int px, int py) {
        if (currentScreen != null) {
            currentScreen.onPointerDragged(px, py);
        }
        return true;
    }

    /**
     * Acts only in stage 1, set by onError. The body holds three lines: host, client id and
     * server id, with the ids in hex and an optional 0x prefix. "0x5A" gives 90, and the byte cast
     * turns "FF" into -1.
     */
    public final void onWhiteListResponse(int code, byte[] body, String errorMessage, String param) {
        if (stage == 1) {
            if (errorMessage != null) {
                progressListener.perform(0, "Неспособность получить адрес шлюза:" + errorMessage);
                return;
            }
            try {
                // Decoded with the platform default charset.
                String text = new String(body);
                String[] lines = UiDraw.splitString(text, "\n");
                String gatewayUrl = null;
                byte newClientId = -1, newServerId = -1;
                // With fewer than three lines gatewayUrl stays null, so the length check below
                // throws and the outer catch reports the retry message.
                if (lines.length >= 3) {
                    gatewayUrl = "socket://" + lines[0].trim();
                    String clientIdStr;
                    if ((clientIdStr = lines[1].trim()).indexOf("0x") == 0) {
                        clientIdStr = clientIdStr.substring(2);
                    }
                    newClientId = (byte) Integer.parseInt(clientIdStr, 16);
                    String serverIdStr;
                    if ((serverIdStr = lines[2].trim()).indexOf("0x") == 0) {
                        serverIdStr = serverIdStr.substring(2);
                    }

                    newServerId = (byte) Integer.parseInt(serverIdStr, 16);
                }
                // The new values are used only if the host or an id differs from the current ones;
                // the same host with the same ids ends the search with a failure.
                if (gatewayUrl.length() <= 0 ||
                    (gatewayUrl.endsWith(serverUrl) && newClientId == clientId && newServerId == serverId)) {
                    progressListener.perform(0,
                                             "Найти новые ворота не удалось! , Пожалуйста, связаться со службой Qianlong!");
                    return;
                }
                serverUrl = gatewayUrl;
                clientId = newClientId;
                serverId = newServerId;

                try {
                    // Saved to records 6 and 7, which start reads on the next launch; a failed
                    // write is printed, and the new values are still used for this session.
                    RecordStorage.writeRecords(new int[] {6, 7},
                                               new byte[][] {
                                               serverUrl.getBytes(), {
                                               clientId, serverId
                                               }
                    }
                                               );
                }
                catch (RecordStoreException ex) {
                    ex.printStackTrace();
                }
                // Reconnects with the new values and resends the request that start sends.
                display.openLoginLayer(serverUrl, clientId, serverId);
                display.sendLayer(Protocol.buildRequest(timestamp,
                                                         "潜龙 Интернет",
                                                         "1.33",
                                                         "WDJNBBUF240x320",
                                                         GameControl.channel,
                                                         recordId), true);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                progressListener.perform(0,
                                         "Найти новые ворота не удалось! Пожалуйста, попробуйте еще раз какое-то время!");
            }
        }
    }

}
