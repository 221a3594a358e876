/*
 * Restarts the activity held by the owning BackupRestoreTask's outer object. It reports RESULT_OK
 * to the caller, finishes the activity, starts a fresh instance of the same runtime class and
 * applies a fade-in/fade-out transition.
 */
package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.Intent;

public class RestartActivityTask implements Runnable {
  public final ActAppConfig.BackupRestoreTask owner;

  public RestartActivityTask(ActAppConfig.BackupRestoreTask backupRestoreTask) {
    this.owner = backupRestoreTask;
  }

  @Override
  public void run() {
    owner.outer.activity.setResult(Activity.RESULT_OK);
    owner.outer.activity.finish();
    owner.outer.activity.startActivity(new Intent(owner.outer.activity, owner.outer.activity.getClass()));
    owner.outer.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }
}
