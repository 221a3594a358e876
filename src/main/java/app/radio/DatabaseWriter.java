/*
 * Puts an integer into the given ContentValues under the key, then returns the helper's writable
 * database for the caller's write.
 */
package app.radio;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.data.DatabaseHelper;

public final class DatabaseWriter {
    public static SQLiteDatabase putIntAndOpenWritable(int value, ContentValues values, String key, DatabaseHelper helper) {
        values.put(key, value);
        return helper.getWritableDatabase();
    }
}
