// Stand-in for Play services' GoogleApiClient (a sign-in service is not rebuilt here): only its
// type is used.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
