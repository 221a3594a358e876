/*
 * Click listener that hides the activity's whole footer bar layout as GONE through
 * FooterBar.hideFooterBar.
 */
package app.data;

import android.app.Activity;
import android.view.View;

public class HideFooterClick implements View.OnClickListener {
    public final Activity activity;

    public HideFooterClick(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FooterBar.hideFooterBar(activity);
    }
}
