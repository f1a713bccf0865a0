/*
 * Reports AdMob banner events to analytics and hands a failed banner on to the next network.
 * onAdLoaded and onAdFailedToLoad both set the shared admobBannerLoaded flag, which
 * AdmobBannerTimeout reads. That flag stops the timeout from starting a failover of its own.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.analytics.events.EventTracker;
import com.google.android.gms.ads.AdListener;

final class AdmobBannerListener extends AdListener {
	final Activity activity;
	final ViewGroup group;
	final AdInstanceImpl.AdCallback callback;

	AdmobBannerListener(Activity activity, ViewGroup group, AdInstanceImpl.AdCallback callback) {
		this.activity = activity;
		this.group = group;
		this.callback = callback;
	}

	@Override
	public final void onAdOpened() {
		EventTracker.onEvent(activity, "AdmobClick");
	}

	@Override
	public final void onAdLoaded() {
		AdInstanceImpl.admobBannerLoaded = true;
		Log.d("AdInstanceImpl", "AdmobBannerView show");
		EventTracker.onEvent(activity, "AdmobShow");
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		Log.d("AdInstanceImpl", "AdmobBannerView failed:"+errorCode);
		EventTracker.onEvent(activity, "AdmobFailed");

		// The type picked here goes to BannerFailover; a type matching none of its three networks
		// loads nothing.
		int adType = AdInstanceImpl.getBannerAdType(activity, true);
		// Once bannerTimedOut is set, AdmobBannerTimeout has already run a failover, so posting
		// another would load a second banner.
		if(!AdInstanceImpl.bannerTimedOut) {
			activity.getWindow().getDecorView().postDelayed(new BannerFailover(activity, group, callback, adType), 2000);
		}
		// Set even on failure, so a timeout that runs later skips its own failover.
		AdInstanceImpl.admobBannerLoaded = true;
	}
}
