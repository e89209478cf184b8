package unnamed;

import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

/**
 * The block cipher in ECB mode with PKCS#7 padding.
 */
public final class PaddedCipher extends BufferedCipher {
	public PaddedCipher(CipherEngine engine) {
		// PKCS#7 always pads: 5 input bytes become 8, and 8 become 16.
		super(new PaddedBufferedBlockCipher(engine, new PKCS7Padding()));
	}
}
