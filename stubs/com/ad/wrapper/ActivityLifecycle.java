// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class ActivityLifecycle {
    private static final String SENDER = "ActivityLifecycle";

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        Rx.publish("activity_on_create", SENDER, "value", activity);
    }

    public static void onStart(Activity activity) {
        Rx.publish("activity_on_start", SENDER, "value", activity);
    }

    public static void onResume(Activity activity) {
        Rx.publish("activity_on_resume", SENDER, "value", activity);
    }

    public static void onPause(Activity activity) {
        Rx.publish("activity_on_pause", SENDER, "value", activity);
    }

    public static void onStop(Activity activity) {
        Rx.publish("activity_on_stop", SENDER, "value", activity);
    }

    public static void onDestroy(Activity activity) {
        Rx.publish("activity_on_destroy", SENDER, "value", activity);
    }

    public static void onConfigurationChanged(Activity activity, Configuration configuration) {
        Rx.publish("on_configuration_changed", SENDER, "value", configuration);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Rx.publish("activity_on_activity_result", SENDER, "value", activity);
    }

    public static void onBackPressed(Activity activity) {
        Rx.publish("activity_on_back_pressed", SENDER, "value", activity);
    }
}
