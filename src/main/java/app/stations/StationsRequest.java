package app.stations;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import gmin.app.radions.rdbrs.ActRadios;

/**
 * The station directory search: the response body (a JSON array) goes to the listener as text.
 */
public class StationsRequest extends StringRequest {

    public final ActRadios owner;

    public StationsRequest(ActRadios owner, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }
}
