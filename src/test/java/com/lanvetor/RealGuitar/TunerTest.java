/*
 * Checks the tuner screen: it shows only the current guitar's pegs, and tapping a peg plays a
 * looping tone. A second tap on that peg, a tap on another peg, or leaving the screen stops the
 * tone. Each guitar's peg singleton keeps its current MediaPlayer in mp, which the tests read by
 * reflection after each tap. The first test walks all four guitars with full_pack owned. The
 * second drives one tuner through its lifecycle with a controller so that pause and stop can be
 * called on it.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.lanvetor.RealGuitar.folderTuner.TreatmentAcousticPeg;
import com.lanvetor.RealGuitar.folderTuner.TreatmentBanjoPeg;
import com.lanvetor.RealGuitar.folderTuner.TreatmentElectroPeg;
import com.lanvetor.RealGuitar.folderTuner.TreatmentG12strPeg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class TunerTest {

    @Before
    public void media() {
        // Every data source is given a 1000 ms duration and no preparation delay, because
        // ShadowMediaPlayer needs media info for a source before it can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AssetSoundPool.nameMediaByAsset();
    }

    private static MediaPlayer tone(Object treatment) {
        // Null when no tone is playing, as the second test shows.
        return ReflectionHelpers.getField(treatment, "mp");
    }

    private static void assertPlays(MediaPlayer mp, String asset) {
        assertNotNull("no tone", mp);
        // The data source is compared against the asset path string, for example
        // acoustic/s6_0.mp3.
        assertEquals(toDataSource(asset), shadowOf(mp).getDataSource());
        assertTrue(mp.isLooping());
        assertTrue(mp.isPlaying());
    }

    private static int image(Activity tuner, int peg) {
        return shadowOf(((ImageView) tuner.findViewById(peg)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tunerShowsTheCurrentGuitarsPegs() {
        MainActivity main = Screens.buy(Screens.start(), "full_pack");
        int[] guitars = {R.id.btnG1, R.id.btnG2, R.id.btnG3, R.id.btnG4};
        // The twelve-string guitar has twelve pegs and the banjo four. The first peg in each row
        // is the one tapped below.
        int[][] pegs = {
                {R.id.aPeg1, R.id.aPeg2, R.id.aPeg3, R.id.aPeg4, R.id.aPeg5, R.id.aPeg6},
                {R.id.ePeg1, R.id.ePeg2, R.id.ePeg3, R.id.ePeg4, R.id.ePeg5, R.id.ePeg6},
                {R.id.gPeg1, R.id.gPeg2, R.id.gPeg3, R.id.gPeg4, R.id.gPeg5, R.id.gPeg6,
                        R.id.gPeg17, R.id.gPeg28, R.id.gPeg39, R.id.gPeg40, R.id.gPeg51, R.id.gPeg62},
                {R.id.bPeg1, R.id.bPeg2, R.id.bPeg3, R.id.bPeg4}};
        Object[] treatments = {TreatmentAcousticPeg.getInstance(), TreatmentElectroPeg.getInstance(),
                TreatmentG12strPeg.getInstance(), TreatmentBanjoPeg.getInstance()};
        // The twelve-string guitar's first tone is a wav file from a tuner folder, not one of its
        // play samples.
        String[] firstTones = {"acoustic/s6_0.mp3", "electro/s6_0.mp3",
                "tuner12str/main strings - 06.wav", "banjo/s4_0.mp3"};

        for (int g = 0; g < 4; g++) {
            Activity chooser = Screens.next(Screens.click(main, R.id.btnSelGuitar));
            // The guitar is chosen before Back, so the main screen that Back starts already shows
            // it, and btnSkin opens that guitar's tuner.
            main = (MainActivity) Screens.next(Screens.click(Screens.click(chooser, guitars[g]), R.id.btnBack));
            Activity tuner = Screens.next(Screens.click(main, R.id.btnSkin));
            assertTrue(tuner instanceof TunerActivity);
            for (int peg : pegs[g]) {
                assertNotNull("guitar " + (g + 1), tuner.findViewById(peg));
            }
            for (int[] other : pegs) {
                // Only the other guitars' first pegs are checked, as a sign that their layouts are
                // absent.
                if (other != pegs[g]) assertNull(tuner.findViewById(other[0]));
            }
            Screens.click(tuner, pegs[g][0]);
            assertPlays(tone(treatments[g]), firstTones[g]);
            // The tuner's Back starts a fresh main screen, which the next pass uses.
            main = (MainActivity) Screens.next(Screens.click(tuner, R.id.btnBack));
        }
    }

    @Test
    public void pegTapsStartStopAndSwitchTheToneAndLeavingStopsIt() {
        MainActivity main = Screens.buy(Screens.start(), "tuner_metronome");
        // The intent is taken from the main screen and the activity is built by hand instead of
        // through Screens.next. This keeps the controller available for pause and stop.
        Intent toTuner = shadowOf(Screens.click(main, R.id.btnSkin)).getNextStartedActivity();
        ActivityController<TunerActivity> controller =
                Robolectric.buildActivity(TunerActivity.class, toTuner).setup();
        TunerActivity tuner = controller.get();
        Screens.idle();
        TreatmentAcousticPeg pegs = TreatmentAcousticPeg.getInstance();

        Screens.click(tuner, R.id.aPeg1);
        MediaPlayer first = tone(pegs);
        assertPlays(first, "acoustic/s6_0.mp3");
        // The pressed peg shows its highlighted image while its tone plays.
        assertEquals(R.drawable.peg_acoustik_true, image(tuner, R.id.aPeg1));

        Screens.click(tuner, R.id.aPeg1);
        // A second tap on the same peg stops the tone. The field is cleared and the old player is
        // released, which ShadowMediaPlayer reports as END.
        assertNull(tone(pegs));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(R.drawable.peg_acoustic, image(tuner, R.id.aPeg1));

        Screens.click(tuner, R.id.aPeg1);
        MediaPlayer again = tone(pegs);
        // Tapping another peg while one plays releases the first player and starts a new one.
        // aPeg4 plays string 1, and aPeg1 plays string 6.
        Screens.click(tuner, R.id.aPeg4);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(again).getState());
        MediaPlayer switched = tone(pegs);
        assertPlays(switched, "acoustic/s1_0.mp3");
        assertEquals(R.drawable.peg_acoustic, image(tuner, R.id.aPeg1));
        // aPeg4 uses a different highlight image from aPeg1.
        assertEquals(R.drawable.peg_acoustik_true2, image(tuner, R.id.aPeg4));

        Screens.click(tuner, R.id.btnBack);
        // Robolectric does not run pause and stop by itself when the activity finishes, so the
        // controller drives them. The tone must be released by then.
        controller.pause().stop();
        assertNull(tone(pegs));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(switched).getState());
    }
}
