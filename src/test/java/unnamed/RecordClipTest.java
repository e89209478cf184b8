package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.Store;

/** Main menu, Capture, record a clip (17) with the camera stand-in and upload it to my channel. */
public class RecordClipTest {
	@Test
	public void uploadsTheRecordingToMyChannel() throws Exception {
		Phone.login();
		Phone.keys(Phone.DOWN);
		Phone.menu(19);
		Phone.waitFor(17);
		// Fire before Done throws in the screen's key handler; the keys after it still work.
		Phone.keys(Phone.FIRE);
		Phone.keys(Phone.LEFT_SOFT);
		Thread.sleep(1500);
		Phone.keys(Phone.LEFT_SOFT);
		Phone.keys(Phone.LEFT_SOFT);
		VideoRecorder camera = (VideoRecorder) Phone.shown();
		Phone.type("Tram ride");
		Phone.keys(Phone.LEFT_SOFT);
		Store.Clip clip = UploadPhotoTest.uploadedClip(camera, "demo");
		assertEquals("Tram ride", clip.title);
		assertEquals("video/3gpp", clip.type);
		assertArrayEquals(AppState.snapshotBytes, clip.data);
	}
}
