/*
 * Runnable that recreates its activity: it sets RESULT_OK, finishes, starts a fresh instance of
 * the same class and replaces the transition with a fade.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;

public class RestartActivity implements Runnable {
    public final Activity activity;

    public RestartActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
