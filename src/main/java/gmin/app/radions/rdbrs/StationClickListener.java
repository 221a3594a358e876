/*
 * Tap handler for a search result name. It first tells PlayerSrvcRadio to stop. Then, if this
 * station is the one loaded, it stops it; otherwise it highlights the tapped row and plays the
 * station's stream URL.
 */
package gmin.app.radions.rdbrs;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import gmin.app.radions.PlayerSrvcMms;
import gmin.app.radions.PlayerSrvcRadio;
import gmin.app.radions.R;

import app.data.UiUtils;

import com.google.android.exoplayer2.MediaItem;

public class StationClickListener implements View.OnClickListener {

    public final SearchCallback callback;
    public final int position;

    public StationClickListener(SearchCallback searchCallback, int pos) {
        this.callback = searchCallback;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        // update ui
        UiUtils.hideKeyboard(callback.activity.activity, (EditText) callback.activity.findViewById(R.id.pattern_etv));

        Intent intent = new Intent(callback.activity.getApplicationContext(), PlayerSrvcRadio.class);
        // Sent on every tap, so the radio service does not play over this screen.
        intent.setAction("PlayerSrvcRdio:stop");
        ContextCompat.startForegroundService(callback.activity.getApplicationContext(), intent);

        try {
            // These are two different classes, so the comparison is false and the ExoPlayer branch
            // below runs instead of the PlayerSrvcMms one.
            if(PlayerSrvcRadio.class.equals(PlayerSrvcMms.class)) {
                if (callback.activity.playingUrl != null && callback.activity.playingUrl
                        .equals(callback.activity.stations.get(position).streamUrl)) {
                    callback.activity.stopStream();
                    callback.activity.playingUrl = "";
                    ActRadios.refreshTextColors(callback.activity);
                    return;
                }
            }else {
                // Tapping the station whose URL is loaded acts as stop: playback pauses and an
                // empty item replaces the station, so the next tap starts it again. The check uses
                // the loaded item, not isPlaying, so it also applies to a paused station.
                if (callback.activity.player.getCurrentMediaItem() != null &&
                        callback.activity.player.getCurrentMediaItem().localConfiguration.uri.toString()
                                .equals(callback.activity.stations.get(position).streamUrl)) {
                    if (callback.activity.player.isPlaying()) callback.activity.player.setPlayWhenReady(false);
                    callback.activity.player.setMediaItem(MediaItem.fromUri(""));
                    ActRadios.refreshTextColors(callback.activity);
                    return;
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }

        // A failure in the check above is only logged, and the tap goes on to start the station.
        try {
            // All names return to the normal color before the tapped one turns orange.
            ActRadios.refreshTextColors(callback.activity);
            ((ActRadios.StationTextView) v).setTextColor(UiUtils
                    .getThemeAttrColor(callback.activity.activity, R.attr.textOrangeColor));

            if(PlayerSrvcRadio.class.equals(PlayerSrvcMms.class)) {
                ActRadios.startStream(callback.activity,
                        callback.activity.stations.get(position).streamUrl,
                        callback.activity.stations.get(position).name);
            }else {
                MediaItem mi = MediaItem
                        .fromUri(callback.activity.stations.get(position).streamUrl);
                // The running stream is paused before its item is replaced, and prepare followed
                // by setPlayWhenReady(true) starts the new one.
                if (callback.activity.player.isPlaying())
                    callback.activity.player.setPlayWhenReady(false);
                callback.activity.player.setMediaItem(mi);
                callback.activity.player.prepare();
                callback.activity.player.setPlayWhenReady(true);
            }
        }catch (Exception ex) { ex.printStackTrace(); }
    }
}
