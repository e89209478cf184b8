package unnamed;

/**
 * HMAC (RFC 2104) over a digest with a 64-byte block.
 */
public final class Hmac {
	private static final int BLOCK_LENGTH = 64;

	private final HashFunction digest;
	public int digestSize;
	private final byte[] inputPad = new byte[BLOCK_LENGTH];
	private final byte[] outputPad = new byte[BLOCK_LENGTH];

	public Hmac(HashFunction digest) {
		this.digest = digest;
		digestSize = digest.getDigestSize();
	}

	public void init(ByteBuffer key) {
		// Drops any input fed before init, so the digest starts with only the inner pad.
		digest.reset();
		byte[] k = key.data;
		// Zeroing first pads a short or hashed key with zeros to 64 bytes.
		for (int i = 0; i < BLOCK_LENGTH; i++) {
			inputPad[i] = 0;
		}
		// A key longer than the block is replaced by its hash.
		if (k.length > BLOCK_LENGTH) {
			digest.update(k, 0, k.length);
			digest.doFinal(inputPad, 0);
		} else {
			System.arraycopy(k, 0, inputPad, 0, k.length);
		}
		for (int i = 0; i < BLOCK_LENGTH; i++) {
			outputPad[i] = (byte) (inputPad[i] ^ 0x5c);
			inputPad[i] = (byte) (inputPad[i] ^ 0x36);
		}
		// The inner pad goes in now, so update only adds message bytes.
		digest.update(inputPad, 0, BLOCK_LENGTH);
	}

	public void update(byte[] in, int inOff, int len) {
		digest.update(in, inOff, len);
	}

	/**
	 * Writes H(K^opad, H(K^ipad, message)) and starts over with the same key.
	 */
	public int doFinal(byte[] out, int outOff) {
		byte[] inner = new byte[digestSize];
		digest.doFinal(inner, 0);
		digest.update(outputPad, 0, BLOCK_LENGTH);
		digest.update(inner, 0, digestSize);
		int len = digest.doFinal(out, outOff);
		// Relies on doFinal resetting the digest. Re-feeding the inner pad readies the next
		// message under the same key.
		digest.update(inputPad, 0, BLOCK_LENGTH);
		return len;
	}
}
