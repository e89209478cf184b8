/*
 * Exercises widgets in a started emulator without the app's own screens. Owner is a small
 * BaseScreen that records menu labels and counts finished text edits; show installs a fresh one as
 * the controller's screen so key presses reach it. The other tests build choice lists, text boxes,
 * item lists and labels directly, paint them into an offscreen Image and check fields or pixels.
 * The last test checks that releasing a scrolling widget ends the Timer thread that painting it
 * started.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The soft-key bar and the text field, driven by key presses on a small screen of the test's own;
 * the lists, text boxes and labels painted into an image.
 */
public class WidgetsTest {
	/**
	 * handleKey passes keys to contentView when one is set and returns false otherwise; onMenuItem
	 * keeps each label and onTextEntered counts calls, giving the tests something to assert on.
	 */
	static class Owner extends BaseScreen {
		final Vector<String> labels = new Vector<String>();
		int resumed;
		public void paintContent(Graphics g) {}
		public boolean handleKey(int key, int action) { return contentView != null && contentView.handleKey(key, action); }
		public void onCommand(int id) {}
		public void onMenuItem(String label) { labels.addElement(label); }
		public void onTextEntered() { resumed++; }
	}

	/**
	 * Starts the phone, then makes a new Owner the controller's current screen.
	 */
	private static Owner show() throws Exception {
		Phone.start();
		Owner owner = new Owner();
		AppController.getInstance().setScreen(owner);
		return owner;
	}

	@Test
	public void softKeysAndPopupChoicesReachTheScreenByLabel() throws Exception {
		Owner owner = show();
		// The right soft key gets a null label; the expected list shows left soft reporting
		// "left", right soft reporting nothing, and the popup reporting its second entry.
		owner.mainMenu = new MessageBox(owner);
		owner.addMenuItem("left", 0);
		owner.addMenuItem(null, 1);
		Phone.keys(Phone.LEFT_SOFT, Phone.RIGHT_SOFT);
		Vector<String> items = new Vector<String>(Arrays.asList("first", "second"));
		owner.setMenuItems(items);
		Phone.keys(Phone.LEFT_SOFT, Phone.DOWN, Phone.FIRE);
		assertEquals(Arrays.asList("left", "second"), owner.labels);
	}

	@Test
	public void anEditEndsInTheFieldAndResumesTheScreen() throws Exception {
		Owner owner = show();
		// The field sits in an item list used as contentView, so typed keys reach it through
		// Owner.handleKey.
		owner.contentView = new ItemListView(new Bounds(6, 20, Layout.screenWidth - 12, 200));
		InputField field = new InputField("name", "", "hint", new Bounds(10, 10, 10, 10), 64, 0, Theme.getInstance());
		owner.contentView.addItem(field);
		Phone.type("typed");
		assertEquals("typed", field.getText());
		assertEquals(1, owner.resumed);
		// After the edit, the controller's page must again be the phone's current displayable.
		assertSame(AppController.getInstance().page, Phone.current());
	}

