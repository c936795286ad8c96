/*
 * Runs a metronome screen on top of a shared Metronome singleton, which onResume fetches and binds
 * to this activity's root view and then unbinds from in onStop. BPM changes arrive from a vertical
 * drag strip and plus/minus buttons. Each change sets the metronome's BPM, refreshes the text and
 * repositions the knob image so it matches the slider. The play button keeps its running state in
 * its view tag. Ad and cross-promo events come through Event listeners: an interstitial pauses a
 * running timer and restarts it on close. Most lifecycle callbacks are forwarded to
 * ActivityLifecycle.
 */
package com.lanvetor.RealGuitar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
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
import com.lanvetor.RealGuitar.folderMetronome.Metronome;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;
import com.ssd.events.InterstitialListener;

public class MetronomeActivity extends AppCompatActivity{
    Metronome metronome;

    TextView txtBpm;
    ImageButton btnBack, btnTuner, btnSkin;
    ImageButton btnPlus, btnMinus, btnPlay;
    ImageView knob, line;

    Context context;
    Button btnForTouch;
    Button btnIconPanelUp, btnIconPanelDown;
    ConstraintLayout panelUpConstraint;
    ImageView imgIconPanelDown;

    /**
     * True only while an interstitial has paused a timer that was running, so that closing the ad
     * restarts it; a timer the user had stopped stays stopped.
     */
    private boolean blockTimer=false;

    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialReady() {
        }

        @Override
        public void onInterstitialShown() {
            // Only the timer is stopped; btnPlay's tag and stop icon are left alone, so after the
            // ad the button still matches the restarted timer.
            if (metronome.isTimerStarted()) {
                blockTimer=true;
                metronome.stopTimer();
            }
        }

        @Override
        public void onInterstitialClosed() {
            if (blockTimer){
                blockTimer=false;
                metronome.startTimer();
            }
        }

