/*
 * Stand-in for JSR-135 (Mobile Media API) javax.microedition.media.control.VideoControl, which no
 * MicroEmulator jar holds. Only what VideoRecorder calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

public interface VideoControl extends GUIControl {
	int USE_DIRECT_VIDEO = 1;

	void setDisplayLocation(int x, int y);

	void setDisplaySize(int width, int height) throws MediaException;

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
