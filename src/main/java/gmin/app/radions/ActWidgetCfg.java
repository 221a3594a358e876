/*
 * Lists either radio stations or podcasts as buttons, and each button opens ActEditRadioPodcast
 * for its row id. mode selects the kind: 0 for stations, 1 for podcasts. It starts from the md
 * extra and is switched by the footer category buttons. Every switch calls refreshList, which also
 * runs on each onResume, so changes made in child screens appear on return. The footer has two
 * bars, categories and add/OK, which the menu button and the back key swap. Add opens ActRadios
 * for stations, or the editor with id -1 for podcasts.
 */
package gmin.app.radions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import gmin.app.radions.rdbrs.ActRadios;

import app.radio.FooterMenuAnimator;

import app.data.DatabaseHelper;
import app.data.ProfileEntry;
import app.data.ScheduleDao;
import app.data.UiUtils;

public class ActWidgetCfg extends Activity {

	public Activity	activity	= this;
	/**
	 * 0 shows stations and 1 shows podcasts. Any other value shows the stations header but adds no
	 * rows, since each row test needs exactly 0 or 1.
	 */
	public int			mode		= 0;

	/**
	 * A text view that remembers the row id it stands for; -1 means none, and its click handlers
	 * then do nothing.
	 */
	public class ItemButton extends TextView {
		public long	radioId	= -1;

		public ItemButton(Context context) {
			super(context);
		}
	}

