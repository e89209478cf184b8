package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Main menu, Capture, upload a photo (36): the picker (33), the form's checks, the chunked upload. */
public class UploadPhotoTest {
	/** Picks the entry of the shown file picker, once its listing holds it. */
	static void pick(String entry) throws Exception {
		String[] entries = null;
		// Polls up to ten seconds for the listing to hold the entry.
		for (int i = 0; i < 100; i++) {
			entries = ((FileBrowserScreen) Phone.shown()).entries;
			if (entries != null && Arrays.asList(entries).contains(entry))
				break;
			Thread.sleep(100);
		}
		// As many DOWN presses as the entry's index, counted from the top row.
		int at = Arrays.asList(entries).indexOf(entry);
		for (int i = 0; i < at; i++)
			Phone.keys(Phone.DOWN);
		Phone.keys(Phone.FIRE);
	}

	static byte[] write(String path, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeded with the size, so one size always writes the same bytes.
		new java.util.Random(size).nextBytes(data);
		File f = new File(Phone.files, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return data;
	}

	/** Waits for the upload form to finish (state 3) with message 127; returns the newest clip of the channel. */
	static Store.Clip uploadedClip(BaseScreen form, String channel) throws Exception {
		// Waits up to ten seconds.
		for (int i = 0; i < 100 && form.state != 3; i++)
			Thread.sleep(100);
		assertEquals(UiResources.getString(127), Phone.message());
		Store store = PortalServer.store();
		synchronized (store) {
			return store.clipsOf(channel).get(store.clipsOf(channel).size() - 1);
		}
	}

	@Test
	public void uploadsAPickedPhotoToMyChannel() throws Exception {
		// An earlier run leaves gone.jpg as a folder, so it is removed first.
		new File(Phone.files, "root1/upload-pics/gone.jpg").delete();
		byte[] photo = write("root1/upload-pics/harbour.jpg", 6000);
		write("root1/upload-pics/readme.txt", 10);
		// readme.txt sits in upload-pics but the picker lists only harbour.jpg there.
		write("root1/upload-media/song.wav", 10);
		Phone.login();
		Phone.keys(Phone.DOWN);
		Phone.menu(20);
		Phone.waitFor(36);
		// Upload with no file chosen: the form's first check refuses it.
		Phone.keys(Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(128), Phone.message());
		// Ok on the message, then a second FIRE opens the picker (33).
		Phone.keys(Phone.FIRE);
		Phone.keys(Phone.FIRE);
		Phone.waitFor(33);
		pick("root1/");
		pick("upload-media/");
		pick("..");
		pick("upload-pics/");
		assertEquals(Arrays.asList("..", "harbour.jpg"), Arrays.asList(((FileBrowserScreen) Phone.shown()).entries));
		pick("harbour.jpg");
		Phone.waitFor(36);
		Phone.keys(Phone.DOWN);
		Phone.type("Harbour at dusk");
		Phone.keys(Phone.LEFT_SOFT);
		Store.Clip clip = uploadedClip(Phone.shown(), "demo");
		assertEquals("Harbour at dusk", clip.title);
		assertEquals("image/jpeg", clip.type);
		// Left empty, the description is the default built from the title.
		assertEquals(UiResources.getString(375) + "Harbour at dusk" + UiResources.getString(376), clip.description);
		// The title is split at spaces into tags.
		assertEquals(Arrays.asList("Harbour", "at", "dusk"), clip.tags);
		assertArrayEquals(photo, clip.data);
		Phone.keys(Phone.FIRE);
		Phone.waitFor(2);
		// A picked file that cannot be read when the upload starts (now a folder) ends it with the
		// error text.
		write("root1/upload-pics/gone.jpg", 5000);
		Phone.menu(20);
		Phone.waitFor(36);
		Phone.keys(Phone.FIRE);
		Phone.waitFor(33);
		// Select pressed twice before the listing ends: the second press waits for the new list.
		Phone.keys(Phone.DOWN);
		// dispatchKey twice with no wait, so the second press comes while the listing loads.
		Phone.shown().dispatchKey(Phone.FIRE, 0);
		Phone.shown().dispatchKey(Phone.FIRE, 0);
		pick("upload-pics/");
		pick("gone.jpg");
		Phone.waitFor(36);
		new File(Phone.files, "root1/upload-pics/gone.jpg").delete();
		new File(Phone.files, "root1/upload-pics/gone.jpg").mkdir();
		Phone.keys(Phone.DOWN);
		Phone.type("Gone");
		Phone.keys(Phone.LEFT_SOFT);
		// Polls up to ten seconds for the error text.
		for (int i = 0; i < 100 && !"Error while uploading the clip, Please try some other time.".equals(Phone.message()); i++)
			Thread.sleep(100);
		assertEquals("Error while uploading the clip, Please try some other time.", Phone.message());
	}
}
