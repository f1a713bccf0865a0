/*
 * Drives one Baidu interstitial through its life: it is shown as soon as it loads, and its
 * display, click and dismissal go to analytics and the AdCallback. A load failure hands the
 * request, with the same callback, to AdInstanceImpl.showFailoverInterstitialAd. The listener
 * holds its own ad so that it can show and destroy it.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;

import com.analytics.events.EventTracker;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

/**
 * Baidu interstitial listener. The ad is shown from onAdReady, and a click or a close destroys it
 * before the callback is told.
 */
final class BaiduInterstitialListener implements InterstitialAdListener {
	private Activity activity;
	private InterstitialAd ad;
	private AdInstanceImpl.AdCallback callback;

	BaiduInterstitialListener(Activity activity, InterstitialAd ad, AdInstanceImpl.AdCallback callback) {
		this.activity = activity;
		this.ad = ad;
		this.callback = callback;
	}

	@Override
	public final void onAdReady() {
		Log.i("AdInstanceImpl", "baidu intialad onAdReady");
		// Each successful load here ends in a display, so this path keeps no preloaded ad.
		this.ad.showAd(this.activity);
	}

	@Override
	public final void onAdPresent() {
		Log.i("AdInstanceImpl", "baidu intialad onAdPresent");
		EventTracker.onEvent(activity, "baiduIntShow");
		this.callback.onAdShow();
	}

	@Override
	public final void onAdFailed(String reason) {
		Log.i("AdInstanceImpl", "baidu intialad onAdFailed");
		EventTracker.onEvent(activity, "baiduIntFailed");

		// This listener sends no onAdFailed; the request passes to the failover network with the
		// same callback.
		AdInstanceImpl.showFailoverInterstitialAd(activity, callback);
	}

	@Override
	public final void onAdDismissed() {
		Log.i("AdInstanceImpl", "baidu intialad onAdDismissed");
		this.ad.destroy();
		this.callback.onAdDismissed();
	}

	@Override
	public final void onAdClick(InterstitialAd clickedAd) {
		Log.i("AdInstanceImpl", "baidu intialad onAdClick");
		EventTracker.onEvent(activity, "baiduIntClick");
		this.ad.destroy();
		this.callback.onAdClicked();
	}
}
