package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (see MobileAds): loads as a blank ad, and show()
 * closes it at once through the listener.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        System.out.println("ads: interstitial requested");
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes at once here, calling onAdClosed; the library's ad stays on screen until the user
     * closes it.
     */
    public void show() {
        loaded = false;
        System.out.println("ads: interstitial shown and closed");
        if (listener != null)
            listener.onAdClosed();
    }
}
