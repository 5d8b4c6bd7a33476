/*
 * Starts the client with no server port, moves five items down the main menu and opens the help
 * overlay. It then checks that the text begins with the client id, contains the version and ends
 * with /help.dat, and that -7 clears the overlay and leaves the same menu shown.
 */
package module;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import org.junit.Test;

import unnamed.ComponentGroup;
import unnamed.TextBlock;
import unnamed.TitledWindow;

/** J17: "Game Help" shows the client id, the version and the text of /help.dat; -7 closes it. */
public final class HelpTest {

    @Test
    public void helpShowsClientIdVersionAndHelpText() throws Exception {
        Client.start(0);
        Client.until(() -> GameControl.instance.getCanvasScreen() instanceof MainMenu, "the main menu");
        MainMenu menu = (MainMenu) GameControl.instance.getCanvasScreen();
        // Five Down presses from the first item reach the help entry.
        for (int i = 0; i < 5; i++) {
            Client.key(-2);
        }
        Client.key(-5);
        TitledWindow help = (TitledWindow) MainMenuTest.get(menu, "overlay");
        assertTrue(help.title.equals("Game Help"));
        String text = ((TextBlock) ((ComponentGroup) help.getChild(0)).getChild(0)).getText();
        String helpDat;
        try (InputStream in = HelpTest.class.getResourceAsStream("/help.dat")) {
            // Trimming lets endsWith match even if the file ends with a newline.
            helpDat = new String(in.readAllBytes(), "UTF-8").trim();
        }
        assertTrue(text, text.startsWith("Клиент:" + GameLoader.clientId));
        assertTrue(text, text.contains("Версия:1,33"));
        assertTrue(text, text.endsWith(helpDat));

        Client.key(-7);
        assertNull(MainMenuTest.get(menu, "overlay"));
        assertTrue(GameControl.instance.getCanvasScreen() == menu);
    }
}
