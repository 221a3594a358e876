/*
 * Runs the main radio screen: a clock, a play/stop toggle, station and podcast pickers, a volume
 * bar and a save-title action. Playback state lives in the app's shared preferences, not in
 * fields: shPref_radioEnabled and shPref_bootRadioDbID are written by startRadio, stopRadio, the
 * podcast callback and onResume. They are read by the click handlers and by the clock timer, which
 * every 3 seconds redraws time and date, copies the stored state onto the icon and label, and
 * resends a command to PlayerSrvcRadio while the radio is on. Station details come from
 * ScheduleDao profile lookups through DatabaseHelper instances created per call. The static
 * recreating flag links onConfigurationChanged with onPause, onStop and the seek listener, so a
 * recreate keeps the clock timer running and skips one volume write.
 */
package gmin.app.radions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import gmin.app.radions.weekplan.ActAppConfig;
import gmin.app.radions.weekplan.ActMainCal;
import gmin.app.radions.weekplan.rmd.ServiceAudioVol;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.radio.DialogDismissListener;
import app.radio.NetworkStatus;
import app.radio.TimeFormat;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ProfileEntry;
import app.data.ScheduleDao;
import app.data.UiUtils;

import app.ui.StyledDialog;

import notifications.NotificationHelper;

import androidx.core.content.ContextCompat;

public class Main1 extends Activity {
	
	/**
	 * Static, so it survives recreate(). It is set just before recreate() and cleared only by the
	 * seek bar listener on its next progress callback. While it is set, onPause and onStop leave
	 * the clock timer running.
	 */
	public static boolean recreating = false;
	/**
	 * Theme index seen at the last onCreate; onStart compares it with the current index to decide
	 * whether the screen must be rebuilt.
	 */
	public static int themeMode;
	public Activity activity = Main1.this;
 
	/**
	 * Single repeating timer behind the clock; startClockTimer replaces it, and onPause, onStop
	 * and onDestroy cancel it.
	 */
	public Timer clockTimer = null;
	
	/**
	 * Animation of the main play icon; it is reassigned each time updateMainIcon swaps the
	 * drawable, and IconAnimStarter starts whatever it holds when it runs.
	 */
	public AnimationDrawable iconAnim;
	public ImageView mainIcon;
	/**
	 * Animation of the sleep-timer icon, handled the same way by updateSleepTimerIcon and
	 * TimerAnimStarter.
	 */
	public AnimationDrawable timerAnim;
	public ImageView sleepTimerIcon;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is applied before super.onCreate and setContentView so the layout inflates
		// with the chosen theme attributes.
		UiUtils.applyTheme(activity);
		
		themeMode = UiUtils.getThemeIndex(getApplicationContext()); // requires SH preferences


		super.onCreate(savedInstanceState);

        // Picks the horizontal or vertical layout from the current orientation. Every findViewById
        // below depends on one of these layouts being set.
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			setContentView(R.layout.main_1_h);
		}
		else if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
		{
			setContentView(R.layout.main_1_v);
		}
		
		// The database is created here, before any ScheduleDao call below reads from it.
		DbInitializer dbini = new DbInitializer ( this.getApplicationContext() );
		dbini.createDatabase();
		
		SharedPreferences savedSettings = getSharedPreferences(getPackageName(), 0);
		
		// check for pre-settings id<->uuid
		long bootRadioDbId = savedSettings.getLong  ( this.getString(R.string.shPref_bootRadioDbID) , -1);

		// -1 means the boot station was never chosen. In that case the station UUID map is scanned
		// for one fixed UUID. If the UUID is found, its database id becomes the boot station with
		// playback off. If not, the preference stays -1 and the scan runs again on the next
		// onCreate.
		if(bootRadioDbId == (-1l))
		{
			DatabaseHelper dbh = new DatabaseHelper(this.getApplicationContext());
			
			HashMap<Long,String> uuids = ScheduleDao.getStationUuidMap(this.getApplicationContext(), dbh);
			
			if(uuids.size() > 0)
			{
				Iterator it = uuids.entrySet().iterator();
			    while (it.hasNext()) 
			    {
			        Map.Entry<Long,String> pairs = (Map.Entry<Long,String>) it.next();
			        if ( "3a678190-738c-4a6d-b171-512aba7f1f53".equals( pairs.getValue() ))
					{
			        	SharedPreferences.Editor editor = savedSettings.edit();
			        	editor.putLong  (  this.getString(R.string.shPref_bootRadioDbID) , pairs.getKey() );
			        	// The seeded station starts stopped, so the first tap on the main icon is
			        	// the one that starts it.
			        	editor.putInt   (  this.getString(R.string.shPref_radioEnabled) ,  0 );
			        	editor.commit();
			        	break;
					}
			    }
			}
			
			
		}


		mainIcon = (ImageView) findViewById(R.id.main_ico);
		
		sleepTimerIcon = (ImageView) findViewById(R.id.sleeptimer_btn);
		
 		mainIcon.setOnClickListener(new View.OnClickListener() {
									
 			public void onClick(View v) {
									
 				SharedPreferences sharedPref = getSharedPreferences( getPackageName() , 0);
				
				int sr_enabled = sharedPref.getInt ( getString(R.string.shPref_radioEnabled) , 0 );
				
				long radioId = sharedPref.getLong  ( getString(R.string.shPref_bootRadioDbID) , 0);
				
				// Toggles on the stored flag rather than on the icon, so the tap always matches
				// what the timer last showed. 0 starts the boot station; any other value stops it.
				// The default here is 0, while onCreate's first check uses -1.
				if ( sr_enabled == 0)
				{
					startRadio(radioId);
					
					updateMainIcon(true);
				}
				else
				{
					stopRadio();
					
					updateMainIcon(false);
				}
				
 				}
 			}
 		); // click listener
		
