/*
 * Drives a four-string banjo layout with a touch-to-sample scheme in which y picks a string and
 * then either x or the stored chord picks one of seven samples, from a 28-entry SoundPool table.
 * The setup method and fillingSp each need one call before touches arrive, and the delegate hears
 * when loading starts and when the final sample has loaded. The fret zones start at 49.5 % of the
 * layout width, so the whole left half of the view plays offset 0. The chord tables are specific
 * to this instrument.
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

/**
 * Same touch and sound handling as TreatmentAcoustic, for four strings.
 */
public class TreatmentBanjo {
    /**
     * Eager single instance shared by every caller.
     */
    private static final TreatmentBanjo instance = new TreatmentBanjo();
    public static TreatmentBanjo getInstance() {
        return instance;
    }
    private TreatmentBanjo (){}

    final int fretsMax = 7; // ладов
    final int strMax = 4; // струн
    Boolean [] booStr;
    View[] masString;
    Animation [] masAnim;
    Context context;
    View view;

    /**
     * Zone boundaries in pixels, which stay zero until the posted calculation runs.
     */
    int[] borderFrets = new int[6];
    /**
     * With a width of 1000 px the borders become 495, 580, 666, 751, 838 and 922.
     */
    float[] borderFretsPercent = {49.5f, 58.0f, 66.6f, 75.1f, 83.8f, 92.2f};
    ConstraintLayout root;

    /**
     * Must be called before touches: it binds the views str0 to str3, gives each its own
     * animation, clears the flags, attaches the listener and defers the border calculation.
     */
    public void constructorTreatmentBanjo (Context cnt, ConstraintLayout layout, BangoDelegat del){
        context = cnt;
        root = layout;
        delegate = del;
        masString = new View[] {
                layout.findViewById(R.id.str0),
                layout.findViewById(R.id.str1),
                layout.findViewById(R.id.str2),
                layout.findViewById(R.id.str3)
        };

        masAnim = new Animation[masString.length];
        for (int i = 0; i < masString.length; i++) {
            masAnim[i] = AnimationUtils.loadAnimation(context, R.anim.guitar_string);
        }

        // The Booleans start as null and are cleared before testClickString unboxes them.
        booStr = new Boolean[masString.length];
        clearBooStr();

        view = layout.findViewById(R.id.view);
        view.setOnTouchListener(otl);
        calculationBorderFrets();
    }


    private void calculationBorderFrets (){
        // Posted so getWidth is read after layout; until it runs, every x maps to zone 6.
        root.post(new Runnable() {
            @Override
            public void run() {
                int w = root.getWidth();
                for (int i = 0; i < borderFrets.length; i++) {
                    borderFrets[i]=(int)(w*borderFretsPercent[i])/100;
                }
            }
        });

    }


    /**
     * Returns true for every event so moves keep arriving; only down and move are acted on.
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



    public interface BangoDelegat{
        void startDownload ();
        void completedDownload();
    }
    BangoDelegat delegate;

    SoundPool sp;
    /**
     * 4 strings × 7 zones = 28 ids, with block s-1 holding file group s.
     */
    int[] spId = new int[fretsMax * strMax];

    public int indicatorDownload = 0; // 0 - не началось; 1 - начато закачка; 2 - закачка закончена

