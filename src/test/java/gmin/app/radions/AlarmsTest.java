/*
 * Tests the week-plan alarms end to end under Robolectric. setUp clears the armed alarms and
 * empties the schedule table. Tests insert daily items through ScheduleDao, call
 * ServiceHpAv.scheduleAlarms and find the PendingIntents in the shadow AlarmManager by action and
 * the "ee" extra. Broadcasting those intents exercises slot start and end, the reminder alerts
 * played by AlarmAudioService, the ServiceAudioVol ramp and its stop, and the volume profiles that
 * ServiceAVtask applies and restores.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;
import gmin.app.radions.weekplan.ActMainCal;
import gmin.app.radions.weekplan.rmd.AlarmAudioService;
import gmin.app.radions.weekplan.rmd.RTCAlarmRcv4Beep;
import gmin.app.radions.weekplan.rmd.ServiceAVtask;
import gmin.app.radions.weekplan.rmd.ServiceAudioVol;
import gmin.app.radions.weekplan.rmd.ServiceHpAv;

/** Alarms from the week plan, slot start and end, reminders and volume services. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private SharedPreferences prefs;
    private AudioManager audio;

    @Before
    public void setUp() {
        TestHost.online();
        new DbInitializer(TestHost.app()).createDatabase();
        // Called with true before the schedule rows are deleted, so each test starts with no
        // alarms as well as no items. The same call with true empties the alarm list later on.
        ServiceHpAv.scheduleAlarms(TestHost.app(), true);
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        db.getWritableDatabase().delete(s(R.string.tbl_schedule), null, null);
        db.close();
        prefs = TestHost.app().getSharedPreferences(TestHost.app().getPackageName(), 0);
        audio = TestHost.app().getSystemService(AudioManager.class);
    }

    private static String s(int id) {
        return TestHost.app().getString(id);
    }

    /**
     * Reads the live list, so every call reflects the latest scheduling.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(TestHost.app().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** A daily item of station 5 at hh:mm, 30 minutes, with the given reminder and flags. */
    private static long daily(int hrmin, int reminder, int radioOn, int volumeOn, int volume) {
        ContentValues v = new ContentValues();
        v.put(s(R.string.tc_sch_profile_id), 5L);
        v.put(s(R.string.tc_sch_hrmin), hrmin);
        v.put(s(R.string.tc_sch_rmd_hrmin), reminder);
        v.put(s(R.string.tc_sch_dur_mins), 30);
        v.put(s(R.string.tc_sch_name), "Daily");
        v.put(s(R.string.tc_sch_is4audiovol), 0);
        v.put(s(R.string.tc_sch_turnRadioON), radioOn);
        v.put(s(R.string.tc_sch_audioVolEnabled), volumeOn);
        v.put(s(R.string.tc_sch_audioVol), volume);
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // The returned row id is what the alarm intents carry as "sid".
        long id = ScheduleDao.insertSchedule(v, TestHost.app(), db);
        db.close();
        return id;
    }

    /** The next time (after now) that the clock shows hh:mm. */
    private static long next(int hrmin) {
        Calendar c = Calendar.getInstance();
        // Seconds and milliseconds are zeroed to match whole-minute alarms. If hh:mm today is now
        // or already passed, a day is added, for example at 10:15 next(1000) is tomorrow 10:00.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.HOUR_OF_DAY, hrmin / 100);
        c.set(Calendar.MINUTE, hrmin % 100);
        if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * Among alarms with this action and this "ee" value, picks the one with the smallest trigger
     * time. It adds that time as "at_time" so tests can compare it, and returns null when none
     * match.
     */
    private static Intent earliest(String action, boolean end) {
        ShadowAlarmManager.ScheduledAlarm best = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms()) {
            Intent it = shadowOf(a.operation).getSavedIntent();
            if (action.equals(it.getAction()) && it.getBooleanExtra("ee", false) == end && (best == null || a.triggerAtTime < best.triggerAtTime))
                best = a;
        }
        return best == null ? null : shadowOf(best.operation).getSavedIntent().putExtra("at_time", best.triggerAtTime);
    }

    @Test
    public void armsStartEndAndReminderAlarmsAndCancelsThem() {
        long id = daily(1000, 950, 1, 0, 0);
        ServiceHpAv.scheduleAlarms(TestHost.app(), false);
        // Start and end alarms share the action "HAET" and differ only in "ee".
        Intent start = earliest("HAET", false), end = earliest("HAET", true), reminder = earliest("HART", false);
        // The 999 ms tolerance absorbs the trigger being a few milliseconds off the whole minute.
        assertEquals(next(1000), start.getLongExtra("at_time", 0), 999);
        assertEquals(5L, start.getLongExtra("pid", -1));
        assertEquals(id, start.getLongExtra("sid", -1));
        assertEquals(next(1030), end.getLongExtra("at_time", 0), 999);
        // The end alarm carries the default volume profile id as "pid", not station 5.
        assertEquals(ScheduleDao.getDefaultVolProfileId(TestHost.app()), end.getLongExtra("pid", -1));
        assertEquals(next(950), reminder.getLongExtra("at_time", 0), 999);
        assertEquals(id, reminder.getLongExtra("sid", -1));
        // The total of 5 includes alarms beyond the three looked at above.
        assertEquals(5, alarms().size());

        ServiceHpAv.scheduleAlarms(TestHost.app(), true);
        assertEquals(0, alarms().size());
        // "HAAO" with "at" 0 re-arms the alarms. The count is then polled for up to 5 s instead of
        // being checked once.
        Robolectric.buildService(ServiceHpAv.class, new Intent(TestHost.app(), ServiceHpAv.class).setAction("HAAO").putExtra("at", 0))
                .create().startCommand(0, 1);
        assertTrue(TestHost.awaitQuietly(() -> alarms().size() == 5, 5000));
    }

    private void fire(Intent alarm) {
        // The result is dropped, so the next startedServices call lists only what this broadcast
        // starts.
        TestHost.startedServices();
        TestHost.app().sendBroadcast(alarm);
        TestHost.idle();
    }

    @Test
    public void slotStartSwitchesTheStationWithTheVolumeRampAndTheEndGoesBackToTheDefault() {
        daily(1000, -1, 1, 1, 6);
        ServiceHpAv.scheduleAlarms(TestHost.app(), false);
        // The radio is turned off first, so the test can show that the slot start turns it on.
        prefs.edit().putInt(s(R.string.shPref_radioEnabled), 0).commit();
        fire(earliest("HAET", false));
        List<Intent> started = TestHost.startedServices();
        assertEquals(1, prefs.getInt(s(R.string.shPref_radioEnabled), -1));
        assertEquals(5L, prefs.getLong(s(R.string.shPref_bootRadioDbID), -1));
        // The expected order is "HAAO", the volume ramp with "tv" taken from the item's volume 6,
        // then stop and start of the player.
        assertEquals("HAAO", started.get(0).getAction());
        assertEquals("AudioVolSrvc:start", started.get(1).getAction());
        assertEquals(6, started.get(1).getIntExtra("tv", -1));
        assertEquals("PlayerSrvcRdio:stop", started.get(2).getAction());
        assertEquals("PlayerSrvcRdio:start", started.get(3).getAction());

        fire(earliest("HAET", true));
        assertEquals(ScheduleDao.getDefaultVolProfileId(TestHost.app()), prefs.getLong(s(R.string.shPref_bootRadioDbID), -1));
        assertEquals("PlayerSrvcRdio:start", TestHost.startedService(PlayerSrvcRadio.class).getAction());

        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // With appRunState set to "0", the start alarm starts one service and leaves the radio
        // off.
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_appRunState), "0");
        db.close();
        prefs.edit().putInt(s(R.string.shPref_radioEnabled), 0).commit();
        fire(earliest("HAET", false));
        started = TestHost.startedServices();
        assertEquals(1, started.size());
        assertEquals(0, prefs.getInt(s(R.string.shPref_radioEnabled), -1));
    }

    @Test
    public void reminderNotifiesAndAlertsEachPeriodUntilTheWeekPlanOpensOrBEComes() throws Exception {
        daily(1000, 950, 0, 0, 0);
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_rmdToneUriStr), "content://tones/bell");
        // A 300 ms period with a 200 ms tone makes alerts repeat quickly enough to count two
        // within 5 s.
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_alertPeriodMs), "300");
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_rmdVolume), "10");
        db.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.app(), Uri.parse("content://tones/bell")), new ShadowMediaPlayer.MediaInfo(200, 0));
        // The volume starts at 4. Each alert raises it to rmdVolume 10, and
        // PlaybackCompletionListener puts the saved value back, so every rise to 10 from another
        // value counts as one alert.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        ServiceHpAv.scheduleAlarms(TestHost.app(), false);

        Intent reminder = earliest("HART", false);
        fire(reminder);
        assertTrue(prefs.getBoolean("alen", false));
        Calendar now = Calendar.getInstance();
        Notification notice = shadowOf(TestHost.app().getSystemService(NotificationManager.class))
                .getNotification(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        assertEquals("Daily", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Intent alert = TestHost.startedService(AlarmAudioService.class);
        AlarmAudioService service = Robolectric.buildService(AlarmAudioService.class, alert).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // One-element arrays let the polling lambda change the counters.
        int[] alerts = {0};
        int[] last = {4};
        TestHost.awaitQuietly(() -> {
            int v = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (v == 10 && last[0] != 10) alerts[0]++;
            last[0] = v;
            return alerts[0] >= 2;
        }, 5000);
        assertTrue(alerts[0] >= 2);

        // Opening the week plan clears "alen", and the playback thread must then end within 3 s.
        Robolectric.buildActivity(ActMainCal.class).setup();
        assertFalse(prefs.getBoolean("alen", true));
        assertTrue(TestHost.awaitQuietly(() -> !service.playbackThread.isAlive(), 3000));

        prefs.edit().putBoolean("alen", true).commit();
        // The "BE" broadcast to RTCAlarmRcv4Beep also clears "alen" and stops AlarmAudioService.
        TestHost.app().sendBroadcast(new Intent(TestHost.app(), RTCAlarmRcv4Beep.class).setAction("BE"));
        TestHost.idle();
        assertFalse(prefs.getBoolean("alen", true));
        assertEquals(AlarmAudioService.class.getName(), shadowOf(TestHost.app()).getNextStoppedService().getComponent().getClassName());

        // with no period to wait between alerts, clearing the flag still ends them
        db = new DatabaseHelper(TestHost.app());
        // A period of 0 means there is no wait between alerts, and the loop must still notice that
        // "alen" was cleared.
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_alertPeriodMs), "0");
        db.close();
        prefs.edit().putBoolean("alen", true).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        AlarmAudioService again = Robolectric.buildService(AlarmAudioService.class, alert).create().startCommand(0, 1).get();
        assertTrue(TestHost.awaitQuietly(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 10, 3000));
        prefs.edit().putBoolean("alen", false).commit();
        assertTrue(TestHost.awaitQuietly(() -> !again.playbackThread.isAlive(), 3000));
    }

    @Test
    public void volumeServiceRampsToTheTargetAndStops() {
        // Starting from 12 with a target of 6: the ramp steps up from 1 and ends at 6, and
        // volumeThread is null again once it has finished.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        ServiceAudioVolRun(6, 20);
        assertTrue(TestHost.awaitQuietly(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 6 && ServiceAudioVol.volumeThread == null, 5000));

        // A 15-step ramp at 300 ms per step is stopped with a second start command
        // ("AudioVolSrvc:stop", startId 2) while it is still running.
        org.robolectric.android.controller.ServiceController<ServiceAudioVol> slow = ServiceAudioVolRun(15, 300);
        slow.withIntent(new Intent(TestHost.app(), ServiceAudioVol.class).setAction("AudioVolSrvc:stop")).startCommand(0, 2);
        TestHost.awaitQuietly(() -> ServiceAudioVol.volumeThread == null, 2000);
        int stoppedAt = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A plain 800 ms wait. The volume must stay where the stop left it, showing the ramp
        // thread no longer sets it.
        TestHost.awaitQuietly(() -> false, 800);
        assertTrue(stoppedAt < 15);
        assertEquals(stoppedAt, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static org.robolectric.android.controller.ServiceController<ServiceAudioVol> ServiceAudioVolRun(int target, int delay) {
        // "tv" is the target volume and "vcd" the delay between steps in ms.
        return Robolectric.buildService(ServiceAudioVol.class, new Intent(TestHost.app(), ServiceAudioVol.class)
                .setAction("AudioVolSrvc:start").putExtra("tv", target).putExtra("vcd", delay)).create().startCommand(0, 1);
    }

    /**
     * type is the only varying kind flag; the tests use 1 and 2, with music enabled at
     * musicVolume.
     */
    private long profile(int type, int musicVolume) {
        ContentValues v = new ContentValues();
        v.put(s(R.string.tc_vp_name), "Quiet");
        v.put(s(R.string.tc_vp_is4audiovol), 1);
        v.put(s(R.string.tc_vp_is_radio), 0);
        v.put(s(R.string.tc_vp_type), type);
        v.put(s(R.string.tc_vp_music_enabled), 1);
        v.put(s(R.string.tc_vp_vol_music), musicVolume);
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        long id = ScheduleDao.insertVolProfile(v, TestHost.app(), db);
        db.close();
        return id;
    }

    private String config(int name) {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        String v = DbInitializer.readConfigValue(TestHost.app(), db, s(name));
        db.close();
        return v;
    }

    private void runTask(long profile) {
        // Each call inserts a fresh daily item with no reminder, then runs ServiceAVtask for it
        // with "at" 1.
        long item = daily(1000, -1, 0, 0, 0);
        Robolectric.buildService(ServiceAVtask.class, new Intent(TestHost.app(), ServiceAVtask.class)
                .putExtra("sid", item).putExtra("pid", profile).putExtra("at", 1)).create().startCommand(0, 1);
    }

    @Test
    public void volumeProfilesAreAppliedAndRestored() {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // A ring restore value of "3" is set beforehand, so the "-1" checked later shows the type
        // 1 run cleared it.
        DbInitializer.writeConfigValue(TestHost.app(), db, s(R.string.appCfg_rstVolRing), "3");
        db.close();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // A type 1 profile sets music to 2 and saves the previous 7 as rstVolMusic.
        runTask(profile(1, 2));
        assertTrue(TestHost.awaitQuietly(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 2, 5000));
        assertEquals("7", config(R.string.appCfg_rstVolMusic));
        assertEquals("-1", config(R.string.appCfg_rstVolRing));

        // A type 2 profile brings music back to the saved 7 and clears rstVolMusic to "-1"; its
        // own music value 0 is not applied.
        runTask(profile(2, 0));
        assertTrue(TestHost.awaitQuietly(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7, 5000));
        assertEquals("-1", config(R.string.appCfg_rstVolMusic));
    }
}
