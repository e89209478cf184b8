package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** The main menu's Browse entry: each item's channel list, paging, thumbnails, categories, an empty list. */
public class BrowseTest {
	/** The XML-RPC methods the server saw since the last look. */
	static List<String> calls() {
		// Copying and clearing under the store's lock means a call recorded meanwhile is neither
		// lost nor seen twice.
		Store st = PortalServer.store();
		synchronized (st) {
			List<String> l = new ArrayList<String>(st.calls);
			st.calls.clear();
			return l;
		}
	}

	static void addChannel(String alias, String owner, long created) {
		Store st = PortalServer.store();
		synchronized (st) {
			Store.Channel c = new Store.Channel();
			c.alias = c.title = alias;
			c.owner = owner;
			// String 313 is the view permission that the lists and search take for a public
			// channel.
			c.viewPermissions = c.postPermissions = UiResources.getString(313);
			// created orders the recent list: the newest channel comes first.
			c.created = created;
			st.channels.put(alias, c);
		}
	}

	/** Adds the clip "small" of 1,078 bytes (1 kB and 5 hundredths) to the channel. */
	static void addSmallClip(String channel, long published) {
		Store st = PortalServer.store();
		synchronized (st) {
			Store.Clip c = new Store.Clip();
			c.guid = c.title = "small";
			c.channel = channel;
			c.type = "audio/wav";
			// Only the length matters here: 1,078 / 1,024 = 1.0527, so it shows as 1 kB and 05
			// hundredths.
			c.data = new byte[1078];
			c.published = published;
			st.clips.put(c.guid, c);
		}
	}

