package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** My items (main menu, third entry): the updated clips of the user's subscriptions in screen 46; with none, a message; S34 opens the highlighted clip (49). */
public class MyItemsTest {
	/** From the main menu after a login: opens My items (46) and returns its clips' titles. */
	static List<String> myItems() throws InterruptedException {
		// Two downs reach the third main-menu entry.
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
		// A row other than the first is left selected, so the later check shows the highlight is
		// reset.
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN); // a later row, left selected
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Store st = PortalServer.store();
		List<String> subscriptions;
		synchronized (st) {
			// A copy is taken before clearing so the subscriptions can be restored below.
			subscriptions = new ArrayList<String>(st.users.get("demo").subscriptions);
			st.users.get("demo").subscriptions.clear();
			// The call log is cleared so the last entry checked below comes from this login.
			st.calls.clear();
		}
		Phone.keys(Phone.DOWN); // Account: log out
		Phone.menu(23);
		Phone.waitFor(1);
		Phone.login();
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(423), Phone.message());
		synchronized (st) {
			assertEquals(Arrays.asList("channel.getUpdatedSubscriptionsByInterval"), st.calls.subList(st.calls.size() - 1, st.calls.size()));
			st.users.get("demo").subscriptions.addAll(subscriptions);
		}
		// A clip stamped now is newer than the seeded clips, so it heads the list.
		BrowseTest.addSmallClip("city-news", System.currentTimeMillis());

		// Log out, then a login whose subscriptions have clips: My items is that login's list.
		Phone.keys(Phone.RIGHT_SOFT, Phone.DOWN);
		Phone.menu(23);
		Phone.waitFor(1);
		Phone.login();
		List<String> withSmall = new ArrayList<String>(clips);
		withSmall.add(0, "small");
		assertEquals(withSmall, myItems());
		// The newest clip, 1,078 bytes, is highlighted: its size keeps two hundredths digits, and
		// S34 at once opens it, not the row selected on the earlier visit.
		String size = "1" + UiResources.getString(339) + "05" + UiResources.getString(293);
		// The private row array and list are read by reflection.
		Field rows = ItemList.class.getDeclaredField("items"), list = ContentScreen.class.getDeclaredField("itemList");
		rows.setAccessible(true);
		list.setAccessible(true);
		assertEquals(size, ((ItemEntry[]) rows.get(list.get(Phone.shown())))[0].detail);
		Phone.menu(34);
		Phone.ready(49);
		Field shown = ContentScreen.class.getDeclaredField("sizeText");
		shown.setAccessible(true);
		assertEquals(size, shown.get(Phone.shown()));
	}
}
