/*
 * Handles a tap on an hour button in the time picker. It first resets every TimeButton in the hour
 * column to the unselected look, then highlights the tapped button and passes its value to the
 * owning dialog as the selected hour. Finally it scrolls the hour column toward the tapped button.
 * Every view is looked up again through the owner's activity, so the listener keeps no view state
 * of its own.
 */
package gmin.app.radions.weekplan;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.data.UiUtils;
import gmin.app.radions.R;

public class HourClickListener implements View.OnClickListener {
  public final TimePickerDlgAct owner;

  public HourClickListener(TimePickerDlgAct timePickerDlgAct) {
    this.owner = timePickerDlgAct;
  }

  @Override
  public void onClick(View v) {
    // Resets all TimeButton children, including the blank spacer buttons at each end; any other
    // kind of child is skipped by the instanceof check.
    for (int i = 0; i < ((LinearLayout) owner.activity.findViewById(R.id.hr_ll)).getChildCount(); i++)
      if (((LinearLayout) owner.activity.findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimePickerDlgAct.TimeButton) {
        TimePickerDlgAct.TimeButton timeButton = (TimePickerDlgAct.TimeButton) ((LinearLayout) owner.activity.findViewById(R.id.hr_ll)).getChildAt(i);
        timeButton.setBackgroundResource(R.drawable.timepicker_item_off_selector);
        timeButton.setTypeface(null, Typeface.NORMAL);
        timeButton.setTextColor(TimePickerDlgAct.defaultTextColor);
      }

    // The cast relies on this listener being attached only to TimeButton instances, which is how
    // the dialog's onStart builds the hour column.
    TimePickerDlgAct.TimeButton timeButton = (TimePickerDlgAct.TimeButton) v;
    timeButton.setBackgroundResource(UiUtils.getThemeAttrResourceId(owner.activity, R.attr.timepickerItemOnBackground));
    timeButton.setTypeface(null, Typeface.BOLD);
    timeButton.setTextColor(TimePickerDlgAct.selectedTextColor);
    // Field 0 stores the value as the hour and redraws the header. The scroll target that follows
    // is the button's top minus one and a half button heights: with top 400 and height 40 it
    // scrolls to 340.
    owner.setSelectedTime(timeButton.value, 0);
    ((ScrollView) owner.activity.findViewById(R.id.hr_sv)).scrollTo(0, timeButton.getTop() - (int) ((float) timeButton.getHeight() * 1.5f));
  }
}
