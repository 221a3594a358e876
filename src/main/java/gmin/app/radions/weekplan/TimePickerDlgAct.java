/*
 * A dialog-styled activity that lets the user pick an hour and a minute from two scrolling columns
 * of buttons. onCreate reads the starting time, hour and minute ranges, minute step and an index
 * from intent extras, and wires the OK and cancel buttons. onStart rebuilds both columns, with a
 * blank spacer button at each end. onResume then highlights and scrolls to the current selection
 * after a short delay. The hour and minute click listeners call setSelectedTime, which updates
 * selectedHour or selectedMinute and redraws the header. OK returns the selected and initial times
 * together with the index, and cancel returns RESULT_CANCELED.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.data.TimeFormat;
import app.data.UiUtils;
import gmin.app.radions.R;

import java.util.Calendar;

public class TimePickerDlgAct extends Activity {
  /**
   * Self-reference that the listeners reach through their owner field to find views.
   */
  public Activity activity = this;
  /**
   * Inner Button subclass that carries the numeric hour or minute it stands for. Spacer buttons
   * use -1 and 61 and get no click listener.
   */
  public class TimeButton extends Button {
    public int value;

    public TimeButton(Context context, int value) {
      super(context);
      this.value = value;
    }
  }

  /**
   * Static colours shared by every instance and both listeners. As an ARGB int, -1 is opaque
   * white; onCreate replaces both values with theme colours.
   */
  public static int defaultTextColor = -1;
  public static int selectedTextColor = 0xFFAAFFFF;

  /**
   * Both selections start at -1 until onCreate reads them from extras. With the default step of 5
   * and range 0..59, the minute column gets 12 buttons: 0, 5, ..., 55.
   */
  public int initialHour = -1, initialMinute = -1, selectedHour = -1, selectedMinute = -1, sourceIndex = -1, minuteStep = 5, startHour = 0,
    endHour = 23, startMinute = 0, endMinute = 59;


  /**
   * field 0 stores value as the hour, 1 stores it as the minute, and any other field only
   * refreshes the header.
   */
  public final void setSelectedTime(int value, int field) {
    if (field == 0) // hour button
      selectedHour = value;
    else if (field == 1) // minute button
      selectedMinute = value;

    // Builds the header time from the current date, with seconds zeroed and the selected hour and
    // minute set.
    final Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
    // In 12-hour mode the AM_PM field picks the suffix expansion: for a time before noon every "A"
    // in the formatted text becomes "AM", otherwise every "P" becomes "PM".
    calendar.set(Calendar.MINUTE, selectedMinute);
    ((TextView) activity.findViewById(R.id.hdr_time_tv)).setText(
      TimeFormat.is24HourFormat(activity) ? TimeFormat.formatHourMinute(activity, calendar.get(Calendar.HOUR_OF_DAY), calendar
        .get(Calendar.MINUTE)) : calendar.get(Calendar.AM_PM) == 0 ? TimeFormat.formatHourMinute(activity, calendar
        .get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)).replace("A", "AM") : TimeFormat.formatHourMinute(activity,
        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)).replace("P", "PM"));
  }
  /**
   * {@inheritDoc}
   */
  @Override
  public void onStart() {
    super.onStart();

    // Rewrites the same hour only to refresh the header, which needs hdr_time_tv from the layout
    // set in onCreate.
    setSelectedTime(selectedHour, 0);

    // One set of layout params with equal dialog_btn_margin on all four sides, reused for every
    // button in both columns.
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    llp.topMargin = llp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
    llp.leftMargin = llp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

    ((LinearLayout) activity.findViewById(R.id.hr_ll)).removeAllViews();
    // Leading blank spacer for the hour column; it has no listener, so tapping it selects nothing.
    TimeButton tb = new TimeButton(activity, -1);
    // The two-argument setTextAppearance is used below API 23, where the one-argument form does
    // not exist.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      tb.setTextAppearance(activity, R.style.dataForm_labelStyle);
    else
      tb.setTextAppearance(R.style.dataForm_labelStyle);
    tb.setSingleLine();
    tb.setText("");
    tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
    tb.setEms(6);
    ((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(tb, llp);

    // One button per hour from startHour through endHour inclusive. If startHour is greater than
    // endHour, only the two spacers remain.
    for (int b = startHour; b <= endHour; b++) {
      tb = new TimeButton(activity, b);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        tb.setTextAppearance(activity, R.style.dataForm_labelStyle);
      else
        tb.setTextAppearance(R.style.dataForm_labelStyle);
      tb.setSingleLine();
      tb.setTextColor(defaultTextColor);
      tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
      tb.setEms(6);
      // In 12-hour mode the label is built as follows: 0..11 become "b  am" with 0 as 12, 12
      // stays "12  pm", and 13..23 subtract 12 (15 becomes "3  pm").
      tb.setText(TimeFormat.is24HourFormat(activity) ? "" + b : (b <= 11 ? (b == 0 ? 12 : b) + "  am" : (b == 12 ? b + "" : (b - 12) + "") + "  pm"));
      // Each hour button gets its own listener instance bound to this dialog.
      tb.setOnClickListener(new HourClickListener(this));
      ((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(tb, llp);
    }
    // Trailing blank spacer with value 61.
    tb = new TimeButton(activity, 61);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      tb.setTextAppearance(activity, R.style.dataForm_labelStyle);
    else
      tb.setTextAppearance(R.style.dataForm_labelStyle);
    tb.setSingleLine();
    tb.setText("");
    tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
    tb.setEms(6);
    ((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(tb, llp);

    // building minutes scroller
    ((LinearLayout) activity.findViewById(R.id.mins_ll)).removeAllViews();
    // Leading blank spacer for the minute column.
    tb = new TimeButton(activity, -1);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      tb.setTextAppearance(activity, R.style.dataForm_labelStyle);
    else
      tb.setTextAppearance(R.style.dataForm_labelStyle);
    tb.setSingleLine();
    tb.setText("");
    tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
    tb.setEms(6);
    ((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(tb, llp);

    // Steps from startMinute by minuteStep while the value stays at or below endMinute: range
    // 0..59 with step 15 gives 0, 15, 30 and 45. Labels are plain numbers, so minute 5 shows as
    // "5".
    for (int b = startMinute; b <= endMinute; b += minuteStep) {
      tb = new TimeButton(activity, b);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        tb.setTextAppearance(activity, R.style.dataForm_labelStyle);
      else
        tb.setTextAppearance(R.style.dataForm_labelStyle);
      tb.setSingleLine();
      tb.setTextColor(defaultTextColor);
      tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
      tb.setEms(6);
      tb.setText("" + b);
      tb.setOnClickListener(new MinuteClickListener(this));
      ((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(tb, llp);
    }
    // Trailing blank spacer for the minute column.
    tb = new TimeButton(activity, 61);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
      tb.setTextAppearance(activity, R.style.dataForm_labelStyle);
    else
      tb.setTextAppearance(R.style.dataForm_labelStyle);
    tb.setSingleLine();
    tb.setText("");
    tb.setBackgroundResource(R.drawable.timepicker_item_off_selector);
    tb.setEms(6);
    ((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(tb, llp);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    UiUtils.applyDialogTheme(activity);

    // Reads both theme colours into the static fields before any button is built in onStart.
    defaultTextColor = UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor);
    selectedTextColor = UiUtils.getThemeAttrColor(activity, R.attr.timepickerItemOnTextColor);

    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // API 19 and above use time_picker_dlg; older versions use time_picker_dlg_41.
    setContentView(Build.VERSION.SDK_INT > 18 ? R.layout.time_picker_dlg: R.layout.time_picker_dlg_41);

    // The same extra fills both the initial and the selected value. The initial one is kept
    // unchanged so OK can return it as fh.
    if (getIntent().hasExtra("h")) {
      initialHour = selectedHour = getIntent().getIntExtra("h", -1);
    }
    if (getIntent().hasExtra("m")) {
      initialMinute = selectedMinute = getIntent().getIntExtra("m", -1);
    }
    if (getIntent().hasExtra("mg")) {
      minuteStep = getIntent().getIntExtra("mg", 5);
    }
    if (getIntent().hasExtra("dh")) {
      startHour = getIntent().getIntExtra("dh", 0);
    }
    if (getIntent().hasExtra("uh")) {
      endHour = getIntent().getIntExtra("uh", 23);
    }
    if (getIntent().hasExtra("dm")) {
      startMinute = getIntent().getIntExtra("dm", 0);
    }
    if (getIntent().hasExtra("um")) {
      endMinute = getIntent().getIntExtra("um", 59);
    }
    if (getIntent().hasExtra("svi")) {
      sourceIndex = getIntent().getIntExtra("svi", -1);
    }
    // If the hour, minute or index extra was not supplied, the method stops here, so the header
    // label text and both dialog buttons are left unset.
    if(selectedHour == -1 || selectedMinute == -1 || sourceIndex == -1) // not properly initialized
      return;

    // The header title comes from the "tt" extra, and is empty when that extra is absent.
    if (getIntent().hasExtra("tt")) {
      ((TextView) activity.findViewById(R.id.hdr_text_tv)).setText(getIntent().getStringExtra("tt"));
    } else
      ((TextView) activity.findViewById(R.id.hdr_text_tv)).setText("");

    ((ImageButton) activity.findViewById(R.id.dlg_ok_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The result carries sourceIndex as svi, the chosen time as h and m, and the starting time
        // as fh and fm.
        Intent intent = new Intent();
        intent.putExtra("svi", sourceIndex);
        intent.putExtra("h", selectedHour);
        intent.putExtra("m", selectedMinute);
        intent.putExtra("fh", initialHour);
        intent.putExtra("fm", initialMinute);
        setResult(Activity.RESULT_OK, intent);
        finish();
      }
    });

    ((ImageButton) activity.findViewById(R.id.dlg_cancel_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel returns no data to the caller.
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onResume() {
    super.onResume();

    // Delayed by 300 ms so that, once the columns have been laid out, getTop and getHeight give
    // real positions; before layout both are 0.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ((LinearLayout) activity.findViewById(R.id.hr_ll)).invalidate();
        // A value of -1 marks "no match"; when no hour button equals selectedHour, the column is
        // neither highlighted nor scrolled.
        int spos = -1;
        for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildCount(); i++)
          if (((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimeButton) {
            TimeButton timeButton = (TimeButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(i);
            if (timeButton.value == selectedHour) {
              // Keeps one and a half rows visible above the selection: with top 200 and height 48
              // the column scrolls to 128.
              spos = timeButton.getTop() - (int) ((float) timeButton.getHeight() * 1.5f);
              timeButton.setBackgroundResource(UiUtils.getThemeAttrResourceId(activity, R.attr.timepickerItemOnBackground));
              timeButton.setTypeface(null, Typeface.BOLD);
              timeButton.setTextColor(selectedTextColor);
              // Clears any pressed state, so the button shows the selected background rather than
              // the pressed one.
              timeButton.setPressed(false);
              break;
            }
          }
        if (spos != -1)
          ((ScrollView) activity.findViewById(R.id.hr_sv)).smoothScrollTo(0, spos);
      }
    }, 300);
    // The minute pass applies the same highlight-and-scroll logic to the minute column.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ((LinearLayout) activity.findViewById(R.id.hr_ll)).invalidate();
        int spos = -1;
        for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); i++) {
          if (((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeButton) {
            TimeButton timeButton = (TimeButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i);
            // The match must be exact, so a minute of 7 with a step of 5 matches no button and the
            // minute column stays unhighlighted and unscrolled.
            if (timeButton.value == selectedMinute) {
              spos = timeButton.getTop() - (int) ((float) timeButton.getHeight() * 1.5f);
              timeButton.setBackgroundResource(UiUtils.getThemeAttrResourceId(activity, R.attr.timepickerItemOnBackground));
              timeButton.setTypeface(null, Typeface.BOLD);
              timeButton.setTextColor(selectedTextColor);
              break;
            }
          }
        }
        if (spos != -1)
          ((ScrollView) activity.findViewById(R.id.mins_sv)).smoothScrollTo(0, spos);
      }
    }, 300);
  }
}
