/*
 * Relays Baidu splash events to the callback and to analytics. It shares the splashFailover flag
 * with QQSplashListener. The first splash failure from either network starts the other network's
 * splash. A second failure ends with onAdFailed.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.analytics.events.EventTracker;
import com.baidu.mobads.SplashAdListener;

final class BaiduSplashListener implements SplashAdListener {
	private AdInstanceImpl.AdCallback callback;
	private Activity activity;
	private ViewGroup group;

	BaiduSplashListener(AdInstanceImpl.AdCallback callback, Activity activity, ViewGroup group) {
		this.callback = callback;
		this.activity = activity;
		this.group = group;
	}

	@Override
	public final void onAdPresent() {
		Log.i("AdInstanceImpl", "baidu splash onAdPresent");
		EventTracker.onEvent(this.activity, "splashPresent");
		this.callback.onAdShow();
	}

	@Override
	public final void onAdFailed(String reason) {
		Log.i("AdInstanceImpl", "baidu splash onAdFailed");
		EventTracker.onEvent(activity, "splashFailed");

		// Example: Baidu fails with the flag false, so it sets the flag and adds the QQ splash. If
		// QQ then fails, the flag is true and onAdFailed ends the chain.
		if (AdInstanceImpl.splashFailover) {
			this.callback.onAdFailed();
		} else {
			// Set before the QQ ad is added, so a QQ failure ends the chain rather than starting
			// Baidu again.
			AdInstanceImpl.splashFailover = true;
			AdInstanceImpl.addQQSplashAd(this.activity, this.group, this.callback);
		}

	}

	@Override
	public final void onAdDismissed() {
		Log.i("AdInstanceImpl", "baidu splash onAdDismissed");
		this.callback.onAdDismissed();
	}

	@Override
	public final void onAdClick() {
		Log.i("AdInstanceImpl", "baidu splash onAdClick");
		EventTracker.onEvent(activity, "splashClick");
		this.callback.onAdClicked();
	}
}
