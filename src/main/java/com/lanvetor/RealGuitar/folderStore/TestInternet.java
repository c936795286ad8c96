/*
 * Reports whether the device has a connected network, trying Wi-Fi, then mobile data, then the
 * active network, and stopping at the first one connected.
 */
package com.lanvetor.RealGuitar.folderStore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TestInternet {

    /**
     * Returns false only when all three checks fail; getNetworkInfo gives null for a network type
     * the device lacks, hence the null checks.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean back = true;
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            back = true;
        } else {
            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                back = true;
            } else {
                networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    back = true;
                } else {
                    back = false;
                }
            }
        }

        return back;
    }
}
