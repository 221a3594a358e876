/*
 * Leaves the import flow by starting Main1 in a new task with REORDER_TO_FRONT, so a running Main1
 * is brought forward instead of stacked, then finishes the outer activity.
 */
package gmin.app.radions.weekplan;

import android.content.Intent;

import gmin.app.radions.Main1;

public class StartMainTask implements Runnable {
  public final ActBcpReader.ImportTask owner;

  public StartMainTask(ActBcpReader.ImportTask importTask) {
    this.owner = importTask;
  }

  @Override
  public void run() {
    // Prepare to start the main activity
    Intent intent = new Intent(owner.outer.activity, Main1.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    owner.outer.startActivity(intent);
    owner.outer.finish();
  }
}
