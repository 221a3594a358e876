/*
 * Pairs a database row id with the column values read for it.
 */
package app.data;

import android.content.ContentValues;

public class ProfileEntry
{
  public ContentValues values;
  public long id;

  public ProfileEntry(long entryId, ContentValues vals)
  {
    id = entryId;
    values = vals;
  }
}
