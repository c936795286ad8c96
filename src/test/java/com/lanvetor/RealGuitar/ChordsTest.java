/*
 * Robolectric tests of MainActivity's chord panel, with samples tracked by asset path through
 * AssetSoundPool. active() reads each chord button's drawable and gives a 1 where it was created
 * from activ_chord, for example [0, 1, 0, 0, 0] when only chord 2 is lit. The test checks that the
 * panel toggles, that at most one chord is lit, that the chord survives a new MainActivity, and
 * which sample a touched string plays under the chosen chord on the acoustic and on the banjo.
 */
package com.lanvetor.RealGuitar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;
import com.lanvetor.RealGuitar.folderMain.TreatmentBanjo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class ChordsTest {

    static int[] active(MainActivity main) {
        int[] ids = {R.id.btnChord1, R.id.btnChord2, R.id.btnChord3, R.id.btnChord4, R.id.btnChord5};
        int[] res = new int[5];
        for (int i = 0; i < 5; i++) {
            ImageButton b = main.findViewById(ids[i]);
            res[i] = shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.activ_chord ? 1 : 0;
        }
        return res;
    }

    @Test
    public void chordsPanelOpensAndClosesAndTheChosenChordIsStored() {
        MainActivity main = Screens.start();
        View panel = main.findViewById(R.id.rightPanelConstraint);
        for (int visible : new int[] {View.VISIBLE, View.GONE}) {
            // After each slide, btnChords must be enabled again.
            Screens.click(main, R.id.btnChords); // the looper runs the slide to its end
            assertEquals(visible, panel.getVisibility());
            assertTrue(main.findViewById(R.id.btnChords).isEnabled());
        }

        Screens.click(main, R.id.btnChords);
        Screens.click(main, R.id.btnChord4);
        // Two taps on the same chord leave every chord off, and the third tap lights it.
        Screens.click(main, R.id.btnChord4);
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(active(main)));
        Screens.click(main, R.id.btnChord4);
        assertEquals("[0, 0, 0, 1, 0]", Arrays.toString(active(main)));
        // Choosing chord 2 turns chord 4 off, so only one chord is ever active.
        Screens.click(main, R.id.btnChord2);
        assertEquals("[0, 1, 0, 0, 0]", Arrays.toString(active(main)));
        // Closed, the panel no longer catches taps: one where the G button stood plays the string.
        Screens.click(main, R.id.btnChords);
        AssetSoundPool pool = PlayTest.pool(TreatmentAcoustic.getInstance(), "sp");
        strum(main, pool, new int[] {R.id.str2}, "acoustic/s4_2.mp3");
        assertEquals("[0, 1, 0, 0, 0]", Arrays.toString(active(main)));

        // A new MainActivity restores the saved chord.
        main = Screens.start();
        assertEquals("[0, 1, 0, 0, 0]", Arrays.toString(active(main)));
        pool.clearPlayed();
        // A touch at x = 10 on str1 under chord 2 must play acoustic/s5_3.mp3.
        PlayTest.touch(main, MotionEvent.ACTION_DOWN, 10, PlayTest.y(main, R.id.str1));
        assertTrue(pool.wasPathPlayed("acoustic/s5_3.mp3"));
        Screens.click(main, R.id.btnChords);
        // Tapping the lit chord again turns it off, leaving no chord active.
        Screens.click(main, R.id.btnChord2);
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(active(main)));

        assertEquals("G", ((TextView) main.findViewById(R.id.txtChord3)).getText().toString());
        // After more_guitars, guitar 4 is chosen, and chord slot 3 changes from G to D.
        main = PlayTest.choose(Screens.buy(main, "more_guitars"), R.id.btnG4);
        assertEquals("D", ((TextView) main.findViewById(R.id.txtChord3)).getText().toString());
        // The banjo's Am: E, A, C and E from its D3, G3, B3 and D4 strings.
        Screens.click(main, R.id.btnChords);
        Screens.click(main, R.id.btnChord1);
        Screens.click(main, R.id.btnChords);
        strum(main, PlayTest.pool(TreatmentBanjo.getInstance(), "sp"),
                new int[] {R.id.str0, R.id.str1, R.id.str2, R.id.str3},
                "banjo/s4_2.mp3", "banjo/s3_2.mp3", "banjo/s2_1.mp3", "banjo/s1_2.mp3");
    }

    /** Touches each string at 85% of the width and checks the sample that it played. */
    static void strum(MainActivity main, AssetSoundPool pool, int[] strings, String... samples) {
        // Each string is checked on its own after clearing the pool, so exactly one playback of
        // its expected sample is asserted, and the assertion message names that sample.
        for (int i = 0; i < strings.length; i++) {
            pool.clearPlayed();
            PlayTest.touch(main, MotionEvent.ACTION_DOWN, PlayTest.width(main) * 0.85f, PlayTest.y(main, strings[i]));
            assertEquals(samples[i], 1, pool.getPathPlaybacks(samples[i]).size());
        }
    }
}
