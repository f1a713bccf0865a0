package com.pelmedex;

/**
 * What an ad request reports back to its caller.
 */
public interface AdInstanceImpl$AdCallback {
    void onAdShow();

    void onAdFailed();

    void onAdClicked();

    void onAdDismissed();
}
