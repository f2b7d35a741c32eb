// Stand-in for the ad SDK's interstitial listener, which no registry serves; see README.md.
package com.qq.e.o.ads.v2.ads.interstitial;

import com.qq.e.o.ads.v2.error.AdError;

public interface InterstitialADListener {

    void onADReceive();

    void onADExposure();

    void onADClicked();

    void onADClosed();

    void onSuccess(int errorCode);

    void onFailed(int errorCode, AdError error);
}
