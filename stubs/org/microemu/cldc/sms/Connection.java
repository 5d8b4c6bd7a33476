/* Stand-in for the handset's SMS sending (billing): MicroEmulator opens "sms://" URLs through this class. It
 * answers unpaid: a send does not go through and throws. Only a test may set it to paid. */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public final class Connection implements ClosedConnection, MessageConnection {

    /** Whether sends go through; false (unpaid) unless a test sets it. */
    public static boolean paid;

    /** Texts that went through, newest last (only when paid). */
    public static final java.util.Vector sent = new java.util.Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        if (!paid) {
            throw new IOException("SMS to " + address + " not sent: unpaid");
        }
        sent.addElement(address + " " + ((Text) message).text);
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        String text;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
