package com.pelmedex.puzzle;

import com.pelmedex.AdInstanceImpl.AdCallback;

/**
 * The splash ad's end, dismissed or failed, moves on to the main screen.
 */
class SplashAdCallback implements AdCallback {
	private RSplashActivity activity;

	SplashAdCallback(RSplashActivity activity) {
		this.activity = activity;
	}

	public void onAdShow() {
	}

	public void onAdFailed() {
		activity.tryEnterMain();
	}

	public void onAdClicked() {
	}

	public void onAdDismissed() {
		activity.tryEnterMain();
	}
}
