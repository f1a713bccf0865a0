package com.pelmedex;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Loads the banner network picked after a failed or timed-out AdMob banner or a failed QQ banner,
 * in the same group; a type of -1 loads nothing and ends the chain.
 */
final class BannerFailover implements Runnable {
	private Activity activity;
	private ViewGroup group;
	private AdInstanceImpl.AdCallback callback;
	private int adType;

	BannerFailover(Activity activity, ViewGroup group, AdInstanceImpl.AdCallback callback, int adType) {
		this.activity = activity;
		this.group = group;
		this.callback = callback;
		this.adType = adType;
	}

	@Override
	public void run() {
		if(adType == AdInstanceImpl.QQ_ADTYPE) {
			AdInstanceImpl.addQQBannerView(activity, group, callback);
		}else if(adType == AdInstanceImpl.ADMOB_ADTYPE){
			AdInstanceImpl.addAdmobBannerView(activity, group, callback);
		}else if(adType == AdInstanceImpl.BAIDU_ADTYPE){
			AdInstanceImpl.addBaiduBannerView(activity, group, callback);
		}
	}
}
