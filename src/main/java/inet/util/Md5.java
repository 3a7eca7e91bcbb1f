package inet.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5 {

	/**
	 * The MD5 of the text (UTF-8) as 32 lowercase hex digits.
	 */
	public static String Hash(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
