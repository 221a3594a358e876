/*
 * Runs radio playback as a started service. Each start command builds the notification, puts the
 * service in the foreground, then hands its action and extras to one handler thread as a Message,
 * so commands run one at a time in arrival order. The handler can start or resume an
 * FFmpegMediaPlayer through a PlaybackTask thread, and can pause, seek or stop it. It reports
 * state by a local broadcast to the package name plus ".aps". A static partial wake lock is taken
 * on start and freed through releaseWakeLock. onCreate must run before onStartCommand, because it
 * creates the handler that every command is posted to.
 */
package gmin.app.radions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.util.Calendar;

import app.radio.PlaybackTask;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import wseemann.media.FFmpegMediaPlayer;

public class PlayerSrvcMms extends Service
{
    /**
     * Looper of the handler thread made in onCreate; onDestroy quits it.
     */
    public Looper looper;
    public PlaybackHandler handler;


    /**
     * Handles commands on the handler thread. The action string picks one branch, and an unknown
     * action passes through every test without effect.
     */
    public final class PlaybackHandler extends Handler
    {
        public PlaybackHandler( Looper l )
        {
            super(l);
        }

        @Override
        public void handleMessage( Message message )
        {
            // Each message carries the action of the start command that sent it.
            String action = message.getData().getString( "action" );
            // onStartCommand always puts an action, so this only guards messages posted some other
            // way.
            if ( action == null ) return;


            // State query: broadcasts st 11 if the player is playing and 10 otherwise. It drops
            // notification 8 when nothing plays, and ends the service when the radio-enabled
            // preference is 0.
            if ( action.equals( "PlayerSrvcMms:gst" ) )
            {
                Intent i = new Intent( getApplicationContext().getPackageName() + ".aps" );
                if ( mediaPlayer != null && isPlaying() ) i.putExtra( "st", 11 );
                else i.putExtra( "st", 10 );

                LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(i);

                if ( mediaPlayer == null || !isPlaying() )
                    try
                    {
                        Context c = getApplicationContext();
                        NotificationManagerCompat.from(c).cancel( 8 );
                    }
                    catch (Exception e) { }

                SharedPreferences sh_Pref = getSharedPreferences( getPackageName(), Context.MODE_PRIVATE );
                // A missing preference reads as 0, which counts as disabled and stops the service
                // below.
                int mR = sh_Pref.getInt( getString(R.string.shPref_radioEnabled), 0) ;

                if ( mR == 0 )
                {
                    // The lock is freed before stopSelf so a disabled radio leaves no lock held.
                    PlayerSrvcMms.releaseWakeLock( getApplicationContext() );
                    stopSelf();
                }
            }


            else if ( action.equals( "PlayerSrvcMms:start" ) )
            {
                // Marks that a command arrived; onDestroy reads this flag to decide whether to
                // delete the notification channel.
                active = true;

                PlayerSrvcMms mms1 = PlayerSrvcMms.this;

                // arg2 holds the db extra, or -1 when there is none. Any other value only triggers
                // applying the stored volume preference; the db value itself is not applied.
                int dbVolume = message.arg2;
                // Holds the url and snm extras when the intent had them; it is read only when a
                // new PlaybackTask is created below.
                ContentValues rParms = (ContentValues) message.obj;
                SharedPreferences prefs = mms1.getSharedPreferences ( mms1.getPackageName(),  Context.MODE_PRIVATE  );
                if ( dbVolume != -1 )
                {
                    // With a maximum of 15 steps and no stored value, the default is
                    // (int)(15*0.30f) = 4.
                    AudioManager audioManager = (AudioManager) mms1.getSystemService( AUDIO_SERVICE );
                    // The stored value is a stream volume step, as Main1's volume bar stores it;
                    // 30% of the maximum when none is stored.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  prefs.getInt( mms1.getString( R.string.shPref_defaultAudioVol), (int)(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.30f) ) ,  AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );
                }


                {
                    Context c = getApplicationContext();

                    // A lock that is already held is kept, so repeated start commands do not stack
                    // acquisitions.
                    if ( PlayerSrvcMms.wakeLock == null || !PlayerSrvcMms.wakeLock.isHeld() )
                    {
                        PowerManager.WakeLock wL = null;

                        // Below API 23 there is no runtime check. Otherwise the lock is created
                        // only when WAKE_LOCK is granted, and wakeLock ends up null when it is
                        // not.
                        if ( android.os.Build.VERSION.SDK_INT < 23 || c.checkSelfPermission( Manifest.permission.WAKE_LOCK ) == PackageManager.PERMISSION_GRANTED )
                        {
                            android.os.PowerManager pW = (android.os.PowerManager) c.getSystemService( Context.POWER_SERVICE );
                            wL = pW.newWakeLock( android.os.PowerManager.PARTIAL_WAKE_LOCK, "rns:4L3KRt9a" );
                            if (wL != null)
                            {
                                try
                                {
                                    // Not reference counted, so the single release in
                                    // releaseWakeLock frees it however often it was acquired.
                                    // acquire has no timeout, so the lock stays until that
                                    // release.
                                    wL.setReferenceCounted(false);
                                    wL.acquire();
                                }
                                catch (Exception e) { wL = null; }
                            }
                        }


                        // Null is stored when the lock could not be made or acquire threw, so
                        // later isHeld checks see no lock.
                        PlayerSrvcMms.wakeLock = wL;
                    }
                }

                // Raises the priority of the handler thread itself, which keeps it for every later
                // command.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // If a playback thread and a player exist but are not playing, start resumes that
                // player instead of opening the url in rParms.
                if ( mms1.playerThread != null && mms1.mediaPlayer != null && !mms1.isPlaying() )
                {
                    // st 11 is broadcast only when start did not throw.
                    try { mms1.mediaPlayer.start();

                        Intent i = new Intent( mms1.getApplicationContext().getPackageName() + ".aps" );
                        i.putExtra( "st", 11 );
                        LocalBroadcastManager.getInstance( mms1.getApplicationContext() ).sendBroadcast(i);
                    } catch (Exception e) { }
                }

                else
                {
                    // A playing player is paused and given 100 ms before its thread is
                    // interrupted.
                    if ( mms1.mediaPlayer != null && mms1.mediaPlayer.isPlaying() )
                    {
                        mms1.mediaPlayer.pause();
                        try { Thread.sleep(100); } catch (Exception e) {}
                    }

                    if ( mms1.playerThread != null && mms1.playerThread.isAlive() )
                    {
                        mms1.playerThread.interrupt();

                        // wait up to 2 s for the previous playback thread to end
                        long ms = System.currentTimeMillis();
                        while ( mms1.playerThread.isAlive() && System.currentTimeMillis() - ms < 2000 ) { }
                        // The reference is dropped even if the old thread is still alive after the
                        // 2 s wait, and a new thread takes its place.
                        mms1.playerThread = null;
                    }

                    // PlaybackTask receives this service and the url/snm values.
                    mms1.playerThread = new Thread( new PlaybackTask( mms1 , rParms ) );
                    mms1.playerThread.start();
                }
            }


            else if ( !action.equals( "PlayerSrvcMms:rtc" ) )
            {
                if ( action.equals( "PlayerSrvcMms:stop" ) )
                {
                    // stopPlayback releases the player, interrupts the thread and frees the wake
                    // lock before the service ends.
                    active = true;
                    stopPlayback( getApplicationContext() );
                    stopSelf();
                }
                else
                {
                    if ( action.equals( "PlayerSrvcMms:pause" ) )
                    {
                        // Pause acts only on a playing player and leaves the wake lock and the
                        // playback thread in place, so a later start resumes through the resume
                        // branch above.
                        if ( mediaPlayer != null && isPlaying() )
                        {
                            mediaPlayer.pause();
                            // The text_RadioIsOFF string is used as both title and text, with the
                            // idle icon.
                            showNotification( getApplicationContext(), getString(R.string.text_RadioIsOFF), getString(R.string.text_RadioIsOFF), false );
                        }

                    }
                    else
                    {
                        if ( action.equals( "PlayerSrvcMms:seek" ) )
                        {
                            // arg1 holds the rid extra. An obtained Message starts with arg1 at 0,
                            // so a seek without rid goes to position 0.
                            int h = message.arg1;

                            // A negative position, such as the -1 default of rid, is ignored.
                            if ( h < 0 ) return;

                            if ( mediaPlayer != null )
                            {
                                // Seeking also starts playback and reports st 11, even when the
                                // player was paused.
                                mediaPlayer.seekTo(h);
                                mediaPlayer.start();

                                Intent i = new Intent( getApplicationContext().getPackageName() + ".aps" );
                                i.putExtra( "st", 11 );
                                LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(i);
                            }
                        }

                        else if ( action.equals( "PlayerSrvcMms:exit" ) )
                        {
                            // Exit removes notification 8 and, if the player is playing, pauses
                            // and drops it. A paused player keeps its reference, and the service,
                            // the playback thread and the wake lock are all left alone.
                            active = true;

                            try
                            {
                                Context c = getApplicationContext();
                                NotificationManagerCompat.from( c ).cancel(8);
                            }
                            catch (Exception e) { }



                            try
                            {
                                if ( mediaPlayer != null && isPlaying() )
                                {
                                    mediaPlayer.pause();
                                    mediaPlayer = null;
                                }
                            }
                            catch (Exception e) { }
                        }
                    }
                }
            }
        }
    }






