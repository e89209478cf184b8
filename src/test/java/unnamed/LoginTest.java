package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.raldenex.midlet.AppMIDlet;

public class LoginTest {
	/**
	 * The login form's own check, a wrong password (the server's fault 8), then the right one: the
	 * first channel becomes the display name and token and the login is saved in store 3. A restart
	 * (the start path built again, the session empty) logs in again from that store; Exit on the
	 * main menu ends the MIDlet.
	 */
	@Test
	public void logInSavesTheLoginARestartLogsInAgainAndExitEnds() throws Exception {
		Phone.start();
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(3);
		// With both fields empty, the submit row fails the form's own check, giving string 268.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		assertEquals(UiResources.getString(268), Phone.message());
		assertEquals(0, Phone.shown().state);
		// Dismisses the message and moves back up to the first field.
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP);
		assertEquals(-1, Phone.shown().state);

		Phone.type("demo");
		Phone.keys(Phone.DOWN);
		Phone.type("wrong1");
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitFor(5);
		// The reply arrives on another thread, so this polls up to ten seconds for state 0.
		for (int i = 0; i < 100 && Phone.shown().state != 0; i++)
			Thread.sleep(100);
		assertEquals(UiResources.getString(267), Phone.message());
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(3);
		// A refused login leaves no login in the session.
		assertEquals("", AppState.login);

		Phone.keys(Phone.UP);
		Phone.type("demo123");
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitFor(2);
		assertEquals("demo's channel", AppState.displayName);
		assertEquals("demo", AppState.token);
		// RMS record ids start at 1: record 1 holds the login, record 2 the password.
		RecordStore store = RecordStore.openRecordStore(UiResources.getString(3), false);
		assertEquals("demo", new String(store.getRecord(1)));
		assertEquals("demo123", new String(store.getRecord(2)));
		store.closeRecordStore();

		// Emptying the session leaves the record store as the only source of the login for the
		// restart.
		AppState.login = AppState.password = AppState.displayName = AppState.token = "";
		AppState.loggedIn = false;
		AppMIDlet midlet = AppController.getInstance().midlet;
		midlet.getDisplay().setCurrent(new PageState(midlet, false));
		Phone.waitFor(2);
		assertEquals("demo", AppState.login);
		assertEquals("demo's channel", AppState.displayName);

		Phone.keys(Phone.RIGHT_SOFT);
		// The MIDlet's private "destroyed" flag is read by reflection.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(midlet));
	}
}
