// Stand-in for Play services' ConnectionResult (not served); the stand-in services always answer SUCCESS.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
