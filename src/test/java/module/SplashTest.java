package module;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.SoundPlayer;

/** J01: the splash shows first, the right soft key turns sound off, then the main menu follows. */
public final class SplashTest {

    @Test
    public void splashThenMainMenuWithSoundOff() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof SplashScreen, "the splash");
        Client.key(-7);
        assertFalse(SoundPlayer.enabled);
        Client.key(-6);
        assertTrue(SoundPlayer.enabled);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
    }
}
