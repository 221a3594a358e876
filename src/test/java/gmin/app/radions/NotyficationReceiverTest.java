/*
 * Broadcasts each action NotyficationReceiver handles, then reads Robolectric's shadow application
 * to check which activity or service it started or stopped in response.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.radio.RadioService;

/** Each action of NotyficationReceiver. */
@RunWith(RobolectricTestRunner.class)
public class NotyficationReceiverTest {

    /**
     * Sends an explicit broadcast to NotyficationReceiver and idles the main looper, so onReceive
     * has run before the caller reads the shadow's start and stop queues; a null ssi leaves that
     * extra out.
     */
    private void send(String action, String ssi) {
        Intent intent = new Intent(TestHost.app(), NotyficationReceiver.class).setAction(action);
        if (ssi != null) intent.putExtra("ssi", ssi);
        TestHost.app().sendBroadcast(intent);
        TestHost.idle();
    }

    @Test
    public void eachActionDoesItsJob() {
        send("PlayerSrvc:exit", null);
        assertEquals(RadioService.class.getName(), shadowOf(TestHost.app()).getNextStoppedService().getComponent().getClassName());

        send("acfg", null);
        assertEquals(Main1.class.getName(), shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());

        send("amdc", null);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(TestHost.app()).getNextStartedActivity().getAction());

        ComponentName helper = new ComponentName(TestHost.app().getString(R.string.libnetutil_pkg), TestHost.app().getString(R.string.libnetutil_srvc));
        // The helper component is registered with the shadow package manager first, so the
        // explicit service intent built from the two string resources can resolve.
        shadowOf(TestHost.app().getPackageManager()).addServiceIfNotPresent(helper);
        send("awfc", null);
        Intent wifiOn = shadowOf(TestHost.app()).getNextStartedService();
        assertEquals(helper, wifiOn.getComponent());
        assertEquals("AW1", wifiOn.getAction());

        // With rwup, the ssi value comes back as the action of the started service, and the
        // action's prefix matches the service class checked.
        send("rwup", "PlayerSrvcRdio:start");
        assertEquals("PlayerSrvcRdio:start", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        send("rwup", "PlayerSrvcMms:rtc");
        assertEquals("PlayerSrvcMms:rtc", TestHost.startedService(PlayerSrvcMms.class).getAction());
    }
}
