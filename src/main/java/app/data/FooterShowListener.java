/*
 * Makes the footer button row VISIBLE as soon as the animation starts, so the row is drawn while
 * it animates in, and at the end gives the menu button the theme's round-hide icon; the visible
 * row makes FooterToggleClick pick the hide animation next.
 */
package app.data;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import gmin.app.radions.R;

public class FooterShowListener implements Animation.AnimationListener {
    public final Activity activity;

    public FooterShowListener(FooterBar footerBar, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ((ImageButton) activity.findViewById(R.id.ft_menu)).
            setImageResource(UiUtils.getThemeAttrResourceId(activity, R.attr.fotterMenuRoundHide_ico));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.findViewById(R.id.footer_btns_layout).setVisibility(View.VISIBLE);
    }
}
