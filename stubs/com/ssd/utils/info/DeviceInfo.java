// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.utils.info;

import android.content.Context;

public class DeviceInfo {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A tablet has a smallest screen width of at least 600 dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
