/*
 * Lets the user choose a colour as hue, saturation and brightness, and returns it to the caller.
 * The "ch", "cs" and "cb" intent extras (-1 when absent) seed three static fields.
 * ColorPickersView gets two callbacks: selectionSender pushes the static values into the view, and
 * selectionReceiver copies a selection from the view back into them. OK returns the view's current
 * selection under the same three extras with RESULT_OK; cancel returns RESULT_CANCELED. A
 * configuration change inflates the layout again for the current orientation and binds everything
 * anew.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import gmin.app.radions.R;

import app.data.DatabaseHelper;
import app.data.UiUtils;

public class  ColorPickerAct  extends Activity {
	/**
	 * Static, so the values outlast view rebuilds in onConfigurationChanged; each onCreate
	 * overwrites them from the intent.
	 */
	public static int pickedHue = -1 ;
	public static int pickedSaturation = -1 ;
	public static int pickedBrightness = -1 ;
	
	public Activity activity 	= this ;
    public DatabaseHelper profileHelper = null ;
    
    public Handler.Callback selectionReceiver = new Handler.Callback () {
		public boolean handleMessage( Message msg ) {
			// A non-null obj must carry "h", "s" and "b" as integers; a missing key gives a null
			// that fails when unboxed into the int fields.
			if( msg.obj == null)
				return false;

			ContentValues cv = (ContentValues) msg.obj;
			pickedHue = cv.getAsInteger("h"); 
			pickedSaturation = cv.getAsInteger("s"); 
			pickedBrightness = cv.getAsInteger("b"); 
			
			return false;
		}	};
	
    public Handler.Callback selectionSender = new Handler.Callback () {
		public boolean handleMessage( Message msg ) {
			ContentValues msgData = new ContentValues() ;
			// Packs the current static values, still -1 for any the caller left out, and hands
			// them to the view as its selection.
			msgData.put("h", new Integer(pickedHue) );
			msgData.put("s", new Integer(pickedSaturation) );
			msgData.put("b", new Integer(pickedBrightness) );
			ColorPickersView hcp = (ColorPickersView) findViewById( R.id.color_picker_v );
			hcp.setSelection( msgData );
			return false;
		}	};

	
	
	@Override
    public void onCreate(Bundle savedInstState) {
        super.onCreate(savedInstState);

        UiUtils.applyTheme(activity) ;

        // Orientation code 0 selects the _h layout; any other code selects the plain one.
        setContentView( UiUtils.getScreenOrientation(activity) == 0 
        		? R.layout.color_picker2_act_h  : R.layout.color_picker2_act  		);
        
        profileHelper = new DatabaseHelper(getApplicationContext()) ; 

        pickedHue = this.getIntent().getIntExtra("ch",  -1);
        pickedSaturation = this.getIntent().getIntExtra("cs",  -1);
        pickedBrightness = this.getIntent().getIntExtra("cb",  -1);
        
        bindPickerControls();

        }
    
    
    /**
     * Must run after every setContentView: re-inflation creates a new picker and new buttons with
     * no callbacks or listeners.
     */
    public final void bindPickerControls () {
		ColorPickersView picker = (ColorPickersView) findViewById(R.id.color_picker_v);
		picker.selectionCallback = selectionReceiver;
		picker.initCallback = selectionSender;
		// Reset on every bind, including after re-inflation.
		picker.layoutDone = false;
        findViewById(R.id.cancel_btn).setOnClickListener( null);
        findViewById(R.id.cancel_btn).setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
    			setResult(RESULT_CANCELED);
    			finish();
        	}
        });
        findViewById(R.id.ok_btn).setOnClickListener( null);
        findViewById(R.id.ok_btn).setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		// SAVE
        		
    			ColorPickersView hcp = (ColorPickersView) findViewById( R.id.color_picker_v );
    			// The result comes from the view's current selection, not from the static fields.
    			ContentValues cv = hcp.getCurrentSelection();
    			
    			Intent result = new Intent();
    			result.putExtra("ch",  cv.getAsInteger("h") );
    			result.putExtra("cs",  cv.getAsInteger("s") );
    			result.putExtra("cb",  cv.getAsInteger("b") );
    			activity.setResult(RESULT_OK, result );
    			finish();
        	}
        });
        	
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      // The new layout comes without listeners, so bindPickerControls runs again; the static
      // fields keep the picked colour for selectionSender to restore.
      setContentView( UiUtils.getScreenOrientation(activity) == 0 
      		? R.layout.color_picker2_act_h  : R.layout.color_picker2_act  		);
      bindPickerControls();
    }    
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {             
        super.onActivityResult(requestCode, resultCode, data);   	
	}
	
	@Override
	public void onPause() {			
		super.onPause();		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate.
		if(profileHelper != null)
			profileHelper.close() ;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {                
		return super.onKeyDown(keyCode, event);
	}

}
