/*
 * Relays Baidu banner events to analytics and to the AdCallback, and on a failure fills the same
 * group with another network. onAdFailed picks the next banner type through
 * AdInstanceImpl.getBannerAdType and posts a Failover runnable on the activity's decor view.
 * Failover then adds that network's banner 2 seconds later. The fields are package-visible so that
 * Failover can read the activity, group and callback from its owner.
 */
package com.pelmedex;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.analytics.events.EventTracker;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import org.json.JSONObject;

/**
 * Baidu banner listener. It forwards show, click and failure to the callback and fails over after
 * 2 seconds.
 */
final class BaiduBannerListener implements AdViewListener {
	final Activity activity;
	final AdInstanceImpl.AdCallback callback;
	final ViewGroup group;

	BaiduBannerListener(Activity activity, AdInstanceImpl.AdCallback callback, ViewGroup group) {
		this.activity = activity;
		this.callback = callback;
		this.group = group;
	}

	@Override
	public final void onAdSwitch() {
	}

	@Override
	public final void onAdShow(JSONObject info) {
		Log.i("AdInstanceImpl", "baidu banner show");
		EventTracker.onEvent(activity, "baiduAdShow");

		this.callback.onAdShow();
	}

	@Override
	public final void onAdReady(AdView adView) {
	}

	@Override
	public final void onAdFailed(String reason) {
		Log.i("AdInstanceImpl", "baidu banner failed");
		EventTracker.onEvent(activity, "baiduAdFailed");

		// The type is picked now, while last_banner_type still names Baidu, not when the delayed
		// runnable runs.
		int adType = AdInstanceImpl.getBannerAdType(activity, true);
		// postDelayed on the decor view runs the Failover on the UI thread 2000 ms after the
		// failure.
		activity.getWindow().getDecorView().postDelayed(new Failover(this, adType), 2000);

		// The callback hears of the failure at once, before the replacement banner is even
		// requested, so a caller may see onAdFailed and later onAdShow for the same group.
		this.callback.onAdFailed();
	}

	@Override
	public final void onAdClick(JSONObject info) {
		EventTracker.onEvent(activity, "baiduAdClick");
		this.callback.onAdClicked();
	}

	@Override
	public final void onAdClose(JSONObject info) {
	}

	static class Failover implements Runnable {
		private BaiduBannerListener owner;
		private int adType;

		Failover(BaiduBannerListener owner, int adType) {
			this.owner = owner;
			this.adType = adType;
		}

		@Override
		public void run() {
			if(adType == AdInstanceImpl.QQ_ADTYPE) {
				AdInstanceImpl.addQQBannerView(owner.activity, owner.group, owner.callback);
			}else if(adType == AdInstanceImpl.ADMOB_ADTYPE){
				AdInstanceImpl.addAdmobBannerView(owner.activity, owner.group, owner.callback);
			}else{
				// Unlike BannerFailover, any type other than QQ or AdMob, -1 included, adds a
				// Baidu banner again.
				AdInstanceImpl.addBaiduBannerView(owner.activity, owner.group, owner.callback);
			}
		}
	}
}
