package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Hashtable;

import org.junit.Test;

import portal.PortalServer;
import portal.Store;

/** Play a clip: the clip's enclosure URL reaches MIDlet.platformRequest and serves that clip's file. */
public class PlayClipTest {
	@Test
	public void playFromChannelClipsAndFromMyItems() throws Exception {
		Phone.login();
		Phone.menu(12);
		Phone.ready(7);
		Phone.menu(27);
		Phone.ready(10);
		Phone.menu(32);
		// The clip under the cursor in the channel's clip list.
		assertServes(AppState.feedPager.getItem(AppState.currentRecord));

		// My items (main menu entry 2, the updated clips of the subscribed channels): screen 46.
		Phone.openMyItems(7, 2);
		Phone.keys(Phone.DOWN, Phone.DOWN); // past the top banner, then to the second clip
		Phone.menu(32);
		// Index 1 is the second clip in My items.
		assertServes((Hashtable) AppState.records.elementAt(1));
	}

	/** The last platformRequest is the clip's URL, and it serves the file the server keeps for that clip. */
	static void assertServes(Hashtable clip) throws Exception {
		// The newest request is taken, since earlier plays also added URLs.
		String url = Phone.requests.get(Phone.requests.size() - 1);
		Store.Clip stored;
		synchronized (PortalServer.store()) {
			// The store is locked because server threads write it.
			stored = PortalServer.store().clips.get(clip.get("guid"));
		}
		InputStream in = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", PortalServer.port()))).getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;)
			out.write(b);
		assertEquals(clip.get("enclosureUrl"), url);
		assertArrayEquals(stored.data, out.toByteArray());
	}
}
