/*
 * Click listener holding a dialog, a callback and a long; each click passes them to
 * DialogMessageSender, which sends the long to the callback and dismisses the dialog.
 */
package app.data;

import android.os.Handler;
import android.view.View;

import app.ui.StyledDialog;

public class LongMessageClickListener implements View.OnClickListener {
    public final Handler.Callback callback;
    public final StyledDialog dialog;
    public final long value;

    public LongMessageClickListener(StyledDialog dlg, Handler.Callback cb, long val) {
        dialog = dlg;
        callback = cb;
        value = val;
    }

    @Override
    public void onClick(View v) {
        DialogMessageSender.sendLongAndDismiss(dialog, callback, value);
    }
}
