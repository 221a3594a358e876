/*
 * Holds a depth-first recursive delete and a menu dialog for one file that offers share, delete
 * and cancel. The delete button hands the file, dialog and callback to DeleteConfirmClickListener,
 * whose confirmation handler deletes the file and reports the result to the callback.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.core.content.FileProvider;

import gmin.app.radions.R;

import java.io.File;
import java.util.Calendar;

import app.ui.StyledDialog;

/*
 * Contain some methods for file manipulation.
 */
public class FileActions {

    /**
     * Deletes depth first, children before their directory, since a directory with entries cannot
     * be deleted. Failures are silent; callers learn the outcome only by checking whether the file
     * still exists.
     */
    public static void deleteRecursively(File directory) {

        // listFiles returns null for a non-directory or on an I/O error, hence the null check.
        if (directory.isDirectory() && directory.listFiles()!= null &&
                directory.listFiles().length > 0) {
            for (File child : directory.listFiles()) {
                deleteRecursively(child);
            }
        }
        // Swallowing the exception keeps one undeletable entry from stopping the caller's loop
        // over its siblings.
        try {
            directory.delete();
        } catch (Exception e) {
        }
    }

    public static void showFileMenu(final Activity activity, final File file, Handler.Callback callback) {
        final StyledDialog dialog = new StyledDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.dlg_file_menu);
        dialog.setTitle("?");
        UiUtils.applyTitleStyle(dialog);
        dialog.setCancelable(true);

        // A directory gets no share button or separator; the view button is hidden for files too.
        if (file.isDirectory()) {
            dialog.findViewById(R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn_sepln).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.view_btn).setVisibility(View.GONE);
            dialog.findViewById(R.id.view_btn_sepln).setVisibility(View.GONE);
            dialog.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The file is exposed as a content URI from the FileProvider registered under
                    // the package name plus ".provider", typed as zip. The read grant lets the
                    // receiving app open it.
                    emailIntent.setDataAndType(
                            FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider",
                                    file),
                            "application/zip");
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The same URI goes into EXTRA_STREAM, where share targets read the
                    // attachment.
                    emailIntent.putExtra(Intent.EXTRA_STREAM, emailIntent.getData());
                    emailIntent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            activity.getString(R.string.app_name) + " - " + activity.getString(R.string.text_BackupC) + "  " +
                                    TimeFormat.formatDateTime(activity, Calendar.getInstance()));
                    activity.startActivity(Intent.createChooser(
                            emailIntent,
                            activity.getResources().getText(R.string.text_Send)));
                    dialog.dismiss();
                }
            });
        }

        dialog.findViewById(R.id.delete_btn).setOnClickListener(new DeleteConfirmClickListener(activity, file, dialog, callback));

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
