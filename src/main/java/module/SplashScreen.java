/*
 * Shows a sequence of logos on a white screen while Assets.load runs on its own thread, then
 * replaces itself with MainMenu. start loads the first logo and starts that thread. tick counts
 * the time each logo stays up against stageDurations and, after the last logo, waits for
 * Assets.loaded. Soft-key releases, or taps in the footer corners, turn sound on or off.
 */
package module;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Assets;
import unnamed.CanvasScreen;
import unnamed.Fonts;
import unnamed.ImageCache;
import unnamed.SoundPlayer;
import unnamed.Window;
import unnamed.TitledWindow;

/**
 *
 * <p>Title: 游戏开始画面</p>
 * <p>Description: 负责游戏开始时(包括出现标志等的画面)</p>
 */
public final class SplashScreen
    implements CanvasScreen, Runnable {

    private boolean keyLocked = false;

    /**
     * One duration in milliseconds per logo; with a single entry only logo_0.png is shown.
     */
    private static final int[] stageDurations = new int[] {
        2000
    };

    private int logoIndex;

    private Image logo;

    private GameControl display;

    /**
     * Time built up for the current logo, reset to 0 each time a logo advances.
     */
    private long elapsedMillis;

    public SplashScreen(GameControl display) {
        this.display = display;
    }

    public final void start() {
        logo = ImageCache.loadImage(new StringBuffer().append("/logo_").append(logoIndex).append(".png").toString());
        new Thread(this).start();
    }

    public final void setScreen(Window wnd) {}

    public final void clearScreen() {}

    public final void onKeyPressed(int keyCode) {}

    public final void onKeyReleased(int keyCode) {
        // -6 turns sound on and -7 turns it off; onPointerReleased sends the same codes for taps.
        if (keyCode == -6) {
            SoundPlayer.enabled = true;
            keyLocked = false;
        }
        else if (keyCode == -7) {
            SoundPlayer.enabled = false;
            keyLocked = false;
        }
    }

    public final void onKeyRepeated(int keyCode) {}

    public final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, display.getWidth(), display.getHeight());
        if (logo != null) {
            // Centred on screen, then raised by Fonts.verticalOffset.
            g.drawImage(logo, (display.getWidth() - logo.getWidth()) >> 1,
                        ((display.getHeight() - logo.getHeight()) >> 1) - Fonts.verticalOffset,
                        Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A logo advances once more than its time has built up. After the last one, MainMenu appears
     * only when Assets.loaded is set; until then the screen stays as it is.
     */
    public final void tick(long deltaTime) {
        if (logoIndex < stageDurations.length) {
            elapsedMillis += deltaTime;
            // With 50 ms ticks, the 41st tick reaches 2050, which is over 2000, and moves past the
            // only logo; that logo stays on screen.
            if (elapsedMillis > stageDurations[logoIndex]) {
                elapsedMillis = 0;
                ++logoIndex;
                if (logoIndex < stageDurations.length) {
                    logo = ImageCache.loadImage("/logo_" + logoIndex + ".png");
                }
            }
        }
        else {
            if (Assets.loaded) {
                // Checked on every tick, so the menu appears on the first tick after loading ends.
                display.setCanvasScreen(new MainMenu(display, true));
            }
        }
    }

    public final void run() {
        Assets.load();
    }

    public final boolean onPointerPressed(int px, int py) {
        return true;
    }

    public final boolean onPointerReleased(int px, int py) {
        // 点击左右软键区域时按软键处理
        if (py >= display.getHeight() - TitledWindow.footerHeight) {
            if (px < TitledWindow.softKeyWidth) {
                onKeyReleased(-6);
            }
            else if (px > display.getWidth() - TitledWindow.softKeyWidth) {
                onKeyReleased(-7);
            }
        }
        return true;
    }

    public final boolean onPointerDragged(int px, int py) {
        return true;
    }

    public final void onHide() {}

    public final void onLayoutChanged() {}

}
