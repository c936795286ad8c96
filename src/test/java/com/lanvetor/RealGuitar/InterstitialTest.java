/*
 * Checks that the first screen shows an interstitial dialog while ads are on, and that its window
 * contains the text Ad.
 */
package com.lanvetor.RealGuitar;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The interstitial on the first screen, while ads are on. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test
    public void firstScreenShowsTheInterstitial() {
        Screens.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no interstitial", dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(AdsTest.findText(dialog.getWindow().getDecorView(), "Ad"));
    }

}
