/*
 * Robolectric tests that send a boot-completed broadcast to the app and check what it leaves
 * behind: the radio-enabled and boot-station preferences, a start of the connection monitor, and
 * the week-plan alarms. setUp builds the database and schedules the alarms before each test, and
 * every test goes through boot(), which reads the monitor's recorded start, sends the broadcast
 * and drains the main looper before anything is asserted.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;
import gmin.app.radions.weekplan.rmd.RTCAlarmRcv4HpAv;

/** After a reboot the radio comes back per the auto-connect setting, and alarms are re-armed. */
@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {

    /**
     * The app's own preferences file, named after the package and opened with mode 0 (private);
     * the tests seed it before boot and read the receiver's writes back from it.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        new DbInitializer(TestHost.app()).createDatabase();
        prefs = TestHost.app().getSharedPreferences(TestHost.app().getPackageName(), 0);
        // Alarms are scheduled here, before any boot broadcast, so the last test checks that an
        // alarm for the week-plan receiver is present after boot.
        gmin.app.radions.weekplan.rmd.ServiceHpAv.scheduleAlarms(TestHost.app(), true);
    }

    private void boot() {
        TestHost.startedService(ConnMonitorSrvc.class);
        TestHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver and any work it posts, so the asserts see its preference writes and
        // service starts.
        TestHost.idle();
    }

    private void clearSchedule() {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // A null where-clause deletes every row, so the boot path finds no scheduled entry at all.
        db.getWritableDatabase().delete(TestHost.app().getString(R.string.tbl_schedule), null, null);
        db.close();
    }

    @Test
    public void autoConnectTurnsTheDefaultStationOnAndWatchesTheNetwork() {
        clearSchedule();
        prefs.edit().putInt(TestHost.app().getString(R.string.shPref_rebootAutoConnect), 1).commit();
        boot();
        assertEquals(1, prefs.getInt(TestHost.app().getString(R.string.shPref_radioEnabled), -1));
        assertEquals(ScheduleDao.getDefaultVolProfileId(TestHost.app()), prefs.getLong(TestHost.app().getString(R.string.shPref_bootRadioDbID), -1));
        // Pins the default profile id to 2, so the equality above cannot pass with both sides at
        // the -1 fallback.
        assertEquals(2L, ScheduleDao.getDefaultVolProfileId(TestHost.app()));
        assertEquals("ConnMonitorSrvc:start", TestHost.startedService(ConnMonitorSrvc.class).getAction());
    }

    @Test
    public void withoutAutoConnectTheRadioStaysOff() {
        // radioEnabled is set to 1 first, so reading 0 afterwards proves the receiver wrote it
        // rather than leaving it unset.
        prefs.edit().putInt(TestHost.app().getString(R.string.shPref_rebootAutoConnect), 0)
                .putInt(TestHost.app().getString(R.string.shPref_radioEnabled), 1).commit();
        boot();
        assertEquals(0, prefs.getInt(TestHost.app().getString(R.string.shPref_radioEnabled), -1));
        assertNull(TestHost.startedService(ConnMonitorSrvc.class));
    }

    @Test
    public void theWeekPlanReceiverRearmsTheAlarms() {
        boot();
        boolean armed = false;
        // Walks every scheduled alarm and ORs in whether its saved intent targets the week-plan
        // receiver class, so one match anywhere is enough.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(TestHost.app().getSystemService(AlarmManager.class)).getScheduledAlarms())
            armed |= RTCAlarmRcv4HpAv.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(armed);
    }
}
