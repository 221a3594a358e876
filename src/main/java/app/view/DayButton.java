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
        // The header is as wide as its day column, below the button style's minimum width.
        setMinimumWidth(0);
        this.year = year;
        this.month = month;
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.enabled = enabled;
        this.isToday = isToday;
    }
}
