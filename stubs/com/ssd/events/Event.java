// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.events;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ad.wrapper.Rx;

public class Event {
    private static CrossListener crossListener;
    private static InterstitialListener interstitialListener;
    private static boolean adDisabled = false;
    private static long lastInterstitialTime = -1;
    private static SharedPreferences storage;

    public static void setCrossListener(CrossListener listener) {
        crossListener = listener;
    }

    public static void showInnerInApp() {
        if (crossListener != null) {
            crossListener.onClicked();
        }
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Records the time and shows a placeholder interstitial on the next resumed activity, so the
     * screen's onCreate (which sets the listener afterwards) has finished first.
     */
    public static void showInterstitial() {
        if (adDisabled) {
            return;
        }
        lastInterstitialTime = SystemClock.elapsedRealtime();
        Rx.subscribeToLifecycle("activity_on_resume")
                .take(1)
                .subscribe(Event::showPlaceholder);
    }

    /**
     * Whole seconds since the last showInterstitial, or 0 when there was none.
     */
    public static long timeAfterInterstitial() {
        if (lastInterstitialTime < 0) {
            return 0;
        }
        return (SystemClock.elapsedRealtime() - lastInterstitialTime) / 1000;
    }

    public static boolean isAdDisabled() {
        return adDisabled;
    }

    /**
     * As the SDK does, ads turned off stay off across starts: the state is kept in the app's own
     * storage, read back here at each Wrapper.create, the first one after Banner.init.
     */
    public static void restore(Context context) {
        storage = context.getSharedPreferences("ad_sdk", Context.MODE_PRIVATE);
        if (storage.getBoolean("ad_disabled", false) && !adDisabled) {
            disableAd(null);
        }
    }

    public static void disableAd(DisableAdListener listener) {
        adDisabled = true;
        if (storage != null) {
            storage.edit().putBoolean("ad_disabled", true).apply();
        }
        Rx.publish("ad_disabled", "Event");
        if (listener != null) {
            listener.onAdDisabled();
        }
    }

    private static void showPlaceholder(Activity activity) {
        if (adDisabled || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(activity);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            dialog.dismiss();
            if (interstitialListener != null) {
                interstitialListener.onInterstitialClosed();
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.show();
        if (interstitialListener != null) {
            interstitialListener.onInterstitialShown();
        }
    }
}