	/**
	 * Rebuilds the whole list from the database on each call. The header and icon follow mode,
	 * then each fetched profile is checked against mode and only matching ones become buttons.
	 */
	public final void refreshList() {
		// clear the radios list
		// read them

		if (mode == 1)
			((TextView) findViewById(R.id.hdr_label)).setText(getString(R.string.text_PodcastsC));
		else
			((TextView) findViewById(R.id.hdr_label)).setText(getString(R.string.text_RadiosC));

		DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
		// The fetched list holds both kinds; the tc_vp_is_radio test in the loop filters it.
		ArrayList<ProfileEntry> profiles = ScheduleDao.listVolProfiles(-1, getApplicationContext(), dbh);

		int iconId;
		if (mode == 1)
			iconId = UiUtils.getThemeAttrResourceId(activity, R.attr.ic_podcast_small);
		else
			iconId = UiUtils.getThemeAttrResourceId(activity, R.attr.ic_radiostation_small);

		ItemButton btn;
		String name;

		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params0.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), // adds margins
				getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), // adds margins
				0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));

		// The first separator sits above the first row. Each matching row is then followed by its
		// own separator, because a view can have only one parent.
		Button separator = new Button(this, null, R.style.menu_btns_separatorline);
		separator.setBackgroundColor(0x77AAAAAA);
		separator.setHeight(getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));

		((LinearLayout) findViewById(R.id.list_ll)).removeAllViews();
		((LinearLayout) findViewById(R.id.list_ll)).addView(separator, params0);

		for (final ProfileEntry rd : profiles) {

			// A new separator is made for every entry, including entries the mode filter then
			// skips.
			separator = new Button(this, null, R.style.menu_btns_separatorline);
			separator.setBackgroundColor(0x77AAAAAA);
			separator.setHeight(getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1));

			btn = new ItemButton(getApplicationContext());
			btn.setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.dialog_itemBtn_minWidth));
			btn.setBackgroundResource(R.drawable.td_row_selector);
			btn.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
			btn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
			btn.setGravity(Gravity.CENTER);
			// Rows with 1 in tc_vp_defaultRadio get the highlight colour. The Integer is unboxed,
			// so that column must hold a value in every row.
			if (1 == rd.values.getAsInteger(getString(R.string.tc_vp_defaultRadio)))
				btn.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textColor_d1));
			else
				btn.setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.default_textsize_sp));
			btn.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), (getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)) * 1, getResources()
					.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 1);

			// Podcast rows need mode 1 and tc_vp_is_radio 0; their editor is opened with ir 0.
			if (mode == 1 && rd.values.getAsInteger(getString(R.string.tc_vp_is_radio)) == 0) {
				// podcast
				btn.radioId = rd.id;
				name = rd.values.getAsString(getString(R.string.tc_vp_name));
				btn.setText(name);

				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Guards against buttons whose id was never set.
						if (((ItemButton) v).radioId == -1)
							return;

						Intent intent = new Intent(activity, ActEditRadioPodcast.class);

						intent.putExtra("id", ((ItemButton) v).radioId);
						intent.putExtra("ir", 0);
						// The result is not read; onResume refreshes the list when this screen
						// comes back.
						startActivityForResult(intent, 20213);
					}
				});// onClick
				((LinearLayout) findViewById(R.id.list_ll)).addView(btn, params);
				((LinearLayout) findViewById(R.id.list_ll)).addView(separator, params0); // add the separator
			}

			// Station rows need mode 0 and tc_vp_is_radio 1; their editor is opened with ir 1.
			if (mode == 0 && 1 == rd.values.getAsInteger(getString(R.string.tc_vp_is_radio))) {
				// radio

				btn.radioId = rd.id;
				name = rd.values.getAsString(getString(R.string.tc_vp_name));
				btn.setText(name);

				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (((ItemButton) v).radioId == -1)
							return;

						Intent intent = new Intent(activity, ActEditRadioPodcast.class);

						intent.putExtra("id", ((ItemButton) v).radioId);
						intent.putExtra("ir", 1);
						startActivityForResult(intent, 20213);
					}
				});// onClick
				((LinearLayout) findViewById(R.id.list_ll)).addView(btn, params);
				((LinearLayout) findViewById(R.id.list_ll)).addView(separator, params0); // add the separator
			}// if is radio

		}// for all radios

	}

	/**
	 * Nothing is handled here; the list update on return comes from onResume.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}// onActivityRes

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UiUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_widget_cfg);
		// Without an md extra the screen starts in station mode.
		if (getIntent() != null)
			mode = getIntent().getIntExtra("md", 0);

		findViewById(R.id.menu_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks whether the category bar is visible, then shows whichever of the two
				// footer bars is hidden and hides the other.
				if (findViewById(R.id.fotter_category_btns_ll).getVisibility() == View.VISIBLE) {
					findViewById(R.id.fotter_category_btns_ll).setVisibility(View.GONE);
					findViewById(R.id.footer_add_ok_btns_ll).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.fotter_category_btns_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.footer_add_ok_btns_ll).setVisibility(View.GONE);
				}
			}// onClick
		});

		findViewById(R.id.stations_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a category closes the category bar, brings back the add/OK bar and
				// rebuilds the list in the new mode.
				findViewById(R.id.fotter_category_btns_ll).setVisibility(View.GONE);
				findViewById(R.id.footer_add_ok_btns_ll).setVisibility(View.VISIBLE);
				mode = 0;
				refreshList();
			}// onClick
		});

		findViewById(R.id.podcasts_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.fotter_category_btns_ll).setVisibility(View.GONE);
				findViewById(R.id.footer_add_ok_btns_ll).setVisibility(View.VISIBLE);
				mode = 1;
				refreshList();
			}// onClick
		});

		findViewById(R.id.add_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// In station mode the station list gets the current mode. In podcast mode the
				// editor gets ir 0 and id -1 instead of an existing row's id.
				if (mode == 0) {
					intent = new Intent(activity, ActRadios.class);
					intent.putExtra("md", mode);
				} else {
					intent = new Intent(activity, ActEditRadioPodcast.class);

					intent.putExtra("ir", 0);
					intent.putExtra("id", (long) -1);

				}
				startActivityForResult(intent, 20213);

			}// onClick
		});

		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes with RESULT_OK; nothing is saved here.
				setResult(RESULT_OK);
				finish();
			}// onClick
		});

		new FooterMenuAnimator().setupFooter(activity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back returns false after closing the category bar, and true after finish(). Other keys go to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// check if the menu bar is loaded and set, close it, else close app

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findViewById(R.id.fotter_category_btns_ll).getVisibility() == View.VISIBLE) {
				findViewById(R.id.fotter_category_btns_ll).setVisibility(View.GONE);
				findViewById(R.id.footer_add_ok_btns_ll).setVisibility(View.VISIBLE);
				return false;
			} else
				finish();
			return true;

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}// onKeyDown


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first display and each time a child screen returns, so the list reflects edits
		// and additions.
		refreshList();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
