/*
 * Activity for editing one radio station or podcast entry, read from the "id" and "ir" intent
 * extras, where -1 stands for a new entry or an unknown type. onStart fills the name and URL
 * fields and a coloured preview from the stored row. The OK button inserts or updates the row,
 * moves the default flag and returns the id. A confirm dialog leads to deleteCallback, which
 * removes the entry and its schedules, and the colour button runs a picker whose result
 * onActivityResult saves under request code 1437. For radio entries the media button plays the
 * stream in an embedded ExoPlayer; for others it opens the URL in a browser. The player is paused
 * in onPause and released in onDestroy.
 */
package gmin.app.radions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.radions.weekplan.ColorPickerAct;
import gmin.app.radions.weekplan.rmd.ServiceHpAv;

import app.radio.FooterMenuAnimator;
import app.radio.NetworkStatus;
import app.radio.ResourceIntegers;
import app.radio.DatabaseWriter;

import app.data.ScheduleItemButton;
import app.data.UiUtils;
import app.data.ScheduleDao;
import app.data.DatabaseHelper;
import app.data.ConfirmDialogs;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import androidx.core.content.ContextCompat;

public class ActEditRadioPodcast extends Activity {
	public static final int NO_FLAG = 0;
	public Activity activity;
	public ExoPlayer player;

	public long recordId;
	/**
	 * When the "ir" extra is missing this stays -1, and every check below treats it like a podcast
	 * except the hiding of the default-radio row.
	 */
	public int radioType; // 1-radio, 0-podcast

	public ActEditRadioPodcast() {
		activity = this;
		player = null;
		recordId = -1;
		radioType = -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_edit_radiopodcast);

		if(getIntent()!=null) {
			recordId = getIntent().getLongExtra("id", -1);
			radioType = getIntent().getIntExtra("ir", -1);
		}
		// Hides the default-radio option only for podcasts; type -1 keeps it visible.
		if(radioType == 0) {
			findViewById(R.id.defaultradio_rl).setVisibility(View.GONE);
		}

