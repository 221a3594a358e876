package gmin.app.radions.weekplan.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import gmin.app.radions.R;

/**
 * Runs on boot. Alarms set through AlarmManager don't survive a reboot, so they are scheduled
 * again here.
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	public void onReceive(Context ctx, Intent intent) { //called when the device is booted
        try {
            SharedPreferences.Editor e = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
            e.putLong(ctx.getString(R.string.shPref_lastAlertBeepMs) ,0);//reset the last alert beep time
            e.commit();
        }
        catch(Exception e) { //it shouldn't happen
        }

		 // The lock is taken before the alarms are rescheduled.
		 ServiceHpAv.acquireWakeLock(ctx);

		 ServiceHpAv.scheduleAlarms(ctx,false);

	}//public void onReceive(Context ctx, Intent intent)
}//public class BootCompleteReceiver extends BroadcastReceiver
