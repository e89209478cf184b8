/*
 * Routes painting and pointer input to the current screen of a StateManager, whose class is named
 * by the midlet's STATE_MANAGER property. It also keeps a stack of earlier screens for back
 * navigation. pushScreen saves the current screen on that stack before showing a new one by id,
 * and switchScreen and replaceScreen pop from it to restore one. Screen-change methods update
 * currentScreenId when a screen is shown and finish with System.gc().
 */
package unnamed;

import com.raldenex.midlet.AppMIDlet;
import com.pelvatia.control.StateManager;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * A lazily created singleton. Screen calls need init to have set stateManager; otherwise the
 * calls fail on null.
 */
public final class AppController {
	public PageState page;
	public  AppMIDlet midlet;
	private static AppController instance = null;
	private static StateManager stateManager;
	public static AppState session;
	public int currentScreenId = -1;
	public boolean commentPrompted;
	private Stack screenStack = new Stack();
	
	/**
	 * Free heap in bytes, as last sampled by paint.
	 */
	public static long freeMemory;
	
	/**
	 * midlet must be assigned first, and the named class needs a public no-argument constructor.
	 * Any exception, including a null midlet or an unknown class, is only printed and skips the
	 * remaining steps, so session or currentScreenId may stay unset.
	 */
	public final void init(boolean initState) {
			try {
					stateManager = (StateManager) Class.forName(midlet.getAppProperty("STATE_MANAGER")).newInstance();
					System.gc();
					stateManager.initialize();
					session = new AppState();
						currentScreenId = stateManager.screenId;
				} catch (Exception exc) {
					exc.printStackTrace();
				}
	}
	public static AppController getInstance() {
		if (instance == null)
			instance = new AppController();
		return instance;
	}
	private AppController(){
	}
	/**
	 * With no stateManager nothing is drawn, but free memory is still sampled. Below 100000 bytes,
	 * garbage collection is requested on every frame.
	 */
	public static void paint(Graphics g){
		if(stateManager!=null)
			stateManager.currentScreen.paint(g);
		freeMemory =  Runtime.getRuntime().freeMemory();
		if(freeMemory<100000)
			System.gc();
	}
	public static void pointerPressed(int x, int y){
		if(stateManager!=null)
			stateManager.currentScreen.pointerPressed(x, y);
	}
	public static void pointerReleased(int x, int y){
		if(stateManager!=null)
			stateManager.currentScreen.pointerReleased(x, y);
	}
	/**
	 * page must be set. ScrollingLabel's timer calls this after each scroll step.
	 */
	public final void repaintNow() {
		page.repaint();
		System.gc();
		page.serviceRepaints();
	}
	public final void repaintRegion(int x, int y, int width, int height) {
		page.repaint(x,y,width,height);
	}
	public static void hideScreen() {
		stateManager.currentScreen.hideNotify();
	}
	/**
	 * Returns null before init has set stateManager.
	 */
	public static BaseScreen getCurrentScreen() {
		if (stateManager == null)
			return null;
		return stateManager.currentScreen;
	}
	/**
	 * Back navigation: the current screen gets onExit then onEnter through disposeCurrent, then
	 * the top of the stack becomes current and receives onLeave. If the stack is empty, popScreen
	 * returns null and the onLeave call throws a NullPointerException.
	 */
	public final void switchScreen() {
		disposeCurrent();
		stateManager.currentScreen = popScreen();
		stateManager.currentScreen.onLeave();
		currentScreenId = stateManager.currentScreen.screenId;
		System.gc();

	}
	/**
	 * Pops two entries: the first is dropped through disposeScreen and the second becomes current.
	 * Example: stack [A, B] with C current ends with A current and B gone.
	 */
	public final void replaceScreen() {
		disposeScreen(popScreen());
		disposeCurrent();
		stateManager.currentScreen = popScreen();
		stateManager.currentScreen.onLeave();
		currentScreenId = stateManager.currentScreen.screenId;
		System.gc();
	}
	/**
	 * A null screen, which popScreen returns for an empty stack, is ignored.
	 */
	private static void disposeScreen(BaseScreen s) {
		if (s != null) {
			s.onExit();
			s.onEnter();
		}
	}
	private static void disposeCurrent() {
		BaseScreen cs = stateManager.currentScreen;
		if (cs != null) {
			cs.onExit();
			cs.onEnter();
		}
	}
	/**
	 * id -1 leaves everything as it is except for the gc call. Otherwise the current screen gets
	 * onExit and is pushed before showScreen replaces it, so switchScreen can bring it back later.
	 */
	public final void pushScreen(int id) {
		if (id != -1) {
			stateManager.currentScreen.onExit();
			pushScreenObject(stateManager.currentScreen);
			currentScreenId = id;
			stateManager.showScreen(id);
		}
		System.gc();

	}
	/**
	 * Makes s current without touching the stack. s must not be null, since onLeave is called on
	 * it.
	 */
	public final void setScreen(BaseScreen s) {
		disposeCurrent();
		stateManager.currentScreen = s;
		stateManager.currentScreen.onLeave();
		currentScreenId = stateManager.currentScreen.screenId;
		System.gc();
	}
	/**
	 * The current screen is disposed even when id is -1, and it is not pushed, so switchScreen
	 * cannot return to it.
	 */
	public final void switchTo(int id) {
		disposeCurrent();
		if (id != -1) {
			currentScreenId = id;
			stateManager.showScreen(id);
		}
		System.gc();
	}

	private void pushScreenObject(BaseScreen s) {
		screenStack.push(s);
	}
	/**
	 * Returns null instead of throwing when the stack is empty.
	 */
	public final BaseScreen popScreen() {
		BaseScreen screen = null;
		if (!screenStack.empty())
			screen = (BaseScreen) screenStack.pop();
		return screen;
	}
}
