/*
 * Opens the SMS invitation form from the account menu and checks that a nine-digit number is
 * refused with message 381 and nothing sent, then that a thirteen-digit number sends the text to
 * its sms address, as recorded in Connection.SENT.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

/** Account -> send an SMS invitation (43): the number check, then the message reaches the SMS channel. */
public class SmsInviteTest {
	@Test
	public void shortNumberIsRefusedAndAValidOneGetsTheMessage() throws Exception {
		Phone.login();
		Phone.keys(Phone.UP);
		Phone.menu(169);
		Phone.waitFor(43);
		Phone.type("012345678");
		Phone.keys(Phone.DOWN);
		Phone.type("Join me");
		Phone.keys(Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(381), Phone.message());
		assertEquals(0, Connection.SENT.size());
		// Left soft dismisses the refusal and UP moves back to the number field.
		Phone.keys(Phone.LEFT_SOFT, Phone.UP);
		Phone.type("0123456789012");
		Phone.keys(Phone.LEFT_SOFT);
		// Polls up to five seconds (50 times 100 ms) for the form to reach state 3 before reading
		// what was sent.
		for (int i = 0; i < 50 && Phone.shown().state != 3; i++)
			Thread.sleep(100);
		assertArrayEquals(new String[] { "sms://0123456789012", "Join me" }, Connection.SENT.get(0));
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(2);
	}
}
