package numbers;

/**
 * A prefix followed by a number.
 */
public class IntText {

    public static String format(String prefix, int value) {
        return prefix + value;
    }
}
