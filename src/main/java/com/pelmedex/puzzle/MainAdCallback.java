package com.pelmedex.puzzle;

import com.pelmedex.AdInstanceImpl.AdCallback;

/**
 * MainActivity's ad callback; nothing on MainActivity waits on its ads.
 */
class MainAdCallback implements AdCallback {
	MainAdCallback(MainActivity activity) {
	}

	public void onAdShow() {
	}

	public void onAdFailed() {
	}

	public void onAdClicked() {
	}

	public void onAdDismissed() {
	}
}
