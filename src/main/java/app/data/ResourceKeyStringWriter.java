/*
 * Uses the string resource key_str_resid as the key, puts msg under it, then returns the string
 * resource resid.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class ResourceKeyStringWriter {

    public static String putStringByResourceKeyAndGetString(Resources res, int key_str_resid, ContentValues cv, String msg, int resid) {
        cv.put(res.getString(key_str_resid), msg);
        return res.getString(resid);
    }
}
