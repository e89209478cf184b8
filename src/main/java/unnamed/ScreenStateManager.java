package unnamed;

/**
 * Base of the state manager that the STATE_MANAGER application property names. The subclass maps
 * a screen id to a screen in setScreen; showScreen then builds that screen through its onCommand.
 */
public abstract class ScreenStateManager {
	public BaseScreen currentScreen;
	public int screenId;
	public NavigationHistory history;

	public abstract void initialize();

	public abstract void setScreen(int id);

	/**
	 * The new screen is current before its onCommand runs: onCommand paints at once, and a screen
	 * may send itself a key from there.
	 */
	public final void showScreen(int id) {
		// setScreen must assign currentScreen for this id, or onCommand below reaches the previous
		// screen.
		setScreen(id);
		currentScreen.onCommand(id);
	}
}
