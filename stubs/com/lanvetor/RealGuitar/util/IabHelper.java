// Stand-in for the in-app billing helper that talks to the phone's app store. No store is reached:
// the catalogue below is the store's product data, nothing is ever paid, and only a test's own call
// to approveNextPurchase lets a purchase go through. Every answer is posted to the main thread.
package com.lanvetor.RealGuitar.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // sku, title as the store gives it (the app's name in brackets), price
    static final String[][] CATALOGUE = {
            {"tuner_metronome", "Tuner and metronome (Guitar)", "$1.99"},
            {"more_guitars", "More guitars (Guitar)", "$2.99"},
            {"full_pack", "Full pack (Guitar)", "$3.99"}
    };

    static final Set<String> owned = new HashSet<String>();
    static final Set<String> approved = new HashSet<String>();

    boolean mSetupDone = false;
    boolean mAsyncInProgress = false;
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Activity ctx, String base64PublicKey) {
    }

    /** For tests only: the next purchase of this SKU is paid, and the SKU is owned from then on. */
    public static void approveNextPurchase(String sku) {
        approved.add(sku);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        mAsyncInProgress = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                for (String[] product : CATALOGUE) {
                    String sku = product[0];
                    boolean isOwned = owned.contains(sku);
                    if (isOwned) {
                        inv.mPurchaseMap.put(sku, new Purchase(sku));
                    }
                    if (querySkuDetails && (isOwned || (moreSkus != null && moreSkus.contains(sku)))) {
                        inv.mSkuMap.put(sku, new SkuDetails(sku, product[1], product[2]));
                    }
                }
                mAsyncInProgress = false;
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (owned.contains(sku)) {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned."), null);
                } else if (approved.remove(sku)) {
                    owned.add(sku);
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment was not completed."), null);
                }
            }
        });
    }
}
