/*
 * Rebuilds the stream player held in RadioService's static mediaPlayer field and starts it. run()
 * releases any old player, creates a new one for the stream URL, sets audio attributes and
 * listeners, and calls prepareAsync. Playback starts in the prepared listener, which then
 * broadcasts a start status and shows the notification. On completion, which an error also leads
 * to, the player broadcasts an end status, schedules a service restart a second later and stops
 * playback.
 */
package app.radio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import gmin.app.radions.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class RadioStartRunnable implements Runnable {
    public final RadioService radioService;

    public RadioStartRunnable(RadioService radioService) {
        this.radioService = radioService;
    }

    @Override
    public void run() {
        try {
            // The system property radions.nsStreamUrl overrides the built-in default stream
            // address.
            String url = System.getProperty("radions.nsStreamUrl", "https://stream.nowyswiat.online/mp3");
            Uri streamUri = Uri.parse(url);

            try{
            // A playing old player is stopped, and any old player is released. Errors here are
            // ignored, so a new player is always created.
            if (RadioService.mediaPlayer != null) {
                if (radioService.isMediaPlaying()) RadioService.mediaPlayer.stop();
                RadioService.mediaPlayer.release();
            }
            }catch (Exception ex){
            }

            // Stored in the static field before setup, so RadioService and the listeners below all
            // see this instance.
            RadioService.mediaPlayer = new MediaPlayer();
            try {
                // A data-source failure is swallowed, and the remaining setup still runs.
                RadioService.mediaPlayer.setDataSource(radioService.getApplicationContext(), streamUri);
            } catch (Exception ex) {
            }
            // Set audio attributes depending on Android version
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    RadioService.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } catch (Exception ex) {
                }           
            } else {
                RadioService.mediaPlayer.setAudioAttributes(
                        new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_MEDIA)
                                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                .build());
            }
            RadioService.mediaPlayer.setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // If the static field is null by the time preparation finishes, nothing is
                    // started or announced.
                    if (RadioService.mediaPlayer == null) return;
                    RadioService.mediaPlayer.start();
                    long startTime = System.currentTimeMillis();
                    // Spins until isMediaPlaying reports true, for at most TIMEOUT_WAITING (5000
                    // ms); on timeout it goes on as if playback had begun.
                    while (!radioService.isMediaPlaying()) {
                        if (System.currentTimeMillis() - startTime < TIMEOUT_WAITING) {
                            continue;
                        }
                        break;
                    }
                    try {
                        // A further 400 ms pause comes before the start broadcast; an interrupt
                        // just cuts it short.
                        Thread.sleep(400);
                    } catch (Exception ex) { }
                    // The in-process broadcast has action package name plus ".aps" and extra "st"
                    // = 1; the notification then shows the app name and station text.
                    Intent intent = new Intent(radioService.getApplicationContext().getPackageName() + ".aps");
                    intent.putExtra("st", 1);
                    LocalBroadcastManager.getInstance(radioService.getApplicationContext()).sendBroadcast(intent);
                    radioService.showNotification(radioService.getApplicationContext(),
                            radioService.getApplicationContext().getString(R.string.app_name),
                            radioService.getString(R.string.text_pname_RadioNS),
                            true);
                }
            });
            RadioService.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false makes MediaPlayer call the completion listener after an
                    // error, so errors take the same restart path.
                    return false;
                }
            });
            RadioService.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Sends "st" = 101 on the same ".aps" action before restarting.
                    Intent intent = new Intent(radioService.getApplicationContext().getPackageName() + ".aps");
                    intent.putExtra("st", 101);
                    LocalBroadcastManager.getInstance(radioService.getApplicationContext()).sendBroadcast(intent);
                    Intent restartServiceIntent = new Intent(radioService.getApplicationContext(), RadioService.class);
                    restartServiceIntent.setAction("PlayerSrvc:start");
                    PendingIntent restartServicePendingIntent;
                    // The restart intent carries action "PlayerSrvc:start" and uses request code
                    // 1; FLAG_ONE_SHOT allows it to be sent once.
                    restartServicePendingIntent = PendingIntent.getService(radioService.getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    AlarmManager alarmService = (AlarmManager) radioService.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    // ELAPSED_REALTIME fires 1000 ms from now without waking a sleeping device;
                    // playback is stopped right after scheduling.
                    alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
                    radioService.stopPlayback(radioService.getApplicationContext());
                }
            });
            // Returns at once; the prepared listener above performs the actual start.
            RadioService.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper bound in milliseconds for the busy wait in the prepared listener.
     */
    private static final long TIMEOUT_WAITING = 5000;
}
