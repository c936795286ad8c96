// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Views {
    /**
     * Detaches the view from its parent; null and parentless views are ignored.
     */
    public static void removeFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
