/*
 * Turns touches on a six-string guitar layout into sounds, using one shared instance that wires up
 * the string views, their shake animations and a touch listener, and separately preloads 42 mp3
 * samples from assets into a SoundPool. On each down or move event the y coordinate picks a
 * string. Then either the x coordinate, mapped to one of seven zones by screen-width percentages,
 * or the stored chord number picks which sample of that string plays. The setup method and
 * fillingSp must both have run before the first touch, because the views, flags and pool are
 * created there. A delegate is told when loading starts and when the last sample is ready.
 */
package com.lanvetor.RealGuitar.folderMain;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanvetor.RealGuitar.R;

import java.io.IOException;

public class TreatmentAcoustic {

    /**
     * Created eagerly when the class loads; every caller shares this object's views, pool and load
     * state.
     */
    private static final TreatmentAcoustic instance = new TreatmentAcoustic();
    public static TreatmentAcoustic getInstance() {
        return instance;
    }
    private TreatmentAcoustic (){}


    final int fretsMax = 7; // ладов
    final int strMax = 6; // струн
    /**
     * Marks the string struck last so a drag along it does not retrigger; at most one entry is
     * true at a time.
     */
    Boolean [] booStr;
    View [] masString;
    Animation [] masAnim;
    Context context;
    View view;

    /**
     * Pixel x boundaries between the seven zones, all zero until the posted width calculation
     * runs.
     */
    int[] borderFrets = new int[6];
    /**
     * Left edges of zones 1 to 6 as a percent of the root width; with a width of 1000 px they
     * become 322, 438, 552, 667, 783 and 901.
     */
    float[] borderFretsPercent = {32.2f, 43.8f, 55.2f, 66.7f, 78.3f, 90.1f};
    ConstraintLayout root;

    public void constructorTreatmentAcoustic (Context cnt, ConstraintLayout layout, AcousticDelegat del){
        context = cnt;
        root = layout;
        delegate = del;
        masString = new View[] {
                layout.findViewById(R.id.str0),
                layout.findViewById(R.id.str1),
                layout.findViewById(R.id.str2),
                layout.findViewById(R.id.str3),
                layout.findViewById(R.id.str4),
                layout.findViewById(R.id.str5)
        };

        masAnim = new Animation[masString.length];
        for (int i = 0; i < masString.length; i++) {
            masAnim[i] = AnimationUtils.loadAnimation(context, R.anim.guitar_string);
        }

        // The Boolean objects start as null, so they are cleared here before testClickString
        // unboxes them.
        booStr = new Boolean[masString.length];
        clearBooStr();

        view = layout.findViewById(R.id.view);
        view.setOnTouchListener(otl);
        calculationBorderFrets();
    }


    private void calculationBorderFrets (){
        // Posted to the layout's queue so getWidth is read after layout; a touch before then finds
        // all-zero borders, and getNumFrets returns 6 for every x.
        root.post(new Runnable() {
            @Override
            public void run() {
                int w = root.getWidth();
                for (int i = 0; i < borderFrets.length; i++) {
                    // Multiplies before dividing: with w = 1080 and 32.2, 34776 is cast to int and
                    // divided by 100 to give 347.
                    borderFrets[i]=(int)(w*borderFretsPercent[i])/100;
                }
            }
        });

    }


