// Stand-in for Play services' Scope (a sign-in service is not rebuilt here): a version and the
// scope's URI text.
package com.google.android.gms.common.api;

public final class Scope {

    private final int versionCode;
    private final String scopeUri;

    public Scope(int versionCode, String scopeUri) {
        this.versionCode = versionCode;
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
