/*
 * Shows a message in a window that either closes itself after a timeout or waits for the user. The
 * one-argument constructor keeps the default 2000 ms timeout and leaves placement to a Layout. The
 * boolean constructor with true adds a centred ok button and turns the timeout off. The int
 * constructor always turns the timeout off and adds a grid panel that setButtons fills. paint
 * checks the timeout on each redraw, then closes the window and runs the onTimeout callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Окно оповещения с текстом и кнопками.
 */
public class AlertWindow extends Window {
    /** Кнопка подтверждения. */
    private Button okButton = new Button("Определять", this, 0);

    private boolean autoClose;

    private ComponentGroup buttonPanel;

    /** Информационная строка. */
    private TextBlock messageLabel;
    /**
     * The timeout counts from startTime, which is set when the object is created, not when it is
     * shown. The value -2 turns off closing in paint, and setTimeout changes only the limit, not
     * the start.
     */
    protected long startTime=System.currentTimeMillis();
    protected int timeout=2000;
    private Runnable onTimeout;
    
    public AlertWindow(String text) {
        this(text, false);
    }
    
    public AlertWindow(String text, boolean hasOkButton) {
        super();
        
        kind="Alert";
        
        int width = screen.getWidth();
        // Window width is capped at 360. On a 480-pixel screen, width becomes 360, padding 12, the
        // label 336 wide and the window's left edge (480-360)>>1 = 60.
        if (width > 360) {
            width = 360;
        }
        
        autoClose = hasOkButton;
        
        int padding = width / 30;
        messageLabel = new TextBlock(text, width - (padding << 1), true);
        messageLabel.setHeight(messageLabel.getPrefHeight() + 4);
        this.addChild(messageLabel);
       
        if (autoClose) {
            timeout=-2;
            messageLabel.setX(padding);
            messageLabel.setY(2);
            // Height leaves two button heights under the label. With a 30-pixel button and a
            // 40-pixel label, the window is 100 high.
            int height = (okButton.getHeight() << 1) + messageLabel.getHeight();
            setBounds((screen.getWidth() - width) >> 1, (screen.getHeight() - height) >> 1, 
                    width, height);
            addChild(okButton);
            okButton.setX((getWidth() - okButton.getWidth()) / 2);
            // Centres the button in the space below the label: 40 + (100-40-30)/2 = 55 for the
            // numbers above.
            okButton.setY(messageLabel.getHeight() + (getHeight() - messageLabel.getHeight() - okButton.getHeight()) /2);
             setFocus(okButton);
        } else {
            setLayout(new Layout());
        }
    }
    
    /**
     * Создать окно с сообщением и панелью для кнопок.
     */
    public AlertWindow(String text, int buttonColumns) {
        super();
        
       kind="Alert";
        // buttonColumns only sets autoClose here and is passed to GridLayout. The timeout stays off.
        if (buttonColumns>1) {
            autoClose = true;
        } 
        
        timeout=-2;
        
        int width = screen.getWidth();
        if (width > 360) {
            width = 360;
        }

        int padding = width / 30;
        messageLabel = new TextBlock(text, width - (padding << 1), true);
        addChild(messageLabel);
        int height = (okButton.getHeight() << 1) + messageLabel.getHeight();
        messageLabel.setX(padding);
        messageLabel.setY(padding / 2);
        setBounds((screen.getWidth() - width) >> 1, (screen.getHeight() - height) >> 1, width, height);
        // The panel starts right under the label and fills the rest of the window, so the grid
        // lays out buttons added later inside it.
        buttonPanel = new ComponentGroup(0, messageLabel.getHeight(), getWidth(), getHeight() - messageLabel.getHeight());
        buttonPanel.setLayout(new GridLayout(1, buttonColumns));
        addChild(buttonPanel);
    }
    
    
    /**
     * Добавить кнопку на панель.
     */
    public final void setButtons(Button button) {
        // buttonPanel exists only with the (String, int) constructor. The first button added takes focus.
        buttonPanel.addChild(button);
        layoutChildren();
        if (focus == null) {
            setFocus(button);
        }
    }

    public final void setOnTimeout(Runnable onTimeout) {
        this.onTimeout = onTimeout;
    }

    public final String getText(){
        return messageLabel.getText();
    }
    public final void setText(String text){
         messageLabel.setText(text);
                messageLabel.rebuild();
        messageLabel.setHeight(messageLabel.getPrefHeight() + 4);
         // Only windows with autoClose set are resized here. The top moves so the window stays
         // vertically centred, and okButton.getHeight()/2 below the label gives the same button
         // position as the constructor formula.
         if(autoClose){
         timeout=-2;
         int height = (okButton.getHeight() << 1) + messageLabel.getHeight();
                setY((screen.getHeight() - height) >> 1);
            setHeight(height);
            okButton.setY(messageLabel.getHeight()+okButton.getHeight()/2);
            if(buttonPanel!=null)
                buttonPanel.setY(messageLabel.getHeight());
        }else
            this.setLayout(new Layout());
    }
    
    public final void setTimeout(int timeout){
        this.timeout=timeout;
    }

    protected void paint(Graphics g, Window wnd) {
        // A timeout of -2 skips the check. Once the elapsed time reaches the timeout, the window
        // is closed instead of drawn, and the callback runs after the close.
        if (timeout!=-2&&System.currentTimeMillis() - startTime >= timeout) {
            closeWindow();
            if (onTimeout != null) {
                onTimeout.run();
            }
        } else {
            super.paint(g, wnd);
        }
    }

    public final void onAction(Component com) {
        // Only the ok button closes the window; any other component passed in is ignored here.
        if (com == okButton) {
            closeWindow();
        }
    }
}
