package com.lanvetor.RealGuitar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ssd.utils.Substrate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The banner and its cross on the first screen, while ads are on. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannerStandsAtTheBottomWithACrossThatOpensTheShop() {
        MainActivity main = Screens.start();
        Substrate substrate = substrateIn(main.findViewById(android.R.id.content));
        assertNotNull("no banner substrate in the content", substrate);
        TextView ad = (TextView) substrate.getChildAt(0);
        ViewGroup crossBox = (ViewGroup) substrate.getChildAt(1);
        ImageView cross = (ImageView) crossBox.getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        assertEquals(substrate.getHeight(), ad.getBottom());
        int[] adAt = new int[2], crossAt = new int[2];
        ad.getLocationOnScreen(adAt);
        cross.getLocationOnScreen(crossAt);
        assertTrue("cross not at the banner's right", crossAt[0] + cross.getWidth() > adAt[0] + ad.getWidth());
        assertTrue("cross not at the banner's top", crossAt[1] < adAt[1]);
        assertEquals(View.VISIBLE, cross.getVisibility());

        cross.performClick();
        Screens.idle();
        // The cross goes through MainActivity's remove-ads button.
        ShopTest.assertStarted(main, ShopActivity.class, 3);
    }

    static Substrate substrateIn(View content) {
        ViewGroup group = (ViewGroup) content;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Substrate) {
                return (Substrate) group.getChildAt(i);
            }
        }
        return null;
    }

    static View findText(View view, String text) {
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
