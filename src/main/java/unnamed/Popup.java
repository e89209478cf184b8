package unnamed;

/**
 * What BaseScreen.showPopup creates. Nothing in the program shows or reads a popup, so it holds
 * nothing.
 */
public final class Popup {

	/**
	 * The arguments are accepted and dropped; nothing is stored.
	 */
	public Popup(String label, String text, BaseScreen owner) {
	}
}
