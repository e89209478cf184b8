package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import portal.PortalServer;

/**
 * Test harness: the real MIDlet in MicroEmulator's headless mode (set up as org.microemu.app.Headless
 * does, with the system class loader, so the test sees the program's own classes), 240x320, with the
 * JSR-75 file system on target/phone-fs and the portal stand-in on a free loopback port as its HTTP
 * proxy. One MIDlet per test JVM (surefire forks a JVM per test class).
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	/** The URLs the program handed to MIDlet.platformRequest. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	public static final File files = new File("target/phone-fs");
	private static boolean started;

	/** Starts the server stand-in and the MIDlet; returns when the welcome screen shows. */
	public static synchronized void start() throws Exception {
		// Only the first call starts anything; there is one MIDlet per JVM.
		if (started)
			return;
		started = true;
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(PortalServer.start(0)));
		// The photos folder is root1, created under the emulator's file system root below.
		System.setProperty("fileconn.dir.photos", "file:///root1/");
		new File(files, "root1").mkdirs();
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
			// Records the URL and returns false to the program.
			public boolean platformRequest(String url) { requests.add(url); return false; }
		};
		Common emulator = new Common(context);
		Map<String, String> fileSystem = new HashMap<String, String>();
		fileSystem.put("fsRoot", files.getAbsolutePath());
		// Maps the JSR-75 file roots onto target/phone-fs.
		emulator.registerImplementation("org.microemu.cldc.file.FileSystem", fileSystem, false);
		// The system class loader lets the test share the program's classes. In-memory RMS means
		// each JVM starts with no saved records.
		emulator.initParams(new ArrayList<String>(Arrays.asList("--usesystemclassloader", "--rms", "memory",
				"--resizableDevice", "240", "320", "com.raldenex.midlet.AppMIDlet", "--propertiesjad", "portal-client.jad")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		waitFor(1);
	}

	/** The shared path: welcome, the login form, logging in as the stand-in's seeded user, the main menu. */
	public static void login() throws Exception {
		start();
		keys(LEFT_SOFT);
		waitFor(3);
		type("demo");
		keys(DOWN);
		type("demo123");
		keys(DOWN, FIRE);
		waitFor(2);
		// The login's My items fetch runs on: let its calls end first.
		for (int i = 0; i < 100 && AppState.itemList == null && !AppState.noItems; i++)
			Thread.sleep(100);
	}

	/** Presses the keys one after another, each handled on the emulator's event thread. */
	public static void keys(int... codes) throws InterruptedException {
		for (int code : codes) {
			display().keyPressed(code);
			// The pause gives the event thread time to handle the key before the next one.
			Thread.sleep(150);
		}
	}

	/** Fire on the focused text field, then types the value into its TextBox and confirms it. */
	public static void type(String value) throws InterruptedException {
		keys(FIRE);
		TextBox box = (TextBox) current();
		box.setString(value);
		// Confirms the TextBox with an OK command labelled with string 9.
		display().commandAction(new Command(UiResources.getString(9), Command.OK, 1), box);
		Thread.sleep(150);
	}

	/** Opens the options popup of the shown screen (left soft key) and picks the entry labelled string N. */
	public static void menu(int label) throws Exception {
		keys(LEFT_SOFT);
		java.lang.reflect.Field f = MessageBox.class.getDeclaredField("menuItems");
		f.setAccessible(true);
		// The popup's entries are read by reflection to find the label's position.
		java.util.Vector<?> items = (java.util.Vector<?>) f.get(shown().mainMenu);
		int at = items.indexOf(UiResources.getString(label));
		org.junit.Assert.assertTrue("no menu entry " + label + " in " + items, at >= 0);
		// A single entry needs no selection, so nothing more is pressed.
		if (items.size() == 1)
			return;
		for (int i = 0; i < at; i++)
			keys(DOWN);
		keys(FIRE);
	}

	/** Moves the selection down past the list's header to the first row whose key holds the value; returns that row. */
	public static int selectRow(IntFunction<Hashtable> rows, String key, String value) throws InterruptedException {
		// The rows must hold the value; the row index is found before any key is pressed.
		int row = 0;
		while (!value.equals(rows.apply(row).get(key)))
			row++;
		// The first press passes the header. Each further press moves one row.
		keys(DOWN);
		for (int i = 0; i < row; i++)
			keys(DOWN);
		return row;
	}

	/** Right soft key back through the given screens (the last one the main menu), then opens My items (46). */
	public static void openMyItems(int... backTo) throws Exception {
		for (int back : backTo) {
			keys(RIGHT_SOFT);
			ready(back);
		}
		keys(DOWN, DOWN, LEFT_SOFT);
		ready(46);
	}

	/** Waits up to ten seconds for the shown screen to be screen id and out of its loading mode (1). */
	public static void ready(int id) throws InterruptedException {
		waitFor(id);
		// Polls up to ten seconds while state 1, the loading mode, lasts.
		for (int i = 0; i < 100 && shown().state == 1; i++)
			Thread.sleep(100);
		org.junit.Assert.assertNotEquals("still loading", 1, shown().state);
		// Lets the screen finish painting before the caller acts.
		Thread.sleep(200);
	}

	public static int screen() {
		return AppController.getInstance().currentScreenId;
	}

	public static BaseScreen shown() {
		return AppController.getCurrentScreen();
	}

	/** The text of the message that the current screen last showed (BaseScreen.showMessage). */
	public static String message() throws Exception {
		java.lang.reflect.Field field = BaseScreen.class.getDeclaredField("message");
		field.setAccessible(true);
		return (String) field.get(shown());
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Waits up to ten seconds for the screen id, then asserts it. */
	public static void waitFor(int id) throws InterruptedException {
		// 100 polls of 100 ms give ten seconds.
		for (int i = 0; i < 100 && screen() != id; i++)
			Thread.sleep(100);
		assertEquals("screen", id, screen());
		// A settling pause after the switch.
		Thread.sleep(300);
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
}
