package app.status;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/**
 * Subtype of StatusException that adds no state; its message comes from the same Status.
 */
public class ApiStatusException extends StatusException {
    public ApiStatusException(@RecentlyNonNull Status status) {
        super(status);
    }
}
