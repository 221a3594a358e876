/*
 * Plays a repeating reminder alert from a foreground service while the shared preference flag
 * "alen" stays true. onStartCommand moves the service to the foreground on O and later and starts
 * one PlaybackRunner thread. That thread takes the static partial wake lock, reads the alert
 * period from the config database, and then loops: each cycle vibrates, plays the configured tone
 * at the configured music-stream volume, or does nothing, depending on the ringer mode. The static
 * wakeLock and savedVolume fields let receivers such as RTCAlarmRcv4Beep release the lock without
 * binding. Once the flag reads false, the thread releases the lock and stops the service.
 */
package gmin.app.radions.weekplan.rmd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.radions.R;

import app.data.DatabaseHelper;
import app.data.DbInitializer;

import reminder.PlaybackCompletionListener;

public class AlarmAudioService extends Service {
    /**
     * Created lazily in the first normal-ringer cycle and reused by later cycles.
     */
    public  MediaPlayer mediaPlayer=null;
    /**
     * Returned by onBind; AlarmBinder declares no members, so a bound client gets no methods
     * through it.
     */
    public final IBinder binder = new AlarmBinder();
    public class AlarmBinder extends Binder  {
    }
    /**
     * Kept so onStartCommand can tell whether a loop is still alive; a repeated start while it
     * runs does not spawn a second loop.
     */
    public Thread playbackThread;
    /**
     * Static so the receivers and the service share one lock; null means no lock is held or
     * acquiring it failed.
     */
    public static PowerManager.WakeLock wakeLock=null;
    public static int savedVolume = -1;//music stream volume before the alert tone, -1 if not saved

    /**
     * Acts only on a held lock. On API 23 and later the release is skipped when WAKE_LOCK is not
     * granted, but the field is still cleared; exceptions from release are swallowed.
     */
    public static void releaseWakeLock(Context ctx) {
        if(wakeLock != null && wakeLock.isHeld()==true) {
            if(Build.VERSION.SDK_INT < 23 || ctx.checkSelfPermission(Manifest.permission.WAKE_LOCK)== PackageManager.PERMISSION_GRANTED) {
                try {
                    if(wakeLock!=null) wakeLock.release();
                } catch(Exception e) {}
            }
            wakeLock = null;
        }
    }
   @SuppressLint("WakelockTimeout")
   public static void acquireWakeLock(Context ctx) {
        // Does nothing while a held lock exists, so calls from both the receiver and the runner do
        // not stack locks.
        if(wakeLock == null ||wakeLock.isHeld()==false) {
            PowerManager.WakeLock lock = null;//stays null unless the lock could be acquired
            if(Build.VERSION.SDK_INT < 23 || ctx.checkSelfPermission(Manifest.permission.WAKE_LOCK)== PackageManager.PERMISSION_GRANTED) {
                PowerManager.WakeLock newLock = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wptsk:lt:ALS643k97aH");
                try {
                    if(newLock!=null) {
                        // Not reference counted, so a single release frees it however many times
                        // acquire ran.
                        newLock.setReferenceCounted(false);
                        newLock.acquire();
                        lock = newLock;
                    }
                } catch(Exception e) {}
            }
            // Overwrites the field even when acquiring failed, leaving it null.
            wakeLock = lock;
        }
    }

