/*
 * Stand-in for JSR-135 (Mobile Media API) javax.microedition.media.control.GUIControl, which no
 * MicroEmulator jar holds. Only what VideoRecorder calls (through VideoControl).
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface GUIControl extends Control {
	Object initDisplayMode(int mode, Object arg);
}
