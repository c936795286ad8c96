package com.lanvetor.RealGuitar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.lanvetor.RealGuitar.folderMetronome.Metronome;
import com.ssd.events.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An interstitial pauses a playing metronome and its close resumes it. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialMetronomeTest {

    /** Closes the interstitial that shows, as a user would. */
    static void closeAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue("no interstitial", ad != null && ad.isShowing());
        AdsTest.findText(ad.getWindow().getDecorView(), "Close").performClick();
        Screens.idle();
    }

    @Test
    public void anInterstitialPausesAPlayingMetronomeAndCloseResumesIt() {
        Screens.buy(Screens.start(), "tuner_metronome");
        // The ad stand-in keeps ads off only while the process runs, so the app started again has
        // them on until the shop is opened.
        ReflectionHelpers.setStaticField(Event.class, "adDisabled", false);
        MainActivity main = Screens.start();
        closeAd();
        Activity metronomeScreen = Screens.next(Screens.click(main, R.id.btnTuner));
        closeAd();
        Metronome metronome = Metronome.getInstance();
        Screens.click(metronomeScreen, R.id.btnPlay);
        assertTrue(metronome.isTimerStarted());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Activity tuner = Screens.next(Screens.click(metronomeScreen, R.id.btnTuner));
        assertFalse("the interstitial did not pause the metronome", metronome.isTimerStarted());
        closeAd();
        assertTrue("the close did not resume the metronome", metronome.isTimerStarted());

        metronomeScreen = Screens.next(Screens.click(tuner, R.id.btnTuner));
        closeAd();
        Screens.click(metronomeScreen, R.id.btnPlay);
        assertFalse(metronome.isTimerStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        Screens.next(Screens.click(metronomeScreen, R.id.btnTuner));
        closeAd();
        assertFalse("a metronome stopped by the user started again", metronome.isTimerStarted());
    }
}
