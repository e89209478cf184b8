/*
 * Stand-in for the phone's SMS channel (JSR-120 "sms://" connections). MicroEmulator's Connector
 * opens a URL "X:..." through the class org.microemu.cldc.X.Connection, so Connector.open("sms://N")
 * comes here. Nothing is sent: each message is recorded with its address ("sms://N") and text in
 * SENT, which a test in the same JVM reads, and, when the system property sms.outbox names a file,
 * appended to that file as one line "address<TAB>text" (line breaks in the text written as \n).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** Every message sent, oldest first: { address, text }. */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

	private String address;
	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!type.equals("text"))
			throw new IllegalArgumentException("message type " + type);
		return new Text(address);
	}

	public void send(Message msg) throws IOException {
		if (closed)
			throw new IOException("connection closed");
		Text text = (Text) msg;
		String payload = text.payload == null ? "" : text.payload;
		SENT.add(new String[] { text.address, payload });
		String outbox = System.getProperty("sms.outbox");
		if (outbox != null) {
			synchronized (SENT) {
				try (Writer out = new OutputStreamWriter(new FileOutputStream(outbox, true), StandardCharsets.UTF_8)) {
					out.write(text.address + "\t" + payload.replace("\r", "\\r").replace("\n", "\\n") + "\n");
				}
			}
		}
	}

	public void close() throws IOException {
		closed = true;
	}

	private static final class Text implements TextMessage {
		final String address;
		String payload;

		Text(String address) {
			this.address = address;
		}

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
