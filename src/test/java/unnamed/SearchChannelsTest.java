/*
 * Drives the phone through the channel search results with eleven seeded "zebra" channels,
 * checking paging and that each action on a chosen channel opens its screen with that channel,
 * confirmed through the server's store. The helpers label, pick and back read the shown screen's
 * heading, choose a menu option or press the right soft key, and each waits on a target screen
 * with Phone.ready. The second test works on XmlRpcClient directly, checking the URL that calls go
 * to and that a failing response after cancel adds nothing for the owner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Channel search results (28): paging, and every action on a chosen channel reaching its screen with that channel. */
public class SearchChannelsTest {
	/**
	 * Reads BaseScreen's private topLabel by reflection from whatever screen is shown, so a
	 * details heading can be compared with the chosen row's title.
	 */
	static String label() throws Exception {
		Field f = BaseScreen.class.getDeclaredField("topLabel");
		f.setAccessible(true);
		return (String) f.get(Phone.shown());
	}

	/** From the results list: the option, then waits for the target screen to finish loading. */
	static void pick(int option, int screen) throws Exception {
		Phone.menu(option);
		Phone.ready(screen);
	}

	static void back(int screen) throws Exception {
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(screen);
	}

	@Test
	public void channelResultsPageAndEachActionGetsTheChosenChannel() throws Exception {
		Phone.login();
		Store st = PortalServer.store();
		synchronized (st) {
			// Eleven matching channels fill one page of ten and leave one row for a second page,
			// which the counts below check; each gets a different created value.
			for (int i = 1; i <= 11; i++) {
				Store.Channel c = new Store.Channel();
				c.alias = "zebra-" + i;
				c.title = "Zebra herd number " + i + " on the plain";
				c.owner = "editor";
				c.viewPermissions = c.postPermissions = UiResources.getString(313);
				c.created = i;
				st.channels.put(c.alias, c);
			}
		}
		SearchFormTest.form();
		SearchFormTest.search("zebra", true, false);
		Phone.ready(28);
		assertEquals(10, AppState.searchResults.getItemCount());
		// RIGHT moves to the next page and LEFT back; each change reloads screen 28, so the test
		// waits before counting rows.
		Phone.keys(Phone.RIGHT);
		Phone.ready(28);
		assertEquals(1, AppState.searchResults.getItemCount());
		Phone.keys(Phone.LEFT);
		Phone.ready(28);
		assertEquals(10, AppState.searchResults.getItemCount());

		// Details of the fourth row; back on the list, the next page (one row) still opens.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		// getItem(3) is the fourth row; its title is kept so the details screen's heading can be
		// compared with it.
		String title = (String) AppState.searchResults.getItem(3).get(Keys.keyChannelTitle);
		pick(31, 23);
		assertEquals(title, label());
		back(28);
		Phone.keys(Phone.RIGHT);
		Phone.ready(28);
		assertEquals(-1, Phone.shown().state);
		assertEquals(1, AppState.searchResults.getItemCount());
		back(19);

		// Back to the main menu (2) and a second search, for "weekend", which must list the
		// weekend-sports channel.
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(2);
		SearchFormTest.form();
		SearchFormTest.search("weekend", true, false);
		Phone.ready(28);
		String photo;
		synchronized (st) {
			// The guid of that channel's first clip is read under the store's lock so the photo
			// request made later can be matched against it.
			photo = st.clipsOf("weekend-sports").get(0).guid;
		}

		pick(27, 10);
		assertEquals("weekend-sports", AppState.feedPager.getItem(0).get("channelAlias"));
		back(28);

		// Option 26 stays on the results screen, and the newest recorded request must end with
		// that clip's guid plus ".png".
		Phone.menu(26);
		Phone.ready(28);
		assertTrue(Phone.requests.toString(), Phone.requests.get(Phone.requests.size() - 1).endsWith(photo + ".png"));

		// Option 29 must leave weekend-sports in demo's subscriptions.
		pick(29, 15);
		synchronized (st) {
			assertTrue(st.users.get("demo").subscriptions.contains("weekend-sports"));
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(28);

		// Recipient, two DOWN presses to the message, then Send; the newest stored share must
		// target the channel.
		pick(30, 6);
		Phone.type("friend@portal.example");
		Phone.keys(Phone.DOWN, Phone.DOWN);
		Phone.type("Look at this");
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(6);
		synchronized (st) {
			assertEquals("weekend-sports", st.shares.get(st.shares.size() - 1).target);
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(28);

		pick(206, 44);
		assertEquals("weekend-sports", AppState.commentList.getItem(0).get("channelAlias"));
		back(28);

		// Option 31 again opens the details screen, now headed with the weekend channel's title.
		pick(31, 23);
		assertEquals("Weekend sports", label());
	}

	@Test
	public void callsAfterASearchGoToThePortalAndACancelledFailureLeavesNoFlag() throws Exception {
		Phone.start();
		XmlRpcClient search = new XmlRpcClient(new PagerTest.Owner());
		// Method 62 is called with four parameters; method 11 after it must still go to the
		// xml-rpc address built on resource string 0.
		search.callMethodWithParam(62, new Object[] { "x", "", new Integer(0), new Integer(10) });
		search.callMethod(11);
		assertEquals(UiResources.getString(0) + "xml-rpc", search.transport.url);
		// A cancelled call that fails is dropped; the next call's answer still arrives.
		final java.util.List<Object> got = new java.util.ArrayList<Object>();
		XmlRpcClient client = new XmlRpcClient(new PagerTest.Owner() {
			public void onResult(int i, Object result) { got.add(result); }
			public void onRecord(int i, java.util.Hashtable fault) { got.add(fault); }
		});
		// The client is cancelled first, then given a failing response for method 11 from a path
		// that does not exist.
		client.cancel();
		client.transport.url = UiResources.getString(0) + "no-such-path";
		client.handleResponse(null, XmlRpcClient.getMethodNames()[11], 11);
		client.transport.url = UiResources.getString(0) + "xml-rpc";
		client.handleResponse(null, XmlRpcClient.getMethodNames()[11], 11);
		// Only the second response, from the real path, reached the owner through onResult or
		// onRecord.
		assertEquals(1, got.size());
	}
}
