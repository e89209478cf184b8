package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The soft-key bar and the text field, driven by key presses on a small screen of the test's own. */
public class WidgetsTest {
	static class Owner extends BaseScreen {
		final Vector<String> labels = new Vector<String>();
		int resumed;
		public void paintContent(Graphics g) {}
		public boolean handleKey(int key, int action) { return contentView != null && contentView.handleKey(key, action); }
		public void onCommand(int id) {}
		public void onText2(String label) { labels.addElement(label); }
		public void onResume2() { resumed++; }
	}

	private static Owner show() throws Exception {
		Phone.start();
		Owner owner = new Owner();
		AppController.getInstance().setScreen(owner);
		return owner;
	}

	@Test
	public void softKeysAndPopupChoicesReachTheScreenByLabel() throws Exception {
		Owner owner = show();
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
		owner.contentView = new ItemListView(new Bounds(6, 20, Layout.screenWidth - 12, 200));
		InputField field = new InputField("name", "", "hint", new Bounds(10, 10, 10, 10), 64, 0, Theme.getInstance());
		owner.contentView.addItem(field);
		Phone.type("typed");
		assertEquals("typed", field.getText());
		assertEquals(1, owner.resumed);
		assertSame(AppController.getInstance().page, Phone.current());
	}
}
