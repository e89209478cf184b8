/*
 * Takes a photo from the capture menu, types its tags, picks the demo channel and uploads, then
 * checks that the stored clip has the typed title, a JPEG type and exactly the bytes kept in
 * AppState.snapshotBytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.Store;

/** Main menu, Capture, take a photo (16) with the camera stand-in, choose my channel (35), upload. */
public class SnapshotTest {
	@Test
	public void uploadsTheSnapshotToTheChosenChannel() throws Exception {
		Phone.login();
		Phone.keys(Phone.DOWN);
		Phone.menu(18);
		Phone.waitFor(16);
		Phone.keys(Phone.FIRE);
		VideoRecorder camera = (VideoRecorder) Phone.shown();
		// Waits up to ten seconds for descriptionField to be set before typing into the form.
		for (int i = 0; i < 100 && camera.descriptionField == null; i++)
			Thread.sleep(100);
		Phone.keys(Phone.DOWN);
		Phone.type("Night market");
		// The space typed in the tags field is shown as a comma.
		assertEquals("Night,market", camera.tagsField.text);
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.ready(35);
		Phone.keys(Phone.FIRE);
		Phone.waitFor(16);
		assertEquals("demo", AppState.selectedClipId);
		Phone.keys(Phone.LEFT_SOFT);
		Store.Clip clip = UploadPhotoTest.uploadedClip(camera, "demo");
		assertEquals("Night market", clip.title);
		assertEquals("image/jpeg", clip.type);
		assertArrayEquals(AppState.snapshotBytes, clip.data);
		Phone.keys(Phone.FIRE);
		Phone.waitFor(2);
	}
}
