// Stand-in for Google Mobile Ads' AdView: a banner placeholder showing "Ad" on a grey background.
// A request "loads" at once; nothing goes to the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final String TAG = "Ads";

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.DKGRAY);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * Only logs; the real AdView requests a banner over the network and reports the outcome to its
     * AdListener.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner loaded");
    }

    public void pause() {
        Log.i(TAG, "banner paused");
    }

    public void resume() {
        Log.i(TAG, "banner resumed");
    }

    public void destroy() {
        Log.i(TAG, "banner destroyed");
    }
}
