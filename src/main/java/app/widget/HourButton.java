package app.widget;

import android.content.Context;
import android.widget.Button;

/**
 * One row label of the week grid's hour column.
 */
public class HourButton extends Button {

    public int hour;
    public int minute;

    public HourButton(Context context, int hour, int minute) {
        super(context);
        this.hour = hour;
        this.minute = minute;
    }
}
