/*
 * Asks the system ConnectivityManager, reached through AppContext.get(), for the active network.
 * Returns true only when one exists and reports itself connected.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a connected network, as the ConnectivityManager reports it.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both end as false.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
