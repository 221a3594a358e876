// Stand-in for Play services' sign-in screen (a sign-in service is not rebuilt here): only its
// type is used.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;

public class SignInHubActivity extends Activity {
}
