/*
 * Runnable that adds the view stored under one key of the map to a day container. It first gives
 * that view right padding when its key equals the map's size minus one.
 */
package app.data;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import app.view.DayContainer;

/*
 * Implement Runnable to add view with padding to one day layout.
 */
public class AddViewWithPaddingTask implements Runnable {

    public final DayContainer layout;
    public final int index;
    public final HashMap views;
    public final int rightPadding;

    public AddViewWithPaddingTask(int i, HashMap hm, int p, DayContainer l) {
        index = i;
        views = hm;
        rightPadding = p;
        layout = l;
    }

    public void run() {
        // With three views, only the view under key 2 gets the padding.
        if (index == views.size() - 1) {// last
            ((RelativeLayout) views.get(index)).setPadding(0, 0, rightPadding, 0);// right
        }
        layout.addView((View) views.get(index));
    }
}
