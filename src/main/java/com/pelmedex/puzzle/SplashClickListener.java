package com.pelmedex.puzzle;

import android.view.View;

/**
 * A click on the splash ad's container moves on to the main screen.
 */
class SplashClickListener implements View.OnClickListener {
	private RSplashActivity activity;

	SplashClickListener(RSplashActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		activity.tryEnterMain();
	}
}
