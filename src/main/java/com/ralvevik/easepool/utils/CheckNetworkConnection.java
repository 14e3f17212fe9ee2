/*
 * Static check of the device's current network state through ConnectivityManager.
 */
package com.ralvevik.easepool.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected active network.
 */
public class CheckNetworkConnection {

    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, so the result is false; connected means a link exists, not
        // that a server answers.
        return info != null && info.isConnected();
    }
}
