/*
 * Hosts the main guitar screen: it inflates one of four instrument layouts chosen by a saved skin
 * index, hands that layout to the matching singleton handler, and shows a loading overlay while
 * the handler reports a download. A single click listener routes every button either to a local
 * panel or chord toggle, or to another activity, finishing this one each time. View tags hold the
 * screen's state: a Boolean lock flag on the tool buttons, set by the purchase check, and an
 * active flag on the chord buttons that is mirrored to saved preferences. The ad wrapper is
 * created in onCreate and is told of every lifecycle callback, while the interstitial callbacks
 * pause and resume the shared metronome timer.
 */
package com.lanvetor.RealGuitar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ad.analytiall_adapter.AnalytiallAdapter;
import com.ad.crosspromo.CacheCrossPromo;
import com.ad.dummywrapper.DummyWrapper;
import com.ad.flurry.Flurry;
import com.ad.hardpromo.HardPromo;
import com.ad.internet.InternetChecking;
import com.ad.mobfox.Mobfox;
import com.ad.vungle.Vungle;
import com.ad.wrapper.ActivityLifecycle;
import com.ad.wrapper.Rx;
import com.ad.wrapper.Wrapper;
import com.lanvetor.RealGuitar.folderMain.IsTablet;
import com.lanvetor.RealGuitar.folderMain.ShareBasicInformation;
import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;
import com.lanvetor.RealGuitar.folderMain.TreatmentBanjo;
import com.lanvetor.RealGuitar.folderMain.TreatmentElectric;
import com.lanvetor.RealGuitar.folderMain.TreatmentG12str;
import com.lanvetor.RealGuitar.folderMetronome.Metronome;
import com.lanvetor.RealGuitar.folderStore.ShareStore;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;
import com.ssd.events.InterstitialListener;

public class MainActivity extends AppCompatActivity {

    Context context;
    ImageButton btnBasket, btnChords;
    ImageButton btnRemoveAds;
    Button btnIconPanelUp, btnIconPanelDown;
    /**
     * The field names do not match their view ids: init binds btnMetronome to R.id.btnTuner,
     * btnSkin to R.id.btnSelGuitar and btnTuner to R.id.btnSkin, and the click switch reads the
     * tags through that pairing.
     */
    ImageButton btnSkin, btnTuner, btnMetronome;
    ImageView imgIconPanelDown;
    ConstraintLayout bottomConstraint;
    ConstraintLayout panelUpConstraint;
    ConstraintLayout rightPanelConstraint;
    ImageButton btnChord1, btnChord2, btnChord3, btnChord4, btnChord5;
    /**
     * Ids of the five chord buttons in display order; an index into this array is the chord number
     * saved in preferences.
     */
    int[] btnChordMas;
    ConstraintLayout rootView;
    ConstraintLayout rootGuitar;
    Animation anim;
    ConstraintLayout loadingConstraint;
    Metronome metronome;

    /**
     * Only the handler that matches the saved skin index is assigned, in testSkin; the other three
     * stay null.
     */
    TreatmentAcoustic treatmentAcoustic;
    TreatmentElectric treatmentElectric;
    TreatmentG12str treatmentG12str;
    TreatmentBanjo treatmentBanjo;

    /**
     * True only while an interstitial has stopped a running metronome, so closing the ad restarts
     * the timer only when the ad was the one that stopped it.
     */
    private boolean blockTimer = false;

    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialReady() {

        }

        @Override
        public void onInterstitialShown() {
            // A running timer is stopped so it does not keep ticking behind the ad, and the flag
            // records that this listener stopped it.
            if(metronome.isTimerStarted()) {
                blockTimer = true;
                metronome.stopTimer();
            }

        }

