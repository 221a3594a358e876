/*
 * Click listener that posts the clicked view's id in arg1 to the callback through a Handler on the
 * current thread's Looper, then dismisses the dialog; unlike ButtonHandler, obj stays unset.
 */
package app.data;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ui.StyledDialog;

public class DialogCallbackClick implements View.OnClickListener {
    public final StyledDialog dialog;
    public final Handler.Callback h;

    public DialogCallbackClick(StyledDialog dialog, Handler.Callback h) {
        this.dialog = dialog;
        this.h = h;
    }

    @Override
    public void onClick(View view) {
        Handler h1 = new Handler(h);
        Message msg = new Message();
        msg.arg1 = view.getId();
        h1.sendMessage(msg);

        dialog.dismiss();
    }

}
