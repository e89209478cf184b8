package unnamed;

import java.util.Vector;

/**
 * The ids of the screens shown, in order. StateManager records each id here; nothing reads it back.
 */
public class NavigationHistory {
	private Vector ids = new Vector();

	public void push(int id) {
		// The list only grows: nothing here removes an id.
		ids.addElement(new Integer(id));
	}
}
