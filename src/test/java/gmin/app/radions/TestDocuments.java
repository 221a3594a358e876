/*
 * Serves one real folder as a documents provider, registered with Robolectric under its own
 * authority, so code that works through a granted tree URI can run in tests. Every document id is
 * primary: followed by a file name under root, and the folder itself is primary: with nothing
 * after. query answers both single-document and children lookups. call creates files, and openFile
 * opens the mapped file in the requested mode.
 */
package gmin.app.radions;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The host's storage, for the tests: one folder served the way the system's documents provider
 * serves a granted tree (document ids "primary:" and "primary:name"): document and child queries,
 * file creation and opening.
 */
public class TestDocuments extends ContentProvider {

    public static final String AUTHORITY = "gmin.test.documents";
    /**
     * Static because Robolectric creates the provider instance. install must set it before any
     * lookup reaches the provider.
     */
    public static File root;

    /** Serves a new folder; returns the folder's tree URI. */
    public static Uri install(File folder) {
        root = folder;
        folder.mkdirs();
        // Registers a provider instance, so resolver calls to AUTHORITY reach this class.
        Robolectric.setupContentProvider(TestDocuments.class, AUTHORITY);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:");
    }

    public static Uri document(String name) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "primary:" + name);
    }

    /**
     * Takes everything after the first colon as a path under root. For example, primary:backup.zip
     * maps to root/backup.zip, and primary: maps to root itself.
     */
    private static File file(String id) {
        return new File(root, id.substring(id.indexOf(':') + 1));
    }

    /**
     * Every entry is reported as writable and as able to hold new files. Every non-folder is typed
     * as zip.
     */
    private static void row(MatrixCursor c, File f, String id) {
        MatrixCursor.RowBuilder row = c.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "application/zip")
                .add(Document.COLUMN_FLAGS, Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE)
                .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection, five default columns are used. RowBuilder.add by column name skips
        // any column that is not in the cursor.
        MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE});
        String id = DocumentsContract.getDocumentId(uri);
        // Children URIs end in /children. Each child gets the id primary:name, so only one folder
        // level is served.
        if (uri.getPath().endsWith("/children")) {
            File[] children = file(id).listFiles();
            // listFiles returns null when the id is not a folder, which yields an empty cursor.
            if (children != null) for (File f : children) row(c, f, "primary:" + f.getName());
        } else if (file(id).exists()) {
            row(c, file(id), id);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only createDocument is handled; every other method returns null.
        if (!"android:createDocument".equals(method)) return null;
        String name = extras.getString(Document.COLUMN_DISPLAY_NAME);
        try {
            // The file is created directly under root, whatever the parent. An existing file is
            // left as it is.
            new File(root, name).createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The new document's URI is built under the tree URI passed in the uri extra, with id
        // primary:name.
        Uri parent = extras.getParcelable("uri");
        Bundle out = new Bundle();
        out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(parent, "primary:" + name));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns mode strings such as r, w or rw into open flags.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "application/zip";
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
