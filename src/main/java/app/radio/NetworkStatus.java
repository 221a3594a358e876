/*
 * Checks connectivity, switches WiFi and opens wireless settings. isNetworkAvailable looks for an
 * internet-capable active network, or on older APIs any connected WiFi or mobile network. When
 * that fails, it falls back to the telephony data state and then to mobile traffic counters.
 * checkNetworkOrNotify wraps it to show a timed message on failure. setWifiState toggles WiFi
 * directly before API 28 and otherwise through an external helper service named by string
 * resources.
 */
package app.radio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import gmin.app.radions.R;

import app.data.UiUtils;

import androidx.core.content.ContextCompat;

public class NetworkStatus {
    // Check if the network is available
    public boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean rv = false;
        // From API 23 on, only the active network is examined; null capabilities, as when no
        // network is active, leave the result false for the cellular checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities networkCapabilities =
                    connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null) rv =
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        else {
            // On older APIs every network is scanned for a connected "WIFI" or "MOBILE" type
            // name, ignoring case. A null array leaves the result false.
            @SuppressLint("MissingPermission") ConnectivityManager cManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                boolean wifiConnected = false, mobileConnected = false;
                NetworkInfo[] nInfo = cManager.getAllNetworkInfo();
                if (nInfo != null) {
                    for (NetworkInfo n : nInfo) {
                        if (n.getTypeName().equalsIgnoreCase("WIFI"))
                            if (n.isConnected())
                                wifiConnected = true;
                        if (n.getTypeName().equalsIgnoreCase("MOBILE"))
                            if (n.isConnected())
                                mobileConnected = true;
                    }
                    rv = (wifiConnected || mobileConnected);
                }
            }
        }
        // Only a negative result reaches the telephony checks, so a positive result from above is
        // kept as is.
        if (!rv)                                        // Check CellularNetwork
            try {
                @SuppressLint("MissingPermission") TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Any data state other than DATA_DISCONNECTED, such as connecting or suspended,
                // counts as available.
                if (telManager.getDataState() != TelephonyManager.DATA_DISCONNECTED)
                    rv = true;
            }
            catch (Exception e) {                       // Second try - cellular networks
                // Any exception from the telephony lookup falls back to mobile bytes received
                // since boot; zero, or the -1 returned when unsupported, keeps the result false.
                long tr = TrafficStats.getMobileRxBytes();
                if (tr > 0) rv = true;
            }
        return rv;
    }

    public void setWifiState(final Context context, boolean bEnable) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) return;
        // Before API 28, WifiManager switches the radio itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            wifiManager.setWifiEnabled(bEnable);
        else
            // From API 28 on, ask the helper service to switch WiFi on/off
        {
            final Intent intent = new Intent();
            intent.setClassName(context.getString(R.string.libnetutil_pkg), context.getString(R.string.libnetutil_srvc));
            // The service is started only if the package manager resolves the explicit component;
            // otherwise the request is dropped without notice.
            final boolean serviceAvailable = context.getPackageManager().queryIntentServices(intent, 0).size() > 0;
            if (serviceAvailable) {
                final Intent buff = new Intent();
                buff.setClassName(context.getString(R.string.libnetutil_pkg), context.getString(R.string.libnetutil_srvc));
                // Enabling sends action "AW1" and disabling sends "AW0", through
                // startForegroundService.
                buff.setAction(bEnable ? "AW1" : "AW0");
                ContextCompat.startForegroundService(context, buff);
            }
        }
    }

    // Notify the user if there is no network connection
    public boolean checkNetworkOrNotify(Activity activity)  {
        // Returns false after the message so callers can skip network work; true means a network
        // was detected.
        if (!isNetworkAvailable(activity)) {
            UiUtils.showTimedMessage(activity, activity.getString(R.string.text_NoNetworkConn));
            return false;
        }
        return true;
    }

    // Suppress lint warning about MissingPermission
    @SuppressLint("MissingPermission")
    public void openWirelessSettings(Context activity) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is needed because the parameter is any Context, and starting an activity from a
        // non-Activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
