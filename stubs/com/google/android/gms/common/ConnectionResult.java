// Stand-in for Google Play services' ConnectionResult (the device's Play services app): a plain
// stand-in.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
