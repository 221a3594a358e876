/*
 * Exception for a failed Google Play services call, passing its Status on to StatusException.
 */
package app.status;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

public class ApiStatusException extends StatusException {
    public ApiStatusException(@NonNull Status status) {
        super(status);
    }
}
