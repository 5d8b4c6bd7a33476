package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Любой компонент интерфейса.
 */
public abstract class Component extends ListRow implements Focusable {
    
    /** Родительский компонент. */
    protected ComponentGroup parent;
    
    private boolean visible = true;
    
    /** Активен ли данный контрол. */
    private boolean active = true;

    private Object userData;
    
    public Component() {
    }

    /**
     * Создать компонент.
     */
    public Component(int x, int y, int width, int height) {
        super(x, y, width, height);
    }

    /**
     * Активен ли данный компонент.
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Установить активность элемента.
     */
    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Прозрачность для пользовательского ввода.
     */
    public final boolean isVisible() {
        return visible;
    }

    /**
     * Установка состояния прозрачности компонента для фокуса.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Можно ли сфокусировать этот компонент. Необходимо для правильного вызова onFocusGained.
     */
    public boolean isFocusable() {
        return false;
    }

    /**
     * Можно ли отобразить компонент - проверяет все предки.
     */
    public final boolean isChainVisible() {
        // Returns false if this component or any ancestor is hidden.
        for (Component c = this; c != null; c = c.parent) {
            if (!c.visible) {
                return false;
            }
        }
        return true;
    }

    /**
     * Заблокирован ли компонент для фокуса.
     */
    public boolean isLocked() {
        return false;
    }

    /**
     * Этот компонент и каждый его предок открыт.
     */
    public final boolean canGainFocus() {
        // isFocusable is false by default, so a component can take focus only if its class
        // overrides it. Every ancestor must also be active and visible.
        if (isLocked() || !isFocusable()) {
            return false;
        } else {
            for (Component c = this; c != null; c = c.parent) {
                if (!c.active || !c.visible) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Контейнер ли это (группа, в которую спускается поиск фокуса).
     */
    public boolean isContainer() {
        return false;
    }

    public final ComponentGroup getParent() {
        return parent;
    }

    public Window getWindow() {
        return parent.getWindow();
    }

    /**
     * Обработка клавиши сфокусированным компонентом.
     * @param event состояние клавиши
     * @param action игровое действие
     * @return обработана ли клавиша
     */
    protected boolean onKey(long event, int action) {
        return false;
    }

    protected void onFocusGained() {
    }

    protected void onFocusLost() {
    }

    protected abstract void paint(Graphics g, Window wnd);
    
    /**
     * Обеспечить правильное задание clip окна.
     */
    final void paintClipped(Graphics g, Window window) {
        // Nothing is painted if this component or any ancestor is inactive.
        Component component = this;
        while (true) {
            if (component == null) {
                break;
            } else if (!component.active) {
                return;
            }
            component = component.parent;
        }
        //если элемент родитель не активен то туда отображать нельзя
        int oldClipX = window.transX, oldClipY = window.transY;
        int oldClipWidth = window.clipWidth, oldClipHeight = window.clipHeight;

        // The clip is the overlap of this component's absolute rectangle with the window's current
        // clip. With a clip from x 10, width 100, a component at 50, width 80 gets x 50, width 60.
        // One at 0, width 40 gets x 10, width 30.
        int cx = g.getTranslateX() + offsetX, cy = g.getTranslateY() + offsetY;
        int cw = getWidth(), ch = getHeight();
        if (cx > oldClipX) {
            window.transX = cx;
            window.clipWidth = oldClipX + oldClipWidth - cx;
            if (window.clipWidth > cw) {
                window.clipWidth = cw;
            }
        } else {
            window.transX = oldClipX;
            window.clipWidth = cx + cw - oldClipX;
            if (window.clipWidth > oldClipWidth) {
                window.clipWidth = oldClipWidth;
            }
        }
        if (cy > oldClipY) {
            window.transY = cy;
            window.clipHeight = oldClipY + oldClipHeight - cy;
            if (window.clipHeight > ch) {
                window.clipHeight = ch;
            }
        } else {
            window.transY = oldClipY;
            window.clipHeight = cy + ch - oldClipY;
            if (window.clipHeight > oldClipHeight) {
                window.clipHeight = oldClipHeight;
            }
        }
        int dx = this.offsetX, dy = this.offsetY;

        g.translate(dx, dy);
        cx = g.getClipX();
        cy = g.getClipY();
        cw = g.getClipWidth();
        ch = g.getClipHeight();
        // The window clip is absolute, so the current translation is subtracted before calling
        // setClip.
        g.setClip(window.transX - g.getTranslateX(),
                window.transY - g.getTranslateY(), window.clipWidth, window.clipHeight);
        this.paint(g, window);
        // Graphics and the window clip fields are restored, so siblings painted afterwards start
        // from the parent's clip.
        g.setClip(cx, cy, cw, ch);
        g.translate(-dx, -dy);
        // Возвратить clip в прежнем виде, чтобы он мог правильно соотнестись с другими параметрами.
        window.transX = oldClipX;
        window.transY = oldClipY;
        window.clipWidth = oldClipWidth;
        window.clipHeight = oldClipHeight;
    }

    public final Object getUserData() {
        return userData;
    }

    public final void setUserData(Object userData) {
        this.userData = userData;
    }

    public ListRow getSelf() {
        return this;
    }

    public boolean onPointerMoved(int x, int y) {
        return false;
    }

    public boolean onPointerPressed(int x, int y) {
        return false;
    }

    public boolean onPointerDragged(int x, int y) {
        return false;
    }
}
