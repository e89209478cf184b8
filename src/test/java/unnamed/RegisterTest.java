package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

public class RegisterTest {
	/**
	 * Register from the login form: the captcha is fetched and shown, the form refuses a confirm
	 * that differs, then the server stores the user (with the decrypted password) and the default
	 * channel; back on the login form the new user logs in.
	 */
	@Test
	public void registerStoresTheUserAndItsChannelAndTheUserLogsIn() throws Exception {
		Phone.start();
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(3);
		// Three downs reach Register on the login form.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitFor(4);
		// The captcha image has been fetched.
		assertNotNull(AppController.session.avatar);
		String answer;
		synchronized (PortalServer.store()) {
			answer = PortalServer.store().challenges.get(AppState.email);
		}
		Phone.type("newbie");
		Phone.keys(Phone.DOWN);
		Phone.type("secret1");
		Phone.keys(Phone.DOWN);
		// A confirm that differs from the password, so the form refuses it with string 188.
		Phone.type("secret2");
		Phone.keys(Phone.DOWN);
		Phone.type("newbie@example.org");
		Phone.keys(Phone.DOWN, Phone.DOWN);
		Phone.type(answer);
		Phone.keys(Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(188), Phone.message());
		// Dismisses the message and moves back up three rows to the confirm field.
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP, Phone.UP);
		Phone.type("secret1");
		Phone.keys(Phone.LEFT_SOFT);
		// Polls up to ten seconds for state 3, the server's reply.
		for (int i = 0; i < 100 && Phone.shown().state != 3; i++)
			Thread.sleep(100);
		assertEquals(UiResources.getString(202), Phone.message());
		synchronized (PortalServer.store()) {
			Store store = PortalServer.store();
			assertEquals("secret1", store.users.get("newbie").password);
			assertEquals("newbie", store.channels.get("newbie").owner);
			// The default channel's title is string 329 followed by the user name.
			assertEquals(UiResources.getString(329) + "newbie", store.channels.get("newbie").title);
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(3);

		Phone.type("newbie");
		Phone.keys(Phone.DOWN);
		Phone.type("secret1");
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.waitFor(2);
		assertEquals("newbie", AppState.token);
	}
}
