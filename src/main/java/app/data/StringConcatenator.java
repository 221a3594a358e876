/*
 * Returns a new builder holding src, msg, the int in decimal, then text.
 */
package app.data;

public final class StringConcatenator {

    public static StringBuilder concat(CharSequence src, String msg, int i_val, String text) {
        return new StringBuilder().append(src).append(msg).append(i_val).append(text);
    }
}
