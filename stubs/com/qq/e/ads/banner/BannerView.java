// Stand-in for the Tencent ads SDK's banner 1.0: a received banner shows as a plain blue bar.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.AdStandIn;

public class BannerView extends FrameLayout {

    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        // The size, appId and posId are ignored; the SDK uses them to request the ad.
        super(activity);
    }

    /** The placeholder is not refreshed. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new AdStandIn().load(() -> {
            addView(AdStandIn.placeholder(getContext(), "Banner", Color.rgb(21, 101, 192)));
            listener.onADReceiv();
        }, listener::onNoAD);
    }
}
