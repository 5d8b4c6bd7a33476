/* Stand-in for the Wireless Messaging API (javax.wireless.messaging): only the members the client calls. */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that sends messages, opened with Connector.open("sms://number[:port]"). */
public interface MessageConnection extends Connection {

    /** The type argument of newMessage for a text message. */
    String TEXT_MESSAGE = "text";

    /** Creates an empty message of the given type. */
    Message newMessage(String type);

    /** Sends the message. */
    void send(Message message) throws IOException;
}
