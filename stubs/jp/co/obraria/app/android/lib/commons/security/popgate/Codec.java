/*
 * Stand-in for the maker's security library (not served). encode is a plain Base64 of the UTF-8
 * bytes, URL-safe and without padding, an encoding the app's requests need. decode is NOT a
 * decoder: it returns its argument unchanged, so the strings the app hides stay hidden.
 */
package jp.co.obraria.app.android.lib.commons.security.popgate;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Holds no state and needs no call order; since decode returns its input, decode(encode("ab"))
 * yields "YWI", not "ab".
 */
public class Codec {

    public static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        return text;
    }
}
