/*
 * Loads the item from ScheduleDao, where empty values mean a new item, into the form. The user
 * picks a start and a reminder time through TimePickerDlgAct and a station or profile through
 * HourButtonClickListener, and the form is then written back to the schedule table. The statics
 * audioVolMode and selectedProfileId are shared with the profile picker and are reset in onCreate.
 * Each write or delete sits between a scheduleAlarms call with true and one with false.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import app.data.ConfirmDialogs;
import app.data.DatabaseHelper;
import app.data.HourButtonClickListener;
import app.data.ScheduleDao;
import app.data.TimeFormat;
import app.data.UiUtils;
import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.ServiceHpAv;

/**
 * The schedule-item editor, started from the week plan for request 19392: with "id" it edits that
 * row of the schedule table, without it it makes a new item for person "pi". "isav" 1 makes an
 * audio-volume item. Saving or deleting re-arms the alarms.
 */
public class ActEditScheduleItem extends Activity {

	/** 0: an ordinary item, 1: an audio-volume item; the profile picker lists profiles by it. */
	public static int audioVolMode = 0;
	/** The station or profile picked for the item (HourButtonClickListener sets it). */
	public static Long selectedProfileId = -1L;

	/**
	 * Gives the anonymous listeners and the helper calls a plain reference to this activity.
	 */
	public Activity activity = this;
	public DatabaseHelper dbHelper;

	/**
	 * -1 means a new item, and save replaces it with the id that insertSchedule returns.
	 */
	public long itemId = -1;
	/**
	 * -1 leaves the person column out of the saved values.
	 */
	public long personId = -1;
	/**
	 * Times are hour*100+minute, as onActivityResult builds them, so 1215 is 12:15.
	 */
	public int startTime = 1215;
	/**
	 * -1 means no reminder, and refreshTimes then shows -:-.
	 */
	public int reminderTime = -1;