        @Override
        public void onInterstitialClosed() {
            if(blockTimer) {
                blockTimer = false;
                metronome.startTimer();
            }
        }
        @Override
        public void onCommercialInterstitialReady() { }
    };

    /**
     * A promotion click simulates a tap on the remove-ads button, so it runs the same shop
     * navigation with click code 3.
     */
    CrossListener crossListener = new CrossListener() {
        @Override
        public void onClicked() {
            btnRemoveAds.callOnClick();
        }
    };

    /**
     * Every navigation case starts the target activity and then calls finish(), so this screen
     * does not stay on the back stack; the shop gets a click code (0 for the basket, 1 for a
     * locked tool, 3 for remove ads) and the caller's name in str.
     */
    public View.OnClickListener ocl = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){

                case R.id.btnBasket:
                    Intent intent3 = new Intent(MainActivity.this, ShopActivity.class);
                    intent3.putExtra("click", 0);
                    intent3.putExtra("str", "MainActivity");
                    startActivity(intent3);
                    finish();
                    break;

                case R.id.btnChords:
                    showRightPanel();
                    break;

                case R.id.btnIconPanelUp:
                    showTopPanel(false);
                    break;

                case R.id.btnIconPanelDown:
                    showTopPanel(true);
                    break;

                case R.id.btnChord1:
                    clickBtnChordNum(0);
                    break;

                case R.id.btnChord2:
                    clickBtnChordNum(1);
                    break;

                case R.id.btnChord3:
                    clickBtnChordNum(2);
                    break;

                case R.id.btnChord4:
                    clickBtnChordNum(3);
                    break;

                case R.id.btnChord5:
                    clickBtnChordNum(4);
                    break;

                case R.id.btnSkin:
                    // R.id.btnSkin is bound to the field btnTuner, so this reads the tuner lock
                    // flag: true opens the tuner, and false sends the user to the shop with click
                    // 1.
                    if((Boolean)btnTuner.getTag()) {
                        Intent intent1 = new Intent(MainActivity.this, TunerActivity.class);
                        startActivity(intent1);
                        finish();
                    }else {
                        Intent intent1 = new Intent(MainActivity.this, ShopActivity.class);
                        intent1.putExtra("click", 1);
                        intent1.putExtra("str", "MainActivity");
                        startActivity(intent1);
                        finish();
                    }
                    break;

                case R.id.btnTuner:
                    // R.id.btnTuner is bound to the field btnMetronome, so its tag decides between
                    // the metronome screen and the shop with click 1.
                    if((Boolean)btnMetronome.getTag()) {
                        Intent intent2 = new Intent(MainActivity.this, MetronomeActivity.class);
                        startActivity(intent2);
                        finish();
                    } else {
                        Intent intent1 = new Intent(MainActivity.this, ShopActivity.class);
                        intent1.putExtra("click", 1);
                        intent1.putExtra("str","MainActivity");
                        startActivity(intent1);
                        finish();
                    }
                    break;

                // This button is bound to the field btnSkin; its tag is set to true but is not
                // checked here, so the guitar selection screen always opens.
                case R.id.btnSelGuitar:
                    Intent intent = new Intent(MainActivity.this, SelectedGuitarActivity.class);
                    startActivity(intent);
                    finish();
                    break;


                case R.id.btnRemoveAds:
                    Intent intent4 = new Intent(MainActivity.this, ShopActivity.class);
                    intent4.putExtra("click", 3);
                    intent4.putExtra("str", "MainActivity");
                    startActivity(intent4);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // init must run first because every later step uses the views and context it looks up.
        // testSkin must come before testShowLoading, which reads the handler that testSkin
        // assigned for the same skin index. testPurchase runs after init so that it can overwrite
        // the true lock tags init set.
        init();
        testBottomConstraint();
        testSkin();
        testSelectedChord();
        testShowLoading();
        Event.setCrossListener(crossListener);
        testPurchase();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        // An interstitial is requested when the value is above 90 or exactly 0; for example 120 or
        // 0 request one, while 45 skips it.
        if(Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
            Event.showInterstitial();
        }
        // Metronome is a singleton obtained through getInstance, so the interstitial listener
        // stops and starts that one shared instance.
        metronome = Metronome.getInstance();
        Event.setInterstitialListener(interstitialListener);




        // Configuration for the wrapper, given as a JSON string: ad and analytics identifiers,
        // cross-promotion switches, a build number, module versions, the project type and a cost
        // list.
        String wrapperInitialData = "{\"MobFoxInventoryID\":\"YOUR_MOBFOX_INVENTORY_ID\"," +
                "\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\"," +
                "\"MobFoxInventoryHash\":\"YOUR_MOBFOX_INVENTORY_HASH\"," +
                "\"VungleApplicationID\":\"YOUR_VUNGLE_APPLICATION_ID\"," +
                "\"FlurryID\":\"YOUR_FLURRY_ID\",\"" +
                "crosspromo_parameters\":{" +
                    "\"standard\":true," +
                    "\"url\":\"https://promo.example/go/5\"," +
                    "\"interstitial\":true," +
                    "\"video\":true}," +
                "\"build_tech_version\":11,\"" +
                "versions\":{" +
                    "\"vungle\":\"2.4.0\"," +
                    "\"mobfox\":\"2.0.1\"," +
                    "\"analytiall-adapter\":\"2.0.1\"," +
                    "\"flurry\":\"2.2.0\"," +
                    "\"crosspromo\":\"2.0.0\"," +
                    "\"hardpromo\":\"2.0.0\"," +
                    "\"dummywrapper\":\"6.2.3\"," +
                    "\"internetChecking\":\"1.0.0\"}," +
                "\"project_type\":\"native\"," +
                "\"cost\":[\"mbfxvun\",\"analytiall\",\"flurry\"]}";
        // Registers this activity, the configuration and the adapter, promotion and additional
        // module classes with the wrapper; the lifecycle forwarding call right after depends on
        // this creation step.
        Wrapper.create(this, wrapperInitialData,
                //Adaptors
                Vungle.class,
                Mobfox.class,
                AnalytiallAdapter.class,
                Flurry.class,

                //Promo
                CacheCrossPromo.class,
                HardPromo.class,

                //Additional modules
                DummyWrapper.class,
                InternetChecking.class
        );

        // Forward Activity events to the ad wrapper
        ActivityLifecycle.onCreate(this, savedInstanceState);

    }


    /**
     * Adjusts the tool buttons to the purchased pack. With nothing bought, or with only the guitar
     * selection pack, the tuner and metronome get lock images and false tags, which the click
     * switch reads to redirect to the shop. The tuner-and-metronome pack keeps init's true tags.
     * The full pack hides rightConstraint. Any other value changes nothing, and equals is called
     * on the returned string, so getPack must not return null.
     */
    private void testPurchase() {
        String s = ShareStore.getPack(this);
        if(s.equals(ShareStore.nil)) {
            btnTuner.setImageResource(R.drawable.btn_tuner_lock);
            btnTuner.setTag(false);
            btnMetronome.setImageResource(R.drawable.btn_metronome_lock);
            btnMetronome.setTag(false);
        } else if(s.equals(ShareStore.tunerMetronome)) {
            // tuner and metronome stay unlocked
        } else if(s.equals(ShareStore.selectGuitar)){
            btnTuner.setImageResource(R.drawable.btn_tuner_lock);
            btnTuner.setTag(false);
            btnMetronome.setImageResource(R.drawable.btn_metronome_lock);
            btnMetronome.setTag(false);
        } else if(s.equals(ShareStore.fullP)) {
            ConstraintLayout c = (ConstraintLayout) findViewById(R.id.rightConstraint);
            c.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the overlay to a download that may already be running: indicatorDownload equal to 1
     * shows it, and any other value hides it. Only the case for the current skin runs, and it
     * reads the handler testSkin just assigned for the same index; an index outside 0 to 3 leaves
     * the overlay as it is.
     */
    private void testShowLoading() {
        int num = ShareBasicInformation.getTekSkin(context);
        switch (num) {
            case 0:
                if(treatmentAcoustic.indicatorDownload == 1) {
                    showLoadingConstraint(true);
                } else {
                    showLoadingConstraint(false);
                }
                break;

            case 1:
                if(treatmentElectric.indicatorDownload == 1) {
                    showLoadingConstraint(true);
                } else {
                    showLoadingConstraint(false);
                }
                break;

            case 2:
                if(treatmentG12str.indicatorDownload == 1) {
                    showLoadingConstraint(true);
                } else {
                    showLoadingConstraint(false);
                }
                break;

            case 3:
                if(treatmentBanjo.indicatorDownload == 1) {
                    showLoadingConstraint(true);
                } else {
                    showLoadingConstraint(false);
                }
                break;
        }
    }



    /**
     * Looks up the views and attaches the shared click listener. Tags start as false for the chord
     * panel and every chord button (closed, inactive) and as true for the three tool buttons
     * (unlocked), so the Boolean casts in the click and chord logic always find a value.
     */
    private void init() {
        context = this;
        bottomConstraint = findViewById(R.id.bottomConstraint);
        btnBasket = findViewById(R.id.btnBasket);
        btnChords = findViewById(R.id.btnChords);
        btnRemoveAds = findViewById(R.id.btnRemoveAds);
        btnBasket.setOnClickListener(ocl);
        btnChords.setOnClickListener(ocl);
        btnChords.setTag(false);

        btnRemoveAds.setOnClickListener(ocl);

        btnIconPanelUp = findViewById(R.id.btnIconPanelUp);
        btnIconPanelDown = findViewById(R.id.btnIconPanelDown);
        imgIconPanelDown = findViewById(R.id.imgIconPanelDown);
        btnMetronome = findViewById(R.id.btnTuner);
        btnMetronome.setTag(true);
        btnSkin = findViewById(R.id.btnSelGuitar);
        btnSkin.setTag(true);
        btnTuner = findViewById(R.id.btnSkin);
        btnTuner.setTag(true);
        panelUpConstraint = findViewById(R.id.panelUpConstraint);
        btnIconPanelUp.setOnClickListener(ocl);
        btnIconPanelDown.setOnClickListener(ocl);
        btnMetronome.setOnClickListener(ocl);
        btnSkin.setOnClickListener(ocl);
        btnTuner.setOnClickListener(ocl);
        rightPanelConstraint = findViewById(R.id.rightPanelConstraint);

        btnChord1 = findViewById(R.id.btnChord1);
        btnChord1.setTag(false);
        btnChord2 = findViewById(R.id.btnChord2);
        btnChord2.setTag(false);
        btnChord3 = findViewById(R.id.btnChord3);
        btnChord3.setTag(false);
        btnChord4 = findViewById(R.id.btnChord4);
        btnChord4.setTag(false);
        btnChord5 = findViewById(R.id.btnChord5);
        btnChord5.setTag(false);
        btnChordMas = new int[] {R.id.btnChord1, R.id.btnChord2, R.id.btnChord3, R.id.btnChord4, R.id.btnChord5};

        btnChord1.setOnClickListener(ocl);
        btnChord2.setOnClickListener(ocl);
        btnChord3.setOnClickListener(ocl);
        btnChord4.setOnClickListener(ocl);
        btnChord5.setOnClickListener(ocl);

        rootView = findViewById(R.id.rootView);
        rootGuitar = findViewById(R.id.rootGuitar);
        anim = AnimationUtils.loadAnimation(context, R.anim.guitar_string);
        loadingConstraint = findViewById(R.id.loadingConstraint);
    }

    /**
     * The saved skin index picks a layout: 0 acustic_guitar, 1 electric_guitar, 2 g12str_guitar, 3
     * bango_guitar. Because rootGuitar is passed as the parent, the layout is attached at once,
     * and its view with id root is found and handed to the singleton handler together with the
     * context and a delegate. Any other index inflates nothing.
     */
    private void testSkin() {
        int num = ShareBasicInformation.getTekSkin(context);
        switch (num) {
            case 0:
                getLayoutInflater().inflate(R.layout.acustic_guitar, rootGuitar);
                treatmentAcoustic = TreatmentAcoustic.getInstance();
                treatmentAcoustic.constructorTreatmentAcoustic(context,
                        rootGuitar.findViewById(R.id.root), acousticDelegate);
                break;
            case 1:
                getLayoutInflater().inflate(R.layout.electric_guitar, rootGuitar);
                treatmentElectric = TreatmentElectric.getInstance();
                treatmentElectric.constructorTreatmentElectric(context,
                        rootGuitar.findViewById(R.id.root), electricDelegate);
                break;
            case 2:
                getLayoutInflater().inflate(R.layout.g12str_guitar, rootGuitar);
                treatmentG12str = TreatmentG12str.getInstance();
                treatmentG12str.constructorTreatmentG12str(context,
                        rootGuitar.findViewById(R.id.root), g12strDelegate);
                break;
            case 3:
                getLayoutInflater().inflate(R.layout.bango_guitar, rootGuitar);
                // The banjo layout's third chord label is set to D after inflation; the lookup
                // runs on the whole activity, which now contains the attached layout.
                TextView txt = findViewById(R.id.txtChord3);
                txt.setText("D");
                treatmentBanjo = TreatmentBanjo.getInstance();
                treatmentBanjo.constructorTreatmentBanjo(context,
                        rootGuitar.findViewById(R.id.root), banjoDelegate);
        }
    }

    /**
     * Keeps at most one chord active. It first scans the tags for the active index. If none is
     * active, num is turned on; tapping the active one turns it off and saves -1; otherwise the
     * old one is turned off and num is turned on. For example, with chord 1 active and num 3,
     * tekNum is 1, so button 1 gets the inactive image and a false tag, button 3 gets the active
     * image and a true tag, and 3 is saved.
     */
    private void clickBtnChordNum(int num) {
        int tekNum = -1;
        for(int i = 0; i < btnChordMas.length; i++) {
            ImageButton btn = findViewById(btnChordMas[i]);
            if((Boolean)btn.getTag()) {
                tekNum = i;
                break;
            }
        }

        if(tekNum == -1) {
            ImageButton btn = findViewById(btnChordMas[num]);
            btn.setImageResource(R.drawable.activ_chord);
            btn.setTag(true);
            ShareBasicInformation.setChordNum(this, num);
        } else if(tekNum == num) {
            ImageButton btn = findViewById(btnChordMas[num]);
            btn.setImageResource(R.drawable.inactiv_chord);
            btn.setTag(false);
            ShareBasicInformation.setChordNum(this, -1);
        } else {
            ImageButton btn = findViewById(btnChordMas[tekNum]);
            btn.setImageResource(R.drawable.inactiv_chord);
            btn.setTag(false);
            btn = findViewById(btnChordMas[num]);
            btn.setImageResource(R.drawable.activ_chord);
            btn.setTag(true);
            ShareBasicInformation.setChordNum(this, num);
        }
    }

    /**
     * Restores the saved chord after init has marked every button inactive; -1 or any index
     * outside 0 to 4 leaves all five inactive.
     */
    private void testSelectedChord() {
        int num = ShareBasicInformation.getChordNum(this);
        if(num != -1) {
            switch (num) {
                case 0:
                    btnChord1.setImageResource(R.drawable.activ_chord);
                    btnChord1.setTag(true);
                    break;

                case 1:
                    btnChord2.setImageResource(R.drawable.activ_chord);
                    btnChord2.setTag(true);
                    break;

                case 2:
                    btnChord3.setImageResource(R.drawable.activ_chord);
                    btnChord3.setTag(true);
                    break;

                case 3:
                    btnChord4.setImageResource(R.drawable.activ_chord);
                    btnChord4.setTag(true);
                    break;

                case 4:
                    btnChord5.setImageResource(R.drawable.activ_chord);
                    btnChord5.setTag(true);
                    break;
            }
        }
    }

    /**
     * Showing hides the down icon, makes the panel visible and attaches the top1 slide. Hiding
     * plays top1_back and only in onAnimationEnd sets the panel to GONE and brings the icons back,
     * so the panel stays visible while it slides out. clearAnimation first drops any slide still
     * attached to the panel.
     */
    private void showTopPanel(Boolean show) {
        if(show){
            btnIconPanelDown.setVisibility(View.GONE);
            imgIconPanelDown.setVisibility(View.GONE);
            panelUpConstraint.setVisibility(View.VISIBLE);
            Animation top = AnimationUtils.loadAnimation(this, R.anim.top1);
            panelUpConstraint.clearAnimation();
            panelUpConstraint.setAnimation(top);
        } else {
            panelUpConstraint.clearAnimation();
            Animation topBack = AnimationUtils.loadAnimation(this, R.anim.top1_back);
            topBack.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    btnIconPanelDown.setVisibility(View.VISIBLE);
                    imgIconPanelDown.setVisibility(View.VISIBLE);
                    panelUpConstraint.setVisibility(View.GONE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            panelUpConstraint.startAnimation(topBack);

        }
    }

    /**
     * The btnChords tag stores whether the panel is open. The button is disabled for the length of
     * each slide and enabled again in onAnimationEnd, so a second tap cannot flip the state
     * mid-animation. When closing, the panel becomes GONE only after the slide ends. When opening,
     * it is made visible before the slide is attached.
     */
    private void showRightPanel() {
        Boolean opened = (Boolean)btnChords.getTag();
        if(opened) {
            rightPanelConstraint.clearAnimation();
            Animation right_back = AnimationUtils.loadAnimation(this, R.anim.right1_back);
            right_back.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    rightPanelConstraint.setVisibility(View.GONE);
                    btnChords.setEnabled(true);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            btnChords.setEnabled(false);
            rightPanelConstraint.setAnimation(right_back);
            btnChords.setImageResource(R.drawable.btn_chord);
        } else {
            Animation right = AnimationUtils.loadAnimation(this, R.anim.right1);
            right.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    btnChords.setEnabled(true);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            rightPanelConstraint.setVisibility(View.VISIBLE);
            btnChords.setImageResource(R.drawable.btn_chord_true);
            btnChords.setEnabled(false);
            rightPanelConstraint.clearAnimation();
            rightPanelConstraint.setAnimation(right);
        }
        // The flag is flipped after both branches, so the next tap takes the other branch.
        btnChords.setTag(!((Boolean)btnChords.getTag()));
    }

    /**
     * Converts the bar height from dp to pixels: 90 on tablets and 50 on phones, times the display
     * density, then truncated. At density 2.0 that gives 180 or 100 pixels. This runs in onCreate,
     * before the first layout, so the first layout pass uses the new height.
     */
    private void testBottomConstraint() {
        Boolean isTab = IsTablet.isTablet(this);
        float scale = getResources().getDisplayMetrics().density;
        if(isTab) {
            bottomConstraint.getLayoutParams().height = (int) (90 * scale);
        } else {
            bottomConstraint.getLayoutParams().height = (int) (50 * scale);
        }
    }

    /**
     * Each of the four delegates maps its handler's download start and completion to showing and
     * hiding the loading overlay; only the one passed in testSkin is used.
     */
    TreatmentAcoustic.AcousticDelegat acousticDelegate = new TreatmentAcoustic.AcousticDelegat() {
        @Override
        public void startDownload() {
            showLoadingConstraint(true);
        }
        @Override
        public void completedDownload() {
            showLoadingConstraint(false);
        }
    };

    TreatmentElectric.ElectricDelegat electricDelegate = new TreatmentElectric.ElectricDelegat() {
        @Override
        public void startDownload() {
            showLoadingConstraint(true);
        }
        @Override
        public void completedDownload() {
            showLoadingConstraint(false);
        }
    };

    TreatmentBanjo.BangoDelegat banjoDelegate = new TreatmentBanjo.BangoDelegat() {
        @Override
        public void startDownload() {
            showLoadingConstraint(true);
        }
        @Override
        public void completedDownload() {
            showLoadingConstraint(false);
        }
    };

    TreatmentG12str.G12strDelegat g12strDelegate = new TreatmentG12str.G12strDelegat() {
        @Override
        public void startDownload() {
            showLoadingConstraint(true);
        }
        @Override
        public void completedDownload() {
            showLoadingConstraint(false);
        }
    };

    Boolean latchShowLoading = false;
    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no space in the layout.
     */
    private void showLoadingConstraint(boolean show) {
        if(show) {
            loadingConstraint.setVisibility(View.VISIBLE);
            latchShowLoading = true;
        } else {
            loadingConstraint.setVisibility(View.GONE);
            latchShowLoading = false;
        }
    }

    /**
     * Lifecycle forwarding follows the framework order: the wrapper is told after super for start,
     * resume and configuration changes, and before super for pause, stop, destroy, activity
     * results and back presses.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycle.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycle.onStart(this);
    }

    @Override
    protected void onPause() {
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityLifecycle.onResume(this);
    }

    @Override
    protected void onStop() {
        ActivityLifecycle.onStop(this);
        super.onStop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Publishes the attach event on the wrapper's event stream, with this activity as the
        // value.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }

    @Override
    public void onBackPressed() {

        // Forward Activity events to the ad wrapper
        ActivityLifecycle.onBackPressed(this);
        super.onBackPressed();
    }
}
