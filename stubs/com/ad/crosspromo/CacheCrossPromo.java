// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.crosspromo;

public class CacheCrossPromo {
    public CacheCrossPromo() {
    }
}
