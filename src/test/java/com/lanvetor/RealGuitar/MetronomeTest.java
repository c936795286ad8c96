/*
 * Robolectric tests of MetronomeActivity, reached through btnTuner after buying tuner_metronome,
 * with AssetSoundPool tracking the click samples. slide() drags the tempo slider in window
 * coordinates and returns the shown bpm. assertLocked checks that while playing, the play button
 * shows btn_stop and the slider, plus and minus are disabled. The timer belongs to the Metronome
 * singleton, which lives across screens and tests, so the @After method stops it.
 */
package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvetor.RealGuitar.folderMetronome.Metronome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class MetronomeTest {

    @After
    public void stopTimer() {
        // Without this, a timer left running by one test would still be running in the next.
        if (Metronome.getInstance().isTimerStarted()) {
            Metronome.getInstance().stopTimer();
        }
    }

    private static Activity openMetronome(MainActivity main) {
        return Screens.next(Screens.click(main, R.id.btnTuner));
    }

    /** Drags the slider to y, as a fraction of its height. */
    private static String slide(Activity metronome, float fraction) {
        View slider = metronome.findViewById(R.id.button);
        View window = metronome.getWindow().getDecorView();
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        // The drag starts 10 px inside the slider's top-left corner and moves down by fraction
        // times the slider's height, so a fraction outside 0 to 1 drags past an end.
        Screens.touch(window, MotionEvent.ACTION_DOWN, at[0] + 10, at[1]);
        Screens.touch(window, MotionEvent.ACTION_MOVE, at[0] + 10, at[1] + fraction * slider.getHeight());
        return bpm(metronome);
    }

    private static String bpm(Activity metronome) {
        return ((TextView) metronome.findViewById(R.id.txtBpm)).getText().toString();
    }

    private static void assertLocked(Activity metronome, boolean locked) {
        int playIcon = shadowOf(((ImageButton) metronome.findViewById(R.id.btnPlay)).getDrawable())
                .getCreatedFromResId();
        assertEquals(locked ? R.drawable.btn_stop : R.drawable.btn_play, playIcon);
        for (int id : new int[]{R.id.button, R.id.btnPlus, R.id.btnMinus}) {
            assertEquals(!locked, metronome.findViewById(id).isEnabled());
        }
    }

    @Test
    public void playClicksWithAccentSwingsAndKeepsStateAcrossScreens() throws Exception {
        Activity metronome = openMetronome(Screens.buy(Screens.start(), "tuner_metronome"));
        // A drag to 0.98 of the height gives 216, not quite the 220 top.
        assertEquals("216", slide(metronome, 0.98f));

        Screens.click(metronome, R.id.btnPlay);
        assertLocked(metronome, true);
        View pendulum = metronome.findViewById(R.id.rootLine);
        // The pendulum's first swing animation is kept so that the check after the wait can see it
        // was replaced.
        Object firstSwing = pendulum.getAnimation();
        assertNotNull(firstSwing);
        // Real time passes on purpose. At 216 bpm a beat is about 278 ms, so 2.8 s allows for
        // about ten beats.
        Thread.sleep(2800);
        Screens.idle();
        assertNotSame(firstSwing, pendulum.getAnimation());

        Activity back = openMetronome((MainActivity) Screens.next(Screens.click(metronome, R.id.btnBack)));
        // Leaving and reopening the screen keeps 216, the locked controls and the running timer,
        // because they belong to the singleton.
        assertEquals("216", bpm(back));
        assertLocked(back, true);
        assertTrue(Metronome.getInstance().isTimerStarted());

        Screens.click(back, R.id.btnPlay);
        assertLocked(back, false);
        assertNull(back.findViewById(R.id.rootLine).getAnimation());
        SoundPool sp = ReflectionHelpers.getField(Metronome.getInstance(), "sp");
        AssetSoundPool pool = (AssetSoundPool) shadowOf(sp);
        int accents = pool.getPathPlaybacks("metronome/click2.wav").size();
        // beats counts both click samples, while accents counts only click2.
        int beats = accents + pool.getPathPlaybacks("metronome/click1.wav").size();
        assertTrue("beats: " + beats, beats >= 9);
        // Every fourth beat is accented, and the integer division means 9 beats expect 2 accents.
        assertEquals(beats / 4, accents);
    }

    @Test
    public void tempoStaysWithin50And220() {
        Activity metronome = openMetronome(Screens.buy(Screens.start(), "tuner_metronome"));
        // Halfway down gives 135, the midpoint of 50 and 220. Plus and minus move the tempo by 1.
        assertEquals("135", slide(metronome, 0.5f));
        assertEquals("136", bpm(Screens.click(metronome, R.id.btnPlus)));
        assertEquals("135", bpm(Screens.click(metronome, R.id.btnMinus)));

        // Dragging past either end clamps the tempo to 220 or to 50, and plus at 220 or minus at
        // 50 leaves it unchanged.
        assertEquals("220", slide(metronome, 1.5f));
        assertEquals("220", bpm(Screens.click(metronome, R.id.btnPlus)));
        assertEquals("219", bpm(Screens.click(metronome, R.id.btnMinus)));

        assertEquals("50", slide(metronome, -0.5f));
        assertEquals("50", bpm(Screens.click(metronome, R.id.btnMinus)));
        assertEquals("51", bpm(Screens.click(metronome, R.id.btnPlus)));
    }
}
