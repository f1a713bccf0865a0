// Stand-in for the Tencent ad SDK's AbstractInterstitialADListener.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public void onADReceive() {
    }

    public void onADClicked() {
    }

    public void onNoAD(int errorCode) {
    }
}
