package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Main menu, Capture, record a clip (17) with the camera stand-in and upload it to my channel. */
public class RecordClipTest {
	@Test
	public void uploadsTheRecordingToMyChannel() throws Exception {
		Phone.login();
		Phone.keys(Phone.DOWN);
		Phone.menu(19);
		Phone.waitFor(17);
		Phone.keys(Phone.LEFT_SOFT);
		Thread.sleep(1500);
		Phone.keys(Phone.LEFT_SOFT);
		Phone.keys(Phone.LEFT_SOFT);
		VideoRecorder camera = (VideoRecorder) Phone.shown();
		Phone.type("Tram ride");
		Phone.keys(Phone.LEFT_SOFT);
		for (int i = 0; i < 100 && camera.state != 3; i++)
			Thread.sleep(100);
		assertEquals(UiResources.getString(127), Phone.message());
		Store store = PortalServer.store();
		synchronized (store) {
			Store.Clip clip = store.clipsOf("demo").get(store.clipsOf("demo").size() - 1);
			assertEquals("Tram ride", clip.title);
			assertEquals("video/3gpp", clip.type);
			assertArrayEquals(AppState.snapshotBytes, clip.data);
		}
	}
}
