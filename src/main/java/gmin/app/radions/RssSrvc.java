/*
 * Fetches an RSS feed in the background while holding a foreground notification and a partial wake
 * lock. An intent with a non-empty action and a non-empty rsu extra posts notification 8 on the
 * RSSS channel and enters the foreground. Only RssSrvc:get then takes the static wake lock and
 * starts a FeedFetchThread for the rsu url, and the worker waits at most 15 s for it. The thread
 * parses the feed into its items list and then frees the lock; onDestroy also frees it if it is
 * still held.
 */
package gmin.app.radions;

import android.Manifest;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import app.radio.RssParser;

import org.xmlpull.v1.XmlPullParser;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class RssSrvc extends IntentService
{
    /**
     * Static and shared by the service, its fetch thread and onDestroy; whichever frees it first
     * sets it to null.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * The latest fetch; each get replaces it.
     */
    public FeedFetchThread fetchThread;


    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public RssSrvc() { super("XTRSVC"); }

    /**
     * Runs once the worker has finished its queued intents, which can happen before a slow fetch
     * thread ends, so the lock is freed here too. Without WAKE_LOCK granted on API 23 and up, the
     * reference is only cleared.
     */
    @Override
    public void onDestroy()
    {
        if ( wakeLock != null && wakeLock.isHeld() )
        {
            Context c = getApplicationContext();
            PowerManager.WakeLock wL = wakeLock;

            if ( android.os.Build.VERSION.SDK_INT < 23 || c.checkSelfPermission( Manifest.permission.WAKE_LOCK ) == PackageManager.PERMISSION_GRANTED )
                if ( wL != null )
                    try { wL.release(); } catch (Exception e) {}

            wakeLock = null;
        }

        super.onDestroy();
    }

    /**
     * Downloads and parses one feed off the worker thread. The result stays in items, which
     * remains null when the connection or the parsing throws.
     */
    public class FeedFetchThread extends Thread
    {
        public Context context;
        public String feedUrl;
        public java.util.List<RssParser.FeedItem> items;

        public FeedFetchThread( Context context,  String feedUrl )
        {
            this.context= context;
            this.feedUrl = feedUrl;
        }

        @Override
        public void run()
        {
            super.run();


            try
            {
                URL url = new URL(feedUrl);
                // An http or https url gives an HttpURLConnection; any other scheme fails the cast
                // and ends in the catch below.
                java.net.HttpURLConnection connection = (java.net.HttpURLConnection) url.openConnection();
                RssParser rssParser = new RssParser();

                InputStream iStr = connection.getInputStream();
                // The finally closes the stream even when parsing throws.
                try
                {
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    // With namespaces off, prefixed tags arrive with the prefix as part of their
                    // name.
                    xmlPullParser.setFeature( XmlPullParser.FEATURE_PROCESS_NAMESPACES, false );
                    // A null encoding lets the parser detect it from the stream.
                    xmlPullParser.setInput( iStr , null );

                    // Skips the prolog and whitespace to the root start tag before parsing begins.
                    xmlPullParser.nextTag();

                    items = rssParser.parseRss(xmlPullParser);
                }
                finally { iStr.close(); }



            }
            catch (Exception e) { e.printStackTrace(); }


            // Runs whether or not the fetch worked, so the lock is freed as soon as the download
            // ends.
            try
            {
                Context c = context;
                if ( RssSrvc.wakeLock != null && RssSrvc.wakeLock.isHeld() )
                {
                    PowerManager.WakeLock wL = RssSrvc.wakeLock;
                    if ( android.os.Build.VERSION.SDK_INT < 23 || c.checkSelfPermission( Manifest.permission.WAKE_LOCK ) == PackageManager.PERMISSION_GRANTED )
                        if ( wL != null )
                            try { wL.release(); } catch (Exception e) {  }

                    RssSrvc.wakeLock = null;
                }
            }
            catch (Exception e) { }
        }
    }

    /**
     * Runs on the worker thread, one intent at a time; an intent without an action or without a
     * non-empty rsu does nothing.
     */
    @Override public void onHandleIntent( Intent intent )
    {
        String action = intent.getAction();

        if ( action != null && !action.isEmpty() )
        {
            if ( intent.hasExtra("rsu") && ! intent.getStringExtra( "rsu" ).isEmpty() )
            {
                NotificationCompat.Builder nC;
                Context cnt = getApplicationContext();
                NotificationManagerCompat nm = NotificationManagerCompat.from( cnt );

                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
                {
                    android.app.NotificationChannel channel = new android.app.NotificationChannel("RSSS", cnt.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT );
                    channel.setShowBadge(false);

                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q )
                        channel.setAllowBubbles(false);

                    channel.setSound(null,
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build() );

                    NotificationManagerCompat.from( cnt ).createNotificationChannel(channel);
                }


                Intent stopNot = new Intent( cnt , NotyficationReceiver.class );
                stopNot.setAction("PlayerSrvcNS:exit");
                PendingIntent piStop = PendingIntent.getBroadcast(cnt.getApplicationContext(), 1, stopNot, PendingIntent.FLAG_IMMUTABLE);


                Intent notyficationIntent1 = new Intent( cnt.getApplicationContext(), Main1.class );
                notyficationIntent1.putExtra( "tt", "cxxxx" ); notyficationIntent1.putExtra( "bd", "text" );

                TaskStackBuilder stackBuilder = TaskStackBuilder.create (cnt );
                stackBuilder.addNextIntentWithParentStack(notyficationIntent1);

                Calendar cL = Calendar.getInstance();
                // The request code is minute*100 + second, so 09:05:42 gives 542.
                int h = cL.get(Calendar.MINUTE)*100; h += cL.get(Calendar.SECOND);

                PendingIntent pi = stackBuilder.getPendingIntent( h , PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE );
                nC = new NotificationCompat.Builder( cnt , "RSSS" );
                nC.setLargeIcon( BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_radio0) );
                nC.setSmallIcon(R.drawable.ic_stat_radio0);
                nC.setContentTitle( cnt.getString(R.string.app_name) );
                nC.setPriority(NotificationCompat.PRIORITY_LOW);
                nC.setContentIntent(pi);
                nC.setSound( null, AudioManager.STREAM_NOTIFICATION );
                nC.setOngoing( false );
                nC.setOnlyAlertOnce( true );
                nC.setCategory(NotificationCompat.CATEGORY_SERVICE);
                nC.setAutoCancel( true );

                if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
                    nC.setChannelId("RSSS");

                nC.setContentText( cnt.getString(R.string.app_name) );
                // Posted under id 8, the same id PlayerSrvcMms uses, so within the app one
                // notification replaces the other; it then becomes the foreground notification.
                Notification not = nC.build(); nm.notify( 8 , not );


                try { startForeground( 8 , not ); } catch (Exception e) { e.printStackTrace(); }


                // Any other action only shows the notification and enters the foreground.
                if ( action.equals( "RssSrvc:get") )
                {
                    {
                        Context c = getApplicationContext();
                        // A lock that is already held is reused. Otherwise the new lock is stored
                        // only after acquire succeeds, and null is stored when the permission is
                        // missing or acquire threw.
                        if (RssSrvc.wakeLock == null || !RssSrvc.wakeLock.isHeld())
                        {
                            PowerManager.WakeLock wL = null;
                            if (android.os.Build.VERSION.SDK_INT < 23 || c.checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED)
                            {
                                android.os.PowerManager pW = (android.os.PowerManager) c.getSystemService(Context.POWER_SERVICE);
                                PowerManager.WakeLock newLock = pW.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "nrsvc:9KLKW43a");
                                if (newLock != null) {
                                    try {
                                        // Not reference counted, so the single release in the
                                        // fetch thread or in onDestroy frees it.
                                        newLock.setReferenceCounted(false);
                                        newLock.acquire();
                                        wL = newLock;
                                    } catch (Exception e) {
                                    }
                                }
                            }


                            RssSrvc.wakeLock = wL;
                        }
                    }

                    fetchThread = new FeedFetchThread(getApplicationContext(), intent.getStringExtra("rsu"));
                    fetchThread.start();


                    // keep the service alive while the feed loads, at most 15 s
                    long ms;
                    ms = System.currentTimeMillis();
                    // Busy-waits on the worker thread. Once it returns, IntentService can stop the
                    // service, even if the fetch is still running after 15 s.
                    while ( fetchThread.isAlive() && System.currentTimeMillis() - ms < 15000 ) {}
                }
            }
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
