/*
 * Checks the week-plan screen reached from the main screen: its item grid and footer details, the
 * person choice, the options menu, the layout of items by time, length and zoom, and a twelve-hour
 * time label. Each test starts on a database that setUp creates afresh, adds its items through
 * todayItem before opening the grid, and then opens the screen with openWeekPlan. The helpers
 * days, items and item walk the view tree to find day columns and item buttons, and item looks a
 * button up by its database id. assertGridLinesUp lays the window out at a fixed size and checks
 * on-screen positions against the hour labels.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.FooterRefreshListener;
import app.data.ScheduleDao;
import app.data.ScheduleItemButton;
import app.view.DayContainer;
import gmin.app.radions.weekplan.ActAppConfig;
import gmin.app.radions.weekplan.ActEditScheduleItem;
import gmin.app.radions.weekplan.ActMainCal;
import gmin.app.radions.weekplan.ActUsageHelp;
import gmin.app.radions.weekplan.SyncedScrollView;

/** The week plan grid, its footer, persons, options, zoom and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class WeekPlanTest {

    /**
     * Sunday first, so Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, minus
     * one indexes it: a Wednesday gives 4 - 1 = 3, "tc_sch_wed".
     */
    static final String[] DAY_COLUMN_NAMES = {"tc_sch_sun", "tc_sch_mon", "tc_sch_tue", "tc_sch_wed", "tc_sch_thu", "tc_sch_fri", "tc_sch_sat"};

    @Before
    public void setUp() {
        // Runs before every test, so each test sees a newly created database and not rows left by
        // an earlier one.
        new DbInitializer(TestHost.app()).createDatabase();
    }

    /** Adds an item for today only; returns its id. */
    static long todayItem(long person, int hrmin, int minutes, String name, String url) {
        // The hour and minute are packed as hour * 100 + minute (1330 is 13:30), and the item is
        // stored under profile 2 as a non-volume item.
        ContentValues v = new ContentValues();
        String[] days = {"tc_sch_mon", "tc_sch_tue", "tc_sch_wed", "tc_sch_thu", "tc_sch_fri", "tc_sch_sat", "tc_sch_sun"};
        // Every weekday column is first set to 0, and the next line then sets today's column to 1,
        // so the item repeats on no other day; the order of this list does not matter.
        for (String d : days) v.put(col(d), 0);
        v.put(col(DAY_COLUMN_NAMES[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1]), 1);
        v.put(TestHost.app().getString(R.string.tc_sch_profile_id), 2L);
        v.put(TestHost.app().getString(R.string.tc_sch_hrmin), hrmin);
        v.put(TestHost.app().getString(R.string.tc_sch_dur_mins), minutes);
        v.put(TestHost.app().getString(R.string.tc_sch_name), name);
        v.put(TestHost.app().getString(R.string.tc_sch_item_url), url);
        v.put(TestHost.app().getString(R.string.tc_sch_person_id), person);
        v.put(TestHost.app().getString(R.string.tc_sch_is4audiovol), 0);
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        long id = ScheduleDao.insertSchedule(v, TestHost.app(), db);
        db.close();
        return id;
    }

    static String col(String name) {
        // Turns a string resource's name into the column name text it holds, so the day columns
        // can be picked by the names in DAY_COLUMN_NAMES.
        return TestHost.app().getString(TestHost.app().getResources().getIdentifier(name, "string", TestHost.app().getPackageName()));
    }

    static ActMainCal openWeekPlan() throws InterruptedException {
        // The week plan is reached as a user would reach it: the main screen's button starts it,
        // and the intent that button sent builds ActMainCal.
        Main1 main = Robolectric.buildActivity(Main1.class).setup().get();
        main.findViewById(R.id.weekplan_btn).performClick();
        ActMainCal cal = Robolectric.buildActivity(ActMainCal.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The test waits up to five seconds for all seven day columns, idling the main looper as
        // it goes, rather than reading the grid straight after setup.
        assertTrue(TestHost.await(() -> days(cal).size() == 7, 5000));
        return cal;
    }

    static List<DayContainer> days(ActMainCal cal) {
        List<DayContainer> days = new ArrayList<>();
        LinearLayout container = cal.findViewById(R.id.days_container);
        // Only DayContainer children count, in their order in days_container, so any other child
        // views there are skipped.
        for (int i = 0; i < container.getChildCount(); i++)
            if (container.getChildAt(i) instanceof DayContainer) days.add((DayContainer) container.getChildAt(i));
        return days;
    }

    /** The item buttons of a day, by their row ids. */
    static List<ScheduleItemButton> items(ViewGroup group) {
        List<ScheduleItemButton> found = new ArrayList<>();
        // Depth first: a ScheduleItemButton is taken whole and its own children are not searched,
        // while any other view group is searched in turn.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ScheduleItemButton) found.add((ScheduleItemButton) v);
            else if (v instanceof ViewGroup) found.addAll(items((ViewGroup) v));
        }
        return found;
    }

    static ScheduleItemButton item(ActMainCal cal, long id) {
        // The grid can be empty while it is rebuilt, and this guard lets the awaits that poll
        // item() see null instead of an index error.
        if (days(cal).isEmpty()) return null;
        // Only the first day column is searched; the tests rely on it holding today's items, which
        // todayItem places on today alone.
        for (ScheduleItemButton b : items(days(cal).get(0))) if (b.getDbID() == id) return b;
        return null;
    }

    @Test
    public void gridShowsThePersonsItemsWithDetailsAndFollowsThePersonChoice() throws Exception {
        long mine = todayItem(1, 1000, 120, "Morning Talk", "https://talk.example/show");
        ActMainCal cal = openWeekPlan();
        ScheduleItemButton talk = item(cal, mine);
        assertNotNull(talk);

        talk.performClick();
        TestHost.idle();
        // Clicking an item brings up the footer bar with that item's title.
        assertEquals(View.VISIBLE, cal.findViewById(R.id.fotter_bar_ll).getVisibility());
        assertEquals("Morning Talk", ((TextView) cal.findViewById(R.id.fotter_title_tv)).getText().toString());
        cal.findViewById(R.id.fotter_www_btn).performClick();
        // The footer's web button starts an activity for the item's URL.
        assertEquals("https://talk.example/show", shadowOf(cal).getNextStartedActivity().getDataString());
        // a volume item's details hide the links of the item shown before
        long volume = todayItem(1, 1200, 30, "Quiet", "https://talk.example/quiet");
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        ContentValues isVolume = new ContentValues();
        isVolume.put(TestHost.app().getString(R.string.tc_sch_is4audiovol), 1);
        // The new row is changed to a volume item directly in the database after insertion, since
        // todayItem always writes 0 there.
        db.getWritableDatabase().update(TestHost.app().getString(R.string.tbl_schedule), isVolume, "_id = ?", new String[]{"" + volume});
        db.close();
        // The listener is driven directly with the volume item's id, as a click on that item's
        // button would; the assertions then read the footer it refreshed.
        new FooterRefreshListener(cal, volume).onClick(null);
        assertEquals(View.GONE, cal.findViewById(R.id.fotter_www_btn).getVisibility());
        assertEquals(View.GONE, cal.findViewById(R.id.fotter_profile_www_btn).getVisibility());

        SyncedScrollView hours = cal.findViewById(R.id.hour_btns_scroll);
        hours.scrollTo(0, 40);
        // Scrolling the hour column by 40 px moves the centre column to the same offset.
        assertEquals(40, ((SyncedScrollView) cal.findViewById(R.id.center_appointments_vvs)).getScrollY());

        cal.findViewById(R.id.person_btn).performClick();
        LinearLayout persons = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_ll);
        Button holidays = null;
        // The holidays person is found in the person dialog by the text of its button.
        for (int i = 0; i < persons.getChildCount(); i++)
            if (persons.getChildAt(i) instanceof Button && ((Button) persons.getChildAt(i)).getText().toString().equals(TestHost.app().getString(R.string.text_schProfile_Hollidays)))
                holidays = (Button) persons.getChildAt(i);
        holidays.performClick();
        // The reload after the choice is awaited until the grid has its seven days again and
        // person 1's item is gone.
        assertTrue(TestHost.await(() -> days(cal).size() == 7 && item(cal, mine) == null, 5000));
        // The choice is stored under "pid" in the app's preferences, 2 for the holidays person.
        assertEquals(2L, cal.getSharedPreferences(cal.getPackageName(), 0).getLong("pid", -1));
        assertEquals(TestHost.app().getString(R.string.text_schProfile_Hollidays), ((Button) cal.findViewById(R.id.person_btn)).getText().toString());

        // Volume-up must leave the screen open; only back finishes it.
        cal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(cal.isFinishing());
        cal.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(cal.isFinishing());
    }

    @Test
    public void aTwelveHourClockShowsTheHourAfterMidnightAsTwelve() {
        android.provider.Settings.System.putString(TestHost.app().getContentResolver(), android.provider.Settings.System.TIME_12_24, "12");
        // With the twelve-hour setting, minute 30 of hour 0 is shown with the hour as 12.
        assertEquals("12:30 A", app.data.TimeFormat.formatHourMinute(TestHost.app(), 0, 30));
    }

    private static void option(ActMainCal cal, int entry) {
        // Opens the options dialog and clicks the entry in the latest dialog; idling the main
        // looper then runs whatever that click posted before the caller checks the result.
        cal.findViewById(R.id.menu_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        TestHost.idle();
    }

    @Test
    public void optionsOpenSettingsANewItemAndHelpWhichCloses() throws Exception {
        ActMainCal cal = openWeekPlan();
        option(cal, R.id.app_opt_settings);
        Intent settings = shadowOf(cal).getNextStartedActivity();
        assertEquals(ActAppConfig.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(ActAppConfig.class, settings).setup().get().findViewById(R.id.uiThemeSel_btn).performClick();
        // An OK result from settings makes the grid finish and start a fresh ActMainCal.
        shadowOf(cal).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        assertTrue(cal.isFinishing());
        assertEquals(ActMainCal.class.getName(), shadowOf(cal).getNextStartedActivity().getComponent().getClassName());
        option(cal, R.id.app_opt_newlist);
        Intent newItem = shadowOf(cal).getNextStartedActivity();
        assertEquals(ActEditScheduleItem.class.getName(), newItem.getComponent().getClassName());
        // The new-item screen is given 1 under "pi", the person whose items a fresh grid shows in
        // the first test.
        assertEquals(1L, newItem.getLongExtra("pi", -1));
        option(cal, R.id.app_opt_usage);
        Intent help = shadowOf(cal).getNextStartedActivity();
        ActUsageHelp helpScreen = Robolectric.buildActivity(ActUsageHelp.class, help).setup().get();
        assertEquals(View.VISIBLE, helpScreen.findViewById(R.id.hlp_main_shl_ll).getVisibility());
        helpScreen.findViewById(R.id.dlg_cancel_btn).performClick();
        assertTrue(helpScreen.isFinishing());
    }

    /**
     * On screen: each item's top stands its minutes and the button gap below the top of its hour's
     * label; two overlapping items in different sub-columns stand side by side, nearly as wide;
     * no two items of the day cover each other; every day header stands at the top of
     * days_header, the first over its column.
     */
    static void assertGridLinesUp(ActMainCal cal, long[] ids, int[] hrmins, long left, long right) {
        View root = cal.getWindow().getDecorView();
        // Measuring and laying out the whole window at 1080 x 1920 gives the views real sizes and
        // positions before any location is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        LinearLayout hours = cal.findViewById(R.id.hours);
        for (int n = 0; n < ids.length; n++) {
            View label = null;
            for (int i = 0; i < hours.getChildCount(); i++)
                if (((TextView) hours.getChildAt(i)).getText().toString().equals(hrmins[n] / 100 + ":00")) label = hours.getChildAt(i);
            int[] labelAt = new int[2], itemAt = new int[2];
            label.getLocationOnScreen(labelAt);
            item(cal, ids[n]).getLocationOnScreen(itemAt);
            // The minutes are a share of the label's height, multiplied before the integer
            // division: 30 minutes on a 100 px label gives 3000 / 60 = 50 px below the label's top
            // plus the button gap.
            assertEquals(labelAt[1] + cal.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom) + label.getHeight() * (hrmins[n] % 100) / 60, itemAt[1]);
        }
        int[] leftAt = new int[2], rightAt = new int[2];
        item(cal, left).getLocationOnScreen(leftAt);
        item(cal, right).getLocationOnScreen(rightAt);
        int width = item(cal, left).getWidth();
        int gap = rightAt[0] - leftAt[0] - width;
        // The gap between the left item's right edge and the right item's left edge must lie
        // between 0 and the reserve button's left margin.
        assertTrue(gap >= 0 && gap <= cal.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft));
        // The two widths may differ by at most a tenth of the left item's width.
        assertTrue(Math.abs(width - item(cal, right).getWidth()) <= width / 10);
        List<android.graphics.Rect> drawn = new ArrayList<>();
        for (ScheduleItemButton b : items(days(cal).get(0))) {
            // leftAt is reused here as scratch for each button's position.
            b.getLocationOnScreen(leftAt);
            android.graphics.Rect r = new android.graphics.Rect(leftAt[0], leftAt[1], leftAt[0] + b.getWidth(), leftAt[1] + b.getHeight());
            // Rect.intersects uses strict comparisons, so items that only share an edge, one
            // ending where the next starts, do not count as covering each other.
            for (android.graphics.Rect other : drawn) assertFalse("an item covers another", android.graphics.Rect.intersects(r, other));
            drawn.add(r);
        }
        ViewGroup headers = cal.findViewById(R.id.days_header);
        for (int i = 0; i < headers.getChildCount(); i++) assertEquals(0, headers.getChildAt(i).getTop());
        // The first header's right edge must equal the first day column's right edge, each
        // measured within its own parent.
        assertEquals(days(cal).get(0).getRight(), headers.getChildAt(0).getRight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void itemsSitOnTheirDayAtTheirTimeWithHeightsByLengthAndZoom() throws Exception {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // Empties the schedule table so the day holds only the items added below.
        db.getWritableDatabase().delete(TestHost.app().getString(R.string.tbl_schedule), null, null);
        db.close();
        long hour = todayItem(1, 800, 60, "One hour", "");
        long twoHours = todayItem(1, 1000, 120, "Two hours", "");
        long late = todayItem(1, 1330, 400, "Long", "");
        // Belongs to person 2, so the grid, which shows person 1, must leave it out.
        long otherPerson = todayItem(2, 900, 60, "Holidays", "");
        // overlapping One hour and Long: Early books the 8:00 slot first, so One hour and Evening
        // go to a second sub-column
        long early = todayItem(1, 730, 90, "Early", "");
        long evening = todayItem(1, 1900, 60, "Evening", "");
        // starts within the slot of One hour, which is booked there beside Early: a third sub-column
        long halfPast = todayItem(1, 830, 60, "Half past", "");
        long[] ids = {hour, twoHours, late, early, evening, halfPast};
        int[] starts = {800, 1000, 1330, 730, 1900, 830};
        ActMainCal cal = openWeekPlan();
        // Six of the seven items are person 1's and all fall on today, the first column; the other
        // six days stay empty.
        assertEquals(6, items(days(cal).get(0)).size());
        assertNull(item(cal, otherPerson));
        for (int d = 1; d < 7; d++) assertEquals(0, items(days(cal).get(d)).size());

        int oneHeight = item(cal, hour).getLayoutParams().height;
        int twoHeight = item(cal, twoHours).getLayoutParams().height;
        // A two-hour item is about twice as tall as a one-hour one, within 8 px.
        assertTrue(Math.abs(twoHeight - 2 * oneHeight) <= 8);
        int top8 = ((ViewGroup.MarginLayoutParams) item(cal, hour).getLayoutParams()).topMargin;
        int top10 = ((ViewGroup.MarginLayoutParams) item(cal, twoHours).getLayoutParams()).topMargin;
        int topLong = ((ViewGroup.MarginLayoutParams) item(cal, late).getLayoutParams()).topMargin;
        // Each hour steps down by an hour item's height plus 4 px: 10:00 sits two such steps below
        // 8:00, within 8 px.
        assertTrue(Math.abs((top10 - top8) - 2 * (oneHeight + 4)) <= 8);
        // 13:30 sits five and a half steps below 8:00, with a wider 20 px allowance for the larger
        // span.
        assertTrue(Math.abs((topLong - top8) - 5.5 * (oneHeight + 4)) <= 20);
        // the hour column reaches past the end of the long item, 20:10
        LinearLayout hours = cal.findViewById(R.id.hours);
        assertEquals("21:00", ((TextView) hours.getChildAt(hours.getChildCount() - 1)).getText().toString());

        // Early and One hour overlap between 8:00 and 9:00, so they must stand side by side, Early
        // on the left.
        assertGridLinesUp(cal, ids, starts, early, hour);
        TextView header = (TextView) ((ViewGroup) cal.findViewById(R.id.days_header)).getChildAt(0);
        // The header's text must fit inside the header's height.
        assertTrue(header.getLayout().getHeight() <= header.getHeight());

        option(cal, R.id.app_opt_zoom);
        // One press of zoom stores a scale divider of 1.5.
        assertEquals(1.5f, cal.getSharedPreferences(cal.getPackageName(), 0).getFloat(cal.getString(R.string.shPref_scaleDivider), 0), 0);
        // The grid is rebuilt after zooming, so the test waits until the item is back and shorter
        // than before.
        assertTrue(TestHost.await(() -> item(cal, hour) != null && item(cal, hour).getLayoutParams().height < oneHeight, 5000));
        assertGridLinesUp(cal, ids, starts, early, hour);
        option(cal, R.id.app_opt_zoom);
        option(cal, R.id.app_opt_zoom);
        // Two more presses bring the stored divider back to 1.0.
        assertEquals(1.0f, cal.getSharedPreferences(cal.getPackageName(), 0).getFloat(cal.getString(R.string.shPref_scaleDivider), 0), 0);
    }
}
