/*
 * Drives the connection-monitor service through Robolectric with the boot flag set and a boot
 * volume of 5 stored, then fires the network callback it registered by hand. onAvailable must set
 * the volume through ServiceAudioVol, stop and restart the radio player, and clear the boot flag;
 * onLost must stop the player and post notification 8 with the no-connection title. Destroying the
 * service must leave no callback registered with the ConnectivityManager.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import gmin.app.radions.weekplan.rmd.ServiceAudioVol;

/** After a boot, the returning network sets the boot volume and restarts the radio. */
@RunWith(RobolectricTestRunner.class)
public class ConnMonitorSrvcTest {

    @Test
    public void networkBackRestartsTheRadioAndLossPostsTheNotice() throws Exception {
        new DbInitializer(TestHost.app()).createDatabase();
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        db.getWritableDatabase().delete(TestHost.app().getString(R.string.tbl_schedule), null, null);
        db.close();
        SharedPreferences prefs = TestHost.app().getSharedPreferences(TestHost.app().getPackageName(), 0);
        prefs.edit().putInt(TestHost.app().getString(R.string.shPref_radioEnabled), 1)
                .putBoolean(TestHost.app().getString(R.string.shPref_deviceBootDetected), true)
                .putInt(TestHost.app().getString(R.string.shPref_defaultBootAudioVol), 5).commit();

        // Creates the service and delivers one start command with action "ConnMonitorSrvc:start"
        // and extra "db" set to true, flags 0 and start id 1.
        org.robolectric.android.controller.ServiceController<ConnMonitorSrvc> monitor = Robolectric.buildService(ConnMonitorSrvc.class,
                new Intent(TestHost.app(), ConnMonitorSrvc.class).setAction("ConnMonitorSrvc:start").putExtra("db", true)).create().startCommand(0, 1);
        ConnectivityManager cm = TestHost.app().getSystemService(ConnectivityManager.class);
        // The callback may be registered after startCommand returns, so this polls for up to 5000
        // ms until the shadow ConnectivityManager holds one.
        assertTrue(TestHost.await(() -> !shadowOf(cm).getNetworkCallbacks().isEmpty(), 5000));
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network network = cm.getActiveNetwork();
        // Reads the player start recorded so far, before the callback fires, so the list checked
        // next can hold only the starts that onAvailable makes.
        TestHost.startedService(PlayerSrvcRadio.class);

        callback.onAvailable(network);
        // The order matters: volume first, then the player stop, then the player start, three
        // starts in all.
        java.util.List<Intent> started = TestHost.startedServices();
        assertEquals(3, started.size());
        assertEquals(ServiceAudioVol.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals("AudioVolSrvc:start", started.get(0).getAction());
        // The "tv" extra carries the stored boot volume, 5.
        assertEquals(5, started.get(0).getIntExtra("tv", -1));
        assertEquals("PlayerSrvcRdio:stop", started.get(1).getAction());
        assertEquals("PlayerSrvcRdio:start", started.get(2).getAction());
        // Read with a default of true, so a missing key would fail; false shows the callback
        // cleared the boot flag.
        assertEquals(false, prefs.getBoolean(TestHost.app().getString(R.string.shPref_deviceBootDetected), true));

        callback.onLost(network);
        assertEquals("PlayerSrvcRdio:stop", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        // The notice is looked up by its id, 8, and matched on its title text.
        Notification notice = shadowOf(TestHost.app().getSystemService(NotificationManager.class)).getNotification(8);
        assertEquals(TestHost.app().getString(R.string.text_NoInternetConnEx), notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        monitor.destroy();
        // Destroying the service must unregister the callback, leaving the shadow's set empty.
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }
}
