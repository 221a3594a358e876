/*
 * Runs a gradual music-volume change as a foreground service. Each start command stores its action
 * and the "tv" and "vcd" extras in fields, posts notification 9, and queues a message.
 * ServiceHandler then reads the stored action on a background HandlerThread. A start action mutes
 * music, registers a screen receiver, takes a partial wake lock, requests audio focus on Android
 * 8+ and launches an AudioVolRunnable thread given this service; stop tears that down and ends the
 * service. Focus changes arrive on the main thread and update two flags guarded by focusLock.
 */
package gmin.app.radions.weekplan.rmd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.radions.Main1;
import gmin.app.radions.R;

import support.AudioVolRunnable;

public class ServiceAudioVol extends Service {

    /**
     * Static, so one volume thread is tracked across service instances; while it is alive, a
     * repeated start does nothing.
     */
    public static Thread volumeThread;
    /**
     * Static partial wake lock, taken by the start action and released in shutDownAndStop.
     */
    public static PowerManager.WakeLock wakeLock;
    public Looper looper;
    public ServiceHandler serviceHandler;
    /**
     * Action of the latest start command. The handler reads it when its message runs, so a newer
     * command can replace it before an older message is handled.
     */
    public String action;
    /**
     * Taken from the "tv" extra, or -1 when absent; also used as the notification's progress
     * maximum.
     */
    public int targetVolume;
    public int volumeChangeDelay;

    public AudioManager audioManager;
    public ScreenStateReceiver screenReceiver = null;
    public final Object focusLock = new Object();
    /**
     * Built with the constructing thread's looper, which is the main thread for a service; focus
     * callbacks are delivered through it.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Set when a focus request is granted later rather than at once; a full gain or a full loss
     * clears both flags.
     */
    public boolean hasTransientFocus = false;
    public boolean lostTransientFocus = false;