    @Override
    public void onDestroy() {
        // Covers a stop from outside, such as stopService in RTCAlarmRcv4Beep, that happens before
        // the runner reaches its own release.
        releaseWakeLock(getApplicationContext());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so on O and later it goes to the foreground at once,
        // with a minimum-importance notification on its own channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Recreating a channel with an existing id does not duplicate it, so this runs safely
            // on every start.
            NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannel("SALS",
                    getString(R.string.app_name) + "-" + getString(R.string.text_Remind).replace(":", ""), NotificationManager.IMPORTANCE_MIN));
            // The fixed id 17004 makes repeated starts reuse one notification.
            startForeground(17004, new NotificationCompat.Builder(this, "SALS").setSmallIcon(R.drawable.bell)
                    .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.text_Remind).replace(":", "")).build());
        }
        //Start the thread only if it isn't already running
        if(playbackThread==null || playbackThread.isAlive()==false) {
            PlaybackRunner runnable = new PlaybackRunner();
            playbackThread=new Thread(runnable);
            playbackThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private class PlaybackRunner implements Runnable {
        public void run() {
            // Urgent-audio priority so the alert tone is not delayed by other work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            acquireWakeLock(getApplicationContext());
            // Default period in milliseconds, kept when the config value is missing or not a
            // number.
            long period=10000L;

             DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
             try { period=Long.parseLong(DbInitializer.readConfigValue(
                     getApplicationContext(),dbHelper,getApplicationContext().getString(R.string.appCfg_alertPeriodMs))); }
              catch(Exception ign) {}
             // Closed right after this single read; later cycles load their config through
             // loadConfigMap instead.
             dbHelper.close();

            SharedPreferences shPref = getSharedPreferences(getApplicationContext().getPackageName(),
                    Context.MODE_PRIVATE);
            boolean alen=shPref.getBoolean("alen",false);//alarm flag, set by RTCAlarmRcv4HpAv and cleared by RTCAlarmRcv4Beep
            // The flag is read once before the loop, so if it is already false no alert plays and
            // the service stops at once.
            while(alen==true) {
                int ringerMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                switch(ringerMode) {
                    // Silent mode gives no alert, but the loop still waits and checks the flag
                    // again.
                    case AudioManager.RINGER_MODE_SILENT: break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        Vibrator vibr=(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                        if(vibr==null || vibr.hasVibrator()==false) break;
                        // One 350 ms pulse per cycle.
                        try {vibr.vibrate(350L);} catch(Exception ignore) {}
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        if(mediaPlayer==null) mediaPlayer=new MediaPlayer();
                        // Reloaded every cycle, so a changed tone or volume applies from the next
                        // alert.
                        ContentValues cfgVals=DbInitializer.loadConfigMap(getApplicationContext());
                        String toneUriStr = cfgVals.getAsString(getApplicationContext().getString(R.string.appCfg_rmdToneUriStr));
                        // With no tone configured, normal mode behaves like silent mode.
                        if(toneUriStr==null || toneUriStr.trim().length()==0) break;
                        int alertVolume=cfgVals.getAsInteger(getApplicationContext().getString(R.string.appCfg_rmdVolume));
                        Uri toneUri=Uri.parse(toneUriStr);

                        // Reset so that the catch block restores only a volume read during this
                        // cycle.
                        savedVolume=-1;
                        try {
                            AudioManager audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
                            // After a successful start this method leaves the saved value in the
                            // static field and does not restore it.
                            savedVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                    alertVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            mediaPlayer.setDataSource(getApplicationContext(), toneUri);
                            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(AlarmAudioService.this));
                            // A synchronous prepare blocks only this worker thread.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } catch(Exception e) {
                            // Restores the volume only if getStreamVolume succeeded before the
                            // failure.
                            if(savedVolume != -1) {
                                ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,savedVolume,
                                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                            }
                        }
                        break;
                }
                long currms=System.currentTimeMillis();
                // Waits at least one period and re-reads the flag after each sleep, so clearing it
                // stops the alerts within about one period (10 s by default). A period of zero or
                // less skips the wait, and alerts repeat back to back until the flag, read again
                // after each cycle, is cleared.
                while(alen== true && System.currentTimeMillis() < currms + period) {
                    // With period 10000, this sleeps 10 s and reads the flag again; the loop
                    // condition then ends the wait, so each cycle lasts about one period.
                    try { Thread.sleep(period);}catch(Exception ign) {}
                    alen=shPref.getBoolean("alen",false);
                }
                alen=shPref.getBoolean("alen",false);
             }
            // Reached only after the flag has been cleared; the service then leaves the foreground.
            releaseWakeLock(getApplicationContext());
            // Stopping triggers onDestroy, whose second release call finds a null lock and does
            // nothing.
            stopSelf();
        }
    }//class PlaybackRunner implements Runnable

}//class AlarmAudioService extends Service
