// Stand-in for the Baidu ad SDK's banner AdView: an empty view; no ad network is reachable, so it answers no ad.
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, String placeId) {
        super(context);
    }

    public static void setAppSid(Context context, String sid) {
    }

    public void setListener(AdViewListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed("no ad"));
    }
}
