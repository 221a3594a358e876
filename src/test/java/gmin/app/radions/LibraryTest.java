/*
 * Tests of several library pieces: ArraySet's set behaviour, the Parcel creators for Status, Scope
 * and SignInConfiguration read from hand-built parcels, the status-carrying exceptions and a
 * constant pending result, and three custom views driven by synthetic touches. begin, end,
 * writeInt and writeString build the parcel layout the creators read: each field opens with a
 * header int of (size << 16) | id, and the size 0xFFFF means the real byte length follows in the
 * next int, which end() patches once the payload is written. pinch and event build two-finger
 * MotionEvents for the zoom view.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Iterator;

import app.collection.ArraySet;
import app.common.Feature;
import app.signin.SignInConfigurationCreator;
import app.status.ApiStatusException;
import app.status.ConstantPendingResult;
import app.status.MissingFeatureException;
import app.status.Result;
import app.status.ScopeCreator;
import app.status.StatusCreator;
import app.status.StatusException;
import gmin.app.lib.modcsappcommon.ColorPickersViewCL;
import gmin.app.lib.modcsappcommon.ZoomImageViewCL;
import gmin.app.radions.weekplan.EmployeeDayLinearLayout;

/** ArraySet, the status and sign-in creators and results, the custom views. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void arraySetKeepsOneOfEachAndSupportsTheSetOperations() {
        ArraySet<String> set = new ArraySet<>();
        // Twenty distinct values each report a change; the duplicate next reports none, while null
        // counts as one more member, giving 21.
        for (int i = 0; i < 20; i++) assertTrue(set.add("v" + i));
        assertFalse(set.add("v3"));
        assertTrue(set.add(null));
        assertEquals(21, set.size());
        assertTrue(set.contains("v19") && set.contains(null));
        // Only the sign of indexOf is checked: any negative value means absent.
        assertEquals(-1, set.indexOf("absent") < 0 ? -1 : 0);
        assertFalse(set.remove("absent"));

        int middle = set.indexOf("v10");
        // Removing from the middle returns the removed element, and its neighbours v9 and v11 must
        // survive the shift.
        assertEquals("v10", set.removeAt(middle));
        assertFalse(set.contains("v10"));
        assertTrue(set.contains("v11") && set.contains("v9"));

        int seen = 0;
        // The set holds 20 elements here, v0 to v19 without v10 plus null; counting 20 shows that
        // removing v5 mid-loop neither skips nor repeats an element.
        for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
            String v = it.next();
            seen++;
            if ("v5".equals(v)) it.remove();
        }
        assertEquals(20, seen);
        assertFalse(set.contains("v5"));

        // Returns true because v1 and v2 are present; the absent "nope" is ignored.
        assertTrue(set.removeAll(Arrays.asList("v1", "v2", "nope")));
        // Keeps only v0, v19 and null, hence the size of 3.
        assertTrue(set.retainAll(Arrays.asList("v0", "v19", null)));
        assertEquals(3, set.size());
        ArraySet<String> same = new ArraySet<>();
        same.addAll(Arrays.asList(null, "v19", "v0"));
        // Equality and hash code must not depend on insertion order, as the second set adds the
        // same three values in reverse.
        assertEquals(set, same);
        assertEquals(set.hashCode(), same.hashCode());
        assertTrue(set.containsAll(same));
        set.clear();
        assertTrue(set.isEmpty());
        assertEquals("{}", set.toString());
    }

    /** Writes fields in the tagged layout the creators read: a header, then id/size and value. */
    private static int begin(Parcel p) {
        // The object header uses the 0xFFFF size marker, then a placeholder length of 0; the
        // returned position, just past that placeholder, is what end() needs.
        p.writeInt(0xFFFF0000 | 0x4F45);
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void end(Parcel p, int start) {
        int endPos = p.dataPosition();
        // start - 4 is the placeholder length int; it receives the payload's byte count, so two
        // int fields of 8 bytes each write 16, and then the position returns to the end.
        p.setDataPosition(start - 4);
        p.writeInt(endPos - start);
        p.setDataPosition(endPos);
    }

    private static void writeInt(Parcel p, int id, int value) {
        // A fixed-size field: size 4 in the upper 16 bits, id in the lower 16, then the value.
        p.writeInt((4 << 16) | id);
        p.writeInt(value);
    }

    private static void writeString(Parcel p, int id, String value) {
        // Strings vary in length, so they use the 0xFFFF marker and a length patched by end().
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        int start = p.dataPosition();
        p.writeString(value);
        end(p, start);
    }

    @Test
    public void creatorsReadBackWhatWasWritten() {
        Parcel p = Parcel.obtain();
        int start = begin(p);
        writeInt(p, 1, 16);
        writeString(p, 2, "Interrupted");
        // Id 77 means nothing to Status; the version code read after it comes out as 2, so the
        // creator must skip unknown fields by their size.
        writeInt(p, 77, 5);
        writeInt(p, 1000, 2);
        end(p, start);
        // Rewinds to the start so the creator reads from the object header.
        p.setDataPosition(0);
        Status status = (Status) new StatusCreator().createFromParcel(p);
        assertEquals(16, status.getStatusCode());
        assertEquals("Interrupted", status.getStatusMessage());
        assertEquals(2, status.getVersionCode());
        // No resolution field was written, so it reads back as null.
        assertNull(status.getResolution());

        p = Parcel.obtain();
        start = begin(p);
        writeInt(p, 1, 1);
        writeString(p, 2, "profile");
        end(p, start);
        p.setDataPosition(0);
        assertEquals("profile", ((Scope) new ScopeCreator().createFromParcel(p)).getScopeUri());

        p = Parcel.obtain();
        start = begin(p);
        writeString(p, 2, "gmin.app.radions");
        // Field 5 is nested: the options object is written inside its own length-marked block,
        // which is closed before the outer one.
        p.writeInt(0xFFFF0000 | 5);
        p.writeInt(0);
        int options = p.dataPosition();
        new GoogleSignInOptions("user@example.org").writeToParcel(p, 0);
        end(p, options);
        end(p, start);
        p.setDataPosition(0);
        SignInConfiguration config = (SignInConfiguration) new SignInConfigurationCreator().createFromParcel(p);
        assertEquals("gmin.app.radions", config.consumerPackageName);
        assertEquals("user@example.org", config.options.accountName);
        assertEquals(3, new StatusCreator().newArray(3).length);

        Parcel bad = Parcel.obtain();
        // Starts with a plain 4-byte field header instead of the object header, which the creator
        // must reject with IllegalArgumentException.
        bad.writeInt(0x00041234);
        bad.writeInt(1);
        bad.setDataPosition(0);
        try {
            new ScopeCreator().createFromParcel(bad);
            throw new AssertionError("a parcel without the object header is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void exceptionsAndResultsCarryTheirStatus() {
        Status status = new Status(1, 7, "Network error", null, null);
        // The message is formatted as "code: message"; a null message leaves nothing after the
        // colon, as in "8: ".
        assertEquals("7: Network error", new StatusException(status).getMessage());
        assertEquals("8: ", new ApiStatusException(new Status(1, 8, null, null, null)).getMessage());
        assertSame(status, new StatusException(status).status);
        assertEquals("Missing auth v2", new MissingFeatureException(new Feature("auth", 2)).getMessage());
        Result failed = () -> status;
        ConstantPendingResult<Result> pending = new ConstantPendingResult<>(null, failed);
        // The constant result is returned no matter which status is passed in.
        assertSame(failed, pending.createFailedResult(new Status(1, 13, "other", null, null)));
    }

    @Test
    public void customViewsBuiltAsALayoutBuildsThemWork() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();

        EmployeeDayLinearLayout day = new EmployeeDayLinearLayout(activity, Robolectric.buildAttributeSet().build());
        day.setSelected(true);
        // This layout must still report unselected after setSelected(true).
        assertFalse(day.isSelected());

        ZoomImageViewCL zoom = new ZoomImageViewCL(activity, Robolectric.buildAttributeSet().build());
        zoom.setImageDrawable(new ColorDrawable(0xFF336699) {
            @Override public int getIntrinsicWidth() { return 100; }
            @Override public int getIntrinsicHeight() { return 100; }
        });
        // Sized to exactly 400 by 400 and laid out, so the pinch centre at 200 is the view's
        // centre.
        zoom.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        zoom.layout(0, 0, 400, 400);
        // Each spread takes the finger gap from 50 to 350, sevenfold; after two of them the scale
        // must sit exactly at maxZoom, and two pinches back must bring it to minZoom.
        pinch(zoom, 50, 350);
        pinch(zoom, 50, 350);
        assertEquals(zoom.maxZoom, zoom.zoomScale, 0.001f);
        pinch(zoom, 350, 50);
        pinch(zoom, 350, 50);
        assertEquals(zoom.minZoom, zoom.zoomScale, 0.001f);

        ColorPickersViewCL picker = new ColorPickersViewCL(activity, Robolectric.buildAttributeSet().build());
        // A fixed width of 311 px sets the bar geometry that the touch points below are computed
        // from.
        activity.setContentView(picker, new android.view.ViewGroup.LayoutParams(311, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        TestHost.idle();
        // Draws once into a bitmap of the view's size before any touch, so the bar positions used
        // below are read after a full draw.
        picker.draw(new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        int before = picker.getCurrentSelection().getAsInteger("b");
        // A touch 30 % along the brightness bar must select index (int) (0.3 × table length); with
        // 10 colours that would be index 3.
        TestHost.touch(picker, picker.brightBarLeft + picker.brightBarWidth * 0.3f, picker.brightBarTop + 5);
        assertTrue(picker.getInitLayoutStatus());
        assertEquals((int) (0.3f * ColorPickersViewCL.brightnessColors.length), picker.brightIndex);
        assertTrue(before != picker.getCurrentSelection().getAsInteger("b"));
        // Hue drags rebuild the saturation strip, at times one shorter, under a marker at its end.
        for (int x = 0; x < picker.hueBarWidth; x += 3) {
            // Selects the last saturation cell before each hue step, so the check after the hue
            // touch catches an index left one past a shortened strip.
            TestHost.touch(picker, picker.satBarLeft + picker.satBarWidth - 1, picker.satBarTop + 5);
            TestHost.touch(picker, picker.hueBarLeft + x, picker.hueBarTop + 5);
            assertTrue(picker.satIndex < ColorPickersViewCL.saturationColors.length);
        }
    }

    /** Two fingers on the diagonal, from distance `from` apart to distance `to`. */
    private static void pinch(View view, float from, float to) {
        // The centre of 200 matches the 400 px view; fingers sit at (c - d/2, c - d/2) and (c +
        // d/2, c + d/2), so from = 50 puts them at (175, 175) and (225, 225).
        long t = SystemClock.uptimeMillis();
        float c = 200;
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, c - from / 2, c + from / 2));
        // The second finger goes down as pointer index 1, encoded into the action by
        // ACTION_POINTER_INDEX_SHIFT.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, c - from / 2, c + from / 2));
        // Ten moves 16 ms apart spread the gap linearly: for 50 to 350, step 3 gives d = 50 + 300
        // × 3 / 10 = 140.
        for (int i = 1; i <= 10; i++) {
            float d = from + (to - from) * i / 10f;
            view.dispatchTouchEvent(event(t + i * 16, MotionEvent.ACTION_MOVE, 2, c - d / 2, c + d / 2));
        }
        // Lifts the second finger first, then the first one with ACTION_UP, 10 ms later.
        view.dispatchTouchEvent(event(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, c - to / 2, c + to / 2));
        view.dispatchTouchEvent(event(t + 210, MotionEvent.ACTION_UP, 1, c - to / 2, c + to / 2));
    }

    /**
     * Builds a finger event with pointer ids 0 and 1, pointer 0 at (a, a) and pointer 1 at (b, b),
     * pressure and size 1, and meta state, buttons, device, edge flags, source and flags all 0.
     */
    private static MotionEvent event(long time, int action, int pointers, float a, float b) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? a : b;
            coords[i].y = i == 0 ? a : b;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