    /**
     * Set by the start, stop and exit commands; read in onDestroy.
     */
    public boolean active = false;
    /**
     * Action of the latest start command that carried one; the handler reads its action from the
     * message instead.
     */
    public String action;

    public boolean paused = false;

    public Notification notification = null;
    public String streamUrl = "";
    public String stationName = "";

    /**
     * Static, so one partial wake lock is shared by every instance and by the static
     * releaseWakeLock.
     */
    public static PowerManager.WakeLock wakeLock;
    public Thread playerThread = null;
    /**
     * Nothing in this class assigns a player; here it is only read, started, paused, seeked and
     * set to null.
     */
    public FFmpegMediaPlayer mediaPlayer = null;


    /**
     * Frees the shared lock only if it is held; a lock that is not held is left untouched. On API
     * 23 and up without WAKE_LOCK granted, the reference is dropped without calling release.
     */
    public static void releaseWakeLock( Context c )
    {
        if ( wakeLock != null && wakeLock.isHeld() )
        {
            PowerManager.WakeLock wL = PlayerSrvcMms.wakeLock;

            if ( android.os.Build.VERSION.SDK_INT >= 23 )
                if ( c.checkSelfPermission( Manifest.permission.WAKE_LOCK ) != PackageManager.PERMISSION_GRANTED )
                    { wakeLock = null; return; }
            if ( wL != null )
                try { wL.release(); } catch (Exception e) {}

            wakeLock = null;
        }
    }

