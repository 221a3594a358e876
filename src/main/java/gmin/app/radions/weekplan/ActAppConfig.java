/*
 * Settings screen for app-wide options: UI theme, connection type, autostart after reboot, boot
 * and reminder volumes, reminder tone, alert period, run state, backup password and the person
 * list. onCreate wires each control to a listener, and most listeners write a change at once to
 * SharedPreferences or to the config table through DbInitializer. The backup path, reminder tone
 * name and tone uri stay in fields until the OK button writes them. onStart fills fields that are
 * still unset from the stored config and updates the labels. Backup and restore run on a
 * BackupRestoreTask, and picker results come back through onActivityResult, matched by request
 * code.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.data.BackupManager;
import app.data.CloseDialogClick;
import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.DialogCallbackClick;
import app.data.NameEditDialogs;
import app.data.PermissionHelper;
import app.data.ProfileEntry;
import app.data.ScheduleDao;
import app.data.RestartActivity;
import app.data.TimeFormat;
import app.data.UiUtils;
import app.data.VolumeDialog;
import gmin.app.radions.ActWidgetCfg;
import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.ServiceHpAv;
import storage.DirPickFallbackListener;
import storage.DirPickListener;
import storage.StorageAccessHelper;
import app.data.UiUtils;
import ui.StoreLauncher;
import app.ui.StyledDialog;

import java.io.File;
import java.util.Calendar;

/***
 * Activity, zur Eingabe von globalen Programm-Eigenschaften.
 */
public class ActAppConfig extends android.app.Activity 
{
	/**
	 * Created in onCreate and shared by the listeners, the callbacks and the background task. The
	 * OK button closes it and onDestroy closes it again when it is not null.
	 */
	public DatabaseHelper dbHelper=null;
	/**
	 * Reference to this instance, so anonymous listeners and the inner task can reach the
	 * activity. onCreate also declares a local with the same name and value.
	 */
	public Activity activity=this;

	/**
	 * Value put into the "at" extra of the intents built around a restore.
	 */
	public static final int ZERO_VALUE = 0;
	
	/**
	 * Runs a backup (taskType 1) or a restore (taskType 2) off the UI thread, with a progress
	 * overlay showing waitMessage. As an inner class it reads and writes the activity's bcpPath,
	 * backupFilePath, restoreUri and dbHelper, so the caller sets bcpPath or restoreUri before
	 * calling execute. Any other taskType does nothing in the background but still hides the
	 * overlay afterwards.
	 */
	public class BackupRestoreTask extends AsyncTask
	{
		public final ActAppConfig outer = ActAppConfig.this;
		public int taskType;
		public String waitMessage;
		/**
		 * Set in doInBackground and read on the UI thread in onPostExecute, where it chooses
		 * between restarting the activity and showing a failure message.
		 */
		public boolean restoreSucceeded=false;
		
		public BackupRestoreTask(int _taskType,String msg){
			waitMessage=msg;
			taskType=_taskType;
		}
		
		/**
		 * Branches on taskType and returns 1 in every case. onPostExecute ignores this value and
		 * reads restoreSucceeded and backupFilePath instead.
		 */
		@Override
		public Object doInBackground(Object ... arg0) 
		{
			if(1==taskType)
			{
				// shareBackupResult later takes the file name from the text after the last
				// separator of this path.
				backupFilePath=BackupManager.createBackup(
						bcpPath
						                   			, activity
						                   			, dbHelper);
			}
			else
			if(2==taskType)
			{
				android.content.Intent bcServ=new android.content.Intent();
				bcServ.setAction("HACA");
				bcServ.putExtra("at", new Integer(ZERO_VALUE));
				// Alarms are cancelled before the restore replaces the database and armed after it.
				ServiceHpAv.scheduleAlarms(getApplicationContext(),true);//cancel all alarms
				// restoreBackup gets false, 2, the picked document uri, the activity and the
				// helper. Its boolean result is kept for onPostExecute.
				restoreSucceeded = 
						BackupManager.restoreBackup(
								false
								, 2
								, restoreUri
						                   			, activity
						                   			, dbHelper);
				bcServ.setAction("HAAO");
				bcServ.putExtra("at", new Integer(ZERO_VALUE));
				ServiceHpAv.scheduleAlarms(getApplicationContext(),false);//arm the restored alarms
			}
			return 1;
		}
		
		/**
		 * Runs on the UI thread and hides the overlay first, so the overlay goes away whatever the
		 * outcome.
		 */
		@Override
		public void onPostExecute(Object result) 
		{
			if(activity!=null)
			{
				findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
				if(2==taskType)
				{
					if(restoreSucceeded)
					{
						// After a successful restore, a Handler on the UI thread runs
						// RestartActivityTask 200 ms later, with the task itself as its argument.
						new android.os.Handler().postDelayed(new RestartActivityTask(this), 200L);
					}
					else
					{
						UiUtils.showTimedMessage(activity
								               , activity.getString(R.string.text_failed));
					}
				}
				else if(1==taskType)
				{
					//Abfrage, ob Datenbank-Backup auf Extra-Gerät gespeichert werden soll
					try{
						// Any exception while building the result dialog becomes a timed failure
						// message instead of an uncaught exception.
						shareBackupResult();
					}catch(Exception ex){
						UiUtils.showTimedMessage(activity
								               , activity.getString(R.string.text_failed));
					}
				}
			}
		}
		
		/**
		 * Runs on the UI thread before doInBackground, so the wait text and the overlay are
		 * visible before the work starts.
		 */
		@Override
		public void onPreExecute() 
		{
			//paint a wait circle on screen
			((TextView)findViewById(R.id.progress_spinner_tv)).setText(waitMessage);
			findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
		}
	}
	
