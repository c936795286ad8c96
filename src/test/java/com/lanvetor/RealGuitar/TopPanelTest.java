package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class TopPanelTest {

    private static void assertPanel(Activity screen, boolean open) {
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
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], screen.getClass());
            assertPanel(screen, false);
            Screens.click(screen, R.id.btnIconPanelDown);
            assertPanel(screen, true);
            screen.findViewById(R.id.btnIconPanelUp).performClick();
            assertPanel(screen, true); // it slides away first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertPanel(screen, false);
            if (onward[i] != 0) {
                Screens.click(screen, R.id.btnIconPanelDown);
                screen = Screens.next(Screens.click(screen, onward[i]));
            }
        }
    }
}
