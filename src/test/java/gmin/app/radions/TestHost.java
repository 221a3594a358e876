package gmin.app.radions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The host's part in the tests: a network, looper idling, started services. */
public final class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the active network internet access. */
    public static void online() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The last service start so far for the given class, or null; the list is cleared. */
    public static Intent startedService(Class<?> service) {
        return startedService(service, null);
    }

    /** The first start so far of the given class with the given action (any action: null). */
    public static Intent startedService(Class<?> service, String action) {
        Intent found = null;
        for (Intent it; (it = shadowOf(app()).getNextStartedService()) != null; )
            if (it.getComponent() != null && it.getComponent().getClassName().equals(service.getName())
                    && (action == null ? true : found == null && action.equals(it.getAction()))) found = it;
        return found;
    }

    /** Adds a radio station playing url and makes it the boot station; returns its id. */
    public static long bootStation(android.content.Context c, String name, String url, String uuid) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(c.getString(R.string.tc_vp_name), name);
        v.put(c.getString(R.string.tc_vp_stream_url), url);
        v.put(c.getString(R.string.tc_vp_stationuuid), uuid);
        v.put(c.getString(R.string.tc_vp_is_radio), 1);
        v.put(c.getString(R.string.tc_vp_is4audiovol), 0);
        app.data.DatabaseHelper db = new app.data.DatabaseHelper(c);
        long id = app.data.ScheduleDao.insertVolProfile(v, c, db);
        db.close();
        c.getSharedPreferences(c.getPackageName(), 0).edit().putLong(c.getString(R.string.shPref_bootRadioDbID), id).commit();
        return id;
    }

    /** Every service start so far, oldest first; the list is cleared. */
    public static java.util.List<Intent> startedServices() {
        java.util.List<Intent> all = new java.util.ArrayList<>();
        for (Intent it; (it = shadowOf(app()).getNextStartedService()) != null; ) all.add(it);
        return all;
    }

    /** A finger's press, drag step and release at (x, y) of the view, sent through its window. */
    public static void touch(android.view.View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP})
            view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
    }

    /** The system's answer to the last audio focus request, sent to that request's handler. */
    public static void focus(int change) {
        android.media.AudioFocusRequest request = shadowOf(app().getSystemService(android.media.AudioManager.class)).getLastAudioFocusRequest().audioFocusRequest;
        request.getOnAudioFocusChangeListenerHandler().post(() -> request.getOnAudioFocusChangeListener().onAudioFocusChange(change));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** await, for tests that pass the exception-free condition only. */
    public static boolean awaitQuietly(java.util.function.BooleanSupplier condition, long millis) {
        try {
            return await(condition, millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper until the condition holds or the time is up. */
    public static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        idle();
        return condition.getAsBoolean();
    }
}
