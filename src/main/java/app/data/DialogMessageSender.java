/*
 * Boxes the value as a Long in a message's obj and sends it to a new handler on the callback. It
 * then dismisses the dialog and always returns true.
 */
package app.data;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

public class DialogMessageSender {
    public static boolean sendLongAndDismiss(Dialog dialog, Handler.Callback callback, long value) {
        Handler handler = new Handler(callback);
        Message message = new Message();
        message.obj = new Long(value);
        handler.sendMessage(message);
        dialog.dismiss();
        return true;
    }
}