	/***
	 * Show result dialog after a database-backup
	 */
	public void shareBackupResult() {
		// fname stays empty unless backupFilePath contains a separator. For example,
		// "/a/b/data.zip" gives lastIndexOf at 4 and fname "data.zip".
		String fname="";
		String textTitel="";
		String textMessage="";
		if(this.backupFilePath!=null && backupFilePath.contains(File.separator)){
			fname=backupFilePath.substring(backupFilePath.lastIndexOf(File.separator)+1);
		}
		
		// Reads the app directory tree uri from preferences under shPref_saf_appDirUri. An empty
		// stored value, which is also the default, gives null.
		android.net.Uri netUri = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE)
					.getString(activity.getString(R.string.shPref_saf_appDirUri)
							, "") //KEY und DEFAULT-VALUE
							.isEmpty()?null:
								android.net.Uri.parse(activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE)
										.getString(activity.getString(R.string.shPref_saf_appDirUri)
												, "")//KEY und DEFAULT-VALUE
												); //Parse to URI object

		// With no stored tree uri, or with no file named fname in that tree, the method returns
		// without showing any dialog.
		if(netUri==null) return;

		androidx.documentfile.provider.DocumentFile tdir = androidx.documentfile.provider.DocumentFile.fromTreeUri(activity, netUri);
		final androidx.documentfile.provider.DocumentFile tfile = tdir.findFile(fname);
		if(tfile==null) return;
		final Uri fileUri=tfile.getUri();

		// Splits the document uri path at its colons. For the path
		// "/tree/vol:A/document/vol:A/b.zip", the text after the last colon gives the shown path
		// "/A/b.zip". The text before the first colon, "/tree/vol", decides the title.
		String fdir = File.separator + fileUri.getPath().substring(fileUri.getPath().lastIndexOf(":")+1);
		textMessage = fdir;
		String repository = fileUri.getPath().substring(0,fileUri.getPath().indexOf(":"));
		// The title is device storage when that prefix contains the dirUriStrPattern_primary
		// string, and SD-card storage otherwise.
		textTitel = getString(repository.contains(getString(R.string.dirUriStrPattern_primary))?
				R.string.text_DeviceStorageC:R.string.text_SDcardStorageC);
		
		final StyledDialog dlg = new StyledDialog(activity, R.style.custom_dialog_style);
		dlg.setContentView(R.layout.bcp_result_dlg);
		UiUtils.applyTitleStyle(dlg);
		dlg.setCancelable(true);

		// A null or empty backup path turns the dialog into a failure notice: red failure text, a
		// cancel icon on the OK button and no share button.
		if(this.backupFilePath==null || this.backupFilePath.isEmpty()){
			dlg.setTitle(" !");
			((TextView)dlg.findViewById(R.id.alert_text1)).setTextColor(UiUtils.getThemeAttrColor(activity, R.attr.textRedColor));
			((TextView)dlg.findViewById(R.id.alert_text1)).setText(getString(R.string.text_failed));
			((ImageButton)dlg.findViewById(R.id.ok_btn)).setImageResource(R.drawable.ic_cancel);
			dlg.findViewById(R.id.share_btn).setVisibility(View.GONE);
		}
		else{
			dlg.setTitle(textTitel);
			((TextView)dlg.findViewById(R.id.alert_text1)).setMaxLines(6);
			((TextView)dlg.findViewById(R.id.alert_text1)).setText(textMessage);
		}
		
		// Share sends the backup document uri through a chooser. It adds a read grant so the
		// receiving app can open the uri. The subject joins the app name, the backup label and the
		// current date and time.
		dlg.findViewById(R.id.share_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setDataAndType(fileUri, "application/x-binary");
				intent.putExtra(Intent.EXTRA_STREAM, fileUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_SUBJECT, 
						(getString(R.string.app_name))
						 + " - " + getString(R.string.text_BackupC) 
						 + "  " 
						 +  TimeFormat.formatDateTime(getApplicationContext(), Calendar.getInstance())
						 ); //subject
				startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.text_Send))); //share dialog
				dlg.dismiss();
			}
		});

		dlg.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.show();		
	}
	
	/**
	 * Path reported by the last backup. It is null until a backup has run, and shareBackupResult
	 * reads it.
	 */
	public String backupFilePath=null;
	/**
	 * Document picked for a restore. onActivityResult sets it before starting a type-2 task, and
	 * that task reads it.
	 */
	public Uri restoreUri=null;
	
	/**
	 * Nothing happens unless resultCode is RESULT_OK. The request code picks the branch: 17032 and
	 * 17033 are directory picks, 17034 a backup file pick, 21123 and 21122 results carrying a
	 * backup path, 1121 the ringtone picker and 12932 the person editor.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode != android.app.Activity.RESULT_OK) return;
		
		// Stores the granted tree uri. Only when access to the app directory is then confirmed
		// does it move the backup directory with relocateBackupDir.
		if(requestCode == 17032) {
			StorageAccessHelper appDir = new StorageAccessHelper();
			appDir.storeResultUri(activity, data);
			if(! appDir.hasAppDirAccess(activity)) return;
			
			DbInitializer.relocateBackupDir(activity);
			
		}
		else
		if(requestCode == 17033) {
			// Same steps as 17032, then a backup starts at once. This completes the backup click
			// that first needed a directory.
			StorageAccessHelper appDir = new StorageAccessHelper();
			appDir.storeResultUri(activity, data);
			if(! appDir.hasAppDirAccess(activity)) return;

			DbInitializer.relocateBackupDir(activity);

			new BackupRestoreTask(1
					, this.getResources().getString(R.string.text_backup_waitMsg)
			).execute();
		}
		else 
		if(requestCode==17034) {
			// Reset first so a uri from an earlier pick is not reused. The persistable read
			// permission keeps the document readable beyond this result.
			restoreUri=null;
			if(data != null)
			{
				restoreUri = data.getData();
				if (restoreUri != null) 
				{
					activity.getContentResolver().takePersistableUriPermission(
							restoreUri
							                      ,Intent.FLAG_GRANT_READ_URI_PERMISSION
							                   );
				}
			}
			
			//run restore only if a backup-file is selected there
			String rf=null;
			// Reads the display name from the first row that the content provider returns. A
			// restore starts only when that name ends with the text_bcp_zipFileSuffix string.
			android.database.Cursor cursor = 
					getApplicationContext().getContentResolver().query(restoreUri, null, null, null, null);
			if (cursor != null) 
			{
				int nameIndex 
				 = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				cursor.moveToFirst(); //ersten Cursor-Eintrag lesen
				rf = cursor.getString(nameIndex);
				cursor.close();
			}
			
			if(rf.endsWith(getString(R.string.text_bcp_zipFileSuffix)))
			{
				new BackupRestoreTask(2
						, this.getResources().getString(R.string.text_restore_waitMsg)
						).execute();
					}
				}
		else
		if(requestCode == 21123) {
			// Only keeps the returned backup path; the OK button writes it to the config table.
			bcpPath = data.getStringExtra(getResources().getString(R.string.appCfg_bcp_path));
		}
		// These checks are separate ifs rather than part of the else chain, but each compares a
		// different code, so at most one of them runs.
		if(requestCode == 21122) 
		{
			// A result without the path extra is ignored. Otherwise the path is kept in
			// backupFilePath and a type-2 task starts with the generic wait text.
			if(!data.hasExtra(getResources().getString(R.string.appCfg_bcp_path)))
			{
				return;
			}
			backupFilePath = data.getStringExtra(getResources().getString(R.string.appCfg_bcp_path));
			new BackupRestoreTask(2
					, this.getResources().getString(R.string.text_Wait)
					).execute();
		}
		if(requestCode == 1121) 
		{
			Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			rmdToneName =data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_TYPE);
			
			rmdToneName = RingtoneManager.getRingtone(getApplicationContext(), pickedUri).getTitle(getApplicationContext());
			// rmdToneUri becomes the picked uri as a string, or null when none is returned. The
			// button shows the tone title, or "-" when the title is null.
			if(pickedUri!=null){
				rmdToneUri = pickedUri.toString();
			}
			else{
				rmdToneUri = null;
			}
			
			if(rmdToneName!=null)
			 ((Button)findViewById(R.id.rmdAlert_btn)).setText(rmdToneName);
			else 
			 ((Button)findViewById(R.id.rmdAlert_btn)).setText("-");
		}
		if(requestCode == 12932)
		{
			// Rebuilds the person rows after the person editor returns, so its changes appear.
			refreshPersonList();
		}
	}

	/**
	 * Set once in onStart from bcpPath; a non-null value means the default directory step has
	 * already run.
	 */
	public String defaultDirPath=null;
	/**
	 * -1 means not yet loaded. onStart reads the value from config only while it is still -1.
	 */
	public int alertPeriodMs=-1; 
	/**
	 * Backup directory path. onStart loads it from config when it is null, and type-1 backups
	 * write to it.
	 */
	public String bcpPath=null; 
	/**
	 * Reminder tone title. onStart loads it when it is null, the ringtone picker changes it, and
	 * the OK button writes it.
	 */
	public String rmdToneName=null;
	public String rmdToneUri=null;

	/**
	 * Applies the theme and requests the no-title window before setContentView. Then it connects
	 * every control on the screen to its listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		UiUtils.applyTheme(this.activity);
		// requestWindowFeature must come before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_app_config);
		dbHelper = new DatabaseHelper(getApplicationContext());
		
		Activity activity = this;

		Button uiThemeSel_btn=(Button)activity.findViewById(R.id.uiThemeSel_btn);
		try
		  {
		// Theme index "ati" in the preferences file "athp" picks the button label. Indexes outside
		// 0 to 6 keep the layout's default text, and any exception is swallowed.
		SharedPreferences settings = activity.getSharedPreferences("athp", MODE_PRIVATE);
			int ati=settings.getInt("ati", 0);
		  
		switch(ati)
		  {
		case 0:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme0_name));
		  	break;
		case 1:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme1_name));
		  	break;
		case 2:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme2_name));
		  	break;
		case 3:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme3_name));
		  	break;
		case 4:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme4_name));
		  	break;
		case 5:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme5_name));
		  	break;
		case 6:
			uiThemeSel_btn.setText(activity.getString(R.string.text_uiTheme6_name));
		  	break;
		  }
		  }
		catch(Exception ex)
		  {
		  }
		
		findViewById(R.id.uiThemeSel_btn).setOnClickListener(new View.OnClickListener()
		  {
			public void onClick(View v) 
			{ 
				Activity activity = ActAppConfig.this.activity;
				               
				try
			      {
						SharedPreferences settings = activity.getSharedPreferences("athp", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
				        // Cycles the theme index, with 6 wrapping to 0: 5 becomes 6 and 6 becomes
				        // 0. The overlay is then shown and RestartActivity is posted to run after
				        // 300 ms.
				        int ati=1 + settings.getInt("ati", 0);
				        if(ati>6)
				          ati=0;
				        editor.putInt("ati", ati);
				        editor.commit();
			      } 
				catch(Exception ex) 
			      {
			      }

				activity.findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
				  
			    final android.os.Handler handler = new android.os.Handler();
				handler.postDelayed(
									new RestartActivity(activity),
									300L
								   ); 

			}});
		
		// Gets the app's private preferences file, which the settings below share.
		SharedPreferences shPref = getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE);

		///////////////////////////////////////////////////////////////////////////////////////
		if(shPref.getInt(getString(R.string.shPref_connType),-1)==-1)
		{
			SharedPreferences.Editor editor = shPref.edit();
			editor.putInt(getString(R.string.shPref_connType),1);
			editor.commit();
		}
		if(shPref.getInt(getString(R.string.shPref_connType),-1)==1)
		 ((TextView)findViewById(R.id.conntype_btn)).setText(getString(R.string.text_WiFi));
		else
		 ((TextView)findViewById(R.id.conntype_btn)).setText(getString(R.string.text_MobileData)); 
		findViewById(R.id.conntype_btn).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				Activity activity = ActAppConfig.this.activity;  
				SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shPref.edit();
				// Toggles by comparing the current label. WiFi stores 2 and switches to the
				// mobile-data label; any other label stores 1 and switches to WiFi.
				if(((TextView)findViewById(R.id.conntype_btn)).getText().toString().equals(getString(R.string.text_WiFi)) )
				{ 
					editor.putInt(getString(R.string.shPref_connType),2);
					((TextView)findViewById(R.id.conntype_btn)).setText(getString(R.string.text_MobileData));
				}
				else
				{ 
					editor.putInt(getString(R.string.shPref_connType),1);
					((TextView)findViewById(R.id.conntype_btn)).setText(getString(R.string.text_WiFi));
				}
				editor.commit();
			}});
		
		///////////////////////////////////////////////////////////////////////////////////////
		if(shPref.getInt(getString(R.string.shPref_rebootAutoConnect),-1)==-1)
		{
			SharedPreferences.Editor editor = shPref.edit();
			editor.putInt(getString(R.string.shPref_rebootAutoConnect),1);
			editor.commit();
		}
		if(shPref.getInt(getString(R.string.shPref_rebootAutoConnect), -1)==1)
		{
		 ((CheckBox)findViewById(R.id.autostart_cb)).setChecked(true);
		} else {
		 ((CheckBox)findViewById(R.id.autostart_cb)).setChecked(false);
		}
		// Looks up the platform's btn_check drawable by name in the android package and uses it as
		// the checkbox button.
		int btn_check_id = Resources.getSystem().getIdentifier("btn_check","drawable","android");			
		((CheckBox)findViewById(R.id.autostart_cb)).setButtonDrawable(btn_check_id);		
		((CheckBox)findViewById(R.id.autostart_cb)).setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton cb, boolean isChecked)
			{
				Activity activity = ActAppConfig.this;
				SharedPreferences shPref=activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = shPref.edit();
				if(isChecked){
					editor.putInt(getString(R.string.shPref_rebootAutoConnect),1);
				}else{
					editor.putInt(getString(R.string.shPref_rebootAutoConnect),0);
				}
				editor.commit();
			}
		});
		
		///////////////////////////////////////////////////////////////////////////////////////
		int defaultBootAudioVol=shPref.getInt(getString(R.string.shPref_defaultBootAudioVol),2);
		Context c = this.activity.getApplicationContext();
		int maxVol = ((AudioManager)c.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
		defaultBootAudioVol=(int)(defaultBootAudioVol*100.0f/maxVol);
		((Button)findViewById(R.id.bootVol_btn)).setText(defaultBootAudioVol+" %");
		findViewById(R.id.bootVol_btn).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{ 
				Activity activity = ActAppConfig.this.activity;  
				SharedPreferences sharedPref = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
				// The volume dialog starts from the stored step and passes the new one to
				// bootVolumeCallback, which stores it and updates this label.
				VolumeDialog.showVolumeDialog(activity
						, dbHelper
						, sharedPref.getInt(getString(R.string.shPref_defaultBootAudioVol), 2)
						                   , rmdToneUri
						                   , bootVolumeCallback);
			}});
		///////////////////////////////////////////////////////////////////////////////////////
		((Button)findViewById(R.id.radiopodcast_cfg_btn)).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				// Opens the widget configuration screen with ACTION_PICK under request code 12058.
				Intent intent = new Intent(ActAppConfig.this.activity, ActWidgetCfg.class);
				intent.setAction(Intent.ACTION_PICK);
				startActivityForResult(intent, 12058);
			} 
		});

    	findViewById(R.id.set_scheduleproposal_btn).setOnClickListener(new OnClickListener() 
    	{
    		@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) 
    		{
    			// Runs only after the user confirms (msg.arg1 == 1). It cancels all alarms, drops
    			// the schedule and volume-profile tables, rebuilds the defaults with
    			// createDatabase, arms alarms from the new data, and finishes with RESULT_OK.
    			UiUtils.showUsageHint(activity
    					, getString(R.string.text_thisWillSetOurSheduleProposal)
    					, ""
    					, new Callback(){
    						public boolean handleMessage(Message msg) {
    							if(msg.arg1==1){
    								ServiceHpAv.scheduleAlarms(getApplicationContext(),true);//cancel ALL alarms
    								DbInitializer dbInit=new DbInitializer(activity);
    								
    								//Delete all timers
    								final String default_designator =activity.getString(R.string.tbl_schedule);
    					    		// A separate DatabaseHelper does the two drops and is closed
    					    		// before createDatabase runs.
    					    		DatabaseHelper dbHelper = new DatabaseHelper(activity);
   						            dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+ default_designator);
    								final String default_designator2 =activity.getString(R.string.tbl_volprofile);
   						            dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS "+ default_designator2);
    					    		dbHelper.close();
    								
    								//init default timer
    					    		dbInit.createDatabase();
    					    		
    					    		ServiceHpAv.scheduleAlarms(getApplicationContext(),false);//activate stored timers/alarms!!
									setResult(android.app.Activity.RESULT_OK);
									finish();
    							}
    							return false;
    						}
    					});
    		}
    	});
    	findViewById(R.id.set_scheduleproposal_rl).setVisibility(View.VISIBLE);
	        
		////////////////////////////////////////////////////////////////////////////////////////
		findViewById(R.id.files_path).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				StorageAccessHelper appDir = new StorageAccessHelper();
				Activity activity=ActAppConfig.this.activity;
				// With app-directory access the user may pick another tree, result 17032, with
				// read, write and persistable grants. Without access a usage hint is shown, and
				// its DirPickListener handles the pick.
				if(true == appDir.hasAppDirAccess(activity))
				{
					//select placement as app-directory
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			    	intent.setFlags(
			    			  Intent.FLAG_GRANT_READ_URI_PERMISSION
			    			| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
			    			| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
			    		);
			    	activity.startActivityForResult(intent, 17032);
				}
				else
				 UiUtils.showUsageHint(
									                    activity
									                  , activity.getString(R.string.text_SelectAppDirFirst)
									                  , activity.getString(R.string.text_SelectAppDirFirstHint)
						   			                  , new DirPickListener(appDir, activity)
						               );
			}});
    	
		Button btn = ((Button)findViewById(R.id.rmdAlert_btn));
    	
    	btn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				// Launch Default Ringtone Picker
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				// Limits the picker to notification sounds with no preselected entry; the choice
				// comes back under request 1121.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION ) ;   
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, activity.getString(R.string.text_rmdAudioName));
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
				startActivityForResult( intent, 1121);
			}
		});

    	((Button)findViewById(R.id.rmdVol_btn)).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				Activity c = ActAppConfig.this.activity;
				DatabaseHelper dbHelper = ActAppConfig.this.dbHelper;
				// The reminder volume is stored as text in the config table and parsed here. A
				// non-numeric value throws NumberFormatException.
				int rmdVol =
				 Integer.parseInt(DbInitializer.readConfigValue(
                       					 c
                       					 , dbHelper
                       					 , c.getString(R.string.appCfg_rmdVolume))
						           );
				VolumeDialog.showVolumeDialog(
						 c, dbHelper, rmdVol, rmdToneUri, rmdVolumeCallback
						);
			}});
	    
    	//last alert period gui
	    ((Button)findViewById(R.id.alertPeriod_btn)).setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				Activity c = ActAppConfig.this.activity;
				Callback alertPeriodCallback = ActAppConfig.this.alertPeriodCallback;
				// Each period option, found by view id, gets a DialogCallbackClick for
				// alertPeriodCallback. That callback switches on msg.arg1 as one of these view
				// ids.
				int[] alertPeriods = {
						                   R.id.per_3000ms
						                 , R.id.per_5000ms
						                 , R.id.per_10000ms
						                 , R.id.per_15000ms
						                 , R.id.per_30000ms
						              };
				String titel=c.getString(R.string.text_AlertPeriodC);
				final StyledDialog dlg= new StyledDialog(c, R.style.custom_dialog_style);
		    	dlg.setContentView(R.layout.sel_alert_period_dlg);
		    	dlg.setTitle(titel);
				UiUtils.applyTitleStyle(dlg);
				dlg.setCancelable(true);
				
				android.view.Window window = dlg.getWindow();
				android.view.WindowManager.LayoutParams wlp = window.getAttributes();

				wlp.gravity = android.view.Gravity.CENTER;
				window.setAttributes(wlp);
		        
		        for(int periodId:alertPeriods)
		          dlg.findViewById(periodId).setOnClickListener(new DialogCallbackClick(dlg, alertPeriodCallback));
		        
		        // The cancel button is wired only when the layout contains it.
		        if(dlg.findViewById(R.id.cancel_btn)!=null)
		    	 dlg.findViewById(R.id.cancel_btn)
		    	 .setOnClickListener(new CloseDialogClick(dlg));
		        
		        dlg.show();
			}});
	    //////////////////////////////////////////////////////////////////////////////////////////////
	    ((ToggleButton)findViewById(R.id.runState_btn)).setChecked(false);
	    // Run state "1" or "3" checks the toggle; "2" or any other value leaves it unchecked. The
	    // listener is attached after this, so setting the initial state writes nothing.
	    if("3".equals(DbInitializer.readConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState)))
	    		|| "1".equals(DbInitializer.readConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState))))
	    	((ToggleButton)findViewById(R.id.runState_btn)).setChecked(true);
	    else if("2".equals(DbInitializer.readConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState))))
	    	((ToggleButton)findViewById(R.id.runState_btn)).setChecked(false);
	    ((ToggleButton)findViewById(R.id.runState_btn)).setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton cb, boolean isChecked)
			{
				// Checking writes "1" and arms the stored alarms. Unchecking writes "0" and
				// cancels all alarms.
				if(isChecked){
					 DbInitializer.writeConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "1");
				     android.content.Intent bcServ=new android.content.Intent();
				     bcServ.setAction("HAAO");
				     ServiceHpAv.scheduleAlarms(getApplicationContext(),false);//activate stored timers/alarms!!
				} else {
					 DbInitializer.writeConfigValue(activity, dbHelper, getString(R.string.appCfg_appRunState), "0");
				     android.content.Intent bcServ=new android.content.Intent();
				     bcServ.setAction("HACA");
				     ServiceHpAv.scheduleAlarms(getApplicationContext(),true);//cancel all alarms					
				}
			}
	    });
		////////////////////////////////////////////////////////////////////////////
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				// Writes the values earlier listeners kept only in fields: the backup path,
				// skipped when empty, then the tone name and tone uri. After that it closes the
				// helper and finishes with RESULT_OK.
				if(bcpPath!=null && bcpPath.length()>0)
				 DbInitializer.writeConfigValue(activity, dbHelper, activity.getString(R.string.appCfg_bcp_path), bcpPath);
				
				DbInitializer.writeConfigValue(
						                         activity
		                 					   , dbHelper
		                 					   , getResources().getString(R.string.appCfg_rmdToneName)
		                 					   , rmdToneName);
				DbInitializer.writeConfigValue(
						                         activity
		                 					   , dbHelper
		                 					   , getResources().getString(R.string.appCfg_rmdToneUriStr)
		                 					   , rmdToneUri);
				
				dbHelper.close();
				setResult(android.app.Activity.RESULT_OK);
				finish();
			}});
		///////////////////////////////////////////////////////////////////
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) 
		{
			findViewById(R.id.bcp_ll).setVisibility(View.GONE); 
		}
		findViewById(R.id.bcp_password_et).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Opens a text dialog seeded with the current field text; passwordCallback stores
				// the result.
				String currentStrVal=((TextView)findViewById(R.id.bcp_password_et)).getText().toString();
				if(currentStrVal==null) currentStrVal="";
				NameEditDialogs.showNameEditDialog(
						activity
						                   , getString(R.string.text_PasswordC)
						                   , currentStrVal
						                   , passwordCallback);
			}});
		// The backup and restore buttons both go to onBackupResetClick, which branches on the
		// clicked view's id.
		findViewById(R.id.bcp_btn).setOnClickListener(new View.OnClickListener() 
		{public void onClick(View v) 
			{
				onBackupResetClick(ActAppConfig.this, v);
			}});
		findViewById(R.id.rst_btn).setOnClickListener(new View.OnClickListener() 
		{	public void onClick(View v) {onBackupResetClick(ActAppConfig.this, v); }});
		
		///////////////////////////////////////////////////////////////////////////
		findViewById(R.id.app_person_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				
				
				// Opens the person editor without a "pi" extra, unlike the rows from
				// refreshPersonList. The result comes back under 12932.
				android.content.Intent callActEditStream=new android.content.Intent(
	            		activity					
	            		, ActEditPerson.class);
				startActivityForResult(callActEditStream, 12932); 
			}});
		
		///////////////////////
		findViewById(R.id.paid_info_ll).setVisibility(View.GONE);
		
		// Wraps the version label and store-button setup, so an exception here does not stop the
		// rest of onCreate.
		try{
		StoreLauncher storeLauncher=new StoreLauncher();

		Context appContext = getApplicationContext();
		TextView appVersion_tv = (TextView)findViewById(R.id.appVersion_tv);
		PackageManager packageManager = appContext.getPackageManager();
		if(packageManager!=null)
		{
			try{
				// If the package info is not found, the version label stays unchanged.
				appVersion_tv.setText(packageManager.getPackageInfo(appContext.getPackageName(), 0).versionName);
			}catch(PackageManager.NameNotFoundException ex){}
		}
		
		findViewById(R.id.appStore_btn).setOnClickListener(
				new OnClickListener()
		  {
			public void onClick(View v) 
			{
				Activity act = ActAppConfig.this.activity;
				if(act!=null)
				{
					// prefer the Play Store app, else open the store web page
					Intent intent = new Intent(Intent.ACTION_VIEW
							, Uri.parse("market://details?id=" + act.getPackageName()));
					PackageManager pm = act.getPackageManager();
					boolean storeFound = false;
					// Uses only a matching activity from the com.android.vending package and
					// starts it in a new task. If none matches, it opens
					// text_playStoreUrlPrefixApp followed by the package name.
					for(ResolveInfo info : pm.queryIntentActivities(intent, 0))
					{
						if(!info.activityInfo.applicationInfo.packageName.equals("com.android.vending"))
							continue;
						ActivityInfo storeActivity = info.activityInfo;
						ComponentName storeComponent = new ComponentName(storeActivity.applicationInfo.packageName
								, storeActivity.name);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setComponent(storeComponent);
						act.startActivity(intent);
						storeFound = true;
						break;
					}
					if(!storeFound)
					{
						act.startActivity(new Intent(Intent.ACTION_VIEW
								, Uri.parse(act.getString(R.string.text_playStoreUrlPrefixApp) + act.getPackageName())));
					}
				}
			} 
		  });
		}catch(Exception ex){}
		
		// Shows the saved backup password, or an empty field when none is stored.
		SharedPreferences shPrefPass = getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE);
		((TextView)findViewById(R.id.bcp_password_et))
		 .setText(shPrefPass.getString(getString(R.string.appBackupPass_shPrefName), ""));
		
	}

	/**
	 * Shared handler for bcp_btn and rst_btn. It requests missing permissions first (request 1).
	 * Backup runs at once when app-directory access exists; otherwise a hint with
	 * DirPickFallbackListener is shown. Restore calls restoreFrom with the app directory uri when
	 * access exists, or null otherwise. Always returns true.
	 */
	public static boolean onBackupResetClick(ActAppConfig activity, View v) {
		
		PermissionHelper.requestMissingPermissions(activity, 1);

		if(v.getId()==R.id.bcp_btn)
		{
			StorageAccessHelper appDir = new StorageAccessHelper();
			Activity c = activity.activity;
			if(true == appDir.hasAppDirAccess(c))
			{
				activity.new BackupRestoreTask(1
						, activity.getResources().getString(R.string.text_backup_waitMsg)
						).execute();
			}
			else
			{
				if(true == appDir.hasAppDirAccess(c))
				{
					//select placement as backup-directory
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
			    	intent.setFlags(
			    			
			    			  Intent.FLAG_GRANT_READ_URI_PERMISSION
			    			| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
			    			| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
			    			
			    		);
			    	c.startActivityForResult( 
			    		                 intent
			    	                           , 17033
			    	                           );
				}else
				{
					UiUtils.showUsageHint(
							                          c
							                        , c.getString(R.string.text_SelectAppDirFirst)
							                        , c.getString(R.string.text_SelectAppDirFirstHint)
											        , new DirPickFallbackListener(appDir, c)
									 );
				}
			}
		}
		else if(v.getId()==R.id.rst_btn)
		{
			StorageAccessHelper appDir = new StorageAccessHelper();
			android.app.Activity c = activity.activity;
			
			Uri appDirBsPath=!appDir.hasAppDirAccess(c)?
					null:
					appDir.getAppDirUri(c);
    	    //Choose filemanager to select a backup-file
	    	appDir.restoreFrom(c, appDirBsPath);
		}
		return true;
	}

	/**
	 * Accepts only String payloads; anything else returns false and stores nothing. Text longer
	 * than 32 characters is cut to substring(0, 31), so a 40-character entry is kept as 31. The
	 * result goes to preferences under appBackupPass_shPrefName and into the field.
	 */
	public Handler.Callback passwordCallback =
			new Handler.Callback()
			  {
				public boolean handleMessage(Message msg) 
				{
					if(!(msg.obj instanceof java.lang.String)) return false;
					String newVal=(String)msg.obj;
					if(newVal==null) 
					{
						newVal="";
					}
					
					if(!newVal.isEmpty())
					{
						if(newVal.length()>32)newVal = newVal.substring(0, 31);
					}
					
					SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shPref.edit();
					editor.putString(getString(R.string.appBackupPass_shPrefName), newVal);
					editor.commit();
					
					((TextView)findViewById(R.id.bcp_password_et))
					 .setText(newVal);
					return true;
				}
			  };

	/**
	 * msg.arg1 holds the new reminder volume step, written to the config table as text. The label
	 * shows it as a percent of the music-stream maximum: step 7 of 15 shows (int)(700/15) = 46 %.
	 */
	public Handler.Callback rmdVolumeCallback =
	new Handler.Callback()
	  {
		public boolean handleMessage(Message msg) 
		{
			int newVol = msg.arg1;
			DbInitializer.writeConfigValue(
					activity
          					 ,dbHelper
          					 ,activity.getString(R.string.appCfg_rmdVolume)
          					 , ""+newVol);
			Context c = activity.getApplicationContext();
			int maxVol = ((AudioManager)c.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
			newVol=(int)(newVol*100.0f/maxVol);
			((Button)findViewById(R.id.rmdVol_btn)).setText(newVol+" %");
			return true;
		}
	  };
	
	/**
	 * Works like rmdVolumeCallback but stores the step as an int in preferences. Step 10 of 15
	 * shows (int)(1000/15) = 66 %.
	 */
	public Handler.Callback bootVolumeCallback =
	new Handler.Callback()
	  {
		public boolean handleMessage(Message msg) 
		{
			int newVol = msg.arg1;
			android.content.SharedPreferences shPref = activity.getSharedPreferences(activity.getPackageName(), android.content.Context.MODE_PRIVATE);
			android.content.SharedPreferences.Editor editor = shPref.edit();
			editor.putInt(getString(R.string.shPref_defaultBootAudioVol)
					, newVol);
			editor.commit();
			Context c = activity.getApplicationContext();
			int maxVol = ((AudioManager)c.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
			newVol=(int)(newVol*100.0f/maxVol);
			((Button)findViewById(R.id.bootVol_btn)).setText(""+newVol+" %");
			return true;
		}
	  };

	/**
	 * Maps the clicked option's view id to milliseconds, for example per_10000ms to 10000. An id
	 * not in the switch keeps the previous alertPeriodMs, and that value still goes to both the
	 * label and the config table.
	 */
	public Handler.Callback alertPeriodCallback =
	new Handler.Callback()
	  {
		public boolean handleMessage(Message msg) 
		{
			int newVal = msg.arg1;
			
			switch(newVal)
			{
			case R.id.per_3000ms:
			  alertPeriodMs=3000;
			  break;
			case R.id.per_5000ms:
			  alertPeriodMs=5000;
			  break;
			case R.id.per_10000ms:
			  alertPeriodMs=10000;
			  break;
			case R.id.per_15000ms:
			  alertPeriodMs=15000;
			  break;
			case R.id.per_30000ms:
			  alertPeriodMs=30000;
			  break;
			}		
			
			((Button)findViewById(R.id.alertPeriod_btn)).setText(activity.getString(alertPeriodToStringRes(alertPeriodMs)));
			DbInitializer.writeConfigValue(
					activity
      					 ,dbHelper
      					 ,activity.getString(R.string.appCfg_alertPeriodMs)
      					 , ""+alertPeriodMs);
			return true;
		}
	  };

	
	/**
	 * Clears persons_ll and adds one clickable row per person from ScheduleDao.listPersons. Each
	 * row has an icon and a single-line, ellipsized name from the tc_prsn_name column. A row opens
	 * the person editor with its id in "pi" under request 12932, so returning from the editor
	 * rebuilds the list. onStart also calls this.
	 */
	public final void refreshPersonList()
	{
		((LinearLayout)findViewById(R.id.persons_ll)).removeAllViews();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				                  LinearLayout.LayoutParams.WRAP_CONTENT
				                , LinearLayout.LayoutParams.MATCH_PARENT);
		// Both vertical margins are multiplied by 0, so the icon gets only horizontal spacing.
		lp.setMargins(
				    activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight)
				  , activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH)*0 
				  , activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight)
				  , activity.getResources().getDimensionPixelSize(R.dimen.formInputEntries_marginH)*0
				  );
		lp.gravity=Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT
              , LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(
				  activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
				, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
				, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
				, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
				);
		lp2.gravity=Gravity.CENTER_VERTICAL;

		for(ProfileEntry p : ScheduleDao.listPersons(activity, dbHelper))
		{
			// Copied into a final local so that each row's listener captures its own id.
			final long personId=p.id;
			LinearLayout row=new LinearLayout(activity);
			row.setBackgroundResource(R.drawable.td_row_selector);
			android.widget.LinearLayout.LayoutParams lp2e = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT
	              , LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2e.setMargins(
					  activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight)
					, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					);
			
			ImageView img=new android.widget.ImageView(activity);
			img.setImageResource(R.drawable.ic_resources);
			int titleColor=UiUtils.getThemeAttrColor(activity, R.attr.textWhiteColor);
			TextView line=new TextView(activity);

				// Below API 23 the two-argument setTextAppearance(Context, int) is used, since the
				// one-argument overload does not exist there.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
					line.setTextAppearance(activity, R.style.dataForm_labelStyle);
				  else
					line.setTextAppearance(R.style.dataForm_labelStyle);
			line.setTextColor(titleColor);
			line.setText(p.values.getAsString(activity.getString(R.string.tc_prsn_name)));
			line.setMaxLines(1);
			line.setEllipsize(android.text.TextUtils.TruncateAt.END);
			line.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			line.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
					);
			
			row.setClickable(true);
			row.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{ 
					android.content.Intent callActEditStream=new android.content.Intent(
			            		activity					
			            		, ActEditPerson.class);
							
												callActEditStream
												      .putExtra("pi"
												    		  , new Long(personId));
												callActEditStream
														.setAction(Intent.ACTION_PICK) ; 			        

												startActivityForResult(callActEditStream, 12932); 
				}});
			row.addView(img,lp); 
			row.addView(line,lp2);
			((LinearLayout)findViewById(R.id.persons_ll)).addView(row,lp2e);
		}
		
		((LinearLayout)findViewById(R.id.persons_ll)).invalidate();
	}
	
	/**
	 * Maps the five supported periods to their labels. Any other value returns -1, which is not a
	 * valid string resource.
	 */
	public final int alertPeriodToStringRes(int alertPeriodMs) 
	{
		int timeoutStrRes=-1;
		switch(alertPeriodMs)
		{
		case 3000:
		  timeoutStrRes=R.string.text_3secs;
		  break;
		case 5000:
		  timeoutStrRes=R.string.text_5secs;
		  break;
		case 10000:
		  timeoutStrRes=R.string.text_10secs;
		  break;
		case 15000:
		  timeoutStrRes=R.string.text_15secs;
		  break;
		case 30000:
		  timeoutStrRes=R.string.text_30secs;
		  break;
		}		
		return timeoutStrRes;
	}

	/**
	 * Resets the last alert beep time in preferences to 0 and loads the config map. It fills only
	 * fields that are still null or -1, so choices not yet saved survive a stop and start. Then it
	 * updates the tone, volume and period labels and rebuilds the person list.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		try
		{
			SharedPreferences shPref = getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shPref.edit();
			editor.putLong(getString(R.string.shPref_lastAlertBeepMs), 0L);
			editor.commit();
		}
		catch(Exception ex)
		{
		
		}
		
		ContentValues appCfgCv = DbInitializer.loadConfigMap(activity);
		///////////////////////////////////////////////////////////////////////////////////
		if(bcpPath==null) 
			bcpPath=appCfgCv.getAsString(getResources().getString(R.string.appCfg_bcp_path));
		
		// defaultDirPath is taken once from bcpPath, and that directory is created when it cannot
		// be read. The backup directory is created again below when it is not a directory.
		if(defaultDirPath==null)
		{
			//kreiere Standard-Verzeichnis
			defaultDirPath=bcpPath;
			File fDir = new File(defaultDirPath);
		     if(fDir.canRead()==false)
		    	 fDir.mkdirs(); 
		}

		File fDirBcp = new File(bcpPath);
		if(fDirBcp.isDirectory()==false)
		{
			try
			{
				fDirBcp.mkdirs();
			}catch(Exception ex){}
		}
		
		if(rmdToneName==null) 
			rmdToneName =
					DbInitializer.readConfigValue(activity, dbHelper, getString(R.string.appCfg_rmdToneName));
		
		if(rmdToneUri==null) 
			rmdToneUri =
			DbInitializer.readConfigValue(activity, dbHelper, getString(R.string.appCfg_rmdToneUriStr));
		// A missing or empty tone name shows as "?".
		if(rmdToneName==null || rmdToneName.isEmpty()) 
			rmdToneName="?";
    	((Button)findViewById(R.id.rmdAlert_btn)).setText(rmdToneName);

		// The reminder volume is reloaded on every start and shown as a percent, as in
		// rmdVolumeCallback.
		int rmdVol = Integer.parseInt(DbInitializer.readConfigValue(activity, dbHelper, getString(R.string.appCfg_rmdVolume)));
		Context c = activity.getApplicationContext();
		int maxVol = ((AudioManager)c.getSystemService(android.content.Context.AUDIO_SERVICE)).getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC);
		rmdVol=(int)(rmdVol*100.0f/maxVol);
    	((Button)findViewById(R.id.rmdVol_btn)).setText(rmdVol+" %");
    	
    	if(alertPeriodMs==-1)
    	 alertPeriodMs 
    	  = Integer.parseInt(DbInitializer.readConfigValue(activity, dbHelper
    			  , activity.getString(R.string.appCfg_alertPeriodMs)));
		((Button)findViewById(R.id.alertPeriod_btn)).setText(activity.getString(alertPeriodToStringRes(alertPeriodMs)));
		///////////////////////////////////////////////////////////
		refreshPersonList();
		///////////////////////////////////////////////////////////////////////////////////
	}

	@Override
	public void onDestroy() 
	{
		// Closes dbHelper whenever it is not null, including after the OK button has already
		// closed it.
		if(dbHelper!=null)
   		 dbHelper.close();
		
		super.onDestroy();
	}
	
}
