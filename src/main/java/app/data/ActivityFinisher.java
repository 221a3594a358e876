/*
 * Runnable that finishes the activity given at construction whenever it runs.
 */
package app.data;

import android.app.Activity;

public class ActivityFinisher implements Runnable {
	public final Activity acti;

	public ActivityFinisher(Activity act) {
		acti = act;
	}

	@Override
	public void run() {
		acti.finish();
	}

}
