/*
 * Buys full_pack on a fresh start and checks everything it unlocks at once. The right panel is
 * gone and Event reports ads disabled. btnSkin starts TunerActivity and btnTuner starts
 * MetronomeActivity without a shop detour. Guitar 4 is chosen in place, with no activity started
 * and skin 3 saved.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.view.View;

import com.lanvetor.RealGuitar.folderMain.ShareBasicInformation;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An approved full_pack purchase unlocks the tuner, the metronome and the guitars. */
@RunWith(RobolectricTestRunner.class)
public class FullPackTest {

    @Test
    public void fullPackUnlocksEverythingHidesTheRightPanelAndTurnsAdsOff() {
        MainActivity main = Screens.buy(Screens.start(), "full_pack");
        assertEquals(View.GONE, main.findViewById(R.id.rightConstraint).getVisibility());
        assertTrue(Event.isAdDisabled());
        ShopTest.assertStarted(Screens.click(main, R.id.btnSkin), TunerActivity.class, 0);
        ShopTest.assertStarted(Screens.click(main, R.id.btnTuner), MetronomeActivity.class, 0);

        Activity chooser = Screens.next(Screens.click(main, R.id.btnSelGuitar));
        Screens.click(chooser, R.id.btnG4);
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(3, ShareBasicInformation.getTekSkin(chooser));
    }
}