    /**
     * Runs once: indicatorDownload leaves 0 here and is never reset by this class.
     */
    public void fillingSp(Context cnt) {
        // A call made while the state is 1 or 2 returns without touching the pool or the delegate.
        if (indicatorDownload == 0) {
            if (context == null) {
                context = cnt;
            }
            // Four simultaneous streams, one per string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sp = new SoundPool.Builder().setMaxStreams(strMax).build();
            } else {
                sp = new SoundPool(strMax, AudioManager.STREAM_MUSIC, 1);
            }
            sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int i, int i1) {
                    Log.d("logLog","onLoadComplete, sampleId = " + i + ", status = " + i1);
                    // Done is signalled only for the id in spId[27], the last file queued; the
                    // status is logged but not checked.
                    if(i==spId[spId.length-1]) {
                        if (delegate != null) {
                            delegate.completedDownload();
                        }
                        indicatorDownload = 2;
                    }
            }
            });

            // startDownload fires before any load is queued.
            if (delegate != null) {
                delegate.startDownload();
            }
            indicatorDownload = 1;
            int c = 0;
            // Same load order as the guitar: _0, then _6 down to _1, so spId[7..13] hold s2_0,
            // s2_6 and so on down to s2_1.
            for (int s = 1; s <= strMax; s++) {
                try {
                    Log.d("logLog", "acoustic/s" + s + "_0.mp3");
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_0.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_6.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_5.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_4.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_3.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_2.mp3")) {
                        spId[c] = sp.load(afd, 1);
                    }
                    c++;
                    try (AssetFileDescriptor afd = context.getAssets().openFd("banjo/s" + s + "_1.mp3")) {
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
     * The highest index is checked first against a band from top−25 to bottom+12; a move plays
     * only on reaching a string that is not currently flagged.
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
        // Leaving every band clears the flags so the next string entered plays.
        clearBooStr();
    }


    private void clickStr (int str, int x){
        clearBooStr();
        booStr[str]=true;
        masString[str].clearAnimation();
        masString[str].setAnimation(masAnim[str]);
        masAnim[str].startNow();
        playSp(str, x);
    }

    private void playSp(int str, int x) {
        // Read on every tap: -1 uses x, 0 to 4 use the tables, and any other value plays nothing.
        int chordNum = ShareBasicInformation.getChordNum(context);
        // Reverses the order as 3 - str: view 0 uses the s4 files and view 3 the s1 files.
        str=(str-strMax+1)*-1; // перевёрнуто направление
        switch (chordNum){
            case -1: // выключена
                // Example: with a width of 1000, x = 600 falls in [580, 666), zone 2, so view 2
                // (str 1) plays spId[9], banjo/s2_5.mp3.
                int frets = getNumFrets(x);
                sp.play(spId[str*fretsMax+frets], 1f, 1f, 0, 0, 1f);
                break;
            case 0: // Am - ля минор
                sp.play(spId[str*fretsMax+getAmFrets(str)],1f,1f,0,0,1f);
                break;
            case 1: // C - До мажор
                sp.play(spId[str*fretsMax+getCFrets(str)],1f,1f,0,0,1f);
                break;
            case 2: // G - Соль мажор
                sp.play(spId[str*fretsMax+getGFrets(str)],1f,1f,0,0,1f);
                break;
            case 3: // F - Фа мажор
                sp.play(spId[str*fretsMax+getFFrets(str)],1f,1f,0,0,1f);
                break;
            case 4: // em - мизорь
                sp.play(spId[str*fretsMax+getEmFrets(str)],1f,1f,0,0,1f);
                break;
        }
    }



    /**
     * Chord 0 sets a non-zero offset on every string: 5 on strings 0, 2 and 3 (the _2 files) and 6
     * on string 1 (_1).
     */
    private int getAmFrets (int str){
        int frets=0;
        switch (str){
            case 0:
            case 2:
                frets = 5;
                break;
            case 1:
                frets = 6;
                break;
            case 3:
                frets = 5;
                break;
        }
        return frets;
    }
    /**
     * String 2 is listed with 0, the same as the default; string 1 at offset 6 plays spId[13],
     * banjo/s2_1.
     */
    private int getCFrets (int str){
        int frets=0;
        switch (str){
            case 0:
            case 3:
                frets = 5;
                break;
            case 1:
                frets = 6;
                break;
            case 2:
                frets = 0;
                break;
        }
        return frets;
    }
    /**
     * String 3 keeps the default 0, so view 0 plays s4_0; string 0 at offset 3 plays spId[3],
     * s1_4.
     */
    private int getGFrets (int str){
        int frets=0;
        switch (str){
            case 0:
                frets = 3;
                break;
            case 1:
                frets = 4;
                break;
            case 2:
                frets = 5;
                break;
        }
        return frets;
    }
    /**
     * Offset 4 on strings 0 and 3 selects the _3 files.
     */
    private int getFFrets (int str){
        int frets=0;
        switch (str){
            case 0:
            case 3:
                frets = 4;
                break;
            case 1:
                frets = 6;
                break;
            case 2:
                frets = 5;
                break;
        }
        return frets;
    }
    /**
     * Strings 1 and 2 are listed with 0, the same as the default; strings 0 and 3 take offset 5,
     * the _2 files.
     */
    private int getEmFrets (int str){
        int frets=0;
        switch (str){
            case 0:
            case 3:
                frets = 5;
                break;
            case 1:
                frets = 0;
                break;
            case 2:
                frets = 0;
                break;
        }
        return frets;
    }

    /**
     * Zone 0 spans x from 0 up to borderFrets[0]; a negative x, or an x at or past borderFrets[5],
     * falls through to 6.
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
