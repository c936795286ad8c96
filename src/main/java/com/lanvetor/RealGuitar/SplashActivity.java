/*
 * Runs once at launch and only routes the app onward. It registers the three in-app keys from
 * ShareStore with the Store singleton, preloads the sample set of the skin saved in
 * ShareBasicInformation, and then hands over to MainActivity.
 */
package com.lanvetor.RealGuitar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvetor.RealGuitar.folderMain.ShareBasicInformation;
import com.lanvetor.RealGuitar.folderMain.TreatmentAcoustic;
import com.lanvetor.RealGuitar.folderMain.TreatmentBanjo;
import com.lanvetor.RealGuitar.folderMain.TreatmentElectric;
import com.lanvetor.RealGuitar.folderMain.TreatmentG12str;
import com.lanvetor.RealGuitar.folderStore.ShareStore;
import com.lanvetor.RealGuitar.folderStore.Store;

import java.util.Arrays;

/**
 * The launcher: sets up the store and the current guitar's sounds, then opens MainActivity.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The new instance is not kept, so this line matters only for what the ShareStore
        // constructor does with this context.
        new ShareStore(this);
        Store.getInstance().setPublicKeyAndInAppKeys("YOUR_BASE64_PUBLIC_KEY",
                Arrays.asList(ShareStore.tunerMetronome, ShareStore.selectGuitar, ShareStore.fullP));

        // Skins 0 to 3 each preload their own treatment's sounds. Any other value preloads
        // nothing, and MainActivity still opens.
        switch (ShareBasicInformation.getTekSkin(this)) {
            case 0:
                // The application context is passed, not this activity, because this activity
                // finishes a few lines below.
                TreatmentAcoustic.getInstance().fillingSp(getApplicationContext());
                break;
            case 1:
                TreatmentElectric.getInstance().fillingSp(getApplicationContext());
                break;
            case 2:
                TreatmentG12str.getInstance().fillingSp(getApplicationContext());
                break;
            case 3:
                TreatmentBanjo.getInstance().fillingSp(getApplicationContext());
                break;
        }

        startActivity(new Intent(this, MainActivity.class));
        // Finishing here keeps the splash off the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }
}
