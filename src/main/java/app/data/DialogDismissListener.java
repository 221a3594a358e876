/*
 * Click listener that dismisses the styled dialog given at construction, whichever view was
 * clicked.
 */
package app.data;

import android.view.View;

import app.ui.StyledDialog;

public class DialogDismissListener implements View.OnClickListener {
    public final StyledDialog dlg;

    public DialogDismissListener(StyledDialog dialog) {
        dlg = dialog;
    }

    @Override
    public void onClick(View v) {
        dlg.dismiss();
    }
}
