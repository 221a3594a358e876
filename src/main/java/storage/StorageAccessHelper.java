/*
 * Keeps the document-tree URI of the backup folder in the package's private shared preferences and
 * checks whether a persisted read and write grant still matches it. storeResultUri takes the
 * folder picker's result, tries to persist the grant and stores the URI string either way.
 * hasAppDirAccess compares that stored string with the resolver's persisted grants, and
 * getAppDirUri parses it back into a Uri. restoreFrom is separate: it opens the document picker
 * for a backup file.
 */
package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import gmin.app.radions.R;

/**
 * The folder (a document tree) that the user granted for backups: its URI is kept in the
 * package prefs under shPref_saf_appDirUri.
 */
public class StorageAccessHelper {

    public void storeResultUri(Activity activity, Intent data) {
        // A cancelled picker or a result without a URI stores nothing, so any URI saved earlier
        // stays in place.
        if (data == null || data.getData() == null) return;
        Uri tree = data.getData();
        try {
            activity.getContentResolver().takePersistableUriPermission(tree,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (SecurityException notPersistable) {
            // the grant was not persistable: hasAppDirAccess stays false
        }
        // The URI is written even when persisting the grant threw, so the prefs can hold a URI
        // with no grant behind it. commit writes synchronously, so an immediate hasAppDirAccess
        // call reads the new value.
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(activity.getString(R.string.shPref_saf_appDirUri), tree.toString()).commit();
    }

    public boolean hasAppDirAccess(Activity activity) {
        String tree = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(activity.getString(R.string.shPref_saf_appDirUri), "");
        if (tree.isEmpty()) return false;
        for (UriPermission permission : activity.getContentResolver().getPersistedUriPermissions()) {
            // The match is on the exact URI string, and both read and write are required, so a
            // read-only grant returns false.
            if (permission.getUri().toString().equals(tree) && permission.isReadPermission() && permission.isWritePermission())
                return true;
        }
        return false;
    }

    public Uri getAppDirUri(Activity activity) {
        // The grant is not checked here; hasAppDirAccess does that.
        return Uri.parse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(activity.getString(R.string.shPref_saf_appDirUri), ""));
    }

    /** Opens the document picker for a backup file; the result comes back as request 17034. */
    public void restoreFrom(Activity activity, Uri initialDir) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // EXTRA_INITIAL_URI exists only from API 26, so older systems open the picker at its own
        // default place.
        if (initialDir != null && Build.VERSION.SDK_INT >= 26)
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialDir);
        activity.startActivityForResult(intent, 17034);
    }
}
