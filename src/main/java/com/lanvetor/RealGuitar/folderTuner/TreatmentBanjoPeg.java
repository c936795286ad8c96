/*
 * Plays a looping reference sound for one of four banjo pegs at a time and mirrors that state in
 * the peg images. initClass stores the context and layout, finds the four views, tags them false
 * and attaches ocl. Each click toggles a peg through mpClick. mpStart always stops and resets
 * everything through mpStop before it tags one peg and starts a new looping MediaPlayer.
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

public class TreatmentBanjoPeg {

    /**
     * Created when the class loads and shared by all getInstance callers, together with its views
     * and player.
     */
    private final static TreatmentBanjoPeg instance = new TreatmentBanjoPeg();

    Context context;
    ConstraintLayout root;


    /**
     * Null when idle; owned by this instance, created in mpStart and released in mpStop.
     */
    MediaPlayer mp;

    ImageView[] btnPeg;

    /**
     * View ids map to 0-based slots in btnPeg, in the same order as initBanjo fills it.
     */
    public View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bPeg1:
                    mpClick(0);
                    break;
                case R.id.bPeg2:
                    mpClick(1);
                    break;
                case R.id.bPeg3:
                    mpClick(2);
                    break;
                case R.id.bPeg4:
                    mpClick(3);
                    break;
            }
        }
    };

    private TreatmentBanjoPeg() {
    }

    public static TreatmentBanjoPeg getInstance() {
        return instance;
    }

    /**
     * Must be called before clicks arrive, because mpStart uses context and btnPeg; it does not
     * stop a player that is already running.
     */
    public void initClass(Context cnt, ConstraintLayout root) {
        context = cnt;
        this.root = root;
        initBanjo();
    }

    private void initBanjo() {

        btnPeg = new ImageView[4];

        btnPeg[0] = root.findViewById(R.id.bPeg1);
        btnPeg[1] = root.findViewById(R.id.bPeg2);
        btnPeg[2] = root.findViewById(R.id.bPeg3);
        btnPeg[3] = root.findViewById(R.id.bPeg4);

        // Each peg starts with a Boolean false tag, because mpClick unboxes the tag and a null tag
        // would throw.
        btnPeg[0].setTag(false);
        btnPeg[1].setTag(false);
        btnPeg[2].setTag(false);
        btnPeg[3].setTag(false);

        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setOnClickListener(ocl);
        }

    }

    /**
     * Slot i becomes peg number i + 1 for mpStart.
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
     * For example, bPeg3 gives slot 2 and i = 3: btnPeg[2] gets peg_electro_true2 because 2 is not
     * below 2, and banjo/s1_0.mp3 loops.
     */
    private void mpStart(int i) {


        try {

            // Calling mpStop first releases the old player and clears every tag, so at most one
            // peg is marked.
            mpStop();

            btnPeg[i - 1].setTag(true);

            if (i - 1 < 2) {
                btnPeg[i - 1].setImageResource(R.drawable.peg_electro_true);
            } else {
                btnPeg[i - 1].setImageResource(R.drawable.peg_electro_true2);
            }

            AssetFileDescriptor afd;

            // Pegs 1-4 map to s4, s3, s1 and s2; any other number falls back to s1.
            switch (i) {

                case 1:
                    afd = context.getAssets().openFd("banjo/s4_0.mp3");
                    break;
                case 2:
                    afd = context.getAssets().openFd("banjo/s3_0.mp3");
                    break;
                case 3:
                    afd = context.getAssets().openFd("banjo/s1_0.mp3");
                    break;
                case 4:
                    afd = context.getAssets().openFd("banjo/s2_0.mp3");
                    break;
                default:
                    afd = context.getAssets().openFd("banjo/s1_0.mp3");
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

            // The descriptor is closed in finally even if setDataSource throws; prepare then runs
            // on the configured player.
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
     * The null check on btnPeg lets this be called before initClass has run.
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
     * Slots 0-1 get peg_electro and slots 2-3 get peg_electro2, the same split used for the lit
     * images.
     */
    private void installationInFalsePosition() {
        for (int i = 0; i < btnPeg.length; i++) {
            btnPeg[i].setTag(false);
            if (i < 2) {
                btnPeg[i].setImageResource(R.drawable.peg_electro);
            } else {
                btnPeg[i].setImageResource(R.drawable.peg_electro2);
            }
        }
    }

}
