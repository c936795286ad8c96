/*
 * Walks through the main screen, guitar chooser, metronome and tuner. On each it opens and closes
 * the top panel with that screen's own buttons, then reopens it to reach the next screen.
 * tuner_metronome is bought first so that the btnTuner taps lead to the metronome and tuner rather
 * than the shop. On the main screen it also checks that the strings, the basket and the chords
 * button work once the panel is closed.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.view.View;

import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class TopPanelTest {

    private static void assertPanel(Activity screen, boolean open) {
        // The screen's name is the assert message, so a failure tells which screen broke.
        String name = screen.getClass().getSimpleName();
        assertEquals(name, open ? View.VISIBLE : View.GONE,
                screen.findViewById(R.id.panelUpConstraint).getVisibility());
        assertEquals(name, open ? View.GONE : View.VISIBLE,
                screen.findViewById(R.id.btnIconPanelDown).getVisibility());
        assertEquals(name, open ? View.GONE : View.VISIBLE,
                screen.findViewById(R.id.imgIconPanelDown).getVisibility());
    }

    @Test
    public void topPanelOpensAndClosesOnEveryScreen() {
        Activity screen = Screens.buy(Screens.start(), "tuner_metronome");
        // Main -> guitar chooser -> metronome -> tuner, each through its panel's buttons.
        int[] onward = {R.id.btnSelGuitar, R.id.btnTuner, R.id.btnTuner, 0};
        Class<?>[] screens = {MainActivity.class, SelectedGuitarActivity.class,
                MetronomeActivity.class, TunerActivity.class};
        // onward[i] leads from screens[i] to screens[i + 1], and the 0 for the tuner ends the
        // walk. The class check at the top of each pass catches a button that leads to the wrong
        // screen.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], screen.getClass());
            assertPanel(screen, false);
            Screens.click(screen, R.id.btnIconPanelDown);
            assertPanel(screen, true);
            Screens.click(screen, R.id.btnIconPanelUp); // the looper runs the slide to its end
            assertPanel(screen, false);
            if (screen instanceof MainActivity) {
                // What lay under the panel answers taps again.
                ChordsTest.strum((MainActivity) screen, PlayTest.pool(TreatmentAcoustic.getInstance(), "sp"),
                        new int[] {R.id.str0}, "acoustic/s6_2.mp3");
                // From the main screen, the basket starts the shop with click 0.
                ShopTest.assertShopOpens(screen, R.id.btnBasket, 0);
                Screens.click(screen, R.id.btnChords);
                // The chords button must still open the right panel after the top panel has
                // closed.
                assertEquals(View.VISIBLE, screen.findViewById(R.id.rightPanelConstraint).getVisibility());
            }
            // The panel is reopened so that the onward button, which sits inside it, is showing
            // when it is tapped.
            Screens.click(screen, R.id.btnIconPanelDown);
            assertPanel(screen, true);
            if (onward[i] != 0) {
                screen = Screens.next(Screens.click(screen, onward[i]));
            }
        }
    }
}
