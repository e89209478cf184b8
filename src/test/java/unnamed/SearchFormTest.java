package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The search form (main menu -> 19): its own checks, and a search with no hits. */
public class SearchFormTest {
	/** Types the query, sets the two boxes (channels, clips) and presses Search (left soft key). */
	static void search(String query, boolean channels, boolean clips) throws Exception {
		// Both boxes start ticked; FIRE on a box clears it.
		Phone.type(query);
		Phone.keys(Phone.DOWN);
		if (!channels)
			Phone.keys(Phone.FIRE);
		Phone.keys(Phone.DOWN);
		if (!clips)
			Phone.keys(Phone.FIRE);
		Phone.keys(Phone.LEFT_SOFT);
	}

	/** A fresh search form from the main menu. */
	static void form() throws Exception {
		Phone.menu(17);
		Phone.ready(19);
	}

	@Test
	public void checksRefuseBadInputAndNoHitsShowTheMessage() throws Exception {
		Phone.login();
		form();
		// Each row: a query and whether message 112 is expected; null rows expect a message naming
		// '^' after its start.
		String[][] refused = { { "", "112" }, { "*news", null }, { "?news", null }, { "ne^ws", null } };
		for (String[] r : refused) {
			search(r[0], true, true);
			// State 0: the form stays open after the refusal.
			assertEquals(0, Phone.shown().state);
			if (r[1] != null)
				assertEquals(UiResources.getString(112), Phone.message());
			else
				assertTrue(Phone.message(), Phone.message().indexOf("'^'") > 0);
			// Ok, then back up to the query field.
			Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.UP);
		}
		// Neither box ticked gives message 113.
		search("news", false, false);
		assertEquals(UiResources.getString(113), Phone.message());
		Phone.keys(Phone.LEFT_SOFT);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(2);

		// Both boxes: the channel search finds nothing, Ok goes on to the clip search, which finds nothing either.
		form();
		search("nothing-like-this", true, true);
		Phone.ready(28);
		assertEquals(UiResources.getString(393) + "nothing-like-this" + UiResources.getString(394), Phone.message());
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(29);
		// Message 396 is followed by the query, a closing quote and a full stop.
		assertEquals(UiResources.getString(396) + "nothing-like-this\".", Phone.message());
	}
}
