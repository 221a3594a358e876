/*
 * Covers the station and podcast list screen, the editor for one station or podcast, and the
 * colour picker, all on the seeded database that setUp builds. The editor is started with extra id
 * (a station id, or -1 for a new one) and extra ir (1 for a radio, 0 for a podcast), as the list
 * screen sends them. The station helper reads one entry's stored values back, so screen actions
 * can be checked against the database. Colour picking is a round trip: the editor starts the
 * picker for a result, and the picker returns its colours as extras.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;
import gmin.app.radions.rdbrs.ActRadios;
import gmin.app.radions.weekplan.ActAppConfig;
import gmin.app.radions.weekplan.ColorPickerAct;
import gmin.app.radions.weekplan.ColorPickersView;

/** The station and podcast lists, the station editor and the colour picker. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    @Before
    public void setUp() {
        TestHost.online();
        new DbInitializer(TestHost.app()).createDatabase();
    }

    /**
     * For a deleted id this returns an empty ContentValues, which the delete test checks through
     * size 0.
     */
    private static ContentValues station(long id) {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        ContentValues v = ScheduleDao.getVolProfileValues(id, TestHost.app(), db);
        db.close();
        return v;
    }

    private static String s(int id) {
        return TestHost.app().getString(id);
    }

    /**
     * Counts only ItemButton rows, so any other children of the list are left out.
     */
    private static int rows(ActWidgetCfg cfg) {
        LinearLayout list = cfg.findViewById(R.id.list_ll);
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i) instanceof ActWidgetCfg.ItemButton) n++;
        return n;
    }

    /**
     * Returns the first ItemButton whose text equals name, or null.
     */
    private static ActWidgetCfg.ItemButton row(ActWidgetCfg cfg, String name) {
        LinearLayout list = cfg.findViewById(R.id.list_ll);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof ActWidgetCfg.ItemButton && ((TextView) list.getChildAt(i)).getText().toString().equals(name))
                return (ActWidgetCfg.ItemButton) list.getChildAt(i);
        return null;
    }

    @Test
    public void listsRadiosAndPodcastsSwitchesAndAdds() {
        ActAppConfig settings = Robolectric.buildActivity(ActAppConfig.class).setup().get();
        settings.findViewById(R.id.radiopodcast_cfg_btn).performClick();
        // Builds the list activity from the very intent that the settings button started.
        ActWidgetCfg cfg = Robolectric.buildActivity(ActWidgetCfg.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The seeded data holds 13 radios. After switching to podcasts, the list shows 4 rows.
        assertEquals(13, rows(cfg));
        cfg.findViewById(R.id.add_btn).performClick();
        assertEquals(ActRadios.class.getName(), shadowOf(cfg).getNextStartedActivity().getComponent().getClassName());

        cfg.findViewById(R.id.menu_btn).performClick();
        cfg.findViewById(R.id.podcasts_btn).performClick();
        assertEquals(4, rows(cfg));
        assertEquals(s(R.string.text_PodcastsC), ((TextView) cfg.findViewById(R.id.hdr_label)).getText().toString());
        // Opening the seeded podcast passes id 103 and ir 0. The add button then passes id -1.
        row(cfg, s(R.string.text_pname_popcast)).performClick();
        Intent edit = shadowOf(cfg).getNextStartedActivity();
        assertEquals(103L, edit.getLongExtra("id", -2));
        assertEquals(0, edit.getIntExtra("ir", -1));
        cfg.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(cfg).getNextStartedActivity();
        assertEquals(ActEditRadioPodcast.class.getName(), add.getComponent().getClassName());
        assertEquals(-1L, add.getLongExtra("id", 0));
    }

    private ActEditRadioPodcast editor(long id, int isRadio) {
        return Robolectric.buildActivity(ActEditRadioPodcast.class,
                new Intent(TestHost.app(), ActEditRadioPodcast.class).putExtra("id", id).putExtra("ir", isRadio)).setup().get();
    }

    @Test
    public void createsEditsMakesDefaultAndDeletes() {
        // A new podcast is created with id -1 and ir 0. Its id is found afterwards by scanning all
        // profiles (filter -1) for its name.
        ActEditRadioPodcast created = editor(-1, 0);
        ((EditText) created.findViewById(R.id.name_etv)).setText("My Podcast");
        ((EditText) created.findViewById(R.id.media_www_etv)).setText("https://podcast.example/feed");
        created.findViewById(R.id.ok_btn).performClick();
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        long podcast = -1;
        for (app.data.ProfileEntry e : ScheduleDao.listVolProfiles(-1, TestHost.app(), db))
            if ("My Podcast".equals(e.values.getAsString(s(R.string.tc_vp_name)))) podcast = e.id;
        db.close();
        assertEquals(0, (int) station(podcast).getAsInteger(s(R.string.tc_vp_is_radio)));

        ActEditRadioPodcast edited = editor(3, 1);
        assertEquals(s(R.string.text_pname_Radio1), ((EditText) edited.findViewById(R.id.name_etv)).getText().toString());
        ((EditText) edited.findViewById(R.id.name_etv)).setText("Jedynka");
        ((CheckBox) edited.findViewById(R.id.default_cb)).setChecked(true);
        edited.findViewById(R.id.ok_btn).performClick();
        assertEquals("Jedynka", station(3).getAsString(s(R.string.tc_vp_name)));
        assertEquals(3L, ScheduleDao.getDefaultVolProfileId(TestHost.app()));
        assertEquals(0, (int) station(2).getAsInteger(s(R.string.tc_vp_defaultRadio)));

        ActEditRadioPodcast defaultOne = editor(3, 1);
        // Deleting the default station shows a warning instead of deleting it, and the default
        // stays 3.
        defaultOne.findViewById(R.id.delete_btn).performClick();
        assertEquals(s(R.string.text_WarnChangeDefaultRadio), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text1)).getText().toString());
        assertEquals(3L, ScheduleDao.getDefaultVolProfileId(TestHost.app()));

        ActEditRadioPodcast other = editor(4, 1);
        other.findViewById(R.id.delete_btn).performClick();
        // A non-default station is removed once the dialog's OK is pressed and the looper has run.
        // The editor then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idle();
        assertEquals(0, station(4).size());
        assertTrue(other.isFinishing());
    }

    @Test
    public void opensTheHomePageAndPreviewsTheStream() {
        ActEditRadioPodcast edit = editor(5, 1);
        // The home button opens the station's stored home URL with a view intent.
        edit.findViewById(R.id.open_home_www_btn).performClick();
        Intent page = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(station(5).getAsString(s(R.string.tc_vp_home_url)), page.getDataString());

        ((EditText) edit.findViewById(R.id.media_www_etv)).setText(StreamServer.URL);
        // The preview stops the radio service, plays the typed URL in the editor's own player, and
        // switches the button icon to pause.
        edit.findViewById(R.id.open_media_www_btn).performClick();
        assertEquals("PlayerSrvcRdio:stop", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        assertEquals(StreamServer.URL, edit.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(edit.player.getPlayWhenReady());
        assertEquals(R.drawable.ic_pause_y, shadowOf(((android.widget.ImageView) edit.findViewById(R.id.open_media_www_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedColoursAreReturnedAndStored() {
        ActEditRadioPodcast edit = editor(6, 1);
        // The first child of this row is a button drawn in the station's colours; its stroke
        // matches the stored s colour.
        app.data.ScheduleItemButton preview = (app.data.ScheduleItemButton) ((android.view.ViewGroup) edit.findViewById(R.id.vol_profile_btn_ll)).getChildAt(0);
        assertEquals((int) station(6).getAsInteger(s(R.string.tc_vp_color_s)), preview.strokeColor);
        edit.findViewById(R.id.edit_color_btn).performClick();
        Intent toPicker = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals((int) station(6).getAsInteger(s(R.string.tc_vp_color_b)), toPicker.getIntExtra("cb", 0));

        ColorPickerAct picker = Robolectric.buildActivity(ColorPickerAct.class, toPicker).setup().get();
        ColorPickersView view = picker.findViewById(R.id.color_picker_v);
        // Draws the view once into a bitmap of its own size, then idles, before the bar positions
        // are read for the touch.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        TestHost.idle();
        int before = view.getCurrentSelection().getAsInteger("b");
        // Touches 30 % of the way along bar 3, 5 px below its top. shadeIndex becomes (int)(0.3 ×
        // shadeColors.length), for example 3 with ten shades, and the b colour changes.
        TestHost.touch(view, view.bar3Left + view.bar3Width * 0.3f, view.bar3Top + 5);
        TestHost.idle();
        int after = view.getCurrentSelection().getAsInteger("b");
        assertEquals((int) (0.3f * ColorPickersView.shadeColors.length), view.shadeIndex);
        assertFalse(before == after);
        picker.findViewById(R.id.ok_btn).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(after, result.getIntExtra("cb", 0));

        // Hands the picker's result code and intent to the editor, which stores the returned b and
        // h colours for station 6.
        shadowOf(edit).receiveResult(toPicker, shadowOf(picker).getResultCode(), result);
        assertEquals(after, (int) station(6).getAsInteger(s(R.string.tc_vp_color_b)));
        assertEquals(result.getIntExtra("ch", 0), (int) station(6).getAsInteger(s(R.string.tc_vp_color_h)));
    }
}
