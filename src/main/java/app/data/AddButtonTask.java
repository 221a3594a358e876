/*
 * Runnable that adds the held button with its layout parameters to the RelativeLayout stored under
 * key 0 of the map, read only at run time, not at construction.
 */
package app.data;

import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.HashMap;

/*
 * Implement Runnable to add button to one day layout.
 */
public class AddButtonTask implements Runnable {

    public final HashMap views;
    public final Button b;
    public final RelativeLayout.LayoutParams param;

    public AddButtonTask(HashMap hm, Button b, RelativeLayout.LayoutParams param) {
        views = hm;
        this.b = b;
        this.param = param;
    }

    public void run() {
        ((RelativeLayout) views.get(0)).addView(b, param);
    }
}
