/*
 * Drives PlayerSrvcRadio against the local stream server. Main1's main icon toggles the
 * radioEnabled preference and starts the service, and the test hands each started intent to a
 * single ServiceController. It then checks the ICY title, the header label and the ExoPlayer
 * state. Player reads go through the service's looper, and the preference is reset after each test
 * so the watcher thread can end. One test queues commands behind a paused looper and drives audio
 * focus by hand; another takes titles from a local HTTPS now-playing server.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicInteger;

import nowplaying.NowPlayingServer;

/** The main icon plays the boot station from the local icecast2, and its title shows. */
@RunWith(RobolectricTestRunner.class)
public class RadioPlaybackTest {

    private Main1 main;
    /**
     * Built by deliverNext from the first intent Main1 starts, then reused for every later
     * command; it stays null in a test that never delivers one.
     */
    private ServiceController<PlayerSrvcRadio> service;

    @Before
    public void setUp() throws Exception {
        StreamServer.ensureRunning();
        TestHost.online();
        // setup() runs create, start and resume, so Main1's views exist before findViewById is
        // used.
        main = Robolectric.buildActivity(Main1.class).setup().get();
    }

    @After
    public void tearDown() {
        // the radio off, so that the service's watcher thread ends
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt(main.getString(R.string.shPref_radioEnabled), 0).commit();
        // The exit command is sent only when a service was built, and it goes through the same
        // controller so that instance handles it.
        if (service != null) service.withIntent(new Intent(main, PlayerSrvcRadio.class).setAction("PlayerSrvcRdio:exit")).startCommand(0, 2);
    }

    private String header() {
        return ((TextView) main.findViewById(R.id.hdr_label)).getText().toString();
    }

    private int radioEnabled() {
        return main.getSharedPreferences(main.getPackageName(), 0).getInt(main.getString(R.string.shPref_radioEnabled), -1);
    }

    /** Hands the next request that Main1 sends to PlayerSrvcRadio to the service. */
    private boolean deliverNext(String action) throws InterruptedException {
        // A one-slot array lets the polling lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        // Robolectric records startService calls without running the service, so this polls up to
        // 8000 ms for an intent with this action and returns false if none comes.
        if (!TestHost.await(() -> (found[0] = TestHost.startedService(PlayerSrvcRadio.class, action)) != null, 8000)) return false;
        if (service == null) service = Robolectric.buildService(PlayerSrvcRadio.class, found[0]).create();
        service.withIntent(found[0]).startCommand(0, 1);
        return true;
    }

    private int onPlayerThread(java.util.function.ToIntFunction<Player> query) {
        AtomicInteger result = new AtomicInteger(-1);
        // The query is posted to PlayerSrvcRadio.serviceLooper so the player is read on its own
        // looper's thread; the answer comes back through the AtomicInteger.
        new Handler(PlayerSrvcRadio.serviceLooper).post(() -> result.set(query.applyAsInt(PlayerSrvcRadio.player)));
        // -1 means no answer yet, so a looper that does not answer within 3000 ms yields -1; the
        // queries used here return 0, 1 or a Player state, never -1.
        TestHost.awaitQuietly(() -> result.get() != -1, 3000);
        return result.get();
    }

    @Test
    public void mainIconPlaysAndStopsTheStreamAndItsTitleReachesTheHeader() throws Exception {
        StreamServer.setTitle("Test Artist - First Song");
        TestHost.bootStation(main, "Local", StreamServer.URL, "");
        main.findViewById(R.id.main_ico).performClick();
        assertEquals(1, radioEnabled());
        assertTrue(deliverNext("PlayerSrvcRdio:start"));
        assertTrue(TestHost.await(() -> "Test Artist - First Song".equals(PlayerSrvcRadio.streamTitle), 20000));
        assertNotNull(PlayerSrvcRadio.player);

        // gtx asks the service for the title, which must then reach Main1's header label.
        assertTrue(deliverNext("PlayerSrvcRdio:gtx"));
        assertTrue(TestHost.await(() -> header().equals("Test Artist - First Song"), 5000));

        // The instance is saved because the stop may change PlayerSrvcRadio.player; the query
        // below ignores its argument and reads this saved player.
        Player playing = PlayerSrvcRadio.player;
        main.findViewById(R.id.main_ico).performClick();
        assertEquals(0, radioEnabled());
        assertTrue(deliverNext("PlayerSrvcRdio:stop"));
        assertEquals(Player.STATE_IDLE, onPlayerThread(p -> playing.getPlaybackState()));
        assertEquals(main.getString(R.string.app_name), header());
    }

