package strings;

/**
 * Two texts joined.
 */
public class TextJoin {

    public static String join(CharSequence first, String second) {
        return first + second;
    }
}
