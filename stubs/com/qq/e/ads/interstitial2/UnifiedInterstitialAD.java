// Stand-in for the Tencent ads SDK's interstitial 2.0: a received ad shows once, as a plain purple popup.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.AdStandIn;

public class UnifiedInterstitialAD {

    private final Activity activity;
    private final UnifiedInterstitialADListener listener;
    private final AdStandIn ad = new AdStandIn();

    /**
     * appId and posId go unused in this stub, while the SDK sends them to name the app and ad
     * placement.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loadAD() {
        ad.load(listener::onADReceive, listener::onNoAD);
    }

    public void show() {
        if (ad.popup(activity, "Interstitial 2.0", Color.rgb(106, 27, 154), listener::onADClosed)) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }
}
