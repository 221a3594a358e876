package app.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Mode 1 builds the hour buttons. Mode 3 waits for them, then builds the week view. Other modes do
 * nothing. The result is 1, or 0 when a build threw.
 */
public class BackgroundWorkerTask extends AsyncTask<Void, Void, Integer> {

	public int mode;
	public Activity activity;
	public DbInitializer initializer;
	public DatabaseHelper dbh;
	public Handler weekDayButtonsLoader;
	public int startDateIdx;
	
	public BackgroundWorkerTask(int mode, Activity activity, DatabaseHelper dbh, DbInitializer dbinit,
			Handler handler, int startDateIdx, int buttonCount) {
		this.mode = mode;
		this.activity = activity;
		this.initializer = dbinit;
		this.dbh = dbh;
		this.weekDayButtonsLoader = handler;
		this.startDateIdx = startDateIdx;
	}

	@Override
	public Integer doInBackground(Void... params) {
		if (mode == 1) {
			try {
				HourButtons.buildHourButtons(activity, dbh, weekDayButtonsLoader, startDateIdx);
			} catch (Exception e) {
				return 0;
			}
		} else if (mode == 3) {
			// wait up to 2 seconds for the hour buttons to be built
			long ms = System.currentTimeMillis();
			while (true) {
				int cnt;
				// buttonCount is read under the HourButtons class lock, the lock the builder
				// thread is expected to use.
				synchronized (HourButtons.class) {
					cnt = HourButtons.lastHourCount;
				}
				if (cnt >= 1) {
					break;
				}
				if (System.currentTimeMillis() - ms > 2 * 1000) {
					return 1;
				}
				try {
					Thread.sleep(20);
				} catch (Exception e) {
				}
			}

			try {
				int count;
				// The count is read again because it may have grown since the wait ended.
				synchronized (HourButtons.class) {
					count = HourButtons.lastHourCount;
				}
				WeekCalendarBuilder.buildWeekView(activity, dbh, initializer, weekDayButtonsLoader, startDateIdx,
						count);
			} catch (Exception e) {
				return 0;
			}

		}
		return 1;
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Integer result) {
	}
}
