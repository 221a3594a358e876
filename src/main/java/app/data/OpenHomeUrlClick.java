/*
 * Opens the URL stored under the tc_vp_home_url key of values with an ACTION_VIEW intent.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import gmin.app.radions.R;

public class OpenHomeUrlClick implements View.OnClickListener {
    public final ContentValues values;
    public final Activity activity;

    public OpenHomeUrlClick(ContentValues v, Activity activity) {
        values = v;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String url = values.getAsString(activity.getString(R.string.tc_vp_home_url));
        if ( !url.startsWith("http://") && !url.startsWith("https://") )
            url = "https://" + url.trim();

        // Any exception from starting the activity is swallowed, so the click then does nothing.
        try {
            Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(i);
        }
        catch ( Exception _x) {
        }
    }
}
