// Stand-in for the Tencent ads SDK's interstitial 1.0: a received ad shows once, as a plain orange popup.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.AdStandIn;

public class InterstitialAD {

    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private final AdStandIn ad = new AdStandIn();

    /**
     * appId and posId are ignored here, while the SDK uses them to name the app and ad placement
     * it loads for.
     */
    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        ad.load(listener::onADReceive, listener::onNoAD);
    }

    public void showAsPopupWindow() {
        ad.popup(activity, "Interstitial", Color.rgb(230, 81, 0), listener::onADClosed);
    }
}
