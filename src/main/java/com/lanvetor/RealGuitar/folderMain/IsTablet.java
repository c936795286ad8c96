package com.lanvetor.RealGuitar.folderMain;

import android.content.Context;

public class IsTablet {

    /**
     * A tablet is a screen whose smallest width is 600 dp or more.
     */
    public static boolean isTablet(Context cnt) {
        return cnt.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
