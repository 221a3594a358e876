/*
 * This receiver dispatches on the intent action. "PlayerSrvc:exit", sent when ConnMonitorSrvc's
 * notification is removed, stops RadioService. "acfg" opens Main1, "awfc" turns Wi-Fi on, "amdc"
 * opens the wireless settings, and "rwup" starts a player service chosen by the prefix of the
 * "ssi" extra. The Wi-Fi path matches BootCompleteReceiver: directly below API 28, otherwise
 * through the external helper service if it is installed.
 */
package gmin.app.radions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.List;

import app.radio.RadioService;
import androidx.core.content.ContextCompat;

public class NotyficationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == "PlayerSrvc:exit") {

            // The exit action is copied onto the intent passed to stopService.
            Intent intent1=new Intent(context, RadioService.class);
            intent1.setAction(intent.getAction());
            context.stopService( intent1 );

        }
        else if (intent.getAction() == "acfg") {
            Intent m1activityIntent = new Intent(context, Main1.class);
            // A receiver has no activity task, so NEW_TASK is required to launch Main1.
            m1activityIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(m1activityIntent);
        }
        else if (intent.getAction() == "awfc") {

            Context appCtx = context.getApplicationContext();
            WifiManager wm = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                // Below API 28 WifiManager switches Wi-Fi on directly. From API 28 the request
                // goes to the helper package's service with the action "AW1".
                if (android.os.Build.VERSION.SDK_INT < 28)
                    wm.setWifiEnabled(true);
                else {
                    // Delegate enabling Wi-Fi to the helper service when it is installed
                    Intent helperIntent = new Intent();
                    helperIntent.setClassName(appCtx.getString(R.string.libnetutil_pkg),
                            appCtx.getString(R.string.libnetutil_srvc));
                    // An empty result means the helper package is not installed, and in that case
                    // this action does nothing.
                    List helperServices = appCtx.getPackageManager().queryIntentServices(helperIntent, 0);
                    boolean helperInstalled = helperServices.size() > 0;
                    if (helperInstalled) {
                        Intent enableWifi=new Intent();
                        enableWifi.setClassName(appCtx.getString(R.string.libnetutil_pkg),
                                appCtx.getString(R.string.libnetutil_srvc));
                        enableWifi.setAction("AW1");
                        ContextCompat.startForegroundService(context, enableWifi);
                    }//helperInstalled


                }

            }//wm != null

        }
        else if (intent.getAction() == "amdc") {

            // NEW_TASK is needed for the same reason as when launching Main1: the start comes from
            // a receiver.
            Intent openWifiIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            openWifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openWifiIntent);

        }


        else if (intent.getAction() == "rwup") {
                String ssi=intent.getStringExtra("ssi");
                // An ssi starting with "PlayerSrvcNS:urds" is ignored. Otherwise the prefix picks
                // the target: "PlayerSrvcRdio:rtc" or "PlayerSrvcRdio:start" go to
                // PlayerSrvcRadio, "PlayerSrvcMms:rtc" goes to PlayerSrvcMms, and any other value
                // returns without starting anything.
                if (!ssi.startsWith("PlayerSrvcNS:urds")) {

                    String targetSrvc = "PlayerSrvcRdio:rtc";
                    Intent rwfIntent = null;
                    if (intent.getStringExtra("ssi").startsWith(targetSrvc)) {
                        rwfIntent = new Intent(context, PlayerSrvcRadio.class);
                        rwfIntent.setAction(targetSrvc);//PlayerSrvcRdio:rtc
                    } else {
                        targetSrvc = "PlayerSrvcMms:rtc";
                        if (intent.getStringExtra("ssi").startsWith(targetSrvc)) {
                            rwfIntent = new Intent(context, PlayerSrvcMms.class);
                            rwfIntent.setAction(targetSrvc);//PlayerSrvcMms:rtc
                        } else
                        if (intent.getStringExtra("ssi").startsWith("PlayerSrvcRdio:start")) {
                            rwfIntent = new Intent(context, PlayerSrvcRadio.class);
                            rwfIntent.setAction("PlayerSrvcRdio:start");

                        } else {
                            return;

                        }

                    }

                    // The chosen service is started with startForegroundService, and the matched
                    // prefix is used as its action.
                    ContextCompat.startForegroundService(context, rwfIntent);

                }//ssi NS
   
        }
    }
}
