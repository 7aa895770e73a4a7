// Stand-in for Google Mobile Ads' NativeExpressAdView: a list-row ad placeholder showing "Ad" on a
// grey background. A request "loads" at once and tells the listener; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class NativeExpressAdView extends TextView {
    private static final String TAG = "Ads";
    private AdListener adListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(TAG, "native ad loaded");
        if (adListener != null) {
            // The listener hears onAdLoaded before loadAd returns, whereas the library loads
            // asynchronously and may call onAdFailedToLoad instead.
            adListener.onAdLoaded();
        }
    }
}
