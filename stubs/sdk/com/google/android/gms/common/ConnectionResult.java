// Stand-in for the device services' connection result (com.google.android.gms.common.ConnectionResult).
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
