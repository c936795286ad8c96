/*
 * Turns touches on a twelve-string guitar view into sampled notes, where the twelve string views
 * form six pairs that animate and sound as one. One shared instance is bound by
 * constructorTreatmentG12str, which collects the views, attaches the touch listener and, after
 * layout, converts percentage fret borders to pixels. fillingSp loads 42 samples from the g12str
 * assets into a SoundPool, tells the delegate when loading starts and when the last one is ready,
 * and must run before any touch reaches playSp. A touch goes from the listener to testClickString,
 * which finds the view under Y and maps it to its pair, then to clickStr, which runs one shared
 * animation on both views, then to playSp, which picks the sample from the X zone or a chord
 * table.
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

public class TreatmentG12str {

    ConstraintLayout root;
    Context context;
    SoundPool soundPool;

    View touchView;
    /**
     * Twelve views in pairs: views 2k and 2k+1 form course k, so the per-course arrays below are
     * half this length.
     */
    View[] stringViews;
    Animation[] stringAnimations;
    /**
     * Six per-course flags; the boxed elements are null until clearBooStr fills them.
     */
    Boolean[] stringPressed;

    //данные по 42 нотам с расчетом на 6 ладов чтоб не считать в момент игры.
    int[] borderFrets = new int[6];
    /**
     * Zone 0 covers the left 32.3 percent of the root width, and anything past 89.4 percent is
     * zone 6.
     */
    float[] borderFretsPercent = {32.3f , 43.8f , 55.2f , 66.4f , 78.0f , 89.4f};
    /**
     * Six courses times seven sounds; slot st*7+offset holds reversed course st at zone offset.
     */
    int[] soundIds = new int[42];
    /**
     * Sounds per course, the stride between blocks in soundIds.
     */
    final int fretsMax = 7;
    final int strMax = 6;

    /**
     * 0 before loading, 1 while loading, 2 after the last slot's sample reports loaded; only 0
     * lets fillingSp run.
     */
    public int indicatorDownload = 0;

    //переменная для делегата
    G12strDelegat delegate;

    /**
     * Eagerly created single instance; calling constructorTreatmentG12str again rebinds state on
     * this same object.
     */
    private static final TreatmentG12str instance = new TreatmentG12str();
    public static TreatmentG12str getInstance(){
        return instance;
    }

    private TreatmentG12str() {
    }
    //необходимый конструктор. !!!
    public void constructorTreatmentG12str(Context context, ConstraintLayout root,G12strDelegat delegate){
        this.context = context;
        this.root = root;
        this.delegate = delegate;

        //заполняем массив строн
        stringViews = new View[]{ root.findViewById(R.id.str0),
                root.findViewById(R.id.str1), root.findViewById(R.id.str2),
                root.findViewById(R.id.str3), root.findViewById(R.id.str4),
                root.findViewById(R.id.str5), root.findViewById(R.id.str6),
                root.findViewById(R.id.str7), root.findViewById(R.id.str8),
                root.findViewById(R.id.str9), root.findViewById(R.id.str10),
                root.findViewById(R.id.str11)};

        //анимации.
        stringAnimations = new Animation[stringViews.length/2];
        // One Animation per course, later attached to both views of its pair.
        for (int i = 0; i < stringViews.length/2; i++){
            stringAnimations[i] = AnimationUtils.loadAnimation(context, R.anim.guitar_string);
        }

        //boolean на странные случаи.
        stringPressed = new Boolean[stringViews.length/2];
        // Must run before the listener is attached, since a null flag would throw on unboxing in
        // testClickString.
        clearBooStr();

        touchView = root.findViewById(R.id.view);
        touchView.setOnTouchListener(otl);

        //производим первоначальные расчеты для реций ладов
        calculationBorderFrets();
    }

    //метод определения границ ладов, считаются один раз после разметки.
    private void calculationBorderFrets(){
        // Posted so the width is read after layout; before that, borderFrets is all zero and every
        // touch lands in zone 6.
        root.post(new Runnable() {
            @Override
            public void run() {
                int widthTouchView = root.getWidth();

                for (int i = 0; i < borderFrets.length; i++){
                    // The product is truncated before integer division; for example, width 1000
                    // gives 78000/100 = 780 for the fifth border.
                    borderFrets[i] = (int) (widthTouchView * borderFretsPercent[i]) / 100;
                }
            }
        });

    }

    //метод заполнения пула SP.
    public void fillingSp(Context context){
        // Repeat calls do nothing once loading has begun; the argument context is used only if
        // none is bound yet.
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
                soundPool = new SoundPool(strMax, AudioManager.STREAM_MUSIC, 1);
            }
            // Registered before any load, so no completion is missed.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    Log.d("logLog", "onLoadComplete, sampleId = "
                            + sampleId + ", status = " + status);

                    // Only the id in slot 41, the last one queued, ends the download; status is
                    // not checked.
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
                // Called before any sample is queued, so the start is reported before completion
                // can fire.
                delegate.startDownload();
            }

            indicatorDownload = 1;

            //заполнение sp.
            int slot = 0;
            // The block for file s(st) starts at (st-1)*7: offset 0 holds _0 and offsets 1 to 6
            // hold _6 down to _1, so zone n of 1 or more plays file _(7-n).
            for (int st = 1; st <= strMax; st++) {
                try {
                    Log.d("logLog", "acoustic/s" + st + "_0.mp3");
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_0.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//нулевой
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_6.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//6
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_5.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//5
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_4.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//4
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_3.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//3
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_2.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//2
                    }
                    slot++;
                    try (AssetFileDescriptor afd = this.context.getAssets().openFd("g12str/s" + st + "_1.mp3")) {
                        soundIds[slot] = soundPool.load(afd, 1);//1
                    }
                    slot++;
                } catch (IOException e) {
                    // An unreadable asset skips the rest of that course's files, and slot does not
                    // advance for the skipped ones.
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
            // DOWN always plucks the course under the finger; MOVE plucks only an unflagged
            // course; UP changes nothing.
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
            // Consuming the gesture keeps MOVE events coming after DOWN.
            return true;
        }
    };

    //Метод распределения нажатых координат по струнам при нажатии на гитару
    private void testClickString(int x, int y, boolean click){
        // Scans from view 11 down; the hit band is exactly the view's top to bottom, so a Y in a
        // gap between views matches nothing.
        for (int i = stringViews.length-1; i >= 0; i--){
            if ( (y >= ( stringViews[i].getTop())) && (y <= stringViews[i].getBottom()) ) {
                //определяем струну для проигрывания для двойных. они должны быть четные
                //а так как в массиве первая сторна ноль то если это перый ноль то дополнительные
                //проверки не нужны иначе условие на четность
                int st;
                // Maps the view to its course: an even index stays, an odd one drops by one, and
                // the result is halved. For example, view 7 becomes 6 and then course 3.
                if (i%2 == 0){//если четно оставляем
                    st = i;
                }else{//если нет уменьшаем
                    st = i - 1;
                }
                // Course 0 skips the division, though 0/2 would give the same value.
                if (st == 0){
                    st = 0;
                }else{
                    st = st/2;
                }

                if(click){
                    clickStr(st, x);
                }else{
                    // A flagged course is not replayed while dragging, so crossing both views of
                    // one pair sounds it once.
                    if (!stringPressed[st])clickStr(st, x);
                }
                return;
            }
        }
        // A Y in a gap clears all flags, so the next course entered plays.
        clearBooStr();
    }
    //метод анимация нажатия на строну.
    private void clickStr(int st, int XTouch){
        // Only one course is flagged at a time, so returning to the previous course replays it.
        clearBooStr();
        stringPressed[st] = true;

        //метод настоящей обработки звука
        //мы будем использовать одну анимацию.
        //дважды анимацию накладывать несмог но это не проблемма она всеодно одна координаты
        //определяем какую.
        int st2 = st*2;
        //очищаем анимации.
        stringViews[st2].clearAnimation();
        // st2 is the pair's first view; for example, course 3 clears views 6 and 7.
        stringViews[st2+1].clearAnimation();
        //добавляем её соответствующим струнам
        stringViews[st2].setAnimation(stringAnimations[st]);
        // Both views share one Animation object, so a single startNow moves the pair together.
        stringViews[st2+1].setAnimation(stringAnimations[st]);

        //запускаем анимацию
        stringAnimations[st].startNow();

        //вызываем звук.
        playSp(st, XTouch);
    }
    //метод воспроизведения звука.
    private void playSp(int numStr, int X){
        int chordNum = ShareBasicInformation.getChordNum(context);    //опрашиваем аакорд на котором запустили
        // Reverses course to sample block: course 0 (views 0 and 1) plays block 5, files s6, and
        // course 5 plays block 0, files s1.
        int st  = (numStr-strMax+1)*-1;
        switch (chordNum) {

            case -1:
                int num = getNumFrets(X);
                // Free play: with width 1000, X 600 lies between 552 and 664, giving zone 3 and
                // file _4 of that course.
                soundPool.play(soundIds[st * fretsMax + num], 1, 1, 0, 0, 1);
                break;
            case 0://Am
                // For example, course 4 gives st 1, Am zone 6 and slot 13, file s2_1. A chordNum
                // outside -1 to 4 plays nothing.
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
        // Chord tables map reversed course st to a zone offset; any course not listed keeps 0, the
        // _0 sample.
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
            case 0: frets = 4; break;
            // The explicit zeros equal the default.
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
        // Zones are half-open ranges between consecutive borders; X at or past borderFrets[5], or
        // a negative X, gives 6.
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
        // Resets all six course flags; it also first fills the array.
        for(int i = 0; i < stringViews.length/2; i++){
            stringPressed[i] = false;
        }
    }

    /**
     * startDownload runs before any sample is queued; completedDownload runs when the last slot's
     * sample reports loaded, just before indicatorDownload becomes 2.
     */
    public interface G12strDelegat{
        public void startDownload();
        public void completedDownload();
    }
}