    @Test
    public void queuedCommandsEachRunFocusPausesAndResumesAndTheWatcherStopsTheRadio() throws Exception {
        TestHost.bootStation(main, "Local", StreamServer.URL, "");
        shadowOf(TestHost.app()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt(main.getString(R.string.shPref_radioEnabled), 1).commit();
        AtomicInteger status = new AtomicInteger(-1);
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                status.set(intent.getIntExtra("st", -1));
            }
        }, new IntentFilter(main.getPackageName() + ".aps"));
        AudioManager audio = main.getSystemService(AudioManager.class);
        // The first focus request is answered as delayed, so playback waits for the gain delivered
        // below through TestHost.focus.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);

        // a start with the default volume ("db") and a status query queued behind it
        service = Robolectric.buildService(PlayerSrvcRadio.class).create();
        // Pausing the service looper queues the start (id 1) and gst (id 2) before either runs;
        // once unpaused, the focus request shows the start was handled.
        shadowOf(PlayerSrvcRadio.serviceLooper).pause();
        service.withIntent(new Intent(main, PlayerSrvcRadio.class).setAction("PlayerSrvcRdio:start").putExtra("db", 1)).startCommand(0, 1)
                .withIntent(new Intent(main, PlayerSrvcRadio.class).setAction("PlayerSrvcRdio:gst")).startCommand(0, 2);
        shadowOf(PlayerSrvcRadio.serviceLooper).unPause();
        assertTrue(TestHost.await(() -> shadowOf(audio).getLastAudioFocusRequest() != null, 5000));
        assertEquals((int) (0.3f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the delayed grant plays the station; a transient loss pauses it until the gain
        TestHost.focus(AudioManager.AUDIOFOCUS_GAIN);
        // player can still be null just after the gain, so the null check guards the read;
        // playWhenReady maps to 1 or 0 so it clears the -1 sentinel.
        assertTrue(TestHost.await(() -> PlayerSrvcRadio.player != null && onPlayerThread(p -> p.getPlayWhenReady() ? 1 : 0) == 1, 5000));
        TestHost.focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(TestHost.await(() -> onPlayerThread(p -> p.getPlayWhenReady() ? 1 : 0) == 0, 3000));
        TestHost.focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(TestHost.await(() -> onPlayerThread(p -> p.getPlayWhenReady() ? 1 : 0) == 1, 3000));

        // the radio turned off elsewhere: the watcher stops it, a status query tells so, the lock goes
        Player playing = PlayerSrvcRadio.player;
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt(main.getString(R.string.shPref_radioEnabled), 0).commit();
        assertTrue(TestHost.await(() -> onPlayerThread(p -> playing.getPlaybackState()) == Player.STATE_IDLE, 8000));
        assertNull(PlayerSrvcRadio.wakeLock);
        // Reset so that the status from the earlier gst cannot satisfy the wait for 20 below.
        status.set(-1);
        service.withIntent(new Intent(main, PlayerSrvcRadio.class).setAction("PlayerSrvcRdio:gst")).startCommand(0, 3);
        assertTrue(TestHost.await(() -> status.get() == 20, 3000));
    }

    @Test
    public void nsStationTakesItsTitleFromTheNowPlayingText() throws Exception {
        // The HTTPS now-playing server on port 18443 reads the stream server's status-json.xsl,
        // and radions.nsTextUrl points the app at it; both are undone in finally so later tests
        // run without them.
        HttpsServer text = NowPlayingServer.start(18443, "http://127.0.0.1:" + StreamServer.PORT + "/status-json.xsl");
        System.setProperty("radions.nsTextUrl", "https://127.0.0.1:18443/text?t=");
        try {
            StreamServer.setTitle("News - Morning Show");
            // The station is booted under the first id in RADIOBROWSERUUIDs_NS, and its title
            // request is then delivered as gtx:ns rather than gtx.
            TestHost.bootStation(main, "NS", StreamServer.URL, main.getResources().getStringArray(R.array.RADIOBROWSERUUIDs_NS)[0]);
            main.findViewById(R.id.main_ico).performClick();
            assertTrue(deliverNext("PlayerSrvcRdio:start"));
            assertTrue(deliverNext("PlayerSrvcRdio:gtx:ns"));
            assertTrue(TestHost.await(() -> header().equals("News - Morning Show"), 8000));

            StreamServer.setTitle("News - Noon Show");
            // A direct SrvcNsText:get, with no new gtx:ns, must pick up the changed title and
            // bring it to the header.
            ServiceController<SrvcStreamText> fetch = Robolectric.buildService(SrvcStreamText.class,
                    new Intent(main, SrvcStreamText.class).setAction("SrvcNsText:get")).create().startCommand(0, 1);
            assertTrue(TestHost.await(() -> header().equals("News - Noon Show"), 8000));
            fetch.destroy();
            assertTrue(TestHost.await(() -> !fetch.get().looper.getThread().isAlive(), 3000));
        } finally {
            System.clearProperty("radions.nsTextUrl");
            text.stop(0);
        }
    }
}
