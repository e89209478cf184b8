/*
 * Shares a channel, a clip from its feed and a clip from My items through the e-mail share forms,
 * checking after each send that the server's newest Share holds the expected target, clip flag,
 * link, message, sender demo and recipients, and that the form reached state 3. fill types the
 * recipients, a fixed sender name and the message in field order and presses Send; shares and
 * assertShared read the store under its lock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Share a channel (6) and a clip (18, and 50 from My items) by e-mail; the server records each share. */
public class ShareTest {
	@Test
	public void shareChannelAndClips() throws Exception {
		Phone.login();
		Phone.menu(12);
		Phone.ready(7);
		Phone.menu(30);
		Phone.ready(6);
		// selectedId holds the alias of the channel opened from menu 12; it builds the expected
		// link below.
		String alias = AppState.selectedId;
		// The form's own check refuses a list with a bad address; nothing is sent.
		Phone.type("ann@mail.example,bob at mail");
		// Send with the bad address must leave the form in state 0 and add no share; the next left
		// soft press dismisses the refusal.
		Phone.keys(Phone.LEFT_SOFT);
		assertEquals(0, Phone.shown().state);
		assertEquals(0, shares());
		Phone.keys(Phone.LEFT_SOFT);
		fill("ann@mail.example,bob@mail.example", "Have a look");
		Phone.ready(6);
		assertShared(alias, false, "http://www.feedportal.example/channel/" + alias + "/", "Have a look", "ann@mail.example", "bob@mail.example");
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(7);

		Phone.menu(27);
		Phone.ready(10);
		Phone.keys(Phone.DOWN);
		Phone.menu(33);
		Phone.ready(18);
		// The clip's guid is read at currentRecord, the feed row the DOWN press moved to.
		String guid = (String) AppState.feedPager.getItem(AppState.currentRecord).get("guid");
		fill("ann@mail.example", "A clip");
		Phone.ready(18);
		assertShared(guid, true, "http://www.feedportal.example/channel/" + alias + "/item/" + guid, "A clip", "ann@mail.example");

		// My items (46) > share (50).
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(10);
		Phone.openMyItems(7, 2);
		Phone.keys(Phone.DOWN);
		Phone.menu(33);
		Phone.ready(50);
		// The My items row chosen is the record at selectedIndex; its channel comes from the store
		// because the link expected for this share uses a different host from the two shares
		// above.
		Hashtable clip = (Hashtable) AppState.records.elementAt(AppState.selectedIndex);
		fill("ann@mail.example", "Mine");
		Phone.ready(50);
		String channel;
		synchronized (PortalServer.store()) {
			channel = PortalServer.store().clips.get(clip.get("guid")).channel;
		}
		assertShared((String) clip.get("guid"), true, "http://www.portal.example/channel/" + channel + "/item/" + clip.get("guid"), "Mine", "ann@mail.example");
	}

	/** Types the recipients (first field), the name and the message, then Send. */
	static void fill(String to, String message) throws Exception {
		Phone.type(to);
		Phone.keys(Phone.DOWN);
		Phone.type("Ann's friend");
		Phone.keys(Phone.DOWN);
		Phone.type(message);
		Phone.keys(Phone.LEFT_SOFT);
	}

	static int shares() {
		synchronized (PortalServer.store()) {
			return PortalServer.store().shares.size();
		}
	}

	static void assertShared(String target, boolean clip, String url, String message, String... to) {
		synchronized (PortalServer.store()) {
			// Only the newest share is compared, as one list, so a missing field or recipient
			// fails the whole check.
			Store.Share s = PortalServer.store().shares.get(PortalServer.store().shares.size() - 1);
			assertEquals(Arrays.asList(target, clip, url, message, "demo", Arrays.asList(to)),
					Arrays.asList(s.target, s.onClip, s.url, s.message, s.by, s.to));
		}
		assertEquals(3, Phone.shown().state);
	}
}
