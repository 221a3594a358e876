/*
 * Handles the week-plan alarm broadcasts. The action "ast:ro" turns the radio off and stops the
 * player service. For connection type 1 it also switches Wi-Fi off, either directly below API 28
 * or through a helper service. "HAET" and "HART" first take the ServiceHpAv wake lock, start
 * ServiceHpAv, and read the app run state; a state of 0 ends handling there. When "at" is 1,
 * ServiceAVtask is started. Otherwise "HAET" may turn the radio on, set the volume, bring up the
 * network and start the player for the schedule's profile, while "HART" shows a notification and
 * starts AlarmAudioService with "alen" set.
 */
package gmin.app.radions.weekplan.rmd;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import gmin.app.radions.ConnMonitorSrvc;
import gmin.app.radions.PlayerSrvcRadio;
import gmin.app.radions.R;

import java.util.Calendar;
import java.util.List;

import app.radio.NetworkStatus;

import app.data.ScheduleDao;
import app.data.DbInitializer;
import app.data.DatabaseHelper;

import notifications.NotificationHelper;

import androidx.core.content.ContextCompat;

import app.radio.ResourceIntegers;

public class RTCAlarmRcv4HpAv extends BroadcastReceiver {

	public void onReceive(final Context ctx, final Intent intent) {
		// Broadcasts without an action are ignored; each branch below compares the action by
		// value.
		if(intent.getAction()==null) return;
		if(true==intent.getAction().equals("ast:ro")){
			SharedPreferences shPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor e = shPref.edit();
			e.putInt(ctx.getString(R.string.shPref_radioEnabled) , 0); //radio off
			// -1 clears the radio-off timer.
			e.putInt(ctx.getString(R.string.shPref_radioOffTimer_hrMin), -1);
			e.commit();

			Intent srvcIntent= new Intent(ctx.getApplicationContext(), PlayerSrvcRadio.class);
			srvcIntent.setAction("PlayerSrvcRdio:stop");
			// The player service is started in the foreground even just to deliver the stop
			// action.
			ContextCompat.startForegroundService(ctx.getApplicationContext(), srvcIntent);
			// The connection type defaults to 1 when not stored, so Wi-Fi is switched off unless
			// another type was saved.
			if(1==shPref.getInt(ctx.getString(R.string.shPref_connType), 1)) {
				WifiManager wifiManager =
						(WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifiManager == null) return;
				// From API 28 the change goes to the helper service named in resources, with
				// action AW0, and only if the package manager resolves that service.
				if (Build.VERSION.SDK_INT < 28) wifiManager.setWifiEnabled(false);
				else {
					Intent iSrvc = new Intent();
					iSrvc.setClassName(ctx.getString(R.string.libnetutil_pkg), ctx.getString(R.string.libnetutil_srvc));
					List<ResolveInfo> list = ctx.getPackageManager().queryIntentServices(iSrvc, 0);
					boolean flag = list.size() > 0;
					if (flag) {
						Intent iSrvc1 = new Intent();
						iSrvc1.setClassName(ctx.getString(R.string.libnetutil_pkg), ctx.getString(R.string.libnetutil_srvc));
						iSrvc1.setAction("AW0");
						ContextCompat.startForegroundService(ctx, iSrvc1);
					}//if(flag)
					}//else
				}//if(1==shPref....connType

			return;
        }//if(intent.getAction().equ("ast:ro") )

		 // Any other action is ignored; past this point the action is HAET or HART.
		 if(false==(intent.getAction().equals("HAET") || intent.getAction().equals("HART")) ) return;
		 // Taken before starting the service so the device stays awake until ServiceHpAv runs.
		 ServiceHpAv.acquireWakeLock(ctx);

		Intent iSrvc=new Intent(ctx,ServiceHpAv.class);
		iSrvc.setAction("HAAO");
		iSrvc.putExtra("at", intent.getIntExtra("at",-1) );
		ContextCompat.startForegroundService(ctx,iSrvc);

		DatabaseHelper dbHelper = new DatabaseHelper(ctx);
		int appRunState=0;
		// A missing or unparsable run state stays 0, which ends handling here, after ServiceHpAv
		// has already been started.
		try {  appRunState=Integer.parseInt(DbInitializer.readConfigValue(ctx,
				dbHelper,ctx.getString(R.string.appCfg_appRunState)));
		} catch(Exception ign) {}
		if(appRunState==0) { dbHelper.close();return; }

		// at equal to 1 is handled the same way for both actions.
		if(intent.getIntExtra("at",-1) == 1) {
			// Run state 1 skips the task; any other non-zero state continues.
			if(appRunState==1) { dbHelper.close();return; }
            AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            // No task is started during a phone or VoIP call.
            if (audioManager.getMode() == AudioManager.MODE_IN_CALL || audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                dbHelper.close();
                return;
            }

			ServiceAVtask.acquireWakeLock(ctx);
			Intent iSrvc4Task=new Intent(ctx,ServiceAVtask.class);
			iSrvc4Task.putExtra("sid",intent.getLongExtra("sid",-1L));
			iSrvc4Task.putExtra("pid",intent.getLongExtra("pid",-1L));
			iSrvc4Task.putExtra("at",intent.getIntExtra("at",-1) );
			ContextCompat.startForegroundService(ctx,iSrvc4Task);

		}
		else if(true==intent.getAction().equals("HAET")) {
            // Both sid and pid must be present and not -1.
            if (false == intent.hasExtra("sid") || intent.getLongExtra("sid", -1L) == -1L ||
					false == intent.hasExtra("pid") || intent.getLongExtra("pid",-1L)==-1L) {
				dbHelper.close(); return;
			}//basically it shouldn't happen

            ContentValues actionInfo = ScheduleDao.getScheduleValues(intent.getLongExtra("sid", -1L), ctx, dbHelper);
			int turnRadioON = actionInfo.getAsInteger(ctx.getString(R.string.tc_sch_turnRadioON));
            // Any stored value other than 1 counts as off.
            if (turnRadioON==1) turnRadioON=1; else turnRadioON=0;

            // The ee extra forces the radio off for this run even when the schedule turns it on.
            if (true==intent.getBooleanExtra("ee",false)) turnRadioON = 0;

            SharedPreferences shPref = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
			boolean activateNetMngr=false;
            NetworkStatus netStatus=new NetworkStatus();
            if(turnRadioON==1) {
				SharedPreferences.Editor e = shPref.edit();
				e.putInt(ctx.getString(R.string.shPref_radioEnabled) , 1); //radio on
				e.commit();

				int isAudioVolEnabled=actionInfo.getAsInteger(ctx.getString(R.string.tc_sch_audioVolEnabled));
				if(1==isAudioVolEnabled){//set the audio volume at task start time

                    // The target volume is read from the schedule row and sent to ServiceAudioVol
                    // with its start action.
                    int tv= ResourceIntegers.getIntegerFromResource(ctx,  R.string.tc_sch_audioVol,actionInfo);
					Intent iAVS=new Intent(ctx,ServiceAudioVol.class);
					iAVS.setAction("AudioVolSrvc:start");
					iAVS.putExtra("tv",tv);
					iAVS.putExtra("vcd",120);
					ContextCompat.startForegroundService(ctx,iAVS);
                }//if(1==isAudioVolEnabled)
            }//if(turnRadioON==1)
            // The network is brought up only when the radio is being turned on and the connection
            // type is 1, the default.
            if(turnRadioON==1 && 1==shPref.getInt(ctx.getString(R.string.shPref_connType), 1)){
				if(!netStatus.isNetworkAvailable(ctx)) {
                    if (Build.VERSION.SDK_INT < 28) {
						netStatus.setWifiState(ctx,true);
						// Marks the network as pending, so the player is later started through
						// ConnMonitorSrvc instead of directly.
						activateNetMngr=true;
					}
					else {
						Intent iNetSrvc=new Intent();
						iNetSrvc.setClassName(ctx.getString(R.string.libnetutil_pkg),ctx.getString(R.string.libnetutil_srvc));
						List<ResolveInfo> list=ctx.getPackageManager().queryIntentServices(iNetSrvc,0);
						boolean flag=(list.size()>0);
						if(flag) {
							Intent iSrvc1=new Intent();
							iSrvc1.setClassName(ctx.getString(R.string.libnetutil_pkg),ctx.getString(R.string.libnetutil_srvc));
							iSrvc1.setAction("AW1");
							ContextCompat.startForegroundService(ctx,iSrvc1);
							activateNetMngr=true;
						}//if(flag) {
					}//else

                }//if(!netStatus.isNetworkAvailable(ctx)) 
            }//if(turnRadioON==1)

			// The run stops here only if the radio is neither turned on now nor already enabled;
			// if it is already enabled, the profile below is still checked and the player
			// restarted.
			if(turnRadioON==0 && 0==shPref.getInt(ctx.getString(R.string.shPref_radioEnabled), 0)) {
				dbHelper.close();return;
			}
			long pid = intent.getLongExtra("pid", -1L);
			if(pid==-1L) { dbHelper.close();return; }
			ContentValues row1=ScheduleDao.getVolProfileValues(pid,ctx,dbHelper);
			dbHelper.close();
			// An empty profile row, or one not flagged as radio, ends the run here.
			if(row1.size()<=0) return;
			if(1!=ResourceIntegers.getIntegerFromResource(ctx, R.string.tc_vp_is_radio, row1)) return;

			SharedPreferences.Editor e = shPref.edit();
			e.putLong(ctx.getString(R.string.shPref_bootRadioDbID) , pid);
			e.commit();
			Intent iStart;

			if(true==activateNetMngr) {
				// Below API 24, while the network is pending, neither the monitor nor the player
				// is started.
				if(Build.VERSION.SDK_INT < 24) return;
				iStart = new Intent(ctx, ConnMonitorSrvc.class);
				iStart.setAction("ConnMonitorSrvc:start");
				iStart.putExtra("db", true);
			}
			else {
				iStart=new Intent(ctx, PlayerSrvcRadio.class);
				iStart.setAction("PlayerSrvcRdio:stop");
				ContextCompat.startForegroundService(ctx, iStart);
				try { Thread.sleep(30); } catch (Exception ign) { }
//let the stop intent be handled before the start intent
				iStart = new Intent(ctx, PlayerSrvcRadio.class);
				iStart.setAction("PlayerSrvcRdio:start");
			}//else if(true==activateNetMngr)
			// Sends whichever start intent was built above: the monitor start or the player start.
			ContextCompat.startForegroundService(ctx, iStart);
			return;
		}//else if(true==intent.getAction().equals("HAET"))
		else if(intent.getAction().equals("HART")){
            // Run state 2 suppresses the reminder alert, and state 1 lets it through, the reverse
            // of the at-equals-1 path.
            if(appRunState==2) {
                dbHelper.close();
                return;
            }

			if(intent.getLongExtra("sid",-1L)==-1L) {dbHelper.close();return; }
            ContentValues row=ScheduleDao.getScheduleValues(intent.getLongExtra("sid",-1L),ctx,dbHelper);

            String s=row.getAsString(ctx.getString(R.string.tc_sch_name));
            if(s==null || s.isEmpty()) {
                // Falls back to the profile name when the schedule has no name of its own.
                long pid=row.getAsLong(ctx.getString(R.string.tc_sch_profile_id));
                row=ScheduleDao.getVolProfileValues(pid,ctx,dbHelper);
                s=row.getAsString(ctx.getString(R.string.tc_vp_name));
            }
			Calendar rightNow=Calendar.getInstance();
			// Minute of day: for example, 14:05 gives 14*60 + 5 = 845, which is passed to the
			// notification helper.
			int rightnowMoD=rightNow.get(Calendar.HOUR_OF_DAY)*60;
			NotificationHelper.show(ctx,ctx.getString(R.string.text_NC_ID_Notifications_stbar),
					ctx.getString(R.string.text_NCname_Notifications_stbar),s,rightnowMoD+rightNow.get(Calendar.MINUTE));
			SharedPreferences.Editor e = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit();
			Intent iBE = new Intent(ctx,AlarmAudioService.class);

				// Held until the service's runner calls acquireWakeLock, which then does nothing
				// because this lock is already held.
				AlarmAudioService.acquireWakeLock(ctx);
				// Committed before the service starts, because its runner reads the flag once at
				// start and stops at once if it is false.
				e.putBoolean("alen", true);
				e.commit();
				ContextCompat.startForegroundService(ctx, iBE);//keeps alerting until the "alen" flag is cleared

		}//if(intent.getAction().equals("HART")

		// Reached by the HART path and the at-equals-1 path; the HAET paths close the helper
		// before they return.
		dbHelper.close();

	}//public void onReceive


}//public class RTCAlarmRcv4HpAv extends BroadcastReceiver
