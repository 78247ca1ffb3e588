/*
 * Stand-in for the maker's com.ralnoro.util.SasPasswordString, which can't be had. It knows
 * only its own plain encoding, not the maker's: "{base64}" followed by the password's UTF-8
 * bytes in Base64, e.g. {base64}c2VjcmV0 for "secret".
 */
package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SasPasswordString {

    private static final String PREFIX = "{base64}";

    private SasPasswordString() {
    }

    public static boolean isEncoded(String password) {
        return password.startsWith(PREFIX);
    }

    public static String decode(String password) throws SasPasswordEncodingException {
        try {
            return new String(Base64.getDecoder().decode(password.substring(PREFIX.length())), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SasPasswordEncodingException("The password is not in Base64.", e);
        }
    }
}
