/*
 * Formats an hour and minute as text, in 24-hour or 12-hour style as the system TIME_12_24 setting
 * selects.
 */
package app.radio;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;

public class TimeFormat {
    public static boolean is24HourFormat(Context context) {
        boolean is24Hour = true;
        try {
            // Only a stored 12 selects 12-hour style; when the setting is missing, the 24-hour
            // default stays.
            int timeFormat = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);
            if (timeFormat == 12)
                is24Hour = false;
        }catch(Settings.SettingNotFoundException ex){

        }
        return is24Hour;
    }

    public static String formatTime(Context context, int hour, int minute) {
        String ret;
        if (is24HourFormat(context)) {
            // Only the minute is padded, so 9 and 5 give 9:05.
            if(minute<10)
                ret = hour + ":0" + minute;
            else
                ret = hour + ":" + minute;

        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            // noon and midnight are shown as 12, not 0
            String str = (hour != 12 && hour != 0) ? calendar.get(Calendar.HOUR)+":":"12:";
            if(minute<10)
                str += "0";
            str += minute;

            ret = str + ((calendar.get(Calendar.AM_PM) == Calendar.AM) ? " a" : " p");
        }
        return ret;
    }
}
