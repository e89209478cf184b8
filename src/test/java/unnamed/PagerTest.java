package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The channel pager: each page asks the server for ten channels from offset (page-1)*10. */
public class PagerTest {
	/**
	 * A bare screen that keeps every result it receives, in order.
	 */
	static class Owner extends BaseScreen {
		public void paintContent(Graphics g) {}
		public boolean handleKey(int key, int action) { return false; }
		public void onCommand(int id) {}
		Vector<Object> results = new Vector<Object>();
		public void onResult(int id, Object result) { results.addElement(result); }
	}

	@Test
	public void pagesAskForTenFromTheirOffsetAndAFailedTurnStaysPut() throws Exception {
		Phone.start();
		Owner owner = new Owner();
		AppController.getInstance().setScreen(owner);
		Keys pager = new Keys(owner);
		// The page requests go out, but their replies reach the owner, not the pager.
		pager.queue = new XmlRpcClient(owner);
		// Index 1 of the call's arguments holds the offset and index 2 the limit.
		Object[] page = { "all", null, null };
		pager.pendingArgs = page;
		pager.pendingOffsetIndex = 1;
		pager.pendingLimitIndex = 2;
		pager.pendingMethodId = 27;
		// A reply to call 25 sends the pending call 27 from offset 0.
		pager.onResult(25, new Integer(25));
		assertEquals(Integer.valueOf(0), page[1]);

		// Page 2 asks for offset 10, limit 10. Page 3 asks for offset 20.
		pager.nextPage(27, page, 1, 2);
		assertEquals(Integer.valueOf(10), page[1]);
		assertEquals(Integer.valueOf(10), page[2]);
		pager.nextPage(27, page, 1, 2);
		assertEquals(Integer.valueOf(20), page[1]);
		// The turn to page 3 fails, so the pager stays on page 2. Going back therefore lands on
		// page 1, offset 0; a counted turn would give 10.
		pager.onError(27, "");
		pager.previousPage(27, page, 1, 2);
		assertEquals(Integer.valueOf(0), page[1]);
	}

	/** The item gatherer reports once per finished gathering: after an empty last channel, after a channel of two, at ten items. */
	@Test
	public void gatheringReportsOnceWhenChannelsOrTenItemsAreDone() throws Exception {
		Phone.start();
		// The session's channel names and item counts are reset, with counts 10 and 5 paired by
		// position.
		AppController.session.channelNames.removeAllElements();
		AppController.session.itemCounts.removeAllElements();
		AppController.session.channelNames.addElement("travel-notes");
		AppController.session.channelNames.addElement("city-news");
		AppController.session.itemCounts.addElement(new Integer(10));
		AppController.session.itemCounts.addElement(new Integer(5));
		Owner owner = new Owner();
		FeedList list = new FeedList(owner);
		list.pageIndex = 1;
		// An empty reply must still report exactly once, carrying no items.
		list.onResult(49, new Vector<Object>());
		assertEquals(1, owner.results.size());
		assertEquals(0, ((Vector<?>) owner.results.elementAt(0)).size());

		list = new FeedList(owner);
		list.pageIndex = 1;
		// "city-news" is the last name in the session, so its reply ends the gathering.
		list.currentChannel = "city-news";
		Vector<Object> two = new Vector<Object>();
		two.addElement(new Hashtable<Object, Object>());
		two.addElement(new Hashtable<Object, Object>());
		list.onResult(49, two);
		assertEquals(2, owner.results.size());
		assertEquals(2, ((Vector<?>) owner.results.elementAt(1)).size());

		// The first channel's ten items reach the cap: the second channel is not asked.
		list = new FeedList(owner);
		// Any further request's reply would reach another owner and not count here.
		list.loader = new XmlRpcClient(new Owner());
		// Ten items are already gathered, the cap.
		list.accumulated = 10;
		list.onResult(49, new Vector<Object>());
		assertEquals(3, owner.results.size());
	}
}
