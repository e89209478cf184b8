/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message, which no
 * MicroEmulator jar holds. VideoPostScreen calls none of its members.
 */
package javax.wireless.messaging;

public interface Message {
}
