package app.status;

import androidx.annotation.RecentlyNonNull;
import androidx.fragment.app.c0_2;

import com.google.android.gms.common.api.Status;

/**
 * Checked exception that carries a Status and builds its message from the Status code and text,
 * joined by ": ".
 */
public class StatusException extends Exception {

    @Deprecated
    @RecentlyNonNull
    public final Status status;

    public StatusException(@RecentlyNonNull Status status) {
        super(buildMessage(status));
        this.status = status;
    }

    private static String buildMessage(Status status) {
        int statusCode = status.e;
        String statusMessage = status.f;
        // A null text is treated as empty, so the message still reads "code: ".
        if (statusMessage == null) statusMessage = "";
        return new StringBuilder(c0_2.a(statusMessage, 13)).append(statusCode).append(": ").append(statusMessage).toString();
    }
}
