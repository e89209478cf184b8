package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a gzip-encoded stream (jzlib's GZIPInputStream).
 */
public final class GzipInputStream extends com.jcraft.jzlib.GZIPInputStream {
	/**
	 * Reading from this stream yields the decompressed bytes of in.
	 */
	public GzipInputStream(InputStream in) throws IOException {
		super(in);
	}
}
