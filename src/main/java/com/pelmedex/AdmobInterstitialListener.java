/*
 * Handles events for the shared AdInstanceImpl.admobInterstitial. showOnLoad marks a load that
 * should appear as soon as it arrives. For such a load, a failure passes to another network; for a
 * preload, a failure only drops the ad. Each close starts a new preload, so an ad is usually ready
 * for the next request.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;

import com.analytics.events.EventTracker;
import com.google.android.gms.ads.AdListener;

final class AdmobInterstitialListener extends AdListener {
	private Activity activity;
	private boolean showOnLoad;
	private AdInstanceImpl.AdCallback callback;

	AdmobInterstitialListener(Activity activity, boolean showOnLoad, AdInstanceImpl.AdCallback callback) {
		this.activity = activity;
		this.showOnLoad = showOnLoad;
		this.callback = callback;
	}

	@Override
	public final void onAdLoaded() {
		if (this.showOnLoad) {
			// Reads the static field, so it shows whatever interstitial that field holds when the
			// load arrives.
			AdInstanceImpl.admobInterstitial.show();
		}

	}

	@Override
	public final void onAdOpened() {
		super.onAdOpened();
		Log.d("AdInstanceImpl", "admob onAdOpened");
		EventTracker.onEvent(activity, "admobIntShow");
	}

	@Override
	public final void onAdLeftApplication() {
		EventTracker.onEvent(activity, "admobIntClick");
	}

	@Override
	public final void onAdClosed() {
		// Passing false makes the reload a preload: it will neither show itself nor fail over.
		AdInstanceImpl.loadAdmobIntAd(activity, callback, false);
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		Log.d("AdInstanceImpl", "admob onAdFailedToLoad :"+errorCode);
		EventTracker.onEvent(activity, "admobIntFailed");
		if (this.showOnLoad) {
			AdInstanceImpl.showFailoverInterstitialAd(activity, callback);
		} else {
			// Drops a failed preload so showAdmobIntAd loads a fresh one with display forced.
			AdInstanceImpl.admobInterstitial = null;
		}

	}
}