    /**
     * Undoes the start action: it cancels notification 9, unregisters the screen receiver,
     * interrupts the volume thread, releases the wake lock under the same permission check used to
     * take it, and asks the service to stop. Each step tolerates having nothing to undo, so the
     * method can run from both the stop action and onDestroy.
     */
    public final void shutDownAndStop(Context ctx) {
        try {NotificationManagerCompat.from(ctx).cancel(9);} catch (Exception ignored) {}

        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            } catch (Exception ignored) {}
        }

        // A null thread throws here and the exception is ignored, so a second call still
        // completes.
        try {volumeThread.interrupt();} catch (Exception ignored) {}
        volumeThread = null;

        Context ContextAppl = getApplicationContext();

        if (wakeLock != null && wakeLock.isHeld()) {
            PowerManager.WakeLock wl = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextAppl.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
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

        stopSelf();
    }

    @Override
    public void onDestroy() {

        // Runs the full teardown even when the service is stopped without a stop action.
        shutDownAndStop(getApplicationContext());

        Context ctx = getApplicationContext();
        NotificationManagerCompat notMan = NotificationManagerCompat.from(ctx);

        // The channel is removed along with the service; the next onStartCommand on Android 8+
        // recreates it.
        notMan.deleteNotificationChannel("SAVL");
        // quitSafely lets messages that are already due finish and then ends the handler thread;
        // messages dated later are dropped.
        looper.quitSafely();
    }


    // Runs the start/stop/exit actions on the service's handler thread
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Works from the current action field; the message itself carries no data.
         */
        @Override
        public void handleMessage(Message msg) {

            if (action == null) {return;}

            if (action.equals("AudioVolSrvc:start")) {

                // A start while the volume thread is still running is ignored, so two ramps never
                // run at once.
                if (volumeThread != null && volumeThread.isAlive()) {return;}

                //// Mute the music stream
                AudioManager audioManager = (AudioManager) ServiceAudioVol.this.getSystemService(Context.AUDIO_SERVICE);
                // Music is set to 0 before the volume thread starts; the flag removes any sound or
                // vibration queued for the change.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

                ////Init screen on/off broadcast receiver
                if (screenReceiver == null) {
                    // Registered with two separate filters; the null check keeps a later start on
                    // the same instance from registering it again.
                    screenReceiver = new ScreenStateReceiver();
                    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                    ServiceAudioVol.this.registerReceiver(screenReceiver, filter);
                    filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                    ServiceAudioVol.this.registerReceiver(screenReceiver, filter);
                }

                //Acquisition WakeLock
                Context ContextAppl = getApplicationContext();
                // Same acquisition pattern as ServiceAVtask.acquireWakeLock, but with its own tag
                // and static field, so each service takes and releases its own lock.
                if (wakeLock == null || !wakeLock.isHeld()) {
                    PowerManager.WakeLock wl = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextAppl.checkSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
                        wl = ((PowerManager) ContextAppl.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "savl:nK9f3tH9v");
                        if (wl != null) {
                            try {
                                wl.setReferenceCounted(false);
                                wl.acquire();
                            } catch (Exception e) {
                                wl = null;
                            }
                        }
                    }
                    wakeLock = wl;
                }

                // Start volume thread for gradual change
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                Context applicationContext = getApplicationContext();

                // Focus is requested only on Android 8+; older versions go straight to the volume
                // thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    ServiceAudioVol.this.audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
                    final AudioAttributes myAudioAttributes = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

                    AudioFocusRequest afr = (new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN))
                            .setAudioAttributes(myAudioAttributes)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(focusChangeListener, mainHandler)
                            .build();

                    int res = ServiceAudioVol.this.audioManager.requestAudioFocus(afr);
                    synchronized (focusLock) {
                        // Failed and granted results leave both flags as they are; only a delayed
                        // result sets hasTransientFocus, which the later gain callback clears.
                        switch (res) {
                            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                                break;
                            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                                break;
                            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                                hasTransientFocus = true;
                                break;
                        }
                    }
                }
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);


                // The runnable receives this service instance and, through it, the fields set by
                // onStartCommand.
                volumeThread = new Thread(new AudioVolRunnable(ServiceAudioVol.this));
                volumeThread.start();

            } else if (ServiceAudioVol.this.action.equals("AudioVolSrvc:stop")) {
                shutDownAndStop(getApplicationContext());
                stopSelf();
            } else if (ServiceAudioVol.this.action.equals("AudioVolSrvc:exit")) {
                // Exit only cancels the notice and interrupts the volume thread. The receiver,
                // wake lock and service remain until a stop action or onDestroy.
                try {
                    Context ctx = getApplicationContext();
                    NotificationManagerCompat.from(ctx).cancel(9);
                } catch (Exception ignored) {}
                try { if (volumeThread != null) {volumeThread.interrupt(); volumeThread = null;}
                } catch (Exception ignored) {}
            }
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {

        // Start up the thread running the service, so the work doesn't block the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(looper);

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents without an action are ignored and nothing is posted; START_NOT_STICKY means the
        // system does not recreate the service after killing it unless new starts are pending.
        if (intent == null || intent.getAction() == null) {return START_NOT_STICKY;}

        action = intent.getAction();
        targetVolume = intent.getIntExtra("tv", -1);
        volumeChangeDelay = intent.getIntExtra("vcd", -1);

        Context ctx = getApplicationContext();
        final NotificationManagerCompat notMan = NotificationManagerCompat.from(ctx);

        // The channel is silent and shows no badge; on Android 10+ bubbles are also turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//{ NC
            final String NotyChId = "SAVL";
            final String NotyChNm = ctx.getString(R.string.app_name);

            final NotificationChannel channel = new NotificationChannel(NotyChId, NotyChNm, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {channel.setAllowBubbles(false);}

            channel.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

            NotificationManagerCompat.from(ctx).createNotificationChannel(channel);
        } //} NC


        //{ Intent & Nofific-build

        final Intent IntentMain = new Intent(ctx.getApplicationContext(), Main1.class);
        // Tapping the notice opens Main1 with its parent stack; FLAG_IMMUTABLE is required for
        // PendingIntents on Android 12 and later.
        final PendingIntent DftPendingIntent = TaskStackBuilder.create(ctx)
                .addNextIntentWithParentStack(IntentMain)
                .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder NotyBuild = new NotificationCompat.Builder(ctx, "SAVL");

        NotyBuild.setLargeIcon(BitmapFactory.decodeResource(ServiceAudioVol.this.getResources(), R.drawable.app_ico));
        NotyBuild.setSmallIcon(R.drawable.vol_noty_ico);
        NotyBuild.setContentTitle(ctx.getString(R.string.app_name));
        // This text is replaced by the app name further down, so the notice shows the app name
        // with a progress bar at 0 of targetVolume.
        NotyBuild.setContentText(ctx.getString(R.string.text_audioVolume) + " 0%");
        NotyBuild.setPriority(NotificationCompat.PRIORITY_LOW);
        NotyBuild.setContentIntent(DftPendingIntent);
        NotyBuild.setSound(null, AudioManager.STREAM_NOTIFICATION);

        NotyBuild.setOngoing(false);
        NotyBuild.setOnlyAlertOnce(true);
        NotyBuild.setCategory(NotificationCompat.CATEGORY_SERVICE);
        NotyBuild.setAutoCancel(true);

        // Progress bar up to the target volume
        NotyBuild.setProgress(targetVolume, 0, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotyBuild.setChannelId("SAVL");
        }


        NotyBuild.setContentText(ctx.getString(R.string.app_name));
        //} Intent & Nofific-build

        Notification noty = NotyBuild.build();

        // Posted directly and then promoted with startForeground under the same id 9, so the
        // notice stays visible even if startForeground throws.
        notMan.notify(9, noty);
        try {startForeground(9, noty);}
        catch (Exception e) {
            e.printStackTrace();}

        // An empty message; the handler takes its work from the action field.
        Message msg = serviceHandler.obtainMessage();
        serviceHandler.sendMessage(msg);

        return START_NOT_STICKY;
    }


    public class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Both screen actions reach an empty branch, so the receiver does not affect the ramp.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)
            || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Screen state changes are not acted upon.
            }
        }
    }

    public AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Full gain clears both flags and then falls through to the next case's break;
            // transient gains change nothing. Loss clears both flags, and transient loss sets
            // lostTransientFocus. Any other value, such as a transient loss where ducking is
            // allowed, leaves the flags as they are.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (hasTransientFocus || lostTransientFocus) {
                        synchronized (focusLock) {
                            hasTransientFocus = lostTransientFocus = false;
                        }
                    }
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    synchronized (focusLock) {
                        lostTransientFocus = hasTransientFocus = false;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    synchronized (focusLock) {
                        lostTransientFocus = true;
                        hasTransientFocus = false;
                    }
                    break;
            }
        }
    };
}
