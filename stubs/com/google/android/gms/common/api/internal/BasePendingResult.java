// Stand-in for Play services' BasePendingResult (a sign-in service is not rebuilt here): the
// constructor and the failed-result hook that app.status uses.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public abstract class BasePendingResult<R> {

    protected final GoogleApiClient client;

    protected BasePendingResult(GoogleApiClient client) {
        this.client = client;
    }

    protected abstract R createFailedResult(Status status);
}
