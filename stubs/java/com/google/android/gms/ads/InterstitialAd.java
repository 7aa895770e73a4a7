// Stand-in for Google Mobile Ads' InterstitialAd: loadAd "loads" at once; show() shows the loaded
// ad once (only logged, nothing is drawn) and then it counts as not loaded. No network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "Ads";
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(TAG, "interstitial loaded");
        if (adListener != null) {
            // onAdLoaded runs inside loadAd, before it returns, whereas the library calls it
            // later, once an ad has arrived.
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i(TAG, "interstitial not loaded, not shown");
            return;
        }
        loaded = false;
        Log.i(TAG, "interstitial shown");
        // Nothing is drawn, so the ad opens and closes at once.
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
