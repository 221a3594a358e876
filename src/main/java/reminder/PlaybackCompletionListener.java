package reminder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import gmin.app.radions.weekplan.rmd.AlarmAudioService;

/**
 * After one reminder tone: puts the music volume back and readies the player for the next alert.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public final AlarmAudioService service;

    public PlaybackCompletionListener(AlarmAudioService service) {
        this.service = service;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (AlarmAudioService.savedVolume != -1) {
            ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
                    AlarmAudioService.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            AlarmAudioService.savedVolume = -1;
        }
        mp.reset();
    }
}
