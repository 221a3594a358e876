/*
 * Click listener that dismisses the StyledDialog passed to its constructor whenever a view it is
 * attached to is clicked.
 */
package app.radio;

import android.view.View;

import gmin.app.radions.Main1;

import app.ui.StyledDialog;

public class DialogDismissListener implements View.OnClickListener {
    public final StyledDialog dialog;

    public DialogDismissListener(Main1 activity, final StyledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
