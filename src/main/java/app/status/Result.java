package app.status;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.common.api.Status;

/**
 * Any object that reports the Status of the operation that produced it.
 */
public interface Result {
    @RecentlyNonNull
    Status getStatus();
}