findViewById(R.id.stations_btn).setOnClickListener(
						
					new View.OnClickListener() {
								
						public void onClick(View v) 
						{		 
							
							// Opens the station list; only profiles whose is_radio value is 1 are
							// offered.
							showPicker(Main1.this, false, stationsCallback);
							
						}
					}
			);
			
findViewById(R.id.podcasts_btn).setOnClickListener(
			new View.OnClickListener() {
								
						public void onClick(View v) 
						{
							// Opens the same picker in podcast mode, listing profiles whose
							// is_radio value is 0.
							showPicker(Main1.this, true, podcastsCallback);
							
						}
					}
				);
			
findViewById(R.id.weekplan_btn).setOnClickListener(
						
					new View.OnClickListener() {
								
						public void onClick(View v) 
						{
							Intent intent = new Intent(getApplicationContext(), ActMainCal.class);
							
							startActivityForResult(intent, 11208);
							
						}
					}
			);
			
findViewById(R.id.settings_btn).setOnClickListener(
			new View.OnClickListener() {
								
						public void onClick(View v) 
						{
							
							Intent intent = new Intent(getApplicationContext(), ActAppConfig.class);
							
							startActivityForResult(intent, 11209);
							
						}
					}
				);
			
 			
findViewById(R.id.sleeptimer_btn).setOnClickListener(
			new View.OnClickListener() {
								
						public void onClick(View v) 
						{
							Intent intent = new Intent(getApplicationContext(), ActSleepTimer.class);
							
							startActivityForResult(intent, 11210);
							
						}
					}
				);		
			
 
			
        	// The bar range and position come from the music stream, so one step of the bar is one
        	// system volume step.
        	final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			((SeekBar) findViewById(R.id.avol_sb)).setMax( audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) );
			
			((SeekBar) findViewById(R.id.avol_sb)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			
			((SeekBar) findViewById(R.id.avol_sb)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {   
						    
			@Override 
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
							    
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
													
				// Consumes the first progress callback after a recreate without changing volume or
				// preferences, and clears the flag.
				if (recreating == true)
				{					
					recreating = false;
					return;
				}
													
				// Any progress change, from the user or from setProgress in onResume or onKeyDown,
				// sets the music stream with a feedback sound. It also stores the value under
				// shPref_defaultAudioVol.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progressValue, AudioManager.FLAG_PLAY_SOUND);
				
				SharedPreferences sharedPref = activity.getSharedPreferences( activity.getPackageName() , 0);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt( activity.getString(R.string.shPref_defaultAudioVol), seekBar.getProgress() );
				editor.commit();
											   
			 }
							    
			});	// seek listener
			 
			 
			
			findViewById(R.id.hdr_savetitle_btn).setOnClickListener(

						
					new View.OnClickListener() {
	
						public void onClick(View v) {
							
							// The header label holds the current title, which arrives through
							// titleReceiver; it shows the app name when no title has been
							// received.
							final String title = ((TextView) findViewById(R.id.hdr_label)).getText().toString();
							if(title==null) return;
							
							// No real title to save, so the saved-titles list opens directly
							// instead of the confirmation dialog.
							if(title.isEmpty() || title.equals(getString(R.string.app_name) ))
							{
								Intent intent = new Intent(getApplicationContext(), ActTitlesList.class);
							
								startActivityForResult(intent, 11272);
								
								return;
							}
							
							Handler.Callback callback = new Handler.Callback() {

								@Override
								public boolean handleMessage(Message msg) {
									
									final int hm_result = msg.arg1;
									
									// arg1 == 1 means the user confirmed. The titles list opens once,
									// on the arg1 == 0 that every closing of the dialog sends last.
									if(hm_result == 1)
									{
										final Activity activity = Main1.this;
										
										final DatabaseHelper dbh = new DatabaseHelper(activity);
										
										NetworkStatus ns = new NetworkStatus();
										
										final ContentValues values = new ContentValues();
										
										values.put ( activity.getString( R.string.tc_tlst_text ), title);
										
										// The radio name is saved with the title only when
										// playback is on and the network is up. Otherwise, or when
										// the profile lookup is empty, "?" is stored.
										String rname = "";
										SharedPreferences sharedPref = activity.getSharedPreferences( activity.getPackageName() , 0);
										int sr_enabled = sharedPref.getInt ( activity.getString(R.string.shPref_radioEnabled) , 0 );
										long bootRadioDbId = sharedPref.getLong  ( activity.getString(R.string.shPref_bootRadioDbID) , 0);
										if ( 1 == sr_enabled && true == ns.isNetworkAvailable( activity ) )
										{
											DatabaseHelper dbh1 = new DatabaseHelper(activity.getApplicationContext());
											ContentValues vp_values = ScheduleDao.getVolProfileValues(bootRadioDbId, activity.getApplicationContext(), dbh1);
											dbh1.close();
											
											if(vp_values.size() != 0)
												 rname  = vp_values.getAsString( activity.getString ( R.string.tc_vp_name ) );
											else
												 rname = "?";
											
										}
										else
										{
											rname = "?";
										}
										values.put ( activity.getString( R.string.tc_rname_text ), rname);
										
										
										// The save time is stored as epoch milliseconds from
										// System.currentTimeMillis.
										values.put ( activity.getString( R.string.tc_tlst_save_ts ), System.currentTimeMillis());
										
										ScheduleDao.insertTlist( values, activity, dbh);
										
										dbh.close();
									}
									
									
									Intent intent = new Intent(getApplicationContext(), ActTitlesList.class);
									
									if (hm_result == 0) startActivityForResult(intent, 11272);
									
									return false;
								}
								
							};
							
							// Shows the title with a "Save ?" prompt; the callback above receives
							// the user's choice in msg.arg1.
							UiUtils.showUsageHint(activity, title, getString( R.string.text_Save )+" ?", callback);
							
								
							
						  }
					}
			);

		// Starts the 3-second clock right away, so time and playback state show before the first
		// onResume.
		startClockTimer();
		
		long dvpid = ScheduleDao.getDefaultVolProfileId(activity);
		
		// -1 means no default profile exists. The user is then warned through a status-bar
		// notification with a fixed id, and the screen still opens.
		if(-1l == dvpid)
		{
			
			NotificationHelper.show( activity, activity.getString( R.string.text_NC_ID_Notifications_stbar )
					, activity.getString( R.string.text_NCname_Notifications_stbar )
					, activity.getString( R.string.text_WarnSetDefaultRadio )
				    , 0x7d);
						
		}
		
		// register custom broadcasts receiver
				//----------------------------------------------------------------------------------------------
				IntentFilter f = new IntentFilter( this.getPackageName()
													+".stxt" );
				
				// Listens for local broadcasts with action package name + ".stxt". They carry the
				// title shown in the header; the receiver is unregistered in onDestroy.
				LocalBroadcastManager.getInstance(this)
									 .registerReceiver( titleReceiver,	f);

			}

 


			/**
			 * Refreshes the volume bar and the station label when the screen becomes visible, then
			 * restarts the clock and redraws the sleep-timer icon. When playback is off, the label
			 * follows the current schedule entry. If that entry is a radio profile, it also
			 * becomes the stored boot station.
			 */
			@Override
			public void onResume() {
				super.onResume();
				
				try{
					
					// Setting progress here runs the seek listener when the value differs, so the
					// stream volume and the stored default are rewritten with the same value.
					final AudioManager audioManager = (AudioManager) Main1.this.getSystemService(Context.AUDIO_SERVICE);

					((SeekBar) findViewById(R.id.avol_sb)).setProgress( audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) );

				 }
				 catch (Exception e) {}
				
				if (clockTimer == null)
					 clockTimer = new Timer();
						
						SharedPreferences sharedPref = getSharedPreferences( getPackageName() , 0);
						
						int sr_enabled = sharedPref.getInt ( getString(R.string.shPref_radioEnabled) , 0 );
						
						long defaultVp_id = sharedPref.getLong  ( getString(R.string.shPref_bootRadioDbID) , 0);
						
						DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
						
						ContentValues values = ScheduleDao.getVolProfileValues(defaultVp_id, getApplicationContext(), dbh);
						
						dbh.close();
						
						if(values.size() != 0)
						{
							String v = values.getAsString( getString(R.string.tc_vp_name) );
							
							
							// With playback on, a non-empty profile name goes to the label and the
							// header is reset to the app name.
							if ( 1 == sr_enabled )
							{
								if (!v.isEmpty() )
								{
									((TextView) findViewById(R.id.radio_name_label)).setText( v );
									((TextView) findViewById(R.id.hdr_label)).setText( getString(R.string.app_name) );
								}
							}
							else
							{
								// A pid of -1 from the current schedule means no scheduled
								// profile, so the boot station's name is shown.
								ContentValues vals = ScheduleDao.getCurrentSchedule(getApplicationContext() );
								long pid = vals.getAsLong("pid");

								if ( pid == -1 )
								{
									((TextView) findViewById(R.id.radio_name_label)).setText( v );
								}
								else
								{

									DatabaseHelper dbh1 = new DatabaseHelper(getApplicationContext());

									ContentValues vp_values = ScheduleDao.getVolProfileValues(pid, getApplicationContext(), dbh1);
									dbh1.close();

									if(vp_values.size() != 0)
									{
										String pv = vp_values.getAsString( getString(R.string.tc_vp_name) );
										int pt = vp_values.getAsInteger( getString(R.string.tc_vp_is_radio) );
										// A non-zero is_radio value makes the scheduled station
										// the new boot station. The next tap on the main icon then
										// starts the scheduled station, not the previous one.
										if ( pt != 0 )
										{
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putLong  ( getString(R.string.shPref_bootRadioDbID) , pid );
											((TextView) findViewById(R.id.radio_name_label)).setText( pv );
											editor.commit();
										}
										else
										{
											if (!pv.isEmpty() )
												((TextView) findViewById(R.id.radio_name_label)).setText( pv );
										}

									}
								} // pid != -1

							}
							
						} // vals.size() != 0
				
				 // Replaces any running timer, so resuming never leaves two clocks ticking.
				 startClockTimer();
				 
				 updateSleepTimerIcon();
			 }
			
 
 /**
  * Cancels the current timer and schedules a new one: first run at once, then every 3000 ms. Each
  * run posts its work to the UI thread, because views may only be touched there. The work draws
  * time and date and, while shPref_radioEnabled is 1, re-reads the boot profile, shows its name or
  * a no-internet message, and sends PlayerSrvcRadio a "gtx" command on each tick with network.
  */
 public final void startClockTimer()
 {
	 if (clockTimer == null)
		 clockTimer = new Timer();
	 else
		 clockTimer.cancel();
	
	 clockTimer = new Timer();
	 // Delay 0 and period 3 * 1000 ms: with the first run at time 0, the next runs come at 3 s, 6
	 // s and so on until cancel().
	 clockTimer.schedule(new TimerTask() {
		 @Override // update clock and radio state every 3 sec.
		 public void run() {
 			
 			activity.runOnUiThread(new Runnable() { // UI thread
 			public void run()
 			{
				String hourTxt = "", dateTxt = "";

				Calendar calendar = Calendar.getInstance();

				// Builds a two-letter weekday from the locale's abbreviated name: first letter
				// upper case, second lower case; "mon" becomes "Mo". The calendar argument is
				// passed twice, and the format uses only the first.
				String WeekDayName = String.format(Locale.getDefault(),"%ta",calendar,calendar); // %ta, %tA 
				int weekDayLen = WeekDayName.length();

				if( weekDayLen>0 )
				WeekDayName = WeekDayName.substring( 0, 1).toUpperCase();

				if( weekDayLen>1 )
					WeekDayName = WeekDayName + String.format(Locale.getDefault(),"%ta",calendar,calendar).substring( 1, 2).toLowerCase(); 

				// Month is cut to at most three letters, capitalised; "jan" becomes "Jan". A name
				// of one or two letters keeps only its first letter.
				String MonthName = String.format(Locale.getDefault(),"%tb",calendar,calendar);
				int monthLen = MonthName.length();

				if( monthLen>0 )
					MonthName = MonthName.substring( 0, 1).toUpperCase(); 

					if( monthLen>2 )
						MonthName = MonthName + String.format(Locale.getDefault(),"%tb",calendar,calendar).substring( 1, 3).toLowerCase(); 

				hourTxt = TimeFormat.formatTime(activity, calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
				// Example: Monday 5 January in an English locale gives "Mo - 5 Jan"; %te prints
				// the day without a leading zero.
				dateTxt = WeekDayName + " - " + String.format(Locale.getDefault(),"%te",calendar,calendar) + " " + MonthName;

				((TextView) findViewById(R.id.hour_label)).setText(hourTxt);
				((TextView) findViewById(R.id.date_label)).setText(dateTxt);
						
						
						SharedPreferences sharedPref = getSharedPreferences( getPackageName() , 0);
						
						int sr_enabled = sharedPref.getInt ( getString(R.string.shPref_radioEnabled) , 0 );
						
						long radioId = sharedPref.getLong  ( getString(R.string.shPref_bootRadioDbID) , 0);
						
							// With playback on, the icon is set to playing on every tick, even
							// when the network is down. Only the label changes to the no-internet
							// text.
							if ( 1 == sr_enabled )
							{
								DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
								ContentValues values = ScheduleDao.getVolProfileValues(radioId, getApplicationContext(), dbh);
								dbh.close();
								if(values.size() != 0)
								{
									String v = values.getAsString( getString(R.string.tc_vp_name) );
									
									String radioStationName = v;
									
									NetworkStatus ns = new NetworkStatus();
									if( false == ns.isNetworkAvailable( activity ) )
									{
										radioStationName = activity.getString( R.string.text_NoInternetConnEx );
									}
									
									((TextView) findViewById(R.id.radio_name_label)).setText(radioStationName);
									
									updateMainIcon(true);
									
									if ( true == ns.isNetworkAvailable( activity ) )
									{

										
										boolean ns_opt = false;
 																	
										
										        // Profiles whose station UUID is in the
										        // RADIOBROWSERUUIDs_NS array are sent the ":ns"
										        // variant of the command. A profile without a UUID
										        // gets the plain one.
										        if (values.getAsString( getString(R.string.tc_vp_stationuuid)) != null)
										        {
													String[] npuuid = getResources().getStringArray(R.array.RADIOBROWSERUUIDs_NS);
			
													for ( String uuid: npuuid)
													{
														
														if ( values.getAsString( getString(R.string.tc_vp_stationuuid)).equals( uuid ) )
														{
																ns_opt = true;
																break;
														}
													}
										        }
											
										Intent intent;
										
										if (ns_opt)
										{
											intent = new Intent(getApplicationContext(), PlayerSrvcRadio.class);
											intent.setAction("PlayerSrvcRdio:gtx:ns"); 
											
											ContextCompat.startForegroundService(getApplicationContext(), intent);
											
										}
										else
										{
										  if ( PlayerSrvcRadio.class == PlayerSrvcRadio.class)
										  {
												intent = new Intent(getApplicationContext(), 
									     					 PlayerSrvcRadio.class);
												intent.setAction("PlayerSrvcRdio:gtx"); 
												
												ContextCompat.startForegroundService(getApplicationContext(), intent);
											
										  }
										  
										}
										
									}
								}
							}
							else
							{  
								// With playback off, both icons are redrawn from preferences. This
								// also picks up a sleep timer set or cleared elsewhere.
								updateMainIcon(false);
								
								updateSleepTimerIcon();
							}

					}  // UI run()
 				
               });// UI thread
			    
 		   } // run()
 		 }, 0, (3 * 1000));			
	 
 }
			 
 /**
  * A stored shPref_radioOffTimer_hrMin of -1, or no value, means no sleep timer. The "1" icon
  * shows a set timer and the "0" icon shows none. Theme indexes from 5 up use the "_thl" variants.
  * Each drawable must be an animation list, because it is cast to AnimationDrawable.
  */
 public final void updateSleepTimerIcon() {
 	 boolean off_timer_enabled = true;
 	
 	 SharedPreferences pref = this.getSharedPreferences( this.getPackageName(), 0);
 	 if ( pref.getInt ( this.getString(R.string.shPref_radioOffTimer_hrMin) , -1) == -1 )
 		 off_timer_enabled = false;
 	 
 	 if ( off_timer_enabled == true)
 	 {
  		 if ( UiUtils.getThemeIndex( this.activity ) < 5)
			 sleepTimerIcon.setImageResource(R.drawable.ic_off_timer_1);
		 else
			 sleepTimerIcon.setImageResource(R.drawable.ic_off_timer_1_thl);
 	 }
 	 else {
 		 if ( UiUtils.getThemeIndex( this.activity ) < 5)
			 sleepTimerIcon.setImageResource(R.drawable.ic_off_timer_0);
 		 else
 			 sleepTimerIcon.setImageResource(R.drawable.ic_off_timer_0_thl);
	}
 	
	 
	 // The drawable is read back from the view after setImageResource, so the field always refers
	 // to the animation now on screen.
	 timerAnim = (AnimationDrawable) sleepTimerIcon.getDrawable();
	 
	 timerAnim.setCallback(sleepTimerIcon);
	 timerAnim.setVisible(true, true);
	 // Starting is posted to the view's queue rather than done inline, so start() runs on a later
	 // UI pass, after the new drawable is in place.
	 sleepTimerIcon.post( new TimerAnimStarter() ); 
		
 }
 
 /**
  * Starts whatever sleep-timer animation the field holds at the time it runs.
  */
 public class TimerAnimStarter implements Runnable {
	@Override
	public void run() {
    	timerAnim.start();
    }
 }
 
/**
 * Shows the animated "playing" drawable or the play symbol. Unlike the sleep-timer icon, the
 * "_thl" switch here starts at theme index 4. Both drawables are cast to AnimationDrawable and
 * started through a post, like the sleep-timer icon.
 */
public final void updateMainIcon(boolean radioOn)
{
	if (radioOn == true)
	{
		if ( UiUtils.getThemeIndex( this.activity ) < 4)
			mainIcon.setImageResource(R.drawable.radio_main_anim);
		else
			mainIcon.setImageResource(R.drawable.radio_main_anim_thl);
	}
	else {
		if ( UiUtils.getThemeIndex( this.activity ) < 4)
			mainIcon.setImageResource(R.drawable.stat_sys_play);
		else
			mainIcon.setImageResource(R.drawable.stat_sys_play_thl);
	}
	
	 iconAnim = (AnimationDrawable) mainIcon.getDrawable();
	 
	 iconAnim.setCallback(mainIcon);
	 iconAnim.setVisible(true, true);
	 mainIcon.post( new IconAnimStarter() ); 
}
/**
 * Starts whatever main-icon animation the field holds at the time it runs.
 */
public class IconAnimStarter implements Runnable {
@Override
public void run() {
	iconAnim.start();
	
}
}
 
			 // stop button listener 
			 public final void stopRadio() 
			 {
				 // Clears the header, stores playback as off, sends PlayerSrvcRadio a stop command
				 // and shows the play symbol. The flag is committed before the command, so a timer
				 // tick after this sees playback off and does not resend "gtx".
				 String pkgName = getPackageName();
				 SharedPreferences pref = this.getSharedPreferences(pkgName, 0);
			  	    
				    ((TextView) findViewById(R.id.hdr_label)).setText( getString(R.string.app_name) );

				    SharedPreferences.Editor editor = pref.edit();
		    		editor.putInt  (  getString(R.string.shPref_radioEnabled) , 0 );
	  		    	editor.commit();
	  		    	
					Intent intent = new Intent(activity, PlayerSrvcRadio.class);
					intent.setAction("PlayerSrvcRdio:stop");
					ContextCompat.startForegroundService(getApplicationContext(), intent);
					
					updateMainIcon( false );
					
   				 
			 }
			 
			 
			 // POWER button listener
			 public final void startRadio( long ServiceId )
			 {
				 // Starts the given profile id as the boot station. It stores the id and sets
				 // playback on. Then it either asks PlayerSrvcRadio to play, with the id in the
				 // "rid" extra, or, without network on API 24 and up, starts ConnMonitorSrvc to
				 // wait for a connection. The icon and label are set to playing in both cases.
				 NetworkStatus ns = new NetworkStatus();
				 
				 ((TextView) findViewById(R.id.hdr_label)).setText( getString(R.string.app_name) );
				 
				 // The network check with notification runs only on API 29 and above.
				 if( 29 <= Build.VERSION.SDK_INT)
				 {
					 ns.checkNetworkOrNotify( activity );
				 }
				 
					SharedPreferences sharedPref = getSharedPreferences( getPackageName() , 0);
					
					 SharedPreferences.Editor editor = sharedPref.edit();
					 editor.putLong  ( getString(R.string.shPref_bootRadioDbID) , ServiceId );
					 editor.commit();
					
					// Connection type 1, also the default, switches Wi-Fi on; any other value
					// opens the system wireless settings for the user.
					int cnType = sharedPref.getInt ( this.getString(R.string.shPref_connType), 1 );
					if ( 1 == cnType)
					{
			    		ns.setWifiState(this.getApplicationContext(), true);
					}
		    		else
		    			ns.openWirelessSettings(this.getApplicationContext());
		    		
		    		
		    		// The same editor is reused after its first commit; this second commit writes
		    		// the enabled flag.
		    		editor.putInt  (  getString(R.string.shPref_radioEnabled) , 1 );
		    		editor.commit();
		    		
		    	Intent intent;
		    	// Network availability is checked right after the Wi-Fi request, so a connection
		    	// that is still coming up counts as no network here.
		    	if( true == ns.isNetworkAvailable( this.getApplicationContext() ) )
		    	{
					intent = new Intent(getApplicationContext(), PlayerSrvcRadio.class);
					intent.setAction("PlayerSrvcRdio:start");
					intent.putExtra("rid",ServiceId);
					ContextCompat.startForegroundService(getApplicationContext(), intent);
					
		    	}
		    	else // no internet: wait for a connection
		    	{
		    		if ( 24 <= Build.VERSION.SDK_INT)
		    		{
		    		
		    			    intent = new Intent(getApplicationContext(), ConnMonitorSrvc.class);
					 
					        intent.setAction("ConnMonitorSrvc:start");
					     
		    			    intent.putExtra("db", false);
					        ContextCompat.startForegroundService(getApplicationContext(), intent);
		    			
		    		} // API >= 24
		    	} // no internet
					
					
					
					
		    	updateMainIcon( true );
			
		    	DatabaseHelper dbh = new DatabaseHelper(this.getApplicationContext());
				// An empty profile lookup yields a null name, which TextView shows as empty text.
				ContentValues values = ScheduleDao.getVolProfileValues(ServiceId, this.getApplicationContext(), dbh);
				
				String rn = values.getAsString(this.getString(R.string.tc_vp_name));
				
				((TextView) findViewById(R.id.radio_name_label)).setText( rn );
	        	
	        	dbh.close();
			}
			 
			 
			 /**
			  * After the new orientation's layout is set, recreating is flagged and the activity
			  * recreated; the fresh onCreate then picks the layout again from the new orientation.
			  */
			 @Override
			 public void onConfigurationChanged(Configuration newConfig)
			 {
  			    super.onConfigurationChanged(newConfig);
			  
			    if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE )
			      setContentView(R.layout.main_1_v);
		 	    else
		 	      setContentView(R.layout.main_1_h);
			    
			    recreating = true; 
			    recreate();
			 	
			 }

			
			 @Override
				public void onStop() {
					super.onStop();
					
					int mPlayerState = getSharedPreferences( getPackageName() , 0).getInt ( getString(R.string.shPref_radioEnabled) , 0 );
						
					// When playback is off, PlayerSrvcRadio is sent an exit command as the screen
					// leaves view. When the radio is on, the service is left alone.
					if ( 0 == mPlayerState ) // if radio not playing
					{							
						// stop underlying service if opened
						Intent intent = new Intent(getApplicationContext(),
													         PlayerSrvcRadio.class);
						 intent.setAction("PlayerSrvcRdio:exit"); 		
						 ContextCompat.startForegroundService(activity, intent);
								 
					}

						// Keeps the timer alive across a recreate; onDestroy cancels it in any
						// case.
						if (!recreating)
						{
							
							if (clockTimer != null)
								clockTimer.cancel();
						}
				}
			 

	
			 
			 /**
			  * A list row that carries the profile id it stands for. The id is -1 until showPicker
			  * assigns it, and a click listener can read it from the clicked view.
			  */
			 public class RadioItemView extends TextView
			 {
				 public RadioItemView (Context context) {
			      super(context);
				 }
				 
				 public long stationId = -1;
			}
			 
			 
    /**
     * Static builder for the station or podcast picker dialog. The Main1 argument supplies the
     * activity, its theme and the outer instance that RadioItemView needs. The list holds a
     * leading separator, then one row per matching profile, each followed by a thin separator
     * button.
     */
    public static void showPicker(final Main1 mContext, final boolean isPodcast, Handler.Callback callback )
    {
    	UiUtils.applyTheme(mContext.activity);
    	UiUtils.applyDialogTheme(mContext.activity);
    	    
      StyledDialog sdlg = null;
      
      // From API 20 the dialog uses the custom style and the newer layout; older versions get the
      // plain dialog and the _41 layout.
      if(Build.VERSION.SDK_INT >= 20)
      {
       		sdlg = new StyledDialog(mContext.activity , R.style.custom_dialog_style);
      }
      else {
    		  sdlg = new StyledDialog(mContext.activity);
      }	 
        
        if( Build.VERSION.SDK_INT >= 20 )
        	sdlg.setContentView(R.layout.dlg_pick_radio);
        else
        	sdlg.setContentView(R.layout.dlg_pick_radio_41);
        
        sdlg.setTitle ( isPodcast ? mContext.getString( R.string.text_PodcastsC )
        		                : mContext.getString ( R.string.text_RadiosC ) );
        UiUtils.applyTitleStyle(sdlg);
        
        sdlg.setCancelable(true);
        
        DatabaseHelper dbh = new DatabaseHelper(mContext.getApplicationContext());
        
        int ic_id = UiUtils.getThemeAttrResourceId( mContext.activity, isPodcast ? R.attr.ic_podcast_small
        		                                                         : R.attr.ic_radiostation_small );

    	// The leading separator is a thin Button whose height is the frame border width, placed
    	// with side padding margins.
    	Button bv = new Button( mContext , null , R.style.menu_btns_separatorline );
		bv.setBackgroundColor ( 0x77AAAAAA ) ;
		bv.setHeight( mContext.getResources().getDimensionPixelSize( R.dimen.thinFrame_border_width_1 ) );
		
		LinearLayout.LayoutParams params1b = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
				
		params1b.setMargins( mContext.getResources().getDimensionPixelSize( R.dimen.dialog_layout_padding ), mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin ),
        		             mContext.getResources().getDimensionPixelSize( R.dimen.dialog_layout_padding ), mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin ) );
        
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.MATCH_PARENT,
			    LinearLayout.LayoutParams.WRAP_CONTENT);
			
			
		params1.setMargins( 0, mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin ), 0, mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_margin ) );

        ((LinearLayout) sdlg.findViewById(R.id. list_ll)).removeAllViews();
        ((LinearLayout) sdlg.findViewById(R.id. list_ll)).addView( bv, params1b );
		
		// All profiles are loaded once, and the two ifs below sort them. Podcast mode keeps
		// is_radio 0 and station mode keeps is_radio 1. Profiles with any other is_radio value
		// appear in neither list.
		List<ProfileEntry> vols = ScheduleDao.listVolProfiles(-1, mContext.getApplicationContext(), dbh);
		
		
		for ( ProfileEntry pe : vols )
		{
			Button b = new Button( mContext , null , R.style.menu_btns_separatorline );
            b.setBackgroundColor ( 0x77AAAAAA ) ;
            b.setHeight( mContext.getResources().getDimensionPixelSize( R.dimen.thinFrame_border_width_1 ) );
            
            // The inner class needs an outer Main1, hence the qualified new on mContext.
            final RadioItemView rib = mContext.new RadioItemView( mContext.getApplicationContext() );
            
            rib.setMinimumWidth(  mContext.getResources().getDimensionPixelSize( R.dimen.dialog_itemBtn_minWidth ) );
    		rib.setBackgroundResource( R.drawable.td_row_selector ); 
			
    		rib.setCompoundDrawablesWithIntrinsicBounds(ic_id,0, 0, 0);
    		rib.setCompoundDrawablePadding(  mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight ) );
    		rib.setGravity( Gravity.CENTER);
    		
			
			
    		long profile_stationid     = pe.id;
			int profile_def_apro       = pe.values.getAsInteger( mContext.getString( R.string.tc_vp_defaultRadio ) );
			
			// A defaultRadio value of 1 marks the default profile, which gets the highlight text
			// colour; all other rows use the white text attribute.
			if( 1 == profile_def_apro )
				 rib.setTextColor(UiUtils.getThemeAttrColor( mContext.activity, R.attr.textColor_d1 ));
			else
				 rib.setTextColor(UiUtils.getThemeAttrColor( mContext.activity, R.attr.textWhiteColor ));

			    rib.setTextSize( TypedValue.COMPLEX_UNIT_PX , mContext.getResources().getDimension( R.dimen.default_textsize_sp ) );
			
				rib.setPadding( mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight ), mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ) * 1,
						        mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_paddingLeftRight ), mContext.getResources().getDimensionPixelSize( R.dimen.dialog_btn_padding ) * 1);

		   // Podcast rows get MainItemClickListener; station rows below get
		   // MainItemCancelListener. Both listeners receive the dialog.
		   if(isPodcast && 
				(pe.values.getAsInteger ( mContext.getString( R.string.tc_vp_is_radio ) ) == 0))
			{
			    rib.stationId = profile_stationid;
			    rib.setText( pe.values.getAsString( mContext.getString(R.string.tc_vp_name) ) );
				rib.setOnClickListener( new MainItemClickListener(mContext,sdlg) );
				((LinearLayout) sdlg.findViewById(R.id. list_ll)).addView( rib, params1 );
				((LinearLayout) sdlg.findViewById(R.id. list_ll)).addView( b, params1b );
			}
			if((!isPodcast) && (1 == pe.values.getAsInteger(mContext.getString(R.string.tc_vp_is_radio))))
			{
	   		 	rib.stationId = profile_stationid;
				rib.setText( pe.values.getAsString( mContext.getString(R.string.tc_vp_name) ) );
				rib.setOnClickListener( new MainItemCancelListener(mContext, sdlg) );
				((LinearLayout) sdlg.findViewById(R.id. list_ll)).addView( rib, params1 );
				((LinearLayout) sdlg.findViewById(R.id. list_ll)).addView( b, params1b );
			 }

		}
		
		// The cancel button closes the dialog through DialogDismissListener.
		sdlg.findViewById(R.id. cancel_btn).setOnClickListener( new DialogDismissListener(mContext, sdlg) );

		
		sdlg.show();

    } // showPicker()

    								 /**
    								  * Handed to showPicker for stations; it handles no message
    								  * and returns false.
    								  */
    								 public Handler.Callback stationsCallback = new Handler.Callback()
							    	{
							    		public boolean handleMessage(Message msg) 
							    		{
							    			return false;
							    		}
							    				 
							    	};
							    	
							    	
								 /**
								  * Turns msg.arg1, a clicked view id, into a link for one of four
								  * podcast buttons; any other id does nothing. For a known id,
								  * playback is stopped first, as in stopRadio. The link then opens
								  * in a browser only when the network is up.
								  */
								 public Handler.Callback podcastsCallback = new Handler.Callback()
						    	{
						    		public boolean handleMessage(Message msg) 
						    		{
						    			 
						    			Intent intent = null; 
						    			switch ( msg.arg1 )
						    			{
						    			case R.id.drozd_btn:
						    				intent = new Intent(Intent.ACTION_VIEW, 
														   Uri.parse(getString(R.string.url_drozd)));
						    				break;
						    			case R.id.rosiak_btn:
						    				intent = new Intent(Intent.ACTION_VIEW, 
														   Uri.parse(getString(R.string.url_rosiak)));
						    				break;
						    			case R.id.k3bulaski_btn:
						    				intent = new Intent(Intent.ACTION_VIEW, 
														   Uri.parse(getString(R.string.url_k3bulaski)));
						    				break;
						    			case R.id.popcast_btn:
						    			    intent = new Intent(Intent.ACTION_VIEW, 
													           Uri.parse(getString(R.string.url_popcast)));
						    			    break;
						    		    default:

						    			    break;
						    			}
						    			
						    			
						    			// A null intent means the id was not a known podcast
						    			// button. Then nothing is stopped or opened.
						    			if(intent != null) 
					    				{
						    				Activity activity = Main1.this;
											
											/* stop currently enabled radio */

												String pkgName = activity.getPackageName();
												SharedPreferences pref = activity.getSharedPreferences(pkgName, 0);

												// The enabled flag is cleared before the stop
												// command, so the clock timer stops resending "gtx"
												// on its next tick.
												SharedPreferences.Editor eor = pref.edit();
		    		                    	    eor.putInt  ( activity.getString(R.string.shPref_radioEnabled) , 0 );
		    		                    	    eor.commit();
												
												  Intent stopIntent = new Intent(activity.getApplicationContext(), PlayerSrvcRadio.class);
												  stopIntent.setAction("PlayerSrvcRdio:stop"); 

												  ContextCompat.startForegroundService(activity.getApplicationContext(), stopIntent);
 
												// Without network, the header shows which connection
												// is being turned on, chosen by the same connType
												// rule as startRadio. The link is not opened, so the
												// user taps again once connected.
												NetworkStatus ns1 = new NetworkStatus();
  											    if( false == ns1.isNetworkAvailable( activity.getApplicationContext() ) )
  												{
  													
					 								int cnType = pref.getInt ( activity.getString(R.string.shPref_connType), 1 );
													if ( 1 == cnType)
													{
														((TextView) activity.findViewById(R.id.hdr_label)) .setText(activity.getString(R.string.text_turningOnWiFi));
											    		ns1.setWifiState(activity.getApplicationContext(), true);
													}
								    		        else
								    		        {
								    		        	((TextView) activity.findViewById(R.id.hdr_label)) .setText(activity.getString(R.string.text_turningOnMobileData));
								    		        	ns1.openWirelessSettings(activity.getApplicationContext());
								    		        }
  												}
  												else 
  												{
													// FLAG_ACTIVITY_NEW_DOCUMENT opens the link as its
													// own document task in recents.
													intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
  													activity.startActivity(intent);
  												}
						    			}
						    			
						    			
						    			// Returns false both when a link was handled and when it
						    			// was not.
						    			return false;
						    		}
						    				 
						    	};

								 
		/**
		 * Puts the broadcast "stxt" extra into the header label. A null or empty value restores
		 * the app name, which the save-title button treats as "nothing to save". Intents without
		 * the extra leave the header unchanged.
		 */
		public BroadcastReceiver titleReceiver = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    	if (intent != null)
				{
				    	if (intent.hasExtra("stxt"))
						{
						    if(intent.getStringExtra("stxt") == null || intent.getStringExtra("stxt").isEmpty())
						    {
						    	((TextView) findViewById(R.id.hdr_label)).setText( getString(R.string.app_name) );
						    }
						    else
						    {
						    	((TextView) findViewById(R.id.hdr_label)).setText( intent.getStringExtra("stxt") );
						    }
						    
						}
				}
		    }
		};
								 
	/**
	 * Stops the clock when the screen leaves the foreground, except during a recreate.
	 */
	@Override
	public void onPause() {

      super.onPause();
      // A recreate keeps the timer running until onDestroy(), and the new instance starts its own in
      // startClockTimer(). Otherwise the timer stops here and onResume() starts it again.
      if (!recreating)
				{
					if (clockTimer != null)
						clockTimer.cancel();
				}
		
	}

	   @Override
		public void onDestroy() {
			   super.onDestroy();
			   // A timer kept through a recreate ends with this instance; the new one starts its own.
			   if (clockTimer != null) clockTimer.cancel();
			   
			   // Unregistering is wrapped so an exception from LocalBroadcastManager cannot
			   // disrupt destroy.
			   if ( titleReceiver != null)
			   {
		        	LocalBroadcastManager lbm = LocalBroadcastManager.getInstance( activity );
		        	try {
		        		lbm.unregisterReceiver(titleReceiver);
		        	}
		        	catch (Exception e) {}
				
			   }
		}

	   /**
	    * For the volume keys, reads the music stream volume 1000 ms later, after the system has
	    * applied the key, and moves the bar to it. The move also runs the seek listener and stores
	    * the value.
	    */
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
	     // refresh the volume bar after the system changed the volume
	     new Handler().postDelayed(new Runnable() {
	      @Override
	      public void run() {
	    	  
	    	  final AudioManager audioManager = (AudioManager) Main1.this.getSystemService(Context.AUDIO_SERVICE);

	    	  ((SeekBar) Main1.this.findViewById(R.id.avol_sb)).setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

	      }                                                                  
	     }, 1000);
	      }
	        // The key event is still passed on, so the system changes the volume as usual.
	        return super.onKeyDown(keyCode, event);
	     }

		/**
		 * A theme changed while the screen was away restarts the activity: it finishes and
		 * launches a fresh copy with a fade, so onCreate applies the new theme. Otherwise
		 * ServiceAudioVol is sent its stop action.
		 */
		@Override
		public void onStart() {
		  super.onStart();
		  
		  int newThemeMode = UiUtils.getThemeIndex(getApplicationContext());
			
			if ( themeMode != newThemeMode ) // recreate activity
			{
 				finish();
  
				 startActivity( new Intent(activity, activity.getClass()) );  
				 
				 overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);	 
			}
			else
			{				
				Intent intent = new Intent(getApplicationContext(), ServiceAudioVol.class);
				intent.setAction("AudioVolSrvc:stop");
				
				ContextCompat.startForegroundService(getApplicationContext(), intent);
			}
		}
		
	

}
