/*
 * Shows a delete-confirmation dialog and reports which button was pressed. OK and Cancel both go
 * through sendViewResult, which posts the clicked view's id in arg1 to the caller's callback and
 * dismisses the dialog, so the callback tells them apart by comparing arg1 with R.id.ok_btn or
 * R.id.cancel_btn.
 */
package app.data;

import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.ui.StyledDialog;
import gmin.app.radions.R;

public class ConfirmDialogs {


    /**
     * The Handler uses the calling thread's Looper, so the callback runs later on that thread,
     * after dismiss has already run.
     */
    static public boolean sendViewResult(View view, Dialog dialog, Handler.Callback h) {
        Handler h1 = new Handler(h);
        Message msg = new Message();
        msg.arg1 = view.getId();

        h1.sendMessage(msg);

        dialog.dismiss();
        return  true;
    }

    static public void showConfirmDelete(final View v, String itmText, final Handler.Callback h, boolean showDelPbook) {

        final StyledDialog dialog;
        // API 20 and up get the custom style and layout; older versions use the default dialog
        // theme and the pre5 layout.
        if ( Build.VERSION.SDK_INT >= 20  ) {
            dialog =  new StyledDialog(v.getContext(), R.style.custom_dialog_style);
            dialog.setContentView(R.layout.confirm_delete_dialog);
        }
        else {
            dialog = new StyledDialog(v.getContext());
            dialog.setContentView(R.layout.confirm_delete_dialog_pre5);
        }

        dialog.setTitle(itmText);
        UiUtils.applyTitleStyle(dialog);
        dialog.setCancelable(true);
        Window dialogWin = dialog.getWindow();
        WindowManager.LayoutParams wlp = dialogWin.getAttributes();
        wlp.gravity = Gravity.CENTER ;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        dialogWin.setAttributes(wlp);

        final Dialog dialogRef = dialog;
        View ok_btn = dialog.findViewById(R.id.ok_btn);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendViewResult(view, dialogRef, h);
            }
        });
        View cancel_btn = dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendViewResult(view, dialogRef, h);
            }
        });

        // showDelPbook shows or hides the del_pbook_also_rl row, so the layout's own default
        // visibility for it is always overridden.
        if ( showDelPbook)
            dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.VISIBLE);
        else
            dialog.findViewById(R.id.del_pbook_also_rl).setVisibility(View.GONE);
        dialog.show();
    }
}