		findViewById(R.id.edit_color_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
				// Reads the current colour for recordId so that the picker opens with it already
				// selected; an empty result starts the picker without colour extras.
				ContentValues values = ScheduleDao.getVolProfileValues(recordId, activity, dh);
				dh.close();
				Intent intent = new Intent(activity, ColorPickerAct.class);
				if(values.size() > 0) {
					intent.putExtra("ch", values.getAsInteger(activity.getString(R.string.tc_vp_color_h)));
					intent.putExtra("cs", values.getAsInteger(activity.getString(R.string.tc_vp_color_s)));
					intent.putExtra("cb", values.getAsInteger(activity.getString(R.string.tc_vp_color_b)));
				}
				// The request code must match the case in onActivityResult, or the chosen colour
				// is dropped.
				startActivityForResult(intent, 1437);
			}
		});


		findViewById(R.id.open_home_www_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives up when there is no network; checkNetworkOrNotify is expected to tell the
				// user.
				if(!new NetworkStatus().checkNetworkOrNotify(activity))
					return;
				String homeUrl = ((EditText)findViewById(R.id.home_www_etv)).getText().toString();
				if(homeUrl == null || homeUrl.isEmpty())
					return;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(homeUrl));
				// FLAG_ACTIVITY_NEW_DOCUMENT opens the page as its own document task instead of
				// inside this activity's task.
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(browserIntent);
			}
		});

		if(player == null) {
			final Context applicationContext = getApplicationContext();
			// Built on the application context; onDestroy releases it.
			player = new ExoPlayer.Builder(applicationContext).build();
		}


		updateButtonStyle();

		findViewById(R.id.open_media_www_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!new NetworkStatus().checkNetworkOrNotify(activity))
					return;
				String mediaUrl = ((EditText)findViewById(R.id.media_www_etv)).getText().toString();
				if(mediaUrl == null || mediaUrl.isEmpty())
					return;
				String streamName = ((EditText)findViewById(R.id.name_etv)).getText().toString();
				if(streamName == null || streamName.isEmpty())
					streamName = "";
				// Radio entries toggle playback here: the radio service is first sent a stop
				// action, and if the local player is already playing it is stopped and the button
				// goes back to the play icon, otherwise the stream starts and the button shows
				// pause.
				if(1 == radioType) { // RADIO
					Intent intent = new Intent(getApplicationContext(), PlayerSrvcRadio.class);
					intent.setAction("PlayerSrvcRdio:stop");
					ContextCompat.startForegroundService(getApplicationContext(), intent);
					// pause if playing and exit
					if(player != null && player.isPlaying()) {
						try {
							if(PlayerSrvcRadio.class.equals(PlayerSrvcMms.class)) {
								Intent stopIntent = new Intent(activity, PlayerSrvcMms.class);
								stopIntent.setAction("PlayerSrvcMms:stop");
								ContextCompat.startForegroundService(activity, stopIntent);
							} else {
								if(player.getCurrentMediaItem() == null)
									return;
								cancelPlayMedia();
							}
							((ImageView)findViewById(R.id.open_media_www_btn)).setImageResource(R.drawable.ic_play_g);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}


					try {
						((ImageView)findViewById(R.id.open_media_www_btn)).setImageResource(R.drawable.ic_pause_y);
						if(PlayerSrvcRadio.class.equals(PlayerSrvcMms.class)) {
							playMedia(mediaUrl, streamName);
						} else {
							// A new MediaItem replaces any previous one; prepare followed by
							// setPlayWhenReady(true) starts buffering and plays as soon as it is
							// ready.
							MediaItem source = MediaItem.fromUri(mediaUrl);
							if(player.isPlaying()) {
								player.setPlayWhenReady(false);
							}
							player.setMediaItem(source);
							player.prepare();
							player.setPlayWhenReady(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return;
				}

				// Podcasts, and entries of unknown type, have their media URL opened in a browser
				// instead of being played here.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				startActivity(browserIntent);
			}
		});

		findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entry marked as default may not be deleted; the user sees a timed warning
				// and no dialog appears.
				boolean isDefault = ((CheckBox)findViewById(R.id.default_cb)).isChecked();
				if(isDefault) {
					UiUtils.showTimedMessage(
							activity,
							getString(R.string.text_WarnChangeDefaultRadio));
					return;
				}
				// Deletion goes ahead only when the dialog calls deleteCallback with the OK
				// button.
				ConfirmDialogs.showConfirmDelete(
						v,
						"?",
						deleteCallback,
						false);
			}
		});

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				String volProfileName = ((EditText)findViewById(R.id.name_etv)).getText().toString();
				// Empty fields are stored as empty strings, so all three columns are always
				// written.
				if(volProfileName == null || volProfileName.isEmpty())
					volProfileName = "";
				values.put(getString(R.string.tc_vp_name), volProfileName);

				String homeUrl = ((EditText)findViewById(R.id.home_www_etv)).getText().toString();
				if(homeUrl == null || homeUrl.isEmpty())
					homeUrl = "";
				values.put(getString(R.string.tc_vp_home_url), homeUrl);

				String mediaUrl = ((EditText)findViewById(R.id.media_www_etv)).getText().toString();
				if(mediaUrl == null || mediaUrl.isEmpty())
					mediaUrl = "";
				values.put(getString(R.string.tc_vp_stream_url), mediaUrl);

				DatabaseHelper dh = new DatabaseHelper(getApplicationContext());

				// An existing entry is updated in place; a new one also gets its type and is
				// inserted, and recordId takes the new row id so that the default flag and the
				// returned extra refer to it.
				if(recordId != -1) {
					ScheduleDao.updateVolProfile(recordId, values, activity, dh);
				} else { // new
					values.put(getString(R.string.tc_vp_is_radio), radioType);
					// check if color set
					ContentValues colorValues = ScheduleDao.getVolProfileValues(recordId, activity, dh);
					if(colorValues.size() > 0) {
						values.put(getString(R.string.tc_vp_color_h), colorValues.getAsInteger(getString(R.string.tc_vp_color_h)));
						values.put(getString(R.string.tc_vp_color_s), colorValues.getAsInteger(getString(R.string.tc_vp_color_s)));
						values.put(getString(R.string.tc_vp_color_b), colorValues.getAsInteger(getString(R.string.tc_vp_color_b)));
					}

					recordId = ScheduleDao.insertVolProfile(values, activity, dh);
				}

				boolean isDefault = ((CheckBox)findViewById(R.id.default_cb)).isChecked();
				if(isDefault) {
					// clear the default flag on all rows, then set it on this one
					long defaultId = recordId;
					Context context = activity;
					String tableName = context.getResources().getString(R.string.tbl_volprofile);
					ContentValues defaultValues = new ContentValues();
					DatabaseWriter.putIntAndOpenWritable(0, defaultValues, context.getString(R.string.tc_vp_defaultRadio), dh)
							.update(tableName, defaultValues, null, null);
					String[] whereArgs = {String.valueOf(defaultId)};
					DatabaseWriter.putIntAndOpenWritable(1, defaultValues, context.getString(R.string.tc_vp_defaultRadio), dh)
							.update(tableName, defaultValues, "_id = ?", whereArgs);
				}
				dh.close();

				Intent output = new Intent();
				// The caller receives the saved or newly inserted id in the "id" extra.
				output.putExtra("id", recordId);    // return ID
				setResult(RESULT_OK, output);
				finish();

				setResult(RESULT_OK);
				finish();
			}
		});

		new FooterMenuAnimator().setupFooter(
				activity
		);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops playback and swaps in an empty media item when the screen leaves the foreground,
		// so the stream does not keep playing in the background.
		if(player != null) {
			try {
				player.setPlayWhenReady(false);
				player.setMediaItem(MediaItem.fromUri(""));
			} catch (Exception e) {
			}
		}



	}

	public final Handler.Callback deleteCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.arg1 carries the id of the dialog button that was pressed; anything other than
			// OK does nothing.
			if(msg.arg1 != R.id.ok_btn)
				return false;
			// DELETE
			if(recordId != -1) {
				Intent intent = new Intent();
				intent.setAction("HACA");
				// Alarms are rescheduled around the deletion, first with true and then with false,
				// and the entry's schedules are removed before the entry itself.
				ServiceHpAv.scheduleAlarms(getApplicationContext(), true);
				DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
				ScheduleDao.deleteSchedules(0, recordId, activity, dh);
				ScheduleDao.deleteVolProfile(recordId, activity, dh);
				dh.close();
				intent.setAction("HAAO");
				ServiceHpAv.scheduleAlarms(getApplicationContext(), false);
				setResult(RESULT_OK);
				finish();
			}
			return false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		updateButtonStyle();

	}

	/**
	 * Radio entries get the play icon with 1.5× vertical padding (an 8 px dimen becomes 12 px);
	 * others get the web icon with normal padding. Both set the height to 1.1× the minimum button
	 * height, and onResume reapplies this after playback changed the icon.
	 */
	public final void updateButtonStyle() {
		if(1 == radioType) {
			((ImageView)findViewById(R.id.open_media_www_btn)).setImageResource(R.drawable.ic_play_g);
			((ImageView)findViewById(R.id.open_media_www_btn)).setPadding(
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
					// * 1.5
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 1.5),
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 1.5));
			ViewGroup.LayoutParams lparam = ((ImageView)findViewById(R.id.open_media_www_btn)).getLayoutParams();
			lparam.height = (int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_minHeight) * 1.1);
		} else {
			((ImageView)findViewById(R.id.open_media_www_btn)).setImageResource(R.drawable.ic_url_www);
			((ImageView)findViewById(R.id.open_media_www_btn)).setPadding(
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
					getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
			ViewGroup.LayoutParams lparam = ((ImageView)findViewById(R.id.open_media_www_btn)).getLayoutParams();
			lparam.height = (int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_minHeight) * 1.1);
		}
	}

	/**
	 * Rebuilds the coloured preview button from the stored colour s and b values; when no row is
	 * found, no preview is added and the container is left as it is.
	 */
	public final void loadVolumeProfile() {
		ContentValues values;

		DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
		values = ScheduleDao.getVolProfileValues(recordId, activity, dh);
		dh.close();

		if(values.size() > 0) {
			ScheduleItemButton itemBtn = new ScheduleItemButton(
					activity,
					recordId,
					UiUtils.getScreenWidth(activity) -
							(2* getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)),
					activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height),
					ResourceIntegers.getIntegerFromResource(activity, R.string.tc_vp_color_b, values),
					ResourceIntegers.getIntegerFromResource(activity, R.string.tc_vp_color_s, values),
					1f,
					"",
					false,
					0
			);

			final LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lparam.width = UiUtils.getScreenWidth(activity) -
					(2* getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
			lparam.height = activity.getResources().getDimensionPixelSize(R.dimen.edit_text_height);

			((LinearLayout)findViewById(R.id.vol_profile_btn_ll)).removeAllViews();
			((LinearLayout)findViewById(R.id.vol_profile_btn_ll)).addView(itemBtn, lparam);
			itemBtn.setClickable(true);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful colour-picker result is handled; cancels and other request codes are
		// ignored.
		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {

					case 1437: // color change
						// All three colour components must be present; otherwise the choice is
						// dropped.
						if(data.hasExtra("ch") && data.hasExtra("cs") && data.hasExtra("cb")) {
							DatabaseHelper dh = new DatabaseHelper(activity);
							boolean isUpdate = true;
							ContentValues colorValues = new ContentValues();
							ContentValues values = ScheduleDao.getVolProfileValues(recordId, activity, dh);
							// If no row exists for recordId (a new entry), the colours are
							// inserted as a new row with _id -1 instead of updating one.
							if(values.size() == 0)
								isUpdate = false; // INSERT
							values.put(activity.getString(R.string.tc_vp_color_h), data.getIntExtra("ch", -1));
							values.put(activity.getString(R.string.tc_vp_color_s), data.getIntExtra("cs", -1));
							values.put(activity.getString(R.string.tc_vp_color_b), data.getIntExtra("cb", -1));
							if(isUpdate) {
								ScheduleDao.updateVolProfile(recordId, values, activity, dh);
							} else {
								values.put("_id", -1L); // to INSERT new
								ScheduleDao.insertVolProfile(values, activity, dh);
							}
							dh.close();
						}
						break;

				}
				break;

			case RESULT_CANCELED:
				break;

		}


	}

	/**
	 * Runs on every start, so the fields are refilled from the stored row each time the screen
	 * becomes visible; new entries only get the preview reload.
	 */
	@Override
	public void onStart() {
		super.onStart();


		if(recordId != -1) {
			ContentValues values;
			DatabaseHelper dh = new DatabaseHelper(getApplicationContext());
			values = ScheduleDao.getVolProfileValues(recordId, getApplicationContext(), dh);
			dh.close();

			loadVolumeProfile();

			String name = values.getAsString(getString(R.string.tc_vp_name));
			if(name == null)
				name = "";
			((EditText)findViewById(R.id.name_etv)).setText(name);

			String homeWww = values.getAsString(getString(R.string.tc_vp_home_url));
			if(homeWww == null)
				homeWww = "";
			((EditText)findViewById(R.id.home_www_etv)).setText(homeWww);

			String mediaWww = values.getAsString(getString(R.string.tc_vp_stream_url));
			if(mediaWww == null)
				mediaWww = "";
			((EditText)findViewById(R.id.media_www_etv)).setText(mediaWww);

			((CheckBox)findViewById(R.id.default_cb)).setChecked(1 == values.getAsInteger(getString(R.string.tc_vp_defaultRadio)));
		} else {
			// EMPTY DATA
			loadVolumeProfile();
		}

		// Any type other than 1 gets the podcast header.
		if(radioType == 1) { // radio
			((TextView)findViewById(R.id.hdr_label)).setText(getString(R.string.text_RadioC));
		} else {
			((TextView)findViewById(R.id.hdr_label)).setText(getString(R.string.text_PodcastC));
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player built in onCreate; failures during release are ignored.
		if(player != null)
			try {
				player.release();
			} catch (Exception e) {
			}
	}

	/**
	 * Stops playback and swaps in an empty media item, the same steps that onPause takes.
	 */
	private void cancelPlayMedia() {
		if(player != null) {
			try {
				player.setPlayWhenReady(false);
				player.setMediaItem(MediaItem.fromUri(""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the media service a stop action, then a start action for path with the stream name;
	 * both carry the URL and "rid" 1.
	 */
	public void playMedia(String path, String streamName) {
		// stop previous
		Intent intent;
		intent = new Intent(activity, PlayerSrvcMms.class);
		intent.setAction("PlayerSrvcMms:stop");
		intent.putExtra("url", path);
		intent.putExtra("rid", 1);
		ContextCompat.startForegroundService(activity, intent);

		intent = new Intent(activity, PlayerSrvcMms.class);
		intent.setAction("PlayerSrvcMms:start");
		intent.putExtra("url", path);
		intent.putExtra("snm", streamName);
		intent.putExtra("rid", 1);
		ContextCompat.startForegroundService(activity, intent);

	}


}
