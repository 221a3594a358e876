/*
 * Abstract base for typed pending results, declaring only a callback that receives a Status.
 */
package app.status;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

public abstract class PendingResult<R extends Result> {
    public interface StatusCallback {
        void onStatus(@NonNull Status status);
    }
}
