/*
 * Shows a confirmation dialog for restoring the backup whose Uri arrives as the intent data, then
 * runs the restore off the UI thread. onCreate resolves a display name for that Uri through
 * readColumn, falling back to a string resource, and shows it. The OK button starts an ImportTask,
 * and the cancel button just finishes. The task cancels alarms, restores through BackupManager
 * with the shared dbHelper, re-arms alarms and closes the helper. Its loaded flag then decides
 * which follow-up runnable onPostExecute posts.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.ServiceHpAv;

import app.data.BackupManager;
import app.data.DatabaseHelper;
import app.data.UiUtils;

/** Dialog that imports a backup file passed in the intent data. */
public class ActBcpReader extends Activity {
	
	public Activity activity = this;
	public DatabaseHelper dbHelper = null;
	
	/**
	 * Set once in onCreate from the intent and read later by ImportTask as the restore source.
	 */
	public Uri dataUri = null;

	public ImportTask importTask = null;
	
	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
        super.onCreate (savedInstanceState);

        UiUtils.applyDialogTheme(activity);
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setContentView( R.layout.act_bcp_reader );

        ((View) findViewById( R.id.progress_spinner )).setVisibility( View.GONE );

        Intent intent = getIntent();
        dataUri = intent.getData();

		TextView tv = null;
		String fileName = "";

		// Without data the dialog stays up with the layout's default text, and neither button gets
		// a listener.
		if ( dataUri == null ) return;

		// readColumn returns "" rather than null on any failure, so isEmpty alone decides whether
		// the next source is tried.
		fileName = readColumn( dataUri, OpenableColumns.DISPLAY_NAME );
		if ( fileName.isEmpty() ) fileName = readColumn( dataUri, MediaStore.MediaColumns.DISPLAY_NAME );
		if ( fileName.isEmpty() ) fileName = readColumn( dataUri, MediaStore.MediaColumns.DISPLAY_NAME );
		if ( fileName.isEmpty() ) try {
			getContentResolver().getType( dataUri );
		}
		catch ( Exception e ){};
		if ( fileName.isEmpty() ) fileName = getString( R.string.text_UnknownFileType );

		if ( fileName == null ) return;

		// hide the part of the file name before the first 'bcp'
		if ( fileName.indexOf( "bcp" ) > 0 )
			fileName = fileName.substring( fileName.indexOf( "bcp" ) );

	    // Example of the trimming above: "my_bcp_week.db" becomes "bcp_week.db", while
	    // "bcp_week.db" stays whole because index 0 fails the > 0 test.
	    tv = (TextView) findViewById( R.id.msg_tv );
	    tv.setText(
	    			getString(R.string.text_ImportBackupFromC) + "\n" + fileName
	    		  );

	    // set 'ok' button listener
	    ((Button) findViewById( R.id.ok_btn )).setOnClickListener( new OnClickListener() {
	        public void onClick(View v) {
			    TextView tv;

			    tv = (TextView) findViewById( R.id.msg_tv );
				tv.setText( getString( R.string.text_loadingData_dots ) );

				((View) findViewById( R.id.progress_spinner )).setVisibility( View.VISIBLE );
				((Button) findViewById( R.id.ok_btn )).setEnabled( false );

				importTask = new ImportTask();
				importTask.execute();
			}
	    } );

	    // set 'cancel' button listener
	    ((Button) findViewById( R.id.cancel_btn )).setOnClickListener( new OnClickListener() {
	        public void onClick(View v) {
	        	finish();
			}
	    } );

	}

	public class ImportTask extends AsyncTask<Void, Void, Integer> {

		public final ActBcpReader outer = ActBcpReader.this;
		/**
		 * Set at the start of doInBackground, and used by onPostExecute to measure the 2000 ms
		 * minimum display time.
		 */
		public long startTime = 0;
		/**
		 * True only when restoreBackup reports success; it is written on the background thread and
		 * read in onPostExecute on the UI thread.
		 */
		public boolean loaded = false;

		@Override
		public Integer doInBackground ( Void... unused )
		{
			startTime = System.currentTimeMillis();

			// Created lazily on the first run; it is closed at the end of each run but the field
			// stays non-null.
			if ( dbHelper == null ) dbHelper = new DatabaseHelper( activity );

			Intent intent = new Intent();

			intent.putExtra( "at", new Integer( 0 ) );
			// Alarms are cancelled before the restore and armed after it, from the imported
			// data.
			ServiceHpAv.scheduleAlarms( getApplicationContext(), true );

			// import from the backup file
			loaded = BackupManager.restoreBackup(
													false,
													2,
													dataUri,
													activity,
													dbHelper
												);

			// re-schedule alarms after the import
			intent.setAction( "HAAO" );
			intent.putExtra( "at", new Integer( 0 ) );
			ServiceHpAv.scheduleAlarms( getApplicationContext(), false );
			
			dbHelper.close();
			
			// The result is constant; success travels through loaded instead.
			return 1;
		}

		@Override
		public void onPreExecute()
		{
 			((View) findViewById( R.id.progress_spinner )).setVisibility( View.VISIBLE );
		}

		@Override
		public void onPostExecute ( Integer result )
		{
			super.onPostExecute( result );

			if ( loaded )
			{
				new Handler().post( new ShowImportOkTask( this ) );
	
				// Example: an import taking 500 ms gives stop = 1500, so the wait is 1500 ms; one
				// taking 3000 ms gives stop = -1000, so the wait is 2000 ms.
				long stop = startTime + 2000 - System.currentTimeMillis();
				long wait = stop >= 0 ? stop : 2000;
	
				new Handler().postDelayed(  new StartMainTask( this ),  wait  );
			}
			else new Handler().post( new ShowUnknownFileTypeTask( this ) );
		}
	}
	
	/**
	 * Reads the named column from the first row only. Returns "" when the query gives no cursor,
	 * the value is null or the read throws, and always closes the cursor.
	 */
	public final String readColumn ( Uri uri, String columnName )
	{
		
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query( uri, new String[]{ columnName }, null, null, null );

		if ( c == null ) return "";

		// If the cursor has no rows, moveToFirst fails and getString below throws, and the catch
		// turns that into "".
		c.moveToFirst();

		String columnValue = "";
		try
		{
			columnValue = c.getString( c.getColumnIndexOrThrow( columnName ) );
		}
		catch ( Exception e ) {} // do nothing, the calling code tries all columns
		finally
		{
			c.close();
		}
		
		return columnValue == null ? "" : columnValue;
	}
}
