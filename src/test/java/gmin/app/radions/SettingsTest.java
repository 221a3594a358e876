/*
 * Drives the settings activity under Robolectric and checks that each control writes its value to
 * the right store. Connection type, autostart and boot volume go to shared preferences, while
 * alert period, run state, reminder tone and reminder volume go to the app's config table. setUp
 * runs the database initialiser, registers a short test tone with the shadow media player, and
 * launches the activity. Each test then clicks views and idles the main looper where a dialog
 * posts work. Finally it reads the stores back through prefs or config.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;
import app.data.VolumeDialog;
import gmin.app.radions.weekplan.ActAppConfig;
import gmin.app.radions.weekplan.ActEditPerson;

/** The settings screen and the volume dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The ringtone picker's faked result returns this URI, which is then stored as the reminder
     * tone. setUp registers it so a player can prepare it.
     */
    static final Uri TONE = Uri.parse("content://tones/chime");

    private ActAppConfig settings;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        new DbInitializer(TestHost.app()).createDatabase();
        // Gives the URI a 1000 ms duration and no preparation delay in ShadowMediaPlayer, so the
        // volume dialog's player can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.app(), TONE), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // These are the preferences the assertions read: the file named after the package, opened
        // in private mode (0).
        prefs = TestHost.app().getSharedPreferences(TestHost.app().getPackageName(), 0);
        // setup() runs create, start and resume, so the screen is fully shown before each test.
        settings = Robolectric.buildActivity(ActAppConfig.class).setup().get();
    }

    private static String s(int id) {
        return TestHost.app().getString(id);
    }

    /**
     * Reads one config value by the key whose string resource is name. It opens and closes its own
     * helper, so each call sees what the activity has committed by then.
     */
    private static String config(int name) {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        String v = DbInitializer.readConfigValue(TestHost.app(), db, s(name));
        db.close();
        return v;
    }

    @Test
    public void controlsStoreTheirSettings() {
        // The first click sets the connection type to 2 and labels the button mobile data. The
        // second click moves it to 1.
        settings.findViewById(R.id.conntype_btn).performClick();
        assertEquals(2, prefs.getInt(s(R.string.shPref_connType), 0));
        assertEquals(s(R.string.text_MobileData), ((Button) settings.findViewById(R.id.conntype_btn)).getText().toString());
        settings.findViewById(R.id.conntype_btn).performClick();
        assertEquals(1, prefs.getInt(s(R.string.shPref_connType), 0));

        ((CheckBox) settings.findViewById(R.id.autostart_cb)).setChecked(true);
        // Autostart is stored as an int flag. The second read uses -1 as its default, so it passes
        // only if 0 was really written.
        assertEquals(1, prefs.getInt(s(R.string.shPref_rebootAutoConnect), 0));
        ((CheckBox) settings.findViewById(R.id.autostart_cb)).setChecked(false);
        assertEquals(0, prefs.getInt(s(R.string.shPref_rebootAutoConnect), -1));

        settings.findViewById(R.id.alertPeriod_btn).performClick();
        // Picks the five-second choice in the dialog that the alert-period button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.per_5000ms).performClick();
        // Lets work posted by the dialog run before the config table is read.
        TestHost.idle();
        assertEquals("5000", config(R.string.appCfg_alertPeriodMs));
        assertEquals(s(R.string.text_5secs), ((Button) settings.findViewById(R.id.alertPeriod_btn)).getText().toString());

        ((ToggleButton) settings.findViewById(R.id.runState_btn)).setChecked(false);
        assertEquals("0", config(R.string.appCfg_appRunState));
        // Turning the run state off leaves no scheduled alarms. Turning it back on stores "1" and
        // schedules at least one alarm.
        assertTrue(shadowOf(settings.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        ((ToggleButton) settings.findViewById(R.id.runState_btn)).setChecked(true);
        assertEquals("1", config(R.string.appCfg_appRunState));
        assertFalse(shadowOf(settings.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());

        settings.findViewById(R.id.rmdAlert_btn).performClick();
        // The picker is started for a result. receiveResult hands back TONE as the picked URI, the
        // way the system picker would.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(settings).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, TONE));
        // The tone is checked only after OK, which also finishes the screen.
        settings.findViewById(R.id.ok_btn).performClick();
        assertEquals(TONE.toString(), config(R.string.appCfg_rmdToneUriStr));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themeStepsOnAndTheScreenRestarts() {
        // The theme index lives in its own preferences file. One click moves it on by one and
        // wraps after seven values, so 6 becomes 0.
        int before = TestHost.app().getSharedPreferences("athp", 0).getInt("ati", 0);
        settings.findViewById(R.id.uiThemeSel_btn).performClick();
        assertEquals((before + 1) % 7, TestHost.app().getSharedPreferences("athp", 0).getInt("ati", -1));
        // The restart is posted with a delay. After 400 ms of looper time the activity has started
        // a new copy of itself and is finishing.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(ActAppConfig.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void scheduleResetBringsTheSeededStationsAndPlanBack() {
        // Removes station 3 and every schedule row, so the reset has to recreate both.
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        ScheduleDao.deleteVolProfile(3, TestHost.app(), db);
        db.getWritableDatabase().delete(s(R.string.tbl_schedule), null, null);
        db.close();
        settings.findViewById(R.id.set_scheduleproposal_btn).performClick();
        // Confirms the reset dialog. Afterwards station 3 is named as the first radio again and
        // the schedule holds 24 rows.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idle();
        db = new DatabaseHelper(TestHost.app());
        assertEquals(s(R.string.text_pname_Radio1), ScheduleDao.getVolProfileValues(3, TestHost.app(), db).getAsString(s(R.string.tc_vp_name)));
        assertEquals(24, android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), s(R.string.tbl_schedule)));
        db.close();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void personRowsOpenTheEditorAndTheStoreLinkOpens() {
        // Person rows come from the seeded data. Clicking the first row opens the person editor
        // with id 1 under the extra pi.
        LinearLayout persons = settings.findViewById(R.id.persons_ll);
        assertTrue(persons.getChildCount() >= 2);
        persons.getChildAt(0).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(ActEditPerson.class.getName(), edit.getComponent().getClassName());
        assertEquals(1L, edit.getLongExtra("pi", -1));

        settings.findViewById(R.id.appStore_btn).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is a view intent whose data ends with id= followed by this package name.
        assertTrue(store.getDataString().endsWith("id=" + settings.getPackageName()));
    }

    @Test
    public void volumeDialogPlaysTheTestSoundAndReturnsTheLevel() {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // Writes the tone first, then builds a second activity, so the volume dialog has a sound
        // to play.
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_rmdToneUriStr), TONE.toString());
        db.close();
        settings = Robolectric.buildActivity(ActAppConfig.class).setup().get();
        settings.findViewById(R.id.rmdVol_btn).performClick();
        Dialog volume = ShadowDialog.getLatestDialog();
        ((SeekBar) volume.findViewById(R.id.vol_sb)).setProgress(6);
        assertTrue(VolumeDialog.player.mediaPlayer.isPlaying());
        assertEquals(1f, shadowOf(VolumeDialog.player.mediaPlayer).getLeftVolume(), 0f);
        assertEquals(6, settings.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        // Cancelling the dialog, rather than pressing a button, is what stores the level and
        // relabels the button.
        volume.cancel();
        TestHost.idle();
        assertEquals("6", config(R.string.appCfg_rmdVolume));
        int max = settings.getSystemService(AudioManager.class).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The label is the level as an integer percent of the stream maximum. For example, with a
        // maximum of 15, 6 gives 600 / 15 = 40 %.
        assertEquals(6 * 100 / max + " %", ((Button) settings.findViewById(R.id.rmdVol_btn)).getText().toString());

        // Boot volume uses the same dialog, but its level lands in shared preferences instead of
        // the config table.
        settings.findViewById(R.id.bootVol_btn).performClick();
        volume = ShadowDialog.getLatestDialog();
        ((SeekBar) volume.findViewById(R.id.vol_sb)).setProgress(3);
        volume.cancel();
        TestHost.idle();
        assertEquals(3, prefs.getInt(s(R.string.shPref_defaultBootAudioVol), -1));
    }
}
