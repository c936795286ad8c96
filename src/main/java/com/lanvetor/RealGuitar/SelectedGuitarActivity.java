/*
 * Runs the guitar picker screen, with four guitar buttons, a collapsible top panel and buttons to
 * the tuner, metronome, main menu and shop. onCreate binds the views in init, then testPurchase
 * and testPurchase2 read the stored purchase pack from ShareStore. They set lock images and write
 * the lock state into view tags, which the shared click listener ocl checks on each tap. A chosen
 * guitar is saved through ShareBasicInformation and applied by the matching Treatment singleton; a
 * locked choice opens ShopActivity and finishes this screen. The ad wrapper is created here, and
 * each lifecycle callback is forwarded to ActivityLifecycle.
 */
package com.lanvetor.RealGuitar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;
import com.lanvetor.RealGuitar.folderMain.TreatmentBanjo;
import com.lanvetor.RealGuitar.folderMain.TreatmentElectric;
import com.lanvetor.RealGuitar.folderMain.TreatmentG12str;
import com.lanvetor.RealGuitar.folderMetronome.Metronome;
import com.lanvetor.RealGuitar.folderStore.ShareStore;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;
import com.ssd.events.InterstitialListener;

public class SelectedGuitarActivity extends AppCompatActivity {

    /**
     * Set only when an interstitial stopped a running metronome timer, so onInterstitialClosed
     * restarts the timer only in that case and leaves a timer that was already stopped alone.
     */
    private boolean blockTimer = false;
    ImageButton btnG1, btnG2, btnG3, btnG4; // кнопки выбора гитары
    Context context;
    Button btnIconPanelUp, btnIconPanelDown; // кнопки верхней панели
    ImageView imgIconPanelDown; // кнопка верхней панели в сжатом состоянии
    ImageButton btnBack; // кнопка возврата в главное  меню
    ConstraintLayout panelUpConstraint;
    ImageButton btnMetronome, btnTuner; // кнопка вызова метрономов и тюнеров

    Metronome metronome;

    /**
     * Pauses a running metronome timer while an interstitial is on screen and resumes it when the
     * ad closes; the two ready callbacks do nothing.
     */
    InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialReady() {

        }

        @Override
        public void onInterstitialShown() {
            if (metronome != null && metronome.isTimerStarted()) {
                blockTimer = true;
                metronome.stopTimer();
            }
        }

        @Override
        public void onInterstitialClosed() {
            if (blockTimer) {
                blockTimer = false;
                metronome.startTimer();
            }
        }

