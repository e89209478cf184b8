package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The string table and the pictures, both read from the JAR. Strings come from /strings.txt, one
 * "N=value" line per entry in UTF-8, loaded on the first getString. Pictures come from
 * /img/N.png and are kept until clearImageCache.
 */
public final class UiResources {
	/**
	 * Loaded when the class initializes; a missing picture leaves its field null instead of
	 * failing.
	 */
	public static Image backgroundImage = loadImage("/img/background.png");
	public static Image foregroundImage = loadImage("/img/foreground.png");
	public static Image bufferImage = loadImage("/img/buffer.png");

	private static Hashtable strings;
	private static Hashtable images = new Hashtable();

	private UiResources() {
	}

	public static String getString(int index) {
		if (strings == null)
			strings = new UiResources().readTable("/strings.txt");
		// An index with no line, or a missing strings.txt, gives null.
		return (String) strings.get(new Integer(index));
	}

	public static Image getImage(int index) {
		Integer key = new Integer(index);
		Image image = (Image) images.get(key);
		if (image == null) {
			image = loadImage("/img/" + index + ".png");
			// A failed load is not cached, so it is tried again on every call.
			if (image != null)
				images.put(key, image);
		}
		return image;
	}

	public static void clearImageCache() {
		images.clear();
	}

	static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Splits the file at line ends and each line at its first '=', so a value may itself hold
	 * '='. Lines without '=' are skipped.
	 */
	private Hashtable readTable(String path) {
		Hashtable table = new Hashtable();
		InputStream in = getClass().getResourceAsStream(path);
		if (in == null)
			return table;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
			// Decoded only after the whole file is read, so a UTF-8 sequence split across two
			// reads still decodes.
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length()) {
				int end = text.indexOf('\n', start);
				if (end == -1)
					end = text.length();
				String line = text.substring(start, end);
				// Accepts CRLF line ends: the carriage return is dropped from the value.
				if (line.endsWith("\r"))
					line = line.substring(0, line.length() - 1);
				int eq = line.indexOf('=');
				// eq > 0 also skips lines that start with '=', since they have no key.
				if (eq > 0)
					table.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1));
				start = end + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return table;
	}
}