        @Override
        public void onCommercialInterstitialReady() {
        }
    };
    /**
     * Lets the Metronome enable or disable the BPM controls through blockBtn.
     */
    Metronome.MetronomeDelegat md = new Metronome.MetronomeDelegat() {
        @Override
        public void blockButtons(boolean block) {
            blockBtn(block);
        }
    };

    /**
     * A cross-promo click opens ShopActivity with the extras click=3 and this activity's name, and
     * closes this screen.
     */
    CrossListener cl = new CrossListener() {
        @Override
        public void onClicked() {
            Intent intent = new Intent(MetronomeActivity.this, ShopActivity.class);
            intent.putExtra("click", 3);
            intent.putExtra("str","MetronomeActivity");
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metronome);
        init();

        ConstraintLayout root = findViewById(R.id.root);
        // Posting defers moveKnob to the root's message queue, so that the view heights it reads
        // come from a finished layout and not 0. moveKnob also reads metronome, which is only
        // assigned in onResume.
        root.post(new Runnable() {
            @Override
            public void run() {
                moveKnob();
            }
        });

    Event.setCrossListener(cl);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // An interstitial is requested when timeAfterInterstitial is above 90 or exactly 0.
        if (Event.timeAfterInterstitial()>90||Event.timeAfterInterstitial()==0){
            Event.showInterstitial();
        }
        Event.setInterstitialListener(interstitialListener);

        // Passes a JSON configuration string and the adapter classes to Wrapper.create, then
        // forwards onCreate to ActivityLifecycle.
        Wrapper.create(this,
                "{\"MobFoxInventoryID\":\"YOUR_MOBFOX_INVENTORY_ID\",\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"MobFoxInventoryHash\":\"YOUR_MOBFOX_INVENTORY_HASH\",\"VungleApplicationID\":\"YOUR_VUNGLE_APPLICATION_ID\",\"FlurryID\":\"YOUR_FLURRY_ID\",\"crosspromo_parameters\":{\"standard\":true,\"url\":\"https://promo.example/go/5\",\"interstitial\":true,\"video\":true},\"build_tech_version\":11,\"versions\":{\"vungle\":\"2.4.0\",\"mobfox\":\"2.0.1\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"crosspromo\":\"2.0.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.2.3\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\",\"cost\":[\"mbfxvun\",\"analytiall\",\"flurry\"]}",
                Vungle.class, Mobfox.class, AnalytiallAdapter.class, Flurry.class, CacheCrossPromo.class, HardPromo.class, DummyWrapper.class, InternetChecking.class);
        ActivityLifecycle.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Metronome instance outlives this activity, so fetching it on every resume restores
        // the BPM and running state left by an earlier screen.
        metronome = Metronome.getInstance();
        metronome.setNewActivity(context, findViewById(R.id.root), md);

        testTxtBpm();
        testPlayingMetronome();

        ActivityLifecycle.onResume(this);

    }


    /**
     * Only the running case is handled; the stopped state relies on the false tag and the default
     * icon set when the layout is inflated. Running also disables the BPM controls, the same way
     * the delegate can.
     */
    private void testPlayingMetronome() {
        if (metronome.isTimerStarted()) {
            btnPlay.setTag(true);
            btnPlay.setImageResource(R.drawable.btn_stop);
            blockBtn(true);
        }
    }

    private void testTxtBpm() {
        txtBpm.setText("" + metronome.getBpm());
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

        btnIconPanelUp.setOnClickListener(ocl);
        btnIconPanelDown.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);
        btnTuner.setOnClickListener(ocl);
        btnSkin.setOnClickListener(ocl);

        txtBpm = findViewById(R.id.txtBpm);
        btnPlus = findViewById(R.id.btnPlus);
        btnMinus = findViewById(R.id.btnMinus);
        btnPlay = findViewById(R.id.btnPlay);
        // The tag holds a Boolean play state that clickPlay casts and toggles, so it must be set
        // before any click.
        btnPlay.setTag(false);

        btnPlus.setOnClickListener(ocl);
        btnMinus.setOnClickListener(ocl);
        btnPlay.setOnClickListener(ocl);

        knob = findViewById(R.id.knob);
        line = findViewById(R.id.line);

        btnForTouch = findViewById(R.id.button);
        btnForTouch.setOnTouchListener(otl);
    }


    /**
     * Returning true consumes ACTION_DOWN as well, which the view needs in order to keep receiving
     * ACTION_MOVE. Only movement changes the BPM, so a tap that does not move leaves it as it was.
     */
    public View.OnTouchListener otl = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    touchButtonBpm(event.getY());
                    break;
            }
            return true;
        }
    };


    // Maps the touch position along the slider to a BPM in the range 50..220
    private void touchButtonBpm(float tekY) {
        int heightBtn = btnForTouch.getHeight();
        // Example: height 400 and y 200 give percent 50, then 50*170/100+50 = 135 BPM. A y above
        // the strip (negative) or below it (greater than the height) gives a value outside
        // 50..220, and the branches below clamp it to 50 or 220.
        int percent = (int) (100 * tekY) / heightBtn;
        int newBpm = (percent * 170 / 100) + 50;

        if (newBpm >= 50 && newBpm <= 220) {
            metronome.setBpm(newBpm);
            txtBpm.setText("" + metronome.getBpm());
            moveKnob();
        } else {
            if (newBpm < 50) {
                metronome.setBpm(50);
                txtBpm.setText("" + metronome.getBpm());
                moveKnob();
            } else {
                metronome.setBpm(220);
                txtBpm.setText("" + metronome.getBpm());
                moveKnob();
            }
        }
    }

    /**
     * Turns the BPM back into a top margin across the travel height minus the knob height.
     * Example: strip 400, knob 40 gives stroke 360; BPM 135 gives (85*100)/170 = 50 percent and a
     * margin of 180. Integer division truncates both steps.
     */
    private void moveKnob() {
        int hBtn = btnForTouch.getHeight();
        int hKnob = knob.getHeight();
        int stroke = hBtn - hKnob;
        int percentBpm = ((metronome.getBpm() - 50) * 100) / 170;
        int marginTop = (stroke * percentBpm) / 100;

        ConstraintLayout.LayoutParams l = (ConstraintLayout.LayoutParams) knob.getLayoutParams();
        l.setMargins(0, marginTop, 0, 0);
        knob.setLayoutParams(l);
    }

    /**
     * One listener handles every click and picks the action by view id. The tuner and skin buttons
     * open their screens and finish this one.
     */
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
                    Intent tunerIntent = new Intent(MetronomeActivity.this, TunerActivity.class);
                    startActivity(tunerIntent);
                    finish();
                    break;
                case R.id.btnSkin:
                    Intent intent = new Intent(MetronomeActivity.this, SelectedGuitarActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btnPlus:
                    clickPlusBpm();
                    break;
                case R.id.btnMinus:
                    clickMinusBpm();
                    break;
                case R.id.btnPlay:
                    clickPlay();
                    break;
            }
        }
    };

    /**
     * The tag is the only record of play state kept here; the icon and the metronome timer are
     * switched together with it.
     */
    private void clickPlay() {
        if ((boolean) btnPlay.getTag()) {
            btnPlay.setTag(false);
            btnPlay.setImageResource(R.drawable.btn_play);
            metronome.stopTimer();
        } else {
            btnPlay.setTag(true);
            btnPlay.setImageResource(R.drawable.btn_stop);
            metronome.startTimer();
        }
    }

    private void clickPlusBpm() {
        // The plus button stops at 220, so at 220 a click does nothing; clickMinusBpm below stops
        // at 50 in the same way.
        if (metronome.getBpm() < 220) {
            metronome.setBpm(metronome.getBpm() + 1);
            txtBpm.setText("" + metronome.getBpm());
            moveKnob();
        }
    }

    private void clickMinusBpm() {
        if (metronome.getBpm() > 50) {
            metronome.setBpm(metronome.getBpm() - 1);
            txtBpm.setText("" + metronome.getBpm());
            moveKnob();
        }
    }

    /**
     * Back always goes to MainActivity and finishes this screen, not to the previous entry in the
     * task stack.
     */
    private void clickBack() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * super.onBackPressed is never called; clickBack does the navigation after ActivityLifecycle
     * has been notified.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycle.onBackPressed(this);
        clickBack();
    }

    private void showTopPanel(Boolean boo) {
        // Showing the panel makes it visible first and then animates it in. Hiding does the
        // reverse: the panel stays visible while it slides out and is set to GONE only in
        // onAnimationEnd, together with bringing back the pull-down icon.
        if (boo) {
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
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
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


    /**
     * Disables the drag strip and the plus/minus buttons but never btnPlay, so playback can still
     * be stopped while BPM changes are blocked.
     */
    private void blockBtn(boolean boo) {
        if (boo) {
            btnForTouch.setEnabled(false);
            btnPlus.setEnabled(false);
            btnMinus.setEnabled(false);
        } else {
            btnForTouch.setEnabled(true);
            btnPlus.setEnabled(true);
            btnMinus.setEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        // ActivityLifecycle is notified before the metronome is detached and before the superclass
        // call.
        ActivityLifecycle.onStop(this);
        // Detaches this activity from the shared metronome once it is no longer visible, to pair
        // with setNewActivity in onResume.
        metronome.clearActivity();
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
    protected void onPause() {
        ActivityLifecycle.onPause(this);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ActivityLifecycle.onConfigurationChanged(this,newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifecycle.onActivityResult(this,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Publishes the window-attach event on Wrapper.events through Rx, with this activity as
        // the payload.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
}
