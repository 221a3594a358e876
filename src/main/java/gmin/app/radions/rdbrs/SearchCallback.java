/*
 * Volley success listener for the station search. It replaces both the activity's stations list
 * and the rows in center_list with the stations from the JSON reply, using the activity's id
 * bases. Stations already saved locally are marked by matching their stationuuid. Each row's
 * listeners receive this callback and the row index, which is also the station's index in
 * stations.
 */
package gmin.app.radions.rdbrs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;
import app.data.UiUtils;
import app.stations.RadioStation;
import gmin.app.radions.R;

public class SearchCallback implements Response.Listener<String> {
    
    public final ActRadios activity;

    public SearchCallback(ActRadios activity) {
        this.activity = activity;
    }

    /**
     * Lists the stations found (a JSON array) in center_list, one row each: the name (a tap plays
     * it) and a box that keeps it among the stations; stations already kept come ticked.
     */
    @Override
    public void onResponse(String response) {
        LinearLayout list = activity.findViewById(R.id.center_list);
        list.removeAllViews();
        activity.stations.clear();
        DatabaseHelper db = new DatabaseHelper(activity.getApplicationContext());
        // Map from saved row id to stationuuid, read once per reply; the helper is closed before
        // parsing starts.
        HashMap<Long, String> saved = ScheduleDao.getStationUuidMap(activity.getApplicationContext(), db);
        db.close();
        try {
            JSONArray found = new JSONArray(response);
            for (int i = 0; i < found.length(); i++) {
                JSONObject station = found.getJSONObject(i);
                // url_resolved is preferred; when it is missing or empty, the plain url field is
                // used.
                String streamUrl = station.optString("url_resolved", "");
                if (streamUrl.isEmpty()) streamUrl = station.optString("url", "");
                // One entry is added per array element, before its views are built, so index i in
                // stations matches row i.
                activity.stations.add(new RadioStation(station.optString("stationuuid", ""), station.optString("name", ""),
                        streamUrl, station.optString("homepage", ""), station.optString("favicon", "")));

                ActRadios.StationCheckBox keep = activity.new StationCheckBox(activity);
                keep.setId(activity.altSearchTag + i);
                // A station matches when a saved uuid equals its own non-empty uuid. If several
                // saved rows share that uuid, the one iterated last sets stationId.
                for (Map.Entry<Long, String> row : saved.entrySet())
                    if (row.getValue() != null && !row.getValue().isEmpty() && row.getValue().equals(station.optString("stationuuid", ""))) {
                        keep.stationId = row.getKey();
                        // The box is ticked before its listener is attached, so marking a saved
                        // station does not insert it again.
                        keep.setChecked(true);
                    }
                keep.setOnCheckedChangeListener(new FavoriteCheckListener(this, i));

                ActRadios.StationTextView name = activity.new StationTextView(activity);
                name.setId(activity.searchTag + i);
                name.setText(station.optString("name", ""));
                name.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor));
                name.setPadding(8, 16, 8, 16);
                name.setOnClickListener(new StationClickListener(this, i));

                RelativeLayout row = new RelativeLayout(activity);
                RelativeLayout.LayoutParams keepAt = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                keepAt.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                keepAt.addRule(RelativeLayout.CENTER_VERTICAL);
                row.addView(keep, keepAt);
                RelativeLayout.LayoutParams nameAt = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The name fills the space to the left of the box, which relies on the box id set
                // above.
                nameAt.addRule(RelativeLayout.LEFT_OF, keep.getId());
                row.addView(name, nameAt);
                list.addView(row);
            }
        } catch (JSONException notStations) {
            // A reply that is not a JSON array, or a bad element, ends the loop; rows already
            // built stay and a failure message is shown.
            UiUtils.showTimedMessage(activity, activity.getString(R.string.text_failed));
        }
        // The list is made visible whether or not parsing failed.
        list.setVisibility(View.VISIBLE);
    }
}
