/*
 * Puts the string resource contentId under the key defaultString, then returns the string resource
 * resid.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class ResourceValueWriter {

    public static String putStringResourceAndGetString(Resources res, int contentId, ContentValues cv, String defaultString, int resid) {
        cv.put(defaultString, res.getString(contentId));
        return res.getString(resid);
    }
}
