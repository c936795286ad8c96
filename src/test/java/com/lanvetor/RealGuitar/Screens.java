package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvetor.RealGuitar.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: drives the screens as a user would, from the launcher on.
 */
public class Screens {

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that this one started last. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the app from its launcher and returns the screen it leads to. */
    public static MainActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MainActivity) next(open(SplashActivity.class, launch));
    }

    /** Taps the view's centre with a finger, through its window; in the closed top panel, after Menu. */
    public static Activity click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View close = dialog == null || !dialog.isShowing() ? null
                : AdsTest.findText(dialog.getWindow().getDecorView(), "Close");
        if (close != null) {
            tap(close); // an interstitial covers the screen until it is closed
        }
        View panel = activity.findViewById(R.id.panelUpConstraint);
        if (!view.isShown() && panel != null && panel.findViewById(id) == view) {
            tap(activity.findViewById(R.id.btnIconPanelDown));
        }
        tap(view);
        return activity;
    }

    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
        touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Sends a touch event at (x, y) px of the window that holds root. */
    public static void touch(View root, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Buys a pack in the shop, opened from the main screen's basket, with the purchase approved. */
    public static MainActivity buy(MainActivity main, String sku) {
        IabHelper.approveNextPurchase(sku);
        Activity shop = next(click(main, R.id.btnBasket));
        click(shop, sku.equals("tuner_metronome") ? R.id.p1 : sku.equals("more_guitars") ? R.id.p2 : R.id.p3);
        shop.onBackPressed();
        return (MainActivity) next(shop);
    }
}
