/*
 * A long press on an item opens the edit screen for that schedule id. The screen is started for a
 * result under request code 19392, which the activity's result handling can match.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import gmin.app.radions.weekplan.ActEditScheduleItem;

/*
 * Listen for long press action on schedule item in the week plan.
 */
public class ScheduleItemLongClickListener implements View.OnLongClickListener {

    public final Activity activity;
    public final long id;

    public ScheduleItemLongClickListener(Activity activity, long id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public boolean onLongClick(View v) {
        final int REQ_CODE_SCHEDULE_EDIT = 19392;

        Intent intent = new Intent(activity, ActEditScheduleItem.class);
        intent.putExtra("id", id);
        intent.putExtra("isav", 0);
        activity.startActivityForResult(intent, REQ_CODE_SCHEDULE_EDIT);
        // Returning false leaves the long press unconsumed, so the view still performs its click
        // when the finger lifts.
        return false;
    }
}
