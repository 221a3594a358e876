package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.radions.Main1;
import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.RTCAlarmRcv4Beep;

/**
 * Posts a status-bar notice: the app name and a text, on the given channel and under the given
 * id. A tap opens Main1; dismissing it sends "BE", which ends a repeating reminder alert.
 */
public class NotificationHelper {

    public static void show(Context context, String channelId, String channelName, String text, int notificationId) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, Main1.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent stopAlert = new Intent(context, RTCAlarmRcv4Beep.class).setAction("BE");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_radio0)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, notificationId, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setDeleteIntent(PendingIntent.getBroadcast(context, notificationId, stopAlert, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        try {
            manager.notify(notificationId, builder.build());
        } catch (SecurityException noPermission) {
            // POST_NOTIFICATIONS not granted: the notice is not shown.
        }
    }
}
