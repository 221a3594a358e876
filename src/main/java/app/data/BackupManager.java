package app.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import gmin.app.radions.R;

/**
 * Backup and restore of the app's database. A backup is a ZIP (ZipUtils) holding the database
 * file and info.dat; it is made in the backup folder and copied into the granted document tree,
 * where the share dialog finds it.
 */
public class BackupManager {

    /** Returns the path of the new backup file, or null when it could not be made. */
    public static String createBackup(String bcpPath, Activity activity, DatabaseHelper dbHelper) {
        try {
            File dir = new File(bcpPath);
            dir.mkdirs();
            String dbName = dbHelper.getDatabaseName();
            dbHelper.close();
            copy(new FileInputStream(activity.getDatabasePath(dbName)), new FileOutputStream(new File(dir, dbName)));
            String fileName = "radio_bcp_" + String.format("%tY%<tm%<td-%<tH%<tM", new Date())
                    + activity.getString(R.string.text_bcp_zipFileSuffix);
            ZipUtils.createBackupZip(bcpPath, fileName, new String[]{dbName});
            new File(dir, dbName).delete();
            File backup = new File(dir, fileName);
            if (!backup.isFile()) return null;
            copyToAppDir(activity, backup);
            return backup.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The backup also goes into the document tree the user granted, if there is one. */
    private static void copyToAppDir(Activity activity, File backup) {
        String tree = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(activity.getString(R.string.shPref_saf_appDirUri), "");
        if (tree.isEmpty()) return;
        try {
            DocumentFile dir = DocumentFile.fromTreeUri(activity, Uri.parse(tree));
            DocumentFile target = dir.findFile(backup.getName());
            if (target == null) target = dir.createFile("application/zip", backup.getName());
            copy(new FileInputStream(backup), activity.getContentResolver().openOutputStream(target.getUri()));
        } catch (Exception noAccess) {
            // the backup stays in the backup folder only
        }
    }

    /**
     * Replaces the database with the one in the backup at src, then brings its schema up to date.
     * Returns false, and changes nothing, when src holds no backup.
     */
    public static boolean restoreBackup(boolean unused, int mode, Uri src, Activity activity, DatabaseHelper dbHelper) {
        File dir = new File(activity.getCacheDir(), "restore");
        FileActions.deleteRecursively(dir);
        String dbName = dbHelper.getDatabaseName();
        if (!ZipUtils.unzipToDirectory(activity, src, dir.getAbsolutePath(), mode)) return false;
        File restored = new File(dir, dbName);
        if (!new File(dir, "info.dat").isFile() || !restored.isFile()) return false;
        try {
            dbHelper.close();
            File db = activity.getDatabasePath(dbName);
            for (String suffix : new String[]{"-journal", "-wal", "-shm"})
                new File(db.getPath() + suffix).delete();
            copy(new FileInputStream(restored), new FileOutputStream(db));
        } catch (IOException e) {
            return false;
        } finally {
            FileActions.deleteRecursively(dir);
        }
        new DbInitializer(activity).createDatabase();
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
