package unnamed;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;

public final class UsernameTokenBuilder {

	public static Hashtable buildToken(String username, String password) {
		// Create a random number
		Random generator = new Random();
		// Math.abs keeps the nonce non-negative for all but Integer.MIN_VALUE, where it stays
		// negative and the string carries a minus sign.
		String nonce = Math.abs(generator.nextInt()) + "";
		// Create the current timestamp, in UTC
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		String year = cal.get(Calendar.YEAR) + "";
		// Calendar.MONTH counts from zero, so one is added; each field is then zero-padded to two
		// digits.
		String month = cal.get(Calendar.MONTH) + 1 + "";
		if (month.length() != 2) month = "0" + month;
		String day = cal.get(Calendar.DAY_OF_MONTH) + "";
		if (day.length() != 2) day = "0" + day;
		String hour = cal.get(Calendar.HOUR_OF_DAY) + "";
		if (hour.length() != 2) hour = "0" + hour;
		String minute = cal.get(Calendar.MINUTE) + "";
		if (minute.length() != 2) minute = "0" + minute;
		String second = cal.get(Calendar.SECOND) + "";
		if (second.length() != 2) second = "0" + second;
		// The fields are read in GMT, so the "Z" (UTC) suffix holds.
		String timestamp = year + "-" + month + "-" + day + "T" + hour + ":" + minute + ":" + second + "Z";
		// Create the password digest
		String passwordClear = nonce + timestamp + password;
		// The digest covers nonce, then timestamp, then password in that order; the receiver must
		// rebuild it the same way.
		String digest = PasswordDigest.digest(passwordClear);

		// Encode the nonce value
		// Only the nonce sent out is encoded; the digest above was built from the raw decimal
		// text.
		nonce = Encoder.encode(nonce);

		Hashtable userTokenData = new Hashtable();
		userTokenData.put("username", username);
		userTokenData.put("digest", digest);
		userTokenData.put("created", timestamp);
		userTokenData.put("nonce", nonce);
		return userTokenData;
	}

}
