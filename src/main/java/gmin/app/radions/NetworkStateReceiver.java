/*
 * This receiver handles connectivity-change broadcasts on devices below API 24, where
 * ConnMonitorSrvc does not watch the network. If there is no connectivity manager, no active
 * network or an unavailable one, it stops the radio player. If a network is available and the
 * radio is enabled in shared preferences, it restarts the player. On the first available network
 * after BootCompleteReceiver has set the boot flag, it first sets the volume through
 * ServiceAudioVol, from the stored default or the current schedule.
 */
package gmin.app.radions;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import gmin.app.radions.weekplan.rmd.ServiceAudioVol;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;

import androidx.core.content.ContextCompat;
import app.radio.ResourceIntegers;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * Sends the stop action to PlayerSrvcRadio. It is used for every no-network case below.
     */
    public final void stopPlayer( Context context ) {
        Intent stopIntent = new Intent(context, PlayerSrvcRadio.class);
        stopIntent.setAction("PlayerSrvcRdio:stop");
        ContextCompat.startForegroundService(context, stopIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // From API 24 on, the network callback in ConnMonitorSrvc takes over, so this receiver
        // returns at once.
        if (android.os.Build.VERSION.SDK_INT >= 24) return;

        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null){

                stopPlayer(context);
                return;
            }

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null){

                stopPlayer(context);
                return;
            }
            if (activeNetworkInfo.isAvailable()) {
                SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // A radio-enabled value of 0, or no stored value, leaves playback untouched and
                // keeps the boot flag set.
                if ( 0 == pref.getInt(context.getString(R.string.shPref_radioEnabled), 0)) return;

                boolean isDeviceReboot=pref.getBoolean(context.getString(R.string.shPref_deviceBootDetected),false);

                SharedPreferences.Editor editor = pref.edit();
                // The flag is cleared before acting, so the volume step runs only on the first
                // available network after a boot.
                editor.putBoolean(context.getString(R.string.shPref_deviceBootDetected),false);
                editor.commit();

                if (isDeviceReboot) {

                    AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    int audioMaxLevel=audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // The fallback is a quarter of the music maximum by integer division; for
                    // example, a maximum of 15 gives 3. It is used when no default boot volume is
                    // stored.
                    int defLev=audioMaxLevel/4;
                    int bootAudLvl=pref.getInt(context.getString(R.string.shPref_defaultBootAudioVol),defLev);

                    ContentValues cvPS = ScheduleDao.getCurrentSchedule( context );
                    long pid = cvPS.getAsLong("pid");
                    long sid = cvPS.getAsLong("sid");

                    if (pid!=-1 && sid!=-1) {
                        DatabaseHelper helper = new DatabaseHelper(context);
                        ContentValues cv = ScheduleDao.getScheduleValues(sid, context, helper);
                        helper.close();

                        // The schedule volume is read through ResourceIntegers using the
                        // tc_sch_audioVol key. It replaces the boot level only if the schedule's
                        // volume flag is 1 and the value is above 0.
                        if ( 1 == cv.getAsInteger(context.getString(R.string.tc_sch_audioVolEnabled)) )
                            if (
                                    ResourceIntegers.getIntegerFromResource(
                                            context,R.string.tc_sch_audioVol,
                                            cv
                                    ) > 0
                            )
                                bootAudLvl = ResourceIntegers.getIntegerFromResource(
                                        context,R.string.tc_sch_audioVol,
                                        cv
                                );


                    }
                    Intent srvcAudVol = new Intent(context.getApplicationContext(), ServiceAudioVol.class);
                    srvcAudVol.setAction("AudioVolSrvc:start");
                    srvcAudVol.putExtra("tv", bootAudLvl);
                    srvcAudVol.putExtra("vcd", 120);
                    ContextCompat.startForegroundService(context.getApplicationContext(), srvcAudVol);

                }//isDeviceReboot


                // A stop followed 30 ms later by a start restarts playback on the new network each
                // time connectivity becomes available.
                Intent stopIntent = new Intent(context, PlayerSrvcRadio.class);
                stopIntent.setAction("PlayerSrvcRdio:stop");
                ContextCompat.startForegroundService(context, stopIntent);
                try { Thread.sleep(30L); } catch (Exception ex) {}

                Intent startIntent = new Intent(context, PlayerSrvcRadio.class);
                startIntent.setAction("PlayerSrvcRdio:start");
                ContextCompat.startForegroundService(context, startIntent);
            }
            else {
                // An active but unavailable network stops the player.
                if ( ! activeNetworkInfo.isAvailable()) {

                    stopPlayer(context);

                }
            }
        }
    }
}
