/*
 * On any click, sends a message whose arg1 is the clicked view's id to a new handler on the
 * callback, then dismisses the dialog, so one listener can serve several buttons.
 */
package app.data;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class DismissAndNotifyListener implements View.OnClickListener {
    public final Dialog dlg;
    public final Handler.Callback callback;

    public DismissAndNotifyListener(Dialog dialog, Handler.Callback cb) {
        dlg = dialog;
        callback = cb;
    }

    @Override
    public void onClick(View v) {
        Handler handler = new Handler(callback);
        Message m = new Message();
        m.arg1 = v.getId();
        handler.sendMessage(m);
        dlg.dismiss();
    }
}
