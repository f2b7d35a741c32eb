// Stand-in for the ad SDK's banner listener, which no registry serves; see README.md.
package com.qq.e.o.ads.v2.ads.banner;

import com.qq.e.o.ads.v2.error.AdError;

public interface BannerADListener {

    void onSuccess(int errorCode);

    void onFailed(int errorCode, AdError error);

    void onADPresent();

    void onADClose();

    void onADClicked();
}
