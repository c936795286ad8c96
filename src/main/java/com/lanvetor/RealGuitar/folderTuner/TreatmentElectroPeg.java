/*
 * Plays a looping reference sound for one of six electric-guitar pegs at a time and shows which
 * peg is active. initClass must run first. It finds the six peg views, tags them false and
 * attaches ocl. Each click reaches mpClick, which stops playback when the peg's tag is true and
 * otherwise calls mpStart. mpStart stops and resets everything through mpStop, then marks one peg
 * and starts a new looping MediaPlayer.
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

public class TreatmentElectroPeg {

    /**
     * Created when the class loads; every getInstance call shares this object's views, context and
     * player.
     */
    private final static TreatmentElectroPeg instance = new TreatmentElectroPeg();

    Context context;
    ConstraintLayout root;


    /**
     * Null when idle; mpStart assigns a new player and mpStop releases it and clears the field.
     */
    MediaPlayer mp;

    /**
     * Six views indexed 0-5; all of them use the same pair of images, unlike the acoustic and
     * banjo versions.
     */
    ImageView[] btnPeg;

    /**
     * Each view id maps to its 0-based slot. The order must match the btnPeg array built in
     * initElectro.
     */
    public View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ePeg1:
                    mpClick(0);
                    break;
                case R.id.ePeg2:
                    mpClick(1);
                    break;
                case R.id.ePeg3:
                    mpClick(2);
                    break;
                case R.id.ePeg4:
                    mpClick(3);
                    break;
                case R.id.ePeg5:
                    mpClick(4);
                    break;
                case R.id.ePeg6:
                    mpClick(5);
                    break;
            }
        }
    };

    private TreatmentElectroPeg() {
    }

    public static TreatmentElectroPeg getInstance() {
        return instance;
    }

    /**
     * Must run before any click, because mpStart reads context and btnPeg; it leaves any running
     * player alone.
     */
    public void initClass(Context cnt, ConstraintLayout root) {
        context = cnt;
        this.root = root;
        initElectro();
    }

    private void initElectro() {

        btnPeg = new ImageView[6];

        btnPeg[0] = root.findViewById(R.id.ePeg1);
        btnPeg[1] = root.findViewById(R.id.ePeg2);
        btnPeg[2] = root.findViewById(R.id.ePeg3);
        btnPeg[3] = root.findViewById(R.id.ePeg4);
        btnPeg[4] = root.findViewById(R.id.ePeg5);
        btnPeg[5] = root.findViewById(R.id.ePeg6);

        // mpClick casts the tag to boolean, so a null tag on any peg would make its first click
        // throw.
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
     * Passes slot i on as the 1-based peg number i + 1.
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
     * For example, ePeg2 gives slot 1 and i = 2: btnPeg[1] is tagged true, shown as
     * peg_electro_true, and electro/s5_0.mp3 loops.
     */
    private void mpStart(int i) {


        try {

            // Clearing all tags first keeps at most one peg marked as playing.
            mpStop();

            btnPeg[i - 1].setTag(true);

            btnPeg[i - 1].setImageResource(R.drawable.peg_electro_true);

            AssetFileDescriptor afd;

            // Pegs 1-6 map to s6 down to s1 in reverse order; any other number falls back to s1.
            switch (i) {

                case 1:
                    afd = context.getAssets().openFd("electro/s6_0.mp3");
                    break;
                case 2:
                    afd = context.getAssets().openFd("electro/s5_0.mp3");
                    break;
                case 3:
                    afd = context.getAssets().openFd("electro/s4_0.mp3");
                    break;
                case 4:
                    afd = context.getAssets().openFd("electro/s3_0.mp3");
                    break;
                case 5:
                    afd = context.getAssets().openFd("electro/s2_0.mp3");
                    break;
                case 6:
                    afd = context.getAssets().openFd("electro/s1_0.mp3");
                    break;
                default:
                    afd = context.getAssets().openFd("electro/s1_0.mp3");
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

            // The finally block closes the descriptor even if setDataSource fails; the prepared
            // listener starts playback.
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
     * Also resets the pegs when no player exists; the btnPeg check allows calls before initClass.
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
     * Every peg returns to false and the single idle image.
     */
    private void installationInFalsePosition() {
        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setTag(false);
            btnPeg[i].setImageResource(R.drawable.peg_electro);
        }
    }

}
