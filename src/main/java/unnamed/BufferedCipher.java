/*
 * Wraps a BouncyCastle BufferedBlockCipher so that callers pass a ByteBuffer key and get
 * AppException in place of BouncyCastle's checked exception. Call init first, then processBytes
 * for each chunk, then doFinal; getOutputSize sizes the output array.
 */
package unnamed;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A block cipher fed with any number of bytes, over BouncyCastle's BufferedBlockCipher.
 */
public class BufferedCipher {
	private final BufferedBlockCipher cipher;

	protected BufferedCipher(BufferedBlockCipher cipher) {
		this.cipher = cipher;
	}

	public void init(boolean forEncryption, ByteBuffer key) {
		cipher.init(forEncryption, new KeyParameter(key.data));
	}

	public int getOutputSize(int len) {
		return cipher.getOutputSize(len);
	}

	public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
		return cipher.processBytes(in, inOff, len, out, outOff);
	}

	/**
	 * A bad final block, such as wrong padding when decrypting, surfaces here as AppException with
	 * the library's message.
	 */
	public int doFinal(byte[] out, int outOff) throws AppException {
		try {
			return cipher.doFinal(out, outOff);
		} catch (InvalidCipherTextException e) {
			throw new AppException(e.getMessage());
		}
	}
}
