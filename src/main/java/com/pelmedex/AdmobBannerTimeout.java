/*
 * Runs after a delay and checks whether the AdMob banner has loaded or failed yet. If neither has
 * happened, it starts the failover banner at once instead of waiting.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

final class AdmobBannerTimeout implements Runnable {
	private AdInstanceImpl.AdCallback callback;
	private Activity activity;
	private ViewGroup group;

	AdmobBannerTimeout(Activity activity, ViewGroup group, AdInstanceImpl.AdCallback callback) {
		this.activity = activity;
		this.group = group;
		this.callback = callback;
	}

	@Override
	public final void run() {
		if (!AdInstanceImpl.admobBannerLoaded) {
			// Set before the failover so that a late onAdFailedToLoad sees it and posts no second
			// failover.
			AdInstanceImpl.bannerTimedOut = true;
			Log.d("AdInstanceImpl", "admob Banner timeout load QQ Banner");
			int adType = AdInstanceImpl.getBannerAdType(this.activity, true);
			new BannerFailover(this.activity, this.group, this.callback, adType).run();

		}
	}

}
