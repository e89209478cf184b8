package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The channel pager: each page asks the server for ten channels from offset (page-1)*10. */
public class PagerTest {
	static class Owner extends BaseScreen {
		public void paintContent(Graphics g) {}
		public boolean handleKey(int key, int action) { return false; }
		public void onCommand(int id) {}
	}

	@Test
	public void pagesAskForTenFromTheirOffsetAndAFailedTurnStaysPut() throws Exception {
		Phone.start();
		Owner owner = new Owner();
		AppController.getInstance().setScreen(owner);
		Keys pager = new Keys(owner);
		// The page requests go out, but their replies reach the owner, not the pager.
		pager.queue = new XmlRpcClient(owner);
		Object[] page = { "all", null, null };
		pager.pendingArgs = page;
		pager.pendingIndex = 1;
		pager.pendingIndex2 = 2;
		pager.commandId = 27;
		pager.onResult(25, new Integer(25));
		assertEquals(Integer.valueOf(0), page[1]);

		pager.nextPage(27, page, 1, 2);
		assertEquals(Integer.valueOf(10), page[1]);
		assertEquals(Integer.valueOf(10), page[2]);
		pager.nextPage(27, page, 1, 2);
		assertEquals(Integer.valueOf(20), page[1]);
		pager.onError(27, "");
		pager.previousPage(27, page, 1, 2);
		assertEquals(Integer.valueOf(0), page[1]);
	}
}
