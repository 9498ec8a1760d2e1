// Stand-in for the Tencent ads SDK's banner 2.0: a received banner shows as a plain green bar.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.AdStandIn;

public class UnifiedBannerView extends FrameLayout {

    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        // appId and posId are ignored; the SDK uses them to request the ad.
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        new AdStandIn().load(() -> {
            addView(AdStandIn.placeholder(getContext(), "Banner 2.0", Color.rgb(46, 125, 50)));
            listener.onADReceive();
            listener.onADExposure();
        }, listener::onNoAD);
    }
}
