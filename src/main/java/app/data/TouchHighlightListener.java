/*
 * Highlights an item while a finger is down on it and removes the highlight on any later touch
 * event.
 */
package app.data;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/*
 * Listen for touch action in the week plan.
 */
public class TouchHighlightListener implements View.OnTouchListener {
    public final Activity activity;
    public final long id;

    public TouchHighlightListener(Activity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any other action, a move included, clears the highlight. Returning false lets the view's
        // own click handling still run.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            WeekCalendarBuilder.highlightAppointment(activity, id, true);
        } else {
            WeekCalendarBuilder.highlightAppointment(activity, id, false);
        }
        return false;
    }
}
