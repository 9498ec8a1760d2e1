// Stand-in for the Tencent ads SDK's interstitial 1.0 listener.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceive();

    public abstract void onADClosed();
}
