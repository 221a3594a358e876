package support;

import android.content.Context;
import android.media.AudioManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.ServiceAudioVol;

/**
 * Raises the music volume one step at a time, from the 0 the start action set up to the service's
 * target, waiting volumeChangeDelay ms between steps and while audio focus is lost or not yet
 * granted. Notification 9 shows the progress. Then the service is shut down.
 */
public class AudioVolRunnable implements Runnable {

    public final ServiceAudioVol service;

    public AudioVolRunnable(ServiceAudioVol service) {
        this.service = service;
    }

    @Override
    public void run() {
        Context ctx = service.getApplicationContext();
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int target = Math.min(service.targetVolume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        int delay = Math.max(service.volumeChangeDelay, 0);
        try {
            for (int level = 1; level <= target; ) {
                Thread.sleep(delay);
                boolean waiting;
                synchronized (service.focusLock) {
                    waiting = service.hasTransientFocus || service.lostTransientFocus;
                }
                if (waiting) continue;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
                NotificationCompat.Builder progress = new NotificationCompat.Builder(ctx, "SAVL")
                        .setSmallIcon(R.drawable.vol_noty_ico)
                        .setContentTitle(ctx.getString(R.string.app_name))
                        .setContentText(ctx.getString(R.string.text_audioVolume) + " " + level * 100 / target + "%")
                        .setOnlyAlertOnce(true)
                        .setProgress(target, level, false);
                try { NotificationManagerCompat.from(ctx).notify(9, progress.build()); } catch (SecurityException ignored) {}
                level++;
            }
        } catch (InterruptedException stopped) {
            return;
        }
        service.shutDownAndStop(ctx);
    }
}
