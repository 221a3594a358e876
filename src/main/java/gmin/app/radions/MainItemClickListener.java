/*
 * Opens a stored station's stream URL in whichever app handles it, then closes the dialog the row
 * belongs to. The station's values are looked up by the row's stationId, and the in-app radio is
 * stopped before the other app is launched.
 */
package gmin.app.radions;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;
import app.ui.StyledDialog;

public class MainItemClickListener implements View.OnClickListener {
    
    public final StyledDialog dialog;
    
    public final Main1 main;

    public MainItemClickListener(Main1 ctx, StyledDialog msgDialog) {
        this.main = ctx;
        this.dialog = msgDialog;
    }

    @Override
    public void onClick(View v) {
        Main1.RadioItemView radioItemView = (Main1.RadioItemView) v;
        if(radioItemView.stationId == -1) return;
        DatabaseHelper dh = new DatabaseHelper(main.getApplicationContext());
        ContentValues values = ScheduleDao.getVolProfileValues(radioItemView.stationId,
                                                                main.getApplicationContext(), dh);
        dh.close();
        // No stored values for this id means there is no URL to open, so the radio keeps playing
        // and the dialog stays open.
        if(values.size() == 0) return;

        main.stopRadio();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(values.getAsString(
                main.getString(R.string.tc_vp_stream_url))));
        // NEW_DOCUMENT opens the viewer as its own task in the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        main.startActivity(intent);
        dialog.cancel();
    }
    
}
