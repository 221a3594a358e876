/*
 * Checked exception holding a Status, with a message built from its code and text.
 */
package app.status;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

public class StatusException extends Exception {

    @Deprecated
    @NonNull
    public final Status status;

    public StatusException(@NonNull Status status) {
        super(buildMessage(status));
        this.status = status;
    }

    private static String buildMessage(Status status) {
        int statusCode = status.getStatusCode();
        String statusMessage = status.getStatusMessage();
        // A missing status message leaves only the code and separator, so code 7 gives "7: ".
        if (statusMessage == null) statusMessage = "";
        return statusCode + ": " + statusMessage;
    }
}
