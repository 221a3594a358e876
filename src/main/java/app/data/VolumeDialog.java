/*
 * Shows a volume slider dialog that previews the media at mediaUri while the slider moves and
 * reports the chosen level when the dialog is cancelled. All state sits in static fields set by
 * showVolumeDialog and read by the shared seekListener, so only one volume dialog works at a time.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import app.media.VolumePlayer;
import app.ui.StyledDialog;
import gmin.app.radions.R;

public class VolumeDialog {

    public static StyledDialog dialog;
    public static Activity activity;
    public static int volume;
    public static String mediaUri;
    public static VolumeSeekListener seekListener = new VolumeSeekListener();

    public static VolumePlayer player;

    static public void showVolumeDialog(Activity act, DatabaseHelper dbHelper, int curvol, String curLoc, final Handler.Callback h) {
        activity = act;
        volume = curvol;
        mediaUri = curLoc;

        // A new VolumePlayer per call replaces the previous one held in the static field.
        player = new VolumePlayer(act);

        if ( Build.VERSION.SDK_INT >= 20  )
            dialog = new StyledDialog(activity, R.style.custom_dialog_style);
        else
            dialog = new StyledDialog(activity);

        if (android.os.Build.VERSION.SDK_INT > 18)
            dialog.setContentView(R.layout.audio_cfg_dlg);
        else
            dialog.setContentView(R.layout.audio_cfg_dlg_41);
        UiUtils.applyTitleStyle(dialog);

        dialog.setCancelable(true);
        Window dialogWin = dialog.getWindow();
        WindowManager.LayoutParams wlp = dialogWin.getAttributes();
        wlp.gravity = Gravity.CENTER ;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        dialogWin.setAttributes(wlp);

        AudioManager audioManager;
        audioManager = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        SeekBar sb  = (SeekBar) dialog.findViewById(R.id.vol_sb);
        // The slider runs from 0 to the music stream's maximum index, so curvol must be a stream
        // volume in that range, not a percentage.
        sb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sb.setProgress(curvol);
        sb.setOnSeekBarChangeListener(seekListener);
        // The title shows the level as a whole percentage, e.g. curvol 7 with a maximum of 15
        // gives 7*100/15 = 46 %.
        dialog.setTitle(activity.getString(R.string.text_audioVolume) + "   " + curvol*100/sb.getMax() + " %");

        // Cancelling, by the back key or a touch outside, triggers the listener below, which is
        // what reports the volume back.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        // Set after show, it still applies because cancel reads it later; arg1 carries the static
        // volume, the last slider position or curvol if it never moved.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlgc) {
                StyledDialog cancelledDialog = dialog;
                Handler h1 = new Handler(h);
                Message msg = new Message();
                msg.arg1 = volume;
                h1.sendMessage(msg);

                cancelledDialog.dismiss();
            }
        });

    }

    public static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar sbar, int progress,
                                      boolean fromUser) {
            // setProgress in showVolumeDialog ran before this listener was attached, so opening
            // the dialog plays nothing; each later change updates volume first.
            volume = progress;
            VolumePlayer volumePlayer = player;
            String uriString = mediaUri;
            // Play the sample at the selected stream volume
            if (uriString != null) {
                Uri uri = Uri.parse(uriString);
                // reset returns the player to idle so setDataSource can be called again on every
                // slider change.
                volumePlayer.mediaPlayer.reset();
                volumePlayer.mediaPlayer.setOnCompletionListener(volumePlayer.completionListener);
                AudioManager audioManager = (AudioManager) volumePlayer.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                // Remember the original stream volume once so it can be restored
                if (volumePlayer.savedVolume == -1)
                    volumePlayer.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // The music stream itself is set to progress, so the preview plays at the chosen
                // system volume while the player's own gain stays at 1.0.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                try {
                    volumePlayer.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    volumePlayer.mediaPlayer.setDataSource(volumePlayer.context, uri);
                    volumePlayer.mediaPlayer.setVolume(1.0f, 1.0f);
                    volumePlayer.mediaPlayer.prepare();
                    volumePlayer.mediaPlayer.start();
                } catch (Exception e) {
                    // On any playback failure the stream goes back to the level saved before the
                    // first change; savedVolume stays set, so later changes keep that first value.
                    int savedVolume = volumePlayer.savedVolume;
                    if (savedVolume != -1)
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            // Same percentage as the initial title, e.g. progress 15 of a maximum of 15 gives 100
            // %.
            dialog.setTitle(activity.getString(R.string.text_audioVolume) + "   " + progress*100/sbar.getMax() + " %");
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    }
}
