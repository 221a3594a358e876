/*
 * Lets the user pick a clock time and, on OK, either schedule a one-shot exact wake-up alarm that
 * broadcasts to RTCAlarmRcv4HpAv, or cancel that alarm. The chosen time lives in offTime, encoded
 * as hour*100+minute, or -1 when no time is set. offTime is loaded from shared preferences,
 * replaced by the time picker's result or by checking the box, and redrawn by updateViews. The OK
 * handler reads the checkbox to choose between scheduling the alarm and saving the time, or
 * cancelling it and saving -1, then finishes with RESULT_OK.
 */
package gmin.app.radions;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import gmin.app.radions.weekplan.TimePickerDlgAct;
import gmin.app.radions.weekplan.rmd.RTCAlarmRcv4HpAv;

import java.util.Calendar;

import app.data.TimeFormat;
import app.data.UiUtils;

import androidx.core.app.AlarmManagerCompat;

public class ActSleepTimer extends Activity {

	public Activity activity = this;
	/**
	 * RTC_WAKEUP takes the trigger time as wall-clock milliseconds and wakes the device when it
	 * fires.
	 */
	public static final int alarmType;

	/**
	 * Encoded as hour*100+minute, so 22:30 is 2230 and 7:05 is 705; -1 means no time has been
	 * chosen.
	 */
	public int offTime = -1;

	static {
		alarmType = AlarmManager.RTC_WAKEUP;
	}

	/**
	 * Needs the layout already set, so it runs only after setContentView. An unchecked box dims
	 * the button to 75% alpha with gray text but keeps showing the stored time.
	 */
	public final void updateViews() {
		if (-1 == offTime)
			((Button) findViewById(R.id.off_time_btn)).setText("-:-");
		else
			((Button) findViewById(R.id.off_time_btn)).setText(TimeFormat.formatTimeValue(activity, offTime));

		if (!((CheckBox) findViewById(R.id.radio_off_cb)).isChecked()) {
			findViewById(R.id.off_time_btn).setAlpha(.75f);
			((Button) findViewById(R.id.off_time_btn)).setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textGrayColor));
		} else {
			findViewById(R.id.off_time_btn).setAlpha(1.f);
			((Button) findViewById(R.id.off_time_btn)).setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textRedColor2));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker leaves offTime untouched.
		if (resultCode != RESULT_OK)
			return;
		// select time dialog result
		if (requestCode == 12763 && data.hasExtra("svi") && data.hasExtra("h") && data.hasExtra("m")) {
			// The picker returns under svi the button id it was given, so only a result started
			// from off_time_btn is applied.
			if (data.getIntExtra("svi", -1) == R.id.off_time_btn) {
				// Example: h=7 and m=5 give 705.
				offTime = data.getIntExtra("h", 0) * 100 + data.getIntExtra("m", 0);
				updateViews();
			}
		}// if time change

	}// onActRez

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.applyDialogTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT > 18)
			setContentView(R.layout.act_sleep_timer); // Android 4.4+
		else
			setContentView(R.layout.act_sleep_timer_41); // < Android 4.4
		SharedPreferences shPref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		offTime = shPref.getInt(getString(R.string.shPref_radioOffTimer_hrMin), -1);

		findViewById(R.id.off_time_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clikedView) {
				// SELECT TIME
				int[] HourMinute = new int[2];
				// With no stored time the picker opens one hour ahead, with the minute rounded
				// down to a multiple of 5: at 21:47 it proposes 22:45. add() carries over
				// midnight.
				if (-1 == offTime) {
					Calendar c = Calendar.getInstance();
					c.set(Calendar.SECOND, 0);
					c.add(Calendar.MINUTE, 60);
					HourMinute[0] = c.get(Calendar.HOUR_OF_DAY);
					HourMinute[1] = c.get(Calendar.MINUTE) / 5 * 5;
				} else {
					HourMinute = TimeFormat.splitTime(offTime);
				}
				Intent intent = new Intent(activity, TimePickerDlgAct.class);
				intent.putExtra("h", HourMinute[0]);
				intent.putExtra("m", HourMinute[1]);
				intent.putExtra("mg", 5);
				intent.putExtra("svi", R.id.off_time_btn);
				intent.putExtra("tt", "");
				startActivityForResult(intent, 12763);
			}
		});

		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clikedView) {
				// OK
				boolean clickedOn = ((CheckBox) findViewById(R.id.radio_off_cb)).isChecked();

				AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();
				// Data URI, action, component and request code 84 are built the same way in both
				// branches, so cancel() matches an alarm scheduled from this screen before.
				Intent iSnd = new Intent(getApplicationContext(), RTCAlarmRcv4HpAv.class);
				iSnd.setData(Uri.parse("myalarms://84"));
				iSnd.setAction("ast:ro");
				PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 84, iSnd,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

				// When offTime is -1, even a checked box schedules and saves nothing, and the
				// screen still closes.
				if (clickedOn) {
					// SET A NEW ALARM

					if (-1 != offTime) {
						int[] HourM = TimeFormat.splitTime(offTime);
						Calendar c = Calendar.getInstance();
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.HOUR_OF_DAY, HourM[0]);
						// Only hour, minute and second are replaced; a time that has already
						// passed today means tomorrow.
						c.set(Calendar.MINUTE, HourM[1]);
						// At 23:10 a stored 705 first becomes 07:05 today, which has passed, so it
						// moves to 07:05 tomorrow; a time exactly equal to now also moves.
						if (c.getTimeInMillis() <= System.currentTimeMillis()) c.add(Calendar.DAY_OF_MONTH, 1);

						long alarmMillis = c.getTimeInMillis();
						alarmManager.cancel(pendingAlarmIntent);

						// AlarmManagerCompat picks the exact-alarm call that the running platform
						// version supports.
						AlarmManagerCompat.setExact(alarmManager, alarmType, alarmMillis, pendingAlarmIntent);

						// SAVE SETTING
						editor.putInt(getString(R.string.shPref_radioOffTimer_hrMin), offTime);
						// commit() writes synchronously, so the value is stored before finish().
						editor.commit();
					}
				} else {
					// Storing -1 makes the next visit start with the box unchecked.
					alarmManager.cancel(pendingAlarmIntent);

					// SAVE SETTING
					editor.putInt(getString(R.string.shPref_radioOffTimer_hrMin), -1);
					editor.commit();
				}// if radio off
				setResult(RESULT_OK);
				finish();
			}
		});

		// The checked state is set before its listener is attached, so this call does not fill in
		// a default time.
		if (-1 == shPref.getInt(getString(R.string.shPref_radioOffTimer_hrMin), -1))
			((CheckBox) findViewById(R.id.radio_off_cb)).setChecked(false);
		else
			((CheckBox) findViewById(R.id.radio_off_cb)).setChecked(true);
		updateViews();

		((CheckBox) findViewById(R.id.radio_off_cb)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton clkdv, boolean isChecked) {
				// Checking the box with no time set fills in the same default as the picker: one
				// hour ahead, rounded down to 5 minutes. Unchecking keeps offTime, so checking
				// again shows the same time.
				if (isChecked)
					if (-1 == offTime) {
						Calendar c = Calendar.getInstance();
						c.set(Calendar.SECOND, 0);
						c.add(Calendar.MINUTE, 60);
						offTime = c.get(Calendar.HOUR_OF_DAY) * 100 + (c.get(Calendar.MINUTE) / 5 * 5);
					}
				updateViews();
			}// on checked
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		updateViews();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
