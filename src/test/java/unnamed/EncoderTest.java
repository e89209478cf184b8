/*
 * Checks Encoder.encode on inputs of every length modulo three, where leftovers add padding, and
 * that empty or null input gives null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The Base64 behind the WSSE nonce and the upload file names. */
public class EncoderTest {
	@Test
	public void encodesWholeGroupsAndBothRemainders() {
		assertEquals("Zm9v", Encoder.encode("foo"));
		assertEquals("Zm9vYg==", Encoder.encode("foob"));
		assertEquals("Zm9vYmE=", Encoder.encode("fooba"));
		// This output contains "+" and "/", the alphabet's last two characters.
		assertEquals("fn5+Pz8/", Encoder.encode("~~~???"));
	}

	@Test
	public void emptyStringGivesNull() {
		assertNull(Encoder.encode(""));
		assertNull(Encoder.encode(null));
	}
}
