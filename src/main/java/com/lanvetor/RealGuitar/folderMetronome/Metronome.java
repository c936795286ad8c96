/*
 * Drives a metronome: one shared instance plays two short sounds on a background Timer and swings
 * a pendulum view back and forth in step with the beat. An activity attaches its screen with
 * setNewActivity, which also loads the sounds the first time, and detaches it with clearActivity,
 * while tempo and a running timer stay in the instance. startTimer and stopTimer toggle the beat
 * and lock or unlock the screen's buttons through the delegate. Each tick plays a click and posts
 * the next swing to the UI thread; step and animInRight carry the bar position and swing direction
 * from tick to tick.
 */
package com.lanvetor.RealGuitar.folderMetronome;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.lanvetor.RealGuitar.MetronomeActivity;
import com.lanvetor.RealGuitar.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Metronome {
    /**
     * Created eagerly, so the loaded sounds, tempo and a running timer outlive any single activity
     * that attaches to it.
     */
    private static final Metronome ourInstance = new Metronome();

    public static Metronome getInstance() {
        return ourInstance;
    }

    SoundPool sp;
    /**
     * Sound ids from the pool: index 0 is the regular click, index 1 the accent played on every
     * fourth beat.
     */
    int[] spId;
    int bpm = 60;

    Context context;
    ConstraintLayout root;
    ConstraintLayout rootLine;

    boolean timerStart = false;
    private Timer timer;
    /**
     * Beat position within a group of four, from 0 to 3; stopTimer resets it to 0.
     */
    int step = 0;
    int interval;
    /**
     * Direction of the next full swing, flipped after each tick's animation and reset to true on
     * stop, so every run starts with the -40 to 40 degree swing.
     */
    boolean animInRight = true;

    MetronomeDelegat md;


    /**
     * Lets the attached screen disable its controls while the beat runs and enable them again when
     * it stops.
     */
    public interface MetronomeDelegat{
        void blockButtons(boolean block);
    }

    private Metronome() {

    }

    /**
     * Binds the screen whose rootLine view is animated. The sounds load only on the first call,
     * because spId stays set afterwards and later activities reuse the same pool.
     */
    public void setNewActivity(Context context, ConstraintLayout root, MetronomeDelegat md){

        this.context = context;
        this.root = root;
        this.md = md;

        rootLine = root.findViewById(R.id.rootLine);

        if (spId == null)  {
            fillingSp();
        }
    }

    /**
     * Drops the screen references so a timer that is still running keeps ticking with sound only;
     * the tick and stopTimer check these fields before touching views.
     */
    public void clearActivity(){
        root = null;
        rootLine = null;
        context = null;
        md = null;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int b) {
        bpm = b;
    }

    /**
     * Builds a one-stream pool, so a new click cuts off the one still playing, and loads both
     * clips from assets; load returns ids at once while decoding continues in the background.
     */
    private void fillingSp(){
        spId = new int[2];

        // SoundPool.Builder exists from API 21; older devices use the constructor with the music
        // stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sp = new SoundPool.Builder().setMaxStreams(1).build();
        } else {
            sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 1);
        }

        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int i, int i1) {

            }
        });
        // try-with-resources closes both descriptors after loading; if opening fails, the ids not
        // yet loaded stay 0.
        try (AssetFileDescriptor click1 = context.getAssets().openFd("metronome/click1.wav");
             AssetFileDescriptor click2 = context.getAssets().openFd("metronome/click2.wav")) {
            spId[0] = sp.load(click1, 1);
            spId[1] = sp.load(click2, 1);
        } catch (IOException e) {e.printStackTrace();}

    }

    public boolean isTimerStarted(){
        return timerStart;
    }

    public void startTimer(){
        if (timer!= null) {
            timer.cancel();
        }
        if (root != null){
            md.blockButtons(true);
        }
        // Milliseconds per beat, e.g. bpm 60 gives 1000 and bpm 120 gives 500.
        interval = (int)(60f/ bpm * 1000f);
        timerStart = true;
        if (root != null){
            // The opening swing to -40 degrees lasts half a beat, the same as the delay before the
            // first tick, so the pendulum reaches its extreme just as the first click sounds and
            // the full swings begin.
            startAnimation(interval/2);
        }
        timer = new Timer();
        // First tick after half an interval, then one per interval on the Timer's own thread.
        timer.schedule(new MyTimerTask(), interval/2, interval);
    }

    /**
     * Works when no timer is running; resetting step and animInRight makes the next start begin a
     * fresh bar from the same side.
     */
    public void stopTimer() {
        if (timer!= null) {
            timer.cancel();
            timer=null;
        }
        timerStart = false;
        step = 0;
        animInRight = true;
        if (root != null){
            md.blockButtons(false);
            // Clearing the animation drops the rotation kept by fill-after, so the pendulum shows
            // unrotated again.
            rootLine.clearAnimation();
        }
    }

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {


            // Steps 0, 1 and 2 play the regular click and step 3 plays the accent, so at 60 bpm
            // the accent sounds every four seconds.
            if(step != 3) {
                sp.play(spId[0], 1, 1, 0, 0, 1);
                step++;
            }else{
                sp.play(spId[1], 1, 1, 0, 0, 1);
                step = 0;
            }

            // clearActivity may run on the UI thread meanwhile, so the screen is read once here and
            // the pendulum is checked again where it is animated.
            final MetronomeActivity activity = (MetronomeActivity) context;
            if (rootLine != null && activity != null){
                // Views can only be animated on the UI thread, so the swing is posted there from
                // the timer thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rootLine == null) {
                            return;
                        }
                        // Each swing lasts a full interval, carrying the pendulum from one extreme
                        // to the other between two clicks.
                        if(animInRight){
                            animationInRight(interval);
                        }else{
                            animationInLeft(interval);
                        }
                        animInRight = !animInRight;
                    }
                });
            }

        }
    }

    private void startAnimation(int time){

        AnimationSet animSet = new AnimationSet(true);
        animSet.setInterpolator(new DecelerateInterpolator());

        animSet.setFillAfter(true);
        animSet.setFillEnabled(true);

        // Pivot at the horizontal center of the bottom edge, so the view turns around its lower
        // end.
        RotateAnimation animRotate = new RotateAnimation(0.0f, -40.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1.0f);

        animRotate.setDuration(time);

        animSet.addAnimation(animRotate);
        rootLine.startAnimation(animSet);
    }

    /**
     * Swings from -40 to 40 degrees; setFillAfter holds the end angle until the next swing
     * replaces this animation.
     */
    private void animationInRight(int time){


        AnimationSet animSet = new AnimationSet(true);

        animSet.setFillEnabled(true);

        RotateAnimation animRotate = new RotateAnimation(-40.0f, 40.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1.0f);

        animRotate.setDuration(time);
        animRotate.setFillAfter(true);

        animSet.addAnimation(animRotate);
        rootLine.startAnimation(animSet);
    }


    /**
     * Mirror of animationInRight, going from 40 back to -40 degrees.
     */
    private void animationInLeft(int time){

        AnimationSet animSet = new AnimationSet(true);

        animSet.setFillEnabled(true);

        RotateAnimation animRotate = new RotateAnimation(40.0f, -40.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 1.0f);

        animRotate.setDuration(time);
        animRotate.setFillAfter(true);

        animSet.addAnimation(animRotate);
        rootLine.startAnimation(animSet);
    }


}
