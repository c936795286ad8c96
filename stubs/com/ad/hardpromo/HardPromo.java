// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.hardpromo;

public class HardPromo {
    public HardPromo() {
    }
}
