/*
 * Holds its own copy of a byte range, so later changes to the source array do not show in data.
 */
package unnamed;

public final class ByteBuffer {

	public byte[] data;

	public ByteBuffer(byte[] buf) {
		this(buf, 0, buf.length);
	}

	public ByteBuffer(byte[] buf, int offset, int size) {
		super();
		data = new byte[size];
		System.arraycopy(buf, offset, data, 0, size);
	}
}
