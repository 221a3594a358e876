/*
 * Reads and writes the person, volprofile, schedule and tlist tables through static methods,
 * taking every table and column name from string resources. Lookups query by id or flag and copy
 * the row into ContentValues, while list methods wrap each row's id and values in a ProfileEntry.
 * Schedule methods combine a day-of-week flag column with a start time kept as hour*100+minute and
 * a duration in minutes. They use these to build day views, find the entry running now, or compute
 * a display range. getTlistEntries turns each tlist row into one tagged Base64 string, and
 * saveTlistEntries parses such tags back into an insert.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.radions.R;
import app.data.StringConcatenator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Holds no state, so every method works only from its arguments. Most methods use the caller's
 * DatabaseHelper and close only their own cursors. getDefaultVolProfileId and getCurrentSchedule
 * instead open and close a helper of their own.
 */
public class ScheduleDao {


    /**
     * @return tagged text entries of the tlist table, null if the table is empty
     */
    public static ArrayList<String> getTlistEntries(Context context, DatabaseHelper dbHelper) {

        // Rows are appended here in cursor order. The list is swapped for null when the first
        // query finds nothing.
        ArrayList<String> entries=new ArrayList<String>();

        String TEXT_TABLE_NAME=context.getResources().getString(R.string.tbl_tlist);
        String HEADER_NAME=context.getResources().getString(R.string.a5f);
        String[] columns={context.getResources().getString(R.string.tc_id)};
        // The first query reads only the id column. Each id is then read again in full by a second
        // query inside the loop.
        Cursor cur=dbHelper.getReadableDatabase().query(TEXT_TABLE_NAME,columns,null,null,null,null,null,null);
        String LT=context.getResources().getString(R.string.lt);
        String NLT=context.getResources().getString(R.string.nlt);
        String GT=context.getResources().getString(R.string.gt);
        String DR=context.getResources().getString(R.string.dr);
        String NDR=context.getResources().getString(R.string.ndr);
        // Built from three resources around HEADER_NAME. It is placed only in front of the first
        // entry's marker.
        String PRE_REC_TAG=context.getResources().getString(R.string.ltt)+HEADER_NAME+context.getResources().getString(R.string.nltt);

        if (cur != null && cur.moveToFirst() ) {
            int index=0;
            // only the first entry carries the header tag
            String prefix=PRE_REC_TAG;
            do{
                long id = cur.getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_id)));
                // For id 7 the first entry starts with PRE_REC_TAG, DR, "7", GT. Later entries
                // start with DR directly, because prefix is cleared at the end of each pass.
                String STRING_MARKER_1= prefix+DR+id+GT;
                // A new ContentValues is made for each row, so no value from an earlier row can
                // leak into this entry.
                ContentValues cv=new ContentValues();
                TEXT_TABLE_NAME=context.getResources().getString(R.string.tbl_tlist);
                columns=new String[]{"*"};
                String SELECTION=StringBuilderAppender.appendResourceString(context, R.string.tc_id, new StringBuilder(), " = ?");
                String SEL_ARGS[]={String.valueOf(id)};
                // Looks up the full row for this one id. It is read from the writable database,
                // unlike the outer query.
                Cursor ss=dbHelper.getWritableDatabase().query(TEXT_TABLE_NAME,columns,SELECTION,SEL_ARGS,null,null,null,null);
                if(ss!=null && ss.moveToFirst()) {
                    // The save timestamp is read as a long and later appended as decimal text
                    // before it is encoded.
                    cv.put(context.getResources().getString(R.string.tc_tlst_save_ts),ss.getLong(ss.getColumnIndex(context.getResources().getString(R.string.tc_tlst_save_ts))));
                    // The copy call stores tlst_text in cv first. The outer put then stores
                    // rname_text directly from the cursor.
                    cv.put(CursorStringCopy.copyStringColumn(context,R.string.tc_tlst_text,ss,cv,
                            context.getResources().getString(R.string.tc_tlst_text)).getString(R.string.tc_rname_text),
                            ss.getString(ss.getColumnIndex(context.getResources().getString(R.string.tc_rname_text))));
                }
                // The inner cursor is closed on every pass, before the next id is queried, so at
                // most one inner cursor is open at a time.
                if(ss!=null){ss.close(); ss=null;}
                // The innermost concat runs first, so the text is built in this order: the marker,
                // then field 0 (timestamp), field 1 (tlst_text) and field 2 (rname_text). Each
                // field is wrapped as LT n GT, then the Base64 of its text, then NLT n GT. NDR
                // closes the entry. saveTlistEntries reads these same 0, 1 and 2 tags.
                String entry=StringConcatenator.concat(StringConcatenator.concat(StringConcatenator.concat(StringConcatenator.concat(StringConcatenator.concat(new StringBuilder().append(STRING_MARKER_1)
                        .append(LT).append(0).append(GT)
                        .append(StringCodec.encodeBase64(new StringBuilder("")
                        .append(cv.getAsLong(context.getResources().getString(R.string.tc_tlst_save_ts))).toString())),
                        NLT, 0, GT), LT, 1, GT)
                        .append(StringCodec.encodeBase64(new StringBuilder("")
                        .append(cv.getAsString(context.getResources().getString(R.string.tc_tlst_text))).toString())),
                        NLT, 1, GT), LT, 2, GT)
                        .append(StringCodec.encodeBase64(new StringBuilder("")
                        .append(cv.getAsString(context.getResources().getString(R.string.tc_rname_text))).toString())),
                        NLT, 2, GT) + NDR;
                // index always equals the current size, so this behaves like an append and keeps
                // the cursor order.
                entries.add(index++,entry);
                prefix="";
            } while (cur.moveToNext());
        }
        else {
            // Callers must test for null here, not for an empty list.
            entries = null;
        }
        // The outer cursor is closed on both paths, including when the query returned a cursor
        // with no rows.
        if(cur!=null){cur.close();cur=null;}
        return entries;
    }

    /**
     * @param type 0 deletes by profile id, 1 deletes by person id
     */
    public static void deleteSchedules(int type, long id , Context context, DatabaseHelper dbHelper) {
        String TABLE_NAME = context.getResources().getString(R.string.tbl_schedule);
        String SELECTION;
        // type picks the column to match. Any value other than 0 or 1 returns without touching the
        // table.
        switch (type) {
            case 0:
                SELECTION = context.getResources().getString(R.string.tc_sch_profile_id) + " = ?";
                break;
            case 1:
                SELECTION = context.getResources().getString(R.string.tc_sch_person_id) + " = ?";
                break;
            default:
                return;
        }
        String SEL_ARGS[] = { String.valueOf(id) };
        // Removes every schedule row whose chosen column equals id. When no row matches, nothing
        // changes.
        dbHelper.getWritableDatabase().delete(TABLE_NAME,SELECTION,SEL_ARGS);
    }

    public static void deleteVolProfile(long id, Context context, DatabaseHelper dbHelper) {
        String TABLE_NAME = context.getResources().getString(R.string.tbl_volprofile);
        String SEL_ARGS[] = { String.valueOf(id) };
        // The schedules are removed first, through type 0 (profile id), and then the profile row
        // itself. This way no schedule is left holding the removed id. The row delete matches the
        // literal column _id rather than the tc_id resource.
        deleteSchedules(0, id, context, dbHelper);
        dbHelper.getWritableDatabase().delete(TABLE_NAME,"_id = ?",SEL_ARGS);
    }

    /**
     * @return -1 if no default person is found
     */
    public static long getDefaultPersonId(Context context, DatabaseHelper dbHelper) {
        // Stays -1 when no row has the default flag set.
        long profileId =-1;
        String TC_IS_DEFAULT = context.getResources().getString(R.string.tc_prsn_isdefault);
        String TC_ID = context.getResources().getString(R.string.tc_id);
        String TABLE_NAME = context.getResources().getString(R.string.tbl_person);
        String FROM_COLUMNS[] = { TC_ID,TC_IS_DEFAULT };
        String SELECTION = StringBuilderAppender.appendResourceString(context, R.string.tc_prsn_isdefault, new StringBuilder(), " = ?");
        String SEL_ARGS[] = { "1" };
        // Matches rows whose isdefault column equals 1. No sort order is given, so if several rows
        // are flagged, the first one the cursor returns wins.
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,SELECTION,SEL_ARGS, null,null,null,null);
        if(cur!=null && cur.moveToFirst()) {
            Long x = new Long(cur.getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_id))));
            profileId = x.longValue();
        }
        if(cur!=null){ cur.close(); cur = null; };
        return profileId;
    }

    /**
     * @return -1 if no default profile is found
     */
    public static long getDefaultVolProfileId(Context context) {
        long profileId=-1;
        String TABLE_NAME = context.getResources().getString(R.string.tbl_volprofile);
        String FROM_COLUMNS[] = { "*" };
        String SELECTION = StringBuilderAppender.appendResourceString(context, R.string.tc_vp_defaultRadio, new StringBuilder(), " = ?");
        String SEL_ARGS[] = { "1" };
        // Opens a helper of its own instead of taking one, and closes it after the cursor. This is
        // why listSchedulesForDay can call it with only a Context.
        DatabaseHelper dbHelper2 = new DatabaseHelper(context);
        Cursor cur = dbHelper2.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,SELECTION,SEL_ARGS, null,null,null,null);
        // Takes the id of the first row whose defaultRadio column equals 1. Any further flagged
        // rows are ignored.
        if(cur!=null && cur.moveToFirst()) {
            Long x = new Long(cur.getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_id))));
            profileId = x.longValue();
        }
        if(cur!=null){ cur.close(); cur = null; };
        dbHelper2.close(); dbHelper2=null;
        return profileId;
    }

    public static ContentValues getPersonValues(long id, Context context, DatabaseHelper dbHelper) {
        // Stays empty when no row has this id. Callers such as getCurrentSchedule rely on size()
        // to tell whether the row exists.
        ContentValues cv = new ContentValues();
        String TABLE_NAME = context.getResources().getString(R.string.tbl_person);
        String FROM_COLUMNS[] = { "*" };
        String SELECTION = StringBuilderAppender.appendResourceString(context, R.string.tc_id, new StringBuilder(), " = ?");
        String SEL_ARGS[] = { String.valueOf(id) };
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,SELECTION,SEL_ARGS, null,null,null,null);
        if(cur!=null && cur.moveToFirst()) {
            // The name is copied into cv by the copy call. The isdefault flag is then put as an
            // int.
            cv.put(CursorStringCopy.copyStringColumn(context,R.string.tc_prsn_name,cur,cv,
                    context.getResources().getString(R.string.tc_prsn_name)).getString(R.string.tc_prsn_isdefault),cur.
                    getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_prsn_isdefault))));
        }
        if(cur!=null){ cur.close(); cur = null; };
        return cv;
    }

    public static ContentValues getVolProfileValues(long id, Context context, DatabaseHelper dbHelper) {
        // Left empty when the id matches no row.
        ContentValues cv = new ContentValues();
        String TABLE_NAME = context.getResources().getString(R.string.tbl_volprofile);
        String FROM_COLUMNS[] = { "*" };
        String SELECTION = StringBuilderAppender.appendResourceString(context, R.string.tc_id, new StringBuilder(), " = ?");
        String SEL_ARGS[] = { String.valueOf(id) };
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,SELECTION,SEL_ARGS, null,null,null,null);
        // The innermost call copies the name column first. The chain then works outward through
        // is_radio, type, the colors, the music values, the station and stream columns, and
        // finally is4audiovol. The outermost put adds defaultRadio straight from the cursor. Each
        // copy call needs a matching getString link, so adding a column means adding both.
        if(cur!=null && cur.moveToFirst()) {
            // each copy call returns the resources, which give the key for the next column
            cv.put(CursorIntCopy.copyIntColumn(context,R.string.tc_vp_is4audiovol,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_stream_hls,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_stream_bitrate,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_vp_stream_codec,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_vp_ico_url,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_vp_home_url,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_vp_stream_url,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_vp_stationuuid,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_music_enabled,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_vol_music,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_color_b,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_color_s,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_color_h,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_type,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_vp_is_radio,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_vp_name,cur,cv,
                    context.getResources().getString(R.string.tc_vp_name)).getString(R.string.tc_vp_is_radio))
                    .getString(R.string.tc_vp_type)).getString(R.string.tc_vp_color_h))
                    .getString(R.string.tc_vp_color_s)).getString(R.string.tc_vp_color_b))
                    .getString(R.string.tc_vp_vol_music)).getString(R.string.tc_vp_music_enabled))
                    .getString(R.string.tc_vp_stationuuid)).getString(R.string.tc_vp_stream_url))
                    .getString(R.string.tc_vp_home_url)).getString(R.string.tc_vp_ico_url))
                    .getString(R.string.tc_vp_stream_codec)).getString(R.string.tc_vp_stream_bitrate))
                    .getString(R.string.tc_vp_stream_hls)).getString(R.string.tc_vp_is4audiovol))
                    .getString(R.string.tc_vp_defaultRadio),cur.
                    getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_vp_defaultRadio))));
        }
        if(cur!=null){ cur.close(); cur = null; };
        return cv;
    }

    /**
     * Get schedule values using schedule id
     *
     * @param id
     *            schedule id
     *
     * @return content-values object
     */
    public static ContentValues getScheduleValues(long id, Context context, DatabaseHelper dbHelper) {
        // Left empty when no schedule has this id.
        ContentValues cv = new ContentValues();
        String TABLE_NAME = context.getResources().getString(R.string.tbl_schedule);
        String FROM_COLUMNS[] = { "*" };
        String SELECTION = StringBuilderAppender.appendResourceString(context, R.string.tc_id, new StringBuilder(), " = ?");
        String SEL_ARGS[] = { String.valueOf(id) };
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,SELECTION,SEL_ARGS, null,null,null,null);
        if(cur!=null && cur.moveToFirst()) {
            // The profile id is stored as a long, directly from the cursor.
            cv.put(context.getResources().getString(R.string.tc_sch_profile_id),cur.
                    getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_profile_id))));
            // The chain starts at hrmin and continues through rmd_hrmin, the seven day flags from
            // mon to sun, then name, desc and is4audiovol. The outer put writes person_id as a
            // long.
            cv.put(CursorIntCopy.copyIntColumn(context,R.string.tc_sch_is4audiovol,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_sch_desc,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_sch_name,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_sun,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_sat,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_fri,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_thu,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_wed,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_tue,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_mon,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_rmd_hrmin,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_hrmin,cur,cv,
                    context.getResources().getString(R.string.tc_sch_hrmin)).getString(R.string.tc_sch_rmd_hrmin))
                    .getString(R.string.tc_sch_mon)).getString(R.string.tc_sch_tue)).getString(R.string.tc_sch_wed))
                    .getString(R.string.tc_sch_thu)).getString(R.string.tc_sch_fri)).getString(R.string.tc_sch_sat))
                    .getString(R.string.tc_sch_sun)).getString(R.string.tc_sch_name)).getString(R.string.tc_sch_desc))
                    .getString(R.string.tc_sch_is4audiovol)).getString(R.string.tc_sch_person_id),cur.
                    getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_person_id))));
            // A second chain copies dur_mins, item_url, item_isdemo, turnRadioON and audioVol. The
            // outer put writes audioVolEnabled as an int.
            cv.put(CursorIntCopy.copyIntColumn(context,R.string.tc_sch_audioVol,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_turnRadioON,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_item_isdemo,cur,cv,
            CursorStringCopy.copyStringColumn(context,R.string.tc_sch_item_url,cur,cv,
            CursorIntCopy.copyIntColumn(context,R.string.tc_sch_dur_mins,cur,cv,
                    context.getResources().getString(R.string.tc_sch_dur_mins)).getString(R.string.tc_sch_item_url))
                    .getString(R.string.tc_sch_item_isdemo)).getString(R.string.tc_sch_turnRadioON))
                    .getString(R.string.tc_sch_audioVol)).getString(R.string.tc_sch_audioVolEnabled),cur.
                    getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_audioVolEnabled))));
        }
        if(cur!=null){ cur.close(); cur = null; };
        return cv;
    }


    /**
     * Lists volume-profiles or radio-profiles, ordered by _id
     * @param is4audiovol 0 or 1 filters by that flag, any other value gets all profiles
     */
    public static ArrayList<ProfileEntry> listVolProfiles(int is4audiovol, Context context, DatabaseHelper dbHelper) {
        ArrayList<ProfileEntry> list = new ArrayList<ProfileEntry>();
        String TABLE_NAME = context.getResources().getString(R.string.tbl_volprofile);
        String FROM_COLUMNS[] = { "*" };
        String SELECTION;
        // The default argument -1 pairs with "_id <> ?". Any is4audiovol other than 0 or 1
        // therefore returns every row whose _id is not -1.
        String SEL_ARGS[] = { "-1" };
        // Only 0 and 1 filter on the is4audiovol column. The flag value then replaces the -1
        // argument.
        if(is4audiovol==1 || is4audiovol==0){
            SELECTION = StringBuilderAppender.appendResourceString(context, R.string.tc_vp_is4audiovol, new StringBuilder(), " = ?");
            SEL_ARGS[0]=String.valueOf(is4audiovol);
        }else{
            SELECTION = "_id <> ?";
        }
        // Rows come back sorted by _id, so the list keeps that order.
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,SELECTION,SEL_ARGS, null,null,"_id",null);
        if(cur!=null && cur.moveToFirst()) {
            int index =0;
            do{
                // The row id becomes the key of the ProfileEntry. It is not stored inside tmp.
                Long x = new Long(cur.getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                ContentValues tmp=new ContentValues();
                // Uses the same column chain as getVolProfileValues, but fills a fresh tmp for
                // each row.
                tmp.put(CursorIntCopy.copyIntColumn(context,R.string.tc_vp_is4audiovol,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_stream_hls,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_stream_bitrate,cur,tmp,
                CursorStringCopy.copyStringColumn(context,R.string.tc_vp_stream_codec,cur,tmp,
                CursorStringCopy.copyStringColumn(context,R.string.tc_vp_ico_url,cur,tmp,
                CursorStringCopy.copyStringColumn(context,R.string.tc_vp_home_url,cur,tmp,
                CursorStringCopy.copyStringColumn(context,R.string.tc_vp_stream_url,cur,tmp,
                CursorStringCopy.copyStringColumn(context,R.string.tc_vp_stationuuid,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_music_enabled,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_vol_music,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_color_b,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_color_s,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_color_h,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_type,cur,tmp,
                CursorIntCopy.copyIntColumn(context,R.string.tc_vp_is_radio,cur,tmp,
                CursorStringCopy.copyStringColumn(context,R.string.tc_vp_name,cur,tmp,
                        context.getResources().getString(R.string.tc_vp_name)).getString(R.string.tc_vp_is_radio))
                        .getString(R.string.tc_vp_type)).getString(R.string.tc_vp_color_h))
                        .getString(R.string.tc_vp_color_s)).getString(R.string.tc_vp_color_b))
                        .getString(R.string.tc_vp_vol_music)).getString(R.string.tc_vp_music_enabled))
                        .getString(R.string.tc_vp_stationuuid)).getString(R.string.tc_vp_stream_url))
                        .getString(R.string.tc_vp_home_url)).getString(R.string.tc_vp_ico_url))
                        .getString(R.string.tc_vp_stream_codec)).getString(R.string.tc_vp_stream_bitrate))
                        .getString(R.string.tc_vp_stream_hls)).getString(R.string.tc_vp_is4audiovol))
                        .getString(R.string.tc_vp_defaultRadio),
                        cur.getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_vp_defaultRadio))));
                ProfileEntry pe2=new ProfileEntry(x,tmp);
                list.add(index++,pe2);
            } while (cur.moveToNext());
        }
        if(cur!=null){ cur.close(); cur = null; };
        return list;
    }

    /**
     * @return list of persons
     */
    public static ArrayList<ProfileEntry> listPersons(Context context, DatabaseHelper dbHelper) {
        ArrayList<ProfileEntry> list = new ArrayList<ProfileEntry>();
        String TABLE_NAME = context.getResources().getString(R.string.tbl_person);
        String FROM_COLUMNS[] = { "*" };
        // Sorted on the column named by tc_id.
        String SORT_ORDER = context.getResources().getString(R.string.tc_id);
        // With no selection, every person row is returned. An empty table gives an empty list, not
        // null.
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,null,null, null,null,SORT_ORDER,null);
        if(cur!=null && cur.moveToFirst()) {
            int index=0;
            do {
                Long x = new Long(cur.getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                ContentValues tmp=new ContentValues();
                // Each row's name is copied first, then the isdefault flag is added as an int.
                tmp.put(CursorStringCopy.copyStringColumn(context,R.string.tc_prsn_name,cur,tmp,
                        context.getResources().getString(R.string.tc_prsn_name)).getString(R.string.tc_prsn_isdefault),
                        cur.getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_prsn_isdefault))));
                ProfileEntry pe2=new ProfileEntry(x,tmp);
                list.add(index++,pe2);
            } while(cur.moveToNext());
        }
        if(cur!=null){ cur.close(); cur = null; };
        return list;
    }


    /**
     * @param sunMonTueWedThuFriSat 1 to 7 => sunday to saturday
     * @param byHrMin sort by hrmin and add an end item per entry, else sort by rmd_hrmin
     * @return schedule entries of that day
     */
    public static ArrayList<ProfileEntry> listSchedulesForDay(Context context, DatabaseHelper dbHelper,
                                                              int sunMonTueWedThuFriSat, boolean byHrMin) {

        ArrayList<ProfileEntry> list=new ArrayList<ProfileEntry>();
        String TABLE_NAME=context.getString(R.string.tbl_schedule);
        // Only these six columns are read. Day flags and descriptive columns are not part of the
        // result.
        String FROM_COLUMNS[]={context.getString(R.string.tc_id), context.getString(R.string.tc_sch_profile_id),
                context.getString(R.string.tc_sch_hrmin),
                context.getString(R.string.tc_sch_rmd_hrmin), context.getString(R.string.tc_sch_person_id),
                context.getString(R.string.tc_sch_dur_mins)};
        // With the first argument "-1", rows whose rmd_hrmin is -1 are left out and the rest are
        // sorted by it. byHrMin switches both the filter and the sort to hrmin.
        String SELECTION = context.getString(R.string.tc_sch_rmd_hrmin)+" <> ?";
        String SORT_ORDER = context.getString(R.string.tc_sch_rmd_hrmin)+" ASC";
        if(byHrMin){
            SORT_ORDER = context.getString(R.string.tc_sch_hrmin)+" ASC";
            SELECTION = context.getString(R.string.tc_sch_hrmin)+" <> ?";
        }
        // The day condition follows this AND. Cases 1 to 7 pick the sun to sat flag column, in
        // that order.
        SELECTION = SELECTION + " AND ";
        switch(sunMonTueWedThuFriSat){
            default:break;
            case 1: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_sun)).append(" = ?").toString();
                break;
            case 2: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_mon)).append(" = ?").toString();
                break;
            case 3: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_tue)).append(" = ?").toString();
                break;
            case 4: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_wed)).append(" = ?").toString();
                break;
            case 5: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_thu)).append(" = ?").toString();
                break;
            case 6: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_fri)).append(" = ?").toString();
                break;
            case 7: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_sat)).append(" = ?").toString();
                break;
        }
        // The first argument drops the -1 times. The second requires the chosen day's flag to
        // equal 1.
        String SEL_ARGS[]={"-1","1"/*dayname*/};
        // Read once before the loop. It becomes the profile id of every end item, and when it is
        // -1 no end items are added at all.
        long idAVI=getDefaultVolProfileId(context);
        Calendar cal=Calendar.getInstance();
        // Seconds are zeroed once. Hour and minute are set again for every row before the duration
        // is added.
        cal.set(Calendar.SECOND,0);
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,
                FROM_COLUMNS,	SELECTION, SEL_ARGS,null, null,SORT_ORDER,null);
        if(cur!=null && cur.moveToFirst() ) {
            int index=0;
            do{
                Long x=new Long(cur.getLong(cur.getColumnIndex(context.getString(R.string.tc_id))));
                int hrmin=cur.getInt(cur.getColumnIndex(context.getString(R.string.tc_sch_hrmin)));
                int[] hm=TimeFormat.splitTime(hrmin);
                cal.set(Calendar.HOUR_OF_DAY,hm[0]);
                cal.set(Calendar.MINUTE, hm[1]);
                // Adding minutes through Calendar carries into hours and days. For example, 8:30
                // plus 45 gives 9:15, and 23:30 plus 60 gives 0:30.
                cal.add(Calendar.MINUTE, cur.getInt(cur.getColumnIndex(context.getString(R.string.tc_sch_dur_mins))));
                // Converts back to hour*100+minute, so the two examples give 915 and 30.
                int hrminTo=cal.get(Calendar.HOUR_OF_DAY)*100+cal.get(Calendar.MINUTE);
                ContentValues tmp=new ContentValues();
                tmp.put(context.getString(R.string.tc_sch_profile_id),cur.getLong(cur.getColumnIndex(context.getString(R.string.tc_sch_profile_id))));
                tmp.put(context.getString(R.string.tc_sch_hrmin),hrmin);
                tmp.put(context.getString(R.string.tc_sch_rmd_hrmin),cur.getInt(cur.getColumnIndex(context.getString(R.string.tc_sch_rmd_hrmin))));
                tmp.put(context.getString(R.string.tc_sch_person_id),cur.getLong(cur.getColumnIndex(context.getString(R.string.tc_sch_person_id))));
                tmp.put(context.getString(R.string.tc_sch_dur_mins),cur.getInt(cur.getColumnIndex(context.getString(R.string.tc_sch_dur_mins))));
                // "ee" false marks a real schedule row. Only the end items added below carry true.
                tmp.put("ee", new Boolean(false));//not end item
                ProfileEntry pe2=new ProfileEntry(x,tmp);
                list.add(index++,pe2);
                // When byHrMin is set and a default profile exists, each row is followed directly
                // by an end item. The end item shares the row's id x, so the list holds two
                // entries per schedule.
                if(byHrMin && idAVI!=-1){
                    ContentValues tpy=new ContentValues();
                    tpy.put(context.getString(R.string.tc_sch_profile_id),new Long(idAVI));
                    tpy.put(context.getString(R.string.tc_sch_hrmin),hrminTo);
                    // The end item gets rmd_hrmin -1 and a duration of 0. It starts at the row's
                    // computed end time, hrminTo.
                    tpy.put(context.getString(R.string.tc_sch_rmd_hrmin),-1);
                    tpy.put(context.getString(R.string.tc_sch_person_id),cur.getLong(cur.getColumnIndex(context.getString(R.string.tc_sch_person_id))));
                    tpy.put(context.getString(R.string.tc_sch_dur_mins),new Integer(0));
                    tpy.put("ee", new Boolean(true));//end item
                    ProfileEntry pe3=new ProfileEntry(x,tpy);
                    list.add(index++,pe3);
                }
            } while(cur.moveToNext());
        }
        if(cur!=null){ cur.close(); cur = null; }
        return list;
    }



    /**
     * @return "pid" and "sid" of the schedule running now, -1 if none
     */
    public static ContentValues getCurrentSchedule(Context context) {
        // Always returns both "pid" and "sid". Each stays -1 when nothing is running or the query
        // fails.
        ContentValues result=new ContentValues();
        long sid=-1,pid=-1;
        // Uses a helper of its own. It is closed on the early-return path and again at the end.
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        Calendar cal=Calendar.getInstance();
        String TABLE_NAME=context.getString(R.string.tbl_schedule);
        String FROM_COLUMNS[]={context.getString(R.string.tc_id), context.getString(R.string.tc_sch_profile_id),
                context.getString(R.string.tc_sch_hrmin),
                context.getString(R.string.tc_sch_dur_mins)};
        // Only rows whose start is above 0 (0:00) are read, sorted by start time, so the earliest
        // matching entry is checked first.
        String SELECTION = context.getString(R.string.tc_sch_hrmin)+" > ?";
        String SORT_ORDER = context.getString(R.string.tc_sch_hrmin)+" ASC";
        SELECTION = SELECTION + " AND ";
        // Calendar numbers SUNDAY as 1 through SATURDAY as 7, which matches the case order of the
        // column switch.
        int sunMonTueWedThuFriSat=cal.get(Calendar.DAY_OF_WEEK);
        switch(sunMonTueWedThuFriSat){
            default:break;
            case 1: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_sun)).append(" = ?").toString();
                break;
            case 2: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_mon)).append(" = ?").toString();
                break;
            case 3: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_tue)).append(" = ?").toString();
                break;
            case 4: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_wed)).append(" = ?").toString();
                break;
            case 5: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_thu)).append(" = ?").toString();
                break;
            case 6: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_fri)).append(" = ?").toString();
                break;
            case 7: SELECTION = new StringBuilder(SELECTION).append(context.getString(R.string.tc_sch_sat)).append(" = ?").toString();
                break;
        }
        String SEL_ARGS[]={"0"/*0:00*/, "1"/*dayname*/};
        Cursor cur2;
        // If the query throws, the helper is closed and the -1 pair is returned at once.
        try{
            cur2 = dbHelper.getWritableDatabase().query(TABLE_NAME,
                    FROM_COLUMNS,	SELECTION, SEL_ARGS,null, null,SORT_ORDER,null);
        } catch (Exception e) {
            dbHelper.close();
            result.put("pid",pid);
            result.put("sid",sid);
            return result;
        }
        // Seconds are zeroed once. Each row then sets only the hour and minute on the same
        // calendar.
        cal.set(Calendar.SECOND,0);
        if(cur2!=null && cur2.moveToFirst() ) {
            do{
                Long x=new Long(cur2.getLong(cur2.getColumnIndex(context.getString(R.string.tc_id))));
                ContentValues tmp=new ContentValues();
                tmp.put(context.getString(R.string.tc_sch_profile_id),cur2.getLong(cur2.getColumnIndex(context.getString(R.string.tc_sch_profile_id))));
                tmp.put(context.getString(R.string.tc_sch_hrmin),cur2.getInt(cur2.getColumnIndex(context.getString(R.string.tc_sch_hrmin))));
                tmp.put(context.getString(R.string.tc_sch_dur_mins), cur2.getInt(cur2.getColumnIndex(context.getString(R.string.tc_sch_dur_mins))));
                int[] hm=TimeFormat.splitTime(cur2.getInt(cur2.getColumnIndex(context.getString(R.string.tc_sch_hrmin))));
                cal.set(Calendar.HOUR_OF_DAY,hm[0]);
                cal.set(Calendar.MINUTE, hm[1]);
                long timeFrom=cal.getTimeInMillis();
                // The end of the window is the start plus dur_mins, which can fall on the next day;
                // cal itself stays on today for the later entries.
                long timeTo=timeFrom+cur2.getInt(cur2.getColumnIndex(context.getString(R.string.tc_sch_dur_mins)))*60000L;
                long milliSeconds=System.currentTimeMillis();
                // The window includes its start and excludes its end. A start of 800 with 30
                // minutes stops matching once 30*60000 ms have passed since 8:00.
                if(milliSeconds>=timeFrom && milliSeconds<timeTo){
                    // A match counts only if its profile row still exists (non-empty values).
                    // Otherwise the search goes on with later rows.
                    ContentValues zz = getVolProfileValues(cur2.getLong(cur2.getColumnIndex(context.getString(R.string.tc_sch_profile_id))), context, dbHelper);
                    if(zz.size()>0){
                    // The first valid match in start-time order wins, and the loop stops here.
                    sid = x;
                    pid = cur2.getLong(cur2.getColumnIndex(context.getString(R.string.tc_sch_profile_id)));
                    break;
                    }
                }
            } while(cur2.moveToNext());
        }
        if(cur2!=null){ cur2.close(); cur2=null;}
        dbHelper.close(); dbHelper=null;
        result.put("pid",pid);
        result.put("sid",sid);
        return result;
    }


	/**
	 * @return map of profile id to station uuid
	 */
    public static HashMap<Long, String> getStationUuidMap(Context context, DatabaseHelper dbHelper) {
        // The HashMap does not keep the _id order of the query.
        HashMap<Long, String> hm = new HashMap<Long, String>();
        String TABLE_NAME=context.getResources().getString(R.string.tbl_volprofile);
        String FROM_COLUMNS[]={context.getString(R.string.tc_id),context.getString(R.string.tc_vp_stationuuid)};
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME,FROM_COLUMNS,null,null, null,null,"_id",null);
        if(cur!=null && cur.moveToFirst() ) {
            do{
                Long x=new Long(cur.getLong(cur.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                // The uuid comes from Cursor.getString, so a NULL column is stored as a null value
                // under that id.
                hm.put(x, cur.getString(cur.getColumnIndex(context.getResources().getString(R.string.tc_vp_stationuuid))));
            } while(cur.moveToNext());
        }
        if(cur!=null){ cur.close(); cur = null; }
        return hm;
    }


    /**
     * Works out a display range for schedules whose is4audiovol is 0 and whose person_id equals
     * the given id. fhm and thm are returned as hour*100+minute, and tsm is the step in minutes.
     */
    public static ContentValues getScheduleTimeRange(long masterversionId, Context context, DatabaseHelper dbHelper) {
        ContentValues cv = new ContentValues();
        String TABLE_NAME=context.getResources().getString(R.string.tbl_schedule);
        String FROM_COLUMNS[]={context.getString(R.string.tc_sch_hrmin), context.getString(R.string.tc_sch_dur_mins)};
        String SELECTION = context.getString(R.string.tc_sch_is4audiovol)+" = ? AND "
                +context.getString(R.string.tc_sch_person_id)+" = ?";
        String SEL_ARGS[]={"0", String.valueOf(masterversionId)};
        String SORT_ORDER = context.getString(R.string.tc_sch_hrmin)+ " ASC, "+context.getString(R.string.tc_sch_dur_mins)+" DESC";
        Cursor cur = dbHelper.getWritableDatabase().query(TABLE_NAME, FROM_COLUMNS,	SELECTION, SEL_ARGS,null, null,SORT_ORDER,null);
        // 2400 and 0 act as starting bounds, so the first matching row replaces both.
        cv.put("fhm", 2400); //the start time to display
        cv.put("thm", 0); //the end time to display
        cv.put("tsm", 60);//space between the displayed times
        int size;
        // size starts at 60, so only durations below 60 can lower it.
        if(cur!=null && cur.moveToFirst() ) {
            size=60;
            do{
                //FIND THE START-TIME
                int A =cv.getAsInteger("fhm");
                // B is this row's start. fhm keeps the smallest start seen so far.
                int B = cur.getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_hrmin)));
                if(A>B){
                    cv.put("fhm",B);
                }
                //FIND THE END-TIME
                int C = cv.getAsInteger("thm");
                // The end is the start plus the duration in minutes, kept as hour*100+minute. For
                // example, 845 with 30 minutes gives 915.
                int D = B/100*60 + B%100 +
                cur.getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_dur_mins)));
                D = D/60*100 + D%60;
                if(C<D){
                    cv.put("thm",D);
                }
                //FIND THE SHORTEST DURATION
                if(size>cur.getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_dur_mins)))){
                    size=cur.getInt(cur.getColumnIndex(context.getResources().getString(R.string.tc_sch_dur_mins)));
                }
            } while(cur.moveToNext());
        }else {
            size=60;
        }
        if(cur!=null){ cur.close(); cur = null; }
        // Buckets the shortest duration: below 15 becomes 15, 16 to 39 becomes 30, and above 40
        // becomes 60. For example, a shortest duration of 20 gives a step of 30.
        if(size<15){
            size=15;
        }
        if(size>15 && size<40){
            size=30;
        }
        if(size>40){
            size=60;
        }
        cv.put("tsm",size);
        // no schedules found: fall back to a default range
        if(cv.getAsInteger("thm")<cv.getAsInteger("fhm")){
            cv.put("fhm", 700); //the start time to display
            cv.put("thm", 2300); //the end time to display
            cv.put("tsm", 60);//space between the displayed times
        }
        return cv;
    }

    public static long insertPerson(ContentValues ci2, Context context, DatabaseHelper dbHelper){
        String TABLE_NAME=context.getResources().getString(R.string.tbl_person);
        // insertOrThrow throws SQLException on failure instead of returning -1. On success it
        // returns the new row id.
        return dbHelper.getWritableDatabase().insertOrThrow(TABLE_NAME,null,ci2);
    }


    public static long insertVolProfile(ContentValues ci2, Context context, DatabaseHelper dbHelper){
        String TABLE_NAME=context.getResources().getString(R.string.tbl_volprofile);
        // Same contract as insertPerson, applied to the volprofile table.
        return dbHelper.getWritableDatabase().insertOrThrow(TABLE_NAME,null,ci2);
    }

	/**
	 * @return row id of the new schedule
	 */
    public static long insertSchedule(ContentValues ci2, Context context, DatabaseHelper dbHelper) {

        // audio-volume entries take their start time as reminder time
        int priority=1;
        // The is4audiovol key must be present in ci2, because the Integer is unboxed for the
        // comparison and a missing value throws NullPointerException. The caller's ci2 is changed
        // in place.
        if(priority==ci2.getAsInteger(context.getResources().getString(R.string.tc_sch_is4audiovol))){
            ci2.put(context.getResources().getString(R.string.tc_sch_rmd_hrmin),ci2.getAsInteger(context.getResources().getString(R.string.tc_sch_hrmin)));
        }
        String TABLE_NAME=context.getResources().getString(R.string.tbl_schedule);
        // Inserts with insertOrThrow, so a failed insert throws rather than returning -1.
        return dbHelper.getWritableDatabase().insertOrThrow(TABLE_NAME,null,ci2);
    }

    public static long insertTlist(ContentValues ci2, Context context, DatabaseHelper dbHelper) {
        String TABLE_NAME=context.getResources().getString(R.string.tbl_tlist);
        // Same contract as the other inserts. Called by saveTlistEntries with the parsed row.
        return dbHelper.getWritableDatabase().insertOrThrow(TABLE_NAME,null,ci2);
    }
    /**
     * Rebuilds one tlist row under the given id from tagged strings in the form getTlistEntries writes.
     * Strings without a 0, 1 or 2 tag are ignored, and a later string with the same tag overwrites
     * an earlier one.
     */
    public static void saveTlistEntries(Context context, DatabaseHelper dbHelper, long id, String[] fields) {
        ContentValues values=new ContentValues();
        String LT=context.getResources().getString(R.string.lt);
        String GT=context.getResources().getString(R.string.gt);
        try{
            // The given id is put first, so the rebuilt row keeps the id it had when it was
            // encoded.
            values.put(context.getResources().getString(R.string.tc_id),id);
            for(String s: fields){
                // A field matches when it starts with LT, the digit and GT. The text after the
                // first ">" is Base64-decoded and stored under the column for that tag.
                if(s.startsWith(LT+0+GT)){
                    values.put(context.getResources().getString(R.string.tc_tlst_save_ts),(StringCodec.decodeBase64(s.substring(s.indexOf(">")+1,s.length()))));
                }
                else if(s.startsWith(LT+ 1 +GT)){
                    values.put(context.getResources().getString(R.string.tc_tlst_text),(StringCodec.decodeBase64(s.substring(s.indexOf(">")+1,s.length()))));
                }
                else if(s.startsWith(LT+2+GT)){
                    values.put(context.getResources().getString(R.string.tc_rname_text),(StringCodec.decodeBase64(s.substring(s.indexOf(">")+1,s.length()))));
                }
            }
        }
        catch(Exception e){
            // Any exception, such as a decoding failure or a null element, drops the whole row,
            // and nothing is inserted.
            values=null;
        }
        if(values!=null){
            // The insert runs outside the try, so a failing insert throws to the caller.
            insertTlist(values,context, dbHelper);
        }
    }

	/**
	 * @param id the _id of the volprofile row to update
	 * @param vp the new values
	 * @return always true
	 */
    public static boolean updateVolProfile(long id, ContentValues vp, Context context, DatabaseHelper dbHelper) {
        String TABLE_NAME=context.getResources().getString(R.string.tbl_volprofile);
        String SEL_ARGS[]={String.valueOf(id)};
        // The count of updated rows is ignored, so the method returns true even when no row has
        // this id.
        dbHelper.getWritableDatabase().update(TABLE_NAME, vp, "_id = ?", SEL_ARGS);
        return true;
    }

}
