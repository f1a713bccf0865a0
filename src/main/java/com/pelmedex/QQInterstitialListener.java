/*
 * Shows a QQ interstitial the moment it arrives and reports display, click and failure to
 * analytics. On a missing ad it hands the request, with the same callback, to
 * AdInstanceImpl.showFailoverInterstitialAd.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;

import com.analytics.events.EventTracker;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;

/**
 * QQ interstitial listener; the ad is shown as soon as it is received.
 */
final class QQInterstitialListener extends AbstractInterstitialADListener {
	private Activity activity;
	private AdInstanceImpl.AdCallback callback;
	private InterstitialAD interstitialAd;

	QQInterstitialListener(Activity activity, AdInstanceImpl.AdCallback callback, InterstitialAD interstitialAd) {
		this.activity = activity;
		this.callback = callback;
		this.interstitialAd = interstitialAd;
	}

	@Override
	public final void onADReceive() {
		EventTracker.onEvent(activity, "QQADShowInt");
		Log.i("AdInstanceImpl", "showQQInterstitialAd onADReceive:");
		// show is asked for before the callback's onAdShow.
		interstitialAd.show();
		callback.onAdShow();
	}

	@Override
	public final void onADClicked() {
		EventTracker.onEvent(activity, "QQADClickInt");
		Log.i("AdInstanceImpl", "showQQInterstitialAd QQADClickInt:");
	}

	@Override
	public final void onNoAD(int errorCode) {
		Log.i("AdInstanceImpl", "qq LoadInterstitialAd Fail:" + errorCode);
		EventTracker.onEvent(activity, "QQNoADInt");

		AdInstanceImpl.showFailoverInterstitialAd(activity, callback);
	}
}
