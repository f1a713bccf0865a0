// Stand-in for the Tencent ad SDK's SplashADListener.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onADClicked();

    void onADDismissed();

    void onNoAD(int errorCode);

    void onADTick(long millisUntilFinished);
}
