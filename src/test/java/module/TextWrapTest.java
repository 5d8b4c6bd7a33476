/*
 * Checks TextBlock wrapping: a long Cyrillic text wraps into several lines at width 100, a newline
 * adds exactly one line, a set height splits the lines into pages, the false flag keeps everything
 * on one line, and colour markup around a word yields three lines even at width 200.
 */
package module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Fonts;
import unnamed.TextBlock;

/** The text wrapping that alerts, help and task texts rest on (TextBlock). */
public final class TextWrapTest {

    @Test
    public void wrapsToWidthBreaksLinesAndPages() throws Exception {
        Client.start(0);
        StringBuffer text = new StringBuffer("Слово");
        for (int i = 0; i < 40; i++) {
            text.append(" Слово");
        }
        TextBlock block = new TextBlock(text.toString(), 100, true);
        int lines = block.getLineCount();
        assertTrue("wrapped into several lines", lines > 3);
        assertEquals(lines + 1, new TextBlock(text + "\nКонец", 100, true).getLineCount());
        // Room for three lines of font height plus 2 each, plus 4, so more than three lines must
        // spill onto a second page.
        block.setHeight(3 * (Fonts.font.getHeight() + 2) + 4);
        assertTrue("pages follow the height", block.getPageCount() > 1);
        assertEquals(1, new TextBlock(text.toString(), 100, false).getLineCount());
        assertEquals(3, new TextBlock("раз [color=#ff0000]два[/color] три", 200, true).getLineCount());
    }
}
