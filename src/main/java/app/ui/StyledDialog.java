package app.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialog: a plain Dialog, themed by the style its callers pass.
 */
public class StyledDialog extends Dialog {

    public StyledDialog(Context context) {
        super(context);
    }

    public StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
