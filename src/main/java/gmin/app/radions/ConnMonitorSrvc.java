/*
 * This foreground service watches the default network on API 24 and later and restarts the radio
 * player whenever a network becomes available. onStartCommand saves the intent action, posts the
 * foreground notification on channel "CMS" and posts an empty message to ConnMonitorHandler, which
 * runs on the HandlerThread made in onCreate. For the start action the handler checks the current
 * network once and then registers a single static NetworkCallback; for the stop action it calls
 * shutdown. The callback reads the preferences written by BootCompleteReceiver: it plays only
 * while the radio is enabled, and on the first network after a boot it sets the volume through
 * ServiceAudioVol first.
 */
package gmin.app.radions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import gmin.app.radions.weekplan.rmd.ServiceAudioVol;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

public class ConnMonitorSrvc extends Service {
    /**
     * Holds the action of the most recent start. The handler reads it when the message is handled,
     * not when the message was sent.
     */
    public String action;
    public Looper looper;
    public ConnMonitorHandler handler;
    /**
     * Static, so the callback is created and registered at most once while the service runs,
     * however often it is started.
     */
    public static ConnectivityManager.NetworkCallback networkCallback;

    public ConnMonitorSrvc() {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Messages run on this thread, so the network check and the callback registration happen
        // off the main thread.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start(); // Start the thread running the service
        looper = thread.getLooper(); // Get the HandlerThread's Looper and use it for our Handler
        handler = new ConnMonitorHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action are ignored, and this also covers a null intent.
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // it is killed.
        if (intent == null || intent.getAction() == null) return START_NOT_STICKY;
        action=intent.getAction();

        Context appContext=getApplicationContext();
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // does not add a second one, so repeated starts reuse "CMS".
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            String name = appContext.getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("CMS", name, importance);
            channel.setShowBadge(false);
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                channel.setAllowBubbles(false);
            }
            channel.setSound(null, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        // Removing the notification broadcasts "PlayerSrvc:exit" to NotyficationReceiver, which
        // stops RadioService.
        Intent exitIntent = new Intent(appContext, NotyficationReceiver.class);
        exitIntent.setAction("PlayerSrvc:exit");
        PendingIntent pendingExitIntent = PendingIntent.getBroadcast(appContext.getApplicationContext(), 1, exitIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent notIntent = new Intent(appContext, Main1.class);
        // The request code is the current time in milliseconds modulo Integer.MAX_VALUE, so it
        // fits in an int. For example, 1700000000123 gives 1340435346.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext.getApplicationContext(), (int) (System.currentTimeMillis() %Integer.MAX_VALUE), notIntent,PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "CMS");
        builder.setLargeIcon(BitmapFactory.decodeResource( getResources(), R.drawable.ic_stat_radio0));
        builder.setSmallIcon(R.drawable.ic_stat_radio0);
        builder.setContentTitle(appContext.getString(R.string.app_name));
        builder.setContentText(appContext.getString(R.string.app_name));
        builder.setPriority(Notification.PRIORITY_LOW);
        builder.setContentIntent(pendingIntent);
        builder.setDeleteIntent(pendingExitIntent);
        builder.setSound(null, AudioManager.STREAM_NOTIFICATION);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        builder.setAutoCancel(true);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("CMS");
        }
        Notification n = builder.build();
        // Id 8 is shared with notifyNoInternet, so the no-internet notice replaces this
        // notification rather than adding a second one.
        notificationManager.notify(8, n);
        // Callers start this service with startForegroundService, which requires startForeground
        // to be called soon after. An exception here is only printed, and the message below is
        // still posted.
        try {
            startForeground(8, n);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The empty message only wakes the handler; the action it acts on comes from the action
        // field.
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        shutdown();
    }

    /**
     * Called from onDestroy and on the stop action. Quitting the looper ends the handler thread,
     * so later messages are not handled. The network callback is unregistered, and the next start
     * registers a new one.
     */
    public final void shutdown() {
        stopForeground(true);
        if (networkCallback != null) {
            ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
        try {
            Context appContext = getApplicationContext();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
            notificationManager.deleteNotificationChannel("CMS");
        }
        catch(Exception ex){}
        if (looper!=null) looper.quit();
        stopSelf();
    }

    /** Stops the radio player and shows the "no internet connection" notification. */
    public static void notifyNoInternet(ConnMonitorSrvc service, Context appContext) {
        // The stop is sent to PlayerSrvcRadio as an intent action through startForegroundService,
        // the same route the callback uses to restart it.
        Intent stopIntent = new Intent(service.getApplicationContext(), PlayerSrvcRadio.class);
        stopIntent.setAction("PlayerSrvcRdio:stop");
        ContextCompat.startForegroundService(service.getApplicationContext(), stopIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "CMS");
        builder.setSmallIcon(R.drawable.ic_stat_radio0);
        builder.setContentTitle(appContext.getString(R.string.text_NoInternetConnEx));
        builder.setContentText("");
        builder.setOnlyAlertOnce(true);
        // This notice uses high priority and, unlike the service notification, has no delete
        // intent. On API 26 and later the importance of channel "CMS" governs how it is shown.
        builder.setPriority(Notification.PRIORITY_HIGH);
        builder.setCategory(Notification.CATEGORY_CALL);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("CMS");
        }
        Intent notIntent = new Intent(appContext, Main1.class);
        notIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for Main1 across
            // calls instead of creating a new one each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setFullScreenIntent(pendingIntent, true);
        }
        Notification n = builder.build();
        notificationManager.notify(8, n);
    }

