/*
 * Holds registered Scrollable objects plus a volatile busy flag and a level starting at 1.
 */
package app.data;

import java.util.ArrayList;

public class ScrollDispatcher implements ScrollListener {
    public ArrayList<Scrollable> scrollListeners = new ArrayList<>(4);
    public volatile boolean busy = false;
    public int level = 1;
}
