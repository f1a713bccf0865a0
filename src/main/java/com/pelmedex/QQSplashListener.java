/*
 * Relays QQ splash events to the callback and to analytics, mirroring BaiduSplashListener. The two
 * share the splashFailover flag. The first splash failure from either network starts the other
 * network's splash. A second failure ends with onAdFailed. Countdown ticks are only logged.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.analytics.events.EventTracker;
import com.qq.e.ads.splash.SplashADListener;

final class QQSplashListener implements SplashADListener {
	private Activity activity;
	private AdInstanceImpl.AdCallback callback;
	private ViewGroup group;

	QQSplashListener(Activity activity, AdInstanceImpl.AdCallback callback, ViewGroup group) {
		this.activity = activity;
		this.callback = callback;
		this.group = group;
	}

	@Override
	public final void onADPresent() {
		Log.i("AdInstanceImpl", "qq SplashADPresent");
		EventTracker.onEvent(this.activity, "QQSplashAdShow");
		this.callback.onAdShow();
	}

	@Override
	public final void onADClicked() {
		Log.i("AdInstanceImpl", "qq SplashADClicked");
		EventTracker.onEvent(activity, "QQSplashAdClick");
		this.callback.onAdClicked();
	}

	@Override
	public final void onADDismissed() {
		Log.i("AdInstanceImpl", "qq SplashADDismissed");
		this.callback.onAdDismissed();
	}

	@Override
	public final void onNoAD(int errorCode) {
		Log.i("AdInstanceImpl", "qq LoadSplashADFail, eCode=" + errorCode);
		EventTracker.onEvent(activity, "QQSplashAdFailed");

		// Example: QQ fails with the flag false, so it sets the flag and adds the Baidu splash. If
		// Baidu then fails, the flag is true and onAdFailed follows.
		if (AdInstanceImpl.splashFailover) {
			this.callback.onAdFailed();
		} else {
			// Set before the Baidu ad is added, so a Baidu failure ends the chain rather than
			// starting QQ again.
			AdInstanceImpl.splashFailover = true;
			AdInstanceImpl.addBaiduSplashAd(this.activity, this.group, this.callback);
		}

	}

	@Override
	public final void onADTick(long millisUntilFinished) {
		// The remaining countdown is only logged; nothing here depends on it.
		Log.i("AdInstanceImpl", "SplashADTick " + millisUntilFinished + "ms");
	}
}
