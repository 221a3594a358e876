package format;

/**
 * A prefix followed by a row id, e.g. a selection argument.
 */
public class IdFormatter {

    public static String format(String prefix, long id) {
        return prefix + id;
    }

    public static String concat(String prefix, long id) {
        return format(prefix, id);
    }
}
