/*
 * Base for drawable controls: subclasses paint themselves, answer input and release their
 * resources, while focus and bounds are kept here. Subclasses assign bounds directly, as
 * ScrollingLabel does.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {

	public boolean focused = false;
    public Bounds bounds;
	public abstract void paint(Graphics g);
	public abstract boolean handlePointer(int keyCode, int gameAction);
	public abstract void release();
	
	public void setFocused(boolean value) {
		focused = value;
	}
	public boolean isFocused() {	
		return focused;
	}
	public Bounds getBounds() {
		return bounds;
	}
	public void setBounds(Bounds bounds) 	{}
}
