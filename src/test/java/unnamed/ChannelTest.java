package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** A channel in the list (screen 7): its menu (clips, subscribe, unsubscribe, remove, details) and its clips (10). */
public class ChannelTest {
	static Store store() throws Exception {
		Phone.start();
		return PortalServer.store();
	}

	/** The MIDlet at the main menu, logged in as demo. */
	static void home() throws Exception {
		Phone.start();
		// Screen 1 means not yet logged in; any other screen must already be the main menu (2).
		if (Phone.screen() == 1)
			Phone.login();
		assertEquals(2, Phone.screen());
	}

	/** Waits for the channel list's page of the given size and moves the selection down to the channel. */
	static void select(int size, String alias) throws Exception {
		BrowseTest.page(size);
		FeedScreen s = (FeedScreen) Phone.shown();
		// At most 15 Downs; the assert below fails if the channel was not reached.
		for (int i = 0; i < 15 && !alias.equals(s.feed.getItem(s.itemList.selectedIndex).get(Keys.keyAlias)); i++)
			Phone.keys(Phone.DOWN);
		assertEquals(alias, s.feed.getItem(s.itemList.selectedIndex).get(Keys.keyAlias));
	}

	/** Waits for screen 10 to show a page of the given size; returns the clips' titles. */
	static List<String> clips(int size) throws Exception {
		Phone.waitFor(10);
		ItemListScreen s = (ItemListScreen) Phone.shown();
		for (int i = 0; i < 100 && (s.state != -1 || s.itemList == null || BrowseTest.count(s.store) != size); i++)
			Thread.sleep(100);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.store.getPageSize(); i++)
			l.add((String) s.store.getItem(i).get(FeedPager.titleKey));
		assertEquals(size, l.size());
		return l;
	}

	/** Yes on the confirm screen, then waits for the answer's message, string N, and for its own Ok key (set after the message). */
	static void answer(int label) throws Exception {
		MessageBox yesNo = Phone.shown().okMenu;
		Phone.keys(Phone.LEFT_SOFT);
		// Waits both for the Yes/No box to be replaced and for the answer's message to show.
		for (int i = 0; i < 100 && (Phone.shown().okMenu == yesNo || !UiResources.getString(label).equals(Phone.message())); i++)
			Thread.sleep(100);
	}

	@Test
	public void channelClipsArePagedInTheChosenSort() throws Exception {
		Store st = store();
		long now = System.currentTimeMillis();
		synchronized (st) {
			// Eleven clips, all newer than the two seeded ones: x1 newest, and views = k, so x11
			// is viewed most.
			for (int k = 1; k <= 11; k++) {
				Store.Clip c = new Store.Clip();
				c.guid = "x" + k;
				c.channel = "travel-notes";
				c.title = "x" + k;
				c.type = "audio/wav";
				c.data = new byte[10];
				c.views = k;
				c.published = now - k * 60000;
				st.clips.put(c.guid, c);
			}
		}
		home();
		Phone.menu(12);
		select(5, "travel-notes");
		Phone.menu(27);
		// Newest first, ten a page: page two holds x11 and the two seeded clips.
		assertEquals(Arrays.asList("x1", "x2", "x3", "x4", "x5", "x6", "x7", "x8", "x9", "x10"), clips(10));
		Phone.keys(Phone.RIGHT);
		assertEquals(Arrays.asList("x11", "Travel notes photo", "Travel notes sound"), clips(3));
		Phone.keys(Phone.LEFT);
		assertEquals("x1", clips(10).get(0));
		Phone.menu(436); // the sort submenu: most viewed
		Phone.keys(Phone.DOWN, Phone.FIRE);
		// Most viewed: a seeded clip leads, then x11 with 11 views, then x10 with 10.
		assertEquals(Arrays.asList("Travel notes photo", "x11", "x10"), clips(10).subList(0, 3));
		Phone.menu(34); // the first clip's details: its rating out of ten
		Phone.waitFor(14);
		synchronized (st) {
			// Integer division: a rating of 73 shows 7 on the gauge.
			assertEquals(Store.rating(st.clipsOf("travel-notes").get(0)) / 10, ((ItemListScreen) Phone.shown()).gaugeItem.count);
		}
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(10);
		Phone.keys(Phone.RIGHT_SOFT); // back to the channel list
		Phone.waitFor(7);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		// Titles of 24 wide glyphs: wider than the screen, shorter than the clip list's and details' cut.
		String wide = "";
		for (int i = 0; i < 3; i++)
			wide += "\u5468\u672b\u4f53\u80b2\u4e1a\u4f59\u6bd4\u8d5b";
		synchronized (st) {
			st.channels.get("travel-notes").title = wide;
			for (Store.Clip c : st.clipsOf("travel-notes"))
				c.title = wide;
		}
		Phone.menu(12);
		select(5, "travel-notes");
		Phone.menu(27);
		Phone.ready(10);
		Phone.menu(34);
		Phone.waitFor(14);
		// The details screen still builds its content view with the wide titles.
		assertTrue(Phone.shown().contentView != null);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(10);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(7);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);
		synchronized (st) {
			// Only the channel title is restored; the clips keep the wide titles.
			st.channels.get("travel-notes").title = "Travel notes";
		}
	}

	@Test
	public void channelMenuSubscribesUnsubscribesRemovesAndShowsDetails() throws Exception {
		Store st = store();
		synchronized (st) {
			// demo-old belongs to demo, so it can be removed, unlike the default demo channel.
			BrowseTest.addChannel("demo-old", "demo", 0);
		}
		home();
		Phone.menu(12);
		select(6, "weekend-sports");
		Phone.menu(31); // details
		Phone.waitFor(23);
		FeedScreen s = (FeedScreen) Phone.shown();
		synchronized (st) {
			assertEquals(st.rating(st.channels.get("weekend-sports")) / 10, s.ratingBar.count);
		}
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(7);
		Phone.menu(29); // subscribe
		Phone.waitFor(15);
		Phone.ready(15);
		assertEquals(UiResources.getString(350), Phone.message());
		synchronized (st) {
			assertTrue(st.users.get("demo").subscriptions.contains("weekend-sports"));
		}
		Phone.keys(Phone.FIRE);
		Phone.waitFor(7);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Phone.menu(16); // subscriptions: unsubscribe the first
		select(3, "city-news");
		Phone.menu(46);
		Phone.waitFor(20);
		answer(351); // yes
		synchronized (st) {
			// Subscriptions keep their order with city-news gone.
			assertEquals(Arrays.asList("street-music", "weekend-sports"), new ArrayList<String>(st.users.get("demo").subscriptions));
		}
		Phone.keys(Phone.FIRE); // OK reopens the list
		BrowseTest.page(2);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Phone.menu(15); // own and subscribed channels: the default one is refused, another one removed
		select(4, "demo");
		Phone.menu(45);
		Phone.waitFor(21);
		// String 238 refuses removing the default channel.
		assertEquals(UiResources.getString(238), Phone.message());
		Phone.keys(Phone.FIRE);
		select(4, "demo-old");
		Phone.menu(27); // a channel without clips: the empty-list message
		Phone.ready(10);
		// String 104 is the message for a channel without clips.
		assertEquals(UiResources.getString(104), Phone.message());
		Phone.keys(Phone.FIRE);
		select(4, "demo-old");
		Phone.menu(45);
		Phone.waitFor(21);
		answer(257);
		synchronized (st) {
			assertFalse(st.channels.containsKey("demo-old"));
			assertTrue(st.channels.containsKey("demo"));
		}
		Phone.keys(Phone.FIRE);
		BrowseTest.page(3);

		// 13 channels: Remove on page 2, before any Up or Down there, checks the owner of the row selected there.
		for (int i = 0; i < 10; i++)
			BrowseTest.addChannel("mine" + i, "demo", System.currentTimeMillis());
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);
		Phone.menu(15);
		select(10, "mine9");
		Phone.keys(Phone.RIGHT);
		assertEquals(Arrays.asList("street-music", "weekend-sports", "demo"), BrowseTest.page(3));
		Phone.menu(45);
		assertEquals(UiResources.getString(275), Phone.message());
	}
}
