/*
 * Loader callbacks typed to Void that only store the SignInHubActivity passed to the constructor.
 */
package app.signin;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import app.loader.LoaderSupport;

public final class SignInHubCallback implements LoaderSupport.Callbacks<Void> {
    public SignInHubCallback(SignInHubActivity activity) {
        this.activity = activity;
    }
    public final SignInHubActivity activity;
}
