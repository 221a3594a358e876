package gmin.app.radions.rdbrs;

import com.android.volley.Response;

/**
 * Volley response listener for the station search. It keeps the activity so the per-row listeners
 * can reach its stations and player.
 */
public class SearchCallback implements Response.Listener<String> {
    
    public final ActRadios activity;

    public SearchCallback(ActRadios activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {
    }
}
