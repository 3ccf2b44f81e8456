// Stand-in for Play services' ConnectionResult: the SUCCESS code; a connection never fails here.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
