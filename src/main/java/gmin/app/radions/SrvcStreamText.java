/*
 * Foreground service that fetches one text document over HTTPS and hands it to the app by local
 * broadcast. Each start command that has an action posts notification 8, makes the service a
 * foreground service with it, and queues a message for StreamTextHandler, which runs on the
 * service's own HandlerThread. The handler reads the action field set by the latest start command,
 * downloads the text, broadcasts it when it is not empty, and stops the service. Start commands
 * with no intent or no action are ignored.
 */
package gmin.app.radions;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Calendar;

import javax.net.ssl.HttpsURLConnection;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SrvcStreamText extends Service {

    /**
     * Looper of the background HandlerThread created in onCreate; onDestroy quits it.
     */
    public Looper looper;
    public StreamTextHandler handler;
    /**
     * Action of the most recent start command. onStartCommand writes it on the main thread before
     * sending the message, and handleMessage reads it later, so a newer start command replaces the
     * value that an already queued message will see.
     */
    public String action;

    /**
     * Keeps the network work off the main thread; each message leads to one fetch.
     */
    public final class StreamTextHandler extends Handler {

        public StreamTextHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // For this action, the notification with id 8 posted in onStartCommand is removed
            // before the fetch; any failure while removing it is ignored.
            if(action.equals("SrvcNsText:get")) {
                try {
                    Context ctx = getApplicationContext();
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
                    notificationManager.cancel(8);
                }catch (Exception ignored){}
            }

            // Stays empty if the request or the read fails, and in that case nothing is broadcast.
            String result = "";
            try {
                // The base URL comes from the system property radions.nsTextUrl when it is set,
                // otherwise from a string resource. The current time in milliseconds is appended,
                // so each request URL differs from the previous one.
                HttpsURLConnection conn = (HttpsURLConnection) (new URL(System.getProperty("radions.nsTextUrl", getString(R.string.url_radio_NStext_prefix))+System.currentTimeMillis()))
                        .openConnection();
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line; StringBuilder sb = new StringBuilder();
                // readLine drops the line breaks, so the lines are joined with no separator.
                while ((line = rd.readLine()) != null) { sb.append(line);}
                result = sb.toString();
                rd.close();
                conn.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if(result != null && !result.isEmpty())
                sendTextResult(result);
            // Runs after every message, whether or not the fetch worked.
            stopSelf();
        }
    }

    /**
     * Receivers listen for the action made of the package name plus .stxt and read the text from
     * the stxt extra. LocalBroadcastManager keeps the broadcast inside this process.
     */
    public void sendTextResult(String result) {
        if (!result.isEmpty()) {
            Intent resIntent = new Intent(getApplicationContext().getPackageName() + ".stxt");
            resIntent.putExtra("stxt", result);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(resIntent);
        }
    }

    @Override
    public void onCreate() {
        // The thread must be started first, because getLooper returns null for a thread that has
        // not been started.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start();
        looper = thread.getLooper();
        handler = new StreamTextHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent (as on a sticky restart) or an intent with no action skips both the
        // notification and the fetch, and the service asks not to be restarted.
        if (intent != null && intent.getAction() != null) {

            action = intent.getAction();

            Context ctx = getApplicationContext();
            String channelId = "PLR-R";
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(ctx);
            // Notification channels exist only from Android O. This channel plays no sound and
            // shows no badge, and creating the same channel id again does not duplicate it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId, ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setShowBadge(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    notificationChannel.setAllowBubbles(false);
                }
                notificationChannel.setSound(null,new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Intent exitIntent = new Intent(ctx, NotyficationReceiver.class);
            exitIntent.setAction("PlayerSrvcRdio:exit");
            PendingIntent.getBroadcast(ctx.getApplicationContext(), 1, exitIntent,
                                                                            PendingIntent.FLAG_IMMUTABLE);
            PendingIntent pendingOpenMainPlrIntent;
            Intent mainMenuIntent = new Intent(ctx.getApplicationContext(), Main1.class);
            mainMenuIntent.putExtra("tt", "cxxxx");
            mainMenuIntent.putExtra("bd", "text");
            Calendar cal = Calendar.getInstance();
            // The request code comes from the clock as minute*100 + second, so 12:34:56 gives
            // 3456, and the range is 0 to 5959. FLAG_UPDATE_CURRENT refreshes the extras of an
            // existing pending intent that has the same code.
            int uniqueCode = cal.get(Calendar.MINUTE) * 100;
            uniqueCode += cal.get(Calendar.SECOND);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            stackBuilder.addNextIntentWithParentStack(mainMenuIntent);
            pendingOpenMainPlrIntent = stackBuilder.getPendingIntent(
                    uniqueCode, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);

            String title = ctx.getString(R.string.app_name);
            // This title is shown as the content text; the content title is always the app name.
            if(action.equals("SrvcNsText:get")) title = getString(R.string.text_pname_RadioNS);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, channelId)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.stat_sys_radio))
                    .setSmallIcon(R.drawable.stat_sys_radio)
                    .setContentTitle(ctx.getString(R.string.app_name))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentIntent(pendingOpenMainPlrIntent)
                    .setSound(null, AudioManager.STREAM_NOTIFICATION)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setAutoCancel(true)
                    ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                builder.setChannelId(channelId);

            builder.setContentText(title);

            Notification notification = builder.build();
            // The notification is posted, then used for startForeground, under the same id 8 that
            // handleMessage cancels. A failing startForeground is only logged.
            notificationManager.notify(8, notification);
            try{  startForeground(8, notification); } catch (Exception ex){ex.printStackTrace();}

            Message msg = handler.obtainMessage();

            // The db and stp extras are carried in arg2 and arg1; arg1 stays 0 when stp is absent.
            msg.arg2 = intent.getIntExtra("db", -1);
            if(intent.hasExtra("stp"))
                msg.arg1 = intent.getIntExtra("stp", -1);
            handler.sendMessage(msg);
            // START_STICKY asks the system to recreate the service if it is killed.
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A fetch already queued still runs, then the handler thread ends.
        looper.quitSafely();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
