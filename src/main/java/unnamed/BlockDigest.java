package unnamed;

/**
 * Base of the Merkle-Damgard digests: gathers the input into 4-byte words for processWord and
 * pads the message (0x80, zeros, bit length) in padBlock.
 */
public abstract class BlockDigest implements HashFunction {
	private final byte[] word = new byte[4];
	private int wordOff;
	private long byteCount;

	public void update(byte in) {
		// Bytes collect in word, and every fourth byte hands a full word to processWord.
		word[wordOff++] = in;
		if (wordOff == word.length) {
			processWord(word, 0);
			wordOff = 0;
		}
		byteCount++;
	}

	public void update(byte[] in, int inOff, int len) {
		while (len > 0) {
			update(in[inOff++]);
			len--;
		}
	}

	/**
	 * Appends the padding and the bit length and processes the last block.
	 */
	public void padBlock() {
		// The length is taken before the padding, because update counts the padding bytes too.
		long bitLength = byteCount << 3;
		update((byte) 128);
		// Zeros fill up to the next word boundary.
		while (wordOff != 0) {
			update((byte) 0);
		}
		processLength(bitLength);
		processBlock();
	}

	public void reset() {
		byteCount = 0;
		wordOff = 0;
		for (int i = 0; i < word.length; i++) {
			word[i] = 0;
		}
	}

	public abstract void processWord(byte[] in, int inOff);

	public abstract void processLength(long bitLength);

	public abstract void processBlock();
}
