/*
 * Exercises the online station search of ActRadios against a local HTTP directory server on port
 * 18080. The server's address reaches the app through a system property that setUp sets and
 * tearDown clears. search types a name, clicks search and waits up to five seconds for result
 * rows. child picks a view of a given class out of one result row, and saved reads the station
 * UUIDs stored in the database. One test feeds JSON straight into SearchCallback, checking field
 * mapping and ticked state without the network.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.data.DatabaseHelper;
import app.data.ScheduleDao;
import gmin.app.radions.rdbrs.ActRadios;
import gmin.app.radions.rdbrs.SearchCallback;
import stationdir.StationDirectoryServer;

/** The online station search, over the station directory stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StationSearchTest {

    private HttpServer directory;
    private ActRadios radios;

    @Before
    public void setUp() throws Exception {
        TestHost.online();
        directory = StationDirectoryServer.start(18080, StationDirectoryServer.bundledList());
        // Points the search at the local server. tearDown clears the property again, so other
        // tests do not pick it up.
        System.setProperty("radions.stationSearchUrl", "http://127.0.0.1:18080/json/stations/byname/");
        radios = Robolectric.buildActivity(ActRadios.class).setup().get();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for open exchanges to finish.
        System.clearProperty("radions.stationSearchUrl");
        directory.stop(0);
    }

    private LinearLayout search(String name) throws InterruptedException {
        ((EditText) radios.findViewById(R.id.pattern_etv)).setText(name);
        radios.findViewById(R.id.search_btn).performClick();
        LinearLayout list = radios.findViewById(R.id.center_list);
        // The wait polls a condition because results arrive later, not inside the click. When
        // nothing matches, the list stays empty and the wait runs out after 5000 ms, returning the
        // empty list.
        TestHost.await(() -> list.getChildCount() > 0, 5000);
        return list;
    }

    /**
     * Returns the first child of the row's RelativeLayout that is an instance of type, or null if
     * there is none.
     */
    private static Object child(LinearLayout list, int row, Class<?> type) {
        RelativeLayout r = (RelativeLayout) list.getChildAt(row);
        for (int i = 0; i < r.getChildCount(); i++) if (type.isInstance(r.getChildAt(i))) return r.getChildAt(i);
        return null;
    }

    private static HashMap<Long, String> saved() {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // Maps station id to stored UUID for every station kept in the database.
        HashMap<Long, String> uuids = ScheduleDao.getStationUuidMap(TestHost.app(), db);
        db.close();
        return uuids;
    }

    @Test
    public void findsPreviewsAndKeepsTickedStationsWhichThenPlayFromMain1() throws Exception {
        LinearLayout list = search("test");
        // The bundled list gives two hits for "test", with Local Test FM first.
        assertEquals(2, list.getChildCount());
        assertEquals("Local Test FM", radios.stations.get(0).name);

        ((ActRadios.StationTextView) child(list, 0, ActRadios.StationTextView.class)).performClick();
        assertEquals("PlayerSrvcRdio:stop", TestHost.startedService(PlayerSrvcRadio.class).getAction());
        assertEquals(StreamServer.URL, radios.player.getCurrentMediaItem().localConfiguration.uri.toString());

        ActRadios.StationCheckBox keep = (ActRadios.StationCheckBox) child(list, 1, ActRadios.StationCheckBox.class);
        // Ticking a result stores its UUID, and unticking removes it again.
        keep.setChecked(true);
        assertTrue(saved().containsValue(radios.stations.get(1).stationUuid));
        keep.setChecked(false);
        assertTrue(!saved().containsValue(radios.stations.get(1).stationUuid));

        ((ActRadios.StationCheckBox) child(list, 0, ActRadios.StationCheckBox.class)).setChecked(true);
        // Keeps the first station ticked and closes. The main screen's station picker then lists
        // it, and choosing it sends the start action to the radio service.
        radios.findViewById(R.id.ok_btn).performClick();

        Main1 main = Robolectric.buildActivity(Main1.class).setup().get();
        main.findViewById(R.id.stations_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        LinearLayout rows = picker.findViewById(R.id.list_ll);
        Main1.RadioItemView local = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof Main1.RadioItemView && ((Main1.RadioItemView) rows.getChildAt(i)).getText().toString().equals("Local Test FM"))
                local = (Main1.RadioItemView) rows.getChildAt(i);
        local.performClick();
        // Filters the started services by the start action, so the earlier stop intent is not the
        // one returned.
        assertEquals("PlayerSrvcRdio:start", TestHost.startedService(PlayerSrvcRadio.class, "PlayerSrvcRdio:start").getAction());
    }

    @Test
    public void aSearchWithNoMatchListsNothing() throws Exception {
        assertEquals(0, search("no such station").getChildCount());
        assertEquals(0, radios.stations.size());
    }

    @Test
    public void directoryFieldsMapToStationsAndKeptOnesComeTicked() {
        // The first entry's UUID is already stored as station 2, so its box comes ticked and
        // carries that id. The first entry's url_resolved is empty, so url is used. The second
        // entry's non-empty url_resolved wins over its url.
        new SearchCallback(radios).onResponse("[{\"stationuuid\":\"3dd380f8-c162-44ef-8254-a455ddf03fe2\",\"name\":\"Kept\","
                + "\"url\":\"http://a/stream\",\"url_resolved\":\"\",\"homepage\":\"http://a/\",\"favicon\":\"http://a/i.png\"},"
                + "{\"stationuuid\":\"u2\",\"name\":\"New\",\"url\":\"http://b/old\",\"url_resolved\":\"http://b/stream\"}]");
        assertEquals("http://a/stream", radios.stations.get(0).streamUrl);
        assertEquals("http://a/", radios.stations.get(0).homeUrl);
        assertEquals("http://a/i.png", radios.stations.get(0).iconUrl);
        assertEquals("http://b/stream", radios.stations.get(1).streamUrl);
        LinearLayout list = radios.findViewById(R.id.center_list);
        ActRadios.StationCheckBox kept = (ActRadios.StationCheckBox) child(list, 0, ActRadios.StationCheckBox.class);
        assertTrue(kept.isChecked());
        assertEquals(2L, kept.stationId);
        assertTrue(!((ActRadios.StationCheckBox) child(list, 1, ActRadios.StationCheckBox.class)).isChecked());
    }
}
