package gmin.app.radions.weekplan;

import android.app.Activity;

import app.data.DatabaseHelper;

/**
 * The schedule-item editor, started from the week plan with "isav", "pi" (new item) or "id"
 * (edit) for request 19392.
 */
public class ActEditScheduleItem extends Activity {

    /** 0: an ordinary item, 1: an audio-volume item; the profile picker lists profiles by it. */
    public static int audioVolMode = 0;
    /** The station or profile picked for the item (HourButtonClickListener sets it). */
    public static Long selectedProfileId = -1L;

    public Activity activity = this;
    public DatabaseHelper dbHelper;

    /** Shows the picked profile. */
    public void refreshSelectedProfile() {
    }
}
