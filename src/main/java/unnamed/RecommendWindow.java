/*
 * Collects a friend's nickname and phone number in an LCDUI Form and sends an SMS request through
 * the owner once both pass checks. The constructor records the screen that was current, builds the
 * form with LoginModule.sessionKey, the phone field and the nick field, and switches the display
 * to it at once. commandAction handles only the form's commands: send validates and reports
 * through an alert that returns to the form, while back closes the window and restores the
 * recorded screen. showResult lets other code post a further alert over the same form.
 */
package unnamed;

import module.GameControl;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import module.LoginModule;

public final class RecommendWindow extends TitledWindow implements CommandListener {

   private GameControl owner;
   private Form form;
   private TextField phoneField;
   private TextField nickField;
   private Command sendCommand;
   private Command backCommand;
   private Displayable previousScreen;

   public RecommendWindow(GameControl owner) {
      super("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c");
      kind = "RecommendWindow";
      title = "\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c";

      this.owner = owner;
        // Read before setCurrent(form) below; reading it afterwards would record the form itself
        // and back would not leave it.
        previousScreen = owner.getDisplay().getCurrent();

        sendCommand = new Command("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c", Command.OK, 0);
        backCommand = new Command("\u0412\u0435\u0440\u043d\u0443\u0442\u044c\u0441\u044f \u0440\u0430\u0437", Command.BACK, 1);
        form = new Form("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u043e\u0432\u0430\u0442\u044c");
        form.append(LoginModule.sessionKey);

        // Constraint 0 is TextField.ANY and 3 is TextField.PHONENUMBER; the 14-character limit
        // fits an 11-digit number with its 3-character prefix.
        nickField = new TextField("\u0414\u0440\u0443\u0433\u0430 \u043d\u0438\u043a:", "", 6,0);
        phoneField = new TextField("\u041d\u043e\u043c\u0435\u0440 \u0442\u0435\u043b\u0435\u0444\u043e\u043d\u0430:", "", 14,3);
        // Appended before the nick field, so the phone field appears above it on the form.
        form.append(phoneField);
        form.append(nickField);
        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        owner.getDisplay().setCurrent(form);
    }

   public final void commandAction(Command c, Displayable d) {

        if (d == form) {
            if (c == sendCommand) {
                String nick = nickField.getString();
                String phone = phoneField.getString().trim();
                // A number needs at least 11 characters; longer ones must start with 086, which is
                // stripped. The rest must be 11 characters, start with 1 and contain only digits.
                String validPhone = null;
                if (phone != null && phone.length() >= 11) {
                    char[] chars = phone.toCharArray();
                    boolean valid = true;
                    // Example: "08613812345678" has 14 characters and starts with 086, so it
                    // becomes "13812345678", which passes. A 12-character "086" number shrinks to
                    // 9 characters and fails the length check.
                    if (chars.length > 11) {
                        if (chars[0] != '0' || chars[1] != '8' || chars[2] != '6') {
                            valid = false;
                        } else {
                            phone = phone.substring(3);
                            chars = phone.toCharArray();
                        }
                    }
                    if (valid && chars.length == 11 && chars[0] == '1') {
                        // Starts at 1 because the first character was already checked to be '1'.
                        for (int i = 1; i < chars.length; i++) {
                            if (chars[i] < '0' || chars[i] > '9') {
                                valid = false;
                                break;
                            }
                        }
                        if (valid) {
                            validPhone = phone;
                        }
                    }
                }
                // Null after any failed check, which lets the branches below tell a bad number
                // apart from a missing nick.
                phone = validPhone;
                Alert alert = new Alert("\u0420\u0435\u043a\u043e\u043c\u0435\u043d\u0434\u0443\u0435\u043c \u0411\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u044b\u0435 SMS");
                if (phone != null && nick.length() > 0) {
                    // Writes the normalized number back, so a stripped prefix disappears from the
                    // field.
                    phoneField.setString(phone);
                    owner.send(Protocol.buildSmsRequest(phone, nick), false);
                    alert.setString("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u043f\u043e\u0434\u043e\u0436\u0434\u0438\u0442\u0435 ....");
                } else if (nick.length() > 0) {
                    alert.setString("\u0422\u0435\u043b\u0435\u0444\u043e\u043d \u043e\u0448\u0438\u0431\u043a\u0443 \u043f\u0440\u0438 \u0432\u0432\u043e\u0434\u0435 \u0434\u0430\u043d\u043d\u044b\u0445, \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0432\u0432\u0435\u0441\u0442\u0438");
                } else {
                    alert.setString("\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0432\u0432\u0435\u0434\u0438\u0442\u0435 \u043d\u0438\u043a \u0432\u0430\u0448\u0435\u0433\u043e \u0434\u0440\u0443\u0433\u0430");
                }
                // An alert with FOREVER stays until the user dismisses it, after which the display
                // returns to the form.
                alert.setTimeout(Alert.FOREVER);
                owner.getDisplay().setCurrent(alert, form);
            } else if (c == backCommand) {
                // Closes the window before handing the display back to the screen recorded at
                // construction.
                closeWindow();
                owner.getDisplay().setCurrent(previousScreen);
            }
        }
   }

    /**
     * Relies on form, which the constructor always creates, as the screen shown after dismissal.
     */
    public final void showResult(String title, String message) {
        Alert alert = new Alert(title);
        alert.setString(message);
        alert.setTimeout(Alert.FOREVER);
        owner.getDisplay().setCurrent(alert, form);
    }
}
