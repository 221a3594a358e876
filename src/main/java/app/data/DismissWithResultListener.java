/*
 * Click listener that closes a dialog and reports a fixed id to a Handler.Callback, as a Long in
 * the message's obj field.
 */
package app.data;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ui.StyledDialog;

/*
 * OnClickListener used when dismissing the dialog with result.
 */
public class DismissWithResultListener implements View.OnClickListener {

    public final StyledDialog dialog;
    public final Handler.Callback callback;
    public final long id;

    public DismissWithResultListener(StyledDialog dlg, Handler.Callback clbk, long id) {
        this.dialog = (StyledDialog) dlg;
        this.callback = clbk;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        Dialog dlg;
        Handler h;
        Message m;
        dlg = dialog;
        // The handler is bound to the clicking thread's looper. The callback therefore runs after
        // onClick returns, which is after the dismiss call.
        h = new Handler(callback);
        m = new Message();
        m.obj = new Long(id);
        h.sendMessage(m);
        dlg.dismiss();
    }
}
