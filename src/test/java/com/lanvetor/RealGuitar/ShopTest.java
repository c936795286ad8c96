/*
 * Checks the shop as it stands with nothing bought. It covers the three packs and their prices,
 * where Back leads, the Error shown when a purchase is not approved, and the lock images on the
 * tuner and metronome buttons. assertShopOpens and assertStarted are also used by other tests.
 * They read the intent a tap started, including the click and str extras the shop receives from
 * its opener.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop opened from the basket, and the locks with no pack bought. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private static String text(Activity a, int id) {
        // Trimmed, so whitespace around the layout's text does not break the comparisons.
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void basketShowsEachPackOnFirstOpenAndBackEndsTheShopAtItsOpener() {
        Activity shop = Screens.next(Screens.click(Screens.start(), R.id.btnBasket));

        assertEquals(View.GONE, shop.findViewById(R.id.noInternet).getVisibility());
        assertEquals("Tuner and metronome", text(shop, R.id.title1));
        assertEquals("More guitars", text(shop, R.id.title2));
        assertEquals("Full pack", text(shop, R.id.title3));
        assertEquals("$1.99", text(shop, R.id.txtPrice1));
        assertEquals("$2.99", text(shop, R.id.txtPrice2));
        assertEquals("$3.99", text(shop, R.id.txtPrice3));
        for (int panel : new int[]{R.id.p1, R.id.p2, R.id.p3}) {
            assertEquals(View.VISIBLE, shop.findViewById(panel).getVisibility());
        }

        shop.onBackPressed();
        // Back finishes the shop and starts the main screen, which Screens.next then opens.
        assertTrue(shop.isFinishing());
        Activity chooser = Screens.next(Screens.click(Screens.next(shop), R.id.btnSelGuitar));
        // With no pack owned, tapping the second guitar starts the shop instead of choosing the
        // guitar.
        shop = Screens.next(Screens.click(chooser, R.id.btnG2));
        Screens.click(shop, R.id.btnBack);
        assertTrue(shop.isFinishing());
        // The shop's own Back button returns to the chooser that opened it, not to the main
        // screen.
        assertTrue(Screens.next(shop) instanceof SelectedGuitarActivity);
    }

    @Test
    public void unpaidTapShowsErrorAndThePackStaysLocked() {
        Activity shop = Screens.next(Screens.click(Screens.start(), R.id.btnBasket));
        // No purchase was approved beforehand, so this tap fails.
        Screens.click(shop, R.id.p1);

        ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error", error.getTitle().toString());
        assertEquals(View.GONE, shop.findViewById(R.id.imgTrue1).getVisibility());
        // The price stays shown and the owned mark stays hidden, and on the main screen btnSkin
        // still sends the user to pack 1.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.txtPrice1).getVisibility());

        shop.onBackPressed();
        MainActivity main = (MainActivity) Screens.next(shop);
        assertShopOpens(main, R.id.btnSkin, 1);
    }

    @Test
    public void lockedTunerStartsItsPackPurchaseOnceTheStoreHasAnswered() {
        Activity shop = Screens.next(Screens.click(Screens.start(), R.id.btnBasket));
        shop.onBackPressed();
        // No tap is made in the shop that btnSkin opens. The Error below therefore comes from the
        // shop starting the pack's purchase on its own once it is open.
        Screens.next(Screens.click(Screens.next(shop), R.id.btnSkin));

        ShadowAlertDialog error = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Error", error.getTitle().toString());
    }

    @Test
    public void withNoPackTunerAndMetronomeShowLocksAndOpenTheShop() {
        MainActivity main = Screens.start();
        // btnSkin carries the tuner lock and btnTuner the metronome lock, and both open the shop
        // on pack 1.
        assertEquals(R.drawable.btn_tuner_lock, imageOf(main, R.id.btnSkin));
        assertEquals(R.drawable.btn_metronome_lock, imageOf(main, R.id.btnTuner));
        assertShopOpens(main, R.id.btnSkin, 1);
        assertShopOpens(main, R.id.btnTuner, 1);
    }

    static int imageOf(Activity a, int id) {
        // Compares drawables by the resource id they were created from, as Robolectric records it.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks the view and checks that the shop was started on that pack, returning to this screen. */
    static void assertShopOpens(Activity from, int id, int click) {
        assertStarted(Screens.click(from, id), ShopActivity.class, click);
    }

    /** Checks the screen started last; for the shop, its pack and the way back to this screen. */
    static void assertStarted(Activity from, Class<?> screen, int click) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A missing intent compares null with the expected name. The test then fails showing both
        // values instead of throwing a NullPointerException.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        if (screen == ShopActivity.class) {
            // The extras are checked only for the shop. A value of -1 means click was absent, and
            // str must be the opener's simple class name, for example MainActivity.
            assertEquals(click, intent.getIntExtra("click", -1));
            assertEquals(from.getClass().getSimpleName(), intent.getStringExtra("str"));
        }
    }
}
