package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: Main1 opens with the seeded database, the boot station, the clock and the date. */
@RunWith(RobolectricTestRunner.class)
public class Main1Test {

    @Test
    public void opensWithBootStationAndClock() {
        Main1 main = Robolectric.buildActivity(Main1.class).setup().get();
        assertEquals(main.getString(R.string.text_pname_RadioNS),
                ((TextView) main.findViewById(R.id.radio_name_label)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.hour_label)).getText().toString().matches("\\d{1,2}:\\d\\d.*"));
        assertTrue(((TextView) main.findViewById(R.id.date_label)).getText().length() > 0);
    }
}
