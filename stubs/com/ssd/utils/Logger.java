// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.utils;

import android.util.Log;

public class Logger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
