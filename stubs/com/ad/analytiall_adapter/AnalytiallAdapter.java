// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ad.analytiall_adapter;

public class AnalytiallAdapter {
    public AnalytiallAdapter() {
    }
}
