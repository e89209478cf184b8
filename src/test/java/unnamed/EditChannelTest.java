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
		// If no "demo" row exists, at stays -1 and the loop below just presses DOWN ten times.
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
		// Locks the store, since the server thread writes to it.
		synchronized (store) {
			Store.Channel c = store.channels.get("demo");
			assertEquals("Demo renamed", c.title);
			// Expected tags are the title's words followed by the alias.
			assertEquals("[Demo, renamed, demo]", c.tags.toString());
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(7);

		// An edit with an empty title is rejected.
		CreateChannelTest.okOnARejectedFormWithoutPhotosFolder(() -> {
			Phone.ready(7);
			ItemList shown = ((FeedScreen) Phone.shown()).itemList;
			// The selected row is checked afresh before each press, since this runs on a newly
			// shown screen.
			for (int i = 0; i < 10 && !"demo".equals(AppState.feed.getItem(shown.selectedIndex).get(Keys.keyAlias)); i++)
				Phone.keys(Phone.DOWN);
			Phone.menu(44);
			Phone.waitFor(26);
			Phone.type("");
		});
	}
}
