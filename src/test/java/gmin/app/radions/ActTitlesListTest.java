/*
 * Checks that ActTitlesList shows one row per saved title, ordered by save timestamp with the
 * newest first. It also checks that tapping a row and confirming the dialog removes just that
 * title, while the schedule table's row count stays the same.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;

/** Saved titles, newest first; a confirmed tap deletes that title and nothing else. */
@RunWith(RobolectricTestRunner.class)
public class ActTitlesListTest {

    /**
     * Inserts one title with a fixed station name and the given save timestamp, returning what
     * insertTlist returns.
     */
    private long title(DatabaseHelper db, String text, long ts) {
        ContentValues v = new ContentValues();
        v.put(TestHost.app().getString(R.string.tc_tlst_text), text);
        v.put(TestHost.app().getString(R.string.tc_rname_text), "Station");
        v.put(TestHost.app().getString(R.string.tc_tlst_save_ts), ts);
        return ScheduleDao.insertTlist(v, TestHost.app(), db);
    }

    /**
     * table is a string resource id whose text is the table name.
     */
    private long count(DatabaseHelper db, int table) {
        return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), TestHost.app().getString(table));
    }

    @Test
    public void listsNewestFirstAndDeletesOnlyTheTappedTitle() {
        new DbInitializer(TestHost.app()).createDatabase();
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        title(db, "Old - Song", 1000);
        title(db, "New - Song", 2000);
        long schedules = count(db, R.string.tbl_schedule);

        ActTitlesList screen = Robolectric.buildActivity(ActTitlesList.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.list_ll);
        // Two rows means the title table starts empty after createDatabase.
        assertEquals(2, list.getChildCount());
        assertEquals("New - Song", ((TextView) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).getText().toString());

        // Child 1 is "Old - Song", because ts 2000 sorts before ts 1000.
        list.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Lets the confirmed delete finish before the tables are counted.
        TestHost.idle();
        assertEquals(1, count(db, R.string.tbl_tlist));
        assertEquals(schedules, count(db, R.string.tbl_schedule));
        // The same list view is read again: the remaining first row is the newer title.
        assertEquals("New - Song", ((TextView) ((LinearLayout) list.getChildAt(0)).getChildAt(1)).getText().toString());
        db.close();
    }
}
