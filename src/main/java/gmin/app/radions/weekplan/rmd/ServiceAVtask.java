/*
 * Handles one schedule event per intent on the IntentService worker thread. It holds a partial
 * wake lock, shows a silent foreground notice on Android 8+, loads the schedule row and volume
 * profile named by the "sid" and "pid" extras, and posts a status-bar notice. A second thread then
 * beeps, checks the ringer mode, and either applies the profile's music volume or restores volumes
 * saved by an earlier run. Saved volumes live in config entries where "-1" means nothing is
 * stored, so apply and restore runs from separate intents work together through those entries.
 */
package gmin.app.radions.weekplan.rmd;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.radions.R;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;

import notifications.NotificationHelper;

import app.radio.ResourceIntegers;

public class ServiceAVtask extends IntentService {
    /**
     * Static, so it is shared by every instance and by the static helpers; null means this class
     * holds no lock.
     */
    public static PowerManager.WakeLock wakeLock = null;

    /**
     * Acts only while the shared lock is held. On Android 6.0 and later, release is attempted only
     * when WAKE_LOCK is granted. The field is then set to null, so the next acquireWakeLock builds
     * a fresh lock.
     */
    public static void releaseWakeLock(Context ctx) {
        if (wakeLock != null && wakeLock.isHeld()) {
            PowerManager.WakeLock wl = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
                wl = wakeLock;
            }
            if (wl != null) {
                try {
                    wl.release();
                } catch (Exception ignored) {
                }
            }
            wakeLock = null;
        }
    }

    /**
     * Creates and acquires a new partial wake lock, which keeps the CPU on while the screen may
     * turn off, unless one is already held; a held lock is reused, so repeated calls keep a single
     * lock.
     */
    public static void acquireWakeLock(Context ctx) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager.WakeLock wl = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
                wl = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wptsk:lt:WL7A43k93aA");
                if (wl != null) {
                    try {
                        // Not reference-counted, so one release() frees it however many times
                        // acquire() ran. The acquire has no timeout, so the lock stays held until
                        // released.
                        wl.setReferenceCounted(false);
                        wl.acquire();
                    } catch (Exception ignored) {
                        wl = null;
                    }
                }
            }
            wakeLock = wl;
        }
    }

    @Override
    public void onDestroy() {
        // Same release steps as releaseWakeLock, run at teardown so the shared lock does not
        // outlive the service.
        if (wakeLock != null && wakeLock.isHeld()) {
            Context ctx = getApplicationContext();
            PowerManager.WakeLock wl = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
                wl = wakeLock;
            }
            if (wl != null) {
                try {
                    wl.release();
                } catch (Exception ignored) {
                }
            }
            wakeLock = null;
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------------------------------------

    public ServiceAVtask() {super("XTRAVT");}

    @Override
    public void onHandleIntent(final Intent intent) {
        // Taken first so the device stays awake through the database reads and the worker thread;
        // each early return below and the end of the method release it.
        acquireWakeLock(getApplicationContext());

        // Both ids are required before any work starts.
        if (!intent.hasExtra("sid") || !intent.hasExtra("pid")) {releaseWakeLock(getApplicationContext()); return;}


        // Android 8.0+ requires a channel and a foreground notification for this service. The
        // channel has minimum importance and no sound, so the notice stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//{ NC
            final String NotyChId = "SAV2";
            final String NotyChNm = getString(R.string.app_name) + "-" + getString(R.string.text_audioVolume).replace(":", "");
            final NotificationChannel Channel = new NotificationChannel(NotyChId, NotyChNm, NotificationManager.IMPORTANCE_MIN);
            Channel.setShowBadge(false);
            Channel.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(Channel);
            final NotificationCompat.Builder NotyBuild = new NotificationCompat.Builder(getApplicationContext(), NotyChId);
            NotyBuild.setContentTitle(getString(R.string.app_name));
            NotyBuild.setAutoCancel(true);
            NotyBuild.setPriority(NotificationCompat.PRIORITY_MIN);
            NotyBuild.setSmallIcon(R.drawable.stbar_bgtask);
            NotyBuild.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notif_app_ico));
            NotyBuild.setSound(null, AudioManager.STREAM_NOTIFICATION);
            NotyBuild.setContentText(getString(R.string.text_audioVolume).replace(":", ""));
            startForeground(108, NotyBuild.build()); } //} NC


        //---------------------------------------------------------------------------------------------

        final DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());

        ContentValues ScheduleVals = ScheduleDao.getScheduleValues(intent.getLongExtra("sid", -1), getApplicationContext(), dbHelper);
        final ContentValues VolProfileVals = ScheduleDao.getVolProfileValues(intent.getLongExtra("pid", -1), getApplicationContext(), dbHelper);
        // This helper is closed before the long-running part; the worker thread opens its own.
        dbHelper.close();
        // An empty result from either lookup ends the task without any audio change.
        if (ScheduleVals.size() == 0 || VolProfileVals.size() == 0) {releaseWakeLock(getApplicationContext()); return;}


        // Schedule name, or the volume profile name when the schedule has none
        String NotyWhat = ScheduleVals.getAsString(getString(R.string.tc_sch_name));
        if (NotyWhat == null || NotyWhat.isEmpty()) {
            NotyWhat = VolProfileVals.getAsString(getString(R.string.tc_vp_name));
        }
        // Shown before any volume work, so it appears even when the worker later stops early.
        NotificationHelper.show(
                getApplicationContext(),
                getString(R.string.text_NC_ID_Notifications_stbar),
                getString(R.string.text_NCname_Notifications_stbar),
                NotyWhat,
                17002
        );

        // Volume work runs on its own thread so that thread can take urgent-audio priority;
        // onHandleIntent waits for it below.
        final Thread AVT_work_thread = new Thread(new Runnable() {
            @Override
            public void run() {


                try {
                    // Short alert beep: 200 ms at volume 25 of 100 on the alarm stream. The sleep
                    // matches the tone length so release() does not cut the tone off. Any failure
                    // is ignored and the task goes on.
                    ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_ALARM, 25);
                    tone.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
                    Thread.sleep(200);
                    tone.release();
                } catch (Exception ignored) {}


                final Context ctx = getApplicationContext();
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                final DatabaseHelper dbHelper = new DatabaseHelper(ctx);
                // Reloaded with the worker's own helper, which also serves the config reads and
                // writes below.
                final ContentValues VolProfileVals = ScheduleDao.getVolProfileValues(intent.getLongExtra("pid", -1), ctx, dbHelper);


                if (VolProfileVals.size() == 0) {return;}


                // When the profile's tc_vp_is4audiovol value is 0, the worker stops here with no
                // change.
                if (ResourceIntegers.getIntegerFromResource(ctx, R.string.tc_vp_is4audiovol, VolProfileVals) == 0) {return;}

                AudioManager AM = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (AM == null) {return;}


                // Ringer mode decides the outcome. Silent ends the worker with no feedback.
                // Vibrate gives a 350 ms buzz and also ends it. Normal mode leaves this switch and
                // goes on to apply or restore volumes.
                switch (AM.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        return;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Vibrator v = (Vibrator) ctx.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null && v.hasVibrator()) {
                            try {v.vibrate(350);} catch (Exception ignored) {}
                        }
                        return;
                } //switch based on ringer mode


                // Profile type 2 restores saved volumes; every other type value applies the
                // profile.
                switch (ResourceIntegers.getIntegerFromResource(ctx, R.string.tc_vp_type, VolProfileVals)) {
                    // Example: with music enabled, a current music volume of 5 and a profile value
                    // of 10, all six saved entries become "-1", the music entry becomes "5" and
                    // the music stream is set to 10. A later type-2 run then restores 5. Only
                    // music is saved here, so the other five entries stay "-1" and a restore
                    // leaves those streams alone.
                    default:
                        // Apply the profile: clear stored volumes, then save the current music volume before changing it
                        final int[] SysStreamsTypes = {
                                R.string.appCfg_rstVolMusic,
                                R.string.appCfg_rstVolRing,
                                R.string.appCfg_rstVolVoiceCall,
                                R.string.appCfg_rstVolNotyfication,
                                R.string.appCfg_rstVolSystem,
                                R.string.appCfg_rstVolAlarm
                        };
                        for (int index1 = 0; index1 < SysStreamsTypes.length; index1++) {
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(SysStreamsTypes[index1]), "-1");
                        }

                        if (1 == ResourceIntegers.getIntegerFromResource(ctx, R.string.tc_vp_music_enabled, VolProfileVals)) {
                            final int VolValue = ResourceIntegers.getIntegerFromResource(ctx, R.string.tc_vp_vol_music, VolProfileVals);
                            // The volume before the change is stored so a type-2 profile can put
                            // it back.
                            final int OldVolValue = AM.getStreamVolume(AudioManager.STREAM_MUSIC);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolMusic), OldVolValue+"");
                            // FLAG_SHOW_UI shows the system volume panel; the profile value is
                            // passed as stored, with no clamping to the stream's range here.
                            AM.setStreamVolume(AudioManager.STREAM_MUSIC, VolValue, AudioManager.FLAG_SHOW_UI);
                        }
                        break;
                    // Each of the six streams is handled the same way. A stored value other than
                    // -1 is written back to its stream and the entry is reset to "-1", so a second
                    // restore changes nothing. Integer.parseInt throws if an entry is not an
                    // integer string.
                    case 2:
                        // Restore the stored volumes and mark them as consumed
                        int OldVolValue;
                        OldVolValue = Integer.parseInt(DbInitializer.readConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolMusic)));
                        if (OldVolValue != -1) {
                            AM.setStreamVolume(AudioManager.STREAM_MUSIC, OldVolValue, AudioManager.FLAG_SHOW_UI);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolMusic), "-1");
                        }
                        OldVolValue = Integer.parseInt(DbInitializer.readConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolRing)));
                        if (OldVolValue != -1) {
                            AM.setStreamVolume(AudioManager.STREAM_RING, OldVolValue, AudioManager.FLAG_SHOW_UI);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolRing), "-1");
                        }
                        OldVolValue = Integer.parseInt(DbInitializer.readConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolVoiceCall)));
                        if (OldVolValue != -1) {
                            AM.setStreamVolume(AudioManager.STREAM_VOICE_CALL, OldVolValue, AudioManager.FLAG_SHOW_UI);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolVoiceCall), "-1");
                        }
                        OldVolValue = Integer.parseInt(DbInitializer.readConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolNotyfication)));
                        if (OldVolValue != -1) {
                            AM.setStreamVolume(AudioManager.STREAM_NOTIFICATION, OldVolValue, AudioManager.FLAG_SHOW_UI);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolNotyfication), "-1");
                        }
                        OldVolValue = Integer.parseInt(DbInitializer.readConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolSystem)));
                        if (OldVolValue != -1) {
                            AM.setStreamVolume(AudioManager.STREAM_SYSTEM, OldVolValue, AudioManager.FLAG_SHOW_UI);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolSystem), "-1");
                        }
                        OldVolValue = Integer.parseInt(DbInitializer.readConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolAlarm)));
                        if (OldVolValue != -1) {
                            AM.setStreamVolume(AudioManager.STREAM_ALARM, OldVolValue, AudioManager.FLAG_SHOW_UI);
                            DbInitializer.writeConfigValue(ctx, dbHelper, ctx.getString(R.string.appCfg_rstVolAlarm), "-1");
                        }
                        break;
                } //switch based on profile type
            }
        });
        AVT_work_thread.start();

        // Wait for the worker thread, at most one minute
        long startMillisecond = System.currentTimeMillis();
        // Spins without sleeping until the worker ends or 60000 ms pass. IntentService handles one
        // intent at a time, so the next queued intent starts only after this method returns.
        while (AVT_work_thread.isAlive() && System.currentTimeMillis() - startMillisecond < 60000L) {}

        releaseWakeLock(getApplicationContext());
    }

}