    public final class ConnMonitorHandler extends Handler {
        public ConnMonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler dispatches on the action saved by the latest onStartCommand: start sets
            // up monitoring and stop tears it down.
            if (action.equals("ConnMonitorSrvc:start")) {

                // Below API 24 the handler does nothing for the start action, because
                // NetworkStateReceiver handles connectivity on those versions.
                if (Build.VERSION.SDK_INT >= 24) {

                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        // This is an initial one-time check. If there is no active network, or the
                        // active one is not available, the player is stopped and the notice is
                        // shown before any callback fires.
                        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                            notifyNoInternet(ConnMonitorSrvc.this, getApplicationContext());
                        }
                    } else //connectivityManager == null
                        notifyNoInternet(ConnMonitorSrvc.this, getApplicationContext());

                    // The callback is registered only once; later start actions skip registration
                    // until shutdown clears the static field.
                    if (networkCallback==null) {
                        networkCallback = new ConnectivityManager.NetworkCallback() {
                            @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                        // With the radio disabled (0, also the default), the callback returns at
                        // once and leaves the boot flag set.
                        if (0 == pref.getInt(getString(R.string.shPref_radioEnabled), 0)) return;

                        boolean isDeviceReboot=pref.getBoolean(getString(R.string.shPref_deviceBootDetected),false);

                        SharedPreferences.Editor editor = pref.edit();
                        // The boot flag is cleared on the first available network after a boot, so
                        // the volume step below runs once per boot.
                        editor.putBoolean(getString(R.string.shPref_deviceBootDetected),false);
                        editor.commit();

                        if (isDeviceReboot) {

                            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            int audioMaxLevel=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // The fallback boot volume is a quarter of the music stream maximum,
                            // using integer division. For example, a maximum of 15 gives 3, which
                            // is used when no default boot volume is stored.
                            int defLev=audioMaxLevel/4;
                            int bootAudLvl=pref.getInt(getString(R.string.shPref_defaultBootAudioVol),defLev);

                            ContentValues cvPS = ScheduleDao.getCurrentSchedule( getApplicationContext() );
                            long pid = cvPS.getAsLong("pid");
                            long sid = cvPS.getAsLong("sid");

                            // A schedule's volume replaces the boot level only when there is a
                            // current schedule (pid and sid are not -1), its volume flag is 1 and
                            // its volume is above 0.
                            if (pid!=-1 && sid!=-1) {
                                DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
                                ContentValues cv = ScheduleDao.getScheduleValues(sid, getApplicationContext(), helper);
                                helper.close();

                                if ( 1 == cv.getAsInteger(getString(R.string.tc_sch_audioVolEnabled)) )
                                    if (cv.getAsInteger(getString(R.string.tc_sch_audioVol)) > 0)
                                        bootAudLvl = cv.getAsInteger(getString(R.string.tc_sch_audioVol));


                            }
                            // The volume is set through ServiceAudioVol before the player is
                            // restarted below.
                            Intent srvcAudVol = new Intent(getApplicationContext(), ServiceAudioVol.class);
                            srvcAudVol.setAction("AudioVolSrvc:start");
                            srvcAudVol.putExtra("tv", bootAudLvl);
                            srvcAudVol.putExtra("vcd", 120);
                            ContextCompat.startForegroundService(getApplicationContext(), srvcAudVol);

                        }//isDeviceReboot



                        // Every available network restarts the player: a stop is sent, the
                        // callback's thread sleeps for 60 ms, then a start is sent, so playback
                        // reconnects on the new network.
                        Intent playerService = new Intent(getApplicationContext(), PlayerSrvcRadio.class);
                        playerService.setAction("PlayerSrvcRdio:stop");
                        ContextCompat.startForegroundService(getApplicationContext(), playerService);
                        try { Thread.sleep(60); } catch (Exception ex) {}
                        playerService = new Intent(getApplicationContext(), PlayerSrvcRadio.class);
                        playerService.setAction("PlayerSrvcRdio:start");
                        ContextCompat.startForegroundService(getApplicationContext(), playerService);
                    }
                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);

                        // Losing the default network stops the player and shows the notice, just
                        // as onUnavailable does below.
                        notifyNoInternet(ConnMonitorSrvc.this, getApplicationContext());

                    }
                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();

                        notifyNoInternet(ConnMonitorSrvc.this, getApplicationContext());
                    }
                };

                        // registerDefaultNetworkCallback follows the system default network and
                        // calls onAvailable right away if one is connected. This means a start
                        // with a network present restarts the player at once.
                        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        connectivityManager.registerDefaultNetworkCallback(networkCallback);
                    }//networkCallback==null

                }//API >= 24

            } else if (action.equals("ConnMonitorSrvc:stop")) {
                // The stop action also arrives through onStartCommand, so the service notification
                // is posted once before shutdown removes it.
                shutdown();
            }//ConnMonitorSrvc:stop

        }
    }

}//ConnMonitorSrvc
