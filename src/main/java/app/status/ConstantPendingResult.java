/*
 * Pending result tied to a GoogleApiClient that holds one fixed result.
 */
package app.status;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ConstantPendingResult<R extends Result>
        extends BasePendingResult<R> {

    public final R result;

    public ConstantPendingResult(GoogleApiClient googleApiClient, R result) {
        super(googleApiClient);
        this.result = result;
    }

    /**
     * The failure Status is ignored and the stored result is returned, which is null if null was
     * passed in.
     */
    @Override
    public final R createFailedResult(Status status) {
        return result;
    }
}
