package app.data;

import app.view.DayContainer;

/*
 * Implement Runnable to remove all views from one day layout.
 */
public class ClearLayoutTask implements Runnable {

    public final DayContainer layout;

    public ClearLayoutTask(DayContainer l) {
        layout = l;
    }

    /**
     * Removes every child view so the day layout can be refilled from empty.
     */
    public void run() {
        layout.removeAllViews();
    }
}
