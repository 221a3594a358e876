/*
 * Screen for searching an online station directory by name, then playing or keeping the results.
 * The search button sends a Volley GET request, and SearchCallback turns the reply into rows in
 * center_list. Listeners on those rows play a station through the ExoPlayer held here, or store it
 * in the local database. The listeners read the stations list, the id bases and playingUrl as
 * shared state, by position. The player is built in onCreate, paused in onPause and released in
 * onDestroy.
 */
package gmin.app.radions.rdbrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import gmin.app.radions.PlayerSrvcMms;
import gmin.app.radions.PlayerSrvcRadio;
import gmin.app.radions.R;

import java.util.ArrayList;

import app.radio.NetworkStatus;

import app.data.DbInitializer;
import app.data.UiUtils;

import app.stations.RadioStation;
import app.stations.SearchErrorListener;
import app.stations.StationsRequest;

import com.google.android.exoplayer2.ExoPlayer;

public class ActRadios extends Activity {

    public Activity activity = this;

    // for player
    public ExoPlayer player = null;

    /**
     * Id bases for the rows: the name view of result i gets searchTag + i and its check box gets
     * altSearchTag + i, so result 3 gets 21021 and 11021. With the 120-result cap requested in the
     * URL, the two ranges do not overlap.
     */
    public int searchTag = 21018;
    public int altSearchTag = 11018;

    // stationlist
    public ArrayList<RadioStation> stations = new ArrayList<>();

    /**
     * URL last passed to PlayerSrvcMms by startStream; stopStream and onPause clear it.
     */
    public String playingUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        UiUtils.applyTheme(activity);

        setContentView(R.layout.act_radios);

        // Makes sure the local database exists before a search reply reads saved stations from it.
        new DbInitializer(activity).createDatabase();

        // search
        (findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UiUtils.hideKeyboard(activity, (EditText) findViewById(R.id.pattern_etv));
                // With no network, the method returns after the notice and the previous results
                // stay in place.
                if (!(new NetworkStatus()).checkNetworkOrNotify(activity)) return;

                // Reset before every search so that row ids start again from the same bases.
                searchTag = 21018;
                altSearchTag = 11018;

                ((LinearLayout) findViewById(R.id.center_list)).removeAllViews();

                String pattern = ((EditText) findViewById(R.id.pattern_etv)).getText().toString();
                // An empty pattern leaves the list cleared and sends no request.
                if (pattern == null || pattern.isEmpty()) return;

                // The endpoint can be replaced through the radions.stationSearchUrl system
                // property. The pattern is URI-encoded into the path, and the reply is capped at
                // 120 stations.
                String url = System.getProperty("radions.stationSearchUrl", "https://de1.api.radio-browser.info/json/stations/byname/")+Uri.encode(pattern)+
                                "?limit=120";

                // Each search gets a new request queue; the reply goes to SearchCallback and
                // errors go to SearchErrorListener.
                RequestQueue searchQueue = Volley.newRequestQueue(getApplicationContext());
                StationsRequest placesReq = new StationsRequest(ActRadios.this,
                        Request.Method.GET, url,
                        new SearchCallback(ActRadios.this),
                        new SearchErrorListener(ActRadios.this));
                searchQueue.add(placesReq);

            }//onClick
        });

        (findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // A class compared with itself is always equal, so this branch always runs and each
        // activity instance builds its player once.
        if(PlayerSrvcRadio.class == PlayerSrvcRadio.class && player == null) {
            Context context = getApplicationContext();
            player = new ExoPlayer.Builder(context).build();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { return super.onCreateOptionsMenu(menu); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return super.onKeyDown(keyCode, event); }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same comparison is always true, so playback is paused rather than released and the
        // loaded item stays in the player.
        if(PlayerSrvcRadio.class == PlayerSrvcRadio.class) {
            if(player != null) try{  player.setPlayWhenReady(false); } catch (Exception ignored) { }
        }else stopStream();
        playingUrl = "";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(PlayerSrvcRadio.class == PlayerSrvcRadio.class) {
            if(player != null) try{  player.release(); } catch (Exception ignored) { }
        }else stopStream();
    }

    public class StationTextView extends TextView{
        public StationTextView(Context context) {
            super(context);
        }
    }

    public class StationCheckBox extends CheckBox{
        /**
         * Row id of the saved copy of this station, or -1 while the station is not saved.
         */
        public long stationId = -1;
        public StationCheckBox(Context context) {
            super(context);
        }
    }

    /**
     * Sets the first StationTextView in each row of center_list back to the normal text color,
     * which removes the orange highlight that StationClickListener gives the tapped station.
     */
    public static void refreshTextColors(ActRadios ctx){
        for(int i = 0; i<((LinearLayout)ctx.findViewById(R.id.center_list)).getChildCount(); i++){
            if(((LinearLayout)ctx.findViewById(R.id.center_list)).getChildAt(i) instanceof RelativeLayout){
                RelativeLayout view = (RelativeLayout)((LinearLayout)ctx.findViewById(R.id.center_list)).getChildAt(i);
                for(int j = 0; j<view.getChildCount(); j++){
                    if(view.getChildAt(j) instanceof StationTextView){
                        ((StationTextView)view.getChildAt(j))
                                .setTextColor(UiUtils.getThemeAttrColor(ctx.activity, R.attr.textWhiteColor));
                        // Each row holds one name view, so the scan of that row stops at the first
                        // match.
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks PlayerSrvcMms, through a foreground service start, to stop, and forgets the playing
     * URL.
     */
    public final void stopStream(){
        playingUrl = "";
        Intent stopIntent = new Intent(activity, PlayerSrvcMms.class);
        stopIntent.setAction("PlayerSrvcMms:stop");
        ContextCompat.startForegroundService(activity, stopIntent);
    }

    public static void startStream(ActRadios ctx, String url, String name){
        // The URL is recorded before the start request; the name goes in the snm extra and rid is
        // fixed at 1.
        ctx.playingUrl = url;
        Intent intent = new Intent(ctx.activity, PlayerSrvcMms.class);
        intent.setAction("PlayerSrvcMms:start");
        intent.putExtra("url", url);
        intent.putExtra("snm", name);
        intent.putExtra("rid", 1);
        ContextCompat.startForegroundService(ctx.activity, intent);
    }
}
