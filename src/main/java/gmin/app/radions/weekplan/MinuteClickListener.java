/*
 * Handles a tap on a minute button in the time picker. It clears the highlight from every
 * TimeButton in the minute column, then highlights the tapped button and stores its value as the
 * selected minute through the owning dialog. It then scrolls the minute column toward the tapped
 * button. The views come from the owner's activity on each lookup rather than being cached.
 */
package gmin.app.radions.weekplan;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.data.UiUtils;
import gmin.app.radions.R;

public class MinuteClickListener implements View.OnClickListener {
  public final TimePickerDlgAct owner;

  public MinuteClickListener(TimePickerDlgAct timePickerDlgAct) {
    this.owner = timePickerDlgAct;
  }

  @Override
  public void onClick(View v) {
    // Restyles every TimeButton child, including the blank spacers. Children that are not
    // TimeButtons are left untouched.
    for (int i = 0; i < ((LinearLayout) owner.activity.findViewById(R.id.mins_ll)).getChildCount(); i++)
      if (((LinearLayout) owner.activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimePickerDlgAct.TimeButton) {
        TimePickerDlgAct.TimeButton timeButton = (TimePickerDlgAct.TimeButton) ((LinearLayout) owner.activity.findViewById(R.id.mins_ll)).getChildAt(i);
        timeButton.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        timeButton.setTypeface(null, Typeface.NORMAL);
        timeButton.setTextColor(TimePickerDlgAct.defaultTextColor);
      }

    // Only minute TimeButtons get this listener, so the cast holds for views wired by the dialog's
    // onStart.
    TimePickerDlgAct.TimeButton timeButton = (TimePickerDlgAct.TimeButton) v;
    timeButton.setBackgroundResource(UiUtils.getThemeAttrResourceId(owner.activity, R.attr.timepickerItemOnBackground));
    timeButton.setTypeface(null, Typeface.BOLD);
    timeButton.setTextColor(TimePickerDlgAct.selectedTextColor);
    // Field 1 stores the value as the minute and redraws the header. The scroll offset that
    // follows works as in the hour column: with top 300 and height 48 it scrolls to 300 - 72 =
    // 228.
    owner.setSelectedTime(timeButton.value, 1);
    ((ScrollView) owner.activity.findViewById(R.id.mins_sv)).scrollTo(0, timeButton.getTop() - (int) ((float) timeButton.getHeight() * 1.5f));
  }
}
