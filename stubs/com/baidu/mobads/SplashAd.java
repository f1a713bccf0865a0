// Stand-in for the Baidu ad SDK's SplashAd: no ad network is reachable, so it answers no ad.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAd {
    public SplashAd(Context context, ViewGroup group, SplashAdListener listener, String placeId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no ad"));
    }

    public static void setAppSid(Context context, String sid) {
    }
}
