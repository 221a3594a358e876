/*
 * Click listener that closes the held dialog without reporting any result, for buttons whose only
 * effect is closing it.
 */
package app.data;

import android.view.View;

import app.ui.StyledDialog;

/*
 * OnClickListener used when dismissing the dialog only.
 */
public class DismissDialogListener implements View.OnClickListener {

    public final StyledDialog dialog;

    public DismissDialogListener(StyledDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
