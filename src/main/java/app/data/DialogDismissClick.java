/*
 * Click listener that dismisses its stored StyledDialog on any click, whichever view fired it.
 */
package app.data;

import android.view.View;

import app.ui.StyledDialog;

public class DialogDismissClick implements View.OnClickListener {
    public final StyledDialog dialog;

    public DialogDismissClick(StyledDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
