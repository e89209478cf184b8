/*
 * Stand-in for JSR-135 (Mobile Media API) javax.microedition.media.control.RecordControl, which no
 * MicroEmulator jar holds. Only what VideoRecorder calls.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
	void setRecordStream(OutputStream stream);

	void startRecord();

	void stopRecord();

	void commit() throws IOException;
}
