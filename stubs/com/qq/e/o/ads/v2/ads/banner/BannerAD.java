// Stand-in for the ad SDK's banner, which no registry serves; see README.md. It serves no ad:
// loadAD adds a plain "AD" placeholder to the container and reports success; destroy removes it.
package com.qq.e.o.ads.v2.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAD {

    private final Activity activity;
    private final ViewGroup container;
    private final BannerADListener listener;
    private TextView placeholder;

    public BannerAD(Activity activity, int refreshSeconds, ViewGroup container, BannerADListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    public void loadAD() {
        placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(0, 24, 0, 24);
        container.addView(placeholder);
        listener.onSuccess(0);
        listener.onADPresent();
    }

    public void destroy() {
        container.removeView(placeholder);
    }
}
