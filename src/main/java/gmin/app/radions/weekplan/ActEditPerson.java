/*
 * Dialog that creates or edits a person's name, selected by the long extra "pi", where -1 means a
 * new person. OK validates the name, then either updates the person row by _id or inserts it
 * through ScheduleDao. onStart reloads the stored name into the field each time the activity
 * becomes visible. Delete is hidden for new and default persons; otherwise it opens a confirm
 * dialog whose callback removes the person's schedules and row. OK, cancel and a confirmed delete
 * each set a result code and finish, and dbHelper is opened in onCreate and closed in onDestroy.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import gmin.app.radions.R;

import app.data.ConfirmDialogs;
import app.data.DatabaseHelper;
import app.data.ScheduleDao;
import app.data.UiUtils;

public class ActEditPerson extends Activity {

    public Activity activity = this;
    public DatabaseHelper dbHelper;

    private Handler handler = new Handler();

    // -1 means a new person
    public long personId = -1L;

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
        super.onCreate( savedInstanceState );

        UiUtils.applyDialogTheme(activity);
        requestWindowFeature( Window.FEATURE_NO_TITLE );

		setContentView( R.layout.act_edit_person );

        // Opened here, before onStart reads through it; released in onDestroy.
        dbHelper = new DatabaseHelper( activity );

		Intent intent = getIntent();
		personId = intent.getLongExtra(
				                        "pi",
										-1L
									  );

		// A new person has no row to delete, so the button is hidden.
		if ( personId == -1L )
				( (Button) findViewById( R.id.delete_btn ) ).setVisibility( View.GONE );

		// set 'ok' button listener
		( (Button) findViewById( R.id.ok_btn ) ).setOnClickListener( new View.OnClickListener()
		{
        	public void onClick ( View v )
        	{
        		String tbl = "";

				String name = ( (EditText) findViewById( R.id.name_et ) ).getText().toString();

				// On empty input a timed message is shown, built from the item-name label with its
				// ':' replaced by ' !', and the dialog stays open.
				if ( name == null || name.isEmpty() )
				{
					// notify missing data
					UiUtils.showTimedMessage(
											activity,
											activity.getString( R.string.text_itemName ).replace( ":", " !" )
											);

					return;
				}

				ContentValues cv = new ContentValues();

				cv.put(
						activity.getString( R.string.tc_prsn_name ), 
						( (EditText) findViewById( R.id.name_et ) ).getText().toString().trim()
					  );
				
				// An existing id updates that row matched on _id; otherwise ScheduleDao performs
				// the insert.
				if ( personId != -1L )
				{
							tbl = activity.getResources().getString( R.string.tbl_person );
							dbHelper.getWritableDatabase().update(
														tbl,
														cv,
														"_id = ?",
														new String[]{ "" + personId }
													);
				}
				else ScheduleDao.insertPerson( cv, activity, dbHelper ); 

				// The caller receives RESULT_OK only after a save.
				activity.setResult( Activity.RESULT_OK );
				activity.finish();
			}
		} );

		if ( personId != -1L )
		{
			// default person must _not_ be deleted
			ContentValues person =
					ScheduleDao.getPersonValues(
													personId,
													activity, dbHelper
												);

			// An empty ContentValues, meaning no row for this id, leaves def false so delete stays
			// available; an isdefault value of 1 hides the button.
			boolean def = false;
			if ( person.size() > 0 ) def = person
													.getAsInteger( getString( R.string.tc_prsn_isdefault ) )
													.intValue() == 1;
			if ( def )
			{
				( (Button) findViewById( R.id.delete_btn ) ).setVisibility( View.GONE );
			}
			else
			{
				// set 'delete' button listener
				( (Button) findViewById( R.id.delete_btn ) ).setOnClickListener( new View.OnClickListener() {
			        public void onClick(View v) {

			        	// will set this instance to be deleted upon confirmation
			        	ConfirmDialogs.showConfirmDelete(
															v,
															"?",
															deleteCallback,
															false
														);
			        }
			    } );
			}
		}

		// set 'cancel' button listener
		( (Button) findViewById( R.id.cancel_btn ) ).setOnClickListener( new View.OnClickListener() {
	        public void onClick( View v )
	        {
	        	activity.setResult( Activity.RESULT_CANCELED );
	        	activity.finish();
	        }
	    } );
	}

	public void onDestroy ()
	{
		if ( dbHelper != null )
				dbHelper.close();

		super.onDestroy();
	}

	public void onStart ()
	{
		super.onStart();

        // Runs on every start, so after the dialog returns to view the field is refilled from the
        // database, replacing any unsaved typing.
        if ( personId != -1L )
		{
				ContentValues person = ScheduleDao.getPersonValues(
																		personId, 
																		activity, dbHelper
																	);
				if ( person.size() > 0 )
					( (EditText) findViewById( R.id.name_et ) ).setText(
							person.getAsString( activity.getString( R.string.tc_prsn_name ) )
								);
		}
	}

	public static final int noResult = 0;

	/**
	 * Invoked by the confirm dialog. Only a message whose arg1 equals the OK button's id deletes
	 * anything; any other message returns false with no change.
	 */
	public Handler.Callback deleteCallback = new Handler.Callback() {
        public boolean handleMessage( Message message ) {
        	
        	// was called 'ok' - confirm button
        	if ( ! ( message.arg1 == R.id.ok_btn ) ) return false;

        	//will delete parent and all children

        	ScheduleDao.deleteSchedules(
												1,
												personId,
												activity, dbHelper
										);

        	ScheduleDao.deleteSchedules(
												1,
												personId,
												activity, dbHelper
										);

			// The person row itself is removed last, after the schedule deletions for the same
			// personId.
			dbHelper.getWritableDatabase().delete(
													activity.getResources().getString( R.string.tbl_person ),
													"_id = ?",
													new String[]{ "" + personId }
												);

        	activity.setResult( Activity.RESULT_OK );
			activity.finish();

			// Returns false on both paths; the caller learns the outcome from the result code and
			// the finish.
			return false;
        }

    };
}
