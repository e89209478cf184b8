package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/**
 * Comments on a channel: none yet, the offer to post one (Back returns past the empty list), one posted (42) and
 * then listed (44); a long list paged and one comment opened (45).
 */
public class ChannelCommentsTest {
	@Test
	public void channelComments() throws Exception {
		Phone.start();
		synchronized (PortalServer.store()) {
			for (int i = 1; i <= 11; i++) {
				Store.Comment c = new Store.Comment();
				// Eleven comments added to city-news, which also holds one seeded comment: 12 in
				// all.
				c.id = 1000 + i; c.target = "city-news"; c.author = "reader" + i; c.message = "note " + i; c.date = 1300000000000L;
				PortalServer.store().comments.add(c);
			}
		}
		Phone.login();
		Phone.menu(12);
		Phone.ready(7);
		// Index of the demo row; pressing UP that many times later reaches the first row,
		// city-news.
		int row = Phone.selectRow(AppState.feed::getItem, "alias", "demo");
		// demo has no comments yet: list 44 shows the offer, the form is 42, and Back lands on 7.
		declineOffer(44, 42, 7);

		Phone.menu(206);
		Phone.ready(44);
		postComment(42, "Nice channel", 7);
		Phone.menu(206);
		Phone.ready(44);
		// The newest comment comes first in the list.
		assertEquals(Arrays.asList("demo", "Nice channel"), Arrays.asList(AppState.commentList.getItem(0).get("author"), AppState.commentList.getItem(0).get("message")));
		// The form opened from the list (216) goes back to the list.
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(42);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(44);

		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(7);
		for (int i = 0; i < row; i++)
			Phone.keys(Phone.UP);
		Phone.menu(206);
		Phone.ready(44);
		assertEquals("city-news", AppState.selectedId);
		// 12 comments in pages of ten: 10 here, 2 on the next page.
		assertEquals(10, AppState.commentList.getItemCount());
		Phone.keys(Phone.RIGHT);
		Phone.ready(44);
		assertEquals(2, AppState.commentList.getItemCount());
		// Down then Fire opens the second row of page two, the oldest: the seeded comment.
		Phone.keys(Phone.DOWN, Phone.FIRE);
		Phone.ready(45);
		FeedbackScreen shown = (FeedbackScreen) Phone.shown();
		long date;
		synchronized (PortalServer.store()) {
			date = PortalServer.store().comments.get(0).date;
		}
		// The date field is checked as dd-MM-yyyy in the default time zone.
		assertEquals(Arrays.asList("editor", new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date(date)), "Welcome to City news."),
				Arrays.asList(text(shown.authorField), text(shown.dateField), text(shown.messageField)));
	}

	/** With no comments yet: the offer to post one opens the form, and Back returns past the empty list. */
	static void declineOffer(int list, int form, int back) throws Exception {
		Phone.menu(206);
		Phone.ready(list);
		assertEquals(UiResources.getString(214), Phone.message());
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(form);
		Phone.keys(Phone.RIGHT_SOFT);
		Phone.ready(back);
	}

	/** On a comment list: Post (left soft) opens the form, types the message, sends it, then OK returns to screen back. */
	static void postComment(int form, String message, int back) throws Exception {
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(form);
		Phone.type(message);
		Phone.keys(Phone.LEFT_SOFT);
		// After sending, the form (42) stays up showing the result; the second left soft is its
		// OK.
		Phone.ready(form);
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(back);
	}

	static String text(ScrollingTextBox box) throws Exception {
		// Reads the private text field of ScrollingTextBox by reflection.
		java.lang.reflect.Field f = ScrollingTextBox.class.getDeclaredField("text");
		f.setAccessible(true);
		return (String) f.get(box);
	}
}
