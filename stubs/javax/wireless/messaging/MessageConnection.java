/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection, which
 * no MicroEmulator jar holds. Only what VideoPostScreen calls; Connector.open("sms://...") gives
 * org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
