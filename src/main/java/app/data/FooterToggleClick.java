/*
 * Toggles the footer button row, starting the FooterBar's show animation when the row is INVISIBLE
 * and its hide animation otherwise; both animations are read at click time, so they must be set on
 * the FooterBar before the first click.
 */
package app.data;

import android.app.Activity;
import android.view.View;

import gmin.app.radions.R;

public class FooterToggleClick implements View.OnClickListener {
    public final FooterBar footer;
    public final Activity activity;

    @Override
    public void onClick(View v) {
        if (activity.findViewById(R.id.footer_btns_layout).getVisibility() == View.INVISIBLE)
            activity.findViewById(R.id.footer_btns_layout).startAnimation(footer.showAnimation);
        else
            activity.findViewById(R.id.footer_btns_layout).startAnimation(footer.hideAnimation);
    }

    public FooterToggleClick(FooterBar footerBar, Activity activity) {
        footer = footerBar;
        this.activity = activity;
    }

}
