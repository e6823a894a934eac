/*
 * Computes an HMAC-SHA1 over a byte array with a UTF-8 encoded key and returns it as lowercase hex
 * text.
 */
package com.xiaomi.gamecenter.sdk.protocol;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HmacUtil {

    public static String hmacSha1(byte[] bytes, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        byte[] keyArray = key.getBytes("UTF-8");
        SecretKeySpec keySpec = new SecretKeySpec(keyArray, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(keySpec);
        byte[] result = mac.doFinal(bytes);
        // SHA-1 gives 20 bytes, so the returned string is 40 hex characters.
        StringBuilder builder = toHex(result);
        return builder.toString();
    }

    public static StringBuilder toHex(byte[] bytes) {
        StringBuilder result = null;
        // A null array yields null rather than an empty builder.
        if (bytes != null) {
            result = new StringBuilder();
            int length = bytes.length;

            for(int i = 0; i < length; ++i) {
                byte b = bytes[i];
                // Each byte becomes two lowercase hex digits; %02x prints a negative Byte in its
                // unsigned form, so -1 becomes ff with no sign.
                result.append(String.format("%02x", Byte.valueOf(b)));
            }
        }

        return result;
    }
}
