/*
 * Keeps a search result in the local station table while its check box is ticked. Ticking inserts
 * a row built from the station at this position in the activity's stations list and stores the
 * returned row id in the box. Unticking deletes that row and sets the id back to -1.
 */
package gmin.app.radions.rdbrs;

import android.content.ContentValues;
import android.widget.CompoundButton;

import gmin.app.radions.R;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;

public class FavoriteCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final SearchCallback callback;
    public final int position;

    public FavoriteCheckListener(SearchCallback searchCallback, int pos) {
        this.callback = searchCallback;
        this.position = pos;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(b){
            DatabaseHelper dh = new DatabaseHelper(callback.activity.getApplicationContext());
            ContentValues values = new ContentValues();

            // A station saved from search always gets is4audiovol 0 and is_radio 1.
            values.put(callback.activity.getString(R.string.tc_vp_is4audiovol), 0);
            values.put(callback.activity.getString(R.string.tc_vp_is_radio), 1);

            // position indexes the list filled by the latest search reply. That reply clears the
            // list together with the rows, so the index always matches this box.
            values.put(callback.activity.getString(R.string.tc_vp_stationuuid), callback.activity.stations.get(position).stationUuid);
            values.put(callback.activity.getString(R.string.tc_vp_name), callback.activity.stations.get(position).name);
            values.put(callback.activity.getString(R.string.tc_vp_stream_url), callback.activity.stations.get(position).streamUrl);
            values.put(callback.activity.getString(R.string.tc_vp_home_url), callback.activity.stations.get(position).homeUrl);
            values.put(callback.activity.getString(R.string.tc_vp_ico_url), callback.activity.stations.get(position).iconUrl);

            long rid = ScheduleDao.insertVolProfile(values, callback.activity.getApplicationContext(), dh);
            dh.close();
            ((ActRadios.StationCheckBox)compoundButton).stationId = rid;
        }else {
            // A box with no stored row (-1) deletes nothing.
            if(((ActRadios.StationCheckBox)compoundButton).stationId != -1) {
                DatabaseHelper dh = new DatabaseHelper(callback.activity.getApplicationContext());
                ScheduleDao.deleteVolProfile(((ActRadios.StationCheckBox)compoundButton).stationId,
                        callback.activity.getApplicationContext(), dh);
                dh.close();
                ((ActRadios.StationCheckBox)compoundButton).stationId = -1;
            }
        }
    }
}
