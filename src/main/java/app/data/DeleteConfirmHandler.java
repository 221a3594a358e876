package app.data;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import gmin.app.radions.R;

import java.io.File;

/*
 * Handle call backs from delete confirmation.
 */
public class DeleteConfirmHandler implements Handler.Callback {

    public final DeleteConfirmClickListener listener;

    public DeleteConfirmHandler(DeleteConfirmClickListener l) {
        listener = l;
    }

    /**
     * arg1 holds the id of the pressed button. OK deletes and reports 1 to the caller (0 when the
     * file is still there), cancel reports 0, and other ids report nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Handler h;
        Dialog dlg;
        Message m;
        if (msg.arg1 == R.id.ok_btn) {
            if (!listener.file.isDirectory()) {
                listener.file.delete();
            } else {

                File dir = listener.file;
                if (dir.isDirectory()) {

                    // Children are removed first so the directory itself can be deleted.
                    if (dir.listFiles() != null && dir.listFiles().length > 0) {
                        for (File child : dir.listFiles()) {
                            FileActions.deleteRecursively(child);
                        }
                    }
                    try {
                        dir.delete();
                    } catch (Exception e) {
                    }
                }
            }
            dlg = listener.dialog;
            // Posting through a new Handler runs the callback later, not inline.
            h = new Handler(listener.callback);
            m = new Message();
            // 1 only when the file is gone, so a failed delete is not reported as done.
            m.arg1 = listener.file.exists() ? 0 : 1;
            h.sendMessage(m);
            dlg.dismiss();
        } else if (msg.arg1 == R.id.cancel_btn) {
            dlg = listener.dialog;
            h = new Handler(listener.callback);
            m = new Message();
            m.arg1 = 0;
            h.sendMessage(m);
            dlg.dismiss();
        }
        // Also closes the menu for any other button id.
        if (listener.dialog != null) {
            listener.dialog.dismiss();
        }
        return false;
    }
}
