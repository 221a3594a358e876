/*
 * Drives the sleep timer through the real screens: Main1 starts ActSleepTimer, which starts
 * TimePickerDlgAct for a result. The picker's result is handed back by hand, the radio-off box is
 * ticked and OK is pressed. The scheduled alarm whose intent action is "ast:ro" is then looked up.
 * One test broadcasts that alarm's intent and checks the prefs, the player stop request and the
 * timer icon. The other checks that a time already passed today is armed for the next day.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import app.data.TimeFormat;
import gmin.app.radions.weekplan.TimePickerDlgAct;

/** The sleep timer arms the radio-off alarm, and the alarm turns the radio off. */
@RunWith(RobolectricTestRunner.class)
public class ActSleepTimerTest {

    /**
     * Clicks every TimeButton whose value matches and none when the value is not offered. That is
     * why arm then asserts the button text.
     */
    private static void tap(LinearLayout column, int value) {
        for (int i = 0; i < column.getChildCount(); i++)
            if (((TimePickerDlgAct.TimeButton) column.getChildAt(i)).value == value) column.getChildAt(i).performClick();
    }

    /** Opens the sleep timer from Main1, picks hh:mm in TimePickerDlgAct, ticks the box, OK. */
    private ShadowAlarmManager.ScheduledAlarm arm(Main1 main, int hour, int minute) {
        main.findViewById(R.id.sleeptimer_btn).performClick();
        // The sleep timer is built from the intent Main1 really started, so it gets the same
        // extras.
        ActSleepTimer timer = Robolectric.buildActivity(ActSleepTimer.class, shadowOf(main).getNextStartedActivity()).setup().get();
        timer.findViewById(R.id.off_time_btn).performClick();
        Intent toPicker = shadowOf(timer).getNextStartedActivityForResult().intent;
        TimePickerDlgAct picker = Robolectric.buildActivity(TimePickerDlgAct.class, toPicker).setup().get();
        tap(picker.findViewById(R.id.hr_ll), hour);
        tap(picker.findViewById(R.id.mins_ll), minute);
        picker.findViewById(R.id.dlg_ok_btn).performClick();
        // Robolectric does not pass results between activities on its own, so the picker's result
        // code and intent are delivered to the timer here.
        shadowOf(timer).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The time goes in as hour * 100 + minute, for example 23:55 → 2355, the same hrMin form
        // the prefs hold.
        assertEquals(TimeFormat.formatTimeValue(timer, hour * 100 + minute), ((Button) timer.findViewById(R.id.off_time_btn)).getText().toString());
        ((CheckBox) timer.findViewById(R.id.radio_off_cb)).setChecked(true);
        timer.findViewById(R.id.ok_btn).performClick();
        // Returns the first alarm with action "ast:ro", or null when the OK press armed none.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(main.getSystemService(AlarmManager.class)).getScheduledAlarms())
            if ("ast:ro".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
        return null;
    }

    @Test
    public void armsTheRadioOffAlarmWhichTurnsTheRadioOff() {
        ActivityController<Main1> controller = Robolectric.buildActivity(Main1.class).setup();
        Main1 main = controller.get();
        // The radio is marked enabled first, so the later check that it drops to 0 shows the alarm
        // turned it off.
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt(main.getString(R.string.shPref_radioEnabled), 1).commit();

        ShadowAlarmManager.ScheduledAlarm alarm = arm(main, 23, 55);
        assertEquals(2355, main.getSharedPreferences(main.getPackageName(), 0).getInt(main.getString(R.string.shPref_radioOffTimer_hrMin), -1));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();

        // Broadcasting the saved intent stands in for the alarm firing, and idle runs the queued
        // work before the asserts.
        main.sendBroadcast(fired);
        TestHost.idle();
        assertEquals(0, main.getSharedPreferences(main.getPackageName(), 0).getInt(main.getString(R.string.shPref_radioEnabled), -1));
        // The default 0 is used here so that a missing key would fail; a reset stores -1.
        assertEquals(-1, main.getSharedPreferences(main.getPackageName(), 0).getInt(main.getString(R.string.shPref_radioOffTimer_hrMin), 0));
        assertEquals("PlayerSrvcRdio:stop", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        // The icon is checked only after Main1 has been paused and resumed.
        controller.pause().resume();
        assertEquals(R.drawable.ic_off_timer_0, shadowOf(((ImageView) main.findViewById(R.id.sleeptimer_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTimeAlreadyPassedTodayMeansTomorrow() {
        Main1 main = Robolectric.buildActivity(Main1.class).setup().get();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MINUTE, -10);
        // Ten minutes back and rounded down to a multiple of 5, for example 14:37 → 14:35, so the
        // picked time lies 10 to 14 minutes in the past.
        int minute = earlier.get(Calendar.MINUTE) / 5 * 5;
        long now = System.currentTimeMillis();
        long at = arm(main, earlier.get(Calendar.HOUR_OF_DAY), minute).triggerAtTime;
        // This holds only if the passed time was moved to tomorrow: the alarm is after now and at
        // most 24 hours ahead.
        assertTrue(at > now && at <= now + 24 * 3600 * 1000L);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(at);
        assertEquals(minute, trigger.get(Calendar.MINUTE));
    }
}
