/*
 * Checks the first screen after launch. The acoustic guitar's string views are in place, and a
 * loading overlay covers them until a sample reports itself loaded.
 */
package com.lanvetor.RealGuitar;

import android.view.View;
import android.view.ViewGroup;

import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import android.media.SoundPool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class StartTest {

    @Test
    public void launcherOpensTheAcousticGuitarWithItsSoundsLoading() {
        MainActivity main = Screens.start();
        ViewGroup guitar = main.findViewById(R.id.rootGuitar);
        assertNotNull(guitar.findViewById(R.id.str5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadingConstraint).getVisibility());

        // sp is read by reflection from the acoustic singleton, and the cast below relies on the
        // AssetSoundPool shadow set in @Config.
        SoundPool sp = ReflectionHelpers.getField(TreatmentAcoustic.getInstance(), "sp");
        AssetSoundPool pool = (AssetSoundPool) shadowOf(sp);
        // Reports one sample as loaded successfully through the pool's shadow. The idle then runs
        // whatever the app posted on the main looper, after which the overlay must be gone.
        pool.notifyPathLoaded("acoustic/s6_1.mp3", true);
        Screens.idle();
        assertEquals(View.GONE, main.findViewById(R.id.loadingConstraint).getVisibility());
    }
}
