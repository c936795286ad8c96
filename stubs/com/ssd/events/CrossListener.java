// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.events;

public interface CrossListener {
    void onClicked();
}
