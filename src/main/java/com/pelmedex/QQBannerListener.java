/*
 * Reports QQ banner events and hands a missing ad on to the next banner network. On no ad, it
 * posts that network's banner 2 seconds later and tells the callback at once. Unlike the AdMob
 * banner listener, it does not check bannerTimedOut.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.analytics.events.EventTracker;
import com.qq.e.ads.banner.AbstractBannerADListener;

final class QQBannerListener extends AbstractBannerADListener {
	final Activity activity;
	final ViewGroup group;
	final AdInstanceImpl.AdCallback callback;

	QQBannerListener(Activity activity, ViewGroup group, AdInstanceImpl.AdCallback callback) {
		this.activity = activity;
		this.group = group;
		this.callback = callback;
	}

	@Override
    public final void onADReceiv() {
		EventTracker.onEvent(activity, "QQADShow");
		callback.onAdShow();

		Log.i("AdInstanceImpl", "ONBannerReceive");
	}

	@Override
	public final void onNoAD(int errorCode) {
		EventTracker.onEvent(activity, "QQNoAD");
		Log.i("AdInstanceImpl", "BannerNoAD，eCode=" + errorCode);
		int adType = AdInstanceImpl.getBannerAdType(activity, true);
		// The 2 s delay runs on the decor view's handler, so the failover runs on the main thread
		// after this callback returns.
		activity.getWindow().getDecorView().postDelayed(new BannerFailover(activity, group, callback, adType), 2000);

		// Reported before the failover runs, so the callback learns of the failure even if a later
		// banner loads.
		callback.onAdFailed();
	}
}
