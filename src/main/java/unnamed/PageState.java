package unnamed;

import com.raldenex.midlet.AppMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The one full-screen canvas of the program. It starts the controller, shows the first screen and
 * hands every paint, key, pointer and hide event to the controller and the current screen.
 */
public class PageState extends Canvas {

	/**
	 * Full screen comes first: Layout takes its sizes from this canvas when the first screen is
	 * built. With a saved login the logging-in screen 5 is pushed over the welcome screen 1, so
	 * that a failed or cancelled login returns to the welcome screen.
	 */
	public PageState(AppMIDlet midlet, boolean initState) {
		setFullScreenMode(true);
		AppController controller = AppController.getInstance();
		// Set before init and the first screen, so code they run can reach the canvas and the
		// MIDlet through the controller.
		controller.page = this;
		controller.midlet = midlet;
		controller.init(initState);
		controller.switchTo(1);
		if (restoreLogin())
			controller.pushScreen(5);
	}

	/**
	 * Reads back what AccountScreen saves after a login: login, password, display name and token,
	 * records 1 to 4 of the store named by string 3. Returns whether a login was there.
	 */
	private static boolean restoreLogin() {
		if (!RecordStoreHelper.exists(UiResources.getString(3)))
			return false;
		// An empty login counts as none, and the other records are then not read.
		String login = readString(1);
		if (login == null || login.length() == 0)
			return false;
		AppState.login = login;
		// A missing record gives null here, in place of the empty default.
		AppState.password = readString(2);
		AppState.displayName = readString(3);
		AppState.token = readString(4);
		return true;
	}

	private static String readString(int record) {
		byte[] bytes = RecordStoreHelper.readRecord(UiResources.getString(3), record);
		if (bytes == null)
			return null;
		// Decoded with the platform's default encoding.
		return new String(bytes);
	}

	protected void paint(Graphics g) {
		AppController.paint(g);
	}

	/**
	 * Public: MainMenuScreen sends itself a key through this. The screens' key handlers read only
	 * the key code, so no game action is passed. What a handler throws is printed and the next
	 * event goes on, as a phone's event loop does.
	 */
	public void keyPressed(int keyCode) {
		BaseScreen screen = AppController.getCurrentScreen();
		try {
			if (screen != null)
				screen.dispatchKey(keyCode, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Repaints after every key, even when the handler threw.
		repaint();
	}

	protected void keyRepeated(int keyCode) {
		BaseScreen screen = AppController.getCurrentScreen();
		try {
			if (screen != null)
				screen.dispatchKeyHold(keyCode, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		repaint();
	}

	protected void pointerPressed(int x, int y) {
		AppController.pointerPressed(x, y);
		repaint();
	}

	protected void pointerReleased(int x, int y) {
		AppController.pointerReleased(x, y);
		repaint();
	}

	protected void showNotify() {
		repaint();
	}

	protected void hideNotify() {
		// Also runs when InputField shows its TextBox, since the canvas then leaves the display.
		if (AppController.getCurrentScreen() != null)
			AppController.hideScreen();
	}
}
