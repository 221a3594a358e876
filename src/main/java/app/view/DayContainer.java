package app.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * One day column of the week grid: its overlap sub-columns lie side by side.
 */
public class DayContainer extends LinearLayout {

    public int year;
    public int month;
    public int day;

    public DayContainer(Context context, int year, int month, int day, boolean horizontal) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;
        setOrientation(horizontal ? HORIZONTAL : VERTICAL);
        // The sub-columns line up by their tops, not by their top items' baselines.
        setBaselineAligned(false);
    }
}
