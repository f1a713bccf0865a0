// Stand-in for the Tencent ad SDK's AbstractBannerADListener.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public void onADReceiv() {
    }

    public void onNoAD(int errorCode) {
    }
}
