/*
 * Posts the clicked view's id in arg1 and its Button label in obj, or an empty string for other
 * views, to the callback, then dismisses the dialog.
 */
package app.data;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public class ButtonHandler {

    public static boolean sendButtonResult(View view, Dialog dialog, Handler.Callback h) {
        Handler h1 = new Handler(h);
        Message msg = new Message();
        msg.arg1 = view.getId();
        msg.obj = "";
        if ( view instanceof Button )
            msg.obj = ((Button)view).getText().toString();

        h1.sendMessage(msg);

        dialog.dismiss();
        return  true;
    }
}
