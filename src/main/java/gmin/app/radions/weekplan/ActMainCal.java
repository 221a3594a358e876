/*
 * Runs the main weekly calendar screen. onCreate applies the theme, opens both databases, links
 * the hour column and the appointment column to one ScrollDispatcher, empties and hides the footer
 * bar, and wires the menu, add and person buttons. onStart clears the "alen" preference and
 * releases the alarm wake lock. It then either restarts the screen when the theme index has
 * changed since onCreate, or reloads the hour buttons for today's weekday. The selected person id
 * lives under "pid" in the package-named shared preferences, where -1 means unset and falls back
 * to ScheduleDao's default person. The add button, the new-list option, the person picker and
 * refreshPersonButton all share it. Child screens return through onActivityResult with request
 * code 1375 (settings) or 19392 (new schedule item).
 */
package gmin.app.radions.weekplan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.AlarmAudioService;

import java.util.Calendar;
import java.util.Iterator;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.DialogDismissListener;
import app.data.DismissAndNotifyListener;
import app.data.FooterBar;
import app.data.HideFooterClick;
import app.data.HourButtons;
import app.data.ActivityFinisher;
import app.data.LongMessageClickListener;
import app.data.PermissionHelper;
import app.data.ProfileEntry;
import app.data.ScheduleDao;
import app.data.ScrollDispatcher;
import app.data.Scrollable;
import app.data.UiUtils;
import app.ui.StyledDialog;

public class ActMainCal extends Activity {
	public static final int DEFAULT_CODE = 0;

	/**
	 * Opened in onCreate and closed in onDestroy; every ScheduleDao and HourButtons call on this
	 * screen is given this helper.
	 */
	public DatabaseHelper profileHelper ;
	/**
	 * Created and its createDatabase run in onCreate, before onStart first reloads the hour
	 * buttons from it.
	 */
	public DbInitializer scheduleDb ;
	public Activity activity = this;
    /**
     * Used only to post the delayed ActivityFinisher after a permission is refused.
     */
    public Handler mainHandler = new Handler();
    /**
     * Handed to every HourButtons.reloadHours call made from this screen.
     */
    public Handler refreshHandler = new Handler();
    
    /**
     * Theme index taken in onCreate; onStart and onActivityResult compare it with the current
     * index to decide whether to restart the screen.
     */
    public int themeCode = 0 ;

	/**
	 * Dispatches the options dialog: the clicked option's view id arrives in msg.arg1. Settings
	 * and new list only prepare an intent and a request code, so the single launch at the end
	 * covers both. Usage help and zoom act at once and set isError so that launch is skipped.
	 * Save-to-file and any unknown id do nothing.
	 */
	public final Handler.Callback cbkActOptions = new Handler.Callback() {
		public boolean handleMessage( Message msg ) {
			Intent intent = null ;
	        boolean isError = false ;
			int requestCode = 0 ;
			switch (msg.arg1) {
				case R.id.app_opt_settings :
			        intent = new Intent(activity, ActAppConfig.class);
			        requestCode = 1375 ;
					break ;
				case R.id.app_opt_newlist :
                    intent = new Intent(activity,ActEditScheduleItem.class);
                    intent.putExtra("isav", 0);
                    // -1 is the "nothing stored" default, replaced by the default person so "pi"
                    // always carries a looked-up id.
                    long selPersonId = getSharedPreferences(getPackageName(), 0).getLong("pid", -1);

                    if(selPersonId == -1)
                    	selPersonId = ScheduleDao.getDefaultPersonId(activity, profileHelper);
                    intent.putExtra("pi", selPersonId);
                    requestCode = 19392 ;
					break ;
				
				case R.id.app_opt_save2file :
					// nothing to do here
					isError = true ;
					break ;
				case R.id.app_opt_usage : 
					// Set before the start below because help is launched here with plain
					// startActivity, without a result, and must not be launched again at the end.
					isError = true ;
					intent = new Intent( getApplicationContext() ,ActUsageHelp.class);
					// An "md" of 0 makes ActUsageHelp show its main help section.
					intent.putExtra("md", new Integer( 0 )) ;
		         	startActivity(intent);
		         	break ;
				case R.id.app_opt_zoom :
					// Zoom only rewrites a preference and redraws, so no activity is launched.
					isError = true ;
					_do_Zoom() ;
					
					break ;
				default :
					isError = true ;
					break ;
			}
			
			// intent is non-null whenever isError is false, so the launch cannot get a null intent.
			if( ! isError )
		        startActivityForResult( intent, requestCode  );
			
			return false;
		}
	};

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs ahead of setContentView so the views are inflated under the chosen theme.
		UiUtils.applyTheme(activity);
        // Recorded after applying the theme so later comparisons detect a theme change made on the
        // settings screen.
        themeCode = UiUtils.getThemeIndex(getApplicationContext());
		
		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView( R.layout.maiin_cal);