    /**
     * When playing, posts a turned-off notification and cancels id 8 at once, so the notification
     * ends up gone; it also broadcasts st 10. Then, in any state, it pauses and drops the player,
     * interrupts the thread, frees the lock and stops the service.
     */
    public final void stopPlayback( Context c )
    {
        if ( isPlaying() )
        {
            try { showNotification( c, c.getString( R.string.app_name ), c.getString(R.string.text_turnedOFF), false ); } catch (Exception e) { }
            try
            {
                NotificationManagerCompat.from( c ).cancel( 8 );
            }
            catch (Exception e) { }



            Intent i = new Intent( getApplicationContext().getPackageName() + ".aps" );
            i.putExtra( "st", 10 );
            LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(i);
        }

        try
        {
            if ( mediaPlayer != null && isPlaying() ) mediaPlayer.pause();
            mediaPlayer = null;
       }
       catch (Exception e) { }


        // The thread is interrupted but not joined, and playerThread keeps its reference.
        try { if ( playerThread != null ) playerThread.interrupt(); }
        catch (Exception e) { }

        PlayerSrvcMms.releaseWakeLock( getApplicationContext() );

        stopSelf();
    }

    /**
     * Turns any exception from the player's isPlaying into false, so callers can ask in any player
     * state.
     */
    public final boolean isPlaying()
    {
        try { return mediaPlayer != null && mediaPlayer.isPlaying(); }
        catch (Exception e) { return false; }
    }

