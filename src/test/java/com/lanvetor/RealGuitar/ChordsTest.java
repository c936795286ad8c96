package com.lanvetor.RealGuitar;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetSoundPool.class)
public class ChordsTest {

    static void slide() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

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
        View btnChords = main.findViewById(R.id.btnChords);
        for (int visible : new int[] {View.VISIBLE, View.GONE}) {
            btnChords.performClick(); // the panel slides while the looper waits
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertFalse(btnChords.isEnabled());
            slide();
            assertEquals(visible, panel.getVisibility());
            assertTrue(btnChords.isEnabled());
        }

        Screens.click(main, R.id.btnChords);
        Screens.click(main, R.id.btnChord4);
        Screens.click(main, R.id.btnChord4);
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(active(main)));
        Screens.click(main, R.id.btnChord4);
        assertEquals("[0, 0, 0, 1, 0]", Arrays.toString(active(main)));
        Screens.click(main, R.id.btnChord2);
        assertEquals("[0, 1, 0, 0, 0]", Arrays.toString(active(main)));

        main = Screens.start();
        assertEquals("[0, 1, 0, 0, 0]", Arrays.toString(active(main)));
        AssetSoundPool pool = PlayTest.pool(TreatmentAcoustic.getInstance(), "sp");
        pool.clearPlayed();
        PlayTest.touch(main, MotionEvent.ACTION_DOWN, 10, PlayTest.y(main, R.id.str1));
        assertTrue(pool.wasPathPlayed("acoustic/s5_3.mp3"));
        Screens.click(main, R.id.btnChord2);
        assertEquals("[0, 0, 0, 0, 0]", Arrays.toString(active(main)));

        assertEquals("G", ((TextView) main.findViewById(R.id.txtChord3)).getText().toString());
        main = PlayTest.choose(Screens.buy(main, "more_guitars"), R.id.btnG4);
        assertEquals("D", ((TextView) main.findViewById(R.id.txtChord3)).getText().toString());
    }
}
