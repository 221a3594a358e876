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
        // String.valueOf turns a null feature into "null" instead of throwing; 8 is the length of
        // "Missing ", so the builder needs no growth.
        String valueOf = String.valueOf(feature);
        return new StringBuilder(valueOf.length() + 8).append("Missing ").append(valueOf).toString();
    }
}
