/*
 * Computes the expected text with the JDK: the DES key is the first 8 bytes of the SHA-1 digest of
 * the secret's UTF-8 bytes, the password is encrypted under DES/ECB/PKCS5Padding and
 * Base64-encoded, and StringCipher.encrypt must give the same string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The password sent at registration and password change: DES/ECB/PKCS5 under the shared secret. */
public class StringCipherTest {
	@Test
	public void encryptsLikeJdkDesEcbPkcs5WithSha1KeyPrefix() throws Exception {
		String secret = "portal-shared-secret";
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest(secret.getBytes("UTF-8")), 8);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		String expected = Base64.getEncoder().encodeToString(des.doFinal("pass word1".getBytes()));
		assertEquals(expected, StringCipher.encrypt("pass word1", secret));
	}
}
