/*
 * Stores two integer settings in the app's private SharedPreferences file, the selected chord
 * number that the instrument handlers read on every string tap and a skin index, writing each
 * through apply() so getters see the new value at once while the disk write happens in the
 * background.
 */
package com.lanvetor.RealGuitar.folderMain;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareBasicInformation {
    private static String NameShared = "SharikBasicInf";
    private static String chordNum = "chordNum";
    private static String tekSkin="tekSkin";


    public static void setChordNum (Context cnt, int num){
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(chordNum, num);
        edit.apply();
}

    public static int getChordNum (Context cnt){
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        // Returns -1 when nothing was saved, which the players handle as the mode where the touch
        // x position picks the fret.
        return sp.getInt(chordNum, -1);
    }


    public static void setTekSkin (Context cnt, int num){
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(tekSkin, num);
        edit.apply();
    }

    public static int getTekSkin (Context cnt){
        SharedPreferences sp = cnt.getSharedPreferences(NameShared, Context.MODE_PRIVATE);
        // An unsaved skin reads as 0, unlike the chord default.
        return sp.getInt(tekSkin, 0);
    }



}
