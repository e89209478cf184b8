/*
 * Stand-in for JSR-135 javax.microedition.media.Manager as MicroEmulator 2.0.4 provides it, plus a
 * camera. MicroEmulator's own Manager (in org.microemu:microemulator) gives no player for
 * "capture://video" and plays only audio from a stream; this class has the same name, so it must
 * come before MicroEmulator's jar on the classpath (target/classes does). It keeps MicroEmulator's
 * audio players and tone for the audio types, and adds the phone's camera and video player
 * (VideoPlayer). It also states the snapshot encodings the stand-in camera makes, unless the
 * run command already set the video.snapshot.encodings system property.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
	public static final String TONE_DEVICE_LOCATOR = "device://tone";

	private static PCTone pcTone;

	static {
		if (System.getProperty("video.snapshot.encodings") == null)
			System.setProperty("video.snapshot.encodings", VideoPlayer.SNAPSHOT_ENCODINGS);
	}

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator.startsWith("capture://video"))
			return added(VideoPlayer.capture());
		// Any other locator gives null in this stub, unlike JSR-135's Manager, which throws
		// MediaException.
		return null;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
			SampledAudioPlayer player = new SampledAudioPlayer();
			player.open(stream, type);
			return added(player);
		}
		if (type.equals("audio/midi")) {
			MidiAudioPlayer player = new MidiAudioPlayer();
			player.open(stream, type);
			return added(player);
		}
		if (type.startsWith("video/"))
			return added(VideoPlayer.playback(stream, type));
		// Unknown content types also give null here, where JSR-135 throws MediaException.
		return null;
	}

	/** MicroEmulator's tone player calls this. */
	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		if (pcTone == null)
			pcTone = new PCTone();
		pcTone.play(note, duration, volume);
	}

	/** MicroEmulator closes the players it knows of when the MIDlet ends. */
	private static Player added(Player player) {
		MIDletBridge.addMediaPlayer(player);
		return player;
	}
}