	/** Whether any pixel of the image in the rectangle differs from the colour. */
	private static boolean anyPixelBut(Image image, int colour, int x, int y, int width, int height) {
		// Reads the rectangle with a scan length equal to its width; the alpha byte is masked off
		// before each comparison.
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, x, y, width, height);
		for (int pixel : pixels)
			if ((pixel & 0xffffff) != colour)
				return true;
		return false;
	}

	@Test
	public void choiceListsTakeNewSpacingPaintSubtitlesAndKeepRowsBelowTheirTitle() throws Exception {
		Phone.start();
		Theme theme = Theme.getInstance();
		Graphics g = Image.createImage(240, 320).getGraphics();
		ChoiceList spaced = new ChoiceList("", new String[] { "a", "b" }, 103, new Bounds(6, 20, 200, 50), theme, 5, 5, 0, false, 0, 0, 0, 300);
		spaced.setSpacing(4);
		// rowHeight must become the row font's height plus the new spacing of 4.
		assertEquals(FontFactory.getFont(5).getHeight() + 4, spaced.rowHeight);
		// A one-item list with value 107 is only painted; the test fails if painting throws.
		new ChoiceList("", new String[] { "a" }, 107, new Bounds(6, 20, 200, 50), theme, 5, 5, 0, false, 0, 0, 0, 300).paint(g);
		ChoiceList titled = new ChoiceList("Title", new String[] { "a", "b" }, 103, new Bounds(6, 20, 200, 50), theme, 5, 5, 0, false, 0, 0, 0, 300);
		titled.paint(g);
		// With a title, the caret row must start no higher than the top (20) plus the title font's
		// height plus 2.
		assertTrue(titled.caretY >= 20 + FontFactory.getFont(titled.titleFont).getHeight() + 2);
	}

	@Test
	public void textBoxesPaintWithoutScrollBarAndShowTheirTextOnTheHighlight() throws Exception {
		Phone.start();
		Theme theme = Theme.getInstance();
		Image image = Image.createImage(240, 320);
		new ScrollingTextBox("Title", "text", theme, 0, (byte) 0, 10, 100).paint(image.getGraphics());
		// The second box is focused before painting; some pixel inside its bounds must differ from
		// the fixed colour 13569594.
		ScrollingTextBox box = new ScrollingTextBox(null, "WWWW", theme, 0, (byte) 1, 10, 100);
		box.setFocused(true);
		box.paint(image.getGraphics());
		assertTrue(anyPixelBut(image, 13569594, box.bounds.x, box.bounds.y, box.bounds.width, box.bounds.height));
	}

	/**
	 * The timeout ends a wrapping loop that never finishes; at wrap width 5, each character of
	 * "ab" must land on its own line.
	 */
	@Test(timeout = 5000)
	public void aWordWiderThanTheWrapWidthIsCutIntoSingleCharacters() throws Exception {
		Phone.start();
		assertArrayEquals(new String[] { "a", "b" }, TextWrapper.wrapText("ab", null, 5, 1));
	}

	@Test
	public void wrappedItemListsShowATwoLineDetailAndATitleTakesNoRowSpace() throws Exception {
		Phone.start();
		Vector<String[]> rows = new Vector<String[]>();
		rows.addElement(new String[] { "title", "first\nsecond" });
		ItemList list = new ItemList(null, rows, new Bounds(6, 20, 200, 300), 2);
		Image image = Image.createImage(240, 320);
		list.paint(image.getGraphics());
		// secondLine is the y of the detail's second line: top 20, plus 2, plus the label and
		// detail gaps; a band one label-font high there must hold a non-white pixel.
		int secondLine = 20 + 2 + ItemList.labelGap + ItemList.detailGap;
		assertTrue(anyPixelBut(image, 0xffffff, 7, secondLine, 100, ItemList.labelFontHeight));
		// A title must not change listArea's height, so it takes no row space.
		assertEquals(list.listArea.height, new ItemList("Title", rows, new Bounds(6, 20, 200, 300), 2).listArea.height);
	}

	/** Focuses and paints the widget so that its too-wide text scrolls; its timer thread must end on release. */
	private static void assertReleaseEndsTheMarquee(Widget widget) throws Exception {
		// Threads alive before painting are recorded so that only new threads named "Timer" count
		// as the widget's.
		Set<Thread> threads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		widget.setFocused(true);
		widget.paint(Image.createImage(240, 320).getGraphics());
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!threads.contains(thread) && thread.getName().startsWith("Timer"))
				timers.add(thread);
		assertFalse(timers.isEmpty());
		widget.release();
		for (Thread timer : timers) {
			// Waits up to two seconds for each new timer thread to finish after release.
			timer.join(2000);
			assertFalse(timer.isAlive());
		}
	}

	@Test
	public void releasingAScrollingListOrLabelEndsItsTimer() throws Exception {
		Phone.start();
		String wide = "a title far too wide to be shown whole on one row of the list";
		Vector<String[]> rows = new Vector<String[]>();
		rows.addElement(new String[] { wide, "detail" });
		assertReleaseEndsTheMarquee(new ItemList(null, rows, new Bounds(6, 20, 200, 300), 2));
		assertReleaseEndsTheMarquee(new ScrollingLabel(wide, 10, Theme.getInstance()));
		assertReleaseEndsTheMarquee(new ChoiceList("", new String[] { wide }, 103, new Bounds(6, 20, 200, 50), Theme.getInstance(), 5, 5, 0, false, 0, 0, 0, 300));
	}
}
