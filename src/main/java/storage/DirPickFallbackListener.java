package storage;

import android.app.Activity;

/**
 * The folder picker started from the backup button: its result (request 17033) stores the folder
 * and then makes the backup.
 */
public class DirPickFallbackListener extends DirPickListener {

    public DirPickFallbackListener(StorageAccessHelper appDir, Activity activity) {
        super(appDir, activity, 17033);
    }
}
