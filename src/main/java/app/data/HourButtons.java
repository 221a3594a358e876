/*
 * Rebuilds the hour label column of the main calendar for one weekday and then starts the
 * background load of that day's content. buildHourButtons reads the visible time range and step
 * for the profile id stored under "pid" and creates one HourButton per step. It queues every view
 * change on the given handler, so the clearing runnable, the button additions and the final footer
 * and button refresh run in the order they were posted. reloadHours calls it, cancels a running
 * loadTask and passes the resulting button count to a new BackgroundWorkerTask.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import app.widget.HourButton;
import gmin.app.radions.R;
import gmin.app.radions.weekplan.ActMainCal;

import java.util.Calendar;
import java.util.Locale;

public class HourButtons {

    /**
     * Kept across calls so that reloadHours can cancel a load that is still running.
     */
    public static BackgroundWorkerTask loadTask;
    /**
     * Button count of the last completed build, written under the class lock.
     */
    public static int lastHourCount;

	/* *******************************************************************************************

		buildHourButtons

		Fills the hour label column for the given weekday, using the time range and step
		of the active profile, and returns the number of hour buttons.

	******************************************************************************************* */

    public static int buildHourButtons (	final Activity 	activity,
                                            final 	DatabaseHelper 	dbHelper,
                                            final 	Handler 	cleanUpUIhandler,
                                            int 	dayHighlighted) {
        int			minute	    	=   0;
        SharedPreferences 	defaultSharedPref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        final LayoutParams 			llayoutParams;
        // Divides button height, padding and text size; with a 60px minimum height and a divider
        // of 1.5 each hour row is 40px tall.
        final float 				scaleDivider = defaultSharedPref.getFloat(activity.getString(R.string.shPref_scaleDivider), 1f);
        String 		pDayFormat = "";
        Calendar 			cal 		= Calendar.getInstance();
        int 		visibleHoursCount =	0;
        int 		timeStepMinutes;
        long	 		pID = defaultSharedPref.getLong("pid", -1);

        // Setting only the weekday moves the date within the current week.
        cal.set(Calendar.DAY_OF_WEEK, dayHighlighted);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 1);
        // The label keeps the first two letters of the short weekday name, the first in upper case
        // and the second in lower case, then appends day of month, short month name and year.
        pDayFormat = String
                .format(Locale.getDefault(), "%ta", cal, cal).substring(
                        0, 1).toUpperCase();
        pDayFormat += (String.format(Locale.getDefault(), "%ta", cal,
                cal).length() > 1) ? String
                .format(Locale.getDefault(), "%ta", cal, cal).substring(1,
                        2).toLowerCase() : "";
        pDayFormat = pDayFormat
                + " - "
                + String.format(Locale.getDefault(), "%te %tb %tY", cal, cal,
                cal);
        final String todayFormat = pDayFormat;

        //cleanup previously highlighted days
        final LinearLayout hoursView = activity.findViewById(R.id.hours);
        // Clearing is posted before any of the additions below, so the handler runs it first and
        // the old rows are gone before new ones arrive.
        cleanUpUIhandler.post(new Runnable() {
            @Override
            public void run() {
                ((Button) activity.findViewById(R.id.date_buttonH)).setText(todayFormat);

                hoursView.removeAllViews();
                hoursView.invalidate();

                LinearLayout daysContainer = activity.findViewById(R.id.days_container);
                daysContainer.removeAllViews();
            }
        });

        ContentValues recurrence;

        // fhm and thm hold the range as hhmm values, so dividing by 100 keeps only the hour, e.g.
        // 830 gives 8.
        recurrence = ScheduleDao.getScheduleTimeRange(pID, activity, dbHelper);

        int firstViewHour = recurrence.getAsInteger( "fhm" ) / 100;
        int lastViewHour = recurrence.getAsInteger( "thm" ) / 100;
        timeStepMinutes = recurrence.getAsInteger( "tsm" );
        // Steps below 15 minutes are raised to 15, which also keeps a zero step from looping
        // forever.
        timeStepMinutes = 	( timeStepMinutes	 < 15 ) ? 15: timeStepMinutes;

        // The effective step is saved under "tsm" with a synchronous commit, so it is stored
        // before the method goes on.
        defaultSharedPref.edit().putInt("tsm", timeStepMinutes ).commit();

        synchronized (HourButtons.class) {
            visibleHoursCount = 0;
        }

        llayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        llayoutParams.height = ( int ) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight ) / scaleDivider);
        llayoutParams.setMargins(0, 0, 0, 0);
        llayoutParams.gravity = Gravity.CENTER;

        int activeHourIndex = 0;
        // hour and minute of the last created button as hhmm
        int lastHourMinute = 0;
        Calendar viewCal = Calendar.getInstance();

        while( true ) {
            if( minute >= 60 ) {
                firstViewHour++;
                // Stepping continues into the next hour while the previous hour is not past the
                // last view hour and the last button is still before thm. With fhm 800, thm 1000
                // and a 30-minute step the buttons are 8:00, 8:30, 9:00, 9:30, 10:00 and 10:30; at
                // 11 the check 1030 < 1000 fails and 6 is returned.
                if( ( firstViewHour - 1 ) <= lastViewHour && lastHourMinute < recurrence.getAsInteger( "thm" ) ) {
                    // Minutes restart at 0 instead of carrying over, so a 45-minute step yields
                    // 8:00, 8:45, 9:00, 9:45.
                    minute = 0;
                    continue;
                }

                cleanUpUIhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hoursView.invalidate();
                        // The final refresh requires the activity to be an ActMainCal.
                        ActMainCal mAct = ((ActMainCal) activity);
                        FooterBar.hideFooterBar(mAct.activity);

                        mAct.refreshPersonButton();

                        mAct.findViewById(R.id.main_add_round_btn).setVisibility(View.VISIBLE);
                    }
                });

                synchronized(HourButtons.class)
                {
                    lastHourCount = visibleHoursCount;
                }
                return visibleHoursCount;
            }

            viewCal.set(Calendar.HOUR_OF_DAY, firstViewHour);
            viewCal.set(Calendar.MINUTE, minute);

            // Buttons are configured here and only attached to hoursView by the runnable posted
            // below.
            final HourButton hourButton = new HourButton(activity, firstViewHour, minute);
            hourButton.setTextAppearance(activity, R.style.dataForm_labelStyle);
            lastHourMinute = firstViewHour * 100 + minute;
            hourButton.setPadding( ( int ) (activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight) * 0.5f / scaleDivider), 1, ( int )
                    (  activity.getResources().getDimensionPixelSize(R.dimen.calView_hour_btn_paddingRight ) / scaleDivider ), 1);
            hourButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ( int ) (hourButton.getTextSize() / scaleDivider));
            hourButton.setBackgroundResource(R.drawable.day_hour_selector);
            hourButton.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor));

            // The content description holds the button's position in the column, starting at
            // hourBtn0.
            hourButton.setContentDescription("hourBtn" + activeHourIndex);
            activeHourIndex++;
            hourButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            hourButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }

            });

            // Hours of 24 or more wrap for display, so hour 25 shows as 1.
            String hourString =  ( firstViewHour >= 24 )? TimeFormat.formatHourMinute( activity, firstViewHour % 24,  minute) :
                    TimeFormat.formatHourMinute( activity, firstViewHour,  minute);
            hourButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Dots are stripped from the formatted time before display.
            hourButton.setText(hourString.replace(".", ""));
            hourButton.setSingleLine();

            cleanUpUIhandler.post(new Runnable() {
                @Override
                public void run() {
                    hoursView.addView(hourButton, llayoutParams);
                    hoursView.recomputeViewAttributes(hourButton);
                }
            });

            visibleHoursCount++;
            minute += timeStepMinutes;
        }
    }

/**
 * The hour column is rebuilt on the calling thread before the background task starts, and only a
 * task in RUNNING state is cancelled.
 */
public static void reloadHours (final Activity activity,
                                      final DatabaseHelper dbHelper,
                                      final DbInitializer dbCon,
                                      final Handler cleanUpUIHandler,
                                      int dayHighlighted) {
    int visibleHoursCountLocal;

    visibleHoursCountLocal = buildHourButtons(activity, dbHelper, cleanUpUIHandler, dayHighlighted);

    if( loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING )
        loadTask.cancel( true );

    // The new task is given the row count just computed along with the same handler and weekday.
    loadTask = new BackgroundWorkerTask(3, activity, dbHelper, dbCon, cleanUpUIHandler, dayHighlighted, visibleHoursCountLocal );

    loadTask.execute();
}
}
