/*
 * Boxes the long into the values under key and returns the string resource resid.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class LongContentWriter {

    public static String putLongAndGetString(long lvalue, ContentValues cv, String key, Resources res, int resid) {
        cv.put(key, Long.valueOf(lvalue));
        return res.getString(resid);
    }
}
