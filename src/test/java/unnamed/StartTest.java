/*
 * Pressing Ok on the welcome screen must show the login form (3).
 */
package unnamed;

import org.junit.Test;

public class StartTest {
	@Test
	public void welcomeOkShowsTheLoginForm() throws Exception {
		Phone.start();
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(3);
	}
}
