package com.pelmedex;

class AdInstanceImpl$1$1 implements Runnable {
	private AdInstanceImpl$1 owner;
	private int adType;

	AdInstanceImpl$1$1(AdInstanceImpl$1 owner, int adType) {
		this.owner = owner;
		this.adType = adType;
	}

	@Override
    public void run() {
		if(adType == AdInstanceImpl.QQ_ADTYPE) {
			AdInstanceImpl.addQQBannerView(owner.activity, owner.group, owner.callback);
		}else if(adType == AdInstanceImpl.ADMOB_ADTYPE){
			AdInstanceImpl.addAdmobBannerView(owner.activity, owner.group, owner.callback);
		}else if(adType == AdInstanceImpl.BAIDU_ADTYPE){
			AdInstanceImpl.addBaiduBannerView(owner.activity, owner.group, owner.callback);
		}
	}

}
