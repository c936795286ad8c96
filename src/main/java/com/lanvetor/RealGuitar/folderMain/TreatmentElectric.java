/*
 * Turns touches on a six-string guitar view into electric-guitar samples, with a shake animation
 * on the struck string. One shared instance is bound by constructorTreatmentElectric, which
 * collects the string views, attaches the touch listener and, after layout, turns percentage fret
 * borders into pixels. fillingSp separately loads 42 samples into a SoundPool and tells the
 * delegate when loading starts and finishes; it must have run before a touch reaches playSp, since
 * only it creates soundPool. A touch flows from the listener to testClickString, which picks a
 * string by Y, then to clickStr, which animates it, then to playSp, which picks the sample from
 * the touch X zone or a fixed chord table.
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

public class TreatmentElectric {

    ConstraintLayout root;
    Context context;
    SoundPool soundPool;

    View touchView;
    /**
     * Index 0 is str0 and index 5 is str5; playSp reverses this order, so view 0 uses the last
     * sample block.
     */
    View[] stringViews;
    Animation[] stringAnimations;
    /**
     * Flags whether the current gesture has already plucked each string; boxed elements start as
     * null, so clearBooStr must fill them before testClickString unboxes one.
     */
    Boolean[] stringPressed;

    //данные по 42 нотам с расчетом на 6 ладов чтоб не считать в момент игры.
    int[] borderFrets = new int[6];
    /**
     * Right edges of zones 0 to 5 as percentages of root width; a touch at or past the last edge
     * falls in zone 6.
     */
    float[] borderFretsPercent = {52.2f , 60.3f , 68.5f , 76.6f , 84.6f , 92.7f};
    /**
     * Six strings times seven sounds each; slot st*7+offset holds the sample for reversed string
     * st and zone offset.
     */
    int[] soundIds = new int[42];
    /**
     * Sounds per string, used as the stride between blocks in soundIds.
     */
    final int fretsMax = 7;
    final int strMax = 6;


    /**
     * 0 before loading, 1 while samples load, 2 once the last slot's sample reports loaded; only 0
     * lets fillingSp start, so loading happens once.
     */
    public int indicatorDownload = 0;
    //переменная для делегата
    ElectricDelegat delegate;

    /**
     * Eagerly created single instance; calling constructorTreatmentElectric again rebinds the
     * views and delegate on this same object.
     */
    private static final TreatmentElectric instance = new TreatmentElectric();
    public static TreatmentElectric getInstance(){
        return instance;
    }

    private TreatmentElectric() {
    }
    //необходимый конструктор. !!!
    public void constructorTreatmentElectric(Context context,ConstraintLayout root,ElectricDelegat delegate){
        this.context = context;
        this.root = root;
        this.delegate = delegate;

        //заполняем массив строн
        stringViews = new View[]{ root.findViewById(R.id.str0),
                root.findViewById(R.id.str1), root.findViewById(R.id.str2),
                root.findViewById(R.id.str3), root.findViewById(R.id.str4),
                root.findViewById(R.id.str5)};

        //анимации.
        stringAnimations = new Animation[stringViews.length];
        for (int i = 0; i < stringViews.length; i++){
            // Each string gets its own Animation object, so strings struck in quick succession
            // animate independently.
            stringAnimations[i] = AnimationUtils.loadAnimation(context, R.anim.guitar_string);
        }

        //boolean на странные случаи.
        stringPressed = new Boolean[stringViews.length];
        // Fills the flags before the listener is attached, because a null element would throw when
        // unboxed in testClickString.
        clearBooStr();

        touchView = root.findViewById(R.id.view);
        touchView.setOnTouchListener(otl);

        //производим первоначальные расчеты для реций ладов
        calculationBorderFrets();
    }

    //метод определения границ ладов, считаются один раз после разметки.
    private void calculationBorderFrets(){
        // Posted so it runs after layout, when getWidth is real; until then borderFrets is all
        // zero and getNumFrets puts every touch in zone 6.
        root.post(new Runnable() {
            @Override
            public void run() {
                int widthTouchView = root.getWidth();

                for (int i = 0; i < borderFrets.length; i++){
                    // The product is truncated before integer division; for example, width 1000
                    // gives 52200/100 = 522 for the first border.
                    borderFrets[i] = (int) (widthTouchView * borderFretsPercent[i]) / 100;
                }
            }
        });

    }

    //метод заполнения пула SP.
    public void fillingSp(Context context){
        // Later calls do nothing once loading has begun; the context argument is used only if
        // constructorTreatmentElectric has not bound one yet.
        if (indicatorDownload == 0){
            if (this.context == null){
                this.context = context;
            }
            //создание пула. для версии андроида больше или равно 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                soundPool = new SoundPool.Builder().
                        setMaxStreams(strMax).
                        build();
            }else{
                // Both branches cap the pool at strMax concurrent streams, one per string.
                soundPool = new SoundPool(strMax, AudioManager.STREAM_MUSIC, 1);
            }
            // Registered before any load call, so no completion can be missed.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.d("logLog", "onLoadComplete, sampleId = "
                            + sampleId + ", status = " + status);

                    // Only the id stored in slot 41, the last one queued, ends the download;
                    // status is not checked here.
                    if (sampleId == soundIds[soundIds.length-1] ){
                        if (delegate != null){
                            delegate.completedDownload();
                        }
                        indicatorDownload = 2;
                    }
                }
            });

            //метод для отображения на экране запуска загрузки.
            if (delegate != null){
                // Called before any sample is queued, so the delegate hears of the start before
                // completion can fire.
                delegate.startDownload();
            }

            indicatorDownload = 1;

            //заполнение sp.
            int slot = 0;
            // Block for file st (s1..s6) starts at (st-1)*7. Offset 0 holds _0, offsets 1..6 hold
            // _6 down to _1, so fret zone n of 1 or more plays file _(7-n).
            for (int st = 1; st <= strMax; st++) {
                try {
                    Log.d("logLog", "acoustic/s" + st + "_0.mp3");
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_0.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//нулевой
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_6.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//6
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_5.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//5
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_4.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//4
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_3.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//3
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_2.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//2
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("electro/s" + st + "_1.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//1
                    }
                    slot++;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    //повесили слушатель нажатия на поле для гитары.
    public View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // DOWN always plucks the string under the finger; MOVE plucks only a string not yet
            // flagged, so a drag strums each crossed string once; UP leaves the flags alone.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    testClickString(x, y, true);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    testClickString(x, y, false);
                    break;
            }
            // Returning true consumes the gesture, which keeps MOVE events arriving after DOWN.
            return true;
        }
    };

    //Метод распределения нажатых координат по струнам при нажатии на гитару
    private void testClickString(int x, int y, boolean click){
        // Scans from the last string down. Each band reaches 25 px above the view's top and 12 px
        // below its bottom, so where neighbouring bands overlap, the higher index wins.
        for (int i = stringViews.length-1; i >= 0; i--){
            if ( (y >= ( stringViews[i].getTop()-25)) && (y <= (stringViews[i].getBottom()+12)) ) {
                if(click){
                    clickStr(i, x);
                }else{
                    if (!stringPressed[i])clickStr(i, x);
                }
                return;
            }
        }
        // A Y outside every band clears all flags, so dragging back onto a string plucks it again.
        clearBooStr();
    }
    //метод анимация нажатия на строну.
    private void clickStr(int numStr, int XTouch){
        // Only one string is flagged at a time, so moving back to the previously struck string
        // replays it.
        clearBooStr();
        stringPressed[numStr] = true;
        //очистим анимацию перед представлением
        stringViews[numStr].clearAnimation();

        //добавляем анимацию на стороны.
        stringViews[numStr].setAnimation(stringAnimations[numStr]);
        //старт анимаций
        stringAnimations[numStr].startNow();
        //вызываем звук.
        playSp(numStr, XTouch);
    }
    //метод воспроизведения звука.
    private void playSp(int numStr, int X){
        int chordNum = ShareBasicInformation.getChordNum(context);    //опрашиваем аакорд на котором запустили
        // Maps view index to sample block as 5 minus the index: view 5 gives st 0 (files s1), and
        // view 0 gives st 5 (files s6).
        int st  = (numStr-strMax+1)*-1;
        switch (chordNum) {

            // Free play takes the zone from X; for example, with width 1000, X 700 lies between
            // 685 and 766, giving zone 3, slot st*7+3 and file _4 of that string.
            case -1:
                int num = getNumFrets(X);
                soundPool.play(soundIds[st * fretsMax + num], 1, 1, 0, 0, 1);
                break;
            // Chord modes ignore X and use a fixed zone per string; for example, view 4 gives st
            // 1, Am zone 6 and slot 13, which is s2_1. A chordNum outside -1 to 4 plays nothing.
            case 0://Am
                soundPool.play(soundIds[st * fretsMax + getAmFrets(st)], 1, 1, 0, 0, 1);
                break;
            case 1://C
                soundPool.play(soundIds[st * fretsMax + getCFrets(st)], 1, 1, 0, 0, 1);
                break;
            case 2://G
                soundPool.play(soundIds[st * fretsMax + getGFrets(st)], 1, 1, 0, 0, 1);
                break;
            case 3://F
                soundPool.play(soundIds[st * fretsMax + getFFrets(st)], 1, 1, 0, 0, 1);
                break;
            case 4://Em
                soundPool.play(soundIds[st * fretsMax + getEmFrets(st)], 1, 1, 0, 0, 1);
                break;
        }
    }

    //Добавим рабочие аккорды
    private int getAmFrets(int st){
        int frets = 0;
        switch (st){
            case 1: frets = 6; break;
            case 2: frets = 5; break;
            case 3: frets = 5; break;
        }
        return frets;
    }
    private int getCFrets(int st){
        int frets = 0;
        switch (st){
            case 1: frets = 6; break;
            case 3: frets = 5; break;
            case 4: frets = 4; break;
        }
        return frets;
    }
    private int getGFrets(int st){
        int frets = 0;
        switch (st){
            // The explicit zeros for strings 1 to 3 equal the default.
            case 0: frets = 4; break;
            case 1: frets = 0; break;
            case 2: frets = 0; break;
            case 3: frets = 0; break;
            case 4: frets = 5; break;
            case 5: frets = 4; break;
        }
        return frets;
    }
    private int getFFrets(int st){
        int frets = 0;
        switch (st){
            case 0: frets = 6; break;
            case 1: frets = 6; break;
            case 2: frets = 5; break;
            case 3: frets = 4; break;
            case 4: frets = 4; break;
            case 5: frets = 6; break;
        }
        return frets;
    }
    private int getEmFrets(int st){
        int frets = 0;
        switch (st){
            case 3: frets = 5; break;
            case 4: frets = 5; break;
        }
        return frets;
    }

    //Возвращаем лад.
    private int getNumFrets( int X){
        int frets = 0;
        if( (X >= 0) &&      ( X < borderFrets[0])){  frets = 0; } else
        if( (X >= borderFrets[0]) && ( X < borderFrets[1])){  frets = 1; } else
        if( (X >= borderFrets[1]) && ( X < borderFrets[2])){  frets = 2; } else
        if( (X >= borderFrets[2]) && ( X < borderFrets[3])){  frets = 3; } else
        if( (X >= borderFrets[3]) && ( X < borderFrets[4])){  frets = 4; } else
        if( (X >= borderFrets[4]) && ( X < borderFrets[5])){  frets = 5; } else  {frets = 6;};
        Log.d("loggLog", "lad " +  frets);
        return  frets;
    }

    //метод очистки нажатия всех струн
    private void clearBooStr(){
        // Resets every flag; it is also what first fills the array.
        for(int i = 0; i < stringViews.length; i++){
            stringPressed[i] = false;
        }
    }

    /**
     * startDownload fires before loading; completedDownload fires when the last slot's sample
     * reports loaded, just before indicatorDownload becomes 2.
     */
    public interface ElectricDelegat{
        public void startDownload();
        public void completedDownload();
    }
}
