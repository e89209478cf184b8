/*
 * Encrypts a string with a key derived from the SHA-1 hash of the key string, then Base64-encodes
 * the ciphertext through XmlRpcClient; any failure is printed and gives null.
 */
package unnamed;

public final class StringCipher {
	private BufferedCipher cipher;

	private ByteBuffer key;

	private HashFunction digest;

	public byte[] digestBytes;

	private StringCipher(byte[] aKey) {
		try {
			cipher = new PaddedCipher(new CipherEngine());
			digest = new Sha1Digest();
			digest.update(new String(aKey).getBytes("UTF-8"), 0, new String(aKey)
					.getBytes("UTF-8").length);
			// A SHA-1 digest is 20 bytes, so this buffer holds it exactly.
			digestBytes = new byte[20];
			digest.doFinal(digestBytes, 0);
			// the first 8 bytes of the hashed key are the cipher key
			key = new ByteBuffer(digestBytes, 0, 8);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private StringCipher(String aKeyString) {
		this(aKeyString.getBytes());
	}

	/**
	 * Encrypts the text with the given key and returns the result Base64-encoded.
	 */
	public static String encrypt(String plainText, String key) {
		StringCipher stringCipher = new StringCipher(key);
		try {
			return new String(XmlRpcClient.encodeBase64(stringCipher
					.process(plainText.getBytes())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private byte[] process(byte[] aIn) throws BaseException {
		cipher.init(true, key);
		// getOutputSize gives an upper bound, so the array may be longer than what is written; it
		// is trimmed below to the count that processBytes and doFinal return.
		byte data[] = new byte[cipher.getOutputSize(aIn.length)];
		int length = cipher.processBytes(aIn, 0, aIn.length, data, 0);
		length += cipher.doFinal(data, length);
		if (length < data.length) {
			byte trimmed[] = new byte[length];
			System.arraycopy(data, 0, trimmed, 0, length);
			data = trimmed;
		}
		return data;
	}
}