	/**
	 * The two arrays are parallel: indexes 0 to 6 pair a day checkbox with its column name, Monday
	 * first.
	 */
	public static final int[] DAY_BOXES = { R.id.mon_cb, R.id.tue_cb, R.id.wed_cb, R.id.thu_cb, R.id.fri_cb, R.id.sat_cb, R.id.sun_cb };
	public static final int[] DAY_COLUMNS = { R.string.tc_sch_mon, R.string.tc_sch_tue, R.string.tc_sch_wed, R.string.tc_sch_thu,
			R.string.tc_sch_fri, R.string.tc_sch_sat, R.string.tc_sch_sun };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UiUtils.applyTheme(activity);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_edit_schedule_item);
		dbHelper = new DatabaseHelper(getApplicationContext());

		itemId = getIntent().getLongExtra("id", -1);
		personId = getIntent().getLongExtra("pi", -1);
		audioVolMode = getIntent().getIntExtra("isav", 0);
		// Cleared on each start because the static still holds the last editor's pick.
		selectedProfileId = -1L;
		SeekBar volume = (SeekBar) findViewById(R.id.vol_sb);
		// The seek bar's range matches the device's music volume steps, so its progress is a
		// stream volume.
		volume.setMax(((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC));

		ContentValues item = ScheduleDao.getScheduleValues(itemId, activity, dbHelper);
		// Empty values mean no stored row was found; the form then gets new-item defaults of 30
		// minutes, every day checked and no delete button.
		if (item.size() == 0) {
			// Reset so that an id with no row saves as an insert.
			itemId = -1;
			findViewById(R.id.delete_btn).setVisibility(View.GONE);
			((EditText) findViewById(R.id.dur_et)).setText("30");
			for (int box : DAY_BOXES)
				((CheckBox) findViewById(box)).setChecked(true);
		} else {
			// Stored values override the person and mode extras from the intent.
			selectedProfileId = item.getAsLong(getString(R.string.tc_sch_profile_id));
			personId = item.getAsLong(getString(R.string.tc_sch_person_id));
			audioVolMode = item.getAsInteger(getString(R.string.tc_sch_is4audiovol));
			startTime = item.getAsInteger(getString(R.string.tc_sch_hrmin));
			reminderTime = item.getAsInteger(getString(R.string.tc_sch_rmd_hrmin));
			((EditText) findViewById(R.id.dur_et)).setText("" + item.getAsInteger(getString(R.string.tc_sch_dur_mins)));
			for (int d = 0; d < 7; d++)
				((CheckBox) findViewById(DAY_BOXES[d])).setChecked(1 == item.getAsInteger(getString(DAY_COLUMNS[d])));
			((CheckBox) findViewById(R.id.rmd_cb)).setChecked(reminderTime != -1);
			((EditText) findViewById(R.id.name_et)).setText(item.getAsString(getString(R.string.tc_sch_name)));
			((EditText) findViewById(R.id.desc_et)).setText(item.getAsString(getString(R.string.tc_sch_desc)));
			((EditText) findViewById(R.id.url_et)).setText(item.getAsString(getString(R.string.tc_sch_item_url)));
			((CheckBox) findViewById(R.id.radio_on_cb)).setChecked(1 == item.getAsInteger(getString(R.string.tc_sch_turnRadioON)));
			((CheckBox) findViewById(R.id.vol_cb)).setChecked(1 == item.getAsInteger(getString(R.string.tc_sch_audioVolEnabled)));
			volume.setProgress(item.getAsInteger(getString(R.string.tc_sch_audioVol)));
		}
		// Both refreshes run for new and loaded items, so the buttons show the current values.
		refreshSelectedProfile();
		refreshTimes();

		findViewById(R.id.profile_btn).setOnClickListener(new HourButtonClickListener(this));
		findViewById(R.id.start_time_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pickTime(R.id.start_time_btn, startTime);
			}
		});
		findViewById(R.id.rmd_time_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a reminder, the picker opens at the start time.
				pickTime(R.id.rmd_time_btn, reminderTime == -1 ? startTime : reminderTime);
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ConfirmDialogs.showConfirmDelete(v, "?", deleteCallback, false);
			}
		});
	}

	/** Shows the picked station or profile on its button. */
	public void refreshSelectedProfile() {
		// A selectedProfileId with no row shows the generic group label instead of a name.
		ContentValues profile = ScheduleDao.getVolProfileValues(selectedProfileId, activity, dbHelper);
		((Button) findViewById(R.id.profile_btn)).setText(profile.size() == 0 ? getString(R.string.text_Group)
				: profile.getAsString(getString(R.string.tc_vp_name)));
	}

	public final void refreshTimes() {
		((Button) findViewById(R.id.start_time_btn)).setText(TimeFormat.formatTimeValue(activity, startTime));
		((Button) findViewById(R.id.rmd_time_btn)).setText(reminderTime == -1 ? "-:-" : TimeFormat.formatTimeValue(activity, reminderTime));
	}

	/**
	 * Passes the hour and minute split from hhmm, plus svi, the button id, which comes back in the
	 * result to tell which time was picked.
	 */
	public final void pickTime(int sourceView, int hhmm) {
		int[] hourMinute = TimeFormat.splitTime(hhmm);
		Intent intent = new Intent(activity, TimePickerDlgAct.class);
		intent.putExtra("h", hourMinute[0]);
		intent.putExtra("m", hourMinute[1]);
		intent.putExtra("mg", 5);
		intent.putExtra("svi", sourceView);
		intent.putExtra("tt", "");
		startActivityForResult(intent, 12763);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancel and missing data.
		if (requestCode != 12763 || resultCode != RESULT_OK || data == null)
			return;
		// For example, h 7 and m 45 give 745.
		int picked = data.getIntExtra("h", 0) * 100 + data.getIntExtra("m", 0);
		if (data.getIntExtra("svi", -1) == R.id.start_time_btn)
			startTime = picked;
		else if (data.getIntExtra("svi", -1) == R.id.rmd_time_btn) {
			// A picked reminder time turns the reminder on, so save stores it.
			reminderTime = picked;
			((CheckBox) findViewById(R.id.rmd_cb)).setChecked(true);
		}
		refreshTimes();
	}

	/** Stores the item (a station must be picked), re-arms the alarms and closes. */
	public final void save() {
		// A missing or deleted profile blocks saving with a prompt; null is checked because the
		// field is a boxed Long.
		if (selectedProfileId == null || ScheduleDao.getVolProfileValues(selectedProfileId, activity, dbHelper).size() == 0) {
			UiUtils.showTimedMessage(activity, getString(R.string.text_Group) + " ?");
			return;
		}
		// Empty or non-numeric duration text falls back to 30 minutes.
		int duration = 30;
		try {
			duration = Integer.parseInt(((EditText) findViewById(R.id.dur_et)).getText().toString().trim());
		} catch (NumberFormatException keepDefault) {
		}
		ContentValues item = new ContentValues();
		item.put(getString(R.string.tc_sch_profile_id), selectedProfileId);
		item.put(getString(R.string.tc_sch_hrmin), startTime);
		// A ticked reminder with no picked time uses the start time, and an unticked one stores
		// -1.
		item.put(getString(R.string.tc_sch_rmd_hrmin), ((CheckBox) findViewById(R.id.rmd_cb)).isChecked()
				? (reminderTime == -1 ? startTime : reminderTime) : -1);
		for (int d = 0; d < 7; d++)
			item.put(getString(DAY_COLUMNS[d]), ((CheckBox) findViewById(DAY_BOXES[d])).isChecked() ? 1 : 0);
		item.put(getString(R.string.tc_sch_dur_mins), duration);
		item.put(getString(R.string.tc_sch_name), ((EditText) findViewById(R.id.name_et)).getText().toString().trim());
		item.put(getString(R.string.tc_sch_desc), ((EditText) findViewById(R.id.desc_et)).getText().toString().trim());
		item.put(getString(R.string.tc_sch_item_url), ((EditText) findViewById(R.id.url_et)).getText().toString().trim());
		item.put(getString(R.string.tc_sch_is4audiovol), audioVolMode);
		item.put(getString(R.string.tc_sch_turnRadioON), ((CheckBox) findViewById(R.id.radio_on_cb)).isChecked() ? 1 : 0);
		item.put(getString(R.string.tc_sch_audioVolEnabled), ((CheckBox) findViewById(R.id.vol_cb)).isChecked() ? 1 : 0);
		item.put(getString(R.string.tc_sch_audioVol), ((SeekBar) findViewById(R.id.vol_sb)).getProgress());
		// Without a person id the column is not put, so an update leaves its stored value in
		// place.
		if (personId != -1)
			item.put(getString(R.string.tc_sch_person_id), personId);

		// Called with true before the write and with false after it; delete follows the same
		// order.
		ServiceHpAv.scheduleAlarms(getApplicationContext(), true);
		if (itemId == -1)
			itemId = ScheduleDao.insertSchedule(item, activity, dbHelper);
		else
			dbHelper.getWritableDatabase().update(getString(R.string.tbl_schedule), item, "_id = ?", new String[] { "" + itemId });
		ServiceHpAv.scheduleAlarms(getApplicationContext(), false);
		// The caller gets the item's id, whether new or existing.
		setResult(RESULT_OK, new Intent().putExtra("id", itemId));
		finish();
	}

	public final Handler.Callback deleteCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only the dialog's OK button, passed in arg1, deletes, and only for an item that is
			// stored.
			if (msg.arg1 != R.id.ok_btn || itemId == -1)
				return false;
			ServiceHpAv.scheduleAlarms(getApplicationContext(), true);
			dbHelper.getWritableDatabase().delete(getString(R.string.tbl_schedule), "_id = ?", new String[] { "" + itemId });
			ServiceHpAv.scheduleAlarms(getApplicationContext(), false);
			setResult(RESULT_OK);
			finish();
			return false;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper made in onCreate.
		dbHelper.close();
	}
}
