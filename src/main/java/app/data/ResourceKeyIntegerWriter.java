/*
 * Uses the string resource key_str_resid as the key, puts the Integer under it, then returns the
 * string resource resid.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class ResourceKeyIntegerWriter {

    public static String putIntegerByResourceKeyAndGetString(Resources res, int key_str_resid, ContentValues cv, Integer ivalue, int resid) {
        cv.put(res.getString(key_str_resid), ivalue);
        return res.getString(resid);
    }
}
