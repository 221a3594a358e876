package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import app.radio.RadioService;
import app.radio.StreamReader;

/** J12: RadioService plays its stream and its notification shows the ICY title StreamReader reads. */
@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private String notificationText() {
        Notification n = shadowOf(TestHost.app().getSystemService(NotificationManager.class)).getNotification(8);
        return n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void playsItsStreamAndShowsTheTitle() throws Exception {
        StreamServer.ensureRunning();
        StreamServer.setTitle("Night Band - Slow Song");
        System.setProperty("radions.nsStreamUrl", StreamServer.URL);
        try {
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
    public void icyBlockParsing() {
        Map<String, String> pairs = StreamReader.parse("StreamTitle='A - B';StreamUrl='http://x';");
        assertEquals("http://x", pairs.get("StreamUrl"));
        StreamReader reader = new StreamReader(null);
        reader.metadata = StreamReader.parse("StreamTitle='No dash here';");
        assertEquals("No dash here", reader.getTrackName());
        reader.metadata = StreamReader.parse("StreamTitle='Band - Song - Live';");
        assertEquals("Song - Live", reader.getTrackName());
    }
}
