package unnamed;

/**
 * SHA-1 over 16-word big-endian blocks, expanded to an 80-word schedule. Callers feed whole 4-byte
 * words. The superclass handles padding.
 */
public final class Sha1Digest extends BlockDigest {
	// Digest size in bytes.
	private static final int length = 20;
	
	private int M[] = new int[80];
	private int h0, h1, h2, h3, h4;
	private int wordCount;
	
	/**
	 * Standard constructor.
	 */
	public Sha1Digest() {
		reset();
	}
	
	/**
	 * Return the algorithm name.
	 */
	public final String getAlgorithmName() {
		return "SHA-1";
	}
	
	/**
	 * Return the digest size in bytes.
	 */
	public final int getDigestSize() {
		return length;
	}
	
	/**
	 * Update the message digest with a single word.
	 */
	public final void processWord(byte[] in, int pos) {
		// wordCount counts the words held in the current block, from 0 to 16.
		M[wordCount++] = (in[pos] & 0xff) << 24 | (in[pos + 1] & 0xff) << 16 |
			(in[pos + 2] & 0xff) << 8 | in[pos + 3] & 0xff;
		
		// A full 16-word block is compressed at once, and wordCount then returns to 0.
		if (wordCount == 16) {
			processBlock();
		}
	}

	/**
	 * Write an int to bytes, big-endian.
	 */
	private static void packInt(int value, byte[] bytes, int pos) {
		bytes[pos++] = (byte)(value >>> 24);
		bytes[pos++] = (byte)(value >>> 16);
		bytes[pos++] = (byte)(value >>> 8);
		bytes[pos] = (byte)value;
	}

	/**
	 * Store the message bit length in the last two words of the block.
	 */
	public final void processLength(long bitLength) {
		// Words 14 and 15 must be free. If either is taken, the current block is compressed first
		// and the length goes into a fresh zeroed block.
		if (wordCount > 14) {
			processBlock();
		}
		
		// The 64-bit length is split high word first. For example, a 3-byte message gives
		// bitLength 24, so M[14]=0 and M[15]=24.
		M[14] = (int)(bitLength >>> 32);
		M[15] = (int)(bitLength & ~0L);
	}

	/**
	 * Return the final hash value in bytes.
	 */
	public final int doFinal(byte[] out, int pos) {
		// Writes 20 bytes at out[pos..pos+19], so out needs that much room. It then resets, so the
		// object can hash a new message.
		padBlock();
		packInt(h0, out, pos);
		packInt(h1, out, pos + 4);
		packInt(h2, out, pos + 8);
		packInt(h3, out, pos + 12);
		packInt(h4, out, pos + 16);
		reset();
		return length;
	}

	/**
	 * Reset the buffers and hash value to initial values.
	 */
	public final void reset() {
		super.reset();
		
		// Standard SHA-1 initial hash values.
		h0 = 0x67452301;
		h1 = 0xefcdab89;
		h2 = 0x98badcfe;
		h3 = 0x10325476;
		h4 = 0xc3d2e1f0;
		wordCount = 0;
		
		// All 80 words are cleared, not just the 16 input words.
		for (int i = 0; i != M.length; i++) {
			M[i] = 0;
		}
	}
	
	// Returns bits from x using the choice function.
	private static int ch(int x, int y, int z) {
		return ((x & y) | ((~x) & z));
	}

	// Returns bits from x using the parity function.
	private static int parity(int x, int y, int z) {
		return (x ^ y ^ z);
	}

	// Return bits from x using the majority function.
	private static int maj(int x, int y, int z) {
		return ((x & y) | (x & z) | (y & z));
	}

	public final void processBlock() {
		// Expand the block to the required size.
		for (int i = 16; i < 80; i++) {
			// Each new word is the XOR of four earlier words, rotated left by 1.
			int mixed = M[i-3] ^ M[i-8] ^ M[i-14] ^ M[i-16];
			M[i] = mixed << 1 | mixed >>> 31;
		}
		
		int step = 0;
		int a = h0;
		int b = h1;
		int c = h2;
		int d = h3;
		int e = h4;
		
		// Round 1.
		for (int i = 0; i < 4; i++) {
			// Each line is one step. Rotating the old b by 30 and rotating which variable is
			// updated stands in for shifting all five values. Four iterations of five steps give
			// the 20 steps of each round.
			e += (a << 5 | a >>> 27) + ch(b, c, d) + M[step++] + 0x5a827999; b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + ch(a, b, c) + M[step++] + 0x5a827999; a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + ch(e, a, b) + M[step++] + 0x5a827999; e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + ch(d, e, a) + M[step++] + 0x5a827999; d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + ch(c, d, e) + M[step++] + 0x5a827999; c = c << 30 | c >>> 2;
		}
		
		// Round 2.
		for (int i = 0; i < 4; i++) {
			e += (a << 5 | a >>> 27) + parity(b, c, d) + M[step++] + 0x6ed9eba1; b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + parity(a, b, c) + M[step++] + 0x6ed9eba1; a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + parity(e, a, b) + M[step++] + 0x6ed9eba1; e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + parity(d, e, a) + M[step++] + 0x6ed9eba1; d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + parity(c, d, e) + M[step++] + 0x6ed9eba1; c = c << 30 | c >>> 2;
		}
		// Round 3.
		for (int i = 0; i < 4; i++) {
			e += (a << 5 | a >>> 27) + maj(b, c, d) + M[step++] + 0x8f1bbcdc; b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + maj(a, b, c) + M[step++] + 0x8f1bbcdc; a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + maj(e, a, b) + M[step++] + 0x8f1bbcdc; e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + maj(d, e, a) + M[step++] + 0x8f1bbcdc; d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + maj(c, d, e) + M[step++] + 0x8f1bbcdc; c = c << 30 | c >>> 2;
		}

		// Round 4.
		for (int i = 0; i <= 3; i++) {
			e += (a << 5 | a >>> 27) + parity(b, c, d) + M[step++] + 0xca62c1d6; b = b << 30 | b >>> 2;
			d += (e << 5 | e >>> 27) + parity(a, b, c) + M[step++] + 0xca62c1d6; a = a << 30 | a >>> 2;
			c += (d << 5 | d >>> 27) + parity(e, a, b) + M[step++] + 0xca62c1d6; e = e << 30 | e >>> 2;
			b += (c << 5 | c >>> 27) + parity(d, e, a) + M[step++] + 0xca62c1d6; d = d << 30 | d >>> 2;
			a += (b << 5 | b >>> 27) + parity(c, d, e) + M[step++] + 0xca62c1d6; c = c << 30 | c >>> 2;
		}
		
		// Adds the result back into the hash state, with 32-bit wraparound.
		h0 += a;
		h1 += b;
		h2 += c;
		h3 += d;
		h4 += e;
		wordCount = 0;
		// The input words are zeroed so that the zero bytes padding relies on are present in the
		// next block.
		for (int i = 0; i < 16; i++) {
			M[i] = 0;
		}
	}
}
