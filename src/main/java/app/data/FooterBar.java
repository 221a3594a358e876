/*
 * Holds the footer-button show and hide animations that FooterToggleClick plays, and can hide the
 * whole footer bar.
 */
package app.data;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import gmin.app.radions.R;

public class FooterBar {
    public Animation showAnimation, hideAnimation;

    public static void hideFooterBar(Activity activity) {
        ((LinearLayout) activity.findViewById(R.id.fotter_bar_ll)).
            setVisibility(View.GONE);
    }
}
