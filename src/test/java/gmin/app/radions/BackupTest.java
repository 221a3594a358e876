/*
 * Tests backup and restore through the Storage Access Framework. TestDocuments serves a folder
 * under the cache dir as a document tree. chooseFolder goes through the hint dialog and feeds the
 * picker result back, and backUp presses the backup button and waits for its result dialog. The
 * tests check that the zip lands in the folder and can be shared, and that restoring from the
 * picker or from a VIEW intent to ActBcpReader brings back a deleted station and re-arms alarms.
 * They also check that other zips are refused, that a database missing its backup path row still
 * opens, and that folder entries unpack.
 */
package gmin.app.radions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.data.BackupManager;
import app.data.DatabaseHelper;
import app.data.DbInitializer;
import app.data.ScheduleDao;
import app.data.ZipUtils;
import gmin.app.radions.weekplan.ActAppConfig;
import gmin.app.radions.weekplan.ActBcpReader;

/** Backup to the chosen folder, restore from the picker or a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private ActAppConfig settings;
    private Uri tree;

    @Before
    public void setUp() {
        new DbInitializer(TestHost.app()).createDatabase();
        // install returns the tree URI that the picker result hands back in chooseFolder.
        tree = TestDocuments.install(new File(TestHost.app().getCacheDir(), "documents"));
        settings = Robolectric.buildActivity(ActAppConfig.class).setup().get();
    }

    private static String s(int id) {
        return TestHost.app().getString(id);
    }

    private static String stationName(long id) {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        String name = ScheduleDao.getVolProfileValues(id, TestHost.app(), db).getAsString(s(R.string.tc_vp_name));
        db.close();
        return name;
    }

    /** Without access the hint explains, OK opens the folder picker, the grant is kept. */
    private void chooseFolder() {
        // No grant exists yet, so the click shows the hint; its OK posts the message that opens
        // the folder picker.
        settings.findViewById(R.id.files_path).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // Runs the posted message so the picker activity has been started before it is read.
        TestHost.idle();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The stored string equals the tree URI only if the result was saved.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), settings.getSharedPreferences(settings.getPackageName(), 0).getString(s(R.string.shPref_saf_appDirUri), ""));
    }

    private String backUp() throws InterruptedException {
        settings.findViewById(R.id.bcp_btn).performClick();
        // Waits up to 8 s for a dialog with share_btn, which only the finished backup's dialog
        // has.
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_btn) != null, 8000);
        Dialog result = ShadowDialog.getLatestDialog();
        // The text has one character before the file name, which is why callers take substring(1).
        return ((TextView) result.findViewById(R.id.alert_text1)).getText().toString();
    }

    @Test
    public void backupGoesToTheChosenFolderAndIsShared() throws Exception {
        chooseFolder();
        String shown = backUp();
        String name = shown.substring(1);
        // The name is radio_bcp_, eight digits, a dash, four digits and .zip.
        assertTrue(name.matches("radio_bcp_\\d{8}-\\d{4}\\.zip"));
        assertTrue(new File(TestDocuments.root, name).length() > 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_btn).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream's document id is "primary:" plus the file name, so the shared file is
        // the one in the chosen folder.
        assertEquals("primary:" + name, android.provider.DocumentsContract.getDocumentId((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void restoreFromThePickerBringsTheDataBackAndArmsTheAlarms() throws Exception {
        chooseFolder();
        String name = backUp().substring(1);
        // Closes the result dialog so the settings buttons can be used again.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // Deleting station 3 makes stationName(3) null, so its return after restore comes from the
        // backup.
        ScheduleDao.deleteVolProfile(3, TestHost.app(), db);
        db.close();
        assertEquals(null, stationName(3));

        settings.findViewById(R.id.rst_btn).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // Alarms are cleared before the restore, so the non-empty check afterwards shows the
        // restore armed them.
        gmin.app.radions.weekplan.rmd.ServiceHpAv.scheduleAlarms(TestHost.app(), true);
        assertTrue(shadowOf(settings.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(TestDocuments.document(name)));
        assertTrue(TestHost.await(() -> s(R.string.text_pname_Radio1).equals(stationName(3)), 8000));
        Intent[] restart = new Intent[1];
        // Skips started intents without a component until it finds the ActAppConfig restart.
        assertTrue(TestHost.await(() -> (restart[0] = shadowOf(settings).getNextStartedActivity()) != null && restart[0].getComponent() != null, 3000));
        assertEquals(ActAppConfig.class.getName(), restart[0].getComponent().getClassName());
        assertFalse(shadowOf(settings.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    private Uri notABackup(String name) throws Exception {
        // A valid zip holding only notes.txt, so it reads fine but is no backup.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(TestDocuments.root, name)))) {
            zip.putNextEntry(new ZipEntry("notes.txt"));
            zip.write("hello".getBytes());
        }
        return TestDocuments.document(name);
    }

    @Test
    public void aBackupOpenedFromAnotherAppIsImportedAndOtherFilesAreRefused() throws Exception {
        chooseFolder();
        String name = backUp().substring(1);
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        ScheduleDao.deleteVolProfile(3, TestHost.app(), db);
        db.close();

        ActBcpReader reader = Robolectric.buildActivity(ActBcpReader.class,
                new Intent(Intent.ACTION_VIEW, TestDocuments.document(name))).setup().get();
        // The message ends with the file name from "bcp" on.
        assertTrue(((TextView) reader.findViewById(R.id.msg_tv)).getText().toString().endsWith(name.substring(name.indexOf("bcp"))));
        reader.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestHost.await(() -> ((TextView) reader.findViewById(R.id.msg_tv)).getText().toString()
                .equals(s(R.string.text_ImportOkStartingApp_dots)), 8000));
        assertEquals(s(R.string.text_pname_Radio1), stationName(3));

        ActBcpReader refused = Robolectric.buildActivity(ActBcpReader.class,
                new Intent(Intent.ACTION_VIEW, notABackup("photos.zip"))).setup().get();
        refused.findViewById(R.id.ok_btn).performClick();
        assertTrue(TestHost.await(() -> ((TextView) refused.findViewById(R.id.msg_tv)).getText().toString()
                .equals(s(R.string.text_UnknownFileType)), 8000));
        assertEquals(View.GONE, refused.findViewById(R.id.ok_btn).getVisibility());
        // restoreBackup returns false for such a zip instead of importing it.
        assertFalse(BackupManager.restoreBackup(false, 2, notABackup("other.zip"), settings, new DatabaseHelper(settings)));

        // a provider that knows no display name
        ShadowContentResolver.registerProviderInternal("gmin.test.noname", new TestDocuments() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor c = new MatrixCursor(projection);
                c.addRow(new Object[]{null});
                return c;
            }
        });
        ActBcpReader unnamed = Robolectric.buildActivity(ActBcpReader.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://gmin.test.noname/backup"))).setup().get();
        assertTrue(((TextView) unnamed.findViewById(R.id.msg_tv)).getText().toString().endsWith(s(R.string.text_UnknownFileType)));
    }

    @Test
    public void aDatabaseWithoutTheBackupPathRowStillOpens() {
        DatabaseHelper db = new DatabaseHelper(TestHost.app());
        // Removes just the bcp_path row from the config table. The test passes if createDatabase
        // then runs without throwing.
        db.getWritableDatabase().delete(s(R.string.tbl_config), s(R.string.tc_cfg_param_name) + " = ?", new String[]{s(R.string.appCfg_bcp_path)});
        db.close();
        new DbInitializer(TestHost.app()).createDatabase();
    }

    @Test
    public void anArchiveWithFolderEntriesUnpacksWhole() throws Exception {
        File zip = new File(TestHost.app().getCacheDir(), "folders.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A bare folder entry comes before the file in it, and the unzip must still write the
            // file.
            out.putNextEntry(new ZipEntry("music/"));
            out.putNextEntry(new ZipEntry("music/list.txt"));
            out.write("hello".getBytes());
        }
        File into = new File(TestHost.app().getCacheDir(), "unpacked");
        assertTrue(ZipUtils.unzipToDirectory(TestHost.app(), Uri.fromFile(zip), into.getPath(), 0));
        // 5 is the length of "hello", the whole content written.
        assertEquals(5, new File(into, "music/list.txt").length());
    }
}
