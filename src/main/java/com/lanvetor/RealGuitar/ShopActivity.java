/*
 * Shows a shop screen with three purchasable packs and keeps each panel's look in step with what
 * the user owns. onCreate binds the views, paints the panels from the saved pack, may auto-click a
 * panel named by the "click" intent extra, and starts the ad wrapper; onResume attaches
 * storeDelegate to the Store singleton, whose callbacks repaint after products load, a purchase
 * completes or a restore arrives. Panel clicks and the cross-promo listener both go through
 * inquiryPurchase, which looks the SKU up in store.productList before buying. Leaving goes through
 * clickBack, which opens the activity named by the "str" extra and finishes this one, and every
 * lifecycle callback is forwarded to ActivityLifecycle.
 */
package com.lanvetor.RealGuitar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import com.lanvetor.RealGuitar.folderStore.ShareStore;
import com.lanvetor.RealGuitar.folderStore.Store;
import com.lanvetor.RealGuitar.util.IabResult;
import com.lanvetor.RealGuitar.util.Purchase;
import com.lanvetor.RealGuitar.util.SkuDetails;
import com.ssd.events.CrossListener;
import com.ssd.events.Event;

import java.util.List;

public class ShopActivity extends AppCompatActivity {

    Context context;

    /**
     * The three clickable panels, in order p1, p2, p3; ocl maps them to ShareStore.tunerMetronome,
     * selectGuitar and fullP.
     */
    ConstraintLayout tunerMetronome;
    ConstraintLayout moreGuitars;
    ConstraintLayout fullPack;
    ImageButton btnBack;
    /**
     * The digit in each view name follows panel order: title, price text, price background, and
     * the check mark shown when that pack is owned.
     */
    TextView title1, title2, title3, txtPrice1, txtPrice2, txtPrice3;
    ImageView imgFonPrice1, imgFonPrice2, imgFonPrice3;
    ImageView imgTrue1, imgTrue2, imgTrue3;
    ImageView noInternet;
    /**
     * Store singleton taken in init; its productList is filled by the store and can be null or
     * empty until products have loaded.
     */
    Store store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Must run first, because testPurchase and testNecessityClickPurchase read the view fields
        // and the store it sets.
        init();
        // Paints the panels from the saved pack straight away, before the store has answered.
        testPurchase();
        // A cross-promo click is routed to the full pack purchase through cl.
        Event.setCrossListener(cl);
        // Any auto-click happens here, before onResume attaches the store delegate; if productList
        // is still null or empty at this point, inquiryPurchase does nothing.
        testNecessityClickPurchase();
        // Starts the ad wrapper with a JSON configuration string and the adapter classes it may
        // load.
        Wrapper.create(this,
                "{\"MobFoxInventoryID\":\"YOUR_MOBFOX_INVENTORY_ID\",\"AnalytiallID\":\"YOUR_ANALYTIALL_ID\",\"MobFoxInventoryHash\":\"YOUR_MOBFOX_INVENTORY_HASH\",\"VungleApplicationID\":\"YOUR_VUNGLE_APPLICATION_ID\",\"FlurryID\":\"YOUR_FLURRY_ID\",\"crosspromo_parameters\":{\"standard\":true,\"url\":\"https://promo.example/go/5\",\"interstitial\":true,\"video\":true},\"build_tech_version\":11,\"versions\":{\"vungle\":\"2.4.0\",\"mobfox\":\"2.0.1\",\"analytiall-adapter\":\"2.0.1\",\"flurry\":\"2.2.0\",\"crosspromo\":\"2.0.0\",\"hardpromo\":\"2.0.0\",\"dummywrapper\":\"6.2.3\",\"internetChecking\":\"1.0.0\"},\"project_type\":\"native\",\"cost\":[\"mbfxvun\",\"analytiall\",\"flurry\"]}",
                Vungle.class,Mobfox.class, AnalytiallAdapter.class, Flurry.class, CacheCrossPromo.class,
                HardPromo.class, DummyWrapper.class,InternetChecking.class);
        ActivityLifecycle.onCreate(this,savedInstanceState);
    }

    CrossListener cl = new CrossListener() {
        @Override
        public void onClicked() {
            inquiryPurchase(ShareStore.fullP);
        }
    };

    private void init() {
        context = this;

        btnBack = findViewById(R.id.btnBack);
        tunerMetronome = findViewById(R.id.p1);
        moreGuitars = findViewById(R.id.p2);
        fullPack = findViewById(R.id.p3);
        btnBack.setOnClickListener(ocl);
        tunerMetronome.setOnClickListener(ocl);
        moreGuitars.setOnClickListener(ocl);
        fullPack.setOnClickListener(ocl);
        title1 = findViewById(R.id.title1);
        title2 = findViewById(R.id.title2);
        title3 = findViewById(R.id.title3);
        imgFonPrice1 = findViewById(R.id.imgFonPrice1);
        imgFonPrice2 = findViewById(R.id.imgFonPrice2);
        imgFonPrice3 = findViewById(R.id.imgFonPrice3);
        txtPrice1 = findViewById(R.id.txtPrice1);
        txtPrice2 = findViewById(R.id.txtPrice2);
        txtPrice3 = findViewById(R.id.txtPrice3);
        imgTrue1 = findViewById(R.id.imgTrue1);
        imgTrue2 = findViewById(R.id.imgTrue2);
        imgTrue3 = findViewById(R.id.imgTrue3);
        noInternet  = findViewById(R.id.noInternet);

        store = Store.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so store callbacks reach this instance and can repaint it.
        store.startOnActivity(this, storeDelegate);
        ActivityLifecycle.onResume(this);
    }

    // Finds the product with the given SKU in the loaded list and starts its purchase
    protected void inquiryPurchase(String m) {
        // Declared outside the loop so that afterwards it holds the index of the match, or size()
        // if none matched; with SKUs [a, b, c], m = "b" stops at 1, while m = "z" ends at 3 and
        // fails the check below.
        int i = 0;
        // With no loaded products the click is dropped without any message.
        if (store.productList != null && store.productList.size() > 0) {
            for (; i < store.productList.size(); i++) {
                String sku = store.productList.get(i).getSku();
                if (sku.equals(m)) {
                    break;
                }
            }
            if (i < store.productList.size()) {
                store.buyInAppWithKey(store.productList.get(i).getSku());
            }
        }
    }

    public View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids not listed are ignored; the back button leaves the same way as the system back
            // key.
            switch (v.getId()) {
                case R.id.p1:
                    inquiryPurchase(ShareStore.tunerMetronome);
                    break;
                case R.id.p2:
                    inquiryPurchase(ShareStore.selectGuitar);
                    break;
                case R.id.p3:
                    inquiryPurchase(ShareStore.fullP);
                    break;
                case R.id.btnBack:
                    clickBack();
                    break;
            }
        }
    };

    private void testPurchase() {

        // One saved pack string selects one of four layouts below; a value matching none leaves
        // the views as they were, and titles and prices are still applied afterwards.
        String pack = ShareStore.getPack(this);
        if (pack.equals(ShareStore.nil)) {
            // Nothing owned: every price is shown, no check marks, all panels clickable.
            imgFonPrice1.setVisibility(View.VISIBLE);
            imgFonPrice2.setVisibility(View.VISIBLE);
            imgFonPrice3.setVisibility(View.VISIBLE);
            txtPrice1.setVisibility(View.VISIBLE);
            txtPrice2.setVisibility(View.VISIBLE);
            txtPrice3.setVisibility(View.VISIBLE);
            imgTrue1.setVisibility(View.GONE);
            imgTrue2.setVisibility(View.GONE);
            imgTrue3.setVisibility(View.GONE);
            tunerMetronome.setEnabled(true);
            moreGuitars.setEnabled(true);
            fullPack.setEnabled(true);


        } else if (pack.equals(ShareStore.tunerMetronome)) {
            // A price background set INVISIBLE keeps its space in the layout while the price text
            // is GONE; the owned panel is disabled so it can't be bought again.
            imgFonPrice1.setVisibility(View.INVISIBLE);
            imgFonPrice2.setVisibility(View.VISIBLE);
            imgFonPrice3.setVisibility(View.VISIBLE);
            txtPrice1.setVisibility(View.GONE);
            txtPrice2.setVisibility(View.VISIBLE);
            txtPrice3.setVisibility(View.VISIBLE);
            imgTrue1.setVisibility(View.VISIBLE);
            imgTrue2.setVisibility(View.GONE);
            imgTrue3.setVisibility(View.GONE);
            tunerMetronome.setEnabled(false);
            moreGuitars.setEnabled(true);
            fullPack.setEnabled(true);
        } else if (pack.equals(ShareStore.selectGuitar)) {
            // Only the guitar pack is owned, so the second panel shows its check mark and is
            // disabled.
            imgFonPrice1.setVisibility(View.VISIBLE);
            imgFonPrice2.setVisibility(View.INVISIBLE);
            imgFonPrice3.setVisibility(View.VISIBLE);
            txtPrice1.setVisibility(View.VISIBLE);
            txtPrice2.setVisibility(View.GONE);
            txtPrice3.setVisibility(View.VISIBLE);
            imgTrue1.setVisibility(View.GONE);
            imgTrue2.setVisibility(View.VISIBLE);
            imgTrue3.setVisibility(View.GONE);
            tunerMetronome.setEnabled(true);
            moreGuitars.setEnabled(false);
            fullPack.setEnabled(true);
        } else if (pack.equals(ShareStore.fullP)) {
            // The full pack counts as owning all three, so every panel shows a check mark and none
            // can be clicked.
            imgFonPrice1.setVisibility(View.INVISIBLE);
            imgFonPrice2.setVisibility(View.INVISIBLE);
            imgFonPrice3.setVisibility(View.INVISIBLE);
            txtPrice1.setVisibility(View.GONE);
            txtPrice2.setVisibility(View.GONE);
            txtPrice3.setVisibility(View.GONE);
            imgTrue1.setVisibility(View.VISIBLE);
            imgTrue2.setVisibility(View.VISIBLE);
            imgTrue3.setVisibility(View.VISIBLE);
            tunerMetronome.setEnabled(false);
            moreGuitars.setEnabled(false);
            fullPack.setEnabled(false);
        }
        // Runs last so that missing shop data can hide and disable panels that were enabled above.
        settingTitlesAndPrices();
    }

    private void settingTitlesAndPrices() {
        // Indexes 0, 1 and 2 give the data for the first, second and third panel.
        String arr[] = ShareStore.getShopMargins(0);
        String arr1[] = ShareStore.getShopMargins(1);
        String arr2[] = ShareStore.getShopMargins(2);

        // Each array holds a title at index 0 and a price at index 1. An empty first title is
        // taken as no shop data, so all three panels are hidden and disabled, whatever
        // testPurchase() set just before. Once data arrives they are shown again.
        if(!arr[0].equals("")){
            noInternet.setVisibility(View.GONE);
            tunerMetronome.setVisibility(View.VISIBLE);
            moreGuitars.setVisibility(View.VISIBLE);
            fullPack.setVisibility(View.VISIBLE);
            title1.setText(arr[0]);
            txtPrice1.setText(arr[1]);

            title2.setText(arr1[0]);
            txtPrice2.setText(arr1[1]);

            title3.setText(arr2[0]);
            txtPrice3.setText(arr2[1]);
        }else{
            // The no-internet image replaces the panels until a later repaint finds data.
            noInternet.setVisibility(View.VISIBLE);
            tunerMetronome.setVisibility(View.GONE);
            moreGuitars.setVisibility(View.GONE);
            fullPack.setVisibility(View.GONE);
            tunerMetronome.setEnabled(false);
            moreGuitars.setEnabled(false);
            fullPack.setEnabled(false);
        }
    }

    /**
     * The "click" extra 1, 2 or 3 opens the purchase for that panel at once; getInt returns 0 when
     * the key is absent, and 0 or any other value does nothing.
     */
    private void testNecessityClickPurchase() {
        int num = getIntent().getExtras().getInt("click");
        switch (num) {
            case 1:
                tunerMetronome.callOnClick();
                break;
            case 2:
                moreGuitars.callOnClick();
                break;
            case 3:
                fullPack.callOnClick();
                break;
        }
    }

    /**
     * All store results come back through this delegate, and each successful one ends in a full
     * repaint through testPurchase.
     */
    Store.StoreDelegate storeDelegate = new Store.StoreDelegate() {

        @Override
        public void didUpdateProductsList(Store store, List<SkuDetails> productList) {
            // Restores are asked for only once the product list exists; their results arrive in
            // didRestoreProduct.
            store.restorePurchase();
            // Repaints so the freshly loaded titles and prices appear.
            testPurchase();
        }

        @Override
        public void didPurchaseProduct(Store store, Purchase purchase) {
            // Only the three shop SKUs cause a repaint; purchases of any other SKU are ignored
            // here.
            if (purchase.getSku().equals(ShareStore.tunerMetronome) ||
                    purchase.getSku().equals(ShareStore.selectGuitar) ||
                    purchase.getSku().equals(ShareStore.fullP)) {
                testPurchase();
            }
        }

        @Override
        public void didRestoreProduct(Store store, SkuDetails skuDetails) {
            Log.wtf("mLog","MyPlayerActivity didRestoreProduct ");
            // A null restore result is skipped.
            if (skuDetails != null) {
                if (skuDetails.getSku().equals(ShareStore.tunerMetronome) ||
                        skuDetails.getSku().equals(ShareStore.selectGuitar) ||
                        skuDetails.getSku().equals(ShareStore.fullP)){
                    testPurchase();
                }
            }
        }

        @Override
        public void updateProductsListError(Store store, IabResult result) {
            // A failed product load is only logged; the panels stay as last painted.
            Log.wtf("mLog","MyPlayerActivity updateProductsListError пустой ");
        }

        @Override
        public void purchaseProductError(Store store, IabResult result) {
            // A message containing "canceled" is taken as the user backing out and is only logged;
            // any other error is shown in a dialog.
            if (!result.getMessage().contains("canceled")) {
                showAlert("Error", result.getMessage());
            }else{
                Log.wtf("mLog","MyPlayerActivity purchaseProductError !result.getMessage().contains(\"canceled\") false");
            }
        }
    };

    public void showAlert(String title, String message) {

        // The dialog can't be dismissed by tapping outside or pressing back; only the OK button
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();


    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called: clickBack() starts the target activity and
        // finishes this one.
        ActivityLifecycle.onBackPressed(this);
        // ActivityLifecycle is told first, then the screen is left through the same path as the
        // back button.
        clickBack();
    }

    private void clickBack() {
        Intent intent;
        // The "str" extra names the screen that opened the shop.
        Bundle bundle = getIntent().getExtras();
        String str = bundle.getString("str");
        switch (str) {
            case "MainActivity":
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            case "TunerActivity":
                intent = new Intent(this, TunerActivity.class);
                startActivity(intent);
                break;
            case "MetronomeActivity":
                intent = new Intent(this, MetronomeActivity.class);
                startActivity(intent);
                break;
            case "SelectedGuitarActivity":
                intent = new Intent(this, SelectedGuitarActivity.class);
                startActivity(intent);
                break;
            case "SplashActivity":
                // A shop opened from the splash screen returns to MainActivity rather than to the
                // splash screen.
                intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
        // Runs after every case, so a name matching no case closes the shop without opening
        // anything.
        finish();
    }

    @Override
    protected void onDestroy() {
        // On teardown callbacks the wrapper is told before super, and on setup callbacks after
        // super.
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
        // The wrapper sees the result before the activity's own handling.
        ActivityLifecycle.onActivityResult(this,requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        ActivityLifecycle.onStop(this);
        super.onStop();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Publishes an attach event with this activity on the wrapper's event stream.
        Rx.publish(Wrapper.events, "activity_on_attached_to_window", "Wrapper", "value", this);
    }
}
