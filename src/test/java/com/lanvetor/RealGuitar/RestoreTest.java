/*
 * Two tests share billing state across the class. NAME_ASCENDING ordering, together with the a_
 * and b_ prefixes, makes the purchase run before the restore. The first test checks what
 * more_guitars unlocks and what it leaves locked. The second starts with no pack recorded and
 * expects opening the shop to record the owned one.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.view.View;

import com.lanvetor.RealGuitar.folderStore.ShareStore;
import com.ssd.events.Event;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * more_guitars bought, then restored. Each test starts with fresh preferences, while the billing
 * stand-in still owns what an earlier test in this class bought: the second test is a reinstall.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RestoreTest {

    @Test
    public void a_moreGuitarsUnlocksTheGuitarsOnly() {
        MainActivity main = Screens.buy(Screens.start(), "more_guitars");
        // The guitar pack leaves ads on. btnSkin keeps the tuner lock, and btnTuner still opens
        // the shop on pack 1.
        assertFalse(Event.isAdDisabled());
        assertEquals(R.drawable.btn_tuner_lock, ShopTest.imageOf(main, R.id.btnSkin));
        ShopTest.assertShopOpens(main, R.id.btnTuner, 1);

        Activity chooser = Screens.next(Screens.click(main, R.id.btnSelGuitar));
        for (int guitar : new int[]{R.id.btnG2, R.id.btnG3, R.id.btnG4}) {
            Screens.click(chooser, guitar);
            // A guitar that was still locked would start the shop here, so no started screen shows
            // that all three are unlocked.
            assertNull(shadowOf(chooser).getNextStartedActivity());
        }
    }

    @Test
    public void b_reinstallRestoresTheOwnedPackWhenTheShopOpens() {
        MainActivity main = Screens.start();
        // Nothing is recorded as owned before the shop opens.
        assertEquals(ShareStore.nil, ShareStore.getPack(main));

        Activity shop = Screens.next(Screens.click(main, R.id.btnBasket));
        // Opening the shop alone records the pack. imgTrue2 marks pack 2 as owned, while imgTrue1
        // stays gone because pack 1 was never bought.
        assertEquals(ShareStore.selectGuitar, ShareStore.getPack(main));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.imgTrue2).getVisibility());
        assertEquals(View.GONE, shop.findViewById(R.id.imgTrue1).getVisibility());

        shop.onBackPressed();
        Activity chooser = Screens.next(Screens.click(Screens.next(shop), R.id.btnSelGuitar));
        Screens.click(chooser, R.id.btnG2);
        // The restored pack unlocks the guitar just as the purchase did, so the tap starts
        // nothing.
        assertNull(shadowOf(chooser).getNextStartedActivity());
    }
}
