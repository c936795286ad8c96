/*
 * Pins where each fret zone begins and how a finger moving across the strings sounds them, on all
 * four guitars. GUITARS, DIRS and BORDERS share one index per guitar, and pool picks that guitar's
 * SoundPool by the same field names PlayTest uses. send clears the pool, dispatches one event and
 * checks each expected path, where a path prefixed with ! must not have played. Both tests buy
 * more_guitars first so that every guitar can be chosen.
 */
package com.lanvetor.RealGuitar;

import android.view.MotionEvent;

import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;
import com.lanvetor.RealGuitar.folderMain.TreatmentBanjo;
import com.lanvetor.RealGuitar.folderMain.TreatmentElectric;
import com.lanvetor.RealGuitar.folderMain.TreatmentG12str;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class TouchRulesTest {
    static final int[] GUITARS = {R.id.btnG1, R.id.btnG2, R.id.btnG3, R.id.btnG4};
    static final String[] DIRS = {"acoustic/", "electro/", "g12str/", "banjo/"};
    /** Fret borders in percent of the width, per guitar. */
    static final float[][] BORDERS = {
            {32.2f, 43.8f, 55.2f, 66.7f, 78.3f, 90.1f},
            {52.2f, 60.3f, 68.5f, 76.6f, 84.6f, 92.7f},
            {32.3f, 43.8f, 55.2f, 66.4f, 78.0f, 89.4f},
            {49.5f, 58.0f, 66.6f, 75.1f, 83.8f, 92.2f}};

    static AssetSoundPool pool(int guitar) {
        Object[] t = {TreatmentAcoustic.getInstance(), TreatmentElectric.getInstance(),
                TreatmentG12str.getInstance(), TreatmentBanjo.getInstance()};
        // Indexes 0 and 3 keep their pool in sp, and indexes 1 and 2 keep it in soundPool.
        return PlayTest.pool(t[guitar], guitar % 3 == 0 ? "sp" : "soundPool");
    }

    /** Sends one event and checks that each path played, or with a leading "!" did not. */
    static void send(MainActivity main, AssetSoundPool pool, int action, float x, float y, String... played) {
        pool.clearPlayed();
        PlayTest.touch(main, action, x, y);
        for (String p : played) {
            // For example, "!acoustic/s4_1.mp3" asserts that acoustic/s4_1.mp3 was not played.
            boolean none = p.startsWith("!");
            String path = none ? p.substring(1) : p;
            assertEquals(p, !none, pool.wasPathPlayed(path));
        }
    }

    @Test
    public void eachFretZoneStartsAtItsBorderOnEveryGuitar() {
        MainActivity main = Screens.buy(Screens.start(), "more_guitars");
        for (int g = 0; g < 4; g++) {
            main = PlayTest.choose(main, GUITARS[g]);
            // str0 sounds sample string 6, or string 4 on the banjo at index 3.
            String s = DIRS[g] + "s" + (g == 3 ? 4 : 6) + "_";
            float y = PlayTest.y(main, R.id.str0);
            for (int zone = 1; zone <= 6; zone++) {
                // The product is cast to int before dividing, so integer division drops the
                // remainder. For example, 1080 px and 43.8 give 47304 / 100 = 473.
                int border = (int) (PlayTest.width(main) * BORDERS[g][zone - 1]) / 100;
                // One pixel left of a border still plays the previous zone: _0 before the first
                // border, otherwise 8 - zone. At the border itself, the zone's own sample 7 - zone
                // plays. So zone 1 expects _0 then _6, and zone 6 expects _2 then _1.
                send(main, pool(g), ACTION_DOWN, border - 1, y, s + (zone == 1 ? 0 : 8 - zone) + ".mp3");
                send(main, pool(g), ACTION_DOWN, border, y, s + (7 - zone) + ".mp3");
            }
        }
    }

    @Test
    public void aDragStrikesAStringOnEnteringItAndTwelveStringPairsSoundAsOne() {
        MainActivity main = Screens.buy(Screens.start(), "more_guitars");
        // per guitar: string view a, its sample string, the next string view b, its sample string
        int[][] strings = {{R.id.str2, 4, R.id.str3, 3}, {R.id.str2, 4, R.id.str3, 3},
                {R.id.str4, 4, R.id.str6, 3}, {R.id.str1, 3, R.id.str2, 2}};
        // For the twelve-string guitar, str6 follows str4 because str5 forms a pair with str4.
        for (int g = 0; g < 4; g++) {
            main = PlayTest.choose(main, GUITARS[g]);
            AssetSoundPool pool = pool(g);
            // Five pixels in from each edge, left lies before the first border and plays _0, while
            // right lies past the last border and plays _1.
            float left = 5, right = PlayTest.width(main) - 5;
            float a = PlayTest.y(main, strings[g][0]), b = PlayTest.y(main, strings[g][2]);
            String a0 = DIRS[g] + "s" + strings[g][1] + "_0.mp3", a1 = a0.replace("_0", "_1");
            String b1 = DIRS[g] + "s" + strings[g][3] + "_1.mp3";

            // A move along the same string plays nothing, while a move onto another string strikes
            // it at the finger's zone. Leaving the strings at y = 1 and coming back strikes the
            // string again.
            send(main, pool, ACTION_DOWN, left, a, a0);
            send(main, pool, ACTION_MOVE, right, a, "!" + a1);       // along the string
            send(main, pool, ACTION_MOVE, right, b, b1);             // onto the next one
            send(main, pool, ACTION_MOVE, right, a, a1);             // and back
            send(main, pool, ACTION_MOVE, left, 1, "!" + a0);        // off the strings
            send(main, pool, ACTION_MOVE, left, a, a0);              // and on again
        }
        // a twelve-string pair: either view strikes the pair's one sample and shakes both views
        main = PlayTest.choose(main, R.id.btnG3);
        AssetSoundPool pool = pool(2);
        float y4 = PlayTest.y(main, R.id.str4), y5 = PlayTest.y(main, R.id.str5);
        send(main, pool, ACTION_DOWN, 5, y5, "g12str/s4_0.mp3");
        assertNotNull(main.findViewById(R.id.str4).getAnimation());
        assertNotNull(main.findViewById(R.id.str5).getAnimation());
        // Moving from str5 onto str4 stays within the pair, so nothing new plays even in the _1
        // zone.
        send(main, pool, ACTION_MOVE, PlayTest.width(main) - 5, y4, "!g12str/s4_1.mp3");
    }
}
