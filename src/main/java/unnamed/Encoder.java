package unnamed;

/**
 * Standard Base64 using the '+' and '/' alphabet with '=' padding.
 */
public final class Encoder {
	private static final byte[] alphabet = new byte[] {
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H','I', 'J', 'K', 'L', 'M',
		'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
		'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z',
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '+', '/'};
	
	/**
	 * Writes complete 3-byte groups first, then pads the 1 or 2 leftover bytes at the end of
	 * cipher. cipher must be exactly encodedLength(plain.length) long.
	 */
	private static int encodeBlocks(byte[] plain, byte[] cipher) {
		int num = plain.length % 3;
		int num1 = plain.length - num;
		int i = 0;
		int j = 0;
 		
		for (; i < num1; i += 3) {
			int temp1 = plain[i] & 0xff;
			int temp2 = plain[i + 1] & 0xff;
			int temp3 = plain[i + 2] & 0xff;
			
			cipher[j]= alphabet[temp1 >>> 2 & 0x3f];
			cipher[j + 1] = alphabet[(temp1 << 4 | temp2 >>> 4) & 0x3f];
			cipher[j + 2] = alphabet[(temp2 << 2 | temp3 >>> 6) & 0x3f];
			cipher[j + 3] = alphabet[temp3 & 0x3f];
			j += 4;
		}

		switch (num) {
			case 1: {
				int temp1 = plain[plain.length - 1] & 0xff;
				int temp2 = temp1 >>> 2 & 0x3f;
				int temp3 = temp1 << 4 & 0x3f;
				
				cipher[cipher.length - 4] = alphabet[temp2];
				cipher[cipher.length - 3] = alphabet[temp3];
				cipher[cipher.length - 2] = '=';
				cipher[cipher.length - 1] = '=';
				break;
			}
			
			case 2: {
				int temp1 = plain[plain.length - 2] & 0xff;
				int temp2 = plain[plain.length - 1] & 0xff;
				
				int temp3 = temp1 >>> 2 & 0x3f;
				int temp4 = (temp1 << 4 | temp2 >>> 4) & 0x3f;
				int temp5 = temp2 << 2 & 0x3f;
				
				cipher[cipher.length - 4] = alphabet[temp3];
				cipher[cipher.length - 3] = alphabet[temp4];
				cipher[cipher.length - 2] = alphabet[temp5];
				cipher[cipher.length - 1] = '=';
				break;
			}
		}

		return cipher.length;
	}

	/**
	 * Rounds up to whole 4-character groups. For example, 5 bytes gives 4*(1+1)=8 and 6 bytes
	 * gives 8.
	 */
	private static int encodedLength(int length) {
		int num = length % 3;
		if (num == 0) {
			return 4 * length / 3;
		} else {
			return 4 * (length / 3 + 1);
		}
	}

	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		
		// The bytes come from the platform default encoding.
		byte[] valueBytes = value.getBytes();
		
		byte[] result = new byte[encodedLength(valueBytes.length)];
		int n = encodeBlocks(valueBytes, result);
		
		// Empty input produces a zero-length result, so an empty string returns null, the same as
		// null input.
		if(n==0){
			return null;
		}
		return new String(result, 0, n);
	}

	/**
	 * The part of the URL's last path segment after its last dot, without the dot.
	 */
	public static String getExtension(String url) {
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
