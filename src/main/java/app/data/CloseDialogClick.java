/*
 * Click listener that only dismisses the StyledDialog it was built with, whatever view was
 * clicked.
 */
package app.data;

import android.view.View;

import app.ui.StyledDialog;

public class CloseDialogClick implements View.OnClickListener {
    public final StyledDialog dialog;

    public CloseDialogClick(StyledDialog dlg) {
        dialog = dlg;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
