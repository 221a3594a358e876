package gmin.app.radions.weekplan;

import android.app.Activity;
import android.content.Intent;

/**
 * Closes the activity, then relaunches the same activity class with a fade.
 */
public class RestartActivityTask implements Runnable {
  public final ActAppConfig.BackupRestoreTask owner;

  public RestartActivityTask(ActAppConfig.BackupRestoreTask backupRestoreTask) {
    this.owner = backupRestoreTask;
  }

  @Override
  public void run() {
    // The result is set before finish so the caller still receives RESULT_OK.
    owner.this$0.activity.setResult(Activity.RESULT_OK);
    owner.this$0.activity.finish();
    owner.this$0.activity.startActivity(new Intent(owner.this$0.activity, owner.this$0.activity.getClass()));
    // Called after startActivity so the fade applies to this relaunch.
    owner.this$0.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
  }
}
