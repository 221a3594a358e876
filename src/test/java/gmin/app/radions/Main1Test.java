/*
 * Robolectric tests of the Main1 screen, each on a fresh activity built after TestHost.online():
 * the opening labels, the station and podcast picker dialogs, the clock timer across a recreate,
 * the volume bar, and saving the current song title. pickerRows opens a picker by its button and
 * collects the rows that the two picker tests then tap.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.data.DatabaseHelper;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class Main1Test {

    private Main1 main;

    @Before
    public void setUp() {
        // Network state is set before the activity is built, so it starts with a connection.
        TestHost.online();
        main = Robolectric.buildActivity(Main1.class).setup().get();
    }

    /**
     * Clicks the button, takes the newest dialog and keeps only the RadioItemView children of
     * list_ll, in list order.
     */
    private List<Main1.RadioItemView> pickerRows(int button) {
        main.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout list = dialog.findViewById(R.id.list_ll);
        List<Main1.RadioItemView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof Main1.RadioItemView) rows.add((Main1.RadioItemView) list.getChildAt(i));
        return rows;
    }

    @Test
    public void opensWithBootStationAndClock() {
        // With fresh preferences the name label must show the RadioNS station name.
        assertEquals(main.getString(R.string.text_pname_RadioNS),
                ((TextView) main.findViewById(R.id.radio_name_label)).getText().toString());
        // The hour may have one or two digits, as in "9:05" or "21:05", with anything allowed
        // after the minutes.
        assertTrue(((TextView) main.findViewById(R.id.hour_label)).getText().toString().matches("\\d{1,2}:\\d\\d.*"));
        assertTrue(((TextView) main.findViewById(R.id.date_label)).getText().length() > 0);
    }

    @Test
    public void stationPickerListsOnlyRadiosAndATapPlaysTheStation() {
        List<Main1.RadioItemView> rows = pickerRows(R.id.stations_btn);
        // Exactly 13 radio rows, with Radio357 second; podcasts must not be among them.
        assertEquals(13, rows.size());
        Main1.RadioItemView second = rows.get(1);
        assertEquals(main.getString(R.string.text_pname_Radio357), second.getText().toString());
        TestHost.startedService(PlayerSrvcRadio.class);
        second.performClick();
        // The tapped row's stationId becomes the stored boot station.
        assertEquals(second.stationId, main.getSharedPreferences(main.getPackageName(), 0).getLong(main.getString(R.string.shPref_bootRadioDbID), -1));
        assertEquals("PlayerSrvcRdio:start", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        assertEquals(second.getText().toString(), ((TextView) main.findViewById(R.id.radio_name_label)).getText().toString());
    }

    @Test
    public void podcastPickerListsOnlyPodcastsAndATapStopsTheRadioAndOpensThePodcast() {
        // radioEnabled is set to 1 first, so the podcast tap must be what turns it to 0.
        main.getSharedPreferences(main.getPackageName(), 0).edit().putInt(main.getString(R.string.shPref_radioEnabled), 1).commit();
        List<Main1.RadioItemView> rows = pickerRows(R.id.podcasts_btn);
        assertEquals(4, rows.size());
        assertEquals(main.getString(R.string.text_pname_raportrosiaka), rows.get(0).getText().toString());
        // Tapping a podcast must stop the player, clear radioEnabled and open the podcast URL in a
        // view intent.
        rows.get(0).performClick();
        assertEquals("PlayerSrvcRdio:stop", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        assertEquals(0, main.getSharedPreferences(main.getPackageName(), 0).getInt(main.getString(R.string.shPref_radioEnabled), -1));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(main.getString(R.string.url_rosiak), view.getDataString());

        // the podcast buttons' handler opens the page once
        android.os.Message button = android.os.Message.obtain();
        button.arg1 = R.id.rosiak_btn;
        main.podcastsCallback.handleMessage(button);
        assertEquals(main.getString(R.string.url_rosiak), shadowOf(main).getNextStartedActivity().getDataString());
        // A second null read shows the handler started exactly one activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aClockKeptThroughARecreateEndsWithItsScreen() {
        org.robolectric.android.controller.ActivityController<Main1> screen = Robolectric.buildActivity(Main1.class).setup();
        // Keeps this screen's timer so it can be probed after the screen is gone.
        java.util.Timer clock = screen.get().clockTimer;
        // The static flag stays set while this screen is destroyed and is reset at once so later
        // tests start clean; the timer must still end, since java.util.Timer.schedule throws
        // IllegalStateException once cancelled.
        Main1.recreating = true;
        screen.pause().stop().destroy();
        Main1.recreating = false;
        assertThrows(IllegalStateException.class, () -> clock.schedule(new java.util.TimerTask() {
            @Override public void run() { }
        }, 1000));
    }

    @Test
    public void volumeBarSetsAndStoresTheMusicVolume() {
        ((SeekBar) main.findViewById(R.id.avol_sb)).setProgress(4);
        assertEquals(4, main.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, main.getSharedPreferences(main.getPackageName(), 0).getInt(main.getString(R.string.shPref_defaultAudioVol), -1));
    }

    @Test
    public void savingTheTitleStoresItAndOpensTheTitlesListOnce() {
        // The title arrives as a local broadcast whose action is the package name plus ".stxt",
        // with the text in the "stxt" extra.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(main.getPackageName() + ".stxt").putExtra("stxt", "Artist - Song"));
        TestHost.idle();
        main.findViewById(R.id.hdr_savetitle_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idle();

        DatabaseHelper db = new DatabaseHelper(main);
        // The titles table must hold exactly one row: the text, a "?" station name and a positive
        // save timestamp.
        try (Cursor c = db.getReadableDatabase().query(main.getString(R.string.tbl_tlist), null, null, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Artist - Song", c.getString(c.getColumnIndex(main.getString(R.string.tc_tlst_text))));
            assertEquals("?", c.getString(c.getColumnIndex(main.getString(R.string.tc_rname_text))));
            assertTrue(c.getLong(c.getColumnIndex(main.getString(R.string.tc_tlst_save_ts))) > 0);
        }
        db.close();
        // Saving opens the titles list, and only once, as the null second read shows.
        assertEquals(ActTitlesList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
