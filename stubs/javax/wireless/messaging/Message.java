/* Stand-in for the Wireless Messaging API (javax.wireless.messaging), which MicroEmulator 2.0.4 lacks and no
 * registry serves here: only the members the client calls. */
package javax.wireless.messaging;

/** A message that a MessageConnection sends. */
public interface Message {
}
