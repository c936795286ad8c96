/*
 * Plays a looping reference sound for one of six acoustic pegs at a time and keeps the peg images
 * in step with it. The one shared instance is set up by initClass. initClass finds the six peg
 * views, tags each one false and attaches ocl to all of them. A click goes through ocl to mpClick,
 * which either stops playback or calls mpStart. mpStart always calls mpStop first, so only one
 * MediaPlayer exists at a time and only one peg is tagged true.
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

public class TreatmentAcousticPeg {

    /**
     * Created when the class loads, so every getInstance caller shares the same views, context and
     * player.
     */
    private final static TreatmentAcousticPeg instance = new TreatmentAcousticPeg();

    Context context;
    ConstraintLayout root;


    /**
     * The active player, or null when nothing plays; mpStart replaces it and mpStop releases it
     * and sets it back to null.
     */
    MediaPlayer mp;

    /**
     * Slots 0-5 in the order initAcoustic fills them; slots 0-2 use the first image pair and slots
     * 3-5 the second, both when lit and when reset.
     */
    ImageView[] btnPeg;

    public View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.aPeg1:
                    mpClick(0);
                    break;
                case R.id.aPeg2:
                    mpClick(1);
                    break;
                case R.id.aPeg3:
                    mpClick(2);
                    break;
                case R.id.aPeg4:
                    mpClick(3);
                    break;
                case R.id.aPeg5:
                    mpClick(4);
                    break;
                case R.id.aPeg6:
                    mpClick(5);
                    break;
            }
        }
    };

    private TreatmentAcousticPeg() {
    }

    public static TreatmentAcousticPeg getInstance() {
        return instance;
    }

    /**
     * Must run before any peg is clicked, because mpStart reads context and these views; it leaves
     * mp untouched.
     */
    public void initClass(Context cnt, ConstraintLayout root) {
        context = cnt;
        this.root = root;
        initAcoustic();
    }

    private void initAcoustic() {

        btnPeg = new ImageView[6];

        btnPeg[0] = root.findViewById(R.id.aPeg1);
        btnPeg[1] = root.findViewById(R.id.aPeg2);
        btnPeg[2] = root.findViewById(R.id.aPeg3);
        btnPeg[3] = root.findViewById(R.id.aPeg4);
        btnPeg[4] = root.findViewById(R.id.aPeg5);
        btnPeg[5] = root.findViewById(R.id.aPeg6);

        // mpClick unboxes the tag as a boolean, so every peg needs a non-null Boolean here or the
        // first click throws.
        btnPeg[0].setTag(false);
        btnPeg[1].setTag(false);
        btnPeg[2].setTag(false);
        btnPeg[3].setTag(false);
        btnPeg[4].setTag(false);
        btnPeg[5].setTag(false);

        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setOnClickListener(ocl);
        }

    }

    /**
     * Converts the 0-based slot into the 1-based peg number that mpStart expects.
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
     * For example, aPeg4 gives slot 3 and i = 4: btnPeg[3] is tagged and shown as
     * peg_acoustik_true2 because 3 is not below 3, and acoustic/s1_0.mp3 loops.
     */
    private void mpStart(int i) {


        try {

            // Resets every tag and image first, so afterwards only the peg chosen here is lit.
            mpStop();

            btnPeg[i - 1].setTag(true);

            if (i - 1 < 3) {
                btnPeg[i - 1].setImageResource(R.drawable.peg_acoustik_true);
            } else {
                btnPeg[i - 1].setImageResource(R.drawable.peg_acoustik_true2);
            }

            AssetFileDescriptor afd;

            // Pegs 1-3 play s6, s5 and s4, and pegs 4-6 play s1, s2 and s3; any other number falls
            // back to s1.
            switch (i) {

                case 1:
                    afd = context.getAssets().openFd("acoustic/s6_0.mp3");
                    break;
                case 2:
                    afd = context.getAssets().openFd("acoustic/s5_0.mp3");
                    break;
                case 3:
                    afd = context.getAssets().openFd("acoustic/s4_0.mp3");
                    break;
                case 4:
                    afd = context.getAssets().openFd("acoustic/s1_0.mp3");
                    break;
                case 5:
                    afd = context.getAssets().openFd("acoustic/s2_0.mp3");
                    break;
                case 6:
                    afd = context.getAssets().openFd("acoustic/s3_0.mp3");
                    break;
                default:
                    afd = context.getAssets().openFd("acoustic/s1_0.mp3");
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

            // The finally block closes the descriptor even if setDataSource throws; start is left
            // to the prepared listener.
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
     * The btnPeg null check lets this run before initClass; with no player, it only resets the
     * pegs.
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
     * Clears every tag and restores the idle images, split at slot 3 like the lit images in
     * mpStart.
     */
    private void installationInFalsePosition() {
        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setTag(false);
            if (i < 3) {
                btnPeg[i].setImageResource(R.drawable.peg_acoustic);
            } else {
                btnPeg[i].setImageResource(R.drawable.peg_acoustic2);
            }
        }
    }

}
