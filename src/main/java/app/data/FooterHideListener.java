/*
 * When the animation it listens to ends, sets the footer button row INVISIBLE and gives the menu
 * button the theme's round-menu icon; INVISIBLE, not GONE, is the state FooterToggleClick checks
 * to choose the show animation next.
 */
package app.data;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;

import gmin.app.radions.R;

public class FooterHideListener implements Animation.AnimationListener {
    public final Activity activity;

    public FooterHideListener(FooterBar footerBar, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
        ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(UiUtils.getThemeAttrResourceId(activity, R.attr.fotterMenuRoundMenu_ico));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
