/*
 * Runs app.radio.RadioService on Robolectric. It plays a URL that is registered with
 * ShadowMediaPlayer and chosen through the radions.nsStreamUrl system property, and it shows the
 * stream's ICY title in notification 8. It handles queued, paused and repeated start commands
 * under delayed audio focus, and it releases the player and wake lock on exit. StreamReader's
 * parsing of ICY metadata blocks is checked separately, with no stream.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import app.radio.RadioService;
import app.radio.StreamReader;

/** RadioService plays its stream and its notification shows the ICY title StreamReader reads. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    /**
     * Reads EXTRA_TEXT of notification 8 from the shadow NotificationManager; when there is no
     * notification it returns an empty string, so the polling comparison never meets null.
     */
    private String notificationText() {
        Notification n = shadowOf(TestHost.app().getSystemService(NotificationManager.class)).getNotification(8);
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void playsItsStreamAndShowsTheTitle() throws Exception {
        StreamServer.ensureRunning();
        StreamServer.setTitle("Night Band - Slow Song");
        // The property sends the service to the local stream server; it is cleared in finally so
        // it does not reach other tests in the same JVM.
        System.setProperty("radions.nsStreamUrl", StreamServer.URL);
        try {
            // One hour of duration is registered so ShadowMediaPlayer can prepare this URL.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.app(), Uri.parse(StreamServer.URL)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
            Robolectric.buildService(RadioService.class, new Intent(TestHost.app(), RadioService.class).setAction("PlayerSrvc:start"))
                    .create().startCommand(0, 1);
            assertTrue(TestHost.await(() -> RadioService.mediaPlayer != null && RadioService.mediaPlayer.isPlaying(), 5000));
            // the title is refreshed every 15 s while playing
            assertTrue(TestHost.await(() -> notificationText().equals("Night Band - Slow Song"), 20000));
        } finally {
            System.clearProperty("radions.nsStreamUrl");
        }
    }

    @Test
    public void queuedCommandsEachRunADelayedFocusGrantPlaysAndExitReleasesAll() throws Exception {
        String url = "http://127.0.0.1:18000/delayed.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        System.setProperty("radions.nsStreamUrl", url);
        try {
            shadowOf(TestHost.app()).grantPermissions(android.Manifest.permission.WAKE_LOCK);
            TestHost.app().getSharedPreferences(TestHost.app().getPackageName(), 0).edit().putInt(TestHost.app().getString(R.string.shPref_radioEnabled), 1).commit();
            AudioManager audio = TestHost.app().getSystemService(AudioManager.class);
            shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
            ServiceController<RadioService> service = Robolectric.buildService(RadioService.class).create();
            Intent start = new Intent(TestHost.app(), RadioService.class).setAction("PlayerSrvc:start").putExtra("db", 1);
            // The service looper is paused so the start (id 1) and gst (id 2) are both queued
            // before either is handled.
            shadowOf(service.get().looper).pause();
            service.withIntent(start).startCommand(0, 1)
                    .withIntent(new Intent(TestHost.app(), RadioService.class).setAction("PlayerSrvc:gst")).startCommand(0, 2);
            shadowOf(service.get().looper).unPause();
            assertTrue(TestHost.await(() -> shadowOf(audio).getLastAudioFocusRequest() != null, 5000));
            // db gives 30% of the maximum music volume, cast down: 0.3 × 15 = 4.5 becomes 4.
            assertEquals((int) (0.3f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            TestHost.focus(AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(TestHost.await(() -> RadioService.mediaPlayer != null && RadioService.mediaPlayer.isPlaying(), 5000));

            // paused, then started again: the paused player is released
            MediaPlayer paused = RadioService.mediaPlayer;
            service.withIntent(new Intent(TestHost.app(), RadioService.class).setAction("PlayerSrvc:pause")).startCommand(0, 3);
            assertTrue(TestHost.await(() -> !paused.isPlaying(), 3000));
            // The second start is granted focus at once, so it can replace the paused player
            // without another focus event.
            shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
            service.withIntent(start).startCommand(0, 4);
            assertTrue(TestHost.await(() -> RadioService.mediaPlayer != paused, 5000));
            // State.END is the shadow state a MediaPlayer enters on release(), which shows the
            // paused instance was released rather than reused.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());

            // The wake lock is held while playing; exit must both stop the service itself and
            // leave the static wakeLock null.
            assertTrue(RadioService.wakeLock.isHeld());
            service.withIntent(new Intent(TestHost.app(), RadioService.class).setAction("PlayerSrvc:exit")).startCommand(0, 5);
            assertTrue(TestHost.await(() -> shadowOf(service.get()).isStoppedBySelf(), 3000));
            assertNull(RadioService.wakeLock);
        } finally {
            System.clearProperty("radions.nsStreamUrl");
        }
    }

    @Test
    public void icyBlockParsing() {
        Map<String, String> pairs = StreamReader.parse("StreamTitle='A - B';StreamUrl='http://x';");
        assertEquals("http://x", pairs.get("StreamUrl"));
        // Built with null, because only metadata assigned by hand and getTrackName are used.
        StreamReader reader = new StreamReader(null);
        reader.metadata = StreamReader.parse("StreamTitle='No dash here';");
        // With no " - " separator the whole title is the track name; with several, only the part
        // up to the first one is dropped, so "Band - Song - Live" gives "Song - Live".
        assertEquals("No dash here", reader.getTrackName());
        reader.metadata = StreamReader.parse("StreamTitle='Band - Song - Live';");
        assertEquals("Song - Live", reader.getTrackName());
    }
}