    /**
     * Returns true for every event so the view keeps getting the move stream; up and cancel are
     * ignored, so the last string stays flagged until a move leaves every band or another string
     * is struck.
     */
    public View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:
                    testClickString(x, y, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    testClickString(x, y, false);
                    break;
            }
            return true;
        }
    };


    public interface AcousticDelegat{
        void startDownload ();
        void completedDownload();
    }
    AcousticDelegat delegate;

    SoundPool sp;
    /**
     * One sample id per string and zone, 6 × 7 = 42, in the order fillingSp queues them.
     */
    int[] spId = new int[fretsMax * strMax];

    public int indicatorDownload = 0; // 0 - не началось; 1 - начато закачка; 2 - закачка закончена

    /**
     * Only a call made while the state is 0 does anything; cnt is used only when the setup method
     * has not stored a context.
     */
    public void fillingSp(Context cnt) {
        if (indicatorDownload == 0) {
            if (context == null) {
                context = cnt;
            }
            // Either branch caps playback at six simultaneous sounds, one per string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sp = new SoundPool.Builder().setMaxStreams(strMax).build();
            } else {
                sp = new SoundPool(strMax, AudioManager.STREAM_MUSIC, 1);
            }
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    Log.d("logLog","onLoadComplete, sampleId = " + i + ", status = " + i1);
                    // Loads finish asynchronously; done is signalled when the id stored in
                    // spId[41], the last file queued, reports back, whatever its status.
                    if(i==spId[spId.length-1]) {
                        if (delegate != null) {
                            delegate.completedDownload();
                        }
                        indicatorDownload = 2;
                    }
            }
            });

            if (delegate != null) {
                delegate.startDownload();
            }
            indicatorDownload = 1;
            int c = 0;
            // Files for string s fill spId[(s-1)*7] onward in the order _0, _6, _5, _4, _3, _2,
            // _1, so offset k ≥ 1 holds file _(7-k); for s = 5, spId[30] holds s5_5.
            for (int s = 1; s <= strMax; s++) {
                try {
                    Log.d("logLog", "acoustic/s" + s + "_0.mp3");
                    // try-with-resources closes the descriptor as soon as load has been called.
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_0.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_6.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_5.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_4.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_3.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_2.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("acoustic/s" + s + "_1.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Scans from the highest index down and acts on the first string whose band, from 25 px above
     * its top to 12 px below its bottom, holds y, so where bands overlap the higher index wins; on
     * a move a flagged string is skipped, so sliding along one string sounds it once.
     */
    private void testClickString (int x, int y, boolean click){
        for (int i = masString.length-1; i >= 0 ; i--) {
            if (y>= masString[i].getTop()-25 && y<=masString[i].getBottom()+12) {
                if (click) {
                    clickStr(i, x);
                }else {
                    if (!booStr[i]){
                        clickStr(i, x);
                    }
                }
                return;
            }
        }
        // y is outside every band; clearing the flags lets the next string entered sound again,
        // even the same one.
        clearBooStr();
    }


    /**
     * Flags only this string and restarts its shake from the first frame before playing.
     */
    private void clickStr (int str, int x){
        clearBooStr();
        booStr[str]=true;
        masString[str].clearAnimation();
        masString[str].setAnimation(masAnim[str]);
        masAnim[str].startNow();
        playSp(str, x);
    }

    private void playSp(int str, int x) {
        // Read on every tap, so a new chord takes effect on the next stroke; values outside -1 to
        // 4 play nothing.
        int chordNum = ShareBasicInformation.getChordNum(context);
        // Maps view index to sample block as 5 - str: view 0 plays the s6 files and view 5 the s1
        // files.
        str=(str-strMax+1)*-1; // перевёрнуто направление
        switch (chordNum){
            case -1: // выключена
                // Example: with a width of 1000, x = 500 lies in [438, 552), which is zone 2, so
                // view 1 (str 4) plays spId[30], acoustic/s5_5.mp3.
                int frets = getNumFrets(x);
                sp.play(spId[str*fretsMax+frets], 1f, 1f, 0, 0, 1f);
                Log.d("loggLog", "string " + str + ";  lad " + frets);
                break;
            case 0: // Am - ля минор
                // The chord cases ignore x and take the offset from the table for the reversed
                // string.
                sp.play(spId[str*fretsMax+getAmFrets(str)],1f,1f,0,0,1f);
                Log.d("loggLog","string " + str + ";  lad " + getAmFrets(str) );
                break;
            case 1: // C - До мажор
                sp.play(spId[str*fretsMax+getCFrets(str)],1f,1f,0,0,1f);
                Log.d("loggLog","string " + str + ";  lad " + getAmFrets(str) );
                break;
            case 2: // G - Соль мажор
                sp.play(spId[str*fretsMax+getGFrets(str)],1f,1f,0,0,1f);
                Log.d("loggLog","string " + str + ";  lad " + getAmFrets(str) );
                break;
            case 3: // F - Фа мажор
                sp.play(spId[str*fretsMax+getFFrets(str)],1f,1f,0,0,1f);
                Log.d("loggLog","string " + str + ";  lad " + getAmFrets(str) );
                break;
            case 4: // em - мизорь
                sp.play(spId[str*fretsMax+getEmFrets(str)],1f,1f,0,0,1f);
                Log.d("loggLog","string " + str + ";  lad " + getAmFrets(str) );
                break;
        }
    }



    /**
     * Offset table for chord 0; strings that are not listed stay at 0, the _0 sample. String 1 at
     * offset 6 plays spId[13], s2_1.
     */
    private int getAmFrets (int str){
        int frets=0;
        switch (str){
            case 1:
                frets = 6;
                break;
            case 2:
                frets = 5;
                break;
            case 3:
                frets = 5;
                break;
        }
        return frets;
    }
    /**
     * For chord 1, string 4 at offset 4 plays spId[32], the s5_3 file.
     */
    private int getCFrets (int str){
        int frets=0;
        switch (str){
            case 1:
                frets = 6;
                break;
            case 3:
                frets = 5;
                break;
            case 4:
                frets = 4;
                break;
        }
        return frets;
    }
    /**
     * Strings 0 and 5 share offset 4 through the fall-through case; strings 1 to 3 are listed with
     * 0, the same as the default.
     */
    private int getGFrets (int str){
        int frets=0;
        switch (str){
            case 0:
            case 5:
                frets = 4;
                break;
            case 1:
                frets = 0;
                break;
            case 2:
                frets = 0;
                break;
            case 3:
                frets = 0;
                break;
            case 4:
                frets = 5;
                break;
        }
        return frets;
    }
    /**
     * This is the one acoustic table with a non-zero offset on every string, so chord 3 never
     * plays an _0 sample.
     */
    private int getFFrets (int str){
        int frets=0;
        switch (str){
            case 0:
            case 1:
            case 5:
                frets = 6;
                break;
            case 2:
                frets = 5;
                break;
            case 3:
                frets = 4;
                break;
            case 4:
                frets = 4;
                break;
        }
        return frets;
    }
    /**
     * String 3 at offset 5 plays spId[26], s4_2.
     */
    private int getEmFrets (int str){
        int frets=0;
        switch (str){
            case 3:
                frets = 5;
                break;
            case 4:
                frets = 5;
                break;
        }
        return frets;
    }

    /**
     * A negative x, or an x at or beyond borderFrets[5], falls through to zone 6.
     */
    private int getNumFrets (int x){
        int frets;
        if(x>=0 && x<borderFrets[0]) {
            frets=0;
        }else if (x>=borderFrets[0] && x<borderFrets[1]){
            frets=1;
        }else if (x>=borderFrets[1] && x<borderFrets[2]){
            frets=2;
        }else if (x>=borderFrets[2] && x<borderFrets[3]){
            frets=3;
        }else if (x>=borderFrets[3] && x<borderFrets[4]){
            frets=4;
        }else if (x>=borderFrets[4] && x<borderFrets[5]){
            frets=5;
        }else {
            frets=6;
        }
        Log.d("loggLog", "lad " + frets);
        return frets;
    }


    /**
     * Sized by masString, so the setup method must have created both arrays first.
     */
    private void clearBooStr() {
        for (int i = 0; i < masString.length; i++) {
            booStr[i]=false;
        }
    }









}
