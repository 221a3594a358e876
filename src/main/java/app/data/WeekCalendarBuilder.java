/*
 * Builds a seven-day schedule grid, one day at a time from the chosen start weekday. Each day gets
 * a header DayButton and a DayContainer column. The schedule table is queried for entries active
 * on that weekday for the current person, and each entry becomes a ScheduleItemButton placed by
 * start time and sized by duration. Overlapping entries are spread across RelativeLayout
 * sub-columns, using per-cell SlotColumn bookkeeping. Views are built directly, but every change
 * to the attached layouts is posted to the Handler, so the clear, the per-day additions and the
 * final padding reset run in posting order. highlightAppointment walks the same container,
 * DayContainer, RelativeLayout and ScheduleItemButton nesting to recolour one entry.
 */
package app.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import gmin.app.radions.R;
import gmin.app.radions.weekplan.ActMainCal;

import app.layout.SlotColumn;
import app.radio.ResourceIntegers;
import app.view.DayButton;
import app.view.DayContainer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class WeekCalendarBuilder {

	/**
	 * Every ScheduleItemButton whose database id matches has its fill, gradient-end and line
	 * colours switched between the highlight set (borderColor, highlightColor) and its saved
	 * originals, then its gradient is rebuilt and it is redrawn. The break only ends the scan of
	 * the current sub-column, so other days and sub-columns are still searched.
	 */
	public static void highlightAppointment(Activity activity, long appointmentId,
			boolean highlight) {
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.days_container);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof DayContainer) {
				DayContainer day = (DayContainer) container.getChildAt(i);
				for (int j = 0; j < day.getChildCount(); j++) {
					if (day.getChildAt(j) instanceof RelativeLayout) {
						RelativeLayout subCol = (RelativeLayout) day.getChildAt(j);
						for (int k = 0; k < subCol.getChildCount(); k++) {
							if (subCol.getChildAt(k) instanceof ScheduleItemButton) {
								if (appointmentId == ((ScheduleItemButton) subCol.getChildAt(k)).getDbID()) {
									ScheduleItemButton resButt = (ScheduleItemButton) subCol.getChildAt(k);
									if (! highlight) {
										resButt.color = resButt.originalColor;
										resButt.gradientEndColor = resButt.shadeColor;
										resButt.lineColor = resButt.strokeColor;
									}
									else {
										resButt.lineColor = resButt.borderColor;
										resButt.color = resButt.borderColor;
										resButt.gradientEndColor = resButt.highlightColor;
									}
									// The gradient runs over the top half of the button, with
									// stops at 0.5 and 1.0 of that length. For height 80 this
									// gives solid colour down to y=20 and a blend to the end
									// colour by y=40; CLAMP keeps the end colour below that.
									int height = resButt.height / 2;
									resButt.gradient = new LinearGradient(0, 0, 0, height, new int[] { resButt.color, resButt.gradientEndColor }, new float[] { 0.5f , 1.0f }, Shader.TileMode.CLAMP);
									resButt.invalidate();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * startDay is a Calendar.DAY_OF_WEEK value (1 = Sunday to 7 = Saturday). schedSlotsNum is the
	 * number of time cells per day; a full column is schedSlotsNum times the scaled item minimum
	 * height.
	 */
	public static void buildWeekView(final Activity activity,
									 final DatabaseHelper dbHelper,
									 DbInitializer dbInitializer,
									 final Handler handler,
									 int startDay,
									 int schedSlotsNum) {
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		float scaleDivider = prefs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1.0f);
		Calendar dayCal 	= Calendar.getInstance();
		int currentYear 	= dayCal.get(Calendar.YEAR);
		int currentMonth 	= dayCal.get(Calendar.MONTH);
		int currentDay = dayCal.get(Calendar.DAY_OF_MONTH);
		// The day cursor starts at 00:00:01 on the startDay weekday of the current week. The +7/-7
		// pair below returns it to that first day, which the loop relies on.
		dayCal.set(Calendar.HOUR_OF_DAY, 00);
		dayCal.set(Calendar.MINUTE, 00);
		dayCal.set(Calendar.SECOND, 01);
		dayCal.set(Calendar.DAY_OF_WEEK, startDay);
		long from = dayCal.getTimeInMillis();
		dayCal.add(Calendar.DAY_OF_MONTH, 7);
		long to = dayCal.getTimeInMillis();
		dayCal.add(Calendar.DAY_OF_MONTH, -7);
		final LinearLayout buttons = (LinearLayout) activity.findViewById(R.id.days_header);
		final LinearLayout container = (LinearLayout) activity.findViewById(R.id.days_container);
		// The clear is posted before any per-day addition, so it runs first on the handler's
		// queue.
		handler.post(new Runnable() {

			@Override
			public void run() {
				container.removeAllViews();
				buttons.removeAllViews();
			}
		});
		for (int i=0; i < 7; i++) {
			Locale curLoc = Locale.getDefault();
			// Builds a two-letter label from the localized short weekday name: the first character
			// is uppercased and the second lowercased when present, so "Mon" gives "Mo".
			String shortDateName = String.format(curLoc, "%ta", dayCal).substring(0, 1).toUpperCase();
			if ((String.format(curLoc, "%ta", dayCal)).length() > 1) {
				shortDateName += String.format(curLoc, "%ta", dayCal).substring(1, 2).toLowerCase();
			}
			// Marks the button for today's calendar date, which later gets the today text colour.
			boolean isChecked = (dayCal.get(Calendar.YEAR)==currentYear && 
					dayCal.get(Calendar.MONTH)==currentMonth && dayCal.get(Calendar.DAY_OF_MONTH)==currentDay) ? true : false;
			DayButton dayButton = new DayButton(activity, dayCal.get(Calendar.YEAR),
					dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH),
					dayCal.get(Calendar.DAY_OF_WEEK), true, isChecked);
			// From API 23 on, setTextAppearance takes only the style; older levels need the
			// Context overload.
			if (Build.VERSION.SDK_INT < 23)
				dayButton.setTextAppearance(activity, R.style.dataForm_labelStyle);
			else
				dayButton.setTextAppearance(R.style.dataForm_labelStyle);			
			dayButton.setGravity(Gravity.CENTER);
			dayButton.setPadding(0, 0, 0, 0);
			String dayTextLong = shortDateName + "   " + String.format(curLoc,
					"%te %tb", dayCal, dayCal);
			dayButton.setText(dayTextLong);
			dayButton.setContentDescription("weekDayBtn" + i);
			dayButton.setTextColor(UiUtils.
					getThemeAttrColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));
			// Sunday (DAY_OF_WEEK 1) uses its own themed background.
			dayButton.setBackgroundResource((dayCal.get(Calendar.DAY_OF_WEEK)==1) ? 
				UiUtils.getThemeAttrResourceId(activity, R.attr.calDaysBarDay7Btn) : 
				UiUtils.getThemeAttrResourceId(activity, R.attr.calDaysBarDayBtn));
			if (isChecked)
				dayButton.setTextColor(UiUtils.
						getThemeAttrColor(activity, R.attr.mainCalDaysBarDayBtnTodayTextColor));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.height = activity.getResources().
					getDimensionPixelSize(R.dimen.date_btn_minHeight);
			// The height shrinks only when scaleDivider exceeds 1. For example, 48 px with a
			// divider of 2 becomes 48 / 1.5 = 32.
			if (scaleDivider > 1F)
				layoutParams.height =(int) (layoutParams.height / (0.75f * scaleDivider));
			layoutParams.setMargins(
					1 * activity.getResources().
					getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft), 
					0, 0, 0);
			DayContainer dayCont = new DayContainer(activity, dayCal.get(Calendar.YEAR),
					dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH), 
					true);
			dayCont.setContentDescription("dayCont" + i);
			dayCont.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1), 
					0, activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1), 0);
			RelativeLayout subCol;
			int dayCalDay = dayCal.get(Calendar.DAY_OF_WEEK);
			SharedPreferences prfs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			float scDivider = prfs.getFloat(activity.getString(R.string.shPref_scaleDivider), 1.0f);
			// A stored "pid" of -1 means no person is chosen, so the default person from the
			// database is used.
			long personId = prfs.getLong("pid", -1);
			if (personId == -1)
				personId = ScheduleDao.getDefaultPersonId(activity, dbHelper);			
			ContentValues personValues = ScheduleDao.getScheduleTimeRange(personId, activity, dbHelper);
			// Integer division by 100 keeps only the hour, so 830 gives 8. The grid then starts on
			// a whole hour.
			int beginHour = personValues.getAsInteger("fhm") / 100;
			int slotMinutes = personValues.getAsInteger("tsm");
			// Slots shorter than 15 minutes are raised to 15. This also keeps the later divisions
			// by slotMinutes away from zero.
			if (slotMinutes < 15)
				slotMinutes = 15;
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, 0);
			// One cell's height in pixels after scaling. Item tops and column heights are
			// multiples of this.
			int itemViewMinHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight)
					 / scDivider);
			int reservMarginLeft = (int) (activity.getResources().getDimensionPixelSize(R.dimen.calView_reserv_btn_marginLeft)
					 / scDivider);
			// Maps a sub-column index to its RelativeLayout; each layout is created the first time
			// an entry lands in that index.
			HashMap<Integer, RelativeLayout> colToSubColMap = new HashMap<Integer, RelativeLayout>();
			// The end minute of the last item booked in each sub-column, for items that start
			// mid-slot inside a cell that an earlier item still covers.
			HashMap<Integer, Integer> subColEnd = new HashMap<Integer, Integer>();
			// One SlotColumn per time cell. It counts the items and sub-columns that touch that
			// cell, and which indices they use.
			SlotColumn[] slotCol = new SlotColumn[schedSlotsNum];
			for (int j = 0; j < schedSlotsNum; j++) {
				slotCol[j] = new SlotColumn(3);
				slotCol[j].itemCount = 0;
				slotCol[j].columnCount = 0;
				slotCol[j].spareCount = 0;
				slotCol[j].usedColumns = new ArrayList<Integer>();
			}
			// Clears this day container on the handler, ahead of the sub-column additions posted
			// below.
			handler.post(new ClearLayoutTask(dayCont));
			int itemViewMinWidth = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth)
					/ scDivider);
			String tableName = activity.getString(R.string.tbl_schedule);
			String[] projection = { "*" };
			// The finished selection is "<is4audiovol> = 0 AND <weekday flag> = 1 AND <person id>
			// = personId", with the values in selectionArgs order.
			String selection = activity.getString(R.string.tc_sch_is4audiovol) + " = ? AND ";
			// Maps DAY_OF_WEEK 1..7 (Sunday..Saturday) to that weekday's flag column.
			switch (dayCalDay) {
				case 1 :
					selection = selection + activity.getString(R.string.tc_sch_sun);
					break;
				case 2 :
					selection = selection + activity.getString(R.string.tc_sch_mon);
					break;
				case 3 :
					selection = selection + activity.getString(R.string.tc_sch_tue);
					break;
				case 4 :
					selection = selection + activity.getString(R.string.tc_sch_wed);
					break;
				case 5 :
					selection = selection + activity.getString(R.string.tc_sch_thu);
					break;
				case 6 :
					selection = selection + activity.getString(R.string.tc_sch_fri);
					break;
				case 7 :
					selection = selection + activity.getString(R.string.tc_sch_sat);
					break;				

			}
			selection = selection + " = ? ";
			selection += " AND " + activity.getString(R.string.tc_sch_person_id) + " = ?";
			// Sorting by start time, then longest first, means the longer of two entries that
			// start together claims the lower sub-column.
			String sortOrder = activity.getString(R.string.tc_sch_hrmin) + " ASC, "
					+ activity.getString(R.string.tc_sch_dur_mins) + " DESC";
			String[] selectionArgs = { "0", "1" , "" + personId};
            int colNum = 0;

			Cursor c = dbHelper.getWritableDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder, null);
			// Counts every returned row, including rows skipped below for a missing profile; zero
			// leaves the day at its narrow empty width.
			int counth =0;
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						counth++;

                        long id = c.getLong(c.getColumnIndex("_id"));
						// splitTime yields {hour, minute}.
						int[] hrMin = TimeFormat.splitTime(c.getInt(c.getColumnIndex(activity.getString(R.string.tc_sch_hrmin))));
						int beginAppItemHour = hrMin[0];
						int beginAppItemMinute = hrMin[1];
						// A negative reminder hour or minute means no reminder, so no bell icon is
						// drawn.
						int[] rmdHrMin = TimeFormat.splitTime(c.getInt(c.getColumnIndex(activity.getString(R.string.tc_sch_rmd_hrmin))));
						int rmdHour = rmdHrMin[0];
						int rmdMinute = rmdHrMin[1];
						int apptDuration = c.getInt(c.getColumnIndex(activity.getString(R.string.tc_sch_dur_mins)));
						ContentValues profileValues = ScheduleDao.getVolProfileValues(c.getLong(c.getColumnIndex(activity.getString(R.string.tc_sch_profile_id))), activity, dbHelper);

						// Rows whose volume profile yields no values are skipped entirely: no
						// button, no sub-column and no slot bookkeeping.
						if(profileValues.size()!=0) {

						String name=c.getString(c.getColumnIndex(activity.getString(R.string.tc_sch_name)));
						// An empty schedule name falls back to the profile's name.
						if(name.isEmpty())
						name=profileValues.getAsString(activity.getString(R.string.tc_vp_name));
						// The duration measured in cells. For example, 45 minutes with 30-minute
						// slots gives 1.5.
						float apptItemHeight = ((float) apptDuration * 1.0f / (float) slotMinutes);
						int itemViewWidth = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth) 
								/ scDivider );
						// The scaled height minus the bottom margin, leaving a gap under each
						// item. With a 40 px cell, 1.5 cells, a divider of 1 and a 2 px margin,
						// the result is 58.
						int itemViewHeight = (int) (activity.getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) * apptItemHeight /
								scDivider) - activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
						int itemColorB = ResourceIntegers.getIntegerFromResource(activity,
								R.string.tc_vp_color_b, profileValues);
						int itemColorS = ResourceIntegers.getIntegerFromResource(activity,
								R.string.tc_vp_color_s, profileValues);
						Button selItem = new ScheduleItemButton(activity, id, itemViewWidth,
								itemViewHeight, itemColorB, itemColorS, scDivider,
								name, false, 0);
						// Click, long-click and touch handlers each receive the row id so they can
						// act on this entry.
						selItem.setOnClickListener(new FooterRefreshListener(activity, id));
						selItem.setOnLongClickListener(new ScheduleItemLongClickListener(activity, id));
						selItem.setOnTouchListener(new TouchHighlightListener(activity, id));
						int itemViewFullWidth = activity.getResources().
								getDimensionPixelSize(R.dimen.appointment_item_btn_minWidth);
						// These unscaled sizes only construct the params; the width and height are
						// replaced with scaled values before the button is added.
						itemViewHeight = (int) (activity.getResources().
								getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) * apptItemHeight -
								activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemViewFullWidth, itemViewHeight);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The start in minutes since midnight; the day grid begins at beginHour *
						// 60.
						int appItemMinute = beginAppItemHour * 60 + beginAppItemMinute;
						int beginDayMinute = beginHour * 60;
						int cellNum = 0;
						int curMinute = beginDayMinute;
						// Counts whole slots until reaching or passing the start, so a mid-slot
						// start rounds up. With beginHour 8, 30-minute slots and a start at 9:10
						// (550), curMinute goes 510, 540, 570, giving cellNum 3 and curMinute 570.
						// A start before the grid gives cell 0.
						while (curMinute < appItemMinute) {
							curMinute += slotMinutes;
							cellNum++;
						}
						int endAppItemMinute =  appItemMinute + apptDuration;
						// pick the sub-column for the item in its first cell and mark it as used in every cell it covers
						int cellOffset = 0;
						int subColNum = 0;
						boolean freeColFound = false;
						// Visits each cell from cellNum while curMinute is below the end, stopping
						// at the last cell. A short mid-slot entry such as 9:10 to 9:25 covers no
						// cell here and keeps sub-column 0.
						for (; curMinute < endAppItemMinute; curMinute += slotMinutes) {
							int cell = cellNum + cellOffset;
							if (cell >= schedSlotsNum)
								break;
							if (cellOffset == 0) {
								// A sub-column is chosen only in the item's first cell: the lowest
								// index below columnCount not yet in usedColumns whose last item
								// has ended by this start, or else the first such index from
								// columnCount on. Later cells record that same index.
								for (int k = 0; k < slotCol[cell].columnCount; k++) {
									if (! ((ArrayList) slotCol[cell].usedColumns).contains(k)
											&& ! (subColEnd.containsKey(k) && subColEnd.get(k) > appItemMinute)) {
										freeColFound = true;
										subColNum = k;
										break;
									}
								}
								// With no free index below columnCount, the search moves on from
								// columnCount and skips any index still held by an entry ending
								// after this start.
								if (! freeColFound)
									subColNum = slotCol[cell].columnCount;
								while (! freeColFound && subColEnd.containsKey(subColNum) && subColEnd.get(subColNum) > appItemMinute)
									subColNum++;
								// Records when this sub-column frees up, for entries that start
								// later inside cells it still covers.
								subColEnd.put(subColNum, endAppItemMinute);
							}
							// A newly opened index sets the cell's count to index + 1; a reused
							// one adds one. For example, columnCount 2 with index 1 free gives 3,
							// while opening index 2 gives 3.
							if (! freeColFound)
								slotCol[cell].columnCount = subColNum + 1;
							else
								slotCol[cell].columnCount = slotCol[cell].columnCount + 1;
							((ArrayList) slotCol[cell].usedColumns).add(Integer.valueOf(subColNum));
							slotCol[cell].itemCount++;
							cellOffset++;
						}

								RelativeLayout subCol1;
								// A new sub-column is given the full-day height, schedSlotsNum *
								// itemViewMinHeight.
								if (colToSubColMap.containsKey(subColNum)) { 
									subCol1 = colToSubColMap.get(subColNum);
								} else {
									subCol1 = new RelativeLayout(activity);
									subCol1.setContentDescription("daySubCol" + subColNum);
									subCol1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, schedSlotsNum * itemViewMinHeight));
									colToSubColMap.put(new Integer(subColNum), subCol1);
								}
								subCol1 = colToSubColMap.get(subColNum);
								// The top follows the exact start minute, not the rounded cell.
								// With 40 px cells, 30-minute slots and a grid from 8:00, a 9:10
								// start gives 40 * 70 / 30 = 93 px plus the margin.
								params.topMargin = activity.getResources().
										getDimensionPixelSize(R.dimen.appBtn_marginBottom) + (int) (itemViewMinHeight *
										((appItemMinute * 1.0f - beginDayMinute) / (float) slotMinutes));
								params.leftMargin = reservMarginLeft;
								params.width = itemViewMinWidth;
								params.height = (int) (apptItemHeight * activity.
										getResources().getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight) / scDivider) -
										activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom);
								subCol1.addView(selItem, params);								
                            ImageView on = null;
							ImageView rmd=null;
							boolean rm = true;
							// A bell is drawn only when both reminder parts are non-negative.
							if (rmdHour <= -1 || rmdMinute <= -1)
								rm = false;		
							if (rm) {
								RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								// The bell starts level with the item's top. It is raised when
								// scaling down, and pushed down one scaled icon size when the
								// radio-on icon also takes the top spot.
								iconLayoutParams.topMargin = (int) params.topMargin;
								if (scDivider > 1F)
									iconLayoutParams.topMargin -= (int) (activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom) * 
										(scDivider * 1.1f));
								if (1 == c.getInt(c.getColumnIndex(activity.getString(R.string.tc_sch_turnRadioON))))
									iconLayoutParams.topMargin = (int) (1.0f / scDivider * activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size)
										+ iconLayoutParams.topMargin);
								iconLayoutParams.leftMargin = params.leftMargin + (activity.getResources().
										getDimensionPixelSize(R.dimen.appBtn_marginBottom));
								if (scDivider > 1F)
									iconLayoutParams.leftMargin += activity.getResources().
										getDimensionPixelSize(R.dimen.appBtn_marginBottom);
								iconLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size);
								// The margin and width are divided by scDivider only after the
								// unscaled offsets have been added.
								iconLayoutParams.leftMargin =  (int) (iconLayoutParams.leftMargin / scDivider);
								iconLayoutParams.width =  (int) (iconLayoutParams.width / scDivider);
								rmd = new ImageView(activity);
								rmd.setImageResource(R.drawable.bell);

								subCol1.addView(rmd, iconLayoutParams);
							}	
							// The radio-on icon sits at the item's top, with its left offset
							// widened by 1.25 and its width reduced to 0.85 of the icon size.
							if (1 == c.getInt(c.getColumnIndex(activity.getString(R.string.tc_sch_turnRadioON)))) {
								RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
								iconLayoutParams.topMargin = (int) params.topMargin;
								if (scDivider > 1F)
									iconLayoutParams.topMargin -= (int) ((scDivider * 1.1f) * 
											activity.getResources().getDimensionPixelSize(R.dimen.appBtn_marginBottom));
								iconLayoutParams.leftMargin = params.leftMargin + (activity.getResources().
										getDimensionPixelSize(R.dimen.appBtn_marginBottom));
								if (scDivider > 1F)
									iconLayoutParams.leftMargin += activity.getResources().
										getDimensionPixelSize(R.dimen.appBtn_marginBottom);
								iconLayoutParams.width = activity.getResources().getDimensionPixelSize(R.dimen.rmdIcon_size);
								iconLayoutParams.leftMargin =  (int) ((1.25f * iconLayoutParams.leftMargin) / scDivider);
								iconLayoutParams.width =  (int) ((0.85f * iconLayoutParams.width) / scDivider);
								on = new ImageView(activity);
								on.setImageResource(R.drawable.ic_state_on_white);
								subCol1.addView(on, iconLayoutParams);
							}
						}
					} while (c.moveToNext());
				}
				// Sub-columns are attached through one posted task per index j, from 0 to size -
				// 1.
				c.close();
				for (int j = 0; j < colToSubColMap.size(); j++) {
					handler.post(new AddViewWithPaddingTask(j, colToSubColMap, reservMarginLeft, dayCont));
				}
			}
			colNum = (colToSubColMap.size() == 0) ? 0 : colToSubColMap.size();
			// A day with no placed entries still gets one empty full-height sub-column, under key
			// 0.
			if (colToSubColMap.size() == 0) {
				subCol = new RelativeLayout(activity);
				subCol.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
						schedSlotsNum * itemViewMinHeight));
				colToSubColMap.put(0, subCol);
				handler.post(new AddFirstViewTask(dayCont, colToSubColMap));
			}

			// A transparent, 1 px tall, empty button placed with a top margin of the full grid
			// height is added through AddButtonTask.
			Button dummyBtn = new Button(activity);
			dummyBtn.setId(9999);
			dummyBtn.setBackgroundColor(0);
			dummyBtn.setText("");
			// Without the button style's minimum width, it leaves sub-column 0 as wide as its items.
			dummyBtn.setMinWidth(0);
			dummyBtn.setMinimumWidth(0);
			int dummyH = schedSlotsNum * itemViewMinHeight;
			RelativeLayout.LayoutParams lay1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dummyH);
			lay1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lay1.topMargin = dummyH;
			lay1.height = 1;
			for (int j=0; j < colToSubColMap.size(); j++) {
				for (int k = 0; k < colToSubColMap.get(j).getChildCount(); k++) {
					if (colToSubColMap.get(j).getChildAt(k) instanceof Button) {
						Button resButt = (Button) colToSubColMap.get(j).getChildAt(k);
					}
				}
			}
			// Layout resizing is queued after the button addition, so it runs once this day's
			// sub-columns and dummy button are in place.
			handler.post(new AddButtonTask(colToSubColMap, dummyBtn, lay1));
			handler.post(new LayoutResizer(activity,scDivider));
			if (counth == 0) {
				colNum = 0;
			}
			else
				dayCont.setLayoutParams(new ViewGroup.LayoutParams((colNum + 1) * reservMarginLeft + 
						colNum * itemViewMinWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			float textSizeScaleDivider = 1F;
			// An unscaled layout divides by 0.85, enlarging the text; otherwise it divides by 0.75
			// * scaleDivider. For example, 30 px with a divider of 2 gives 20. The result is
			// truncated to whole pixels.
			textSizeScaleDivider = (scaleDivider == 1F) ? (float) ((int) (dayButton.getTextSize() / (0.85 * scaleDivider))) :
				(float) ((int) (dayButton.getTextSize() / (scaleDivider * 0.75)));
			dayButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeScaleDivider);
			final DayButton dayButtonCopy = dayButton;
			final LinearLayout.LayoutParams layoutParamsCopy = layoutParams;
			// The header button and day column are added in the same task, so each header entry
			// keeps the position of its column.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					buttons.addView(dayButtonCopy, layoutParamsCopy);
					container.addView(dayCont);
				}
			});
			// Posted after the add, so the width sync runs once both views are attached.
			Runnable runnable = null;
			if (colNum == 0) {
				// An empty day takes a fixed width: the minimum out-of-schedule width plus both
				// side borders, divided by scaleDivider.
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						activity.getResources().getDimensionPixelSize(R.dimen.oos_date_btn_minWidth),
						LinearLayout.LayoutParams.MATCH_PARENT);
				layout.width += activity.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1) * 2;
				layout.width =  (int) (layout.width/ scaleDivider);
				final DayContainer dayContCpy = dayCont;
				final DayButton dayButtonCpy = dayButton;
				final LinearLayout.LayoutParams layoutParamsCpy = layoutParams;
				runnable = new Runnable() {

					@Override
					public void run() {
						dayContCpy.setLayoutParams(layout);
						dayButtonCpy.setWidth(layout.width - layoutParamsCpy.leftMargin -
								layoutParamsCpy.rightMargin);
					}
				};
			}
			else {
				final DayButton dayButtonCpy = dayButton;
				final DayContainer dayContCpy = dayCont;
				final LinearLayout.LayoutParams layoutParamsCpy = layoutParams;
				runnable = new Runnable() {
					
					@Override
					public void run() {
						// A non-zero colNum can only come from processed rows, so the container's
						// width was set above and the button matches it minus its margins.
						dayButtonCpy.setWidth(dayContCpy.getLayoutParams().width - layoutParamsCpy.leftMargin - layoutParamsCpy.rightMargin);
					}
				};
			}
			handler.post(runnable);
			dayButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			dayButton.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ActMainCal a=((ActMainCal) activity);
					return false;
		}
			});
			dayCont.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (MotionEvent.ACTION_DOWN == event.getAction()) {
						DayContainer dayCont = (DayContainer) v;
					}
					return false;
				}
			});
			// A long press opens the free-place popup; the cast requires the activity to be an
			// ActMainCal. Returning false leaves the event unconsumed.
			dayCont.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ActMainCal a=((ActMainCal) activity);
					a.showFreePlacePopup(v);


					LinearLayout linearLayout1 = (LinearLayout) activity.findViewById(R.id.hours);
					Calendar cal = Calendar.getInstance();
                    DayContainer dayCont = (DayContainer) v;
					cal.set(Calendar.YEAR, dayCont.year);
					cal.set(Calendar.YEAR, dayCont.month);
					cal.set(Calendar.YEAR, dayCont.day);
					cal.set(Calendar.HOUR_OF_DAY, 01);
					for (int j=0; j < linearLayout1.getChildCount(); j++) {
						if (linearLayout1.getChildAt(j) instanceof Button) {
							Button resButt = (Button) linearLayout1.getChildAt(j);
						}
					}
					return false;
				}
			});
			// A border-wide separator follows each day in both rows, keeping header and grid
			// widths in step.
			LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams1.height = LinearLayout.LayoutParams.FILL_PARENT;
			layoutParams1.width = activity.getResources().
					getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
			layoutParams1.rightMargin = 0;
			layoutParams1.leftMargin = 0;
			View vLine = new View(activity);
			vLine.setBackgroundColor(UiUtils.getThemeAttrColor(activity, R.attr.day_vLineSeparator_color));
			final View markView = new View(activity);
			markView.setBackgroundColor(0x00FF00);
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					container.addView(vLine, layoutParams1);
					buttons.addView(markView, layoutParams1);
				}
			});
			// Moves the cursor to the next day for the following iteration.
			dayCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Posted last, so the padding reset runs after all seven days are attached.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				container.setPadding(0, 0, 0, 0);
			}
		});
	}

}
