/*
 * Robolectric tests of the banner that MainActivity shows and of how a purchase that turns ads off
 * survives a restart. The methods run in name order, so a_ always runs before b_. restart() resets
 * two static fields of Event by reflection so that a new Screens.start() behaves like a fresh
 * process, while saved data is kept. substrateIn looks for the banner's Substrate among the direct
 * children of the content view, and findText searches a view tree depth-first for a TextView with
 * the given text.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.wrapper.Rx;
import com.ssd.events.Event;
import com.ssd.utils.Substrate;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The banner and its cross, and ads kept off across starts by a pack that turns them off. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdsTest {

    @Test
    public void a_bannerStandsAtTheBottomWithACrossThatOpensTheShopAndHidesWhenTold() {
        MainActivity main = Screens.start();
        Substrate substrate = substrateIn(main.findViewById(android.R.id.content));
        assertNotNull("no banner substrate in the content", substrate);
        // Inside the substrate, child 0 is the ad text and child 1 is a box whose first child is
        // the cross.
        TextView ad = (TextView) substrate.getChildAt(0);
        ViewGroup crossBox = (ViewGroup) substrate.getChildAt(1);
        ImageView cross = (ImageView) crossBox.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        // The ad's bottom equals the substrate's height, which means the ad sits at the bottom
        // edge of the banner.
        assertEquals(substrate.getHeight(), ad.getBottom());
        int[] adAt = new int[2], crossAt = new int[2];
        ad.getLocationOnScreen(adAt);
        cross.getLocationOnScreen(crossAt);
        // The cross's right edge lies beyond the ad's right edge, and its top lies above the ad's
        // top, so it overhangs the top-right corner.
        assertTrue("cross not at the banner's right", crossAt[0] + cross.getWidth() > adAt[0] + ad.getWidth());
        assertTrue("cross not at the banner's top", crossAt[1] < adAt[1]);
        assertEquals(View.VISIBLE, cross.getVisibility());

        Screens.tap(cross);
        // The cross goes through MainActivity's remove-ads button.
        ShopTest.assertStarted(main, ShopActivity.class, 3);

        // The ad SDK hides the banner and its cross through banner_visible.
        Rx.publish("banner_visible", "Test", "value", false);
        Screens.idle();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        assertEquals(View.INVISIBLE, cross.getVisibility());
    }

    /** Starts the app again as a new process would: the ad stand-in forgets, saved data stays. */
    private static MainActivity restart() {
        ReflectionHelpers.setStaticField(Event.class, "adDisabled", false);
        ReflectionHelpers.setStaticField(Event.class, "lastInterstitialTime", -1L);
        return Screens.start();
    }

    @Test
    public void b_afterARestartAdsStayOffOnlyWithAPackThatTurnedThemOff() {
        // Only more_guitars is bought here, which is a pack that leaves ads on.
        Screens.buy(restart(), "more_guitars");
        MainActivity main = restart();
        // On the restart that follows, both the interstitial and the banner must still appear.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue("more_guitars keeps the interstitial", interstitial.isShowing());
        assertNotNull("more_guitars keeps the banner", substrateIn(main.findViewById(android.R.id.content)));

        main = Screens.buy(main, "tuner_metronome");
        List<Void> heard = new ArrayList<>();
        // The subscription is made before the restart, so it hears the ad_disabled event that the
        // new start publishes.
        Rx.subscribeVoid("ad_disabled").subscribe(heard::add);
        main = restart();
        assertEquals("Banner was not told that ads are off", 1, heard.size());
        // Lets 91 seconds pass on the main looper so no wait holds back another interstitial. The
        // screens opened next must then stay free of ads only because ads are off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        for (int button : new int[] {R.id.btnSelGuitar, R.id.btnTuner, R.id.btnSkin, R.id.btnBasket}) {
            // Each button opens a screen whose btnBack returns to a new MainActivity. Neither
            // screen may carry a banner.
            Activity screen = Screens.next(Screens.click(main, button));
            assertNull(substrateIn(screen.findViewById(android.R.id.content)));
            main = (MainActivity) Screens.next(Screens.click(screen, R.id.btnBack));
            assertNull(substrateIn(main.findViewById(android.R.id.content)));
        }
        // The latest dialog is still the one seen right after the more_guitars restart, so no new
        // interstitial appeared.
        assertSame("an interstitial showed with ads off", interstitial, ShadowDialog.getLatestDialog());
    }

    static Substrate substrateIn(View content) {
        ViewGroup group = (ViewGroup) content;
        // Only the direct children are checked, and the first Substrate wins. Null means the
        // content has no banner.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Substrate) {
                return (Substrate) group.getChildAt(i);
            }
        }
        return null;
    }

    static View findText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
