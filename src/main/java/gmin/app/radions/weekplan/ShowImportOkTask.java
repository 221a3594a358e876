/*
 * Switches the outer activity of the owning ImportTask to its success state: it shows the
 * import-ok message and hides fotter_ll.
 */
package gmin.app.radions.weekplan;

import android.view.View;
import android.widget.TextView;

import gmin.app.radions.R;

public class ShowImportOkTask implements Runnable {
  public final ActBcpReader.ImportTask owner;

  public ShowImportOkTask(ActBcpReader.ImportTask importTask) {
    this.owner = importTask;
  }

  @Override
  public void run() {
    ((TextView) owner.outer.findViewById(R.id.msg_tv)).setText(owner.outer.getString(R.string.text_ImportOkStartingApp_dots));
    owner.outer.findViewById(R.id.fotter_ll).setVisibility(View.GONE);
  }
}