    /**
     * Started only, never bound; null offers no binding.
     */
    @Override public IBinder onBind( Intent intent ) { return null; }

    @Override
    public void onDestroy()
    {
        // Runs first so that isPlaying below sees the player cleared; after that, the channel is
        // kept only when active and paused are both true.
        stopPlayback( getApplicationContext() );
        // Commands already queued still run, then the handler thread ends.
        looper.quitSafely();

        // the channel is removed unless playback was started and is still on
        if ( !active || ( !paused && !isPlaying() ) )
            try
            {
                Context c = getApplicationContext();
                NotificationManagerCompat nm = NotificationManagerCompat.from( c );

                android.app.NotificationChannel nChannel = null;

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                    nChannel = nm.getNotificationChannel( "PLR-MMS" );


                if ( nChannel != null )
                {
                    nm.deleteNotificationChannel( "PLR-MMS" );
                }
            }
          catch (Exception e) {  }
    }

    /**
     * Runs on the main thread: builds the channel and notification, enters the foreground and
     * posts the command to the handler thread. A null intent, which the system sends when it
     * restarts a sticky service, posts nothing and returns START_NOT_STICKY; so does an intent
     * without an action.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        if ( intent != null && intent.getAction() != null )
        {
            action = intent.getAction();

            Context cnt = getApplicationContext();
            NotificationManagerCompat nm = NotificationManagerCompat.from( cnt );


            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                // Created on every command; creating a channel whose id already exists keeps that
                // channel instead of adding a second one.
                NotificationChannel channel = new NotificationChannel("PLR-MMS", cnt.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT );
                channel.setShowBadge(false);

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
                    channel.setAllowBubbles(false);

                // A null sound makes the channel silent.
                channel.setSound(null,
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build() );


                NotificationManagerCompat.from( cnt ).createNotificationChannel(channel);
            }



            //actions
            Intent stopNot = new Intent( cnt , NotyficationReceiver.class );                    stopNot.setAction("PlayerSrvc:exit");
            PendingIntent piStop = PendingIntent.getBroadcast(cnt.getApplicationContext(), 1, stopNot, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);



            Intent notyficationIntent1 = new Intent( cnt.getApplicationContext(), Main1.class );
            notyficationIntent1.putExtra( "tt", "cxxxx" );
            notyficationIntent1.putExtra( "bd", "text" );

            TaskStackBuilder stackBuilder = TaskStackBuilder.create (cnt );
            stackBuilder.addNextIntentWithParentStack(notyficationIntent1);

            Calendar cL = Calendar.getInstance();
            // The request code is minute*100 + second, from 0 to 5959; at 10:37:05 it is 3705.
            // Commands at the same minute and second of different hours share a code, and
            // FLAG_UPDATE_CURRENT then overwrites that PendingIntent's extras.
            int h = cL.get(Calendar.MINUTE)*100;
            h += cL.get(Calendar.SECOND);
            PendingIntent pi = stackBuilder.getPendingIntent( h , PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE );

            // Icon and text follow the player's state when the command arrives, before the handler
            // has acted on it.
            int ic = ( mediaPlayer != null && isPlaying() ) ? R.drawable.stat_sys_radio : R.drawable.ic_stat_radio0;

            NotificationCompat.Builder nC = new NotificationCompat.Builder( cnt , "PLR-MMS" );
            nC.setLargeIcon( BitmapFactory.decodeResource(getResources(), ic) );
            nC.setSmallIcon(ic);
            nC.setContentTitle( cnt.getString(R.string.app_name) );
            nC.setPriority(NotificationCompat.PRIORITY_LOW);
            nC.setContentIntent(pi);
            nC.setSound( null, AudioManager.STREAM_NOTIFICATION );
            nC.setOngoing( false );
            nC.setOnlyAlertOnce( true );
            nC.setCategory(NotificationCompat.CATEGORY_SERVICE);
            nC.setAutoCancel( true );

            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
                nC.setChannelId("PLR-MMS");


            // Empty text while playing, the app name otherwise.
            nC.setContentText( mediaPlayer != null && isPlaying() ? "" : cnt.getString(R.string.app_name) );

            notification = nC.build();

            // Enters the foreground with id 8 on every command, before any work is queued; a
            // failure is only printed and the command still goes on.
            try { startForeground( 8 , notification ); } catch (Exception e) { e.printStackTrace(); }
            // For start, the same notification is also posted through the manager under the same
            // id.
            if ( action.equals("PlayerSrvcMms:start" ) )
            nm.notify( 8 , notification );



            Message msg = handler.obtainMessage();
            msg.getData().putString( "action", action );
            // -1 when there is no db extra, which makes the handler skip the volume step.
            msg.arg2 = intent.getIntExtra( "db" , -1 );
            if ( intent.hasExtra( "rid" )) msg.arg1 = intent.getIntExtra( "rid" , -1 );
            ContentValues rParms = new ContentValues();
            if ( intent.hasExtra("url")) rParms.put( "url", intent.getStringExtra("url") );
            if ( intent.hasExtra("snm")) rParms.put( "snm", intent.getStringExtra("snm") );
            // url and snm are put only when present, so a start without them gives PlaybackTask an
            // empty ContentValues.
            msg.obj = rParms;
            handler.sendMessage( msg );

            // The system may recreate the service after killing it and then calls this with a null
            // intent, which takes the branch below.
            return START_STICKY;
        }

        return START_NOT_STICKY;
    }


    @Override public void onCreate()
    {
        // getLooper waits until the thread's looper is ready, so the handler exists before any
        // command arrives.
        HandlerThread myThread = new HandlerThread("ServiceStartArguments", 5 );
        myThread.start();

        looper = myThread.getLooper();
        handler = new PlaybackHandler( looper );
    }

    /**
     * Replaces notification 8, the foreground one, with the given title and text; spinner picks
     * the playing icon over the idle one. The content PendingIntent uses the same
     * minute-and-second request code as onStartCommand.
     */
    public final void showNotification( Context c, String title, String subtitle, boolean spinner )
    {
        NotificationManagerCompat nm = NotificationManagerCompat.from( c );

        Intent notyficationIntent1 = new Intent(c.getApplicationContext(), Main1.class );
        notyficationIntent1.putExtra( "tt", "cxxxx" );
        notyficationIntent1.putExtra( "bd", "text" );

        TaskStackBuilder stackBuilder = TaskStackBuilder.create ( c );
        stackBuilder.addNextIntentWithParentStack(notyficationIntent1);

        Calendar cL = Calendar.getInstance();
        int h = cL.get(Calendar.MINUTE)*100; h += cL.get(Calendar.SECOND);

        PendingIntent pi = stackBuilder.getPendingIntent( h , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE  );

        int ic = spinner ? R.drawable.stat_sys_radio : R.drawable.ic_stat_radio0;
        NotificationCompat.Builder nB = new NotificationCompat.Builder( c , "PLR-MMS" );
        nB.setLargeIcon( BitmapFactory.decodeResource(c.getResources(), ic) );
        nB.setSmallIcon(ic);
        nB.setContentTitle( title );
        nB.setContentText( subtitle );
        nB.setPriority(NotificationCompat.PRIORITY_LOW);
        nB.setContentIntent(pi);
        nB.setSound( null, AudioManager.STREAM_NOTIFICATION );
        nB.setOngoing( false );
        nB.setOnlyAlertOnce( true );
        nB.setCategory(NotificationCompat.CATEGORY_SERVICE);
        nB.setAutoCancel( true );

        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
            nB.setChannelId("PLR-MMS");

        nm.notify( 8 , nB.build() );
    }
}
