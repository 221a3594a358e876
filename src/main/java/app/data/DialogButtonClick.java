/*
 * Click listener that hands the clicked view to ButtonHandler.sendButtonResult, so the callback
 * gets its id and Button label and the dialog closes.
 */
package app.data;

import android.os.Handler;
import android.view.View;

import app.ui.StyledDialog;

public class DialogButtonClick implements View.OnClickListener {
    public final StyledDialog dialog;
    public final Handler.Callback h;

    public DialogButtonClick(StyledDialog dialog, Handler.Callback h) {
        this.dialog = dialog;
        this.h = h;
    }

    @Override
    public void onClick(View view) {
        ButtonHandler.sendButtonResult(view, dialog, h);
    }
}
