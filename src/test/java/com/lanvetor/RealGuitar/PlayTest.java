/*
 * Checks that a touch on a string view plays the sample for its fret zone, and the chord's sample
 * once Am is chosen, on each of the four guitars. The helpers turn a view id and a percentage of
 * the root width into window coordinates. The event is then dispatched through the decor view, so
 * the app's own touch handling picks the string. Each guitar's SoundPool is read by reflection
 * from its singleton, and its shadow is cast to AssetSoundPool. Guitars after the first need
 * more_guitars bought, because choose only works when the guitar tap starts no shop.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;
import com.lanvetor.RealGuitar.folderMain.TreatmentBanjo;
import com.lanvetor.RealGuitar.folderMain.TreatmentElectric;
import com.lanvetor.RealGuitar.folderMain.TreatmentG12str;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class PlayTest {

    /** A finger's touch event at (x, y) px of the window. */
    static void touch(MainActivity main, int action, float x, float y) {
        Screens.touch(main.getWindow().getDecorView(), action, x, y);
    }

    /** The window's y in the middle of string view strId. */
    static float y(MainActivity main, int strId) {
        View str = main.findViewById(strId);
        int[] at = new int[2];
        // The location is taken in window coordinates to match touch, which dispatches on the
        // decor view. Adding half the height aims at the view's centre line.
        str.getLocationInWindow(at);
        return at[1] + str.getHeight() / 2f;
    }

    static float width(MainActivity main) {
        int w = main.findViewById(R.id.root).getWidth();
        // A zero width would send every x to 0, into the first zone, so the layout must already
        // have run.
        assertTrue(w > 0);
        return w;
    }

    static AssetSoundPool pool(Object treatment, String field) {
        // The field is read by reflection from the singleton. The cast holds only because @Config
        // installs AssetSoundPool as the shadow of SoundPool.
        return (AssetSoundPool) shadowOf((SoundPool) ReflectionHelpers.getField(treatment, field));
    }

    /** Plays string view strId in fret zone 2 (x at zone2 % of the width), then with Am chosen. */
    static void play(MainActivity main, AssetSoundPool pool, int strId, float zone2, String free, String am) {
        // Clearing first means the check below sees only what this one touch played.
        pool.clearPlayed();
        // On the acoustic guitar, zone2 = 49.5 lies between the borders 43.8 and 55.2 listed in
        // TouchRulesTest. That is the second fret zone, whose sample ends in _5.
        touch(main, MotionEvent.ACTION_DOWN, width(main) * zone2 / 100, y(main, strId));
        assertTrue(free, pool.wasPathPlayed(free));
        assertNotNull(main.findViewById(strId).getAnimation());

        // Opens the chord panel and picks its first chord, which the expected paths treat as Am.
        // The same touch then plays the chord's sample instead of the fret's.
        Screens.click(main, R.id.btnChords);
        Screens.click(main, R.id.btnChord1);
        pool.clearPlayed();
        touch(main, MotionEvent.ACTION_DOWN, width(main) * zone2 / 100, y(main, strId));
        assertTrue(am, pool.wasPathPlayed(am));
        Screens.click(main, R.id.btnChord1);
    }

    static MainActivity choose(MainActivity main, int guitarButton) {
        Activity chooser = Screens.next(Screens.click(main, R.id.btnSelGuitar));
        // The guitar is picked before Back, so the main screen that Back starts shows it. A guitar
        // tap that started the shop would put the shop first in the queue that next reads.
        return (MainActivity) Screens.next(Screens.click(Screens.click(chooser, guitarButton), R.id.btnBack));
    }

    @Test
    public void aTouchPlaysTheStringsSampleByFretZoneOrByChordOnEachGuitar() {
        MainActivity main = Screens.start();
        play(main, pool(TreatmentAcoustic.getInstance(), "sp"), R.id.str4, 49.5f,
                "acoustic/s2_5.mp3", "acoustic/s2_1.mp3");

        // more_guitars is bought first so that the chooser taps below start no shop.
        main = choose(Screens.buy(main, "more_guitars"), R.id.btnG2);
        play(main, pool(TreatmentElectric.getInstance(), "soundPool"), R.id.str4, 64.4f,
                "electro/s2_5.mp3", "electro/s2_1.mp3");

        main = choose(main, R.id.btnG3);
        play(main, pool(TreatmentG12str.getInstance(), "soundPool"), R.id.str9, 49.5f,
                "g12str/s2_5.mp3", "g12str/s2_1.mp3");
        // str8 animates though str9 was the one touched, because the twelve-string guitar shakes
        // both views of a pair.
        assertNotNull(main.findViewById(R.id.str8).getAnimation());

        main = choose(main, R.id.btnG4);
        // On the banjo, str1 sounds sample string 3, and its chord sample ends in _2 rather than
        // _1.
        play(main, pool(TreatmentBanjo.getInstance(), "sp"), R.id.str1, 62.3f,
                "banjo/s3_5.mp3", "banjo/s3_2.mp3");
    }
}
