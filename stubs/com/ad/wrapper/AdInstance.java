// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.wrapper;

import android.app.Activity;

import com.ssd.events.Event;

public class AdInstance {
    private static AdInstance instance;

    public Activity currentActivity;

    public static AdInstance getInstance(Activity activity) {
        if (instance == null) {
            instance = new AdInstance();
        }
        instance.currentActivity = activity;
        return instance;
    }

    public String horizontalBannerPosition() {
        return "center";
    }

    public String verticalBannerPosition() {
        return "bottom";
    }

    public boolean enableCross() {
        return !Event.isAdDisabled();
    }
}
