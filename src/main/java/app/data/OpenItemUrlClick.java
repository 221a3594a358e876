/*
 * Opens the URL stored under the tc_sch_item_url key of values with an ACTION_VIEW intent.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import gmin.app.radions.R;

public class OpenItemUrlClick implements View.OnClickListener {

    public final ContentValues values;
    public final Activity activity;

    public OpenItemUrlClick(ContentValues v, Activity activity) {
        values = v;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String url = values.getAsString(activity.getString(R.string.tc_sch_item_url));
        if ( !url.startsWith("http://") && !url.startsWith("https://") )
            url = "https://" + url.trim();

        // Exceptions while starting the viewer are caught and ignored, leaving the click without
        // effect.
        try {
            Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(i);
        }
        catch ( Exception _x) {
        }
    }
}
