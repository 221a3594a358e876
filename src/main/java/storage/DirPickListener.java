package storage;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * OK on the "select the app folder first" hint opens the system folder picker; its result comes
 * back as request 17032 (choose the folder).
 */
public class DirPickListener implements Handler.Callback {

    public final StorageAccessHelper appDir;
    public final Activity activity;
    public final int requestCode;

    public DirPickListener(StorageAccessHelper appDir, Activity activity) {
        this(appDir, activity, 17032);
    }

    protected DirPickListener(StorageAccessHelper appDir, Activity activity, int requestCode) {
        this.appDir = appDir;
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.arg1 != 1) return true;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
