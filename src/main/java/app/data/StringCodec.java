package app.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 (UTF-8, no line breaks) for text fields kept inside tags.
 */
public class StringCodec {

    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeBase64(String base64) {
        return new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