	        // createDatabase runs before any query, and profileHelper is built only after it.
	        scheduleDb = new DbInitializer(getApplicationContext()) ;
	        scheduleDb.createDatabase(); 
	        profileHelper = new DatabaseHelper(getApplicationContext()) ; 
	        
		// keep the hour column and the appointments column scrolling together
		ScrollDispatcher scrollDispatcher = new ScrollDispatcher();
		// Each scroll view is both added to the dispatcher's list and given the dispatcher as its
		// scroll listener, so a scroll in either column reaches the same dispatcher.
		Scrollable hourScroll = (SyncedScrollView) activity.findViewById(R.id.hour_btns_scroll);
		scrollDispatcher.scrollListeners.add(hourScroll);
		hourScroll.setScrollListener(scrollDispatcher);
		Scrollable centerScroll = (SyncedScrollView) activity.findViewById(R.id.center_appointments_vvs);
		scrollDispatcher.scrollListeners.add(centerScroll);
		centerScroll.setScrollListener(scrollDispatcher);
		
		((TextView) activity.findViewById(R.id.fotter_hrMin_tv)).setText("");
		((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setText("");
		((Button) activity.findViewById(R.id.fotter_rmd_hrMin_btn)).setVisibility(View.GONE);
		((TextView) activity.findViewById(R.id.fotter_title_tv)).setText("");
		((TextView) activity.findViewById(R.id.fotter_prof_name_tv)).setText("");
		((TextView) activity.findViewById(R.id.fotter_descr_tv)).setText("");
		// The footer starts empty and hidden; tapping its time row is handled by HideFooterClick.
		activity.findViewById(R.id.fotter_www_btn).setVisibility(View.GONE);
		((LinearLayout) activity.findViewById(R.id.fotter_hrMin_ll)).setClickable(true);
		((LinearLayout) activity.findViewById(R.id.fotter_hrMin_ll)).setOnClickListener(new HideFooterClick(activity));
		((LinearLayout) activity.findViewById(R.id.fotter_bar_ll)).setVisibility(View.GONE);
		
        findViewById(R.id.menu_btn).setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				showAppOptionsDialog(activity,  cbkActOptions );
			}
		});
        
		// Starts the same edit screen with the same extras and request code 19392 as the new-list
		// option in cbkActOptions.
		findViewById(R.id.main_add_round_btn).setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
	                Intent intent = new Intent(activity,ActEditScheduleItem.class);
	                intent.putExtra("isav", 0);
	                
	                long selPersonId = getSharedPreferences(getPackageName(), 0).getLong("pid", -1);
	                if(selPersonId == -1)
	                	selPersonId = ScheduleDao.getDefaultPersonId(activity, profileHelper);
	                intent.putExtra("pi", selPersonId);
	                startActivityForResult( intent, 19392  );
			}
		});

		// Lists every person from ScheduleDao as a button in a dialog. Picking one stores its id
		// as "pid", updates the person button, hides the footer and reloads the hours for today.
		findViewById(R.id.person_btn).setOnClickListener( new OnClickListener() {
			public void onClick(View v) {
				DatabaseHelper myDb = profileHelper  ;
				String dialogLabel = activity.getString(R.string.text_ProfilesC );
				Handler.Callback selectionReceiver = new Handler.Callback(){
					public boolean handleMessage( Message msg ) {
						// A null obj leaves the stored person unchanged; otherwise obj must be a
						// Long because of the cast below.
						if( msg.obj != null ) {
							SharedPreferences.Editor shEditor = getSharedPreferences(getPackageName(), 0).edit();
							shEditor.putLong("pid", (Long)msg.obj );
							// commit writes synchronously, so refreshPersonButton and reloadHours
							// below already read the new id.
							shEditor.commit();
			                refreshPersonButton();
			                FooterBar.hideFooterBar(activity);
							HourButtons.reloadHours(
									activity, profileHelper, scheduleDb, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) 
									);
						}
						
						return false;
					}	};
				StyledDialog dlg = new StyledDialog(v.getContext(),  R.style.custom_dialog_style );
				dlg.setContentView(R.layout.sel_person_dlg);
				dlg.setTitle( dialogLabel );
				UiUtils.applyTitleStyle(dlg);
				dlg.setCancelable(true);
				dlg.show();
				
				Resources resources = v.getContext().getResources();
				// lp0_s spaces the person buttons. lp1_s, lp2_s and lp3_s size the thin
				// separators: the top one gets the full padding above it, the bottom one half of
				// it, and the ones between rows none.
				LinearLayout.LayoutParams lp0_s = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
				lp0_s.setMargins( 
						resources.getDimensionPixelSize(R.dimen.dialog_btn_margin), resources.getDimensionPixelSize(R.dimen.dialog_btn_margin),
						resources.getDimensionPixelSize(R.dimen.dialog_btn_margin), resources.getDimensionPixelSize(R.dimen.dialog_btn_margin)
						);
				LinearLayout.LayoutParams lp1_s = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, v.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1) );
				lp1_s.setMargins( 
						v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
						v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0 );
				LinearLayout.LayoutParams lp2_s = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, v.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1) );
				lp2_s.setMargins( 
						v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), (v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2), 
						v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0 );
				LinearLayout.LayoutParams lp3_s = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, v.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1) );
				lp3_s.setMargins( 
						v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), (0),
						v.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), 0 );
			
				((LinearLayout)dlg.findViewById(R.id.items_list_ll)).removeAllViews();
				Button vsep = new Button(v.getContext());
				vsep.setBackgroundColor(0x77AAAAAA  );
				((LinearLayout)dlg.findViewById(R.id.items_list_ll)).addView(vsep, lp1_s);

				long itemId;
				ContentValues p;
				// Each entry gives the row id and its ContentValues; the name is read under the
				// column key held in the tc_prsn_name string resource.
				for( Iterator<ProfileEntry> it = ScheduleDao.listPersons(v.getContext(), myDb).iterator(); it.hasNext() ; ) {	
					ProfileEntry entry = it.next(); 
					itemId = entry.id ;
					p = entry.values ;
					String s = p.getAsString(resources.getString(R.string.tc_prsn_name));
				    Button btn = new Button(v.getContext());
					Context context1 = dlg.getContext();
					// The Context-taking setTextAppearance is deprecated from API 23 (M), and the
					// single-argument form only exists from M on.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
					{
						btn.setTextAppearance(context1, R.style.dialog_menu_item_style );
					}
					else
					{
						btn.setTextAppearance( R.style.dialog_menu_item_style );
					}
					
					btn.setBackgroundResource(R.drawable.td_row_selector );
					btn.setTextColor(UiUtils.getThemeAttrColor(v.getContext(), R.attr.textWhiteColor));
					btn.setSingleLine();
					btn.setEllipsize(TruncateAt.END);
					btn.setMinHeight(resources.getDimensionPixelSize(R.dimen.appointment_item_btn_minHeight));
					btn.setPadding(
							resources.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), resources.getDimensionPixelSize(R.dimen.dialog_btn_padding), 
							resources.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), resources.getDimensionPixelSize(R.dimen.dialog_btn_padding)
							);

					btn.setText(s);
					btn.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight));
					btn.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_resources  , 0, 0, 0);		
					// The listener is built with this dialog, the shared receiver and this row's
					// id, and the receiver reads the chosen id from msg.obj.
					btn.setOnClickListener( new LongMessageClickListener( dlg, selectionReceiver, itemId ));
			        ((LinearLayout)dlg.findViewById(R.id.items_list_ll)).addView(btn, lp0_s);
					
					Button vseps = new Button(v.getContext());
					vseps.setBackgroundColor(0x77AAAAAA  );
					((LinearLayout)dlg.findViewById(R.id.items_list_ll)).addView(vseps, lp3_s);
				}			

				vsep = new Button(v.getContext());
				vsep.setBackgroundColor(0x77AAAAAA  );
				((LinearLayout)dlg.findViewById(R.id.items_list_ll)).addView(vsep, lp2_s);

			
				((ImageButton)dlg.findViewById(R.id.srvc_sel_dialog_cancel_btn)).setOnClickListener(new DialogDismissListener(dlg));
				
			}
		});
        
        PermissionHelper.requestMissingPermissions(this, 0);

	}

    @Override
    public void openOptionsMenu() {
        super.openOptionsMenu();
    }

    @SuppressLint("NewApi")
	void showAppOptionsDialog( Context context, Handler.Callback selectionReceiver ) {
        final Dialog dialog = new Dialog(context, R.style.notitle_dialog_style);
        dialog.setContentView(R.layout.app_options_dialog);
        dialog.setTitle( context.getString(R.string.app_options_label_text ));
        dialog.setCanceledOnTouchOutside(true);
        UiUtils.applyTitleStyle(dialog);
        
        dialog.setCancelable(true);

		// If the dialog has no platform title view, findViewById returns null and the resulting
		// exception is swallowed, leaving the dialog as it is.
		try {
			TextView tv = (TextView)( dialog.findViewById(android.R.id.title));
			tv.setVisibility(View.GONE);
		} catch(Exception e) {}

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Anchors the options dialog to the bottom edge of the screen.
		wlp.gravity = Gravity.BOTTOM;
		window.setAttributes(wlp);

		// All five ids must exist in app_options_dialog, or findViewById returns null and setting
		// the listener throws.
		int mIDs[] = {R.id.app_opt_settings, R.id.app_opt_newlist, R.id.app_opt_usage, R.id.app_opt_save2file, R.id.app_opt_zoom  };
		for( int i= 0; i<mIDs.length; i++) {
		
	        View bx = dialog.findViewById( mIDs[i]) ;
	        bx.setOnClickListener( new  DismissAndNotifyListener(  dialog , selectionReceiver ));
		}
		
        dialog.show();

        }

	public void showAppointmentSimpleMenuPopup(View parent)
	{
	}

	// cycles the scale divider 1.0 -> 1.5 -> 2.0 -> 1.0
	private void _do_Zoom() {
		// The divider defaults to 1.0 when unset. Example: a stored 1.5 becomes 2.0, is committed,
		// and the hours are redrawn at that scale. Any stored value other than 1.0, 1.5 or 2.0 is
		// written back unchanged. The exact float comparisons hold because all three values are
		// exact in binary.
		SharedPreferences sharedPref = getSharedPreferences(getPackageName(), 0);
		SharedPreferences.Editor shEditor = sharedPref.edit();
		float scaleDivider = sharedPref.getFloat(getString(R.string.shPref_scaleDivider), 1.0f ) ;
		if( scaleDivider == 1.0f )
			scaleDivider = 1.5f ;
		else
			if( scaleDivider == 1.5f )
				scaleDivider = 2f ;
			else
				if( scaleDivider == 2f )
					scaleDivider = 1.0f ;
		
		shEditor.putFloat(getString(R.string.shPref_scaleDivider), scaleDivider );
		shEditor.commit();
		HourButtons.reloadHours(
				activity, profileHelper, scheduleDb, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) 
				);
	}

	@SuppressLint("NewApi")
	public void showFreePlacePopup(View parent) {
	}
      
    /**
     * Only request code 3892 is handled. If any returned permission is not granted, a message is
     * shown and the screen finishes 4000 ms later. An empty permissions array leaves isCanceled
     * false and does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,  String permissions[], int[] grantResults) {
      if( requestCode == 3892) {
    	  boolean isCanceled = false;
          for(int i = 0; i < permissions.length; i++){
             if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
            	 isCanceled = true ;
             }
          }
          
	  if( isCanceled  ) {
		  UiUtils.showTimedMessage(activity, activity.getString(R.string.text_PermissionRequired) );
		  mainHandler.postDelayed(new ActivityFinisher( activity) , 4000) ;
      }
             
    }
      
    }

	/**
	 * The back key closes the screen after the default handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {                
			 // Default key handling runs first; back then also finishes the screen, and false is
			 // returned for every key.
			 super.onKeyDown(keyCode, event);

			if (keyCode == KeyEvent.KEYCODE_BACK) finish();
		
		    return false;
	}

	@Override
	public void onPause() {			
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(profileHelper != null)
			profileHelper.close() ;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
        // Each time the screen becomes visible, "alen" is reset to false and AlarmAudioService
        // releases its wake lock, before any theme restart.
        SharedPreferences sharedPref = getSharedPreferences( activity.getApplicationContext().getPackageName(), 0);
		SharedPreferences.Editor shEditor = sharedPref.edit();
		shEditor.putBoolean("alen", false );
		shEditor.commit();
		AlarmAudioService.releaseWakeLock(activity);

        // A theme changed elsewhere since onCreate cannot apply to the views already inflated, so
        // this instance finishes and a new one starts with a fade. The early return skips
        // refreshing the screen being closed.
        if(themeCode != UiUtils.getThemeIndex(getApplicationContext()) )
        {
    		finish() ;
            Intent i = new Intent(activity, activity.getClass()) ;
    		startActivity(i);

        	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        	return ;
        }

        // Theme indexes below 5 get the white menu icon; 5 and above get the dark one.
        if( UiUtils.getThemeIndex(activity) < 5 ) {
    		((ImageView) activity.findViewById(R.id.menu_btn)).setImageResource(R.drawable.ic_menu2_white);
        } else {
    		((ImageView) activity.findViewById(R.id.menu_btn)).setImageResource(R.drawable.ic_menu2_dark);
        }
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the hours always load
		// for the current day.
		HourButtons.reloadHours(activity, profileHelper, scheduleDb, refreshHandler, Calendar.getInstance().get(Calendar.DAY_OF_WEEK) );
        FooterBar.hideFooterBar(activity);
        refreshPersonButton();
		(findViewById(R.id.main_add_round_btn)).setVisibility(View.VISIBLE);

	}

	/**
	 * With at least one person, shows the chosen name and wraps the row height. With fewer than two persons, the row is collapsed to 1 px.
	 */
	public final void refreshPersonButton() {
		// The list is queried twice. With one person, the name is shown and the row set to wrap,
		// then collapsed to 1 px by the second check. With three, the row stays wrapped. With
		// none, the text is left untouched and the row collapsed.
		if( ScheduleDao.listPersons(activity, profileHelper).size() > 0) {
	        SharedPreferences sharedPref = getSharedPreferences(getPackageName(), 0);

	        long selPersonId = sharedPref.getLong("pid",  -1);
	        if(selPersonId ==-1)
	        	selPersonId = ScheduleDao.getDefaultPersonId(activity, profileHelper);

			((Button) findViewById(R.id.person_btn)).setText(
					ScheduleDao.getPersonValues(selPersonId, activity, profileHelper).getAsString(this.getString(R.string.tc_prsn_name))
					);
			
			findViewById( R.id.person_btn_ll ).getLayoutParams().height = LayoutParams.WRAP_CONTENT ;
		}
		
		if( ScheduleDao.listPersons(activity, profileHelper).size() < 2)
			findViewById( R.id.person_btn_ll ).getLayoutParams().height = 1 ;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {             

        super.onActivityResult(requestCode, resultCode, data);

		// The progress indicator is hidden on every returning result; a missing view is ignored by
		// the catch.
		try {
			findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE); 
		}
		catch(Exception e)
		{
			
		}
		
		// Restarts the screen when request 1375 returns with a different theme than the one
		// recorded in onCreate.
		if( ( requestCode == 1375 )
				&& ( themeCode != UiUtils.getThemeIndex(activity) )
						)
        {
    		activity.finish();
            // The restart starts a new instance of this same class, which repeats onCreate and
            // records the new theme index.
            Intent j = new Intent(activity, activity.getClass()) ;
    		activity.startActivity(j);
        	activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
	}
}
