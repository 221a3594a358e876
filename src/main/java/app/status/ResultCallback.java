package app.status;

import androidx.annotation.RecentlyNonNull;

/**
 * Receives a completed result, typed as the Result subclass R.
 */
public interface ResultCallback<R extends Result> {
    void onResult(@RecentlyNonNull R result);
}
