/*
 * Receives Volley's error callback for a failed request and shows a short timed message on the
 * given activity; it does not use the error's details.
 */
package app.stations;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.data.UiUtils;
import gmin.app.radions.R;
import gmin.app.radions.rdbrs.ActRadios;

/**
 * A failed station search is told to the user.
 */
public class SearchErrorListener implements Response.ErrorListener {

    public final ActRadios activity;

    public SearchErrorListener(ActRadios activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        UiUtils.showTimedMessage(activity, activity.getString(R.string.text_failed));
    }
}
