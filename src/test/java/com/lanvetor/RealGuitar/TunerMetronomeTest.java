/*
 * Buys tuner_metronome from the main screen, with the purchase approved before the shop opens. It
 * then checks the shop's owned mark, the ad switch and the ad view in the shop. Finally it checks
 * that no new dialog appears on the next main screen and that its two formerly locked buttons now
 * start their screens.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.lanvetor.RealGuitar.util.IabHelper;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An approved tuner_metronome purchase: the pack is owned, its screens open, and the ads go off. */
@RunWith(RobolectricTestRunner.class)
public class TunerMetronomeTest {

    @Test
    public void approvedPurchaseUnlocksTunerAndMetronomeAndTurnsAdsOff() {
        MainActivity main = Screens.start();
        // The latest dialog right after launch is kept, so a later dialog can be told apart by
        // identity.
        Dialog interstitial = ShadowDialog.getLatestDialog();
        IabHelper.approveNextPurchase("tuner_metronome");
        Activity shop = Screens.next(Screens.click(main, R.id.btnBasket));
        // substrateIn finds something in the shop's content view before the purchase and nothing
        // after it.
        assertNotNull(AdsTest.substrateIn(shop.findViewById(android.R.id.content)));

        Screens.click(shop, R.id.p1);
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imgTrue1).getVisibility());
        assertTrue(Event.isAdDisabled());
        assertNull(AdsTest.substrateIn(shop.findViewById(android.R.id.content)));

        // Long enough for the next screen to ask for an interstitial, were ads on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        shop.onBackPressed();
        MainActivity again = (MainActivity) Screens.next(shop);
        // The same dialog, or null, is still the latest one, so no new dialog was shown.
        assertSame("an interstitial showed with ads off", interstitial, ShadowDialog.getLatestDialog());
        assertNull(AdsTest.substrateIn(again.findViewById(android.R.id.content)));
        // The click value 0 goes unused here, because extras are checked only for the shop.
        // btnSkin now leads to the tuner and btnTuner to the metronome.
        ShopTest.assertStarted(Screens.click(again, R.id.btnSkin), TunerActivity.class, 0);
        ShopTest.assertStarted(Screens.click(again, R.id.btnTuner), MetronomeActivity.class, 0);
    }
}
