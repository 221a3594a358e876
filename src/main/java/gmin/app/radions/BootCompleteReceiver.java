/*
 * On a broadcast, this receiver records a boot in the app's private shared preferences and resets
 * the off-timer value to -1. It then uses the auto-connect setting to decide whether the radio is
 * enabled. When it is enabled, it stores a radio database id from the current schedule or the
 * default profile and starts ConnMonitorSrvc on API 24 and later. It then either switches Wi-Fi
 * on, directly or through an external helper service, or opens the wireless settings screen,
 * depending on the stored connection type. ConnMonitorSrvc and NetworkStateReceiver read the boot
 * flag written here and clear it when a network becomes available.
 */
package gmin.app.radions;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.List;

import app.data.ScheduleDao;
import androidx.core.content.ContextCompat;

public class BootCompleteReceiver extends BroadcastReceiver {
    /**
     * Set on each onReceive so that preference keys can be read through it; it holds whichever
     * context the latest broadcast delivered.
     */
    public Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;

        // This is the same package-named preferences file that ConnMonitorSrvc and
        // NetworkStateReceiver read.
        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // The boot flag and the -1 timer are committed before the auto-connect check, so they are
        // stored even when the method returns early.
        editor.putBoolean(this.context.getString(R.string.shPref_deviceBootDetected), true);
        editor.putInt(this.context.getString(R.string.shPref_radioOffTimer_hrMin), -1);
        editor.commit();

        // Only the value 1 turns auto-connect on. A missing key reads as -1 and, like any other
        // value, marks the radio disabled and ends the method here.
        if (pref.getInt(context.getString(R.string.shPref_rebootAutoConnect), -1) != 1) {
            editor.putInt(context.getString(R.string.shPref_radioEnabled), 0);
            editor.commit();
            return;
        } else {
            editor.putInt(context.getString(R.string.shPref_radioEnabled), 1);
            editor.commit();
        }

        ContentValues cvPS = ScheduleDao.getCurrentSchedule( context );
        long pid = cvPS.getAsLong("pid");
        // With no active schedule the stored radio falls back to getDefaultVolProfileId. If that also gives
        // -1, the previously saved boot radio id stays.
        if (pid == -1) {
            pid = ScheduleDao.getDefaultVolProfileId( context );
            if(pid!=-1) {
                editor.putLong(context.getString(R.string.shPref_bootRadioDbID), pid);
                editor.commit();
            }
        } else {
            editor.putLong(context.getString(R.string.shPref_bootRadioDbID), pid);
            editor.commit();
        }

        // The connection monitor is started only on API 24 and later; below that,
        // NetworkStateReceiver reacts to connectivity broadcasts instead.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            Intent connMonitorSrvc = new Intent(context, ConnMonitorSrvc.class);
            connMonitorSrvc.setAction("ConnMonitorSrvc:start");
            connMonitorSrvc.putExtra("db", true);
            ContextCompat.startForegroundService(context, connMonitorSrvc);
        }

        // A connection type of 1, which is also the default when the key is unset, leads to Wi-Fi
        // being enabled. Any other value opens the system wireless settings so the user can
        // connect by hand.
        if (1 == pref.getInt(context.getString(R.string.shPref_connType), 1)) {
            Context appCtx=context.getApplicationContext();
            WifiManager wm = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                // Below API 28 the app switches Wi-Fi on itself through WifiManager.
                if (android.os.Build.VERSION.SDK_INT < 28) {
                    wm.setWifiEnabled(true);
                } else {
                    // Delegate enabling Wi-Fi to the helper service when it is installed
                    Intent helperIntent = new Intent();
                    helperIntent.setClassName(appCtx.getString(R.string.libnetutil_pkg),
                            appCtx.getString(R.string.libnetutil_srvc));
                    // The query targets the explicit helper component. A non-empty list means the
                    // helper package is installed; an empty one means nothing is done.
                    List helperServices = appCtx.getPackageManager().queryIntentServices(helperIntent, 0);
                    boolean helperInstalled = helperServices.size() > 0;
                    if (helperInstalled) {
                        Intent enableWifi = new Intent();
                        enableWifi.setClassName(appCtx.getString(R.string.libnetutil_pkg),
                                appCtx.getString(R.string.libnetutil_srvc));
                        enableWifi.setAction("AW1");
                        ContextCompat.startForegroundService(appCtx, enableWifi);
                    }


                }

            }//wm != null
        }
        else {
            Context appCtx=context.getApplicationContext();
            Intent intent_s = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // NEW_TASK is needed because the activity is started from a receiver's context, not
            // from an activity.
            intent_s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appCtx.startActivity(intent_s);
        }

    }

}
