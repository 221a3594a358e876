/*
 * Contract for results that report a non-null Status.
 */
package app.status;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;

public interface Result {
    @NonNull
    Status getStatus();
}
