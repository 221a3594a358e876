package gmin.app.radions.weekplan.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Ends the repeating alert when it gets action "BE".
 */
public class RTCAlarmRcv4Beep extends BroadcastReceiver {

	public void onReceive(final Context ctx, final Intent intent) {
		if(intent.getAction()==null) return;
		if(intent.getAction().equals("BE")) {
			SharedPreferences.Editor e = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
			e.putBoolean("alen", false); //false means "no alarmclock" in the AlarmAudioService
			e.commit();//AlarmAudioService checks it every cycle

			// Stopping the service doesn't end its playback thread. Only the cleared flag does,
			// within one alert period.
			AlarmAudioService.releaseWakeLock(ctx);
            ctx.stopService(new Intent(ctx,AlarmAudioService.class));

		}//if(intent.getAction().equals("BE

	}//public void onReceive


}//public class RTCAlarmRcv4Beep
