/*
 * Puts the outer activity of the owning ImportTask into an unknown-file-type error state. It hides
 * the progress spinner, shows the error message, and removes the OK button along with its gap.
 */
package gmin.app.radions.weekplan;

import android.view.View;
import android.widget.TextView;

import gmin.app.radions.R;

public class ShowUnknownFileTypeTask implements Runnable {
  public final ActBcpReader.ImportTask owner;

  public ShowUnknownFileTypeTask(ActBcpReader.ImportTask importTask) {
    this.owner = importTask;
  }

  @Override
  public void run() {
    owner.outer.findViewById(R.id.progress_spinner).setVisibility(View.GONE);
    ((TextView) owner.outer.findViewById(R.id.msg_tv)).setText(owner.outer.getString(R.string.text_UnknownFileType));
    owner.outer.findViewById(R.id.ok_btn).setVisibility(View.GONE);
    owner.outer.findViewById(R.id.dlg_fotter_btns_gap).setVisibility(View.GONE);
    // Once the OK button and the gap are gone, cancel is the only footer button, so it gets the
    // single-button footer background.
    owner.outer.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.r_dlg_fotter_btn_selector);
  }
}
