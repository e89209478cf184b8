package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** My items (main menu, third entry): the updated clips of the user's subscriptions in screen 46; with none, a message. */
public class MyItemsTest {
	static void waitForItems() throws InterruptedException {
		for (int i = 0; i < 100 && AppState.itemList == null && !AppState.noItems; i++)
			Thread.sleep(100);
	}

	/** From the main menu after a login: opens My items (46) and returns its clips' titles. */
	static List<String> myItems() throws InterruptedException {
		waitForItems();
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		Phone.waitFor(46);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < AppState.records.size(); i++)
			titles.add((String) ((Hashtable) AppState.records.elementAt(i)).get(FeedPager.titleKey));
		return titles;
	}

	@Test
	public void myItemsListsTheSubscriptionsClipsOrSaysThereAreNone() throws Exception {
		Phone.login();
		List<String> clips = Arrays.asList("City news photo", "City news sound", "Street music photo", "Street music sound");
		assertEquals(clips, myItems());
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Store st = PortalServer.store();
		List<String> subscriptions;
		synchronized (st) {
			subscriptions = new ArrayList<String>(st.users.get("demo").subscriptions);
			st.users.get("demo").subscriptions.clear();
			st.calls.clear();
		}
		Phone.keys(Phone.DOWN); // Account: log out
		Phone.menu(23);
		Phone.waitFor(1);
		Phone.login();
		waitForItems();
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(423), Phone.message());
		synchronized (st) {
			assertEquals(Arrays.asList("channel.getUpdatedSubscriptionsByInterval"), st.calls.subList(st.calls.size() - 1, st.calls.size()));
			st.users.get("demo").subscriptions.addAll(subscriptions);
		}

		// Log out, then a login whose subscriptions have clips: My items is that login's list.
		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN);
		Phone.menu(23);
		Phone.waitFor(1);
		Phone.login();
		assertEquals(clips, myItems());
	}
}
