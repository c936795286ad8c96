package com.lanvetor.RealGuitar.folderStore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TestInternet {

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean back = true;
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            back = true;
        } else {
            wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo != null && wifiInfo.isConnected()) {
                back = true;
            } else {
                wifiInfo = cm.getActiveNetworkInfo();
                if (wifiInfo != null && wifiInfo.isConnected()) {
                    back = true;
                } else {
                    back = false;
                }
            }
        }

        return back;
    }
}
