/*
 * Runs the screen that shows the current guitar's tuning pegs. onCreate inflates the peg layout
 * for the saved skin into rootPeg and hands the inflated root to the matching peg treatment
 * singleton. It may then show an interstitial and sets up the ad wrapper. The header buttons go to
 * MainActivity, MetronomeActivity or SelectedGuitarActivity, and each one finishes this screen.
 * The skin is re-read from ShareBasicInformation on every call, so testSkin and mpStop reach the
 * same treatment only while the saved skin is unchanged. Every lifecycle callback is also
 * forwarded to ActivityLifecycle.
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
import com.lanvetor.RealGuitar.folderMain.ShareBasicInformation;
import com.lanvetor.RealGuitar.folderMetronome.Metronome;
import com.lanvetor.RealGuitar.folderTuner.TreatmentAcousticPeg;
import com.lanvetor.RealGuitar.folderTuner.TreatmentBanjoPeg;
import com.lanvetor.RealGuitar.folderTuner.TreatmentElectroPeg;
import com.lanvetor.RealGuitar.folderTuner.TreatmentG12strPeg;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;
import com.ssd.events.InterstitialListener;

public class TunerActivity extends AppCompatActivity {

    /**
     * Holds this activity once init has run. testSkin and mpStop read the skin through it, so init
     * must run before either of them.
     */
    Context context;
    ImageButton btnBack, btnTuner, btnSkin;
    Button btnIconPanelUp, btnIconPanelDown;
    ConstraintLayout panelUpConstraint;
    ImageView imgIconPanelDown;
    ConstraintLayout rootPeg;
    Metronome metronome;

    /**
     * True only between an interstitial being shown while the shared metronome timer was running
     * and that interstitial closing. Closing therefore restarts only a timer that this listener
     * stopped itself.
     */
    private boolean blockTimer = false;

    /**
     * Pauses the metronome behind a full-screen ad. It dereferences the metronome field, which
     * onCreate assigns.
     */
    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialReady() {
        }

        @Override
        public void onInterstitialShown() {
            // A timer that was already stopped is left alone, and blockTimer stays false so the
            // close event does not start it.
            if (metronome.isTimerStarted()) {
                blockTimer = true;
                metronome.stopTimer();
            }
        }

        @Override
        public void onInterstitialClosed() {
            // Clearing the flag before restarting means a second close event with no new show does
            // nothing.
            if (blockTimer) {
                blockTimer = false;
                metronome.startTimer();
            }
        }

        @Override
        public void onCommercialInterstitialReady() {
        }
    };

    CrossListener cl = new CrossListener() {
        @Override
        public void onClicked() {
            // A tap on the cross-promo opens the shop and finishes this screen, so Back from the
            // shop does not return here.
            Intent intent = new Intent(TunerActivity.this, ShopActivity.class);
            // Tags the shop intent with click 3 and the name of this screen.
            intent.putExtra("click", 3);
            intent.putExtra("str", "TunerActivity");
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up views, and init must run before testSkin,
        // which needs context and rootPeg.
        setContentView(R.layout.activity_tuner);
        init();
        testSkin();

        Event.setCrossListener(cl);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // An interstitial is requested only when Event.timeAfterInterstitial() is above 90 or
        // exactly 0. A value from 1 to 90 skips it on this visit.
        if (Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
            Event.showInterstitial();
        }
        // This is the shared Metronome singleton, so a timer started on the metronome screen is
        // still the one that the ad listener pauses and resumes here.
        metronome = Metronome.getInstance();
        Event.setInterstitialListener(interstitialListener);

        // Configures the ad wrapper with a JSON settings string and the ad, analytics, promo and
        // connectivity module classes. ActivityLifecycle.onCreate follows it so the modules see
        // this creation.
        Wrapper.create(this,
                "{\"MobFoxInventoryID\":\"YOUR_MOBFOX_INVENTORY_ID\",\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"MobFoxInventoryHash\":\"YOUR_MOBFOX_INVENTORY_HASH\",\"VungleApplicationID\":\"YOUR_VUNGLE_APPLICATION_ID\",\"FlurryID\":\"YOUR_FLURRY_ID\",\"crosspromo_parameters\":{\"standard\":true,\"url\":\"https://promo.example/go/5\",\"interstitial\":true,\"video\":true},\"build_tech_version\":11,\"versions\":{\"vungle\":\"2.4.0\",\"mobfox\":\"2.0.1\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"crosspromo\":\"2.0.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.2.3\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\",\"cost\":[\"mbfxvun\",\"analytiall\",\"flurry\"]}",
                Vungle.class, Mobfox.class, AnalytiallAdapter.class, Flurry.class, CacheCrossPromo.class, HardPromo.class, DummyWrapper.class, InternetChecking.class);
        ActivityLifecycle.onCreate(this, savedInstanceState);
    }

    private void init() {
        context = this;

        btnIconPanelUp = findViewById(R.id.btnIconPanelUp);
        btnIconPanelDown = findViewById(R.id.btnIconPanelDown);
        imgIconPanelDown = findViewById(R.id.imgIconPanelDown);
        btnBack = findViewById(R.id.btnBack);
        btnTuner = findViewById(R.id.btnTuner);
        btnSkin = findViewById(R.id.btnSkin);
        panelUpConstraint = findViewById(R.id.panelUpConstraint);
        rootPeg = findViewById(R.id.rootPeg);

        // One listener serves all five buttons and switches on the view id.
        btnIconPanelUp.setOnClickListener(ocl);
        btnIconPanelDown.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);
        btnTuner.setOnClickListener(ocl);
        btnSkin.setOnClickListener(ocl);
    }

    /**
     * The current skin decides which pegs are inflated and which peg treatment drives them.
     */
    private void testSkin() {
        switch (ShareBasicInformation.getTekSkin(context)) {
            case 0:
                getLayoutInflater().inflate(R.layout.acoustic_peg, rootPeg);
                // The peg treatment gets the view with id root from the layout just inflated into
                // rootPeg. Any skin other than 0 to 3 inflates nothing and initialises no
                // treatment.
                TreatmentAcousticPeg.getInstance().initClass(context,
                        rootPeg.findViewById(R.id.root));
                break;
            case 1:
                getLayoutInflater().inflate(R.layout.electric_peg, rootPeg);
                TreatmentElectroPeg.getInstance().initClass(context,
                        rootPeg.findViewById(R.id.root));
                break;
            case 2:
                getLayoutInflater().inflate(R.layout.g12str_peg, rootPeg);
                TreatmentG12strPeg.getInstance().initClass(context,
                        rootPeg.findViewById(R.id.root));
                break;
            case 3:
                getLayoutInflater().inflate(R.layout.banjo_peg, rootPeg);
                TreatmentBanjoPeg.getInstance().initClass(context,
                        rootPeg.findViewById(R.id.root));
                break;
        }
    }

    /**
     * Stops the tone of the peg treatment that belongs to the saved skin, mirroring the branches
     * in testSkin.
     */
    private void mpStop() {
        switch (ShareBasicInformation.getTekSkin(context)) {
            case 0:
                TreatmentAcousticPeg.getInstance().mpStop();
                break;
            case 1:
                TreatmentElectroPeg.getInstance().mpStop();
                break;
            case 2:
                TreatmentG12strPeg.getInstance().mpStop();
                break;
            case 3:
                TreatmentBanjoPeg.getInstance().mpStop();
                break;
        }
    }

    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnIconPanelUp:
                    showTopPanel(false);
                    break;
                case R.id.btnIconPanelDown:
                    showTopPanel(true);
                    break;
                case R.id.btnBack:
                    clickBack();
                    break;
                case R.id.btnTuner:
                    // btnTuner leads to MetronomeActivity, not to a tuner screen.
                    Intent metronomeIntent = new Intent(TunerActivity.this, MetronomeActivity.class);
                    startActivity(metronomeIntent);
                    finish();
                    break;
                case R.id.btnSkin:
                    Intent intent = new Intent(TunerActivity.this, SelectedGuitarActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Back does not pop the stack. It starts a new MainActivity and finishes this screen, because
     * the screens that opened this one finished themselves.
     */
    private void clickBack() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the only navigation is clickBack's.
        ActivityLifecycle.onBackPressed(this);
        clickBack();
    }

    /**
     * true slides the top panel in at once and hides the down icon. false slides the panel out and
     * hides it only when that animation ends.
     */
    private void showTopPanel(Boolean boo) {
        if (boo) {
            btnIconPanelDown.setVisibility(View.GONE);
            imgIconPanelDown.setVisibility(View.GONE);
            panelUpConstraint.setVisibility(View.VISIBLE);
            Animation top = AnimationUtils.loadAnimation(this, R.anim.top1);
            // Clearing the animation first cancels a slide that is still running, so a new slide
            // never stacks on an old one.
            panelUpConstraint.clearAnimation();
            panelUpConstraint.setAnimation(top);
        } else {
            panelUpConstraint.clearAnimation();
            Animation topBack = AnimationUtils.loadAnimation(this, R.anim.top1_back);
            topBack.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is removed and the down icon returns only after the back slide
                    // ends. Hiding them earlier would cut the animation off.
                    btnIconPanelDown.setVisibility(View.VISIBLE);
                    imgIconPanelDown.setVisibility(View.VISIBLE);
                    panelUpConstraint.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            panelUpConstraint.startAnimation(topBack);
        }
    }

    @Override
    protected void onStop() {
        // The wrapper is told about the stop before the pegs' sound stops and before super.onStop.
        ActivityLifecycle.onStop(this);
        // The tone stops when the screen is no longer visible.
        mpStop();
        super.onStop();
    }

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
    protected void onResume() {
        super.onResume();
        ActivityLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        // The wrapper callbacks for pause, stop and destroy run before super, while onStart and
        // onResume call super first.
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifecycle.onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Publishes the window attachment on the wrapper's event stream, with this activity as the
        // payload.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
}
