package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import module.GameControl;

/**
 * Панель с сообщениями.
 */
public final class ChatListView extends ScrollArea {

    private GameControl owner;
    /** Отклонение для сдвига панели с сообщениями */
    private int scrollY = 0;
    /** Текст сообщений */
    private ChatModel messages = ChatModel.getInstance();
    /**
     * Indexed by message.getChannel(), so kinds must stay within 0..6 and keep this order. Kind 2 is
     * the private channel that drawMessage gives its own header.
     */
    private static final String[] senderLabels = {"[Района]", "[Мир]", "[Закрытыми]", "[Группа]", "[Помощь]", "[Array]", "[Департамент]"};
    private ActionListener listener;
    /** Позиция по Y для рисования текущей строки, она же суммарная высота нарисованного сообщения */
    private static int drawnHeight = 0;
    /** Позиция по Х для рисования текущей строки */
    private static int lineX = 0;

    /**
     * Constructor
     * @param listener ActionListener - слушатель выбора
     * @param owner GameControl - родитель.
     */
    public ChatListView(int x, int y, int width, int height, ActionListener listener, GameControl owner) {
        super(8, y, width, height);
        
        this.listener = listener;
        this.owner = owner;
    }

    /**
     * Рисует сообщения.
     * @param g Graphics - на чем рисовать.
     */
    protected final void paint(Graphics g, Window window) {
        // Номер этапа для сообщения об ошибке
       int stage = 0;
        try {
            int y = 0;
            // Clears the flag for the entry at the cursor before the list is painted.
            messages.newMessageFlags[messages.getShownChannel()] = false;
            String path = window == null ? "" : window.getPath();
            this.y = messages.getOffset();
            stage = 1;
            // First pass measures heights and sums them as a negative y. A height of 0 means not
            // measured yet, so a message that measures 0 is measured again on every paint.
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i) == null) {
                    continue;
                }
                // Высота сообщения определяется прорисовкой без Graphics
                if (messages.get(i).height == 0){  // Еще не установлена высота
                    // A null Graphics makes drawMessage lay out without drawing, so the returned
                    // height is the same one painting will use.
                    messages.get(i).height = drawMessage(null, messages.get(i), 0, 0, getWidth() - 24, getHeight(), path);
                }
                if (messages.getSelectedIndex() == i) {
                    scrollY = y;
                }
                y -= messages.get(i).height;
            }
            stage = 2;
            // boundsY is minus the total height. Example: three messages of 20 and a panel of 100
            // give boundsY -60 and a start y of 40. The list is bottom-aligned, and the newest
            // message ends at the panel bottom.
            int boundsY = y;
            y +=  getHeight();
            stage = 3;
            // Рисуем сообщения
            for(int i = 0; i < messages.size(); i++){
                if (messages.get(i) == null) {
                    continue;
                }
                    g.setColor(0xffffff);
                    if (messages.getSelectedIndex() == i) {
                        // Фон под выбранное сообщение
                        g.setColor(0x4f3b3b);
                        scrollY = y;
                        // The background is filled before the text so the text stays on top. The
                        // height is one less than the message height to leave a one-pixel gap.
                        g.fillRect(0, messages.getOffset() + y, getWidth() - 1, messages.get(i).height - 1);
                    }
                    // Рисуем только видимые сообщения
                    if (messages.getOffset() + y + messages.get(i).height >= 0  && messages.getOffset() + y <= getHeight()) {
                        drawMessage(g, messages.get(i), 2, messages.getOffset() + y, getWidth() - 24, getHeight(), path);
                    }
                y += messages.get(i).height;
            }
            stage = 4;
            // Отрисовываем скролбар
            int scrollBottom = -boundsY - messages.getOffset() - getHeight();   // Нижняя точка до которой можно отмотать сообщения
            int totalHeight = -boundsY;   // Полная высота всех сообщений
            int viewHeight = getHeight();        // Видимая высота
            if (totalHeight > 0) { // Если есть невидимые сообщения
                // The bar appears only when the content is taller than the view. This also keeps
                // totalHeight above zero for the divisions below.
                if ( totalHeight > viewHeight) {
                    g.setColor(5260083);
                    g.fillRect(getWidth() - SCROLL_BAR_WIDTH, 0, SCROLL_BAR_WIDTH, viewHeight);
                    g.setColor(11776688);
                    // Example: total 300, view 100, offset 0 gives scrollBottom = 200, a thumb top of
                    // 66 and a thumb height of 36. Offset 0 puts the thumb at the bottom, and offset
                    // 200 moves it to the top.
                    g.fillRect(getWidth() - SCROLL_BAR_WIDTH, (viewHeight * scrollBottom)/totalHeight, SCROLL_BAR_WIDTH, (viewHeight * getHeight())/ totalHeight + 3);
                }
            }

        } catch (Throwable ex) {
            // The stage number in the tag shows which block failed. A failure stops this paint
            // only.
            IoUtils.logError(ex, "ChatList" + stage + (window == null ? "" : window.getPath()));
        }
    }

    /**
     * Обработчик клавиш.
     *
     * @param keyCode the key code
     * @param action  the action
     */
    protected final boolean handleKey(long keyCode, int action) {
        // The high 32 bits carry the press state and the low 32 bits the key code. Only a state of
        // 0 moves the selection.
        int pressState = (int) (keyCode >>> 32);
        // Не обрабатываем цифровые клавиши 1-7
        if ((int) keyCode >= Canvas.KEY_NUM1 && (int) keyCode <= Canvas.KEY_NUM7) {
            // Keys '1'..'7' and '#' and actions LEFT and RIGHT return false so the caller can
            // handle them. Everything else is consumed.
            return false;
        }
         // Не обрабатываем действия LEFT и RIGHT и клавишу #
        if (action == Canvas.LEFT || action == Canvas.RIGHT || (int)keyCode == '#') {
            return false;
        }

        if (action == Canvas.UP) {
            if (pressState == 0) {
                // Перемещаемся на строку наверх
                if (messages.selectOlder()) {
                    int selectedHeight = messages.getSelected().height;
                    ensureVisible(new ListRow(0, scrollY - selectedHeight, getWidth() - 24, selectedHeight));
                    messages.setOffset(cursor);
                    updateSelection();
                }
            }
        } else if (action == Canvas.DOWN) {      //Переходим вниз.
            // previousHeight stays 0 when nothing is selected, so the row starts at scrollY.
            int previousHeight = 0;
            if (messages.getSelected() != null) {
                previousHeight = messages.getSelected().height;
            }
            if (pressState == 0){
                if (messages.selectNewer()) {
                    int selectedHeight = messages.getSelected().height;
                    ensureVisible(new ListRow(0, scrollY + previousHeight, getWidth() - 24, selectedHeight));
                    messages.setOffset(cursor);
                    updateSelection();
                }
            }
        }
        else if (action == Canvas.FIRE || action == Canvas.GAME_A){
            // FIRE and GAME_A fire the listener when the press state is 0.
            if (pressState == 0 && listener != null) {
                listener.onAction(this);
            }
        }
        return true;
    }

    public final boolean isFocusable() {
        return true;
    }

    /**
     * Рисует сообщение.
     * @param g Graphics на чем рисовать (может быть null)
     * @param message  chatSettings сообщение которое рисуем
     * @param x позиция х на экране
     * @param y позиция по у на экране
     * @param width ширина
     * @param height высота
     * @param path путь к панели (для ошибки)
     * @return общая высота сообщения
     */
    public static int drawMessage(Graphics g, ChatMessage message, int x, int y, int width, int height, String path) {
        int stage = 0;
        try {
            if (message == null) {
                return 0;
            }
            // Each message starts at the top-left of its own box. The return value is the height
            // accumulated from 0.
            drawnHeight = 0;
            lineX = 0;
            stage = 1;
            setStatusColor(g, message.getChannel());
            stage = 2;
            drawTextLine(g, senderLabels[message.getChannel()], message, x, y, width, height, path);
            
            stage = 3;
            if (g != null){
                // The sender's name is colored by whether the sender id matches the current
                // player's id.
                if (GameSession.getInstance().getPlayer().getId() == message.getSenderId()){
                    g.setColor( 0xb4ffff);  // Светло голубой
                } else {
                    g.setColor( 0xff0015); // Красный
                }
            }
            stage = 4;
            if(message.getChannel() == 2) {
                // Если ник в закрытом
                if (message.getSenderName().equals(GameSession.getInstance().getPlayer().getName())){
                    drawTextLine(g, "Вы" + message.getReceiverName() + "Сказал:", message, x, y, width, height, path);
                } else {
                    drawTextLine(g, message.getSenderName() + "Скажите вы:", message, x, y, width, height, path);
                }
            } else {
                drawTextLine(g,  message.getSenderName() + ":", message, x, y, width, height, path);
            }

            stage = 5;

            // Само сообщение
            setStatusColor(g, message.getChannel());
            stage = 6;
            drawTextLine(g, message.getContent(), message, x, y, width, height, path);
            stage = 7;
            // A last line that did not end with a wrap still takes one line. Each line is
            // Fonts.lineHeight + 1 pixels.
            if (lineX > 0){
                drawnHeight += (Fonts.lineHeight + 1);
            }
            
        } catch (Throwable ex) {
            IoUtils.logError(ex, "ChatListP:" + stage + "," + path);
        }
        return drawnHeight;
    }
     /**
     * Рисует строку с картинками
     *
     * @param g Graphics g, структура для графики
     * @param text String текстовая строка
     * @param width int ширина поля (где рисуем)
     * @param height int высота поля (где рисуем)
     */
    private static void drawTextLine(Graphics g, String text, ChatMessage message, int x, int y, int width, int height, String path) {
        int stage = 0;
        try {
            StringBuffer sb = null;    // Если меняется сначала рисуем строку потом картинку после нее
            int lineWidth = 0;
            // 255 means no marker is pending. A two-character parse never gives 255, since the
            // largest value is 99.
            int imageIndex = 255;
            boolean newLine = false;
           stage = 1;
            // Layout stops once drawnHeight reaches height, so a message taller than the panel is
            // cut off and measured as cut.
            for (int i = 0; i < text.length() && (drawnHeight < height); ) {
                sb = new StringBuffer("");
                lineWidth = 0;
                stage = 2;
                for (; i < text.length();) {
                    int ch = text.charAt(i++);
                    if (ch == '\n') {
                        newLine = true;
                        break;
                    }
                    // "/NN" is a marker: -1 is the reference link, -2 the task, and
                    // 0..imageIds.length-1 an icon. A marker that fails to parse is printed as
                    // text. A valid number outside these is removed and nothing is drawn.
                    if (ch == '/' && i + 2 <= text.length()) {
                        try {
                            // Check if the image number is correct. If not, print it as normal text.
                            String num = text.substring(i, i + 2);
                            imageIndex = Integer.parseInt(num);
                            i += 2;
                            break;
                        } catch (Exception ex) {
                            // The image number is incorrect, print it as normal text
                        }
                    }    
                    sb.append((char) ch);
                    lineWidth += Fonts.inputFont.charWidth((char) ch);
                    // The character that reaches the width stays on the current line, and the next
                    // one starts a new line.
                    if (lineX + lineWidth >= width) {
                        newLine = true;
                        break;
                    }
                }
                stage = 3;
                if (sb.length() > 0) {
                    if (g != null) {
                        g.drawString(sb.toString(), x + lineX, y + drawnHeight, Graphics.LEFT | Graphics.TOP);

                    }
                    lineX += lineWidth;
                }
                // A newline breaks the line even with nothing drawn before it (a blank line, or a
                // newline right after an icon).
                if (newLine) {
                    drawnHeight += (Fonts.lineHeight + 1);
                    lineX = 0;
                    newLine = false;
                }
                stage = 4;
                if (imageIndex != 255) {
                    stage = 5;
                    if (imageIndex == -1) {
                        stage = 6;
                        // Ids 0 and -1 count as no reference, and the marker draws nothing.
                        if (message.getItemLink() != null && message.getItemLink().getId() != -1 && message.getItemLink().getId() != 0) {
                            int savedColor = 0;
                            if (g != null){
                                // The color is saved and restored around the recursive call so the
                                // link color does not carry into the following text. The recursion
                                // shares lineX and drawnHeight, so the link continues on the same
                                // line.
                                savedColor = g.getColor();
                                g.setColor(UiDraw.getColorByIndex(message.getItemLink().getColorIndex()));
                            }
                            // Рисуем ссылку её цветом
                            drawTextLine(g,"[" + message.getItemLink().getName() + "]", message, x, y, width, height, path);
                            if (g != null) {
                                g.setColor(savedColor);
                            }
                        }
                        stage = 7;
                    } else if (imageIndex == -2) {
                        // Вывод задания
                        stage = 8;
                        if (message.getTaskLink() != null && message.getTaskLink().getId() != -1 && message.getTaskLink().getId() != 0) {
                            int savedColor = 0;
                            if (g != null){
                                savedColor = g.getColor();
                                g.setColor(0xffd800);   // Рисуем цвет задания желтый
                            }
                            drawTextLine(g,"[Задача:" + message.getTaskLink().getName() + "]", message, x, y, width, height, path);
                            if (g != null) {
                                g.setColor(savedColor);
                            }
                        }
                        stage = 9;
                    } else if (imageIndex >= 0 && imageIndex < Icons.imageIds.length) {
                        stage = 10;
                        int w = (Icons.getImage(Icons.imageIds[imageIndex])).getWidth();
                        // An image that overflows is still drawn on the current line, and the line
                        // breaks after it.
                        if (lineX + w  >= width) {
                            newLine = true;
                        }
                        if (g != null) {
                            // The image is centered vertically on the middle of the text line.
                            g.drawImage((Icons.getImage(Icons.imageIds[imageIndex])), x + lineX, y + drawnHeight + Fonts.lineHeight/2, Graphics.LEFT | Graphics.VCENTER);
                        }
                        lineX += w;
                        if (newLine) {
                            drawnHeight += (Fonts.lineHeight + 1);
                            lineX = 0;
                            newLine = false;
                        }
                        stage = 11;
                    }
                    stage = 12;
                    // Закончили с рисовкой и сбрасываем индекс картинки
                    imageIndex = 255;
                }
                lineWidth = 0;
            }
        } catch (Throwable ex) {
            IoUtils.logError(ex, "ChatListPaintline:" + stage + "," + path);
        }
    }

    /**
     * Обновляет выбранный элемент окна по выбранному пользователю
     */
    private void updateSelection() {
         if (getParent() != null) {
             ChatWindow chatWindow = (ChatWindow) getWindow();
             if (chatWindow == null) {
                 return;
             }
            // Если фокус не на этой панели ничего делать не надо
             if (chatWindow.getFocus() != this) {
                return;
            }

         if (chatWindow.detailPanel.getMode() == 1) {
             ItemLink selectedLink = ChatModel.getInstance().getSelectedItemLink();
             if (selectedLink != null) {
                ItemTemplate item = Database.instance.find(selectedLink.getId());
                // The request is sent when details are missing, but setItem still receives the
                // item as found, which may be null.
                if (item == null || !DetailCache.cache.containsKey(item)) {
                    // Информации нет - отправляем запрос
                    owner.send(Protocol.buildRequest(selectedLink.getId()), false);
                }
                 chatWindow.detailPanel.showObject(item);
            }
        } else {
            // For any state other than 1, the selection model is cleared.
            chatWindow.detailPanel.showObject(null);
        }
       }
    }

    /**
     * Устанавливает цвет по типу сообщения
     * @param g Graphics на чем рисовать
     * @param type тип сообщения
     */
    private static void setStatusColor(Graphics g, int type) {
        // With a null Graphics this does nothing, which lets measurement reuse the drawing path.
        if (g != null) {
            if (type == 3) {
                g.setColor( 0x01fc80);
            } else if (type == 2) { // Личный
                g.setColor( 0xff8040);   // Светло Оранжевый
            } else if (type == 5) {
                g.setColor(0xa8ff7d);
            } else if (type == 4) { // Помощь
                g.setColor(0x02f4f6);
            } else if (type == 1) {
                g.setColor( 0xffff00);           //Жёлтый
            } else if (type == 6) {
                if (type == 0) {
                    g.setColor(0xff0000);
                } else {
                    g.setColor(0xd9c8b7);
                }

            } else {
                g.setColor(0xd9c8b7);
            }
        } 
    }
    // При нажатии на строку выбираем её
    public final boolean handlePress(int x, int y) {
            // This rebuilds the same bottom-aligned layout as paint: limit starts at
            // getHeight() minus the total height.
            int top = messages.getOffset();
            int limit = 0;
            for (int i = 0; i < messages.size(); i++) {
                limit -= messages.get(i).height;
            }
            limit += getHeight();

            for (int i = 0; i < messages.size(); i++) {
                if (y >= top + limit && y < top + limit + messages.get(i).height) {
                    scrollY = limit;
                    messages.select(i);
                    int selectedHeight = messages.getSelected().height;
                    ensureVisible(new ListRow(0, scrollY - selectedHeight, getWidth() - 24, selectedHeight));
                    messages.setOffset(cursor);
                    updateSelection();
                    return true;
                }
                limit += messages.get(i).height;
            }

        // A press that misses every message is still consumed.
        return true;
    }

    public final boolean handleDrag(int x, int y) {
        int h = 0;
        for (int i = 0; i < messages.size(); i++) {
            h += messages.get(i).height;
        }
        // Dragging scrolls only when the content is taller than the panel.
        if (h > getHeight()) {
            int delta = y - lastDragY;
            if (delta > Fonts.lineHeight || delta < -Fonts.lineHeight) {
                lastDragY = y;
                // Example: with lineHeight 12, a delta of 30 gives 2 steps. lastDragY jumps to y,
                // so the remaining 6 pixels are dropped. Smaller moves add up until they pass one
                // line.
                int steps = Math.abs(delta) / Fonts.lineHeight;
                if (steps <= 0) {
                    steps = 1;
                }
                int dir = Canvas.DOWN;
                if (delta > 0) {
                    // Dragging down sends UP, which moves up. Dragging up sends DOWN. A keyCode of
                    // 0 gives a press state of 0, so both move.
                    dir = Canvas.UP;
                }
                for (int i = 0; i < steps; i++) {
                    handleKey(0, dir);
                }
            }
        }

        return true;
    }
}
