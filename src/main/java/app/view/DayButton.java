package app.view;

import android.content.Context;
import android.widget.Button;

/**
 * The header button of one day of the week grid, holding that day's date.
 */
public class DayButton extends Button {

    public int year;
    public int month;
    public int day;
    public int dayOfWeek;
    public boolean enabled;
    public boolean isToday;

    public DayButton(Context context, int year, int month, int day, int dayOfWeek, boolean enabled, boolean isToday) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.enabled = enabled;
        this.isToday = isToday;
    }
}
