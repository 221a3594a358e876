/*
 * Reads an integer from ContentValues keyed by a string resource's text; a missing key throws on
 * unboxing.
 */
package app.radio;

import android.content.Context;
import android.content.ContentValues;

public final class ResourceIntegers {
    public static int getIntegerFromResource(Context activity, int resId, ContentValues config) {
        String key = activity.getString(resId);
        return config.getAsInteger(key);
    }
}
