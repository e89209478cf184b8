package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** My channels (main menu string 15) -> Edit (string 44) -> 26 -> channel.updateChannel. */
public class EditChannelTest {
	@Test
	public void editSendsTheListedChannelWithTheNewTitle() throws Exception {
		Phone.login();
		Phone.menu(15);
		Phone.ready(7);
		int at = -1;
		for (int i = 0; i < AppState.feed.getItemCount(); i++)
			if ("demo".equals(AppState.feed.getItem(i).get(Keys.keyAlias)))
				at = i;
		ItemList list = ((FeedScreen) Phone.shown()).itemList;
		for (int i = 0; i < 10 && list.selectedIndex != at; i++)
			Phone.keys(Phone.DOWN);
		Phone.menu(44);
		Phone.waitFor(26);
		Phone.type("Demo renamed");
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(26);
		Store store = PortalServer.store();
		synchronized (store) {
			Store.Channel c = store.channels.get("demo");
			assertEquals("Demo renamed", c.title);
			assertEquals("[Demo, renamed, demo]", c.tags.toString());
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(7);

		// Without the photos folder there is no thumbnail row: Ok on a rejected edit goes back to the form.
		System.clearProperty("fileconn.dir.photos");
		try {
			Phone.ready(7);
			list = ((FeedScreen) Phone.shown()).itemList;
			for (int i = 0; i < 10 && !"demo".equals(AppState.feed.getItem(list.selectedIndex).get(Keys.keyAlias)); i++)
				Phone.keys(Phone.DOWN);
			Phone.menu(44);
			Phone.waitFor(26);
			Phone.type("");
			Phone.keys(Phone.LEFT_SOFT);
			assertEquals(UiResources.getString(139), Phone.message());
			Phone.keys(Phone.LEFT_SOFT);
			assertEquals(-1, Phone.shown().state);
		} finally {
			System.setProperty("fileconn.dir.photos", "file:///root1/");
		}
	}
}
