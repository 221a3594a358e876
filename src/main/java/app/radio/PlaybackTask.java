/*
 * Finds a stream URL and station name from the passed values, or from the service's current fields
 * when values is null. Failing both, it loads the boot radio whose id is stored in shared
 * preferences from the database. It records the chosen stream on the service, builds an
 * FFmpegMediaPlayer and prepares it asynchronously; the prepared callback starts playback, sends a
 * local status broadcast and shows a notification. If no URL is found anywhere, the service is
 * left untouched.
 */
package app.radio;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;

import gmin.app.radions.PlayerSrvcMms;
import gmin.app.radions.R;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;

/**
 * Sets up a media player for the given stream, or for the stored boot radio,
 * and starts it once it is prepared.
 */
public class PlaybackTask implements Runnable {
    public final PlayerSrvcMms service;
    public final ContentValues values;

    public PlaybackTask(PlayerSrvcMms service, ContentValues values) {
        this.service = service;
        this.values = values;
    }

    @Override
    public void run() {
        // take the stream info from the given values or from the service
        String url="";
        // Both start empty, so a missing "url" key falls through to the boot radio below.
        String snm = "";

        if(values==null) {
            url = service.streamUrl;
            snm = service.stationName;
        }else {
            if (values.containsKey("url"))
                url = values.getAsString("url");
            if (values.containsKey("snm"))
                snm = values.getAsString("snm");
        }

        if(url == null || url.isEmpty()) {
            // fall back to the stored boot radio:
            SharedPreferences sharedPref = service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE);
            // -1 comes back when no boot radio id was saved, and the lookup is still made with it.
            long id = sharedPref.getLong(service.getString(R.string.shPref_bootRadioDbID), -1);

            DatabaseHelper dbh = new DatabaseHelper(service.getApplicationContext());
            ContentValues cvRow = ScheduleDao.getVolProfileValues(id,service.getApplicationContext(), dbh);
            dbh.close();
            url = cvRow.getAsString(service.getString(R.string.tc_vp_stream_url));
            snm = cvRow.getAsString(service.getString(R.string.tc_vp_name));

            // With still no URL the task stops before touching the service, so the current stream
            // fields and player stay as they were.
            if(url == null || url.isEmpty()) {
                return;
            }
            // "?" stands in for a missing station name so the notification has text.
            if(snm==null)
                snm="?";
        }


        // Stored before preparing, so a later run with null values plays this stream again.
        service.streamUrl = url;
        service.stationName = snm;

        try {
            Uri uri = Uri.parse(url);
            service.mediaPlayer = new wseemann.media.FFmpegMediaPlayer();
            // A failing setDataSource is swallowed and preparation is still attempted; any
            // exception from there lands in the outer catch.
            try{
                service.mediaPlayer.setDataSource(service.getApplicationContext(),uri);
            }catch (Exception e){
            }
            service.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            service.mediaPlayer.setOnCompletionListener(new wseemann.media.FFmpegMediaPlayer.OnCompletionListener(){
                public void onCompletion(wseemann.media.FFmpegMediaPlayer mp){
                }
            });
            service.mediaPlayer.setOnBufferingUpdateListener(new wseemann.media.FFmpegMediaPlayer.OnBufferingUpdateListener(){
                public void onBufferingUpdate(wseemann.media.FFmpegMediaPlayer mp, int percent){
                }
            });
            service.mediaPlayer.setOnErrorListener(new wseemann.media.FFmpegMediaPlayer.OnErrorListener(){
                public boolean onError(wseemann.media.FFmpegMediaPlayer player, int arg1, int arg2) {
                    return false;
                }
            });
            service.mediaPlayer.setOnInfoListener(new wseemann.media.FFmpegMediaPlayer.OnInfoListener(){
                public boolean onInfo(wseemann.media.FFmpegMediaPlayer player, int arg1, int arg2){
                    return false;
                }
            });
            // Final copy of the name so the anonymous listener below can capture it.
            final String snmF = snm;
            service.mediaPlayer.setOnPreparedListener(new wseemann.media.FFmpegMediaPlayer.OnPreparedListener(){
                public void onPrepared(wseemann.media.FFmpegMediaPlayer mp){
                    service.paused = false;
                    // The service's player may have been cleared before preparation finished, and
                    // then nothing is started.
                    if(service.mediaPlayer==null)
                        return;

                    service.mediaPlayer.start();

                    Intent intent = new Intent(service.getApplicationContext().getPackageName() + ".aps");
                    // The extra st with value 11 tags this broadcast for receivers of the
                    // package-prefixed ".aps" action.
                    intent.putExtra("st", 11);
                    LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);

                    service.showNotification(service.getApplicationContext(), service.getApplicationContext().getString(R.string.app_name),
                            snmF, true);
                }
            });
            service.mediaPlayer.prepareAsync();
            // paused stays true until the prepared callback clears it.
            service.paused = true;
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
