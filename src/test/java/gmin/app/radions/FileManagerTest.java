/*
 * Opens FileManagerActivity on a backup folder that holds one subfolder and one zip, then works
 * through it by clicks as a user would. It creates a folder through the add dialog, shares and
 * then deletes the zip from its long-press dialog, enters and leaves the subfolder, confirms the
 * folder as the activity result and climbs to the file-system root. Each step finds its target
 * with row(), which matches list rows by their shown name.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import gmin.app.radions.weekplan.FileManagerActivity;

/** The file manager lists, enters and makes folders, shares and deletes files, returns the folder. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    /**
     * Scans only the direct children of data_rows that are LinearLayouts, matching a row whose
     * second child is a TextView with exactly this text; returns the first match, or null when
     * none fits, such as ".." at the root.
     */
    private static LinearLayout row(FileManagerActivity fm, String name) {
        LinearLayout rows = fm.findViewById(R.id.data_rows);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (rows.getChildAt(i) instanceof LinearLayout) {
                LinearLayout r = (LinearLayout) rows.getChildAt(i);
                if (r.getChildAt(1) instanceof TextView && ((TextView) r.getChildAt(1)).getText().toString().equals(name)) return r;
            }
        return null;
    }

    @Test
    public void browsesCreatesSharesDeletesAndReturnsTheFolder() throws Exception {
        // The start folder sits under the app's external files directory and reaches the activity
        // as a path string in the appCfg_bcp_path extra.
        File start = new File(TestHost.app().getExternalFilesDir(null), "backup");
        new File(start, "old").mkdirs();
        File backup = new File(start, "radio_bcp_20260101-1200.zip");
        backup.createNewFile();
        FileManagerActivity fm = Robolectric.buildActivity(FileManagerActivity.class, new Intent(TestHost.app(), FileManagerActivity.class)
                .putExtra(TestHost.app().getString(R.string.appCfg_bcp_path), start.getPath())).setup().get();
        assertNotNull(row(fm, "old"));
        assertNotNull(row(fm, backup.getName()));

        fm.findViewById(R.id.add_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_edit)).setText("new");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Drains the main looper so the folder creation and list refresh finish before the disk
        // and the rows are checked.
        TestHost.idle();
        assertTrue(new File(start, "new").isDirectory());
        assertNotNull(row(fm, "new"));

        row(fm, backup.getName()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
        // The started activity wraps the actual send intent in EXTRA_INTENT, so the stream is read
        // from the inner intent.
        Intent send = shadowOf(fm).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI, and the same URI is also set as the send intent's
        // data.
        assertEquals("content", stream.getScheme());
        assertEquals(send.getData(), stream);

        row(fm, backup.getName()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        // Delete opens a second confirmation dialog; its ok button does the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        TestHost.idle();
        assertFalse(backup.exists());

        row(fm, "old").performClick();
        // The activity keeps the current folder's path in the content description of fm_path,
        // which these checks read.
        assertEquals(new File(start, "old").getPath(), fm.findViewById(R.id.fm_path).getContentDescription().toString());
        row(fm, "..").performClick();
        // After going back up to the start folder, ok returns that folder's path in the result
        // extra.
        fm.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(fm).getResultCode());
        assertEquals(start.getPath(), shadowOf(fm).getResultIntent().getStringExtra(TestHost.app().getString(R.string.appCfg_bcp_path)));

        // up to the root of the file system, which has no ".." row
        while (row(fm, "..") != null) row(fm, "..").performClick();
        // The loop stops once no ".." row is listed, which the assert requires to be the root path
        // "/".
        assertEquals("/", fm.findViewById(R.id.fm_path).getContentDescription().toString());
    }
}
