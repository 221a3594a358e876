/*
 * Appends one integer column value to a string builder and records an encoding of the accumulated
 * text in a second builder.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;

/*
 * Contains methods for formatting value of ContentValues.
 */
public final class ContentValueFormatter {

    public static void appendValueAndHash(Activity activity, int columnId, ContentValues contentValues,
                                     StringBuilder valueString, StringBuilder backBuffer) {
        valueString.append(contentValues.getAsInteger(activity.getResources().getString(columnId)));
        // Encodes all of valueString, earlier text included, not just the newly appended value.
        backBuffer.append(StringCodec.encodeBase64(valueString.toString()));
    }

}
