/*
 * Works out up to five upcoming reminder alarms for the next week from the schedule database, then
 * sets or cancels them as exact wake-up alarms, inside an IntentService that holds a partial wake
 * lock while it works. onHandleIntent takes the shared static wakeLock and, on Android O and
 * later, goes foreground with a silent minimum-priority notification. For the four known actions
 * it calls scheduleAlarms first to cancel and then to set, so alarms are replaced rather than
 * stacked. The PendingIntents go to RTCAlarmRcv4HpAv with the schedule id, the personId value and
 * a flag as extras. The wake lock is released at the end of onHandleIntent, and in onDestroy if it
 * is still held.
 */
package gmin.app.radions.weekplan.rmd;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.radions.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.data.ProfileEntry;
import app.data.TimeFormat;
import app.data.ScheduleDao;
import app.data.DatabaseHelper;

import app.radio.ResourceIntegers;

public class ServiceHpAv extends IntentService {

    /**
     * Shared by the static acquireWakeLock and the service instance: acquireWakeLock assigns it,
     * and the end of onHandleIntent and onDestroy release it and set it back to null.
     */
    public static PowerManager.WakeLock wakeLock = null;
    /**
     * Rebuilds the whole alarm list on every call, so a cancel call makes PendingIntents equal to
     * those an earlier set call registered when the schedule data and the current time give the
     * same entries; only entries in this rebuilt list are cancelled.
     */
    public static void scheduleAlarms(Context context, boolean cancelAllExisting) {
        DatabaseHelper dBHelper = new DatabaseHelper(context);

        Calendar refTime = Calendar.getInstance();

        Calendar triggerCal = Calendar.getInstance();
        triggerCal.set(Calendar.SECOND, 0);

        // ts stays at the moment of the call while refTime moves forward one day per pass, so the
        // >= ts test only drops times from today that have already passed; later days always pass
        // it.
        long ts = refTime.getTimeInMillis();
        ArrayList<AlarmEntry> entries = new ArrayList<>();

        entries.clear();
        // Scans at most seven days starting today. The size test runs only before each day, so one
        // day can push the list past five, e.g. 4 entries plus 3 from the next day gives 7, which
        // is trimmed further down.
        for (int i = 0; i < 7 && entries.size() < 5; i++) {
            /* Alarms for scheduled profiles */
            List<ProfileEntry> lst = ScheduleDao.listSchedulesForDay (context, dBHelper, refTime.get(Calendar.DAY_OF_WEEK), false);
            for (ProfileEntry entry : lst) {
                // Scheduled entries fire at their tc_sch_rmd_hrmin value, which splitTime turns
                // into hour-of-day and minute for Calendar.set.
                int trigTime = ResourceIntegers.getIntegerFromResource(context, R.string.tc_sch_rmd_hrmin, entry.values);
                final int[] parts = TimeFormat.splitTime(trigTime);
                triggerCal.set(Calendar.SECOND, 0);
                triggerCal.set(refTime.get(Calendar.YEAR), refTime.get(Calendar.MONTH), refTime.get(Calendar.DATE), parts[0], parts[1]);
                if (triggerCal.getTimeInMillis() >= ts) {
                    // The same time value goes into both startTime and endTime. The third
                    // argument, stored as personId, is read under tc_sch_profile_id, and
                    // AlarmEntry does not keep the profile or duration arguments.
                    entries.add (new AlarmEntry(triggerCal.getTimeInMillis(), entry.id, entry.values.getAsLong(context.getString(R.string.tc_sch_profile_id)),
                            refTime.get(Calendar.DAY_OF_WEEK),
                            ResourceIntegers.getIntegerFromResource(context, R.string.tc_sch_rmd_hrmin, entry.values),
                            trigTime,
                            entry.values.getAsLong(context.getString(R.string.tc_sch_person_id)),
                            ResourceIntegers.getIntegerFromResource(context, R.string.tc_sch_dur_mins, entry.values), false, false));
                }
            }
            /* Alarms for alternate profiles */
            lst = ScheduleDao.listSchedulesForDay (context, dBHelper, refTime.get(Calendar.DAY_OF_WEEK), true);
            for (ProfileEntry entry : lst) {
                // Alternate entries fire at their tc_sch_hrmin value instead and carry the boolean
                // stored under "ee" as flagExtra.
                int trigTime = ResourceIntegers.getIntegerFromResource(context, R.string.tc_sch_hrmin, entry.values);
                final int[] parts = TimeFormat.splitTime(trigTime);

                triggerCal.set(Calendar.SECOND, 0);
                triggerCal.set(refTime.get(Calendar.YEAR), refTime.get(Calendar.MONTH), refTime.get(Calendar.DATE), parts[0], parts[1]);
                if (triggerCal.getTimeInMillis() >= ts)
                    entries.add (new AlarmEntry(triggerCal.getTimeInMillis(), entry.id, entry.values.getAsLong(context.getString(R.string.tc_sch_profile_id)),
                            refTime.get(Calendar.DAY_OF_WEEK),
                            trigTime,
                            ResourceIntegers.getIntegerFromResource(context, R.string.tc_sch_hrmin, entry.values),
                            entry.values.getAsLong(context.getString(R.string.tc_sch_person_id)),
                            ResourceIntegers.getIntegerFromResource(context, R.string.tc_sch_dur_mins, entry.values), true,
                            entry.values.getAsBoolean("ee")));
            }
            // Sorting after each day keeps the list in trigger order. Collections.sort is stable,
            // so entries with equal trigger times keep insertion order, which puts a day's
            // scheduled entries ahead of its alternates.
            Collections.sort(entries, new TriggerTimeComparator());
            // Adding to DAY_OF_WEEK moves the date one day forward and rolls the month and year
            // when needed, e.g. Saturday (7) becomes Sunday (1).
            refTime.add(Calendar.DAY_OF_WEEK, 1);
        }

        /* Remove any duplicate alternate triggers */
        final long volunteerProfile = ScheduleDao.getDefaultVolProfileId(context);
        // Runs only when a default volunteer profile exists (not -1) and there are at least two
        // entries to compare.
        if (volunteerProfile != -1 && entries.size() > 1) {
            AlarmEntry previousEntry = null;
            // Walks backwards so that removals don't shift indexes still to be visited. An
            // alternate entry whose personId equals the volunteer profile is dropped when the
            // nearest kept entry after it is also alternate, with the same day and start time. A
            // removed entry never becomes previousEntry, so three such duplicates collapse to the
            // last one.
            for (int i = entries.size()-1; i >= 0; i--) {
                if (previousEntry != null && previousEntry.isAlternate && entries.get(i).personId == volunteerProfile && entries.get(i).isAlternate
                        && previousEntry.dayOfWeek == entries.get(i).dayOfWeek && previousEntry.startTime == entries.get(i).startTime) {
                    entries.remove(i);
                } else {
                    previousEntry = entries.get(i);
                }
            }
        }
        /* After removing any duplicate alternate profile triggers, just take the 5 upcoming triggers */
        if (entries.size() > 5) {
            // Removes from the end down to index 5, which leaves indexes 0 to 4: the five earliest
            // triggers, since the list is sorted.
            for (int i = entries.size()-1; i > 4; i--) {
                entries.remove (i);
            }
            entries.trimToSize();
        }

        // With no entries there is nothing to set or cancel, so the helper is closed and the
        // method returns early.
        if (entries.size() == 0) {
            dBHelper.close();
            return;
        }

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        for (int i = 0; i < entries.size(); i++) {
            // Skips triggers that are due now or less than 100 ms away, in both set and cancel
            // mode.
            if (entries.get(i).triggerTime <= (System.currentTimeMillis()+100))
                continue;

            Intent alarmIntent = new Intent(context, RTCAlarmRcv4HpAv.class);
            final int[] timeParts = TimeFormat.splitTime((entries.get(i).isAlternate ? entries.get(i).startTime : entries.get(i).endTime));
            /* Request code unique per kind, day of week and time of the alarm */
            int kindOffset = (entries.get(i).isAlternate ? 1 : 0); kindOffset *= 7; kindOffset *= 60; kindOffset *= 60; kindOffset *= 60;
            int secondsCounter = kindOffset;
            int dayOffset = entries.get(i).dayOfWeek; dayOffset *= 60; dayOffset *= 60;
            secondsCounter += dayOffset;
            secondsCounter += (timeParts[0] * 60); secondsCounter += timeParts[1];

            // The data URI carries the same number, so each kind, day and time slot gives a
            // distinct intent. Extras are ignored when intents are matched, so only the action,
            // URI, target class and request code let a later cancel find this alarm.
            alarmIntent.setData(Uri.parse("myalarms://" + secondsCounter));
            alarmIntent.putExtra("sid", new Long(entries.get(i).scheduleId));
            alarmIntent.putExtra("pid", new Long(entries.get(i).personId));
            alarmIntent.putExtra("at", new Integer(0));
            alarmIntent.putExtra("ee", entries.get(i).flagExtra);
            alarmIntent.setAction(entries.get(i).isAlternate ? "HAET" : "HART");
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent that already
            // exists rather than creating a second one.
            PendingIntent pi = PendingIntent.getBroadcast(context, secondsCounter, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // false registers an exact RTC_WAKEUP alarm at the trigger time; true cancels the
            // matching registered alarm.
            if (!cancelAllExisting) {
                AlarmManagerCompat.setExact
                        (alarmManager, AlarmManager.RTC_WAKEUP, entries.get(i).triggerTime, pi);}
            else {
                alarmManager.cancel (pi);
            }
        }
        dBHelper.close();
    }

    /**
     * Orders entries by ascending triggerTime and returns 0 for equal times.
     */
    public static class TriggerTimeComparator implements Comparator<AlarmEntry> {
        @Override
        public int compare(AlarmEntry lhs, AlarmEntry rhs) {
            if (lhs.triggerTime > rhs.triggerTime) {
                return 1;
            } else if (lhs.triggerTime < rhs.triggerTime) {
                return -1;
            }
            return 0;
        }

        @Override
        public Comparator<AlarmEntry> reversed() {
            return null;
        }
    }

    /**
     * One candidate alarm. triggerTime is in epoch milliseconds, dayOfWeek is a Calendar day
     * constant (1 = Sunday), and startTime and endTime hold the schedule's time value, which is
     * later passed to splitTime.
     */
    public static class AlarmEntry {
        public AlarmEntry (long triggerTime, long scheduleId, long personId, int dayOfWeek, int startTime, int endTime, long profileId, int durationMinutes, boolean isAlternate, boolean flagExtra) {
            this.triggerTime = triggerTime;
            this.scheduleId = scheduleId;
            this.personId = personId;
            this.dayOfWeek = dayOfWeek;
            this.startTime = startTime;
            this.endTime = endTime;
            this.isAlternate = isAlternate;
            this.flagExtra = flagExtra;
        }
        public long triggerTime; public long scheduleId; public long personId; public int dayOfWeek; public int startTime; public int endTime; public boolean isAlternate; public boolean flagExtra;
    }

    public static void acquireWakeLock (Context context) {
        // Builds a new lock only when none is held; a lock that is already held is left as it is,
        // so repeated calls don't stack acquisitions.
        if (wakeLock == null || !wakeLock.isHeld()) {
            wakeLock = null;
            // The WAKE_LOCK permission is checked only from API 23 on; if it is denied, wakeLock
            // stays null.
            if (Build.VERSION.SDK_INT < 23 ||
                    context.checkSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                PowerManager powerMgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wptsk:lt:ALS643k92aC");
                // With reference counting off, one release frees the lock however many times it
                // was acquired. If acquire throws, wakeLock is reset to null so later checks see
                // no lock.
                try {if (wakeLock != null) {wakeLock.setReferenceCounted (false); wakeLock.acquire();} }
                catch (Exception e) {wakeLock = null;}
            }
        }
    }

    public ServiceHpAv () {
        // IntentService uses this name for its worker thread.
        super ("XTRHAV");
    }

    @Override
    public void onDestroy() {
        // Covers the case where onHandleIntent returned early on a null or empty action while a
        // lock taken earlier through acquireWakeLock is still held.
        if (wakeLock != null && wakeLock.isHeld()) {
            final Context context = getApplicationContext();
            final PowerManager.WakeLock wl = wakeLock;
            if ((Build.VERSION.SDK_INT < 23 ||
                    context.checkSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) && wl != null)
                try {wl.release();}
                catch (Exception e) {}
            wakeLock = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Intents with a null or empty action do nothing: they return before the wake lock is
        // taken or the notification is shown.
        if (intent.getAction() == null)
            return;
        else
        if (intent.getAction().isEmpty())
            return;

        acquireWakeLock (getApplicationContext());

        // Android O and later require a channel before startForeground; creating a channel again
        // with an existing id does not reset its settings.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            NotificationChannel nc = new NotificationChannel("SHPAV",
                    getString(R.string.app_name)+"-"+getString(R.string.text_Remind).replace(":",""), NotificationManager.IMPORTANCE_MIN);
            nc.setShowBadge(false);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            // A null sound URI makes the channel silent; the attributes are passed only alongside
            // that null.
            nc.setSound(null, audioAttributes);
            Context context = getApplicationContext();
            NotificationManagerCompat notifManager = NotificationManagerCompat.from(context);
            notifManager.createNotificationChannel(nc);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "SHPAV");
            builder.setContentTitle(getString(R.string.app_name));
            builder = builder.setAutoCancel(true);
            builder.setPriority (NotificationCompat.PRIORITY_MIN);
            builder.setSmallIcon(R.drawable.stbar_bgtask);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_notif_app_ico));
            builder.setSound(null, AudioManager.STREAM_NOTIFICATION);
            builder.setContentText(getString(R.string.text_dataPreparation).replace(":",""));
            startForeground(108, builder.build());
        }
        // Each of these four actions cancels the alarms worked out from the current data and then
        // sets them again from the same data.
        if (intent.getAction().equals("HAET")
                || intent.getAction().equals("HART")
                || intent.getAction().equals("HAAO")
                || intent.getAction().equals("HACA")
        ) {
            scheduleAlarms(getApplicationContext(), true);
            scheduleAlarms(getApplicationContext(), false);
        }

        // HACA ends with one more cancel pass, so it leaves the computed alarms cancelled.
        if (intent.getAction().equals("HACA"))
            scheduleAlarms(getApplicationContext(), true);

        final Context context = getApplicationContext();
        // Releases the lock at the end of the work. Because the lock is not reference counted, one
        // release frees it, and clearing the field lets the next acquireWakeLock create a fresh
        // lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            final PowerManager.WakeLock wl = wakeLock;
            if ((Build.VERSION.SDK_INT < 23 ||
                    context.checkSelfPermission(android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) && wl != null)
                try {wl.release();}
                catch (Exception e) {}
            wakeLock = null;
        }

    }
}
