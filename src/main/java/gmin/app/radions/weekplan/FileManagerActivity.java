/*
 * Lets the user browse writable folders and files, starting from a path passed in the intent or
 * from rootPath, and returns a chosen folder or file path to the caller through setResult.
 * navigateTo rebuilds the whole row list on each call: a "Default" shortcut, a ".." row, then the
 * sorted writable entries. Folder rows call navigateTo again with the path stored in their content
 * description. pathView's content description holds the full current path, which the OK button and
 * the file-pick click read back. onCreate must fill pathView, rowsContainer and the layout params
 * before the first navigateTo.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.radions.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import app.data.FileActions;
import app.data.NameEditDialogs;
import app.data.UiUtils;
import androidx.core.content.ContextCompat;

/**
 *  Device File and Folder manager
 *
 */
public class FileManagerActivity extends Activity {
	public static final int NONE = 0;

	public Activity activity = this;
	/**
	 * Paths under rootPath are shown relative to it in pathView. At exactly rootPath the Default
	 * and ".." rows are left out.
	 */
	public String rootPath = "/mnt";
	public String currentPath = rootPath;
	public TextView pathView;
	public LinearLayout rowsContainer = null;

	/**
	 * These params start bare; onCreate sets their margins and gravity, so rows built before
	 * onCreate would lack them.
	 */
	public final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	public final LinearLayout.LayoutParams indentedRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	public final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	public final LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

