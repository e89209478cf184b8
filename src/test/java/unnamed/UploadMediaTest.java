/*
 * Uploads a picked 3GP file to a channel that appears only on page two of the channel chooser. It
 * writes three files into the picker's folder, gives demo eleven more channels, walks the picker
 * into that folder, and checks the listing, the stored clip and the last three server calls: one
 * channel count, then two page fetches.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Main menu, Capture, upload audio/video (37): the media picker (34), one of my channels (35, paged), the upload. */
public class UploadMediaTest {
	@Test
	public void uploadsAPickedClipToAChannelChosenOnPageTwo() throws Exception {
		// Only the clip's bytes are kept for comparing; the .wav and .png test the listing, which
		// must show the wav and leave out the png.
		byte[] clip = UploadPhotoTest.write("root1/upload-media/clip.3gp", 10000);
		UploadPhotoTest.write("root1/upload-media/song.wav", 10);
		UploadPhotoTest.write("root1/upload-media/cover.png", 10);
		Phone.start();
		Store store = PortalServer.store();
		synchronized (store) {
			// demo owns twelve channels: its own, then these by age; page 2 holds Extra 10 and 11.
			for (int i = 1; i <= 11; i++) {
				Store.Channel c = new Store.Channel();
				c.alias = "extra-" + i;
				c.title = "Extra " + i;
				c.owner = "demo";
				// Each extra channel is (100 + i) hours old, so extra-1 is the newest of them and
				// extra-11 the oldest.
				c.created = System.currentTimeMillis() - (100 + i) * 3600000L;
				store.channels.put(c.alias, c);
			}
		}
		Phone.login();
		Phone.keys(Phone.DOWN);
		Phone.menu(21);
		Phone.waitFor(37);
		Phone.keys(Phone.FIRE);
		Phone.waitFor(34);
		UploadPhotoTest.pick("root1/");
		UploadPhotoTest.pick("upload-media/");
		// entries is cloned before sorting so the screen's own array keeps its order.
		String[] shown = ((FileBrowserScreen) Phone.shown()).entries.clone();
		Arrays.sort(shown);
		assertEquals(Arrays.asList("..", "clip.3gp", "song.wav"), Arrays.asList(shown));
		UploadPhotoTest.pick("clip.3gp");
		Phone.waitFor(37);
		Phone.keys(Phone.DOWN);
		Phone.type("Tram ride");
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
		Phone.ready(35);
		// RIGHT moves the channel chooser to its second page, reloading screen 35.
		Phone.keys(Phone.RIGHT);
		Phone.ready(35);
		VideoRecorder chooser = (VideoRecorder) Phone.shown();
		assertEquals(Arrays.asList("Extra 10", "Extra 11"), Arrays.asList(chooser.clipChoice.items));
		Phone.keys(Phone.FIRE);
		Phone.waitFor(37);
		Phone.keys(Phone.LEFT_SOFT);
		Store.Clip c = UploadPhotoTest.uploadedClip(Phone.shown(), "extra-10");
		synchronized (store) {
			assertEquals(1, store.clipsOf("extra-10").size());
			assertEquals("Tram ride", c.title);
			assertEquals("video/3gpp", c.type);
			assertArrayEquals(clip, c.data);
			// A count call and one fetch per chooser page visited must be the last three calls the
			// server logged.
			assertEquals(Arrays.asList("channel.getNumberOfChannels", "channel.getChannels", "channel.getChannels"),
					store.calls.subList(store.calls.size() - 3, store.calls.size()));
		}
	}
}
