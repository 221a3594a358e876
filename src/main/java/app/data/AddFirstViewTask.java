package app.data;

import android.view.View;

import java.util.HashMap;

import app.view.DayContainer;

/*
 * Implement Runnable to add first schedule item to day layout.
 */
public class AddFirstViewTask implements Runnable {

    public final DayContainer layout;
    public final HashMap views;

    public AddFirstViewTask(DayContainer l, HashMap hm) {
        layout = l;
        views = hm;
    }

    /**
     * Key 0 must map to a View; a missing key would pass null to addView.
     */
    public void run() {
        layout.addView((View) views.get(0));
    }
}
