/*
 * Shows the usage help screen with the dialog theme. The "md" intent extra picks what is shown: 0
 * reveals the main help section, while any other value leaves it hidden. The close button sets
 * RESULT_OK and finishes.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import gmin.app.radions.R;

import app.data.UiUtils;

public class ActUsageHelp extends Activity {

	public Activity activity = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        UiUtils.applyDialogTheme(activity);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView( R.layout.act_usage_help);
		
		findViewById(R.id.hlp_main_shl_ll).setVisibility(View.GONE);

		Intent ip = getIntent();
        // With no "md" extra, onCreate returns here, so the close button gets no listener.
        if( ip.getIntExtra("md",  -1)  == -1) {
        	return ;
        	}

        if( ip.getIntExtra("md",  -1)  == 0) {
        	findViewById(R.id.hlp_main_shl_ll).setVisibility(View.VISIBLE);
        	}

		findViewById(R.id.dlg_cancel_btn).setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				setResult(RESULT_OK);
				finish();
			}
		});	
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}


}
