// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.mobfox;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad.wrapper.Rx;
import com.ssd.utils.Dips;
import com.ssd.utils.info.DeviceInfo;

/**
 * On each "banner_load" (activity under "Activity") publishes "banner_loaded" with a placeholder
 * banner view under "value".
 */
public class Mobfox {
    public Mobfox() {
        Rx.subscribe("banner_load")
                .map(map -> (Activity) map.get("Activity"))
                .subscribe(activity -> {
                    Rx.publish("banner_loaded", "Mobfox", "value", placeholder(activity));
                });
    }

    private static TextView placeholder(Activity activity) {
        boolean tablet = DeviceInfo.isTablet(activity);
        TextView view = new TextView(activity);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                Dips.dipsToIntPixels(tablet ? 728 : 320, activity),
                Dips.dipsToIntPixels(tablet ? 90 : 50, activity)));
        return view;
    }
}
