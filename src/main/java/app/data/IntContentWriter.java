/*
 * Boxes the int into the values under key and returns the string resource resid.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class IntContentWriter {

    public static String putIntAndGetString(int ivalue, ContentValues cv, String key, Resources res, int resid) {
        cv.put(key, Integer.valueOf(ivalue));
        return res.getString(resid);
    }
}
