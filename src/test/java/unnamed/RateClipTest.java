package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Rate a clip: item.ratePercent with the chosen tiles x 10; the server keeps it and a new listing shows it. */
public class RateClipTest {
	@Test
	public void rateFromClipDetailsAndFromMyItems() throws Exception {
		Phone.login();
		Phone.menu(12);
		Phone.ready(7);
		Phone.menu(27);
		Phone.ready(10);
		Phone.menu(35);
		Phone.ready(14);
		String guid = (String) AppState.feedPager.getItem(AppState.currentRecord).get("guid");
		// Ten presses light all ten tiles: 10 x 10 = 100.
		for (int i = 0; i < 10; i++)
			Phone.keys(Phone.RIGHT);
		Phone.keys(Phone.FIRE);
		Phone.ready(53);
		assertEquals(Integer.valueOf(100), ratingOf(guid));

		// OK, Back to the list, then list the clips again sorted by rating (436 > 438).
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(14);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(10);
		// Opens the sort option and picks the rating order.
		Phone.keys(Phone.LEFT_SOFT, Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.ready(10);
		Phone.selectRow(AppState.feedPager::getItem, "guid", guid);
		Phone.menu(35);
		Phone.ready(14);
		int mean;
		synchronized (PortalServer.store()) {
			// The stored mean over all users' ratings.
			mean = Store.rating(PortalServer.store().clips.get(guid));
		}
		// The strip shows the mean in tenths; for example, a mean of 100 shows 10 tiles.
		assertEquals(mean / 10, ((ItemListScreen) Phone.shown()).gaugeItem.count);

		// My items (46) > details (49): fire on the strip rates at once.
		Phone.openMyItems(10, 7, 2);
		Phone.keys(Phone.DOWN);
		Phone.menu(34);
		Phone.ready(49);
		// Two tiles fewer than shown. For example, rating100 of 87 shows 8 tiles, so the new
		// rating is 6 x 10 = 60.
		Phone.keys(Phone.LEFT, Phone.LEFT, Phone.FIRE);
		Phone.ready(49);
		Hashtable clip = (Hashtable) AppState.records.elementAt(AppState.selectedIndex);
		assertEquals(Integer.valueOf(((Integer) clip.get("rating100")) / 10 * 10 - 20), ratingOf((String) clip.get("guid")));
	}

	static Integer ratingOf(String guid) {
		synchronized (PortalServer.store()) {
			return PortalServer.store().clips.get(guid).ratings.get("demo");
		}
	}
}