	/** Waits for screen 7 to show a loaded page of the given size; returns its channel aliases. */
	static List<String> page(int size) throws Exception {
		Phone.waitFor(7);
		FeedScreen s = (FeedScreen) Phone.shown();
		// Polls up to 100 times at 100 ms, about ten seconds, for state -1 and a page of the
		// wanted size.
		for (int i = 0; i < 100 && (s.state != -1 || s.itemList == null || count(s.feed) != size); i++)
			Thread.sleep(100);
		assertEquals(-1, s.state);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < s.feed.getItemCount(); i++)
			l.add((String) s.feed.getItem(i).get(Keys.keyAlias));
		assertEquals(size, l.size());
		return l;
	}

	/**
	 * A RuntimeException while the list is still loading counts as -1, which never matches a size.
	 */
	static int count(Object pager) {
		try {
			return pager instanceof Keys ? ((Keys) pager).getItemCount() : ((FeedPager) pager).getPageSize();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Test
	public void browseItemsOpenTheirOwnLists() throws Exception {
		Phone.start();
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 7; i++)
			addChannel("extra" + i, "editor", now - i * 1000);
		synchronized (PortalServer.store()) {
			PortalServer.store().categories.put("5", "Empty");
		}
		Phone.login();
		// Drops the calls made by login so the next check sees only the list's calls.
		calls();

		Phone.menu(12); // recent: 12 public channels, ten a page
		assertEquals(Arrays.asList("extra1", "extra2", "extra3", "extra4", "extra5", "extra6", "extra7", "city-news",
				"street-music", "weekend-sports"), page(10));
		// Recent asks for the count first, then the page.
		assertEquals(Arrays.asList("channel.getNumberOfTopChannels", "channel.getTopChannels"), calls());
		FeedScreen s = (FeedScreen) Phone.shown();
		// ItemList keeps its rows in a private field named items, read by reflection.
		Field rows = ItemList.class.getDeclaredField("items");
		rows.setAccessible(true);
		for (int i = 7; i < 10; i++) { // the seeded channels' thumbnails, as the server holds them
			byte[] png;
			synchronized (PortalServer.store()) {
				png = PortalServer.store().channels.get(s.feed.getItem(i).get(Keys.keyAlias)).thumbnail;
			}
			int[] shown = new int[1];
			// Compares one pixel without alpha: the source at 32,32 against the icon's centre.
			int expected = ImageIO.read(new ByteArrayInputStream(png)).getRGB(32, 32) & 0xffffff;
			for (int t = 0; t < 100 && (shown[0] & 0xffffff) != expected; t++) { // the loader thread sets it
				Thread.sleep(100);
				((ItemEntry[]) rows.get(s.itemList))[i].image.getRGB(shown, 0, 1, ItemList.iconWidth / 2, ItemList.iconHeight / 2, 1, 1);
			}
			assertEquals(expected, shown[0] & 0xffffff);
		}
		// Right pages forward: 12 channels leave 2 for page two.
		Phone.keys(Phone.RIGHT);
		assertEquals(Arrays.asList("travel-notes", "demo"), page(2));
		Phone.keys(Phone.LEFT);
		assertEquals("extra1", page(10).get(0));
		// The first channel's clips: a clip of 1,078 bytes shows its size with two hundredths digits.
		addSmallClip("extra1", now - 1000);
		Phone.menu(27);
		ChannelTest.clips(1);
		// 1,078 bytes shows as the whole part 1, string 339, the two hundredths digits 05, then
		// string 293.
		assertEquals("1" + UiResources.getString(339) + "05" + UiResources.getString(293),
				((ItemEntry[]) rows.get(((ItemListScreen) Phone.shown()).itemList))[0].subtitle);
		// Back twice: from the clips to the channel list, then to the main menu (2).
		Phone.keys(Phone.RIGHT_SOFT);
		page(10);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Phone.menu(13); // top rated
		assertEquals(Arrays.asList("weekend-sports", "street-music"), page(10).subList(0, 2));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);
		Phone.menu(14); // most viewed
		assertEquals(Arrays.asList("weekend-sports", "travel-notes"), page(10).subList(0, 2));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);
		calls();

		Phone.menu(226); // featured
		assertEquals(Arrays.asList("city-news", "street-music"), page(2));
		assertEquals(Arrays.asList("channel.getNumberOfPublicChannels", "channel.getPublicChannels"), calls());
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Phone.menu(16); // subscriptions
		assertEquals(Arrays.asList("city-news", "street-music"), page(2));
		assertEquals(Arrays.asList("channel.getNumberOfSubscriptions", "channel.getSubscriptions"), calls());
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		Phone.menu(15); // the user's own and subscribed channels
		assertEquals(Arrays.asList("city-news", "street-music", "demo"), page(3));
		assertEquals(Arrays.asList("channel.getNumberOfChannels", "channel.getChannels"), calls());
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);

		// A subscribed channel whose title of 25 wide characters is too wide for the screen: its details show it whole.
		String wide = new String(new char[25]).replace('\0', '\u4e2d');
		// created 0 makes it older than every other channel.
		addChannel("wide", "editor", 0);
		synchronized (PortalServer.store()) {
			PortalServer.store().channels.get("wide").title = wide;
			PortalServer.store().users.get("demo").subscriptions.add("wide");
		}
		Phone.menu(15);
		ChannelTest.select(4, "wide");
		Phone.menu(31);
		Phone.waitFor(23);
		assertEquals(wide, SearchChannelsTest.label());
		Phone.keys(Phone.RIGHT_SOFT);
		page(4);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(2);
		calls();

		synchronized (PortalServer.store()) { // the categories still loading: select opens nothing yet
			Phone.menu(433); // categories, then the second one's channels; Back returns to the categories
			Phone.waitFor(58);
			Phone.shown().handleKey(Phone.FIRE, 0);
		}
		// Once the lock is released, waits for the loaded state (-1) before moving.
		for (int i = 0; i < 100 && Phone.shown().state != -1; i++)
			Thread.sleep(100);
		// Down to the second category, whose only channel is street-music.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		assertEquals(Arrays.asList("street-music"), page(1));
		assertEquals(Arrays.asList("category.getCategories", "channel.getNumberOfChannelsByCategory",
				"channel.getChannelsByCategory"), calls());
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.waitFor(58);

		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // the empty category
		Phone.waitFor(7);
		// Waits for state 0, then checks the empty-list message, string 251.
		for (int i = 0; i < 100 && Phone.shown().state != 0; i++)
			Thread.sleep(100);
		assertEquals(UiResources.getString(251), Phone.message());
	}
}
