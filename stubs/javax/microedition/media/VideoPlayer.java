/*
 * Stand-in for a phone's camera and video player behind JSR-135 (javax.microedition.media.Player
 * with its VideoControl and RecordControl); Manager creates it. There is no camera: every picture
 * is generated here (colour bars with a box that moves from one picture to the next), and written
 * with javax.imageio as a JPEG or PNG. A recording is a 3GPP-style file: an "ftyp" box, then an
 * "mdat" box holding one generated PNG picture per second recorded.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class VideoPlayer implements Player {
	/** What the camera's getSnapshot can make, in the form of the video.snapshot.encodings property. */
	static final String SNAPSHOT_ENCODINGS = "encoding=jpeg encoding=png";

	private static final int CLIP_WIDTH = 176;
	private static final int CLIP_HEIGHT = 144;
	private static int pictures;

	private final String contentType;
	/** The clip played back; null for the camera. */
	private final byte[] clip;
	private final Video video = new Video();
	/** Only the camera records. */
	private final Recorder recorder;
	private int state = UNREALIZED;

	private VideoPlayer(String contentType, byte[] clip, boolean camera) {
		this.contentType = contentType;
		this.clip = clip;
		this.recorder = camera ? new Recorder() : null;
	}

	static VideoPlayer capture() {
		return new VideoPlayer("video/3gpp", null, true);
	}

	static VideoPlayer playback(InputStream stream, String type) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = stream.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		return new VideoPlayer(type, bytes.toByteArray(), false);
	}

	public Control getControl(String type) {
		if (type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl"))
			return video;
		if (type.equals("RecordControl") || type.equals("javax.microedition.media.control.RecordControl"))
			return recorder;
		return null;
	}

	public Control[] getControls() {
		return recorder == null ? new Control[] { video } : new Control[] { video, recorder };
	}

	public void realize() throws MediaException {
		moveTo(REALIZED);
	}

	public void prefetch() throws MediaException {
		moveTo(PREFETCHED);
	}

	public void start() throws MediaException {
		moveTo(STARTED);
	}

	public void stop() throws MediaException {
		if (state == CLOSED)
			throw new IllegalStateException("closed");
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		if (state == PREFETCHED || state == STARTED)
			state = REALIZED;
	}

	public void close() {
		state = CLOSED;
		MIDletBridge.removeMediaPlayer(this);
	}

	private void moveTo(int next) {
		if (state == CLOSED)
			throw new IllegalStateException("closed");
		if (state < next)
			state = next;
	}

	public int getState() {
		return state;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * Media time stays 0 and seeking is ignored, where a JSR-135 Player tracks its play position.
	 */
	public long setMediaTime(long now) throws MediaException {
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	/**
	 * Ignored here; a JSR-135 Player rejects a count of 0 with IllegalArgumentException.
	 */
	public void setLoopCount(int count) {
	}

	/**
	 * Listeners are dropped, so no PlayerListener ever gets events, unlike JSR-135 Players.
	 */
	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	/** Colour bars with a box whose place depends on the picture's number. */
	private static synchronized BufferedImage picture(int width, int height) {
		int number = pictures++;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		Color[] bars = { Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE };
		for (int i = 0; i < bars.length; i++) {
			g.setColor(bars[i]);
			g.fillRect(i * width / bars.length, 0, (i + 1) * width / bars.length - i * width / bars.length, height);
		}
		int box = Math.max(1, height / 4);
		g.setColor(Color.BLACK);
		g.fillRect((number * box) % Math.max(1, width - box), (height - box) / 2, box, box);
		g.dispose();
		return image;
	}

	private static byte[] encode(BufferedImage image, String format) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	/** A value of a "name=value&name=value" snapshot type, or null. */
	private static String parameter(String type, String name) {
		if (type == null)
			return null;
		for (String pair : type.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && pair.substring(0, equals).trim().equals(name))
				return pair.substring(equals + 1).trim();
		}
		return null;
	}

	private final class Video implements VideoControl {
		private Object canvas;
		private int x, y, width = CLIP_WIDTH, height = CLIP_HEIGHT;
		private boolean visible;

		/**
		 * The mode is not checked and nothing is drawn. JSR-135 throws IllegalStateException on a
		 * second call.
		 */
		public Object initDisplayMode(int mode, Object arg) {
			canvas = arg;
			return null;
		}

		public void setDisplayLocation(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setDisplaySize(int width, int height) throws MediaException {
			this.width = width;
			this.height = height;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		/** type is null (PNG of the display size) or "encoding=jpeg|png[&width=W&height=H]". */
		public byte[] getSnapshot(String type) throws MediaException {
			if (state == CLOSED)
				throw new IllegalStateException("closed");
			String encoding = parameter(type, "encoding");
			String w = parameter(type, "width");
			String h = parameter(type, "height");
			String format = encoding == null ? "png" : encoding;
			if (!format.equals("png") && !format.equals("jpeg"))
				throw new MediaException("unsupported encoding: " + format);
			try {
				return encode(picture(w == null ? width : Integer.parseInt(w), h == null ? height : Integer.parseInt(h)), format);
			} catch (IOException e) {
				throw new MediaException(e.toString());
			}
		}
	}

	private final class Recorder implements RecordControl {
		private OutputStream stream;
		private long startedAt = -1;
		private long recordedMillis;

		public void setRecordStream(OutputStream stream) {
			this.stream = stream;
			recordedMillis = 0;
		}

		/**
		 * Starts without a record stream being set, where JSR-135 throws IllegalStateException.
		 */
		public void startRecord() {
			if (startedAt < 0)
				startedAt = System.currentTimeMillis();
		}

		public void stopRecord() {
			if (startedAt >= 0)
				recordedMillis += System.currentTimeMillis() - startedAt;
			startedAt = -1;
		}

		/** Writes the clip to the record stream; a new stream must be set for the next one. */
		public void commit() throws IOException {
			stopRecord();
			if (stream == null)
				throw new IllegalStateException("no record stream");
			int frames = (int) Math.max(1, recordedMillis / 1000);
			ByteArrayOutputStream media = new ByteArrayOutputStream();
			for (int i = 0; i < frames; i++)
				media.write(encode(picture(CLIP_WIDTH, CLIP_HEIGHT), "png"));
			DataOutputStream out = new DataOutputStream(stream);
			out.writeInt(24);
			out.writeBytes("ftyp3gp4");
			out.writeInt(0x200);
			out.writeBytes("isom3gp4");
			out.writeInt(8 + media.size());
			out.writeBytes("mdat");
			media.writeTo(out);
			out.flush();
			stream = null;
			recordedMillis = 0;
		}
	}
}
