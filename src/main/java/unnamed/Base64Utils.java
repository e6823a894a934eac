/*
 * Encodes bytes as single-line URL-safe Base64 with each '=' padding character replaced by '.',
 * and decodes URL-safe Base64 input.
 */
package unnamed;

import android.util.Base64;

public final class Base64Utils {

    public static String encodeBase64( byte[] object) {
        String temp = Base64.encodeToString(object, Base64.NO_WRAP |
                Base64.URL_SAFE);
        return temp.replaceAll("=", ".");
    }

    public static byte[] decodeBase64(String input){
        return Base64.decode(input, Base64.URL_SAFE);
    }
}
