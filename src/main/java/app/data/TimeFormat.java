/*
 * Formats dates and times following the device's 12/24-hour setting. formatDateTime and
 * formatTimeValue both end in formatHourMinute, which checks is24HourFormat on each call; packed
 * hhmm values such as 1305 for 13:05 are split by division and remainder by 100.
 */
package app.data;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

public class TimeFormat {
    public static String formatDateTime(Context ctx, Calendar t ) {
        String dayStr = "";
        if ( is24HourFormat(ctx) )
            dayStr = String.format(Locale.getDefault(),"%te %tb %tY", t, t, t) + "  " ;
        else {
            int timeofday = t.get(Calendar.AM_PM);
            if ( timeofday == 0 )
                dayStr = String.format(Locale.getDefault(),"%te %tb %tY", t, t, t) + "  " ;
            else
                dayStr = String.format(Locale.getDefault(),"%te %tb %tY", t, t, t) + "  " ;
        }
        // The date part is day of month, short month name and year in the default locale, then two
        // spaces before the hour:minute text.
        return  dayStr + formatHourMinute(ctx, t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE));
    }

    public static String formatMonthName(Calendar t) {
        // MMM yields the locale's short month name; only its first letter is uppercased, and
        // results of one character are returned as they are.
        String dayStr = (String) DateFormat.format("MMM", t);
        if (dayStr.length() > 1)
            dayStr = dayStr.substring(0,1).toUpperCase(Locale.getDefault()) + dayStr.substring(1);
        return dayStr;
    }

    /**
     * Splits hhmm into {hours, minutes}, e.g. 1305 gives {13, 5}; negative input gives negative
     * parts.
     */
    public static int[] splitTime(int time) {
        int[] hm = new int[2];

        hm[0] = time/100;
        hm[1] = time%100;
        return  hm;
    }

    public static String formatTimeValue(Context ctx, int timeVal ) {
        return formatHourMinute(ctx, timeVal/100, timeVal%100);
    }


    public static boolean is24HourFormat(Context ctx) {
        boolean fmt24h;
        try {
            // Only a stored value of exactly 12 means 12-hour; any other number, or a missing
            // setting, means 24-hour.
            fmt24h = (Settings.System.getInt(ctx.getContentResolver(),Settings.System.TIME_12_24) != 12);
        } catch (Settings.SettingNotFoundException e) {
            fmt24h = true;
        }
        return fmt24h;
    }


    /**
     * 24-hour form leaves hours unpadded, e.g. 9:05. 12-hour form, e.g. 13:05 gives "1:05 P", and
     * hours 0 and 12 show as 12.
     */
    public static String formatHourMinute(Context ctx, int hours, int minutes) {
        if ( is24HourFormat(ctx) ) {
            if ( minutes < 10 )
                return  hours + ":0" + minutes;
            else
                return  hours + ":" + minutes;
        }
        else {
            // A Calendar set to the given hour supplies AM_PM and the 12-hour HOUR field; hours 0
            // and 12 are special-cased because HOUR reports both as 0.
            Calendar rightNow = Calendar.getInstance();
            rightNow.set(Calendar.HOUR_OF_DAY, hours);
            rightNow.set(Calendar.MINUTE, minutes);
            int timeofday = rightNow.get(rightNow.AM_PM);
            String hour;
            if (hours == 12 || hours == 0)
                hour = 12 + ":";
            else
                hour = rightNow.get(rightNow.HOUR) + ":";

            String minute = "";
            if (minutes < 10)
                minute = "0";
            minute = minute + minutes;

            if (timeofday == 0)
                minute += " A";
            else
                minute += " P";

            return hour + minute;
        }
    }
}
