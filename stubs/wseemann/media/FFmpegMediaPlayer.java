// Stand-in for FFmpegMediaPlayer, which no registry serves: the members that PlayerSrvcMms and
// PlaybackTask call, handed on to android.media.MediaPlayer (no FFmpeg codecs).
package wseemann.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Forwards each call to one inner Android MediaPlayer; listener setters rewrap callbacks so
 * listeners receive this wrapper.
 */
public class FFmpegMediaPlayer {

    public interface OnCompletionListener { void onCompletion(FFmpegMediaPlayer mp); }

    public interface OnBufferingUpdateListener { void onBufferingUpdate(FFmpegMediaPlayer mp, int percent); }

    public interface OnErrorListener { boolean onError(FFmpegMediaPlayer mp, int what, int extra); }

    public interface OnInfoListener { boolean onInfo(FFmpegMediaPlayer mp, int what, int extra); }

    public interface OnPreparedListener { void onPrepared(FFmpegMediaPlayer mp); }

    private final MediaPlayer player = new MediaPlayer();

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        // A null listener here is wrapped and throws when the event fires, unlike the library,
        // which clears it.
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener((mp, what, extra) -> listener.onError(this, what, extra));
    }

    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener((mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }
}
