/*
 * Copies the string in the cursor's current row, from the column named by string resource
 * columnId, into values under valuesName, and returns the context's Resources.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

public final class CursorStringCopy {
    public static Resources copyStringColumn(Context ctx, int columnId, Cursor cursor, ContentValues values, String valuesName) {

        values.put(valuesName,
                cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(columnId))));

        return  ctx.getResources();
    }

}
