package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Account -> create a channel (22) with a thumbnail picked on 24 and sent on 27. */
public class CreateChannelTest {
	/** On the file picker (24), moves to the entry named name and fires on it. */
	static void pick(String name) throws Exception {
		FileBrowserScreen browser = (FileBrowserScreen) Phone.shown();
		// Waits for the picker to list the entry before moving to it.
		for (int i = 0; i < 100 && (browser.entries == null || !Arrays.asList(browser.entries).contains(name)); i++)
			Thread.sleep(100);
		Thread.sleep(300);
		// One Down for each entry above it.
		for (int i = Arrays.asList(browser.entries).indexOf(name); i > 0; i--)
			Phone.keys(Phone.DOWN);
		Phone.keys(Phone.FIRE);
	}

	@Test
	public void createdChannelGetsThePickedThumbnail() throws Exception {
		Phone.login();
		File png = new File(Phone.files, "root1/new-channel.png");
		// A 20 by 10 PNG is enough; the test only checks that a thumbnail arrives.
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
		Phone.keys(Phone.UP, Phone.FIRE, Phone.FIRE);
		Phone.waitFor(22);
		Phone.type("My new channel");
		Phone.keys(Phone.DOWN);
		Phone.type("mynew");
		// category row, the privacy choice (to its second, not private, entry: string 331), description,
		// tags (both typed: sent as typed, not the defaults built from the title), thumbnail row, picker
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
		Phone.type("Walks by the sea");
		Phone.keys(Phone.DOWN);
		Phone.type("sea,walks");
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.waitFor(24);
		pick("root1/");
		pick("new-channel.png");
		Phone.waitFor(22);
		// The picker returns to the form with the path relative to the root.
		assertEquals("root1/new-channel.png", AppState.fileName);
		// Left soft sends the form; 27 is the step that uploads the thumbnail.
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(27);
		Store store = PortalServer.store();
		synchronized (store) {
			Store.Channel c = store.channels.get("mynew");
			assertNotNull(c);
			assertEquals("demo", c.owner);
			assertEquals("My new channel", c.title);
			assertEquals("Walks by the sea", c.description);
			assertEquals(Arrays.asList("sea", "walks"), c.tags);
			// what the lists and search take for a public channel (Subscribe is offered on 313)
			assertEquals(UiResources.getString(313), c.viewPermissions);
			assertNotNull(c.thumbnail);
			assertTrue(store.calls.contains("channel.uploadThumbnail"));
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.waitFor(2);
		// Deleted so later tests do not find the file in root1.
		png.delete();

		okOnARejectedFormWithoutPhotosFolder(() -> {
			Phone.menu(22);
			Phone.waitFor(22);
		});
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Without the photos folder the form that open shows has no thumbnail row: Ok on its rejection
	 * (string 139) goes back to the form.
	 */
	static void okOnARejectedFormWithoutPhotosFolder(Step open) throws Exception {
		// Without this property the form has no thumbnail row.
		System.clearProperty("fileconn.dir.photos");
		try {
			open.run();
			Phone.keys(Phone.LEFT_SOFT);
			assertEquals(UiResources.getString(139), Phone.message());
			Phone.keys(Phone.LEFT_SOFT);
			// State -1 means the form is shown again, not the message.
			assertEquals(-1, Phone.shown().state);
		} finally {
			// Restores the photos folder to root1, even when an assert above fails.
			System.setProperty("fileconn.dir.photos", "file:///root1/");
		}
	}
}
