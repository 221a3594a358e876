/*
 * Click listener that asks for confirmation before deleting a file or directory.
 * DeleteConfirmHandler reads its public fields to delete the file, dismiss the dialog and report 1
 * or 0 to the callback.
 */
package app.data;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import gmin.app.radions.R;

import java.io.File;

import app.ui.StyledDialog;

/*
 * Listener asking for confirmation before deleting a file or directory.
 */
public class DeleteConfirmClickListener implements View.OnClickListener {

    public final Activity activity;
    public final File file;
    public final StyledDialog dialog;
    public final Handler.Callback callback;

    public DeleteConfirmClickListener(Activity a, File f, final StyledDialog d,
                                      Handler.Callback cb) {
        activity = a;
        file = f;
        dialog = d;
        callback = cb;

    }

    @Override
    public void onClick(View v) {
        // A new handler is made for each click and bound to this listener, so it sees this file,
        // dialog and callback.
        DeleteConfirmHandler handler = new DeleteConfirmHandler(this);
        ConfirmDialogs.showConfirmDelete(
                v,
                activity.getString(R.string.text_confirm2delete),
                handler, false);
    }
}
