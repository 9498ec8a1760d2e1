// Stand-in for the Tencent ads SDK's interstitial 1.0: a received ad shows once, as a plain orange popup.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.AdStandIn;

public class InterstitialAD {

    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private boolean received;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdStandIn.load(() -> {
            received = true;
            listener.onADReceive();
        }, listener::onNoAD);
    }

    public void showAsPopupWindow() {
        if (received) {
            received = false;
            AdStandIn.popup(activity, "Interstitial", Color.rgb(230, 81, 0), listener::onADClosed);
        }
    }
}
