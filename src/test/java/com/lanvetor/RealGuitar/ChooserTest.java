/*
 * Robolectric tests of the guitar chooser reached from MainActivity's btnSelGuitar, using
 * AssetSoundPool so that samples can be tracked by asset path. Without the guitars pack, only
 * guitar 1 can be chosen in place, and guitars 2 to 4 open the shop with 2. With more_guitars,
 * choosing guitar 3 saves skin 2 and loads that guitar's samples. The main screen then shows the
 * twelve-string layout with its loading overlay gone.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.media.SoundPool;
import android.view.View;

import com.lanvetor.RealGuitar.folderMain.ShareBasicInformation;
import com.lanvetor.RealGuitar.folderMain.TreatmentG12str;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The guitar chooser, without and with the guitars pack. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class ChooserTest {

    @Test
    public void withoutTheGuitarsPackOnlyGuitarOneIsChosenAndTheOthersOpenTheShop() {
        Activity chooser = Screens.next(Screens.click(Screens.start(), R.id.btnSelGuitar));
        Screens.click(chooser, R.id.btnG1);
        // Choosing an allowed guitar starts no activity, and skin 0 is saved.
        assertNull(shadowOf(chooser).getNextStartedActivity());
        assertEquals(0, ShareBasicInformation.getTekSkin(chooser));
        for (int guitar : new int[]{R.id.btnG2, R.id.btnG3, R.id.btnG4}) {
            ShopTest.assertShopOpens(chooser, guitar, 2);
        }
    }

    @Test
    public void chosenGuitarLoadsItsSoundsAndShowsOnTheMainScreen() {
        MainActivity main = Screens.buy(Screens.start(), "more_guitars");
        Activity chooser = Screens.next(Screens.click(main, R.id.btnSelGuitar));
        Screens.click(chooser, R.id.btnG3);
        assertEquals(2, ShareBasicInformation.getTekSkin(chooser));

        // The twelve-string's own last sample completes its loading.
        TreatmentG12str g12str = TreatmentG12str.getInstance();
        // soundPool is private in TreatmentG12str and is read by reflection.
        SoundPool pool = ReflectionHelpers.getField(g12str, "soundPool");
        ((AssetSoundPool) shadowOf(pool)).notifyPathLoaded("g12str/s6_1.mp3", true);
        Screens.idle();
        // indicatorDownload reads 2 once that last sample reports loaded.
        assertEquals(2, g12str.indicatorDownload);

        MainActivity back = (MainActivity) Screens.next(Screens.click(chooser, R.id.btnBack));
        // A string view with id str11, a twelfth string counting from str0, shows that the main
        // screen switched to the twelve-string layout.
        assertNotNull(back.findViewById(R.id.rootGuitar).findViewById(R.id.str11));
        assertEquals(View.GONE, back.findViewById(R.id.loadingConstraint).getVisibility());
    }
}
