// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.events;

public interface InterstitialListener {
    void onInterstitialReady();

    void onInterstitialShown();

    void onInterstitialClosed();

    void onCommercialInterstitialReady();
}
