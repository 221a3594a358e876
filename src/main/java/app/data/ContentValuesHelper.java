/*
 * Stores an index under a given key and a value under a key read from a string resource, in one
 * ContentValues.
 */
package app.data;

import android.content.ContentValues;
import android.content.res.Resources;

public final class ContentValuesHelper {

	public static void putIntegerPair(int index, ContentValues contentValues, String key, Resources resources, int chainKey, Integer value) {
		contentValues.put(key, index);
		contentValues.put(resources.getString(chainKey), value);
	}
}
