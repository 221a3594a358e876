/*
 * Holds the player for a test sound and a completion listener that restores the music stream
 * volume kept in savedVolume once playback ends.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Plays the volume dialog's test sound; when it ends, the music volume saved before the first
 * change comes back.
 */
public class VolumePlayer {

    public final Context context;
    public final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * -1 means no volume is saved, and the listener restores only other values.
     */
    public int savedVolume = -1;

    public final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (savedVolume != -1) {
                ((AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE))
                        .setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                savedVolume = -1;
            }
            // Resetting after each play lets the player be prepared again.
            mp.reset();
        }
    };

    public VolumePlayer(Activity activity) {
        this.context = activity;
    }
}
