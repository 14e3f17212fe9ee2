// Stand-in for Google Play services (the device's host program): only the members this app calls, working in this process with no network.
package com.google.android.gms.common;

/**
 * Result codes of the Google Play services check.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
