// Stand-in for the ad SDK's interstitial, which no registry serves; see README.md. It shows
// nothing: it only reports a load and a close to its listener.
package com.qq.e.o.ads.v2.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {

    private Activity activity;
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, InterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        listener.onSuccess(0);
        listener.onADReceive();
    }

    public void closeAD() {
        listener.onADClosed();
    }

    public void destroy() {
        activity = null;
        listener = null;
    }
}
