/*
 * Hashes the text's bytes, taken in the platform default charset, with SHA-1 and returns the
 * digest Base64-encoded.
 */
package unnamed;

/**
 * The WSSE UsernameToken password digest: Base64(SHA-1(text)).
 */
public final class PasswordDigest {
	public static String digest(String text) {
		Sha1Digest sha1 = new Sha1Digest();
		byte[] bytes = text.getBytes();
		sha1.update(bytes, 0, bytes.length);
		byte[] hash = new byte[sha1.getDigestSize()];
		sha1.doFinal(hash, 0);
		return XmlRpcClient.encodeBase64(hash);
	}
}
