/*
 * Plays one internet radio stream in a started Android service, driven by the action string of
 * each start intent. onStartCommand creates the notification channel, puts the service in the
 * foreground, and posts the action plus the "db" and "stp" extras as a Message to ServiceHandler,
 * which runs on a HandlerThread made in onCreate. Audio focus callbacks run on that same handler
 * and resume or pause the player through two flags guarded by lock. The player, wake lock and
 * worker threads live in static fields, so every instance sees them. Playback state goes out as a
 * local broadcast to the package name plus ".aps", with an "st" extra: 1 while playing, 0 when
 * stopped, 101 when the stream ended.
 */
package app.radio;

import android.Manifest;
import android.app.AlarmManager;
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
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;

import gmin.app.radions.Main1;
import gmin.app.radions.NotyficationReceiver;
import gmin.app.radions.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.net.URL;
import java.util.Calendar;

/**
 * Most playback state is static and outlives a single service instance, while alarmSet,
 * screenReceiver and the focus flags belong to the instance that set them.
 */
public class RadioService extends Service {

    /**
     * This is a partial wake lock taken by the start action. It is not reference counted and has
     * no timeout, so one release frees it; it is null while no lock is held or the WAKE_LOCK
     * permission is missing.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * It is created on the first refreshTitle call from the stream URL system property and reused
     * afterwards.
     */
    public StreamReader streamReader = null;
    /**
     * ScreenStateReceiver sets this to 1 for screen on and 0 for screen off; this class never
     * reads it.
     */
    public static int screenState = 1;

    /**
     * A null value means no stream has been set up. startStream replaces this field, and
     * stopPlayback releases the player and clears it.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * It runs RadioStartRunnable and is created only on the start path for versions before Android
     * O.
     */
    public static Thread streamThread;
    /**
     * It runs ServiceKeepAliveRunnable and is created by the start action when missing or
     * interrupted.
     */
    public static Thread metadataThread;

    /**
     * It holds the action of the latest start command. The handler reads its action from the
     * message data instead.
     */
    public String action;
    public Looper looper;
    /**
     * This handler is bound to the looper of the HandlerThread made in onCreate, so messages are
     * handled one at a time off the main thread.
     */
    public ServiceHandler handler;

