package module;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts the program as start.sh joins it (MicroEmulator, 240x320, memory record stores, the start
 * class module.GameMidlet, client.jad), with record 6 of the store "data" pointing at a stand-in server's port.
 * One per JVM (Surefire forks a JVM per test class).
 */
final class Client {

    private static Common common;

    /** The last URL the program asked the platform to open (refused, as MicroEmulator does). */
    static volatile String platformRequest;

    /** True once the program has called notifyDestroyed (MicroEmulator then shows its launcher; the JVM lives on). */
    static boolean destroyed() throws Exception {
        java.lang.reflect.Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        f.setAccessible(true);
        return f.getBoolean(GameControl.instance.getMidlet());
    }

    /** Starts the emulator and the MIDlet; port &lt;= 0 leaves record 6 unset. */
    static void start(int port) throws Exception {
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent dc = new NoUiDisplayComponent();
            private final InputMethod im = new J2SEInputMethod();
            private final DeviceDisplay dd = new J2SEDeviceDisplay(this);
            private final FontManager fm = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return dc;
            }

            public InputMethod getDeviceInputMethod() {
                return im;
            }

            public DeviceDisplay getDeviceDisplay() {
                return dd;
            }

            public FontManager getDeviceFontManager() {
                return fm;
            }

            public java.io.InputStream getResourceAsStream(String name) {
                return Client.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequest = url;
                return false;
            }
        };
        common = new Common(ctx);
        List<String> params = new ArrayList<>(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320",
                "--appclassloader", "system", "--propertiesjad", "client.jad", "module.GameMidlet"));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        if (port > 0) {
            RecordStore rs = RecordStore.openRecordStore("data", true);
            byte[] url = ("socket://127.0.0.1:" + port).getBytes("UTF-8");
            for (int id = 1; id <= 7; id++) {
                byte[] body = id == 7 ? url : new byte[0];
                rs.addRecord(body, 0, body.length);
            }
            rs.closeRecordStore();
        }
        common.initMIDlet(true);
        until(() -> GameControl.instance != null, "GameControl created");
    }

    /**
     * Brings a fresh client into the world through the quick start (main menu item 2: auto register, login,
     * server, slot, create, enter) against the stand-in, which it starts on a free port; returns once the player
     * stands on the game map (PlayingModule.inGame).
     */
    static stub.GameServer enterWorld() throws Exception {
        stub.GameServer server = new stub.GameServer(0);
        Thread t = new Thread(server, "stub");
        t.setDaemon(true);
        t.start();
        start(server.getPort());
        until(() -> GameControl.instance.getCanvasScreen() instanceof SplashScreen, "the splash");
        key(-7);
        until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        key(-2);
        key(-2);
        key(-5);
        long end = System.currentTimeMillis() + 60000;
        while (!inWorld()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out entering the world, at " + GameControl.instance.getCanvasScreen());
            }
            Thread.sleep(100);
        }
        until(() -> !sent(server, unnamed.Protocol.REQ_ENTER_MAP_DONE).isEmpty(), "the stand-in told of the entry");
        // The skill tree that follows restores the saved hot-key slots: tests set theirs after it.
        until(() -> unnamed.SlotBank.instance.caster != null, "the hot-key slots restored");
        return server;
    }

    /** True while a PlayingModule is shown and its player stands on the game map. */
    static boolean inWorld() throws Exception {
        Object pm = GameControl.instance.getCanvasScreen();
        if (!(pm instanceof PlayingModule)) {
            return false;
        }
        java.lang.reflect.Field f = PlayingModule.class.getDeclaredField("inGame");
        f.setAccessible(true);
        return f.getBoolean(pm);
    }

    /** The requests of one type the stand-in has received so far, in order (each readable from the start). */
    static List<unnamed.Message> sent(stub.GameServer server, int type) {
        List<unnamed.Message> out = new ArrayList<>();
        for (Object o : server.requests.toArray()) {
            unnamed.Message m = (unnamed.Message) o;
            if (m.type == type) {
                out.add(new unnamed.Message(m.type, m.getPayload()));
            }
        }
        return out;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
    }

    /** Presses and releases a key (codes as the canvas sees them: -1 up … -5 fire, -6/-7 soft keys, 48..57 digits). */
    static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        Thread.sleep(60);
        display().keyReleased(code);
        Thread.sleep(140);
    }

    /** Draws the current screen into a 240x320 image. */
    static Image screenshot() {
        Image img = Image.createImage(240, 320);
        Graphics g = img.getGraphics();
        display().paint(g);
        return img;
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Polls until the check holds (up to 10 s), else fails with the description. */
    static void until(Check check, String what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (check.ok()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for: " + what);
    }
}
