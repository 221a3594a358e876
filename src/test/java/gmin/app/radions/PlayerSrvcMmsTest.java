/*
 * Starts PlayerSrvcMms through a Robolectric ServiceController with a registered media URL, stops
 * it, and destroys it, following its progress through the "st" status it broadcasts locally on the
 * package name plus ".aps". The service's looper is paused while two commands are queued, so a
 * status query sent right behind a start is shown to be handled after it.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.atomic.AtomicInteger;

/** PlayerSrvcMms plays a given URL through the FFmpegMediaPlayer stand-in, and stops. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSrvcMmsTest {

    @Test
    public void playsTheGivenUrlAndStops() throws Exception {
        String url = "http://127.0.0.1:18000/podcast.mp3";
        // ShadowMediaPlayer only prepares data sources it has media info for; this registers the
        // URL with a 60000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestHost.app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Starts at -1 so no status counts as seen before the first broadcast arrives.
        AtomicInteger state = new AtomicInteger(-1);
        LocalBroadcastManager.getInstance(TestHost.app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                state.set(intent.getIntExtra("st", -1));
            }
        }, new IntentFilter(TestHost.app().getPackageName() + ".aps"));

        // with the default volume ("db"), and a status query queued behind the start
        Intent start = new Intent(TestHost.app(), PlayerSrvcMms.class).setAction("PlayerSrvcMms:start")
                .putExtra("url", url).putExtra("snm", "Podcast").putExtra("rid", 1).putExtra("db", 1);
        ServiceController<PlayerSrvcMms> service = Robolectric.buildService(PlayerSrvcMms.class, start).create();
        // Pausing the service looper keeps the start (id 1) from running before gst (id 2) is
        // queued; unpausing lets both run in that order.
        shadowOf(service.get().looper).pause();
        service.startCommand(0, 1).withIntent(new Intent(TestHost.app(), PlayerSrvcMms.class).setAction("PlayerSrvcMms:gst")).startCommand(0, 2);
        shadowOf(service.get().looper).unPause();
        assertTrue(TestHost.await(() -> state.get() == 11, 5000));
        assertTrue(service.get().isPlaying());
        assertEquals(url, service.get().streamUrl);
        AudioManager audio = TestHost.app().getSystemService(AudioManager.class);
        // db sets the music volume to 30% of its maximum, cast down to an int: a maximum of 15
        // gives 4.5, stored as 4.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        service.withIntent(new Intent(TestHost.app(), PlayerSrvcMms.class).setAction("PlayerSrvcMms:stop")).startCommand(0, 3);
        assertTrue(TestHost.await(() -> state.get() == 10, 5000));
        service.destroy();
        // After destroy, the thread behind the service's looper must end within 3000 ms.
        assertTrue(TestHost.await(() -> !service.get().looper.getThread().isAlive(), 3000));
    }
}