	/**
	 * Orders files case-insensitively by absolute path. Entries of one listing share a parent, so
	 * this sorts by name ignoring case: "b.txt" comes before "C.txt".
	 */
	public static class AbsolutePathComparator implements Comparator {
		@Override public int compare(Object r1, Object r2) {
			File f1 = (File) r1;
			File f2 = (File) r2;
			String p1 = f1.getAbsolutePath();
			String p2 = f2.getAbsolutePath();
			return p1.compareToIgnoreCase(p2);
		}
	}
	/**
	 * Add layout [row] with items/views to base row/layout container
	 * @param rowLayout layout to add components and render as a row
	 * @param fileNameView file name View
	 * @param fileName file name String
	 * @param iconId icon resource
	 */
	public final void addRow(final LinearLayout rowLayout, final TextView fileNameView
						, final String fileName, int iconId) {
		// The icon goes in first and the name second, so the icon is on the left of each row.
		ImageView iconView = new ImageView(getApplicationContext());
		iconView.setImageResource(iconId);
		iconView.setPadding(0, 0, 0, 0);
		rowLayout.setBackgroundResource(R.drawable.td_row_selector);
		// The left padding is twice the other sides, giving extra space between the icon and the
		// name.
		fileNameView.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2
								, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)
								, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)
								, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
		// The setTextAppearance(int) overload exists only from API 23, so older devices use the
		// Context overload.
		if (Build.VERSION.SDK_INT < 23) {
			fileNameView.setTextAppearance(activity, R.style.fc_fileName_style);
		} else {
			fileNameView.setTextAppearance(R.style.fc_fileName_style);
		}
		fileNameView.setTextColor(UiUtils.getThemeAttrColor(this, R.attr.textWhiteColor));
		// Stretches the name view to the display width, so a short name still fills the row.
		fileNameView.setMinWidth(getWindowManager().getDefaultDisplay().getWidth());
		fileNameView.setText(fileName);
		rowLayout.addView(iconView, itemParams);
		rowLayout.addView(fileNameView, itemParams);
		// Rows are appended, so the order of addRow calls is the on-screen order.
		rowsContainer.addView(rowLayout, rowParams);
	}

	/**
	 * Makes path current and redraws the list for it. The path need not exist: a missing or
	 * unreadable folder shows only the header rows.
	 */
	public final void navigateTo(String path) {
		currentPath = path;
		// With rootPath "/mnt", "/mnt/sdcard" shows as "/sdcard" and "/mnt" shows as "" and then
		// "/". A path outside rootPath is shown in full.
		String   s = "" + (path.startsWith(rootPath) ? path.substring(rootPath.length()) : path);
		if (s.equals("")) s = "/";
		LinearLayout rowLayout = null;
		File filesDir = new File(path);

		pathView.setText(s);
		// The real full path is kept here because the shown text may be shortened. The OK button
		// and file picks read it.
		pathView.setContentDescription(filesDir.getPath());

		// Old rows are cleared first; otherwise each navigation would append to the previous
		// listing.
		rowsContainer.removeAllViews();
		// The header rows appear everywhere except at rootPath, or at rootPath too when it equals
		// the external storage directory.
		if (!path.equals(rootPath) || path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			// Default dir
			rowLayout = new LinearLayout(getApplicationContext());
			TextView fileNameView = new TextView(getApplicationContext());
			// The first entry of getExternalFilesDirs is the app's primary external files
			// directory, and the resource-named subfolder is appended to it.
			String defaultPath = new StringBuilder(ContextCompat.getExternalFilesDirs(getApplicationContext(), null)[0].getAbsolutePath())
					.append(File.separator).append(getString(R.string.app_defaultFilesDirName)).toString();
			File defaultDirectory = new File(defaultPath);
			// Creates the folder so that tapping Default lists it. If mkdirs fails, the tap leads
			// to a folder that shows only the header rows.
			if (!defaultDirectory.isDirectory()) {
				try {
					defaultDirectory.mkdirs();
				} catch (Exception e) {
				}
			}
			rowLayout.setContentDescription(defaultPath);

			addRow(rowLayout, fileNameView, getString(R.string.text_Default), R.drawable.ic_folder);
			// Recoloured after addRow, because addRow sets the white text colour.
			fileNameView.setTextColor(UiUtils.getThemeAttrColor(this.activity, R.attr.textOrangeColor));
			rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					navigateTo(v.getContentDescription().toString());
				}
			});

			// horizontal separator
			final TextView separatorView = new TextView(getApplicationContext());
			separatorView.setBackgroundColor(0x88AFAFAF);
			separatorView.setMaxHeight(getResources().getDimensionPixelSize(R.dimen.form_Hseparator_line));
			rowsContainer.addView(separatorView, separatorParams);

			// No ".." row at the external storage directory, so the user cannot climb above it
			// from there, nor at the filesystem root, which has no parent.
			if (!path.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && filesDir.getParent() != null) {
				rowLayout = new LinearLayout(getApplicationContext());
				fileNameView = new TextView(getApplicationContext());
				rowLayout.setContentDescription(filesDir.getParent());
				addRow(rowLayout, fileNameView, "..", R.drawable.ic_folder);
				rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						navigateTo(v.getContentDescription().toString());
					}
				});
			}
		}

		// No entries are added for a missing folder, or when listFiles gives null because the path
		// isn't a readable directory.
		if (!filesDir.exists()) { return; }

		final File fileChecked[] = filesDir.listFiles();
		if (fileChecked == null) { return; }

		Arrays.sort(fileChecked, new AbsolutePathComparator());
		for (int i = 0; i < fileChecked.length; i++) {
			final File entry = fileChecked[i];
			if (entry == null) { continue; };

			// Only writable directories become navigable rows. Read-only directories drop into the
			// else branch, where the canWrite check skips them.
			if (entry.isDirectory() && entry.canWrite() /* RW */) {

				rowLayout = new LinearLayout(getApplicationContext());
				TextView fileNameView = new TextView(getApplicationContext());
				rowLayout.setContentDescription(entry.getPath());
				// The folder named "osmdroid" gets a suffix label taken from a string resource,
				// with colons removed.
				String entryName = ((entry.getName() != null)
						? (entry.getName().equals("osmdroid") ? (entry.getName() + " ( " + getString(R.string.text_theMapC).replace(":", "") + " )")
							: entry.getName())
						: null);
				addRow(rowLayout, fileNameView, entryName, R.drawable.ic_folder);
				rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						navigateTo(v.getContentDescription().toString());
					}
				});
				rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						// A long press opens the file menu. When its callback reports arg1 == 1,
						// the current folder is relisted, so renamed or deleted entries show.
						FileActions.showFileMenu(activity, entry, new Handler.Callback() {
							@Override public boolean handleMessage(Message msg) {
								if (msg.arg1 == 1) {
									if (currentPath != null && currentPath.length() > 2) {
										navigateTo(currentPath);
									}
								}
								return false;
							}
						});
						return false;
					}
				});

			} else {	// Files
				// Unwritable entries, files and read-only folders alike, are hidden.
				if (!entry.canWrite()) continue;

				// by default show All Files-types, but could be 1 filter value
				if (getIntent().hasExtra("md")
					&& getIntent().hasExtra("sf")
					&& getIntent().getIntExtra("md", -1) == 2
					&& !entry.getName().endsWith(getIntent().getStringExtra("sf"))) {
					continue;
				}

				rowLayout = new LinearLayout(getApplicationContext());
				TextView fileNameView = new TextView(getApplicationContext());
				rowLayout.setContentDescription(entry.getPath());
				addRow(rowLayout, fileNameView, entry.getName(), R.drawable.ic_file);
				rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override public boolean onLongClick(View v) {
						FileActions.showFileMenu(activity, entry, new Handler.Callback() {
							@Override public boolean handleMessage(Message msg) {
								if (msg.arg1 == 1) {
									if (currentPath != null && currentPath.length() > 2) {
										navigateTo(currentPath);
									}
								}
								return false;
							}
						});
						return false;
					}
				});
				// The listener does nothing, but setting it makes the row clickable, so the
				// selector background still reacts to taps.
				rowLayout.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
					}
				});
				// In pick mode, matching files get a listener that replaces the empty one. It
				// returns the current folder plus the file name under the same key the caller
				// passes in.
				if (getIntent().hasExtra("md")
						&& getIntent().hasExtra("sf")
						&& getIntent().getIntExtra("md", -1) == 2
						&& entry.getName().endsWith(getIntent().getStringExtra("sf"))) {
					rowLayout.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Intent returnIntent = new Intent();
							returnIntent.putExtra(getResources().getString(R.string.appCfg_bcp_path)
									, pathView.getContentDescription().toString() + File.separator + entry.getName());
							setResult(Activity.RESULT_OK, returnIntent);
							finish();
						}
					});
				}

			}
		}
	}

	/**
	 * OK returns the current folder path from pathView's content description; any other view
	 * cancels. Either way the activity finishes, and the boolean result is not read by the
	 * listeners below.
	 */
	public boolean onButtonClick(View v) {
		if (v.getId() ==  R.id.ok_btn) {
			Intent returnIntent = new Intent();
			returnIntent.putExtra(getResources().getString(R.string.appCfg_bcp_path)
					, pathView.getContentDescription().toString());
			setResult(Activity.RESULT_OK, returnIntent);

		} else {
			setResult(Activity.RESULT_CANCELED, new Intent());
		}
		finish();
		return false;
	}

	/**
	 * Rebuilds the rows so addRow reapplies the display width after rotation.
	 */
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		navigateTo(currentPath);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fm_layout);
		pathView = (TextView) findViewById(R.id.fm_path);
		rowsContainer = (LinearLayout) findViewById(R.id.data_rows);

		rowParams.setMargins(0, 0, 0, 0);
		rowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		indentedRowParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2, 0, 0, 0);
		indentedRowParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		itemParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 3, 0, 0, 0);
		itemParams.height = LayoutParams.WRAP_CONTENT;
		itemParams.width = LayoutParams.WRAP_CONTENT;
		itemParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		separatorParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)
				, getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onButtonClick(v);
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onButtonClick(v);
			}
		});

		// The start folder comes from the same extra key that is used for the result.
		if (getIntent().hasExtra(getResources().getString(R.string.appCfg_bcp_path))) {
			currentPath = getIntent().getStringExtra(getResources().getString(R.string.appCfg_bcp_path));
		}

		// The add button creates a subfolder in currentPath, with the name from the dialog,
		// trimmed. Empty input is ignored, and a failed mkdir is silently swallowed before the
		// list is refreshed.
		findViewById(R.id.add_btn).setVisibility(View.VISIBLE);
		findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (currentPath != null && !currentPath.isEmpty()) {
					NameEditDialogs.showNameEditDialog(activity
							, getString(R.string.text_Create) + " ?"
							, getString(R.string.app_defaultFilesDirName)
							, new Handler.Callback() {
						@Override public boolean handleMessage(Message msg) {
							switch (msg.arg1) {
								case R.id.ok_btn:
									if (msg.obj instanceof String) {
										if (!((String) msg.obj).isEmpty()) {
											File f = new File(currentPath + File.separator + ((String) msg.obj).trim());
											try { f.mkdir(); } catch (Exception ex) { }

											navigateTo(currentPath);
										}
									}
									break;
							}
							return false;
						}
					});
				}
			}
		});

		// A null path, or one of length two or less such as "" or "/", falls back to rootPath.
		String p = (currentPath != null && currentPath.length() > 2) ? currentPath : rootPath;
		navigateTo(p);
	}

}
