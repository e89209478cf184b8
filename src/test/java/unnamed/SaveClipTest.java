/*
 * Covers saving a clip from the UI into target/phone-fs and comparing its bytes with the server's
 * stored data. A second save into the same folder must raise the overwrite question. It also
 * checks that AssetReader writes a stream on its own thread and throws for an unknown root.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

import portal.PortalServer;

/** My items (46) > a clip (49) > save (403) > screen 57: a folder, the download, and the overwrite question. */
public class SaveClipTest {
	@Test
	public void savesTheClipsFileAndAsksBeforeOverwriting() throws Exception {
		// The folder is emptied so the first save creates a new file and asks nothing.
		File folder = new File(Phone.files, "root1/saved");
		folder.mkdirs();
		for (File old : folder.listFiles())
			old.delete();
		Phone.login();
		Phone.openMyItems();
		Phone.keys(Phone.DOWN);
		Phone.menu(34);
		Phone.ready(49);
		Hashtable clip = (Hashtable) AppState.records.elementAt(AppState.selectedIndex);
		Phone.menu(403);
		Phone.waitFor(57);
		UploadPhotoTest.pick("root1/");
		UploadPhotoTest.pick("saved/");
		Phone.keys(Phone.LEFT_SOFT);
		// Polls up to ten seconds for the download to finish.
		for (int i = 0; i < 100 && Phone.shown().state != 0; i++)
			Thread.sleep(100);
		String url = (String) clip.get(FeedPager.enclosureUrlKey);
		// The extension is the URL text after its last dot, for example "a/b.3gp" gives "3gp".
		File saved = new File(Phone.files, "root1/saved/" + clip.get(FeedPager.titleKey) + "." + url.substring(url.lastIndexOf('.') + 1));
		synchronized (PortalServer.store()) {
			assertArrayEquals(PortalServer.store().clips.get(clip.get("guid")).data, Files.readAllBytes(saved.toPath()));
		}
		Phone.keys(Phone.LEFT_SOFT);
		Phone.keys(Phone.LEFT_SOFT);
		// The second save finds the same file, so the screen must be in state 3.
		assertEquals(3, Phone.shown().state);
	}

	@Test
	public void aReaderThreadWritesItsStreamAndAFailedWriteIsThrown() throws Exception {
		Phone.start();
		File out = new File(Phone.files, "root1/saved/thread.bin");
		out.delete();
		AssetReader reader = new AssetReader("file:///root1/saved/thread.bin", new ByteArrayInputStream(new byte[] { 1, 2, 3 }), true, 1);
		reader.start();
		// join makes sure the thread has finished writing before the file is read.
		reader.join();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(out.toPath()));
		out.delete();
		try {
			// "noroot" is not a root under the emulated file system.
			new AssetReader().writeStream("file:///noroot/x.bin", new ByteArrayInputStream(new byte[1]), true);
			org.junit.Assert.fail("the write under a missing root passed");
		} catch (Exception e) {
			assertEquals("Root not found", e.getMessage());
		}
	}
}
