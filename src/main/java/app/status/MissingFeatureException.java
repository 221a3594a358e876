package app.status;

import androidx.annotation.NonNull;

import app.common.Feature;

/** An exception indicating that a feature required for the operation is missing. */
public final class MissingFeatureException extends UnsupportedOperationException {

    public final Feature feature;

    public MissingFeatureException(@NonNull Feature feature) {
        this.feature = feature;
    }

    @Override
    @NonNull
    public final String getMessage() {
        // A null feature reads as "null" instead of throwing.
        return "Missing " + feature;
    }
}
