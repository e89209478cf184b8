/*
 * Seeds eleven comments on the first city-news clip and reaches that clip's comment list twice:
 * once from a channel's clips and once from My items. It checks paging, the opened comment, and
 * that a newly posted comment is listed first. Each step waits for a screen number through
 * Phone.ready and reads the list back from AppState.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Comments on a clip: from a channel's clips (47, 45, 48) and from My items (ContentScreen 51, 45, 52): paged, opened, posted, listed. */
public class ClipCommentsTest {
	@Test
	public void clipComments() throws Exception {
		Phone.start();
		String guid;
		synchronized (PortalServer.store()) {
			guid = PortalServer.store().clipsOf("city-news").get(0).guid;
			for (int i = 1; i <= 11; i++) {
				Store.Comment c = new Store.Comment();
				// Marked onClip and aimed at the clip's guid, so they attach to the clip rather
				// than to a channel.
				c.id = 1000 + i; c.target = guid; c.onClip = true; c.author = "reader" + i; c.message = "note " + i; c.date = 1300000000000L;
				PortalServer.store().comments.add(c);
			}
		}
		Phone.login();
		Phone.menu(12);
		Phone.ready(7);
		Phone.menu(27);
		Phone.ready(10);
		Phone.keys(Phone.DOWN);
		Phone.menu(206);
		Phone.ready(47);
		assertEquals(guid, AppState.selectedGuid);
		// Ten a page: the eleven seeded comments plus the one the clip already had make 12, so
		// page two shows 2.
		assertEquals(10, AppState.commentList.getItemCount());
		Phone.keys(Phone.RIGHT);
		Phone.ready(47);
		assertEquals(2, AppState.commentList.getItemCount());
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.ready(45);
		FeedbackScreen detail = (FeedbackScreen) Phone.shown();
		// The second row of page two is the comment the store held for the clip before seeding.
		assertEquals(Arrays.asList("editor", "First picture of the series."),
				Arrays.asList(ChannelCommentsTest.text(detail.authorField), ChannelCommentsTest.text(detail.messageField)));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(47);
		ChannelCommentsTest.postComment(48, "Lovely picture", 10);
		Phone.menu(206);
		Phone.ready(47);
		assertEquals(Arrays.asList("demo", "Lovely picture"), Arrays.asList(AppState.commentList.getItem(0).get("author"), AppState.commentList.getItem(0).get("message")));

		// My items (46): the same clip is the most recent one.
		Phone.openMyItems(10, 7, 2);
		Phone.keys(Phone.DOWN);
		assertEquals(guid, ((Hashtable) AppState.records.elementAt(AppState.selectedIndex)).get("guid"));
		Phone.menu(206);
		Phone.ready(51);
		Phone.keys(Phone.RIGHT);
		Phone.ready(51);
		// With the comment posted above the clip has 13, leaving 3 on page two.
		assertEquals(3, AppState.commentList.getItemCount());
		Phone.keys(Phone.FIRE);
		Phone.ready(45);
		detail = (FeedbackScreen) Phone.shown();
		assertEquals(Arrays.asList("reader2", "note 2"), Arrays.asList(ChannelCommentsTest.text(detail.authorField), ChannelCommentsTest.text(detail.messageField)));
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(51);
		ChannelCommentsTest.postComment(52, "Seen it again", 46);
		Phone.menu(206);
		Phone.ready(51);
		assertEquals("Seen it again", AppState.commentList.getItem(0).get("message"));

		// A clip with no comments: the offer to post one (50 opens 52 in place of the list); Back returns past it.
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(46);
		Phone.keys(Phone.DOWN);
		ChannelCommentsTest.declineOffer(51, 52, 46);
	}
}
