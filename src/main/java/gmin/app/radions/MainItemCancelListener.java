/*
 * Click handler for a station row in a dialog: it starts the row's station in Main1 and then
 * closes the dialog.
 */
package gmin.app.radions;

import android.view.View;

import app.ui.StyledDialog;

public class MainItemCancelListener implements View.OnClickListener {
    
    public final StyledDialog dialog;
    
    public final Main1 main;

    public MainItemCancelListener(Main1 ctx, StyledDialog msgDialog) {
        main = ctx;
        dialog = msgDialog;
    }
    
    @Override
    public void onClick(View v) {
        Main1.RadioItemView radioItemView = (Main1.RadioItemView) v;
        // A stationId of -1 marks a row with no station, so the tap is ignored and the dialog
        // stays open.
        if(radioItemView.stationId == -1) return;

        main.startRadio(radioItemView.stationId);
        dialog.cancel();
    }
    
}
