/* Stand-in for the Wireless Messaging API (javax.wireless.messaging): only the members the client calls. */
package javax.wireless.messaging;

/** A text message. */
public interface TextMessage extends Message {

    /** Sets the text to send. */
    void setPayloadText(String text);
}
