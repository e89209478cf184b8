/*
 * Encodes text as Base64 using the standard alphabet and '=' padding. encode turns the string into
 * bytes with the platform default charset, sizes the output with encodedLength and fills it with
 * encodeBlocks. The other helpers map a path's extension to the MIME type used for uploads.
 */
package unnamed;

public final class Encoder {
	/**
	 * Holds 64 entries; every index into it is masked to 6 bits.
	 */
	private static final byte[] alphabet = new byte[] {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H','I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
		'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};
	
	/**
	 * Requires cipher.length to equal encodedLength(plain.length), because the tail is written
	 * counting back from the end of cipher. For example, "Ma" has no whole block, so remainder 2
	 * writes "TWE=".
	 */
	private static int encodeBlocks(byte[] plain, byte[] cipher) {
		int remainder = plain.length % 3;
		int wholeLength = plain.length - remainder;
		int i = 0;
		int j = 0;
 		
		for (; i < wholeLength; i += 3) {
			int b0 = plain[i] & 0xff;
			int b1 = plain[i + 1] & 0xff;
			int b2 = plain[i + 2] & 0xff;
			
			cipher[j]= alphabet[b0 >>> 2 & 0x3f];
			cipher[j + 1] = alphabet[(b0 << 4 | b1 >>> 4) & 0x3f];
			cipher[j + 2] = alphabet[(b1 << 2 | b2 >>> 6) & 0x3f];
			cipher[j + 3] = alphabet[b2 & 0x3f];
			j += 4;
		}

		switch (remainder) {
			case 1: {
				int b0 = plain[plain.length - 1] & 0xff;
				int c0 = b0 >>> 2 & 0x3f;
				// Shifting left by 4 moves the byte's low 2 bits to the top of the 6-bit group and
				// leaves the rest zero.
				int c1 = b0 << 4 & 0x3f;
				
				cipher[cipher.length - 4] = alphabet[c0];
				cipher[cipher.length - 3] = alphabet[c1];
				cipher[cipher.length - 2] = '=';
				cipher[cipher.length - 1] = '=';
				break;
			}
			
			case 2: {
				int b0 = plain[plain.length - 2] & 0xff;
				int b1 = plain[plain.length - 1] & 0xff;
				
				int c0 = b0 >>> 2 & 0x3f;
				int c1 = (b0 << 4 | b1 >>> 4) & 0x3f;
				int c2 = b1 << 2 & 0x3f;
				
				cipher[cipher.length - 4] = alphabet[c0];
				cipher[cipher.length - 3] = alphabet[c1];
				cipher[cipher.length - 2] = alphabet[c2];
				cipher[cipher.length - 1] = '=';
				break;
			}
		}

		return cipher.length;
	}

	/**
	 * Rounds up to whole 4-character groups: 3 bytes give 4, and 4 bytes give 4*(1+1)=8.
	 */
	private static int encodedLength(int length) {
		int remainder = length % 3;
		if (remainder == 0) {
			return 4 * length / 3;
		} else {
			return 4 * (length / 3 + 1);
		}
	}

	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		
		byte[] valueBytes = value.getBytes();
		
		byte[] result = new byte[encodedLength(valueBytes.length)];
		int n = encodeBlocks(valueBytes, result);
		
		// An empty string gives length 0, so encode returns null rather than "".
		if(n==0){
			return null;
		}
		return new String(result, 0, n);
	}

	/**
	 * The part of the URL's last path segment after its last dot, without the dot.
	 */
	public static String getExtension(String url) {
		// A name with no dot comes back whole, so "a/readme" yields "readme".
		String name = url.substring(url.lastIndexOf('/') + 1);
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * The MIME type for the path's extension (any case), or null when it is not a picture, clip
	 * or sound that can be uploaded.
	 */
	public static String getMimeType(String path) {
		String ext = getExtension(path).toLowerCase();
		if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
		if (ext.equals("png")) return "image/png";
		if (ext.equals("gif")) return "image/gif";
		if (ext.equals("3gp")) return "video/3gpp";
		if (ext.equals("mp4")) return "video/mp4";
		if (ext.equals("wav")) return "audio/wav";
		if (ext.equals("mp3")) return "audio/mpeg";
		return null;
	}
}
