package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.GameControl;

/**
 * Utility for making things bit easier in UI.
 */
public final class UiDraw {
    // number field shared by amount dialogs
    static public NumberField numberField = null;

    // spinner data
    private static int[] offs = { 3, 4, 5, 7, 10, 14 };
    /**
     * Sizes step down as drawSpinner's index goes from 4 to 0.
     */
    private static int[] dims = { 3, 5, 7, 11, 17, 25 };

    /**
     * Draws the cursor image centered at the given point.
     */
    final public static void drawIcon(final Graphics g, final int x, final int y) {
        g.drawImage(Icons.cursorImage, x, y,
                              Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws a frame centered at the given point and fills its inside black.
     */
    final public static void drawFrame(final Graphics g, int x, int y,
                                      final int color, final int type) {
        // Moves to the top-left corner of a 22x22 box centred on the point. Example: x=50 gives a
        // left edge of 39.
        x -= 22 / 2;
        y -= 22 / 2;
        g.setColor(color);

        // Three overlapping rectangles make a frame with cut corners. The two black ones inside
        // give it an inner border.
        g.drawRect(x+2, y, 17, 21);
        g.drawRect(x, y+2, 21, 17);
        g.drawRect(x+1, y+1, 19, 19);

        g.setColor(0);
        g.drawRect(x+2, y+1, 17, 19);
        g.drawRect(x+1, y+2, 19, 17);

        g.setColor(0);
        g.fillRect(x+2, y+2, 18, 18);
    }

    /**
     * Draw timer: the tile is shown clipped to the remaining part of the
     * time, and a frame blinks during the last second.
     */
    final public static void drawTimerRing(final Graphics g, final int x,
                                              final int y, long start, long end) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        long remaining = end - System.currentTimeMillis();
        // end must exceed start, or the int division throws. The product is int arithmetic and
        // overflows once remaining passes about 119 million ms. Example: a 10000 ms span with 5000
        // ms left gives h=9 of 18.
        int h = 18 * (int) (remaining) / (int) (end - start);

        // During the last second the frame shows on even IoUtils.frameCount, so it blinks.
        if (remaining < 1000) {
            g.setColor(0xffffff);
            if (IoUtils.frameCount % 2 == 0) {
                g.drawRect(x - 1, y - 1, 0x12 + 1,
                                  0x12 + 1);
            }
        }

        // The clip keeps the bottom h pixels, so the tile empties from the top down as time runs
        // out.
        if (ImageCache.clipToIntersection(g, x, y + 0x12 - h, 0x12,
                                                  h, clipX, clipY, clipWidth,
                                                  clipHeight)) {
            UiDraw.drawImageAt(g, Icons.tile, x, y);
        }
        // Restores the clip saved on entry, which clipToIntersection changed.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Fills the given area with the tile image.
     */
    final public static void drawTiledBackground(final Graphics g, final int startX, final int startY,
                                                 final int w, final int h) {
        // Whole 18 px tiles are drawn, so the last row and column may run past w and h. Example:
        // w=40 draws at 0, 18 and 36.
        for (int ty = 0; ty < h; ty += 0x12) {
            for (int tx = 0; tx < w; tx += 0x12) {
                UiDraw.drawImageAt(g, Icons.tile, startX + tx,
                                          startY + ty);
            }
        }
    }

    /**
     * Creation of list menus in one place.
     */
    public static Window createListMenu(final String[] labels,
                                                        final int type,
                                                        final ActionListener listener,
                                                        final boolean multiSelect) {
        // create a command menu
        ChoiceList choice = new ChoiceList(0, type, labels);

        choice.setFramed(multiSelect);
        choice.setListener(listener);
        choice.prepare();

        // create a container for the menu
        Window menu = new Window(0, 0, 0, 0);

        menu.setLayout(new Layout());
        menu.setStyle(1);
        menu.addChild(choice);
        // Back raises command 53, which dialog owners handle by closing the menu.
        menu.addHandler(-7,
                                                       new Button("", listener, 53));
        menu.setFocus(choice);

        return menu;
    }

    /**
     * Creates the amount dialog with a number field and apply and back
     * buttons.
     */
    static public Window createDialog(int completionAction,
                                           final ActionListener listener,
                                           final String amountText, final GameControl display) {
        // One field is shared by every amount dialog. It is reset to "1" each time, so a new
        // dialog never shows an old amount.
        if (numberField == null) {
            numberField = new NumberField("1", 9, 100, display);
        }

        int w = Fonts.font.stringWidth(amountText) + 60 + 30;

        if (w > display.getWidth()) {
            w = display.getWidth();
        }

        Window dialog = new Window(
                                                  (display.getWidth() - w) >> 1,
                                                  (display.getHeight() - 0x80) >> 1,
                                                  w, 0x80);

        dialog.setLayout(new GridLayout(2, 1));
        dialog.addChild(new Label(amountText));
        dialog.setStyle(0);
        numberField.setInputModes(new int[] { 2 });
        numberField
            .setHeight(0);
        numberField.setY(Fonts.lineHeight);
        numberField.setText("1");
        dialog.addChild(numberField);

        ComponentGroup buttons = new ComponentGroup();

        buttons.setLayout(new GridLayout(1, 2));

        // Apply raises the caller's completionAction, and back raises 51.
        Button apply = new Button(
                                                "Определить", listener,
                                                completionAction);

        buttons.addChild(apply);

        Button back = new Button("Вернуться",
                                             listener, 51);

        buttons.addChild(back);
        dialog.addChild(buttons);

        dialog.setFocus(apply);
        dialog.addHandler(-7, apply);
        dialog.addHandler(-7, back);

        return dialog;
    }

    /**
     * Draw hero status slot: frame, level and portrait.
     */
    final public static void drawHeroSlot(final Graphics g, final int x,
                                             final int y, final Hero hero) {
        // draw slot frame
        if (Icons.heroFrame != null) {
            g.drawImage(Icons.heroFrame, x, y,
                                  Graphics.TOP | Graphics.LEFT);
        }

        // draw level number compactly
        drawDigits(g, hero.getLevel(), x + 41, y + 14);

        Image portrait;

        if ((portrait = Icons.getImage(Icons.portraitIds[hero
                                                                        .getRaceIndex()][hero
                                                                        .getClassIndex()])) != null) {
            g.drawImage(portrait, x + 10, y + 3,
                                  Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Compact drawing of numbers.
     */
    final public static void drawDigits(final Graphics g, final int value,
                                           final int x, final int y) {
        // nothing to draw without the digit image
        if (Icons.digits == null) {
            return;
        }

        // Only two digits are drawn, so value must be 0..99. Example: 47 draws cell offset 12 at
        // x-2 and cell offset 21 at x+2.
        int ones = value % 10;
        int tens = value / 10;

        if (value >= 10) {
            ImageCache.drawRegion(Icons.digits, g, 0x3 * tens,
                                             0, 0x3, 0x6,
                                             x - 2, y);
            ImageCache.drawRegion(Icons.digits, g, 0x3 * ones,
                                             0, 0x3, 0x6,
                                             x + 2, y);
        } else {
            ImageCache.drawRegion(Icons.digits, g, ones * 3,
                                             0, 0x3, 0x6, x, y);
        }
    }

    /**
     * Find a specific form from a dialog.
     */
    final static public Window findDialogByTitle(
                                                        final Window top,
                                                        final String title) {
        Window cur = top;
        Window found = null;

        // Follows the dialog chain and returns null when no title matches. Every window on the
        // chain needs a non-null title. The last (topmost) match wins: a menu titled like the
        // window it opened ("Информация персонажа") stays below that window.
        while (cur != null) {
            if (cur.title.equals(title)) {
                found = cur;
            }
            cur = cur.getDialog();
        }

        return found;
    }

    /**
     * Draws text wrapped to the given width, each line outlined unless the
     * text color is the outline color. Stops when the lines pass roomToEnd.
     */
    final public static void drawWrappedText(final Graphics g,
                                                     final String text,
                                                     final int startX,
                                                     final int startY, final int width,
                                                     final int roomToEnd,
                                                     final int fgColor,
                                                     final int fontId) {
        // Example: width 100 and charWidth 6 give fitWidth 32, which is 32 characters below 0x100
        // or 16 wider ones.
        int line = 0;

        // line length in half characters, wide characters count two
        int fitWidth = (width << 1) / Fonts.charWidth - 1;
        int fillCount = 0;
        int used = 0;

        while (fillCount < text.length()) {
            StringBuffer buffer = new StringBuffer("");
            char ch;

            // A newline is consumed and ends the line without being appended. The limit is checked
            // before each character, so a wide one can overrun it by one.
            while (fillCount < text.length() && used < fitWidth
                       && (ch = text.charAt(fillCount++)) != '\n') {
                buffer.append(ch);
                // Character 0 and anything from 0x100 up count as two half widths.
                if (ch > 0 && ch < 0x100) {
                    used++;
                    continue;
                }
                used += 2;
            }
            if ((line + 1) * (Fonts.lineHeight + 2) < 0) {
                line++;
            } else {
                // test if text running off bottom edge
                if (line * (Fonts.lineHeight + 2) > roomToEnd) {
                    // The test is on the line's top offset, so a line starting exactly at
                    // roomToEnd is still drawn.
                    return;
                }
                // Empty segments, such as two newlines in a row, do not advance the line, so blank
                // lines are collapsed.
                if (buffer.length() > 0) {
                    String lineText = buffer.toString();
                    int y = startY + line * (Fonts.lineHeight + 2);

                    // The outline is drawn at four one-pixel offsets. It is skipped when the text
                    // is already in the outline colour.
                    if (0x6B460A != fgColor) {
                        // draw outline for clarity
                        g.setColor(0x6B460A);
                        g.drawString(lineText, startX - 1, y,
                                         Graphics.TOP | Graphics.LEFT);
                        g.drawString(lineText, startX + 1, y,
                                         Graphics.TOP | Graphics.LEFT);
                        g.drawString(lineText, startX, y - 1,
                                         Graphics.TOP | Graphics.LEFT);
                        g.drawString(lineText, startX, y + 1,
                                         Graphics.TOP | Graphics.LEFT);
                    }

                    g.setColor(fgColor);
                    g.drawString(lineText, startX, y,
                                     Graphics.TOP | Graphics.LEFT);
                    line++;
                }
            }

            // for every text line we need to reset line length
            used = 0;
        }
    }

    /**
     * Count the amount of non-empty lines that text will span with
     * drawWrappedText.
     */
    final public static int countTextLines(final String text,
                                                 final int width) {
        int y = 0;
        // This wrapping must stay identical to drawWrappedText, or the counts will disagree with
        // what gets drawn.
        int fitWidth = (width << 1) / Fonts.charWidth - 1;
        int fillCount = 0;
        int used = 0;

        while (fillCount < text.length()) {
            StringBuffer buffer = new StringBuffer("");
            char ch;

            while (fillCount < text.length() && used < fitWidth
                       && (ch = text.charAt(fillCount++)) != '\n') {
                buffer.append(ch);
                if (ch > 0 && ch < 0x100) {
                    used++;
                    continue;
                }
                used += 2;
            }

            // count only a valid line of text
            if (buffer.length() > 0) {
                // Empty segments are skipped here just as they are when drawing.
                y++;
            }

            used = 0;
        }

        return y;
    }

    /**
     * Removes translateX and translateY and resets clip, color and font.
     */
    final static public void resetGraphics(Graphics g) {
        // Translating by the negated current offset brings the origin back to 0,0.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, Window.getScreen().getWidth(),
                                    Window.getScreen().getHeight());
        g.setColor(0xffffff);
        g.setFont(Fonts.font);
    }

    /**
     * Draw an image with TOP | LEFT anchor.
     */
    final public static void drawImageAt(final Graphics g,
                                              final Image image, final int x, final int y) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // splits the string at each occurrence of the delimiter
    static public String[] splitString(String st, String delim) {
        try {
            int delimLength = delim.length(),
                             part = 0,
                             delimCount;

            // An empty delimiter gives two parts: "" and the whole string.
            if (delimLength <= 0) {
                delimCount = 1;
            } else {
                int i = 0;
                int matches = 0;

                // count the delimiters, the compared piece is cut at the end
                int length = st.length();

                // Counts non-overlapping matches. Example: "a,,b" split on "," has 2 matches and
                // gives {"a", "", "b"}.
                while (i < length) {
                    if (
                        st
                            .substring(
                                                 i,
                                                 (i + delimLength) > length ? length
                                                                : i + delimLength)
                            .equals(delim)) {
                        i += delimLength;
                        matches++;
                    } else {
                        i++;
                    }
                }
                delimCount = matches;
            }

            String[] parts = new String[delimCount + 1];
            int start, end;

            start = 0;
            part = 0;
            // Each part except the last ends at the next delimiter. The last part takes the rest
            // of the string.
            do {
                if (part < parts.length - 1) {
                    end = st.indexOf(delim, start);
                    parts[part] = st.substring(start, end);
                    start = end + delimLength;
                } else {
                    parts[part] = st.substring(start);
                }
            } while (++part < parts.length);

            return parts;
        } catch (Throwable t) {
            // Any failure, such as a null string or delimiter, returns the input as the single
            // part.
            return new String[] { st };
        }
    }

    // get color from the palette by index
    static public int getColorByIndex(int index) {
        // invalid index gives white
        if ((index < 0) || (index >= Fonts.colorPalette.length)) {
            return 0xffffff;
        }

        return Fonts.colorPalette[index];
    }

    static public void drawSpinner(final Graphics g, final int l,
                                        final int x, final int y) {
        // Cycles the index 4, 3, 2, 1, 0, changing every two steps of IoUtils.frameCount. That value
        // must not be negative, or the index goes past 4.
        int i = 4 - (IoUtils.frameCount / 2) % 5;

        g.drawArc(x - offs[i], y - offs[i], dims[i], dims[i], 0,
                          360);
    }

    /**
     * Send error report to the server.
     */
    public static void sendBugReport(String text,
                                          final String platformName, final String version,
                                          final String appVersion) {
        if (text != null) {
            // 2000 character limit
            int maxLength = 2000;

            StringBuffer report = new StringBuffer(maxLength);

            if (platformName != null) {
                report.append("[3] plat:" + platformName);
            }
            if (version != null) {
                report.append(",fm:" + version);
            }
            if (appVersion != null) {
                report.append(",v:" + appVersion);
            }

            // place our buffer in
            report.append(text);
            // The text follows the prefix with no separator.
            text = report.toString();

            // take only the beginning
            if (text.length() > maxLength) {
                // The prefix counts toward the 2000-character limit.
                text = text.substring(0, maxLength);
            }

            // report only when there is a connection
            if (GameControl.instance != null) {
                // The primary link sends at once, and the secondary link queues. With neither, the
                // report is dropped.
                if (GameControl.instance.getGameLayer() != null) {
                    GameControl.instance
                        .send(
                            Protocol
                                .buildReport(
                                                       "GM02",
                                                       "BUG автоматической отчетности",
                                                       text,
                                                       new int[] {
                                                           -1, -1,
                                                           -1, -1, -1,
                                                           -1 },
                                                       new int[] { 0 },
                                                       0, 0),
                            false);

                    return;
                }
                if (GameControl.instance.getLayer() != null) {
                    GameControl.instance
                        .sendLayer(
                            Protocol
                                .buildReport(
                                                       "GM02",
                                                       "BUG автоматической отчетности",
                                                       text,
                                                       new int[] {
                                                           -1, -1,
                                                           -1, -1, -1,
                                                           -1 },
                                                       new int[] { 0 },
                                                       0, 0),
                            false);
                }
            }
        }
    }

    static public int parseIntSafe(String text) {
        // Null, empty and unparsable input all give 0, so 0 cannot be told apart from a failure.
        if ((text == null) || (text.length() <= 0)) {
            return 0;
        }

        int value = 0;

        try {
            value = Integer.parseInt(text);
        } catch (Exception t) {
            t.printStackTrace();
        }

        return value;
    }
}
