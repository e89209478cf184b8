/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.TextMessage, which no
 * MicroEmulator jar holds. Only what VideoPostScreen calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
