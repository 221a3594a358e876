/*
 * Lists the rows saved in the tbl_tlist table, newest first, each showing its save timestamp,
 * title text and radio name, and deletes a row once the user confirms. loadList reads every row
 * into ProfileEntry objects and closes the cursor. It then builds one horizontal row of three text
 * views per entry. Tapping a row stores its id in selectedId and opens a confirm dialog;
 * deleteCallback deletes that id and calls loadList again. The list is rebuilt on every onStart.
 */
package gmin.app.radions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.data.ConfirmDialogs;
import app.data.DatabaseHelper;
import app.data.ProfileEntry;
import app.data.ScheduleDao;
import app.data.UiUtils;

import app.radio.TimeFormat;


public class ActTitlesList extends Activity {

	public Activity		activity	= this;

	/**
	 * Static, so it is shared by every instance. It holds the id of the last tapped row for
	 * deleteCallback to read, and is -1 before any tap.
	 */
	public static long		selectedId	= -1;

	
	/**
	 * Clears the container first so repeated calls do not append duplicate rows. Reading and view
	 * building are separate steps: the cursor is closed before any view is made.
	 */
	public final void loadList() {
		// read the dB, create the list
		// attach a delete event

		((LinearLayout) findViewById(R.id.list_ll)).removeAllViews();

		DatabaseHelper dbh = new DatabaseHelper(activity);
		Cursor cursor;
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);

		// params0 spans the full width for each row; params puts the dialog padding to the left of
		// the timestamp; params2 spaces out the title and radio name.
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
				getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
				getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

		ArrayList<ProfileEntry> profiles = new ArrayList<ProfileEntry>();
		Long prId;
		ContentValues values;

		String[] columns = { "*" };
		// Sorting by save timestamp in descending order puts the newest row at the top.
		String dbOrderSort = getResources().getString(R.string.tc_tlst_save_ts) + " DESC";

		cursor = dbh.getWritableDatabase().query(getResources().getString(R.string.tbl_tlist), columns, null, null, null, null, dbOrderSort, null);

		// On an empty table moveToFirst() returns false, no entries are added and the container
		// stays empty.
		if (null != cursor && cursor.moveToFirst()) {
			int order = 0;
			do {
				prId = cursor.getLong(cursor.getColumnIndex(getResources().getString(R.string.tc_id)));
				values = new ContentValues();

				values.put(getResources().getString(R.string.tc_tlst_save_ts),
						cursor.getLong(cursor.getColumnIndex(getResources().getString(R.string.tc_tlst_save_ts))));
				values.put(getResources().getString(R.string.tc_tlst_text),
						cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.tc_tlst_text))));
				values.put(getResources().getString(R.string.tc_rname_text),
						cursor.getString(cursor.getColumnIndex(getResources().getString(R.string.tc_rname_text))));

				// order always equals the current list size, so entries keep the cursor's
				// newest-first order.
				profiles.add(order++, new ProfileEntry(prId, values));
			} while (cursor.moveToNext());
		}// if got profiles
		// Closed whether or not any row was read.
		if (null != cursor)
			cursor.close();

		for (final ProfileEntry entry : profiles) {
			// for each entry ~ each row in the list

			c.setTimeInMillis(entry.values.getAsLong(getString(R.string.tc_tlst_save_ts)));

			// c now holds this row's timestamp and feeds the date and time text below.
			final LinearLayout entryLl = new LinearLayout(activity);

			TextView tv = new TextView(activity);			
			tv.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textColor_r2));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_textsize_sp));			
			tv.setMaxLines(1);
			tv.setSingleLine();
			// A minimum width of 7 ems keeps a short timestamp from pulling the title far to the
			// left.
			tv.setMinEms(7);
			// Every branch builds the same text: day of month, short month name, year and two
			// spaces, then the time as formatted by TimeFormat, e.g. "5 Mar 2021  " followed by
			// the time.
			if (TimeFormat.is24HourFormat(activity))
				tv.setText(String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c) + TimeFormat.formatTime(activity, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
			else tv.setText(c.get(Calendar.AM_PM) == Calendar.AM ? //
					String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c) + TimeFormat.formatTime(activity, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
					: //
					String.format(Locale.getDefault(), "%te %tb %tY  ", c, c, c) + TimeFormat.formatTime(activity, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));

			entryLl.addView(tv, params);

			TextView tvt = new TextView(activity);
			tvt.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor));
			tvt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_textsize_sp));
			tvt.setMaxLines(1);
			tvt.setSingleLine();			
			tvt.setText(entry.values.getAsString(getString(R.string.tc_tlst_text)));
			entryLl.addView(tvt, params2);

			TextView tvr = new TextView(activity);
			tvr.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textGrayColor));
			tvr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_textsize_sp));
			tvr.setMaxLines(1);
			tvr.setSingleLine();
			// Shown in gray after the title, wrapped as " ( name )".
			tvr.setText(" ( " + entry.values.getAsString(getString(R.string.tc_rname_text)) + " )");
			entryLl.addView(tvr, params2);

			entryLl.setBackgroundResource(UiUtils.getThemeAttrResourceId(activity, R.attr.todoRowBackground));
			entryLl.setClickable(true);
			entryLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// entry is captured per row, so each listener records its own id before the
					// dialog opens.
					selectedId = entry.id;
					ConfirmDialogs.showConfirmDelete(v, "?", deleteCallback, false);
				}
			});

			((LinearLayout) findViewById(R.id.list_ll)).addView(entryLl, params0);
		}// for profiles

		// The helper can be closed here because every value was already copied into ContentValues.
		dbh.close();
	}

	/**
	 * Only a message whose arg1 is ok_btn deletes anything; any other button leaves the table and
	 * the list as they are. Returns false in every case.
	 */
	public Handler.Callback deleteCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message m) {
			switch (m.arg1) {
			case R.id.ok_btn:
				DatabaseHelper dbHelper = new DatabaseHelper(activity);
				long profileId = selectedId;
				
				// delete the profile;
				Context appC = activity;
				String tableNm = appC.getResources().getString(R.string.tbl_tlist);
				// The id is bound as a whereArgs string; if no row has that id, nothing is deleted
				// and the list is simply rebuilt.
				String id_str = "_id = ?";
				String[] whereArgs = new String[] { String.valueOf(profileId) };				
				// delete profile
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				db.delete(tableNm, id_str, whereArgs);
				
				dbHelper.close();
				// Rebuilding the whole list is what removes the deleted row from the screen.
				loadList();
			}// switch clicked btn

			return false;
		}// handleMessage
	};// DlgYnCallback

	public void onCreate(Bundle savedInstanceState) {
		// The theme is set up before the layout is inflated below.
		UiUtils.applyTheme(activity);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_titles_list);
		
		// OK only closes the screen with RESULT_OK; deletions were already written when each was
		// confirmed.
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading in onStart means the list is read again each time the screen becomes visible.
		loadList();
	}

	
}
