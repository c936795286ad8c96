/*
 * Wraps the in-app billing helper in one shared instance that sets up billing for an activity,
 * loads product details, runs purchases and restores owned products, reporting each outcome to a
 * delegate. setPublicKeyAndInAppKeys has to come first, since startOnActivity builds the helper
 * from the key and the queries ask for those products. Successful setup leads to an inventory
 * query whose results fill productList and the cached shop texts in ShareStore; setup and query
 * failures retry every 20 seconds. Bought or restored products are saved through
 * ShareStore.setPack, which isPurchaseBought reads back.
 */
package com.lanvetor.RealGuitar.folderStore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvetor.RealGuitar.util.IabHelper;
import com.lanvetor.RealGuitar.util.IabResult;
import com.lanvetor.RealGuitar.util.Inventory;
import com.lanvetor.RealGuitar.util.Purchase;
import com.lanvetor.RealGuitar.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class Store{
    /**
     * didRestoreProduct receives null when a restore query fails or a key has no details in the
     * inventory.
     */
    public interface  StoreDelegate{
        void  updateProductsListError(Store store, IabResult error);
        void purchaseProductError(Store store, IabResult error);

        void didUpdateProductsList(Store store, List<SkuDetails> list);
        void didPurchaseProduct(Store store, Purchase sb);
        void didRestoreProduct(Store store, SkuDetails productIdentifiers);
    }

    /**
     * Product details found by the last successful query, in inAppKeys order; null until one
     * succeeds.
     */
    public List<SkuDetails> productList;
    private final static Store ourInstance = new Store();

    public static Store getInstance() {
        return ourInstance;
    }
    private List<String> inAppKeys;
    private IabHelper mHelper;
    private String base64EncodedPublicKey;
    private Activity storeActivity;
    private StoreDelegate storeDelegate;

        public void forContext(){

        }

    private Store() {

    }


    public void setPublicKeyAndInAppKeys(String publicKey, List<String> inAppKeys) {
        base64EncodedPublicKey = publicKey;
        this.inAppKeys = inAppKeys;
    }

    /**
     * A null activity does nothing. Otherwise a new helper is built each call; on setup failure
     * the error is reported and this same method runs again after 20 seconds through a Handler on
     * the current thread, repeating until setup succeeds.
     */
    public void startOnActivity(Activity activity, StoreDelegate delegate) {
        if (activity != null) {
            storeActivity = activity;
            storeDelegate = delegate;
            mHelper = new IabHelper(storeActivity, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    boolean error = true;
                    if (result.isSuccess()) error = false;
                    if (mHelper == null || error) {
                        if (storeDelegate != null)
                            storeDelegate.updateProductsListError(ourInstance, result);

                        // Перезапуск через 20 сек
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startOnActivity(storeActivity, storeDelegate);
                            }
                        }, 20000);
                    } else
                        queryPurchasedItems();
                }
            });
        }
    }
    /**
     * Skipped when another async operation is running, in which case no inventory arrives from
     * this call.
     */
    private void queryPurchasedItems() {
        if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress())
            mHelper.queryInventoryAsync(true, inAppKeys, mQueryFinishedListener);

    }
    /**
     * The query passes true so product details for inAppKeys come back along with owned items.
     */
    private IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;
            // Failed queries are retried after 20 seconds with this same listener, so retries
            // repeat until one succeeds.
            if (result.isFailure())
                // Перезапуск через 20 сек
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mHelper.queryInventoryAsync(true, inAppKeys, mQueryFinishedListener);
                    }
                }, 20000);
            else {// Update the products list
                productList = new ArrayList<SkuDetails>();
                // Keys missing from the inventory are left out, so productList can be shorter than
                // inAppKeys.
                for(String key : inAppKeys){
                    SkuDetails getting = inv.getSkuDetails(key);
                    if(getting != null) {
                        productList.add(inv.getSkuDetails(key));
                    }
                }
                // Prices are cached only when a delegate is attached and at least one product came
                // back.
                if (storeDelegate != null)
                    // Запись цен в настройки
                    if (productList.size() > 0)
                        ShareStore.setShopMargins(productList);

                if (storeDelegate != null)
                    storeDelegate.didUpdateProductsList(ourInstance, productList);
                Log.wtf("mLogStore", " mQueryFinishedListener productList length "+productList.size());
            }
        }
    };

    /**
     * 10001 is the request code handed to the purchase flow; an exception while launching is only
     * logged and no delegate callback follows.
     */
    public void buyInAppWithKey(String inAppKey) {
        if (mHelper != null && storeActivity != null){
            try {
                mHelper.launchPurchaseFlow(storeActivity, inAppKey, 10001, mPurchaseFinishedListener, "");
            }catch (Exception e){Log.wtf("mmLog", "buyInAppWithKey Exception e "+e.getMessage());}
        }

    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A failure with response 7 goes to restorePurchase so the owned product still gets
            // recorded; other failures reach purchaseProductError. Both paths need a delegate.
            if (result.isFailure()) {
                Log.d("store", "Error purchasing: " + result);
                if (storeDelegate != null)
                    if (result.getResponse() == 7) { // товар уже куплен
                        restorePurchase();
                    } else
                        storeDelegate.purchaseProductError(ourInstance, result);
            } else {
                // обрабатываем покупку
                if (storeDelegate != null) {

                    // Saved before the delegate is told, so isPurchaseBought already reflects the
                    // purchase inside didPurchaseProduct.
                    purchaseBought(purchase.getSku());

                    storeDelegate.didPurchaseProduct(ourInstance, purchase);
                }
            }
        }
    };
    /**
     * Does nothing before setup finishes or while another async query runs.
     */
    public void restorePurchase(){
        if (mHelper != null && storeActivity != null) {
            if (mHelper.isSetupDone() && !mHelper.isAsyncInProgress()) // проверим подготовку async
                mHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                storeDelegate.didRestoreProduct(ourInstance, null);
            }else {
                // Calls the delegate once per key: with details for each product found, which is
                // also saved as bought, and with null for each one missing.
                for(String key : inAppKeys){
                    SkuDetails skuDetails = inventory.getSkuDetails(key);
                    if(skuDetails != null) {
                        purchaseBought(skuDetails.getSku());
                        if (storeDelegate != null) {
                            storeDelegate.didRestoreProduct(ourInstance, skuDetails);
                            // Recaches titles and prices from productList as filled by the last
                            // successful product query.
                            ShareStore.setShopMargins(productList);
                        }
                    }else{
                        storeDelegate.didRestoreProduct(ourInstance, null);
                    }
                }
            }
        }
    };


    private void purchaseBought(String inAppKey) {
        // Если что то купили, запишем это
        // сохранение покупки в shared
        ShareStore.setPack(inAppKey);
        Log.wtf("mLogStore"," purchaseBought "+inAppKey);

    }
    /**
     * True only for the full_pack state, which getPack also returns when both separate packs are
     * owned.
     */
    public boolean isPurchaseBought(Context cnt){
        return ShareStore.getPack(cnt).equals("full_pack");
    }
}