    /**
     * This receiver is registered twice, once for screen on and once for screen off, on the pre-O
     * start path. stopPlayback unregisters it.
     */
    public class ScreenStateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action leaves screenState unchanged.
            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
                screenState = 0;
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
                screenState = 1;
            }
        }
    }
    /**
     * A non-null value means the receiver is currently registered.
     */
    public ScreenStateReceiver screenReceiver = null;
    /**
     * This flag tracks whether this instance scheduled the repeating alarm in setAlarm. A fresh
     * instance starts with false, so its cancel request returns without calling AlarmManager.
     */
    public boolean alarmSet = false;

    /**
     * It holds the wall-clock milliseconds of the last refresh attempt and is shared by all
     * instances.
     */
    public static long lastTitleUpdate = 0;

    // Updates the notification with the current stream title, at most once every 3 seconds
    public static void refreshTitle(RadioService srv, boolean forced)
    {
        // The timestamp is set before fetching, so a failed attempt also blocks retries for 3 s.
        // For example, a call at 1000 ms followed by one at 3500 ms returns early (2500 < 3000),
        // while one at 4000 ms proceeds. The forced flag does not bypass this check.
        if(System.currentTimeMillis() - lastTitleUpdate < 3000)
            return;

        lastTitleUpdate = System.currentTimeMillis();
        try {
            // On the first call the reader is built and forced has no effect. Afterwards, forced
            // triggers a refetch, and metadata that is still null is fetched once more either way.
            if(srv.streamReader == null)
                srv.streamReader = new StreamReader(new URL(System.getProperty("radions.nsStreamUrl", "https://stream.nowyswiat.online/mp3")));
            else if(forced)
                srv.streamReader.fetchMetadata();
            if (srv.streamReader.metadata == null)
                srv.streamReader.fetchMetadata();
            // Only the text before the first hyphen is kept as the station part. For example,
            // "Station X - Song" gives "Station X". A title with no hyphen makes substring throw,
            // the catch below swallows it, and no notification is shown.
            String streamname = srv.streamReader.metadata.containsKey("StreamTitle") == false ? "" : srv.streamReader.metadata.get("StreamTitle");
            if(srv.streamReader.metadata.containsKey("StreamTitle")) {
                streamname = streamname.substring(0, streamname.indexOf("-")).trim();
            }
            String notificationText = "";
            // When the station part starts with the station name resource, only the track name is
            // shown. Otherwise the text reads "station - track".
            if(streamname.startsWith(srv.getString(R.string.text_pname_RadioNS)))
                notificationText = srv.streamReader.getTrackName();
            else
                notificationText = streamname + " - " + srv.streamReader.getTrackName();
            // Texts of three characters or fewer are skipped. For example, an empty station and an
            // empty track give " - ", which has length 3 and is not posted.
            if(notificationText.length() > 3)
                srv.showNotification(srv.getApplicationContext(), srv.getString(R.string.text_pname_RadioNS), notificationText, true);
        }
        catch(Exception ex) {}
    }


    /**
     * This method is static so it can be called without a service instance. The field is cleared
     * only when the lock was held, so a lock that is not held stays referenced.
     */
    public static void releaseWakeLock(Context ctx)
    {
        if(wakeLock != null && wakeLock.isHeld())
        {
            PowerManager.WakeLock lc = wakeLock;
            // From Android M on, release is attempted only while WAKE_LOCK is granted. The field
            // is cleared either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED)
            {
                if(lc != null)
                {
                    try
                    {
                        lc.release();
                    }
                    catch (Exception e){}
                }
            }
            wakeLock = null;
        }
    }

    /**
     * Teardown runs in this order: unregister the screen receiver, release the player, interrupt
     * both threads, delete the channel, broadcast st=0, cancel the repeating alarm, release the
     * wake lock and stop the service. Each step checks for null or catches its exception, so
     * repeated calls from stop, exit, completion and onDestroy are tolerated.
     */
    public final void stopPlayback(Context context)
    {
        if(screenReceiver != null)
        {
            try {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }catch(Exception ex){}
        }

        try
        {
            if(mediaPlayer != null)
            {
                // The player is stopped only while playing but released in every case.
                if (isMediaPlaying())
                    mediaPlayer.stop();
                mediaPlayer.release();
            }
        }
        catch(Exception ex){}
        // The field is cleared even when stop or release threw.
        mediaPlayer = null;

        try{
            if(metadataThread != null)
                metadataThread.interrupt();
        }catch(Exception ex){}
        metadataThread = null;

        // A null thread throws inside the try, and the catch ignores it.
        try{streamThread.interrupt();}catch(Exception ex){}
        streamThread = null;

        try {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Deleting the channel also removes the notification posted on it. The next start
            // command creates the channel again.
            notificationManager.deleteNotificationChannel("PLR-NS-2");
        }
        catch(Exception ex){}

        Intent avm = new Intent(getApplicationContext().getPackageName() + ".aps");
        avm.putExtra("st", 0);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(avm);

        // This cancels the restart alarm only if this instance set it.
        setAlarm(getApplicationContext(), true);

        releaseWakeLock(getApplicationContext());
        stopSelf();
    }

    /**
     * It builds the player notification and posts it under id 8, then promotes the service to the
     * foreground with the same id. This replaces the notification posted by onStartCommand.
     * keepPlaying selects the playing icon. It is called by refreshTitle, the pause action and the
     * prepared callback.
     */
    public final void showNotification(Context context, String title, String content, boolean keepPlaying)
    {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Intent notificationIntent = new Intent(context.getApplicationContext(), Main1.class);
        notificationIntent.putExtra("tt", "cxxxx");
        notificationIntent.putExtra("bd", "text");

        Calendar now = Calendar.getInstance();
        // The request code is minute times 100 plus second, in the range 0 to 5959. For example,
        // 12:34:56 gives 3456. With FLAG_UPDATE_CURRENT, a later call in the same
        // minute-and-second slot updates that earlier PendingIntent.
        int reqid = now.get(Calendar.MINUTE)*100 + now.get(Calendar.SECOND);
        PendingIntent pn = TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(notificationIntent)
                .getPendingIntent(reqid, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon_id = R.drawable.ic_stat_radio0;
        if(keepPlaying)
            icon_id = R.drawable.stat_sys_radio;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PLR-NS-2");
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon_id));
        builder.setSmallIcon(icon_id);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(pn);
        builder.setSound(null, AudioManager.STREAM_NOTIFICATION);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setCategory(Notification.CATEGORY_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("PLR-NS-2");
        }
        // The notification is posted before startForeground, so it still appears when
        // startForeground throws and the exception is only printed.
        notificationManager.notify(8, builder.build());
        try {
            startForeground(8, builder.build());
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start();

        looper = thread.getLooper();
        // All handler messages, and the focus callbacks registered with this handler, run one
        // after another on this thread.
        handler = new ServiceHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service. Nothing is posted,
        // so playback does not resume on its own.
        if(intent == null)
            return START_STICKY;
        if(intent.getAction() == null)
            return START_STICKY;

        // The action is also carried in the message, so each message runs its own command.
        action = intent.getAction();

        Context context = getApplicationContext();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The channel is created on every start command with its sound turned off. Creating a
        // channel that already exists does not reset the user's settings for it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel(
                    "PLR-NS-2",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                channel.setAllowBubbles(false);
            channel.setSound(null,
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build());
            notificationManager.createNotificationChannel(channel);
        }
        Intent notyficationReceiver = new Intent(context, NotyficationReceiver.class);
        notyficationReceiver.setAction("PlayerSrvc:exit");
        PendingIntent.getBroadcast(context.getApplicationContext(), 1, notyficationReceiver, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent notificationIntent = new Intent(context.getApplicationContext(), Main1.class);
        notificationIntent.putExtra("tt", "cxxxx");
        notificationIntent.putExtra("bd", "text");
        Calendar now = Calendar.getInstance();
        int reqid = now.get(Calendar.MINUTE)*100 + now.get(Calendar.SECOND);
        PendingIntent pn =
                TaskStackBuilder.create(context).addNextIntentWithParentStack(notificationIntent).getPendingIntent(reqid, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon_id = R.drawable.ic_stat_radio0;
        // The icon and the text reflect whether the player is playing at the moment the command
        // arrives.
        if(mediaPlayer != null && isMediaPlaying())
            icon_id = R.drawable.stat_sys_radio;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PLR-NS-2");
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), icon_id));
        builder.setSmallIcon(icon_id);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(pn);
        builder.setSound(null, AudioManager.STREAM_NOTIFICATION);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setCategory(Notification.CATEGORY_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("PLR-NS-2");
        }

        String status = context.getString(R.string.app_name);
        if(mediaPlayer != null && isMediaPlaying())
            status = context.getString(R.string.text_pname_RadioNS);
        builder.setContentText(status);

        // The notification is posted and the service promoted here, before the message is handled,
        // so the service is in the foreground as soon as the start command arrives.
        notificationManager.notify(8, builder.build());
        try {
            startForeground(8, builder.build());
        }catch(Exception ex){ex.printStackTrace();}

        // arg2 is the "db" extra, or -1 when absent. arg1 keeps the obtained message's default of
        // 0 unless "stp" is present, so a seek without "stp" goes to position 0 and a stop calls
        // stopSelf(0).
        Message msg = handler.obtainMessage();
        msg.getData().putString("action", action);
        msg.arg2 = intent.getIntExtra("db", -1);
        if(intent.hasExtra("stp"))
            msg.arg1 = intent.getIntExtra("stp", -1);

        handler.sendMessage(msg);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopPlayback(getApplicationContext());
    }

    public final boolean isMediaPlaying()
    {
        boolean playing = false;
        try{if(mediaPlayer != null) playing = mediaPlayer.isPlaying();}catch(Exception ex){}
        return playing;
    }

    /**
     * These callbacks run on the service handler's thread, where the start command runs too.
     */
    public AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        // The listener is registered with the service handler, so these cases run in order with
        // the start command's messages.
        @Override public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // Playback resumes only after a delayed grant or a transient loss. After a
                    // permanent loss both flags are cleared, so a later gain does not restart
                    // playback. After a delayed grant there is no player yet.
                    if (focusDelayed || pausedByFocusLoss) {
                        synchronized(lock) {
                            focusDelayed = false;
                            pausedByFocusLoss = false;
                        }
                        if(mediaPlayer == null)
                            startStream();
                        else if(! isMediaPlaying())
                            mediaPlayer.start();
                    }
                    break;

                // A permanent loss pauses playback but keeps the player. With both flags cleared,
                // only a new start action resumes playback.
                case AudioManager.AUDIOFOCUS_LOSS:
                    synchronized(lock) {
                        pausedByFocusLoss = false;
                        focusDelayed = false;
                    }
                    if(mediaPlayer != null && isMediaPlaying()) mediaPlayer.pause();
                    break;

                // A transient loss marks the pause so that the next AUDIOFOCUS_GAIN calls
                // mediaPlayer.start on the kept player.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    synchronized(lock) {
                        pausedByFocusLoss = true;
                        focusDelayed = false;
                    }
                    if(mediaPlayer != null && isMediaPlaying()) mediaPlayer.pause();
                    break;
                default: break;
            }
        }
    };

    /**
     * This lock guards focusDelayed and pausedByFocusLoss. The GAIN case reads them before taking
     * the lock.
     */
    public final Object lock = new Object();
    public boolean focusDelayed = false;
    public boolean pausedByFocusLoss = false;

    /**
     * It dispatches on the action string carried in the message data. Unknown actions do nothing.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String action = msg.getData().getString("action");

            if(action == null)
                return;

            else if(action.equals("PlayerSrvc:gst")) {
                Intent avm = new Intent(getApplicationContext().getPackageName() + ".aps");
                if(mediaPlayer != null && isMediaPlaying()){
                    avm.putExtra("st", 1);
                    refreshTitle(RadioService.this, false);
                }
                else
                    avm.putExtra("st", 0);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(avm);
                // This condition governs only the try block, so the channel is deleted only while
                // not playing.
                if(mediaPlayer == null || ! isMediaPlaying())
                try {
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
                    notificationManager.deleteNotificationChannel("PLR-NS-2");
                }
                catch(Exception ex){}

                SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // getInt defaults to 0, so an absent preference also releases the wake lock and
                // stops the service.
                if(shPref.getInt(getString(R.string.shPref_radioEnabled), 0) == 0)
                {
                    releaseWakeLock(getApplicationContext());
                    stopSelf();
                    return;
                }

            } else if(action.equals("PlayerSrvc:start")) {
                int db = msg.arg2;
                SharedPreferences shPref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                // Any "db" extra enables the volume step, and its value is not used beyond this
                // check. The fallback is 30% of the maximum: with a maximum of 15, (int)(0.3 * 15)
                // gives 4. A stored preference overrides that.
                if(db != -1)
                {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int p = (int)(0.3f* am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

                    p = shPref.getInt(getString(R.string.shPref_defaultAudioVol), p);
                    // The stored value is a stream volume step, as Main1's volume bar stores it.
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, p,  AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
                Context context = getApplicationContext();
                // A new lock is taken only when none is held. A failed acquire leaves the field
                // null.
                if(wakeLock == null || ! wakeLock.isHeld()) {
                    PowerManager.WakeLock lc = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                        lc = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "rns:uULKt6H9a");
                        if (lc != null) {
                            try {
                                lc.setReferenceCounted(false);
                                lc.acquire();
                            }
                            catch (Exception e){ lc=null; }
                        }
                    }
                    wakeLock = lc;
                }

                // This raises the priority of the handler thread itself, so later messages and
                // focus callbacks also run at urgent-audio priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                // From Android O on, playback starts only through an audio focus request. Older
                // versions start or resume directly without asking for focus.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    Context contx = getApplicationContext();
                    AudioManager am = (AudioManager)contx.getSystemService(AUDIO_SERVICE);
                    AudioAttributes aa = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build();
                    AudioFocusRequest afr =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                                    .setAudioAttributes(aa)
                                    .setAcceptsDelayedFocusGain(true)
                                    .setOnAudioFocusChangeListener(focusListener, handler)
                                    .build();
                    // A delayed grant only sets focusDelayed, and the later gain calls startStream.
                    int res = am.requestAudioFocus(afr);

                    // The result is handled under the lock, so focusDelayed is set before any
                    // focus callback on this handler can check it. A failed request starts
                    // nothing, but the metadata thread below is still started.
                    synchronized(lock) {
                        switch (res) {
                            case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                                break;
                            case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                                startStream();
                                break;
                            case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                                focusDelayed = true;
                                break;
                        }
                    }
                }
                else
                {
                    // A paused player is resumed in place and st=1 is broadcast. Without a player,
                    // RadioStartRunnable takes over on a new thread.
                    if (mediaPlayer != null)
                    {
                        try {
                            if (!isMediaPlaying()) {
                                mediaPlayer.start();
                                Intent avm = new Intent(getApplicationContext().getPackageName() + ".aps");
                                avm.putExtra("st", 1);
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(avm);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    else
                    {
                        streamThread = new Thread(new RadioStartRunnable(RadioService.this));
                        streamThread.start();

                        // The receiver is registered only once, while screenReceiver is null.
                        if(screenReceiver == null)
                        {
                            screenReceiver = new ScreenStateReceiver();
                            IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                            registerReceiver(screenReceiver, screenStateFilter);
                            screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
                            registerReceiver(screenReceiver, screenStateFilter);
                        }
                    }

                    // The repeating restart alarm is scheduled only on this pre-O path.
                    setAlarm(getApplicationContext(), false);
                }
                // A new thread is built only when the field is null or interrupted. Starting a
                // thread that is already running throws, the exception is printed, and that thread
                // is left as it is.
                if(metadataThread == null || metadataThread.isInterrupted())
                    metadataThread = new Thread(new ServiceKeepAliveRunnable(RadioService.this));
                try {
                    metadataThread.start();
                }catch(Exception ex){ex.printStackTrace();}
            } else if (action.equals("PlayerSrvc:stop")) {
                stopPlayback(getApplicationContext());
                // stopPlayback has already called stopSelf(), so this call with the "stp" id or 0
                // follows it.
                stopSelf(msg.arg1);
            } else if (action.equals("PlayerSrvc:pause")) {
                // The player is only paused and kept. On the pre-O path a later start resumes it,
                // while from Android O on a granted start calls startStream, which replaces it.
                if(mediaPlayer != null && isMediaPlaying())
                {
                    mediaPlayer.pause();
                    showNotification(getApplicationContext(), getString(R.string.text_RadioIsOFF), getString(R.string.text_RadioIsOFF), false);
                }
            } else if (action.equals("PlayerSrvc:seek")) {
                // The position comes from the "stp" extra in milliseconds. A negative value
                // returns, and an absent extra means 0.
                int position = msg.arg1;

                if(position < 0)
                    return;

                if(mediaPlayer != null) {
                    mediaPlayer.seekTo(position);

                    // Playback starts after the seek even if the player was paused before.
                    mediaPlayer.start();
                    Intent avm = new Intent(getApplicationContext().getPackageName() + ".aps");
                    avm.putExtra("st", 1);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(avm);
                }
            } else if (action.equals("PlayerSrvc:exit")) {

                // The notification and channel are removed first, so the exit does not leave the
                // notification showing while the rest tears down.
                try {
                    Context context = getApplicationContext();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                    notificationManager.cancel(8);
                    notificationManager.deleteNotificationChannel("PLR-NS-2");
                }
                catch(Exception ex){}

                try{
                    // Only a playing player is stopped here; stopPlayback below releases any other.
                    if(mediaPlayer != null && isMediaPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                }catch(Exception ex)
                {}
                try{
                    if(streamThread != null) {
                        streamThread.interrupt();
                        streamThread = null;
                    }
                }catch(Exception ex){}
                // Releases the wake lock, cancels the restart alarm and stops the service.
                stopPlayback(getApplicationContext());
            }
        }
    }

    /**
     * off cancels a set alarm, and a cancel request while unset returns at once. A start while the
     * alarm is set keeps it.
     */
    public final void setAlarm(Context context, boolean off)
    {
        AlarmManager am = (AlarmManager) (context.getApplicationContext()).getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, NotyficationReceiver.class);
        i.setAction("rwup");
        i.putExtra("ssi", "PlayerSrvc:start");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if(off)
        {
            if(! alarmSet)
                return;
            am.cancel(pi);
            alarmSet = false;
        }
        else if(! alarmSet)
        {
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+12000, 3000, pi);
            alarmSet = true;
        }
    }

    /**
     * It builds a fresh player for the stream URL from the system property and prepares it
     * asynchronously. The prepared callback starts playback, broadcasts st=1 and shows the playing
     * notification. It is called on a granted focus request and on a gain that finds no player.
     */
    public final void startStream()
    {
        try {
            String streamUrl = System.getProperty("radions.nsStreamUrl", "https://stream.nowyswiat.online/mp3");
            Uri uri = Uri.parse(streamUrl);

            try {
                // A playing player is stopped, and any player is released before the field is
                // replaced.
                if(mediaPlayer != null) {
                    if(isMediaPlaying()) mediaPlayer.stop();
                    mediaPlayer.release();
                }
            }catch(Exception ex){}
            mediaPlayer = new MediaPlayer();
            try {
                // A failed setDataSource is ignored. prepareAsync then throws, the outer catch
                // prints the exception, and the unprepared player stays in the field until the
                // next release.
                mediaPlayer.setDataSource(getApplicationContext(), uri);
            }catch (Exception ex) { }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                }catch(Exception ex){}
            } else {
                mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer1) {
                    // It checks the field rather than the callback argument, so a player cleared
                    // by stopPlayback before preparation finished is not started.
                    if (mediaPlayer == null)
                        return;

                    mediaPlayer.start();
                    // wait up to 5 seconds for playback to actually begin
                    long t = System.currentTimeMillis();
                    while (!isMediaPlaying()) {
                        if (System.currentTimeMillis() - t >= 5000)
                            break;
                    }

                    // After waiting for playback to report as started, it pauses another 400 ms
                    // before announcing playback.
                    try{Thread.sleep(400);}catch(Exception ex){}

                    Intent avm = new Intent(getApplicationContext().getPackageName() + ".aps");
                    avm.putExtra("st", 1);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(avm);
                    showNotification(getApplicationContext(), getApplicationContext().getString(R.string.app_name), getString(R.string.text_pname_RadioNS), true);
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    // Returning false makes MediaPlayer call the completion listener, so a stream
                    // error takes the same restart path as a normal end.
                    return false;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    // st=101 tells listeners that the stream ended and a restart is coming.
                    Intent avm = new Intent(getApplicationContext().getPackageName() + ".aps");
                    avm.putExtra("st", 101);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(avm);

                    // schedule a restart of the stream in 2 seconds
                    Intent playerReceiver = new Intent(getApplicationContext(), RadioService.class);
                    playerReceiver.setAction("PlayerSrvc:start");
                    // This PendingIntent targets the service with request code 1. It is separate
                    // from setAlarm's broadcast with code 0, so the stopPlayback call below does
                    // not cancel it.
                    PendingIntent i = PendingIntent.getService(getApplicationContext(), 1, playerReceiver, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

                    // An elapsed-time alarm 2000 ms ahead uses the most exact call each version
                    // offers. ELAPSED_REALTIME does not wake a sleeping device, so the restart may
                    // wait until the device wakes.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, i);
                        else
                            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, i);
                    else
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, i);

                    // Teardown runs after the restart is scheduled, so the delayed start action
                    // arrives to find no player and builds a new one.
                    stopPlayback(getApplicationContext());
                }
            });

            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
