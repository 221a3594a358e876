/*
 * Creates, seeds and upgrades the app's SQLite tables, and reads and writes its key/value
 * configuration table. createDatabase probes each table with a query and treats a thrown exception
 * as a missing table, which it then creates; the config, person and schedule tables are seeded
 * only at creation, while the station-profile table gets fixed-id rows inserted when new and
 * updated in place otherwise. The station ids produced by that block feed the schedule seed rows,
 * so the station block has to run before the schedule block. Every createDatabase call ends in
 * upgradeSchema, which adds missing columns and then moves the backup directory to the current
 * external files location and records that path. readConfigValue and writeConfigValue use a helper
 * owned by the caller, while loadConfigMap and relocateBackupDir open and close their own.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.provider.BaseColumns;

import app.radio.DatabaseWriter;
import gmin.app.radions.R;
import gmin.app.radions.weekplan.rmd.ServiceHpAv;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

/*
    On create/upgrade database.
 */
public class DbInitializer {

    /**
     * Used only by createDatabase, for resources, shared preferences, the audio service and file
     * paths; upgradeSchema and the static methods take their own Context argument instead.
     */
    public Context context;

    public DbInitializer(Context context) {
        this.context = context;
    }

    /**
     * Reads every row of the config table into a ContentValues keyed by parameter name, with each
     * value as a string. It opens its own DatabaseHelper and closes it before returning, so the
     * caller owns nothing afterwards. If the query throws, for example because the table does not
     * exist yet, the exception is swallowed and an empty map is returned; an empty table also
     * gives an empty map. A repeated name would overwrite the earlier entry, though createDatabase
     * makes the name column the primary key.
     */
    public static ContentValues loadConfigMap(Context context){
        ContentValues ret = new ContentValues();
        Cursor c = null;
        boolean dbquerysuccess = false;
        String tablename = context.getResources().getString(R.string.tbl_config);
        DatabaseHelper myDBHelper;
        myDBHelper = new DatabaseHelper(context);
        // Both columns are requested so that getColumnIndex below finds them; a column missing
        // from this list would give index -1 in the loop.
        final String[] columns =
                        {context.getString(R.string.tc_cfg_param_name),
                        context.getString(R.string.tc_cfg_param_value),
            };
        // A failure here leaves dbquerysuccess false and c null, so the loop below is skipped and
        // the method still reaches the close calls.
        try {
            c = myDBHelper.getWritableDatabase().query(tablename, columns,
                                            null,
                                                null,
                                                    null,
                                                    null,
                                                    null,
                                                    null);
            dbquerysuccess = true;
        } catch (Exception e) {
        }
        if (dbquerysuccess==true)
            if (c!=null)
                if(c.moveToFirst()){
                    // Column indices are looked up again for every row from the resource names;
                    // both names come from the same resources as the requested columns, so they
                    // match.
                    do {
                        // parameter name -> parameter value
                        ret.put(
                                c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name))),
                                c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)))
                                );
                    } while (c.moveToNext());
                }

        // The cursor is closed before the helper so that it is released while its database is
        // still open.
        if (c!=null)
            c.close();
        myDBHelper.close();
        return ret;

    }

    /**
     * Returns the value stored for one parameter name, or null when no row matches, the query
     * throws or the stored value is NULL. It runs on the caller's helper and leaves it open, so
     * the caller must close it; relocateBackupDir relies on this by using the same helper for its
     * update afterwards.
     */
    public static String readConfigValue(Context context, DatabaseHelper myDBHelper, String targetParamName) {
        String retString = null;
        ContentValues values = new ContentValues();
        String[] columns =
                new String[]{context.getString(R.string.tc_cfg_param_name),
                        context.getString(R.string.tc_cfg_param_value),
                };
        // The name is bound through a selection argument, so it is matched as an exact value and
        // needs no quoting.
        String WHERE = context.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] args = {targetParamName};
        Cursor c = null;
        String tablename = context.getString(R.string.tbl_config);
        try {
            c = myDBHelper.getWritableDatabase().query(tablename, columns,
                    WHERE,
                    args,
                    null,
                    null,
                    null, null);
        } catch (Exception e) {
        }

        // Only the first matching row is read; the name column is the primary key of the created
        // config table, so at most one row can match.
        try {

            if (c != null) {
                if (c.moveToFirst()) {
                    retString = c.getString(c.getColumnIndex(context.getString(R.string.tc_cfg_param_value)));
                }
            }
        } catch (Exception e) {
        }
        // The cursor is closed on every path; the helper is not, because it belongs to the caller.
        if (c!=null)
            c.close();


        return retString;
    }

    /**
     * Moves a file or a directory tree by renaming each regular file to the same relative path
     * under newLocation, and deletes each source directory after all its children have been moved.
     * Any failed delete, mkdirs or rename throws a RuntimeException, which stops the walk and
     * leaves files already moved in their new place. Example: moving a holding x.txt and b/y.txt
     * to c renames them to c/x.txt and c/b/y.txt, then deletes a/b and finally a. An empty source
     * directory is deleted without its counterpart being created.
     */
    public static void moveRecursively(File oldLocation, File newLocation) {
        if (oldLocation.isDirectory()) {
            // Children are handled depth first, so by the time the loop ends the directory holds
            // nothing that was listed.
            for (File each : oldLocation.listFiles()) {
                moveRecursively(each, new File(newLocation, each.getName()));
            }
            // The directory must be empty here because File.delete fails on a non-empty directory;
            // that holds once every child has been moved.
            if (!oldLocation.delete())
                throw new RuntimeException();
            return;
        }

        // Target parents are created on demand, since renameTo does not create missing directories
        // and would otherwise fail.
        if (!newLocation.getParentFile().exists()) {
            if (!newLocation.getParentFile().mkdirs())
                throw new RuntimeException();

        }

        // renameTo reports failure by returning false rather than by throwing, so the result is
        // checked; it can fail, for example, when the target lies on another file system.
        if (!oldLocation.renameTo(newLocation)) {
            throw new RuntimeException();
        }
    }

    /**
     * Overwrites the value of an existing config row found by name; it never inserts, so a name
     * with no row stays absent and the update changes zero rows. The value is built by string
     * concatenation, so a null newvalue is stored as the text "null". It uses the caller's helper
     * and leaves it open.
     */
    public static void writeConfigValue(Context context, DatabaseHelper myDBHelper, String paramname, String newvalue) {
        ContentValues values = new ContentValues();
        String[] args = new String[]{
                paramname,
        }
                ;
        // The name is bound as an argument, matching the config row exactly as readConfigValue
        // does.
        String WHERE = context.getString(R.string.tc_cfg_param_name) + " = ?";

        String tablename = context.getString(R.string.tbl_config);

        values.clear();
        values.put(context.getString(R.string.tc_cfg_param_value),
                "" + newvalue);

        // update returns how many rows changed, 1 or 0 given the primary key on the name column.
        myDBHelper.getWritableDatabase().update(tablename, values, WHERE, args);


    }

    /**
     * Moves the backup directory from the path recorded in the config table to a fixed
     * subdirectory of the first external files directory, then records the new path. It opens and
     * closes its own helper. A failed move is printed and ignored and the new path is written
     * regardless; if the config row is absent, the update changes nothing and no row is created.
     */
    public static void relocateBackupDir(Context context) {

        DatabaseHelper myDBHelper;
        myDBHelper = new DatabaseHelper(context);
        ContentValues values = new ContentValues();
        String WHERE = context.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] args = {context.getString(R.string.appCfg_bcp_path)};
        String tablename = context.getResources().getString(R.string.tbl_config);

        String relocateFromPath = "";
        String relocateToPath = "";
        // Null when the backup-path row does not exist or the config table cannot be read; the
        // null check below then skips the move.
        relocateFromPath = readConfigValue(context, myDBHelper, context.getString(R.string.appCfg_bcp_path));


        // Index 0 of getExternalFilesDirs is the primary external storage location; the
        // subdirectory name comes from a string resource. createDatabase records the same
        // expression as the initial path, so on a fresh install the recorded path equals this one
        // and nothing is moved.
        relocateToPath = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(R.string.appSafSubDirName_prefix);
        // Paths are compared as exact strings. Without the config row there is nothing to move.
        if (relocateFromPath != null && !relocateFromPath.equals(relocateToPath)) {
            try {
                // Exceptions from the move, including the RuntimeException for a failed rename,
                // mkdirs or delete, are caught here so the config update below still runs.
                moveRecursively(
                        new File(relocateFromPath), new File(relocateToPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The name column is written with the same value the WHERE clause matches, so only the
        // value column actually changes.
        values.clear();
        values.put(context.getString(R.string.tc_cfg_param_name), context.getString(R.string.appCfg_bcp_path));
        values.put(context.getString(R.string.tc_cfg_param_value),
                relocateToPath);

        // Runs even when no move happened, for example when the paths were already equal, in which
        // case it rewrites the same value.
        int result = myDBHelper.getWritableDatabase().update(tablename, values, WHERE, args);


        // Releases the helper opened at the start; readConfigValue left it open so it could serve
        // this update.
        myDBHelper.close();
    }


    public final void addColumnIfMissing(DatabaseHelper myDBHelper,
                                    String tablename,
                                    String columname,
                                    String columntype,
                                    String default_init_value) {
        // an empty table_info result (no such table) adds nothing
        boolean exists = true;
        Cursor c = myDBHelper.getWritableDatabase().rawQuery("PRAGMA table_info(" + tablename + ")", null);
        if (c != null) {
            if (c.moveToFirst()) {
                // Once the table is known to have columns, the target counts as missing until a
                // row with its name is found.
                exists = false;
                do {
                    String currentColumn = c.getString(1);

                    // The loop stops at the first match; with no match it runs through every
                    // column and exists stays false.
                    if (currentColumn.equals(columname)) {
                        exists = true;
                        break;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        if (exists == false) {
            // Nothing here catches exceptions, so a failing ALTER TABLE propagates out of
            // upgradeSchema and createDatabase.
            myDBHelper.getWritableDatabase().execSQL("ALTER TABLE " + tablename + " ADD COLUMN " + columname + " " + columntype + " DEFAULT " + default_init_value);
        }

    }

    /**
     * Probes each table with a query and treats a thrown exception as a missing table, which it
     * then creates. The config, person, title-list and schedule tables are filled with defaults
     * only when just created; the station-profile table gets fixed-id rows inserted when just
     * created and updated in place otherwise. It ends with upgradeSchema, which runs on every
     * call. ret_success is set to true and not changed afterwards, so a call that completes
     * returns true and failures reach the caller only as exceptions that escape.
     */
    public boolean createDatabase() {

        Resources r = context.getApplicationContext().getResources();
        boolean ret_success = true;
        DatabaseHelper myDBHelper;
        myDBHelper = new DatabaseHelper(context);
        ContentValues values = new ContentValues();
        String tablename;
        String createtablesql;
        Cursor c = null;
        // Only _ID is selected; the probes need only to succeed or throw, not to read data.
        String[] columns = {
                BaseColumns._ID
        };
        // max1 is passed as the LIMIT of the probe queries, so each probe fetches at most one row.
        String max1 = "1";
        String sOrderBy = "";
        String sGroupBy = "";
        String sHaving = "";
        // An empty selection with no arguments makes each probe an unfiltered query on the table.
        String WHERE = "";
        String[] args = new String[]{
        };
        boolean dbquerysuccess = false;


        ////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////// TABLE CONFIG

        tablename = context.getResources().getString(R.string.tbl_config);

        try {
            String[] configColumns = new String[]{
                    context.getString(R.string.tc_cfg_param_name),
            };
            // The config probe selects the name column, since this table has no _ID column; a
            // thrown exception, such as for a missing table, leaves dbquerysuccess false.
            c = myDBHelper.getWritableDatabase().query(tablename, configColumns,
                    WHERE,
                    args,
                    sGroupBy,
                    sHaving,
                    sOrderBy, "");
            dbquerysuccess = true;
        } catch (Exception e) {
        }


        if (dbquerysuccess == false) {
            // The name column is the primary key, so each parameter name can occur once and a
            // second insert of the same name makes insertOrThrow throw.
            createtablesql = "CREATE TABLE " + tablename + "("
                    + r.getString(R.string.tc_cfg_param_name) + " TEXT PRIMARY KEY,"
                    + r.getString(R.string.tc_cfg_param_value) + " TEXT )";
            // All config seeding shares this one try block: the first exception, for example from
            // an insertOrThrow, skips every later insert and the preference write, and is
            // swallowed.
            try {
                myDBHelper.getWritableDatabase().execSQL(createtablesql);

                // Later setVersion calls overwrite this; the last one run in this method decides
                // the stored version.
                myDBHelper.getWritableDatabase().setVersion(1);
                myDBHelper.getWritableDatabase().setLocale(Locale.getDefault());
                values = new ContentValues();

                // This initial backup path is stored below and its directory created; it is built
                // exactly like the target in relocateBackupDir.
                String initial_bckupdir = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(R.string.appSafSubDirName_prefix);
                //init backup path


                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_bcp_path));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        initial_bckupdir);
                long id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);
                File dirfile = new File(initial_bckupdir);
                // A failed mkdirs returns false rather than throwing; the path is recorded in the
                // config table either way.
                if (!dirfile.isDirectory()) {
                    try {
                        dirfile.mkdirs();
                    } catch (Exception e) {

                    }

                }


                values.clear();
                // The run-state parameter starts as the text "1".
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_appRunState));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);


                // The seven restore-volume entries, for the music, ring, voice call, notification,
                // system, alarm and vibrate streams, each start at "-1".
                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolMusic));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolRing));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolVoiceCall));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);


                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolNotyfication));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);


                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolSystem));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolAlarm));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rstVolVibrate));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "-1");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                // Reminder tone name and tone URI both start as empty strings.
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rmdToneName));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rmdToneUriStr));
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                /*Init default remainder volume as 70% of media volume*/

                AudioManager audioManager = (AudioManager) (context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE));


                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rmdVolume));

                // The int cast truncates toward zero: a music maximum of 15 gives (int) 10.5 = 10,
                // a maximum of 7 gives (int) 4.9 = 4. The number is stored as text.
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "" +
                        (int) ((
                                (double) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) *
                                        0.7)));
                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);


                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_alertPeriodMs));
                // 15*1000 is stored as the text "15000".
                values.put(r.getString(R.string.tc_cfg_param_value),
                        ""+(15*1000));

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

                values.clear();
                values.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.shPref_lastAlertBeepMs));
                // This config entry starts as "0".
                values.put(r.getString(R.string.tc_cfg_param_value),
                        "0");

                id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);


                // The preference file is named after the package and opened in private mode;
                // commit writes synchronously, so the value is stored before seeding continues.
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor shPrEd = sharedPreferences.edit();
                // Written only when the config table is created, so it overwrites any earlier
                // rebootAutoConnect value only on that run.
                shPrEd.putInt(context.getString(R.string.shPref_rebootAutoConnect),0);
                shPrEd.commit();



            } catch (Exception e) {
            }


        }


        ////////////////////// TABLE STATION PROFILES
        tablename = r.getString(R.string.tbl_volprofile);

        // Reset before the probe because this flag also chooses insert or update for every station
        // row below.
        dbquerysuccess = false;
        try {
            c = myDBHelper.getWritableDatabase().query(tablename, columns,
                    WHERE,
                    args,
                    sGroupBy,
                    sHaving,
                    sOrderBy, max1);
            dbquerysuccess = true;
        } catch (Exception e) {

        }
        //if table doesnt exists
        if (dbquerysuccess == false) {
            // Column defaults apply to every column a seed row leaves out, such as type,
            // music-enabled flag, stream codec, bitrate and HLS, which no seed row sets.
            createtablesql = "CREATE TABLE " + tablename + "("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + r.getString(R.string.tc_vp_name) + " TEXT DEFAULT '',"
                    + r.getString(R.string.tc_vp_is_radio)   + " INTEGER DEFAULT 1,"
                    + r.getString(R.string.tc_vp_color_h)     + " INTEGER DEFAULT -16711681,"
                    + r.getString(R.string.tc_vp_color_s) + " INTEGER DEFAULT -16711681,"
                    + r.getString(R.string.tc_vp_color_b)    + " INTEGER DEFAULT -16731727,"
                    + r.getString(R.string.tc_vp_type) + " INTEGER DEFAULT 1, "
                    + r.getString(R.string.tc_vp_vol_music)     + " INTEGER DEFAULT 3,"
                    + r.getString(R.string.tc_vp_music_enabled)     + " INTEGER DEFAULT 1,"
                    + r.getString(R.string.tc_vp_stationuuid) + " TEXT DEFAULT '',"
                    + r.getString(R.string.tc_vp_stream_url) + " TEXT DEFAULT '',"
                    + r.getString(R.string.tc_vp_home_url) + " TEXT DEFAULT '',"
                    + r.getString(R.string.tc_vp_ico_url) + " TEXT DEFAULT '',"
                    + r.getString(R.string.tc_vp_stream_codec) + " TEXT DEFAULT '',"
                    + r.getString(R.string.tc_vp_stream_bitrate) + " INTEGER DEFAULT -1,"
                    + r.getString(R.string.tc_vp_stream_hls) + " INTEGER DEFAULT -1,"
                    + r.getString(R.string.tc_vp_is4audiovol)          + " INTEGER DEFAULT 0,"
                    + r.getString(R.string.tc_vp_defaultRadio)          + " INTEGER DEFAULT 0"
                    + " )";
            // A failed CREATE is swallowed here; the first insertOrThrow below would then throw,
            // and that exception is not caught in this method.
            try {
                myDBHelper.getWritableDatabase().execSQL(createtablesql);
            } catch (Exception e) {
            }



        }

        // Runs on every call; the person, title-list and schedule blocks set version 1 again when
        // they create their tables.
        myDBHelper.getWritableDatabase().setVersion(3);
        myDBHelper.getWritableDatabase().setLocale(Locale.getDefault());

        //default station profiles are inserted on a new table, refreshed otherwise
        values = new ContentValues();

        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Fallback used when getStreamMaxVolume throws; row 1's music volume is then (int) (7 *
        // 0.45F) = (int) 3.15 = 3.
        int maxStreamVolumeMUSIC = 7;

        // Each audio call is wrapped on its own so that a failure leaves the fallback in place and
        // does not stop initialization.
        try {
            maxStreamVolumeMUSIC    = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e){}
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);}
            catch (Exception e){}
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);}
            catch (Exception e){}
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);}
            catch (Exception e){}
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM );}
            catch (Exception e){}
        try {
            audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);}
            catch (Exception e){}

        //1
        values.clear();
        // Each station row carries an explicit _ID, so the same number serves as the key of a new
        // row and as the "_id = ?" match when the table already exists.
        values.put(BaseColumns._ID, 1);
        // Each writer helper stores a value in values and returns a column name, which the
        // surrounding put uses as the key of the next value; this chain covers the name, station
        // uuid, home URL, stream URL, icon URL and music volume.
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioNS, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "3a678190-738c-4a6d-b171-512aba7f1f53");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://nowyswiat.online",
                R.string.tc_vp_stream_url), "http://stream.open.fm/368");
        // With a music maximum of 15 the volume is (int) (15 * 0.45F) = (int) 6.75 = 6.
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://nowyswiat.online/wp-content/uploads/2019/03/cropped-nowyswiat_logo-32x32.png",
                R.string.tc_vp_vol_music), (int) (maxStreamVolumeMUSIC * 0.45F));

        long row1_default_id;
        // Insert path: the chained writers also add the default-station flag, 0 for this row, and
        // the three colour columns before the insert. Those values are put only inside this
        // branch, so an update on an existing table leaves a row's flag and colours as they were.
        if (dbquerysuccess == false) {
            // Each colour writer receives the column key returned by the call inside it; the
            // outermost call's result serves as the writable database for insertOrThrow.
            row1_default_id = DatabaseWriter.putIntAndOpenWritable(-16685427, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_vp_defaultRadio, values, 0,
                                            R.string.tc_vp_color_h),
                                    r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);


            // The new id of this first station row is stored as the boot station id, and only when
            // the station table was just created; later runs keep whatever preference is stored.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor shPrEd = sharedPreferences.edit();

            shPrEd.putLong(context.getString(R.string.shPref_bootRadioDbID),row1_default_id);
            shPrEd.commit();
        } else
            row1_default_id = myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "1"
            }) > 0 ? 1 : -1;

        //2
        values.clear();
        // Row 2 writes is4audiovol 0 in place of a music volume, and its insert chain sets the
        // default-station flag to 1, the only seed row to do so.
        values.put(BaseColumns._ID, 2);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_Radio357, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "3dd380f8-c162-44ef-8254-a455ddf03fe2");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://radio357.pl/",
                R.string.tc_vp_stream_url), "http://stream.rcs.revma.com/ye5kghkgcm0uv");
        // An empty icon URL is written, so an update also clears any icon URL stored for this row.
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "",
                R.string.tc_vp_is4audiovol), 0);

        // Used as the station id of schedule seed rows; after an update it is the fixed id, or -1
        // when that row is gone.
        long row2_tunaradio357_id;
        if (dbquerysuccess == false) {
            // On a new table this is the id returned by insertOrThrow, which equals the explicit
            // _ID of 2.
            row2_tunaradio357_id = DatabaseWriter.putIntAndOpenWritable(-11439872, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_vp_defaultRadio, values, 1,
                                            R.string.tc_vp_color_h),
                                    r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            row2_tunaradio357_id = myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "2"
            }) > 0 ? 2 : -1;

        //3
        values.clear();
        values.put(BaseColumns._ID, 3);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_Radio1, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "964558ba-0601-11e8-ae97-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.polskieradio.pl/7,Jedynka",
                R.string.tc_vp_stream_url), "http://stream3.polskieradio.pl:8900/;.mp3");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://moje.polskieradio.pl/_img/kanaly/pr1.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // Results are not kept for this row; only rows 1, 2 and 5 are referenced by the schedule
        // seed.
        if (dbquerysuccess == false) {
            // No default-station flag is put for this row, so a new row takes the column default
            // 0.
            DatabaseWriter.putIntAndOpenWritable(-11959279, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "3"
            });

        //4
        values.clear();
        values.put(BaseColumns._ID, 4);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_Radio2, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "47c7032c-05c3-11e9-a3cd-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.polskieradio.pl/8,Dwojka",
                R.string.tc_vp_stream_url), "http://stream3.polskieradio.pl:8952/;.mp3");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://moje.polskieradio.pl/_img/kanaly/pr2.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // Same pattern as row 3: a new table inserts with a fixed id, an existing one updates the
        // row of that id and leaves its colours and flag untouched.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-15629295, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "4"
            });

        //5
        values.clear();
        values.put(BaseColumns._ID, 5);
        // Unlike the other rows, the name chain returns the home URL key here, because the station
        // uuid depends on the API level and is written below.
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_Radio3, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_home_url),
                "https://www.polskieradio.pl/9,Trojka");

        String streamUrlKey;
        String streamUrl;
        // An SDK_INT below 22 selects a different station uuid and stream URL; both branches write
        // the same two columns and differ only in the values.
        if (Build.VERSION.SDK_INT<22) {
            streamUrlKey = ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_stationuuid, values,
                    "a2a01c36-0bfe-11e9-a80b-52543be04c81",
                    R.string.tc_vp_stream_url);
            streamUrl = "http://w.dktr.pl:8000/trojka3.ogg";
        } else {
            streamUrlKey = ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_stationuuid, values,
                    "6b17348a-05c3-11e9-a3cd-52543be04c81",
                    R.string.tc_vp_stream_url);
            streamUrl = "http://stream3.polskieradio.pl:8954/;.mp3";
        }
        // streamUrlKey is the stream URL column name returned after the uuid was put.
        values.put(streamUrlKey, streamUrl);

        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://moje.polskieradio.pl/_img/kanaly/pr3.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // After an update this is the fixed id, or -1 when that row is gone, as for row 2.
        long row5_trojka_id;
        if (dbquerysuccess == false) {
            row5_trojka_id = DatabaseWriter.putIntAndOpenWritable(-7312640, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            row5_trojka_id = myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "5"
            }) > 0 ? 5 : -1;

        //6
        values.clear();
        values.put(BaseColumns._ID, 6);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_Radio4, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "bd89329f-4e16-11e8-a4d1-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.polskieradio.pl/10,Czworka",
                R.string.tc_vp_stream_url), "http://stream3.polskieradio.pl:8906/;.mp3");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://moje.polskieradio.pl/_img/kanaly/pr4.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // Insert on a new table, update by id 6 otherwise; the update count is not kept.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-15629207, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "6"
            });


        //7
        values.clear();
        values.put(BaseColumns._ID, 7);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioRMF, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "399b7c2a-6680-11e8-b15b-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.rmf.fm",
                R.string.tc_vp_stream_url), "http://195.150.20.242:8000/rmf_fm");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://www.rmf.fm//inc/img/favicon/ms-icon-144x144.png?2",
                R.string.tc_vp_is4audiovol), 0);

        // Row 7 follows the same insert-or-update pattern; only its literal values and colour
        // differ.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-15631740, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "7"
            });

        //8
        values.clear();
        values.put(BaseColumns._ID, 8);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioRMFcl, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "960dc513-0601-11e8-ae97-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.rmfclassic.pl/",
                R.string.tc_vp_stream_url), "http://31.192.216.8/RMFCLASSIC48");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://api.my-radios.com/images/thumb.php?countryCode=PL&name=RMF_Classic.png&size=200",
                R.string.tc_vp_is4audiovol), 0);

        // Row 8 follows the same pattern as row 7.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-15636092, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "8"
            });

        //9
        values.clear();
        values.put(BaseColumns._ID, 9);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioTokFM, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "0f2c2b91-a0d2-11e8-a9f3-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.tok.fm",
                R.string.tc_vp_stream_url), "http://gdansk1-1.radio.pionier.net.pl:8000/pl/tuba10-1.mp3");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://bi.gazeta.pl/im/5/15028/m15028785,ZASLEPKA-TOK-FM.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // Row 9 follows the same pattern as row 7.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-15313007, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "9"
            });

        //10
        values.clear();
        values.put(BaseColumns._ID, 10);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioPR24, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "961a56e9-0601-11e8-ae97-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.polskieradio24.pl",
                R.string.tc_vp_stream_url), "http://stream3.polskieradio.pl:8080/;.mp3");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://static.prsa.pl/images/20363502-dee8-4661-b007-2f2935423b25.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // Row 10 follows the same pattern as row 7.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-13681777, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "10"
            });

        //11
        values.clear();
        values.put(BaseColumns._ID, 11);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioRDC, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "960f9400-0601-11e8-ae97-52543be04c81");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://www.rdc.pl",
                R.string.tc_vp_stream_url), "http://stream2.nadaje.com:11140/rdc");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_ico_url, values,
                "https://www.rdc.pl/wp-content/uploads/2015/03/logo_RDC_PR-600x400.jpg",
                R.string.tc_vp_is4audiovol), 0);

        // Row 11 follows the same pattern as row 7.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-12768878, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "11"
            });


        //12
        values.clear();
        values.put(BaseColumns._ID, 12);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioRockSerwisFM, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "bef586c2-8097-4e42-863b-8cb926b9d242");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://rockserwis.fm",
                R.string.tc_vp_stream_url), "http://radio.rockserwis.fm/live.aac");

        // No icon URL is written for rows 12 and 13: a new row gets the column default '' and an
        // update leaves any stored icon URL unchanged.
        values.put(r.getString(R.string.tc_vp_is4audiovol), 0);

        // Row 12 follows the same insert-or-update pattern as the rows above.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-11196014, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "12"
            });

        //13
        values.clear();
        values.put(BaseColumns._ID, 13);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_RadioDanielka, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_stationuuid),
                "83db7e3d-9d06-47a3-8c43-7d7591869df5");
        values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_vp_home_url, values,
                "https://radiodanielka.pl",
                R.string.tc_vp_stream_url), "http://s3.slotex.pl:7088/1");

        values.put(r.getString(R.string.tc_vp_is4audiovol), 0);

        // Row 13 follows the same pattern as row 12.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-10278260, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "13"
            });

        //100 and up: non-radio entries
        values.clear();
        values.put(BaseColumns._ID, 100);
        // These entries write is_radio 0 and take their stream and home URLs from string resources
        // rather than literals.
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_raportrosiaka, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_is_radio), 0);
        // The inner call writes is4audiovol 0 and returns the stream URL key, which receives the
        // url resource; the returned home URL key then receives the www resource.
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.url_rosiak, values,
                ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_vp_is4audiovol, values, 0,
                        R.string.tc_vp_stream_url),
                R.string.tc_vp_home_url), r.getString(R.string.www_rosiak));

        // Non-radio rows use the same insert-or-update choice as the stations, keyed by their ids
        // from 100 up.
        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-9035662, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "100"
            });

        //101
        values.clear();
        // Row 101 follows the same pattern as row 100.
        values.put(BaseColumns._ID, 101);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_zlotudrozda, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_is_radio), 0);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.url_drozd, values,
                ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_vp_is4audiovol, values, 0,
                        R.string.tc_vp_stream_url),
                R.string.tc_vp_home_url), r.getString(R.string.www_drozd));

        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-9035681, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "101"
            });


        //102
        values.clear();
        // Row 102 follows the same pattern as row 100.
        values.put(BaseColumns._ID, 102);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_k3bugalski, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_is_radio), 0);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.url_k3bulaski, values,
                ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_vp_is4audiovol, values, 0,
                        R.string.tc_vp_stream_url),
                R.string.tc_vp_home_url), r.getString(R.string.www_k3bulaski));

        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-9035705, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "102"
            });


        //103
        values.clear();
        // Row 103 follows the same pattern as row 100.
        values.put(BaseColumns._ID, 103);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_pname_popcast, values,
                r.getString(R.string.tc_vp_name), R.string.tc_vp_is_radio), 0);
        values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.url_popcast, values,
                ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_vp_is4audiovol, values, 0,
                        R.string.tc_vp_stream_url),
                R.string.tc_vp_home_url), r.getString(R.string.www_popcast));

        if (dbquerysuccess == false) {
            DatabaseWriter.putIntAndOpenWritable(-9035744, values,
                    IntContentWriter.putIntAndGetString(Color.BLACK, values,
                            IntContentWriter.putIntAndGetString(Color.BLACK, values,
                                    r.getString(R.string.tc_vp_color_h), r, R.string.tc_vp_color_s),
                            r, R.string.tc_vp_color_b),
                    myDBHelper).insertOrThrow(tablename, null, values);
        } else
            myDBHelper.getWritableDatabase().update(tablename, values, "_id = ?", new String[]{
                    "103"
            });


        ////////////////////// TABLE PERSON
        tablename = r.getString(R.string.tbl_person);
        // The CREATE statement is built before the probe and runs only if the probe throws.
        createtablesql = "CREATE TABLE " + tablename + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + r.getString(R.string.tc_prsn_name) + " TEXT DEFAULT '',"
                + r.getString(R.string.tc_prsn_isdefault) + " INTEGER DEFAULT 0"
                + " )";

        dbquerysuccess = false;
        try {
            c = myDBHelper.getWritableDatabase().query(tablename, columns,
                    WHERE,
                    args,
                    sGroupBy,
                    sHaving,
                    sOrderBy, max1);
            dbquerysuccess = true;
        } catch (Exception e) {

        }
        if (dbquerysuccess == false) {
            try {
                // A failed CREATE is swallowed, and the insertOrThrow calls below would then throw
                // out of this method.
                myDBHelper.getWritableDatabase().execSQL(createtablesql);
            } catch (Exception e) {
            }

            myDBHelper.getWritableDatabase().setVersion(1);
            myDBHelper.getWritableDatabase().setLocale(Locale.getDefault());
            values = new ContentValues();

            values.clear();
            // The first profile is given _id 1 explicitly, which matches the schedule table's
            // person_id default of 1, so seed schedule rows, which set no person id, belong to it.
            values.put(BaseColumns._ID, 1);
            values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_schProfile_Default, values,
                    r.getString(R.string.tc_prsn_name), R.string.tc_prsn_isdefault), 1);
            // insertOrThrow returns the row id, which is 1 here because of the explicit _ID.
            long personal_id = myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor shPrEd = sharedPreferences.edit();

            // The first profile's id is kept in the package preferences under the key "pid".
            shPrEd.putLong("pid",personal_id);
            shPrEd.commit();


            values.clear();
            // The second profile gets its id from AUTOINCREMENT and is written as not default.
            values.put(ResourceValueWriter.putStringResourceAndGetString(r, R.string.text_schProfile_Hollidays, values,
                    r.getString(R.string.tc_prsn_name), R.string.tc_prsn_isdefault), 0);
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);
        }


        ////////////////////// TABLE RADIO TITLE LIST
        tablename = r.getString(R.string.tbl_tlist);
        // The title-list table is created empty; no rows are seeded.
        createtablesql = "CREATE TABLE " + tablename + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + r.getString(R.string.tc_tlst_save_ts) + " INTEGER DEFAULT 0,"
                + r.getString(R.string.tc_tlst_text) + " TEXT DEFAULT '',"
                + r.getString(R.string.tc_rname_text) + " TEXT DEFAULT ''"
                + " )";
        dbquerysuccess = false;
        try {
            c = myDBHelper.getWritableDatabase().query(tablename, columns,
                    WHERE,
                    args,
                    sGroupBy,
                    sHaving,
                    sOrderBy, max1);
            dbquerysuccess = true;
        } catch (Exception e) {

        }
        // Only the table is created; the fresh ContentValues below is not filled in this block.
        if (dbquerysuccess == false) {
            try {
                myDBHelper.getWritableDatabase().execSQL(createtablesql);
            } catch (Exception e) {
            }

            myDBHelper.getWritableDatabase().setVersion(1);
            myDBHelper.getWritableDatabase().setLocale(Locale.getDefault());
            values = new ContentValues();
        }


        ////////////////////// TABLE SCHEDULE
        tablename = r.getString(R.string.tbl_schedule);
        // Column defaults cover every field the seed rows omit: reminder time, item URL (except
        // one row), audio flags, demo flag, radio-on flag and person id.
        createtablesql = "CREATE TABLE " + tablename + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + r.getString(R.string.tc_sch_profile_id) + " INTEGER DEFAULT -1,"
                + r.getString(R.string.tc_sch_hrmin) + " INTEGER DEFAULT 1215,"
                + r.getString(R.string.tc_sch_rmd_hrmin) + " INTEGER DEFAULT -1,"
                + r.getString(R.string.tc_sch_mon) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_tue) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_wed) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_thu) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_fri) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_sat) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_sun) + " INTEGER DEFAULT 1,"
                + r.getString(R.string.tc_sch_dur_mins) + " INTEGER DEFAULT 30,"
                + r.getString(R.string.tc_sch_name) + " TEXT DEFAULT '',"
                + r.getString(R.string.tc_sch_desc) + " TEXT DEFAULT '',"
                + r.getString(R.string.tc_sch_item_url) + " TEXT DEFAULT '',"
                + r.getString(R.string.tc_sch_is4audiovol)          + " INTEGER DEFAULT 0,"
                + r.getString(R.string.tc_sch_item_isdemo)          + " INTEGER DEFAULT 0,"
                + r.getString(R.string.tc_sch_turnRadioON) + " INTEGER DEFAULT 0,"
                + r.getString(R.string.tc_sch_audioVol) + " INTEGER DEFAULT 0,"
                + r.getString(R.string.tc_sch_audioVolEnabled) + " INTEGER DEFAULT 0,"
                + r.getString(R.string.tc_sch_person_id) + " INTEGER DEFAULT 1"
                + " )";

        dbquerysuccess = false;
        try {
            c = myDBHelper.getWritableDatabase().query(tablename, columns,
                    WHERE,
                    args,
                    sGroupBy,
                    sHaving,
                    sOrderBy, max1);
            dbquerysuccess = true;
        } catch (Exception e) {

        }
        // Seeding happens only for a new schedule table; the station ids used here were set by the
        // station block above, as insert ids or as update results.
        if (dbquerysuccess == false) {
            try {
                myDBHelper.getWritableDatabase().execSQL(createtablesql);
            } catch (Exception e) {
            }

            myDBHelper.getWritableDatabase().setVersion(1);
            myDBHelper.getWritableDatabase().setLocale(Locale.getDefault());
            values = new ContentValues();

            /**EXAMPLE SCHEDULE**/
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 16);
            cal.add(Calendar.MINUTE, 1);

            // Each seed row is built by one nested chain: the station id goes to the profile id
            // column, the two integers go to the combined writer with the time column key, the
            // first integer of putIntegerPair goes to the duration column, and its last argument
            // is the Monday flag.
            values.clear();
            // Each seed row references a station through row1_default_id, row2_tunaradio357_id or
            // row5_trojka_id, which hold the ids 1, 2 and 5 (-1 for a station row that is gone).
            ContentValuesHelper.putIntegerPair(180, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(6, 30, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 1);
            // Each of these puts writes one day flag inside the helper and the second from the key
            // it returns, giving Tuesday/Wednesday, Thursday/Friday and Saturday/Sunday; this row
            // runs Monday to Wednesday for 180 minutes.
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 1, R.string.tc_sch_wed), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_MarcinLukawski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Same days as the previous row, with a duration of 150.
            ContentValuesHelper.putIntegerPair(150, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(9, 30, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 1, R.string.tc_sch_wed), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_pname_Radio357));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Monday through Wednesday are 0 and Thursday is 1, so this row runs on Thursday only.
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(10, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            // The Thursday flag is the value written inside the helper call; Friday, returned as
            // the key, gets 0.
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 1, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_pname_Radio357));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Monday to Thursday are set, Friday to Sunday are not; duration 60.
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(12, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 1, R.string.tc_sch_wed), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 1, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_KubaStrzyczkowski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // First seed row tied to row1_default_id; only its Tuesday flag is 1.
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(19, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 1, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            // The name here is a literal, where the other rows take theirs from string resources.
            values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_sch_name, values,
                    "Wagle",
                    R.string.tc_sch_desc), "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // This row sets only the Wednesday flag.
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(14, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_JanChojnacki));
            // No description is put for this row, so the column default '' applies.
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Duration 240 on the row 1 station, with only the Thursday flag set.
            ContentValuesHelper.putIntegerPair(240, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(6, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 1, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_KKasia_GMarkowski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(14, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 1, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_ZbigniewZamachowski));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_MuzykaFilmowa));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // This row sets only Friday; the Friday flag is the value of the outer put in the
            // Thursday/Friday pair.
            ContentValuesHelper.putIntegerPair(240, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(6, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_WojciechMann));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Friday-only row on the row 2 station, duration 60.
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(12, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_MichalOlszanski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(180, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(16, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 1);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_KubaStrzyczkowski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // The Saturday flag is the value written inside the helper; Sunday gets 0.
            ContentValuesHelper.putIntegerPair(180, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(10, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 1, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_MarekNiedzwiecki));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // First of two rows tied to row5_trojka_id, with a duration of 45 and only Saturday
            // set.
            ContentValuesHelper.putIntegerPair(45, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(16, 10, values,
                            LongContentWriter.putLongAndGetString(row5_trojka_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 1, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_RyszardJazwinski));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_TrojkowoFilmowo));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(180, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(17, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 1, R.string.tc_sch_sun), 0);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_PiotrStelmach));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Duration 45 on the row 5 station; this row sets only Sunday, the value of the outer
            // put in the last pair.
            ContentValuesHelper.putIntegerPair(45, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(8, 10, values,
                            LongContentWriter.putLongAndGetString(row5_trojka_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_schItem_BedBreakfast));
            // The only seed row that sets an item URL: the helper writes an empty description and
            // returns the URL key, which takes a string resource.
            values.put(ResourceKeyStringWriter.putStringByResourceKeyAndGetString(r, R.string.tc_sch_desc, values,
                    "",
                    R.string.tc_sch_item_url), context.getString(R.string.text_schItem_BedBreakfast_www));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            // Rows from here to the end of the seed all set only the Sunday flag, each with its
            // own time pair, duration and station id.
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(11, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_WojciechMann));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(12, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_Patronautyka));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_PatrycjuszWyzga));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(14, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_MichalZakowski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(16, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_MarcinKydrynski));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_Siesta));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(17, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_ElizaMichalik));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_Wywiad));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(18, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_357Start));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_GorazdowskiFusiarz));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(19, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_MichalNogas));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_O_ksiazkach));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(60, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(20, 0, values,
                            LongContentWriter.putLongAndGetString(row1_default_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_AndrzejPoniedzielski));
            values.put(r.getString(R.string.tc_sch_desc),
                    "");
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            values.clear();
            ContentValuesHelper.putIntegerPair(120, values,
                    CombinedIntContentWriter.putCombinedIntAndGetString(21, 0, values,
                            LongContentWriter.putLongAndGetString(row2_tunaradio357_id, values,
                                    r.getString(R.string.tc_sch_profile_id), r, R.string.tc_sch_hrmin),
                            r, R.string.tc_sch_dur_mins),
                    r, R.string.tc_sch_mon, 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_tue, values, 0, R.string.tc_sch_wed), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_thu, values, 0, R.string.tc_sch_fri), 0);
            values.put(ResourceKeyIntegerWriter.putIntegerByResourceKeyAndGetString(r, R.string.tc_sch_sat, values, 0, R.string.tc_sch_sun), 1);
            values.put(r.getString(R.string.tc_sch_name),
                    context.getString(R.string.text_PiotrKaczkowski));
            values.put(r.getString(R.string.tc_sch_desc),
                    context.getString(R.string.text_Max357));
            myDBHelper.getWritableDatabase().insertOrThrow(tablename, null, values);

            //and set alarms
            ServiceHpAv.scheduleAlarms(context, false);
        }


        //update columns
        upgradeSchema(context, myDBHelper);

        // c holds the cursor from the last successful probe; it is closed before the helper it
        // came from.
        if (c!=null)
            c.close();
        // Closed after upgradeSchema used it; relocateBackupDir within upgradeSchema opened and
        // closed a helper of its own.
        myDBHelper.close();
        return ret_success;
    }



    /**
     * Adds each listed column only when its table lacks it, then relocates the backup directory.
     * It runs at the end of every createDatabase call; on tables just created from the current
     * statements every column already exists and nothing is altered, and for a table that does not
     * exist addColumnIfMissing adds nothing. Each default string is an SQL literal placed verbatim
     * after DEFAULT. Table and column names come from the context argument rather than the field.
     */
    public final void upgradeSchema(Context context, DatabaseHelper myDBHelper) {
        /*use when you for example update database structure and add a new column to a table*/

        //Add person id column to schedule table
        addColumnIfMissing(myDBHelper, context.getString(R.string.tbl_schedule),
                context.getString(R.string.tc_sch_person_id),
                "INTEGER",
                "1"
                );
        //event default duration
        addColumnIfMissing(myDBHelper, context.getString(R.string.tbl_schedule),
                context.getString(R.string.tc_sch_dur_mins),
                "INTEGER",
                "30"
        );
        //default station flag
        addColumnIfMissing(myDBHelper, context.getString(R.string.tbl_volprofile),
                context.getString(R.string.tc_vp_defaultRadio),
                "INTEGER",
                "0"
        );
        //event, turn radio on
        addColumnIfMissing(myDBHelper, context.getString(R.string.tbl_schedule),
                context.getString(R.string.tc_sch_turnRadioON),
                "INTEGER",
                "0"
        );

        //event, audible remainder volume
        addColumnIfMissing(myDBHelper, context.getString(R.string.tbl_schedule),
                context.getString(R.string.tc_sch_audioVol),
                "INTEGER",
                "0"
        );

        //event, audible remainder enabled
        addColumnIfMissing(myDBHelper, context.getString(R.string.tbl_schedule),
                context.getString(R.string.tc_sch_audioVolEnabled),
                "INTEGER",
                "0"
        );


        // Runs on every createDatabase call; when the recorded path already equals the current
        // target, no files are moved and only the config value is rewritten.
        relocateBackupDir(context);
    }

}
