// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.vungle;

public class Vungle {
    public Vungle() {
    }
}
