/*
 * Shows a one-month date grid in a dialog-themed activity and returns the picked date to its
 * caller as a result intent. onCreate reads the caller's request key "svi" and a starting year,
 * month and day, moves the shared calendar field to that date, and wires the month-arrow and
 * go-to-today buttons. onStart then calls refreshGrid, which rebuilds the whole table from
 * calendar each time it runs, as the arrows also do. Tapping a day cell or the today button puts
 * svi, the chosen y/m/d and the originally passed fy/fm/fd into the result and finishes the
 * activity, while isWorkday decides which drawable set each day cell uses.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gmin.app.radions.R;

import java.util.Calendar;

import app.data.IndexedButton;
import app.data.TimeFormat;
import app.data.UiUtils;

public class DatePickerAct extends Activity{

    public Activity activity =this;

    /**
     * Month being displayed: starts at the current time, is moved to the passed date in onCreate
     * and shifted by the arrows, and refreshGrid reads only its year and month.
     */
    public Calendar calendar=Calendar.getInstance();
    /**
     * Date passed in by the caller, with the month zero-based as Calendar uses it; it gets the
     * selected-day highlight and is echoed back as fy/fm/fd. selectedDay starts at -1 so no cell
     * matches when no date was passed.
     */
    public int selectedYear;
    public int selectedMonth;
    public int selectedDay=-1;
    /**
     * Static, so all instances share them; onCreate overwrites both from the current theme before
     * any grid is drawn.
     */
    public static int whiteTextColor=Color.WHITE;
    public static int redTextColor=0xffff5555;

    /**
     * Comma-separated day numbers in isWorkday's Monday=1 to Sunday=7 numbering; the default lists
     * all seven, so every cell uses the normal drawables.
     */
    public String workDays="1,2,3,4,5,6,7";

    public DatePickerAct() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.applyDialogTheme(activity);

        whiteTextColor=UiUtils.getThemeAttrColor(activity,R.attr.textWhiteColor);
        redTextColor=UiUtils.getThemeAttrColor(activity,R.attr.textRedColor);

        // requestWindowFeature has to come before setContentView, otherwise Android throws when
        // the feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //remove Title of Dialog
        setContentView(R.layout.date_picker_act);

        // Without an svi extra, or with svi = -1, no buttons are wired and the header text is not
        // set, but onStart still draws the grid for the current month.
        if (this.getIntent().hasExtra("svi")) {
            if (this.getIntent().getIntExtra("svi", -1) == -1) {
                return;
            }

            Intent dataIntent = getIntent();

            selectedYear=dataIntent.getIntExtra("y",-1);
            selectedMonth=dataIntent.getIntExtra("m",-1);
            selectedDay=dataIntent.getIntExtra("d",-1);

            // Only a complete y/m/d moves the calendar; if any part is missing it stays on today.
            // The time is fixed at 01:00:00.
            if(selectedYear!=-1 && selectedMonth!=-1 && selectedDay!=-1) {
                calendar.set(Calendar.SECOND,0);
                calendar.set(Calendar.MINUTE,0);
                calendar.set(Calendar.HOUR_OF_DAY,1);
                calendar.set(Calendar.YEAR,selectedYear);
                calendar.set(Calendar.MONTH,selectedMonth);
                calendar.set(Calendar.DATE, this.selectedDay);
            }

            ((TextView)findViewById(R.id.top_center_tv)).setText(""
                    +TimeFormat.formatMonthName(calendar)+" "+calendar.get(Calendar.YEAR));

            // Shared by both arrows: left moves one month back, right one forward. The move is
            // tried on a copy first so calendar never leaves 1970 to 2100; from December 2100 the
            // right arrow would give January 2101 and is ignored.
            View.OnClickListener shiftonClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int shiftBy=1;
                    if(v.getId()==R.id.date_arr_left){shiftBy=-1;}
                    Calendar cal_chk= Calendar.getInstance();
                    cal_chk.setTime(calendar.getTime());
                    cal_chk.add(Calendar.MONTH, shiftBy);
                    if (cal_chk.get(Calendar.YEAR) < 1970 ||
                            cal_chk.get(Calendar.YEAR) > 2100) {
                        return;
                    }
                    calendar.add(Calendar.MONTH, shiftBy);
                    ((TextView)findViewById(R.id.top_center_tv)).setText(""
                            +TimeFormat.formatMonthName(calendar)+" "+calendar.get(Calendar.YEAR));
                    refreshGrid();
                }
            };

            findViewById(R.id.date_arr_left).setOnClickListener(shiftonClickListener);
            findViewById(R.id.date_arr_right).setOnClickListener(shiftonClickListener);
            findViewById(R.id.go_today_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Returns the current date whatever month is displayed, with the same svi and
                    // fy/fm/fd extras a day tap sends.
                    Calendar selectedDate=Calendar.getInstance();
                    Intent resIntent = new Intent();

                    resIntent.putExtra("svi",getIntent().getIntExtra("svi",-1));
                    resIntent.putExtra("y",selectedDate.get(Calendar.YEAR));
                    resIntent.putExtra("m",selectedDate.get(Calendar.MONTH));
                    resIntent.putExtra("d",selectedDate.get(Calendar.DAY_OF_MONTH));

                    resIntent.putExtra("fy",selectedYear);
                    resIntent.putExtra("fm",selectedMonth);
                    resIntent.putExtra("fd",selectedDay);

                    setResult(Activity.RESULT_OK, resIntent);
                    activity.finish();
                }
            });
        }

    }

    /**
     * Rebuilds month_days_table from scratch: a Sunday-first weekday header row, then one row per
     * week from the Sunday on or before the 1st to the last day of calendar's month. Months
     * spanning fewer than six week rows get a blank spacer row above and below the weeks, so the
     * grid keeps about the height of six rows.
     */
    public final void refreshGrid(){


        float spacingFactor=1.6f;

        int marg_btn=getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_margins);
        // Horizontal cell margins are 1.6 times the dimension used for row padding.
        int marg_btnH=(int)(marg_btn*spacingFactor);

        TableLayout.LayoutParams rowlp=new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
        rowlp.setMargins(0,0,0,0);

        TableRow.LayoutParams btnlp=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
        btnlp.setMargins(marg_btnH,0,marg_btnH,0);
        btnlp.height=getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
        btnlp.width=getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

        TableRow.LayoutParams btnlp2=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT);
        btnlp2.setMargins(marg_btnH,0,marg_btnH,0);
        // Half-height cell, used by spacer rows when the month spans five week rows.
        btnlp2.height=(int)(getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height)*0.5f);
        btnlp2.width=getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

        TableLayout tl=(TableLayout)findViewById(R.id.month_days_table);
        tl.setPadding(
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

        // Clearing first makes repeated calls, from onStart and the arrows, replace the rows
        // instead of appending to them.
        tl.removeAllViews();

        // Starts at now, so dateY0/M0/D0 capture today's date for the today highlight before
        // monthCal is moved to the displayed month.
        Calendar monthCal=Calendar.getInstance();
        int dateY0=monthCal.get(Calendar.YEAR);
        int dateM0=monthCal.get(Calendar.MONTH);
        int dateD0=monthCal.get(Calendar.DAY_OF_MONTH);

        monthCal.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
        monthCal.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
        monthCal.set(Calendar.DAY_OF_MONTH, 1);
        monthCal.set(Calendar.HOUR_OF_DAY,1);

        // Weekday of the 1st; the main loop uses it to find the first cell that belongs to the
        // month.
        int dayOfWeek=monthCal.get(Calendar.DAY_OF_WEEK);

        TableRow trt=new TableRow(this.getApplicationContext());
        targetWeekDay:{

            // Jumps to the Sunday of the 1st's week and walks seven days, so the header always
            // reads Sunday to Saturday with Sunday in red.
            monthCal.set(Calendar.DAY_OF_WEEK,Calendar.SUNDAY);
            for(int a=0; a<7; a++) {
                TextView dayOfWeekLabelView = new TextView(this.getApplicationContext());
                if (Build.VERSION.SDK_INT < 23) {
                    dayOfWeekLabelView.setTextAppearance(activity, R.style.dataForm_labelStyle);
                } else {
                    dayOfWeekLabelView.setTextAppearance(R.style.dataForm_labelStyle);
                }
                dayOfWeekLabelView.setContentDescription("dy"+a);
                dayOfWeekLabelView.setPadding(0, 0, 0, 0);

                int dayColor=whiteTextColor;
                if(monthCal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY){dayColor=redTextColor;}
                dayOfWeekLabelView.setTextColor(dayColor);
                dayOfWeekLabelView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                switch(monthCal.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Sun));
                        break;
                    case Calendar.MONDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Mon));
                        break;
                    case Calendar.TUESDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Tue));
                        break;
                    case Calendar.WEDNESDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Wed));
                        break;
                    case Calendar.THURSDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Thu));
                        break;
                    case Calendar.FRIDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Fri));
                        break;
                    case Calendar.SATURDAY:
                        dayOfWeekLabelView.setText(activity.getString(R.string.text_weekday_Sat));
                        break;
                }
                monthCal.add(Calendar.DAY_OF_MONTH, 1);

                trt.addView(dayOfWeekLabelView, btnlp);
            }
            tl.addView(trt, rowlp);

        }

        Calendar weeksCalendar=Calendar.getInstance();
            weeksCalendar.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
            weeksCalendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
            weeksCalendar.set(Calendar.DAY_OF_MONTH, 1);
            weeksCalendar.set(Calendar.HOUR_OF_DAY,1);

        int weekDayM1=weeksCalendar.get(Calendar.DAY_OF_WEEK);
        // Rewound from the 1st to the Sunday on or before it, the same start cell the grid uses.
        while(weeksCalendar.get(Calendar.DAY_OF_WEEK) !=Calendar.SUNDAY){weeksCalendar.add(Calendar.DAY_OF_MONTH,-1);}

        //count the week rows the month spans
        int weeksCount=1;
        boolean beforeMonthStart=true;
        // Walks day by day, adding a row at every seventh step, and stops on the first month
        // change after the 1st is reached. For a 28-day February starting on a Sunday it covers
        // steps 0 to 27, increments at 7, 14 and 21, and breaks when day 28 rolls into March,
        // giving 4. A month needs at most 37 steps, under the cap of 52.
        for(int loopWeeks=0; loopWeeks<52; loopWeeks++) {
            if(weeksCalendar.get(Calendar.DAY_OF_WEEK)==weekDayM1){beforeMonthStart=false;}
            if((loopWeeks%7)==0 && loopWeeks>0){weeksCount++;}
            int nowMonth=weeksCalendar.get(Calendar.MONTH);
            weeksCalendar.add(Calendar.DAY_OF_MONTH, 1);
            if (!beforeMonthStart && nowMonth != weeksCalendar.get(Calendar.MONTH)) {
                break;
            }
        }
            // Top spacer, matched by a second call after the week rows are added.
            if(weeksCount<6){ //pad short months with a blank row
            addBlankWeekRow(weeksCount,tl,rowlp,btnlp,btnlp2,marg_btn);
            }



        // The header loop moved monthCal seven days on, so it is set back to the 1st before being
        // rewound to Sunday.
        monthCal.set(Calendar.YEAR,calendar.get(Calendar.YEAR));
            monthCal.set(Calendar.MONTH,calendar.get(Calendar.MONTH));
            monthCal.set(Calendar.DAY_OF_MONTH, 1);
            monthCal.set(Calendar.HOUR_OF_DAY,1);


        // True for leading cells from the previous month, which get a plain background and no text
        // or click listener.
        boolean dayAlignToWdy=true;

        while(monthCal.get(Calendar.DAY_OF_WEEK) !=Calendar.SUNDAY){monthCal.add(Calendar.DAY_OF_MONTH,-1);}

        for(int a=0;a<52;a++) {
                // Within the first seven cells the 1st's weekday matches only at the 1st itself,
                // so from here on every cell belongs to the month.
                if(monthCal.get(Calendar.DAY_OF_WEEK)==dayOfWeek) {dayAlignToWdy=false;}

            // Every seventh cell attaches the previous row and starts a new one; at a = 0 trt
            // still holds the already-added header, so it is only replaced.
            if((a%7)==0){
                 if(a>0) {
                     tl.addView(trt, rowlp);
                 }

                trt=new TableRow(this.getApplicationContext());
                trt.setPadding(marg_btn,marg_btn,marg_btn,marg_btn);
                }

                // IndexedButton carries the cell's year, month and day in row, col and groupIndex;
                // the click handler reads them back in that order.
                IndexedButton btn=new IndexedButton(this.getApplicationContext(), monthCal.get(Calendar.YEAR), monthCal.get(Calendar.MONTH), monthCal.get(Calendar.DAY_OF_MONTH));
                // Below API 23 the Context overload is used, since the single-argument
                // setTextAppearance does not exist there.
                if(Build.VERSION.SDK_INT <23) {
                    btn.setTextAppearance(activity, R.style.dataForm_labelStyle);
                }
                else{
                    btn.setTextAppearance(R.style.dataForm_labelStyle);
                }
                btn.setTextColor(0xffffffff);
                btn.setPadding(0, 0, 0, 0);


                if(!dayAlignToWdy){
                    btn.setTextColor(0xffffffff);

                    boolean currentDateSelected = false;

                    if (monthCal.get(Calendar.YEAR) == selectedYear &&
                            monthCal.get(Calendar.MONTH) == selectedMonth &&
                            monthCal.get(Calendar.DAY_OF_MONTH) == selectedDay) {
                        currentDateSelected = true;
                    }


                    int todayDateBtnThemeId = -1;
                    int dayDateBtnThemeId;

                    // Days isWorkday accepts get the normal day and today drawables; all others
                    // get the disabled set.
                    if (isWorkday(monthCal.get(Calendar.DAY_OF_WEEK))) {
                        todayDateBtnThemeId = R.attr.datePickerToday_drawable;
                        dayDateBtnThemeId = R.attr.datePickerDay_drawable;

                    } else {

                        todayDateBtnThemeId = R.attr.datePickerDisabledToday_drawable;
                        dayDateBtnThemeId = R.attr.datePickerDisabledDay_drawable;
                    }


                    // Today's cell gets the today drawable, bold text and its own text color;
                    // other days get the plain day drawable and white text.
                    if (monthCal.get(Calendar.YEAR) == dateY0 &&
                            monthCal.get(Calendar.MONTH) == dateM0 &&
                            monthCal.get(Calendar.DAY_OF_MONTH) == dateD0) {

                        btn.setBackgroundResource(UiUtils.getThemeAttrResourceId(activity, todayDateBtnThemeId));
                        btn.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.datePickerTDtextColor));
                        btn.setTypeface(null, Typeface.BOLD);

                    } else {
                        btn.setBackgroundResource(UiUtils.getThemeAttrResourceId(activity, dayDateBtnThemeId));
                        btn.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor));
                    }


                    // The caller's date gets red bold text, and its background becomes a marker
                    // drawable unless it is also today, which keeps the today background.
                    if (currentDateSelected) {


                        btn.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textRedColor2));
                        btn.setTypeface(null, Typeface.BOLD);

                        if (monthCal.get(Calendar.YEAR) == dateY0 &&
                                monthCal.get(Calendar.MONTH) == dateM0 &&
                                monthCal.get(Calendar.DAY_OF_MONTH) == dateD0) {
                            // today keeps its own background
                        } else {
                            int resT = R.attr.datePickerMarker1_drawable;

                            if (isWorkday(monthCal.get(Calendar.DAY_OF_WEEK))) {
                            } else {
                                resT = R.attr.datePickerDisabledMarker1_drawable;
                            }

                            btn.setBackgroundResource(UiUtils.getThemeAttrResourceId(activity, resT));
                        }


                    }

                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent resIntent = new Intent();

                        // svi is echoed so the caller can match this result to its request;
                        // fy/fm/fd carry the date originally passed in next to the tapped y/m/d.
                        resIntent.putExtra("svi",getIntent().getIntExtra("svi",-1));
                        resIntent.putExtra("y",((IndexedButton)v).row);
                        resIntent.putExtra("m",((IndexedButton)v).col);
                        resIntent.putExtra("d",((IndexedButton)v).groupIndex);

                        resIntent.putExtra("fy",selectedYear);
                        resIntent.putExtra("fm",selectedMonth);
                        resIntent.putExtra("fd",selectedDay);

                        setResult(Activity.RESULT_OK, resIntent);
                        activity.finish();

                    }
                });
            }
            else{
                btn.setBackgroundColor(0x112233);

            }


            btn.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            if(!dayAlignToWdy){
                btn.setText(""+monthCal.get(Calendar.DAY_OF_MONTH)+"");
            }
            trt.addView(btn,btnlp);

            // The month is read before the one-day step; once inside the month, a change means its
            // last day was just drawn, so the loop ends and the final row may hold fewer than
            // seven cells.
            int iMonth=monthCal.get(Calendar.MONTH);
            monthCal.add(Calendar.DAY_OF_MONTH,1);
            if(!dayAlignToWdy) {
                if (monthCal.get(Calendar.MONTH) != iMonth) {

                    break;
                }
            }
        }

        // Attaches the final week row, which the loop built but did not add.
        tl.addView(trt, rowlp);

        // Bottom spacer, matching the top one.
        if(weeksCount<6) { //pad short months with a blank row
            addBlankWeekRow(weeksCount,tl,rowlp,btnlp,btnlp2,marg_btn);

        }

        tl.refreshDrawableState();


    }

    /**
     * Adds one row holding a single blank cell, full height when the month spans 4 week rows and
     * half height for 5. With the two calls in refreshGrid, a 4-week month gains two full rows and
     * a 5-week month two half rows, giving the height of six rows either way. It adds nothing when
     * weeksCount is 6 or more.
     */
    public final void addBlankWeekRow(int weeksCount,TableLayout tl,TableLayout.LayoutParams rowlp,TableRow.LayoutParams btnlp,TableRow.LayoutParams btnlp2,int marg_btn){
        if (weeksCount <6) {
            TableRow weekrowM = new TableRow(this.getApplicationContext());
            weekrowM.setPadding(marg_btn, marg_btn, marg_btn, marg_btn);
            // Placeholder date values; this cell gets no click listener.
            IndexedButton viewM = new IndexedButton(this.getApplicationContext(), 1, 1, 1);
            if (Build.VERSION.SDK_INT < 23) {
                viewM.setTextAppearance(activity, R.style.dataForm_labelStyle);
            } else {
                viewM.setTextAppearance(R.style.dataForm_labelStyle);
            }
            viewM.setBackgroundColor(0x112233);
            viewM.setPadding(0, 0, 0, 0);
            if (weeksCount == 4) {
                weekrowM.addView(viewM, btnlp);

            } else {
                weekrowM.addView(viewM, btnlp2);

            }
            tl.addView(weekrowM, rowlp);

        }
    }

/**
 * Maps Calendar's Sunday=1 to Saturday=7 onto Monday=1 to Sunday=7 before matching against
 * workDays: Sunday becomes 8 and then 7, Monday 2 becomes 1. An empty workDays means no workdays,
 * and an entry that is not a number makes parseInt throw NumberFormatException.
 */
public final boolean isWorkday(int dayOfWeek){
    if(workDays.length()==0){return false;}
    boolean isWrDay=false;
    for(String str:workDays.split(",")){
        if(dayOfWeek==1){dayOfWeek=8;}
        if(Integer.parseInt(str)==(dayOfWeek-1)){
            isWrDay=true;
            break;
        }
    }
    return isWrDay;
}

    @Override
    public void onStart(){
        super.onStart();

        // The grid is built here rather than in onCreate, so it is redrawn each time the activity
        // becomes visible.
        refreshGrid();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
