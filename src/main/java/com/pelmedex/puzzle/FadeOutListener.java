package com.pelmedex.puzzle;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * At the end of the puzzle's fade, home replaces the puzzle view and shows the score again.
 */
class FadeOutListener implements Animation.AnimationListener {
	private MainActivity activity;

	FadeOutListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		ViewGroup content = (ViewGroup) activity.puzzleMainView.getParent();
		content.removeView(activity.puzzleMainView);
		content.addView(activity.homeContainer, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activity.homeShowing = true;
		activity.scoreView.setText(String.valueOf(MainActivity.getScore(activity)));
	}
}
