/*
 * Puts 100*src_part+dst_part under the key msg (parts 3 and 7 give 307), then returns the string
 * resource resid.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class CombinedIntContentWriter {

    public static String putCombinedIntAndGetString(int src_part, int dst_part, ContentValues cv, String msg, Resources resources, int resid) {
        cv.put(msg, Integer.valueOf((100*src_part)+dst_part));
        return resources.getString(resid);
    }
}