        @Override
        public void onCommercialInterstitialReady() {

        }
    };

    /**
     * A cross-promotion click opens the shop with click code 3 and this activity's name as caller,
     * then finishes this screen.
     */
    CrossListener cl = new CrossListener() {
        @Override
        public void onClicked() {
            Intent intent = new Intent(SelectedGuitarActivity.this, ShopActivity.class);
            intent.putExtra("click", 3);
            intent.putExtra("str", "SelectedGuitarActivity");
            SelectedGuitarActivity.this.startActivity(intent);
            SelectedGuitarActivity.this.finish();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_selected_guitar);
        // init must run before both purchase checks, because they change images and tags on the
        // buttons it binds and testPurchase reads the context it sets.
        init();
        testPurchase();



        Event.setCrossListener(cl);
        testPurchase2();

        // An interstitial is requested only when timeAfterInterstitial returns more than 90 or
        // exactly 0, so 120 or 0 shows one and 45 does not.
        if (Event.timeAfterInterstitial() > 90 || Event.timeAfterInterstitial() == 0) {
            Event.showInterstitial();
        }

        Event.setInterstitialListener(interstitialListener);

        // Configuration JSON handed to Wrapper.create together with the ad, analytics, promo and
        // connectivity adapter classes it is to load.
        String jsonInit = "{\"MobFoxInventoryID\":\"MOBFOX_INVENTORY_ID\",\"AnalytiallID\":\"ANALYTIALL_ID\",\"MobFoxInventoryHash\":\"MOBFOX_INVENTORY_HASH\",\"VungleApplicationID\":\"VUNGLE_APPLICATION_ID\",\"FlurryID\":\"FLURRY_API_KEY\",\"crosspromo_parameters\":{\"standard\":true,\"url\":\"https://promo-host.example/go/5\",\"interstitial\":true,\"video\":true},\"build_tech_version\":11,\"versions\":{\"vungle\":\"2.4.0\",\"mobfox\":\"2.0.1\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"crosspromo\":\"2.0.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.2.3\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\",\"cost\":[\"mbfxvun\",\"analytiall\",\"flurry\"]}";
        Wrapper.create(this, jsonInit, Vungle.class, Mobfox.class, AnalytiallAdapter.class, Flurry.class, CacheCrossPromo.class, HardPromo.class, DummyWrapper.class, InternetChecking.class);

        // ActivityLifecycle.onCreate is called only after the wrapper has been created for this
        // activity.
        ActivityLifecycle.onCreate(this, savedInstanceState);
    }


    /**
     * Only the nil pack and the selectGuitar pack lock the tuner and metronome, giving both a lock
     * image and a false tag. For tunerMetronome, fullP or any other value nothing changes, so the
     * true tags from init stay and both buttons open their screens.
     */
    private void testPurchase2(){
        String purchase = ShareStore.getPack(this);
        if (purchase.equals(ShareStore.nil)) {
            // блокируем все кнопки
            btnTuner.setImageResource(R.drawable.btn_tuner_lock); // заблокируем тюнер
            btnTuner.setTag(false); // пометка заблокированности тюнера
            btnMetronome.setImageResource(R.drawable.btn_metronome_lock); // заблокируем метроном
            btnMetronome.setTag(false); // пометка заблокированности метронома
        }
        else if (purchase.equals(ShareStore.tunerMetronome)) {
            // купить гитару
        }
        else if (purchase.equals(ShareStore.selectGuitar)) {
            // купить тюнер и метроном
            btnTuner.setImageResource(R.drawable.btn_tuner_lock); // заблокируем тюнер
            btnTuner.setTag(false); // пометка заблокированности тюнера
            btnMetronome.setImageResource(R.drawable.btn_metronome_lock); // заблокируем метроном
            btnMetronome.setTag(false); // пометка заблокированности метронома
        }
        else if (purchase.equals(ShareStore.fullP)) {
            // разблокируем все кнопки
            // там включать не нужно
        }
        // существуют 3 вида покупок
        // при покупке разблокировывается нужная кнопка
    }

    // покупка метронома и тюнера

    private void purchaseTunerMetronome() {
        // Click code 1 asks ShopActivity for the tuner and metronome offer, and str names this
        // activity as the caller. finish removes this screen, so the shop does not lead back to it
        // with back.
        Intent intent = new Intent(SelectedGuitarActivity.this, ShopActivity.class);
        intent.putExtra("click", 1); //  как выбор
        intent.putExtra("str", "SelectedGuitarActivity"); // как это название
        SelectedGuitarActivity.this.startActivity(intent); // в случае нажатия на кнопку тюнер или метроном, покупается метроном/тюнер(repack)
        SelectedGuitarActivity.this.finish();
    }

    // покупка гитар

    private void purchaseGuitar() {
        // Click code 2 asks ShopActivity for the guitar offer. The caller name and the finish call
        // work as in purchaseTunerMetronome.
        Intent intent = new Intent(SelectedGuitarActivity.this, ShopActivity.class);
        intent.putExtra("click", 2); //  как выбор
        intent.putExtra("str", "SelectedGuitarActivity"); // как это название
        SelectedGuitarActivity.this.startActivity(intent); // в случае нажатия на заблокированную гитару покупаются гитары
        SelectedGuitarActivity.this.finish();
    }


    /**
     * Binds the views and gives every clickable one the single listener ocl, which tells them
     * apart by view id.
     */
    private void init() {

        // Инициализация контекста
        context = this;
        // Инициализация кнопок выбора гитары
        btnG1 = findViewById(R.id.btnG1);
        btnG2 = findViewById(R.id.btnG2);
        btnG3 = findViewById(R.id.btnG3);
        btnG4 = findViewById(R.id.btnG4);
        btnG1.setOnClickListener(ocl);
        btnG2.setOnClickListener(ocl);
        btnG3.setOnClickListener(ocl);
        btnG4.setOnClickListener(ocl);
        // Инициализация кнопок верхней панели
        btnIconPanelUp = findViewById(R.id.btnIconPanelUp);
        btnIconPanelDown = findViewById(R.id.btnIconPanelDown);
        // Инициализация кнопки верхней сверху
        imgIconPanelDown = findViewById(R.id.imgIconPanelDown);
        // Инициализация кнопки возврата в главное меню
        btnBack = findViewById(R.id.btnBack);
        // Инициализация кнопки метрономов
        btnMetronome = findViewById(R.id.btnTuner);
        // The view with id btnTuner is held in btnMetronome, and ocl opens MetronomeActivity for
        // that id. Its tag starts true (unlocked) until testPurchase2 may set it to false.
        btnMetronome.setTag(true);
        // Инициализация кнопки тюнера
        btnTuner = findViewById(R.id.btnSkin);
        // The view with id btnSkin is held in btnTuner, and ocl opens TunerActivity for that id.
        // Its tag also starts true.
        btnTuner.setTag(true);
        // Инициализация layout панели
        panelUpConstraint = findViewById(R.id.panelUpConstraint);

        btnIconPanelUp.setOnClickListener(ocl);
        btnIconPanelDown.setOnClickListener(ocl);
        btnBack.setOnClickListener(ocl);

        btnMetronome.setOnClickListener(ocl);
        btnTuner.setOnClickListener(ocl);
    }

    // проверка текущей скин гитары

    private void testSkin() {
        // Reads the stored skin index and has the matching singleton run fillingSp with this
        // context: 0 Acoustic, 1 Electric, 2 G12str, 3 Banjo. Any other index does nothing.
        int curSkin = ShareBasicInformation.getTekSkin(context);
        switch (curSkin) {
            case 0:
                TreatmentAcoustic.getInstance().fillingSp(context);
                break;
            case 1:
                TreatmentElectric.getInstance().fillingSp(context);
                break;
            case 2:
                TreatmentG12str.getInstance().fillingSp(context);
                break;
            case 3:
                TreatmentBanjo.getInstance().fillingSp(context);
                break;
            default:
                break;
        }
    }

    // кнопки для выбора гитар

    private void clickGuitar(int guitar) {
        // The selected button's image gets full opacity 255 and the other three get 100. For
        // example, clickGuitar(2) leaves only btnG3 at 255. An index outside 0 to 3 leaves every
        // alpha unchanged.
        switch (guitar) {
            case 0: // Акустическая
                btnG1.setImageAlpha(255);
                btnG2.setImageAlpha(100);
                btnG3.setImageAlpha(100);
                btnG4.setImageAlpha(100);
                break;
            case 1: // Электрическая
                btnG1.setImageAlpha(100);
                btnG2.setImageAlpha(255);
                btnG3.setImageAlpha(100);
                btnG4.setImageAlpha(100);
                break;
            case 2: // 12 Струная
                btnG1.setImageAlpha(100);
                btnG2.setImageAlpha(100);
                btnG3.setImageAlpha(255);
                btnG4.setImageAlpha(100);
                break;
            case 3: // Банджо
                btnG1.setImageAlpha(100);
                btnG2.setImageAlpha(100);
                btnG3.setImageAlpha(100);
                btnG4.setImageAlpha(255);
                break;
            default:
                break;
        }
    }

    // возврат на главную активность

    private void clickBack() {
        // Opens MainActivity and finishes this one, so going back from the main screen does not
        // return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    // Анимация верхней панели

    private void showTopPanel(Boolean chkUp) {
        // Showing hides the collapsed button and icon at once and makes the panel visible before
        // its enter animation is attached.
        if (chkUp) {
            btnIconPanelDown.setVisibility(View.GONE);
            imgIconPanelDown.setVisibility(View.GONE);
            panelUpConstraint.setVisibility(View.VISIBLE);
            Animation animTop = AnimationUtils.loadAnimation(context, R.anim.top1);
            panelUpConstraint.clearAnimation();
            panelUpConstraint.setAnimation(animTop);
        } else {
            // Drops any animation still on the panel so that the exit animation starts from the
            // panel's current state.
            panelUpConstraint.clearAnimation();
            Animation animTop = AnimationUtils.loadAnimation(context, R.anim.top1_back);
            // Hiding swaps the visibilities only when the exit animation ends, so the panel stays
            // visible while it slides away. Hiding it sooner would cut the animation off.
            animTop.setAnimationListener(new Animation.AnimationListener() {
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
            panelUpConstraint.startAnimation(animTop);

        }
    }

    private void testPurchase() { // в начале работы активности всегда проверяется текущая покупка
        // A guitar pack or the full pack unlocks guitars 2 to 4 and highlights the stored skin.
        // Any other pack shows locked images and resets the stored skin to 0, so a paid guitar is
        // not kept selected. Only btnG2's tag stores the guitar lock state, and ocl checks that
        // tag for all four guitar buttons.
        String checkPurchase = ShareStore.getPack(this);
        if (checkPurchase.equals(ShareStore.selectGuitar) || checkPurchase.equals(ShareStore.fullP)) {// при покупке гитар или полного пакета
            btnG2.setImageResource(R.drawable.guitar_electro_skin);
            btnG3.setImageResource(R.drawable.guitar_12str_skin);
            btnG4.setImageResource(R.drawable.guitar_bandjo_skin);
            btnG2.setTag(true);
            clickGuitar(ShareBasicInformation.getTekSkin(context));
        } else {
            btnG2.setImageResource(R.drawable.guitar_electro_skin_lock);
            btnG3.setImageResource(R.drawable.guitar_12str_skin_lock);
            btnG4.setImageResource(R.drawable.guitar_bandjo_skin_lock);
            btnG2.setTag(false);
            ShareBasicInformation.setTekSkin(context, 0);
        }
    }

    // onClickListener для выбора гитары

    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each clickable view is handled by its id; an id not listed here does nothing.
            switch (v.getId()) {
                case R.id.btnIconPanelUp: // кнопка для скрытия панели
                    showTopPanel(false);
                    break;
                case R.id.btnIconPanelDown: // кнопка для вызова панели
                    showTopPanel(true);
                    break;
                case R.id.btnBack: // нопка возврата
                    clickBack();
                    break;
                case R.id.btnG1: // нажатие на первую кнопку гитары
                    // The first guitar is always allowed. The highlight runs only when guitars are
                    // unlocked, but skin 0 is saved and applied in both cases.
                    if ((boolean) btnG2.getTag()) { // проверка покупки
                        clickGuitar(0);
                    }
                    ShareBasicInformation.setTekSkin(context, 0);
                    testSkin();
                    break;
                case R.id.btnG2: // нажатие на вторую кнопку гитары
                    // The second to fourth guitars save and apply their index only when btnG2's
                    // tag is true; otherwise they open the guitar offer in the shop and finish
                    // this screen.
                    if ((boolean) btnG2.getTag()) { // проверка покупки
                        clickGuitar(1);
                        ShareBasicInformation.setTekSkin(context, 1);
                        testSkin();
                    } else {
                        purchaseGuitar();
                    }
                    break;
                case R.id.btnG3: // нажатие на третью кнопку гитары
                    if ((boolean) btnG2.getTag()) { // проверка покупки
                        clickGuitar(2);
                        ShareBasicInformation.setTekSkin(context, 2);
                        testSkin();
                    } else {
                        purchaseGuitar();
                    }
                    break;
                case R.id.btnG4: // нажатие на четвертую кнопку гитары
                    if ((boolean) btnG2.getTag()) { // проверка покупки
                        clickGuitar(3);
                        ShareBasicInformation.setTekSkin(context, 3);
                        testSkin();
                    } else {
                        purchaseGuitar();
                    }
                    break;
                // The id btnSkin opens TunerActivity but is gated by btnMetronome's tag. Both tags
                // are only ever set together, in init and testPurchase2, so this tag also gives
                // the tuner's lock state.
                case R.id.btnSkin: // тюнер
                    if ((boolean) btnMetronome.getTag()) {
                        Intent intent = new Intent(SelectedGuitarActivity.this, TunerActivity.class);
                        SelectedGuitarActivity.this.startActivity(intent);
                        SelectedGuitarActivity.this.finish();
                    } else {
                        purchaseTunerMetronome();
                    }
                    break;
                // The id btnTuner opens MetronomeActivity when unlocked; otherwise it opens the
                // tuner and metronome offer in the shop.
                case R.id.btnTuner: // метроном
                    if ((boolean) btnMetronome.getTag()) {
                        Intent intent = new Intent(SelectedGuitarActivity.this, MetronomeActivity.class);
                        SelectedGuitarActivity.this.startActivity(intent);
                        SelectedGuitarActivity.this.finish();
                    } else {
                        purchaseTunerMetronome();
                    }
                    break;
            }
        }
    };

    // при нажатии кнопки назад вызываем главную активность

    @Override
    public void onBackPressed() {
        // Forwards the back press to ActivityLifecycle, then goes to the main screen through
        // clickBack in place of the default back handling.
        ActivityLifecycle.onBackPressed(this);

        clickBack();
    }



    /**
     * onPause, onStop, onDestroy and onActivityResult forward to ActivityLifecycle before calling
     * super. onStart, onResume and onConfigurationChanged call super first and forward after it.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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

        // Publishes an attached-to-window event on the Wrapper.events stream, with this activity
        // as its value.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
}
