/*
 * Drives the clip search results for eleven seeded "giraffe" clips in channel travel-notes,
 * checking paging, the play request, sharing, comments, details with a rating, and Cancel while
 * results load. The test sets the static st before share runs; share and assertShared then check
 * the newest Share in that store. Store reads and writes here are made under the store's lock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Clip search results (29): paging, play, share, details and rating, comments, and Cancel while they load. */
public class SearchClipsTest {
	/**
	 * Set by the test method before share is called; share locks on it, so calling share while it
	 * is still null throws.
	 */
	static Store st;

	/** Shares the clip of the shown screen with one address; returns the share the server stored. */
	static Store.Share share(int from) throws Exception {
		Phone.ready(18);
		Phone.type("friend@portal.example");
		Phone.keys(Phone.DOWN, Phone.DOWN);
		Phone.type("Look at this");
		// Send leaves screen 18 shown; the second left soft press leaves it for the screen the
		// caller names.
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(18);
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(from);
		synchronized (st) {
			return st.shares.get(st.shares.size() - 1);
		}
	}

	static void assertShared(Hashtable row, Store.Share s) {
		assertEquals(row.get("itemGuid"), s.target);
		// The share link must end with the channel alias, resource string 318 and the clip guid,
		// so it points at this exact clip.
		assertTrue(s.url, s.url.endsWith("travel-notes" + UiResources.getString(318) + row.get("itemGuid")));
	}

	@Test
	public void clipResultsPageAndEachActionGetsTheChosenClip() throws Exception {
		Phone.login();
		st = PortalServer.store();
		String second;
		synchronized (st) {
			for (int i = 1; i <= 11; i++) {
				Store.Clip c = new Store.Clip();
				c.guid = "giraffe-" + i;
				c.channel = "travel-notes";
				c.title = "Giraffe " + i;
				c.type = "image/png";
				// Each seeded clip reuses the thumbnail of the channel's first existing clip as
				// both its data and its thumbnail.
				c.data = c.thumbnail = st.clips.get(st.clipsOf("travel-notes").get(0).guid).thumbnail;
				// Published values fall as i rises, and the rows below expect giraffe-2 second, so
				// the newest clip comes first.
				c.published = 1000 - i;
				st.clips.put(c.guid, c);
			}
			second = "giraffe-2";
			// A comment on giraffe-2 (onClip true) makes that clip's comment list non-empty for
			// the check on screen 47.
			Store.Comment m = new Store.Comment();
			m.id = 9999;
			m.target = second;
			m.onClip = true;
			m.author = "editor";
			m.message = "Tall.";
			st.comments.add(m);
		}
		SearchFormTest.form();
		SearchFormTest.search("giraffe", false, true);
		Phone.ready(29);
		// getPageSize reports ten rows on page one and one row, the eleventh clip, on page two.
		assertEquals(10, AppState.feedResults.getPageSize());
		Phone.keys(Phone.RIGHT);
		Phone.ready(29);
		assertEquals(1, AppState.feedResults.getPageSize());
		Phone.keys(Phone.LEFT);
		Phone.ready(29);

		Hashtable first = AppState.feedResults.getItem(0);
		// Option 32 plays the clip: the newest recorded request must be the row's enclosureUrl.
		Phone.menu(32);
		Phone.ready(29);
		assertEquals(first.get("enclosureUrl"), Phone.requests.get(Phone.requests.size() - 1));

		Phone.menu(33);
		assertShared(first, share(29));

		// The second row: comments, then its details, rating and share from there.
		Phone.keys(Phone.DOWN, Phone.DOWN);
		Hashtable row = AppState.feedResults.getItem(1);
		assertEquals(second, row.get("itemGuid"));
		Phone.menu(206);
		Phone.ready(47);
		assertEquals(second, AppState.commentList.getItem(0).get("itemGuid"));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(29);

		Phone.menu(34);
		Phone.ready(32);
		// Three RIGHT presses then FIRE submit a rating; the store must then hold 30 for user demo
		// on this clip.
		Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		Phone.ready(32);
		assertEquals(UiResources.getString(106), Phone.message());
		synchronized (st) {
			assertEquals(Integer.valueOf(30), st.clips.get(second).ratings.get("demo"));
		}
		// Left soft dismisses the rating message; the share opened from the details screen returns
		// to screen 32.
		Phone.keys(Phone.LEFT_SOFT);
		Phone.menu(33);
		assertShared(row, share(32));

		// Cancel while the clip results load: the late count reply is dropped, no page is asked for.
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(29);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(19);
		// The keys are pressed while this thread holds the store's lock, and calls is cleared
		// before the lock is let go, so only calls logged after the cancel are checked below;
		// state 1 is the screen while still loading.
		synchronized (st) {
			Phone.keys(Phone.LEFT_SOFT);
			Phone.waitFor(29);
			assertEquals(1, Phone.shown().state);
			Phone.keys(Phone.RIGHT_SOFT);
			Phone.waitFor(19);
			st.calls.clear();
		}
		// The pause lets the late reply arrive: the count call must be logged, no page fetch, and
		// the search form (19) must still be shown.
		Thread.sleep(1500);
		synchronized (st) {
			List<String> calls = st.calls;
			assertTrue(calls.toString(), calls.contains("search.getCount"));
			assertFalse(calls.toString(), calls.contains("search.search"));
		}
		assertEquals(19, Phone.screen());
	}
}
