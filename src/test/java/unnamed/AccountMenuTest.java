package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import portal.PortalServer;

public class AccountMenuTest {
	/** Main menu, Account entry (the fourth), then item n of its popup: 2 password, 3 log out, 4 about. */
	private static void account(int item) throws Exception {
		// Expects the main menu to be shown; moves down until the fourth entry is selected.
		while (((MainMenuScreen) Phone.shown()).menuList.selectedIndex != 3)
			Phone.keys(Phone.DOWN);
		Phone.keys(Phone.LEFT_SOFT);
		for (int i = 0; i < item; i++)
			Phone.keys(Phone.DOWN);
		Phone.keys(Phone.FIRE);
	}

	/**
	 * Change password (the form refuses an old password that does not match), about and Back, log
	 * out (both stores deleted, the session's login values cleared, the welcome screen), then Exit
	 * on the login form ends the MIDlet.
	 */
	@Test
	public void changePasswordAboutLogOutAndExit() throws Exception {
		Phone.login();
		account(2);
		Phone.waitFor(8);
		Phone.type("nope123");
		Phone.keys(Phone.DOWN);
		Phone.type("newpass1");
		Phone.keys(Phone.DOWN);
		Phone.type("newpass1");
		Phone.keys(Phone.LEFT_SOFT);
		// String 198 is the refusal for an old password that does not match.
		assertEquals(UiResources.getString(198), Phone.message());
		// Ok on the message returns to the form; two Ups go from the third field back to the
		// old-password field.
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP);
		Phone.type("demo123");
		Phone.keys(Phone.LEFT_SOFT);
		// The reply sets the password after it shows the message (state 3): wait for both.
		for (int i = 0; i < 100 && !"newpass1".equals(AppState.password); i++)
			Thread.sleep(100);
		assertEquals(3, Phone.shown().state);
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(2);
		synchronized (PortalServer.store()) {
			assertEquals("newpass1", PortalServer.store().users.get("demo").password);
		}
		assertEquals("newpass1", AppState.password);
		RecordStore store = RecordStore.openRecordStore(UiResources.getString(3), false);
		// Record 2 of the store named by string 3 holds the saved password.
		assertEquals("newpass1", new String(store.getRecord(2)));
		store.closeRecordStore();

		// About is screen 25; right soft is Back to the main menu (2).
		account(4);
		Phone.waitFor(25);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		// Creates the store named by string 419 so that logging out has it to delete.
		RecordStore.openRecordStore(UiResources.getString(419), true).closeRecordStore();
		account(3);
		Phone.waitFor(1);
		assertFalse(RecordStoreHelper.exists(UiResources.getString(3)));
		assertFalse(RecordStoreHelper.exists(UiResources.getString(419)));
		assertEquals("", AppState.login);
		assertEquals("", AppState.password);
		assertEquals("", AppState.displayName);
		assertEquals("", AppState.token);
		assertFalse(AppState.loggedIn);

		MIDlet midlet = AppController.getInstance().midlet;
		// Left soft on the welcome screen opens the login form (3), where right soft is Exit.
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(3);
		Phone.keys(Phone.RIGHT_SOFT);
		// Reads the private destroyed field of MIDlet; true means Exit ended the MIDlet.
		java.lang.reflect.Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(midlet));
	}
}
