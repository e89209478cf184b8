package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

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
		VideoRecorder camera = (VideoRecorder) Phone.shown();
		// A fire press before Done must do nothing.
		camera.handleKey(Phone.FIRE, 0); // before Done: no button to follow yet
		// Discard right after Stop, and from the form after Done, closes the playback player.
		for (int done = 0; done < 2; done++) {
			Phone.keys(Phone.LEFT_SOFT); // Record
			// Records for about 1.5 seconds.
			Thread.sleep(1500);
			Phone.keys(Phone.LEFT_SOFT); // Stop: the clip plays back
			// The player is kept before Discard so its state can be checked after it is closed.
			Player playback = camera.player;
			// On the second pass, Done leads to the form, and Discard is pressed there.
			if (done == 1)
				Phone.keys(Phone.LEFT_SOFT);
			Phone.keys(Phone.RIGHT_SOFT);
			assertEquals(Player.CLOSED, playback.getState());
		}
		Phone.keys(Phone.LEFT_SOFT);
		Thread.sleep(1500);
		Phone.keys(Phone.LEFT_SOFT);
		// Stop, then Done opens the form.
		Phone.keys(Phone.LEFT_SOFT);
		Phone.type("Tram ride");
		Phone.keys(Phone.LEFT_SOFT);
		Store.Clip clip = UploadPhotoTest.uploadedClip(camera, "demo");
		assertEquals("Tram ride", clip.title);
		assertEquals("video/3gpp", clip.type);
		// The uploaded bytes must equal the recorded ones.
		assertArrayEquals(AppState.snapshotBytes, clip.data);
	}
}
