/*
 * Computes MD5 digests. md5Digest returns the raw 16 bytes, and toMd5Hex returns the middle 16
 * characters of the 32-character lowercase hex digest. Both return null for null input or when MD5
 * is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
	public static String toMd5Hex(byte[] value) {
		String result = null;
		if (value != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(value);
				StringBuffer hex = new StringBuffer();
				byte[] digest = md.digest();
				for (int i = 0; i < digest.length; i++) {
					// Maps negative bytes into 0–255 and left-pads values below 16, so each byte
					// yields two hex digits. E.g. -1 becomes 255, written "ff", and 10 becomes
					// "0a".
					int b = (digest[i] < 0 ? 256 + digest[i] : digest[i]);
					if (b < 16)
						hex.append("0");
					hex.append(Integer.toHexString(b));
				}
				// Characters 8 to 23 of the 32, which are the hex of digest bytes 4 to 11.
				result = hex.toString().substring(8, 24);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public static byte[] md5Digest(byte[] buffer) {
		byte[] result = null;
		if (buffer != null) {
			MessageDigest md = null;
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(buffer);
				result = md.digest();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}

		return result;
	}
}
