/*
 * Plays a looping reference sound for one of twelve 12-string pegs at a time and keeps the peg
 * images in step. initClass finds the twelve views, tags each one false and attaches ocl in one
 * loop. A click maps the view to a slot and goes to mpClick, which stops playback if that peg is
 * tagged and otherwise calls mpStart. mpStart always runs mpStop first, releasing any player and
 * resetting all pegs, before it lights one peg and loops a new MediaPlayer.
 */
package com.lanvetor.RealGuitar.folderTuner;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import com.lanvetor.RealGuitar.R;

import java.io.IOException;

public class TreatmentG12strPeg {

    /**
     * Created when the class loads; all getInstance callers share its views, context and player.
     */
    private final static TreatmentG12strPeg instance = new TreatmentG12strPeg();

    Context context;
    ConstraintLayout root;


    /**
     * Null when idle; created in mpStart and released and cleared in mpStop.
     */
    MediaPlayer mp;

    /**
     * Twelve views; slots 0-5 use the first gold image pair and slots 6-11 the second.
     */
    ImageView[] btnPeg;

    /**
     * The gPeg17 to gPeg62 ids map to slots 6-11. This order must stay identical to the array in
     * initG12str.
     */
    public View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.gPeg1:
                    mpClick(0);
                    break;
                case R.id.gPeg2:
                    mpClick(1);
                    break;
                case R.id.gPeg3:
                    mpClick(2);
                    break;
                case R.id.gPeg4:
                    mpClick(3);
                    break;
                case R.id.gPeg5:
                    mpClick(4);
                    break;
                case R.id.gPeg6:
                    mpClick(5);
                    break;
                case R.id.gPeg17:
                    mpClick(6);
                    break;
                case R.id.gPeg28:
                    mpClick(7);
                    break;
                case R.id.gPeg39:
                    mpClick(8);
                    break;
                case R.id.gPeg40:
                    mpClick(9);
                    break;
                case R.id.gPeg51:
                    mpClick(10);
                    break;
                case R.id.gPeg62:
                    mpClick(11);
                    break;
            }
        }
    };

    private TreatmentG12strPeg() {
    }

    public static TreatmentG12strPeg getInstance() {
        return instance;
    }

    /**
     * Must run before clicks arrive, because mpStart uses context and btnPeg; it does not stop a
     * running player.
     */
    public void initClass(Context cnt, ConstraintLayout root) {
        context = cnt;
        this.root = root;
        initG12str();
    }

    private void initG12str() {

        btnPeg = new ImageView[12];

        btnPeg[0] = root.findViewById(R.id.gPeg1);
        btnPeg[1] = root.findViewById(R.id.gPeg2);
        btnPeg[2] = root.findViewById(R.id.gPeg3);
        btnPeg[3] = root.findViewById(R.id.gPeg4);
        btnPeg[4] = root.findViewById(R.id.gPeg5);
        btnPeg[5] = root.findViewById(R.id.gPeg6);
        btnPeg[6] = root.findViewById(R.id.gPeg17);
        btnPeg[7] = root.findViewById(R.id.gPeg28);
        btnPeg[8] = root.findViewById(R.id.gPeg39);
        btnPeg[9] = root.findViewById(R.id.gPeg40);
        btnPeg[10] = root.findViewById(R.id.gPeg51);
        btnPeg[11] = root.findViewById(R.id.gPeg62);

        // Tags are set in the same loop as the listener, so a peg can never be clicked while its
        // tag is still null; mpClick's boolean cast needs that.
        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setTag(false);
            btnPeg[i].setOnClickListener(ocl);
        }

    }

    /**
     * Slot i becomes the 1-based number i + 1 used by mpStart's switch.
     */
    private void mpClick(int i) {

        // the tag marks the peg whose sound is currently playing
        if ((boolean) btnPeg[i].getTag()) {
            mpStop();
        } else {
            mpStart(i + 1);
        }

    }

    /**
     * For example, gPeg40 gives slot 9 and i = 10: btnPeg[9] gets peg_gold_true2 because 9 is not
     * below 6, and tuner12str/main strings - 02.wav loops.
     */
    private void mpStart(int i) {
        try {
            // Resets every tag and image first, so afterwards only the chosen peg is lit.
            mpStop();

            btnPeg[i - 1].setTag(true);

            // The image split at 6 matches installationInFalsePosition.
            if (i - 1 < 6) {
                btnPeg[i - 1].setImageResource(R.drawable.peg_gold_true);
            } else {
                btnPeg[i - 1].setImageResource(R.drawable.peg_gold_true2);
            }


            AssetFileDescriptor afd;

            // Pegs 1-6 alternate between main strings 06, 05, 04 and second strings 012, 011, 010.
            // Pegs 7-12 alternate between second strings 07, 08, 09 and main strings 01, 02, 03.
            // Any other number opens g12str/s1_0.mp3.
            switch (i) {

                case 1:
                    afd = context.getAssets().openFd("tuner12str/main strings - 06.wav");
                    break;
                case 2:
                    afd = context.getAssets().openFd("tuner12str/second strings - 012.wav");
                    break;

                case 3:
                    afd = context.getAssets().openFd("tuner12str/main strings - 05.wav");
                    break;
                case 4:
                    afd = context.getAssets().openFd("tuner12str/second strings - 011.wav");
                    break;

                case 5:
                    afd = context.getAssets().openFd("tuner12str/main strings - 04.wav");
                    break;
                case 6:
                    afd = context.getAssets().openFd("tuner12str/second strings - 010.wav");
                    break;

                case 7:
                    afd = context.getAssets().openFd("tuner12str/second strings - 07.wav");
                    break;

                case 8:
                    afd = context.getAssets().openFd("tuner12str/main strings - 01.wav");
                    break;

                case 9:
                    afd = context.getAssets().openFd("tuner12str/second strings - 08.wav");
                    break;

                case 10:
                    afd = context.getAssets().openFd("tuner12str/main strings - 02.wav");
                    break;

                case 11:
                    afd = context.getAssets().openFd("tuner12str/second strings - 09.wav");
                    break;

                case 12:
                    afd = context.getAssets().openFd("tuner12str/main strings - 03.wav");
                    break;
                default:
                    afd = context.getAssets().openFd("g12str/s1_0.mp3");
                    break;
            }

            mp = new MediaPlayer();
            mp.setLooping(true);

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mp.start();
                }
            });

            // The descriptor is closed in finally even if setDataSource throws; start is left to
            // the prepared listener.
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mp.prepare();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Stops and releases the player if there is one, then resets the pegs; the btnPeg null check
     * allows calls before initClass.
     */
    public void mpStop() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }

        if (btnPeg != null) {
            installationInFalsePosition();
        }
    }

    /**
     * Clears all twelve tags and restores peg_gold for slots 0-5 and peg_gold2 for slots 6-11.
     */
    private void installationInFalsePosition() {
        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setTag(false);
            if (i < 6) {
                btnPeg[i].setImageResource(R.drawable.peg_gold);
            } else {
                btnPeg[i].setImageResource(R.drawable.peg_gold2);
            }
        }
    }


}
