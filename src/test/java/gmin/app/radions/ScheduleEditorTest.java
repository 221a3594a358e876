/*
 * Drives the week-plan screens on Robolectric, with a freshly created database for each test. One
 * test creates a schedule item in ActEditScheduleItem, using a profile chosen in a dialog and a
 * time chosen in TimePickerDlgAct. It checks the stored row, the alarms and the week grid, then
 * renames and deletes the item. Another test moves DatePickerAct between months and reads the day
 * it returns, and a third adds, renames and deletes a person, while the default person cannot be
 * deleted. Rows are read back through ScheduleDao with a short-lived DatabaseHelper.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.IndexedButton;
import app.data.ScheduleDao;
import app.data.ScheduleItemButton;
import gmin.app.radions.weekplan.ActAppConfig;
import gmin.app.radions.weekplan.ActEditPerson;
import gmin.app.radions.weekplan.ActEditScheduleItem;
import gmin.app.radions.weekplan.ActMainCal;
import gmin.app.radions.weekplan.DatePickerAct;
import gmin.app.radions.weekplan.TimePickerDlgAct;

/** The schedule-item editor, the date picker and the person editor. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleEditorTest {

    @Before
    public void setUp() {
        // Created again before each test, so the ids relied on later (profile 7, person 1) come
        // from the database's initial contents.
        new DbInitializer(TestHost.app()).createDatabase();
    }

    /**
     * Returns the stored schedule values for id and closes its own DatabaseHelper; after a delete,
     * the test expects an empty ContentValues rather than null.
     */
    private static ContentValues row(long id) {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        ContentValues v = ScheduleDao.getScheduleValues(id, TestHost.app(), db);
        db.close();
        return v;
    }

    private static String s(int id) {
        return TestHost.app().getString(id);
    }

    @Test
    public void addsEditsAndDeletesAnItemWhichTheGridShows() throws Exception {
        ActMainCal cal = WeekPlanTest.openWeekPlan();
        cal.findViewById(R.id.main_add_round_btn).performClick();
        // The add button only starts the editor; Robolectric records the intent, which is then
        // used to build the editor.
        Intent toEditor = shadowOf(cal).getNextStartedActivity();
        ActEditScheduleItem editor = Robolectric.buildActivity(ActEditScheduleItem.class, toEditor).setup().get();

        editor.findViewById(R.id.profile_btn).performClick();
        LinearLayout profiles = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_ll);
        // Only the ScheduleItemButton whose database id is 7 is clicked; other children of the
        // dialog list are skipped.
        for (int i = 0; i < profiles.getChildCount(); i++)
            if (profiles.getChildAt(i) instanceof ScheduleItemButton && ((ScheduleItemButton) profiles.getChildAt(i)).getDbID() == 7)
                profiles.getChildAt(i).performClick();
        // Idling lets the dialog's click reach the editor before its button text is read.
        TestHost.idle();
        assertEquals(s(R.string.text_pname_RadioRMF), ((Button) editor.findViewById(R.id.profile_btn)).getText().toString());

        editor.findViewById(R.id.start_time_btn).performClick();
        // The picker is built as a separate activity from the recorded intent, and its result is
        // handed back by hand with receiveResult below, since Robolectric does not link the two.
        Intent toPicker = shadowOf(editor).getNextStartedActivityForResult().intent;
        TimePickerDlgAct picker = Robolectric.buildActivity(TimePickerDlgAct.class, toPicker).setup().get();
        for (int column : new int[]{R.id.hr_ll, R.id.mins_ll}) {
            LinearLayout values = picker.findViewById(column);
            for (int i = 0; i < values.getChildCount(); i++) {
                int v = ((TimePickerDlgAct.TimeButton) values.getChildAt(i)).value;
                // Each TimeButton carries its value; the hour column is clicked at 9 and the
                // minute column at 15.
                if ((column == R.id.hr_ll && v == 9) || (column == R.id.mins_ll && v == 15)) values.getChildAt(i).performClick();
            }
        }
        picker.findViewById(R.id.dlg_ok_btn).performClick();
        shadowOf(editor).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) editor.findViewById(R.id.dur_et)).setText("90");
        // All day boxes are cleared, then only today's is checked, so the item falls on the
        // current day in the grid.
        for (int box : ActEditScheduleItem.DAY_BOXES) ((CheckBox) editor.findViewById(box)).setChecked(false);
        // Calendar counts Sunday as 1 and Monday as 2; adding 5 modulo 7 turns Monday into 0 and
        // Sunday into 6, so DAY_BOXES is indexed from Monday.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        ((CheckBox) editor.findViewById(ActEditScheduleItem.DAY_BOXES[today])).setChecked(true);
        ((EditText) editor.findViewById(R.id.name_et)).setText("Quiz");
        ((CheckBox) editor.findViewById(R.id.radio_on_cb)).setChecked(true);
        gmin.app.radions.weekplan.rmd.ServiceHpAv.scheduleAlarms(TestHost.app(), true);
        editor.findViewById(R.id.ok_btn).performClick();

        // The saved row's id comes back as the id extra of the editor's result intent.
        long id = shadowOf(editor).getResultIntent().getLongExtra("id", -1);
        ContentValues saved = row(id);
        assertEquals(7L, (long) saved.getAsLong(s(R.string.tc_sch_profile_id)));
        // The start time is stored as hour × 100 + minute, so 9:15 becomes 915.
        assertEquals(915, (int) saved.getAsInteger(s(R.string.tc_sch_hrmin)));
        assertEquals(90, (int) saved.getAsInteger(s(R.string.tc_sch_dur_mins)));
        // No person was picked in the editor, yet person 1 is stored.
        assertEquals(1L, (long) saved.getAsLong(s(R.string.tc_sch_person_id)));
        assertEquals(1, (int) saved.getAsInteger(s(R.string.tc_sch_turnRadioON)));
        assertEquals(-1, (int) saved.getAsInteger(s(R.string.tc_sch_rmd_hrmin)));
        assertFalse(shadowOf(editor.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        // back on the week plan, the grid shows it
        cal = WeekPlanTest.openWeekPlan();
        assertTrue(WeekPlanTest.item(cal, id) != null);

        // Opening with an id and isav 0 loads that row into the editor, so the name field shows
        // the saved name.
        ActEditScheduleItem edit = Robolectric.buildActivity(ActEditScheduleItem.class,
                new Intent(TestHost.app(), ActEditScheduleItem.class).putExtra("id", id).putExtra("isav", 0)).setup().get();
        assertEquals("Quiz", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_et)).setText("Big Quiz");
        edit.findViewById(R.id.ok_btn).performClick();
        assertEquals("Big Quiz", row(id).getAsString(s(R.string.tc_sch_name)));

        ActEditScheduleItem delete = Robolectric.buildActivity(ActEditScheduleItem.class,
                new Intent(TestHost.app(), ActEditScheduleItem.class).putExtra("id", id).putExtra("isav", 0)).setup().get();
        delete.findViewById(R.id.delete_btn).performClick();
        // Deleting asks for confirmation in a dialog; the row is checked only after its OK is
        // clicked and the looper idled.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idle();
        assertEquals(0, row(id).size());
        cal = WeekPlanTest.openWeekPlan();
        assertNull(WeekPlanTest.item(cal, id));
    }

    @Test
    public void datePickerShowsTheMonthMovesAndReturnsTheDay() {
        // m is a zero-based Calendar month, so m 1 with y 2026 opens February 2026; svi must come
        // back unchanged in the result.
        DatePickerAct picker = Robolectric.buildActivity(DatePickerAct.class, new Intent(TestHost.app(), DatePickerAct.class)
                .putExtra("svi", 5).putExtra("y", 2026).putExtra("m", 1).putExtra("d", 10)).setup().get();
        TextView title = picker.findViewById(R.id.top_center_tv);
        assertTrue(title.getText().toString().endsWith("2026"));
        String february = title.getText().toString();
        picker.findViewById(R.id.date_arr_right).performClick();
        // Right then left returns to February; the next left moves to January, the month the
        // chosen day is returned in.
        picker.findViewById(R.id.date_arr_left).performClick();
        assertEquals(february, title.getText().toString());
        picker.findViewById(R.id.date_arr_left).performClick();
        assertTrue(!february.equals(title.getText().toString()));

        TableLayout days = picker.findViewById(R.id.month_days_table);
        IndexedButton day = null;
        // Scans each TableRow for the IndexedButton labelled 20; the outer loop stops once one is
        // found.
        for (int r = 0; r < days.getChildCount() && day == null; r++) {
            TableRow week = (TableRow) days.getChildAt(r);
            for (int c = 0; c < week.getChildCount(); c++)
                if (week.getChildAt(c) instanceof IndexedButton && "20".equals(((Button) week.getChildAt(c)).getText().toString()))
                    day = (IndexedButton) week.getChildAt(c);
        }
        day.performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2026, result.getIntExtra("y", 0));
        // January 20 comes back as m 0, in the same zero-based months the picker was opened with.
        assertEquals(0, result.getIntExtra("m", -1));
        assertEquals(20, result.getIntExtra("d", 0));
        assertEquals(5, result.getIntExtra("svi", 0));

        DatePickerAct again = Robolectric.buildActivity(DatePickerAct.class, new Intent(TestHost.app(), DatePickerAct.class)
                .putExtra("svi", 5).putExtra("y", 2020).putExtra("m", 0).putExtra("d", 1)).setup().get();
        // Opened on a 2020 date, go_today must still return today's day of the month.
        again.findViewById(R.id.go_today_btn).performClick();
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), shadowOf(again).getResultIntent().getIntExtra("d", 0));
    }

    /**
     * Looks a person up by name through ScheduleDao.listPersons; returns -1 if none matches, and
     * with duplicates the last match wins.
     */
    private static long personId(String name) {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        long found = -1;
        for (app.data.ProfileEntry p : ScheduleDao.listPersons(TestHost.app(), db))
            if (name.equals(p.values.getAsString(s(R.string.tc_prsn_name)))) found = p.id;
        db.close();
        return found;
    }

    @Test
    public void personsAreAddedRenamedAndDeletedButNotTheDefault() {
        ActAppConfig settings = Robolectric.buildActivity(ActAppConfig.class).setup().get();
        settings.findViewById(R.id.app_person_btn).performClick();
        ActEditPerson add = Robolectric.buildActivity(ActEditPerson.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // This first OK is pressed before any name is entered, and the editor must stay open.
        add.findViewById(R.id.ok_btn).performClick();
        assertTrue(!add.isFinishing());
        ((EditText) add.findViewById(R.id.name_et)).setText("Weekend");
        add.findViewById(R.id.ok_btn).performClick();
        long weekend = personId("Weekend");
        assertTrue(weekend != -1);

        ActEditPerson rename = Robolectric.buildActivity(ActEditPerson.class,
                new Intent(TestHost.app(), ActEditPerson.class).putExtra("pi", weekend)).setup().get();
        ((EditText) rename.findViewById(R.id.name_et)).setText("Sundays");
        rename.findViewById(R.id.ok_btn).performClick();
        // Renaming keeps the id: the person found under the new name is the one added as Weekend.
        assertEquals(weekend, personId("Sundays"));

        ActEditPerson delete = Robolectric.buildActivity(ActEditPerson.class,
                new Intent(TestHost.app(), ActEditPerson.class).putExtra("pi", weekend)).setup().get();
        delete.findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idle();
        assertEquals(-1, personId("Sundays"));

        ActEditPerson defaultPerson = Robolectric.buildActivity(ActEditPerson.class,
                new Intent(TestHost.app(), ActEditPerson.class).putExtra("pi", 1L)).setup().get();
        // Person 1 is the default person, and its editor hides the delete button.
        assertEquals(View.GONE, defaultPerson.findViewById(R.id.delete_btn).getVisibility());
    }
}
