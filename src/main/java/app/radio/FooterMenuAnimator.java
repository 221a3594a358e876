/*
 * Toggles a footer button bar with two loaded animations, driven by the ft_menu button.
 * setupFooter looks views up by id, so it must run after the activity's layout is set. It leaves
 * the bar invisible with the menu icon, and each click picks an animation from the bar's current
 * visibility. Listeners on the two animations, not the click handler, change the bar's visibility
 * and the button's icon, so the state flips only as animations start or end.
 */
package app.radio;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import gmin.app.radions.R;

import app.data.UiUtils;

public class FooterMenuAnimator {
    public Animation footerOutAnimation, footerInAnimation;

    public void setupFooter(Activity activity) {
        footerOutAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_out);

        // The "out" animation reveals the bar: the bar becomes visible at the start, and the
        // button switches to the hide icon at the end.
        footerOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(UiUtils.getThemeAttrResourceId(activity, R.attr.fotterMenuRoundHide_ico));
            }
        });

        footerInAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_ft_btns_in);

        // The "in" animation hides the bar: the bar stays visible while it plays and becomes
        // invisible, with the menu icon restored, only at the end.
        footerInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
                ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(UiUtils.getThemeAttrResourceId(activity, R.attr.fotterMenuRoundMenu_ico));
            }
        });

        ((ImageButton) activity.findViewById(R.id.ft_menu)).setImageResource(UiUtils.getThemeAttrResourceId(activity, R.attr.fotterMenuRoundMenu_ico));
        activity.findViewById(R.id.footer_btns_layout).setVisibility(View.INVISIBLE);
        activity.findViewById(R.id.ft_menu).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Invisible means hidden, so the out animation shows the bar; any other
                // visibility, including mid-animation, starts the in animation.
                if (activity.findViewById(R.id.footer_btns_layout).getVisibility() == View.INVISIBLE) {
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(footerOutAnimation);
                } else {
                    activity.findViewById(R.id.footer_btns_layout).startAnimation(footerInAnimation);
                }
            }
        });
    }
}
