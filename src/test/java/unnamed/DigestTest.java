/*
 * Checks the hand-written SHA-1 and HMAC classes against fixed known digests, and checks that
 * UsernameTokenBuilder's token holds a digest equal to Base64 of the JDK's SHA-1 over nonce,
 * created time and password. The helpers turn a string into a lowercase hex digest for comparison.
 * The last test also switches the default time zone to show the created stamp is UTC, and restores
 * it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.Hashtable;

import org.junit.Test;

/** The digests behind the signature header, the WSSE token and the password cipher key. */
public class DigestTest {
	/**
	 * Formatter treats a negative Byte as unsigned, so 0xff prints "ff", never "ffffffff".
	 */
	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String sha1(String s) {
		Sha1Digest d = new Sha1Digest();
		// The platform-charset byte count equals the char count only for ASCII input like these
		// strings.
		d.update(s.getBytes(), 0, s.length());
		// SHA-1 always yields 20 bytes.
		byte[] out = new byte[20];
		d.doFinal(out, 0);
		return hex(out);
	}

	@Test
	public void sha1MatchesFips180Vectors() {
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1("abc"));
		// 56 bytes: the length no longer fits the padded block, so a second block is made.
		assertEquals("84983e441c3bd26ebaae4aa1f95129e5e54670f1",
				sha1("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
	}

	@Test
	public void hmacSha1MatchesRfc2202Vector() {
		byte[] key = new byte[20];
		java.util.Arrays.fill(key, (byte) 0x0b);
		Hmac hmac = new Hmac(new Sha1Digest());
		hmac.init(new ByteBuffer(key));
		hmac.update("Hi There".getBytes(), 0, 8);
		byte[] out = new byte[hmac.digestSize];
		hmac.doFinal(out, 0);
		assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(out));
	}

	@Test
	public void wsseDigestIsBase64OfSha1OfNonceCreatedPassword() throws Exception {
		Hashtable t = UsernameTokenBuilder.buildToken("alice", "secret");
		String created = (String) t.get("created");
		assertTrue(created, created.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
		String nonce = new String(Base64.getDecoder().decode((String) t.get("nonce")));
		byte[] sha = MessageDigest.getInstance("SHA-1").digest((nonce + created + "secret").getBytes());
		assertEquals(Base64.getEncoder().encodeToString(sha), t.get("digest"));
		assertEquals("alice", t.get("username"));
		// "Z" means UTC whatever the phone's own time zone.
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// If local time were used, the +05:30 offset would shift the stamp by 19,800,000 ms, far
		// beyond the 60,000 ms window below.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:30"));
		try {
			created = (String) UsernameTokenBuilder.buildToken("alice", "secret").get("created");
			assertTrue(created, Math.abs(java.time.Instant.parse(created).toEpochMilli() - System.currentTimeMillis()) < 60000);
		} finally {
			// Restores the zone so later tests in this JVM see the original default.
			java.util.TimeZone.setDefault(zone);
		}
	}
}
