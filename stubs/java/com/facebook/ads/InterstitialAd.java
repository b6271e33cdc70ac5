// Stand-in for the ad network's SDK (com.facebook.ads): the network is not rebuilt, no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad for one placement. loadAd always reports an error to the listener, so
 * isAdLoaded stays false and show is never reached.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
