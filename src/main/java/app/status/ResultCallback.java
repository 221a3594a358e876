/*
 * Receives a completed result of a Result subtype, annotated non-null.
 */
package app.status;

import androidx.annotation.NonNull;

public interface ResultCallback<R extends Result> {
    void onResult(@NonNull R result);
}
