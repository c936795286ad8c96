/*
 * Keeps purchase state and cached shop texts in a private SharedPreferences file and turns ads off
 * through the Event library when a pack that removes them is owned. Purchases are stored as one
 * boolean per product key plus a nil flag meaning nothing bought; setPack writes them and getPack
 * folds them back into one pack name. setShopMargins caches each product's title and price in
 * slots matched to the three keys by index, and getShopMargins reads them back. All members are
 * static, so context must be set by the constructor or getPack before setPack or the margin
 * methods run.
 */
package com.lanvetor.RealGuitar.folderStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanvetor.RealGuitar.util.SkuDetails;
import com.ssd.events.DisableAdListener;
import com.ssd.events.Event;

import java.util.List;

public class ShareStore {

    private static String NameShared = "SharikStore";

    /**
     * Shared by every method; the constructor stores the context it is given, while getPack
     * replaces it with the application context.
     */
    private static Context context;

    private static DisableAdListener adListener;

    /**
     * Asks the library to disable ads only while it still reports them enabled.
     */
    private static void deactiveAd(){

        if (!Event.isAdDisabled()){
            Event.disableAd(adListener);
        }

    }
    public static String nil = "nil";

    static public String tunerMetronome = "tuner_metronome";
    static public String selectGuitar = "more_guitars";
    static public String fullP = "full_pack";

    /**
     * Product ids in the order that lines up with header and price: 0 tuner, 1 guitar selection, 2
     * full pack; only the constructor fills it.
     */
    private static String[] key;

    private static  String[] header = {
            "header1",
            "header2",
            "header3"
    };

    private static  String[] price = {
            "price1",
            "price2",
            "price3"
    };

    /**
     * Creating an instance only initializes the static key list, listener and context that the
     * static methods rely on.
     */
    public ShareStore(Context context) {
        this.context = context;

        key = new String[]{
                tunerMetronome,
                selectGuitar,
                fullP
        };

        adListener = new DisableAdListener() {
            @Override
            public void onAdDisabled() {
                Log.wtf("DisableAdListener", "onAdDisabled");
            }

            @Override
            public void onAdDisableError(String message) {
                Log.wtf("DisableAdListener", message);
            }
        };
    }

    /**
     * Returns nil while the nil flag is missing or true, e.g. on first launch. Otherwise the tuner
     * and guitar packs together count as the full pack, e.g. tuner and guitar true with full false
     * gives full_pack; a single pack gives its own key, and no flags give nil.
     */
    public static  String getPack(Context cnt){
        context = cnt.getApplicationContext();

        SharedPreferences sharedPreferences = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);

        boolean  nolll = sharedPreferences.getBoolean(nil, true);
        String back;
        if (nolll){
            back = nil;

        }else{
            boolean  bTuner = sharedPreferences.getBoolean(tunerMetronome, false);
            boolean  bGuitar = sharedPreferences.getBoolean(selectGuitar, false);
            boolean  bFull = sharedPreferences.getBoolean(fullP, false);
            // && binds tighter than ||, so this reads bFull || (bGuitar && bTuner).
            if (bFull || bGuitar && bTuner){
                back = fullP;
            }else if(bTuner) {
                back = tunerMetronome;
            }else if(bGuitar) {
                back = selectGuitar;
            }else{
                back = nil;
            }
        }
        return back;
    }

    /**
     * Writes flags additively: buying a pack sets its flag and clears nil without touching the
     * others, while nil resets everything; an unknown name writes nothing.
     */
    public static void setPack(String namePack){
        SharedPreferences sharedPreferences = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        editor = sharedPreferences.edit();

        if (namePack.equals(nil)){
            editor.putBoolean(nil, true);
            editor.putBoolean(selectGuitar, false);
            editor.putBoolean(tunerMetronome, false);
            editor.putBoolean(fullP, false);

            editor.apply();
        }else if (namePack.equals(selectGuitar)){
            editor.putBoolean(selectGuitar,true);
            editor.putBoolean(nil,false);
            editor.apply();
        }else if (namePack.equals(tunerMetronome)){
            editor.putBoolean(tunerMetronome,true);
            editor.putBoolean(nil,false);
            editor.apply();
        }else if (namePack.equals(fullP)){
            editor.putBoolean(fullP,true);
            editor.putBoolean(nil,false);
            editor.apply();
        }

        // apply updates the in-memory preferences at once, so these reads already see the flags
        // just written.
        boolean bbPll  = sharedPreferences.getBoolean(selectGuitar, false);
        boolean bbNoAds  = sharedPreferences.getBoolean(tunerMetronome, false);
        boolean fullpack  = sharedPreferences.getBoolean(fullP, false);


        // Ads go off whenever the full pack or the tuner pack flag is set; the guitar pack alone
        // leaves them on.
        if (fullpack)
            deactiveAd();
        else if(bbPll && bbNoAds)
            deactiveAd();
        else if(bbNoAds)
            deactiveAd();
    }

    /**
     * Called by Store after an inventory query; an empty list only applies an empty edit.
     */
    static void setShopMargins(List<SkuDetails> inventory) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if (inventory.size() > 0) {
            for (int i = 0; i < key.length; i++) {
                String tmp;

                // Starts from the entry at the same position, then takes the one whose id matches
                // the key, so list order matters only when no id matches.
                SkuDetails sku = inventory.get(i);

                for (int j = 0; j < inventory.size(); j++) {
                    if (inventory.get(j).getSku().equals(key[i])) {
                        sku = inventory.get(j);
                        break;
                    }
                }

                tmp = sharedPreferences.getString(header[i], null);
                // Titles are cut before the first "(" unless it is the first character, e.g. "Pack
                // (App)" is stored as "Pack "; only values that differ from the stored ones are
                // written.
                if (tmp == null || !tmp.equals(sku.getTitle())) {
                    String ss = sku.getTitle();
                    int q = ss.indexOf("(");
                    if (q > 0)
                        ss = ss.substring(0, q);
                    editor.putString(header[i], ss);
                }
                tmp = sharedPreferences.getString(price[i], null);
                if (tmp == null || !tmp.equals(sku.getPrice())) {
                    editor.putString(price[i], sku.getPrice());
                }
            }
        }
        editor.apply();
    }

    /**
     * Returns {title, price} for slot i in key order; both are empty strings until setShopMargins
     * has stored them.
     */
    public static String[] getShopMargins(int i) {
        SharedPreferences sharedPreferences  = context.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        return new String[]{sharedPreferences.getString(header[i], ""),sharedPreferences.getString(price[i], "")};
    }
}
