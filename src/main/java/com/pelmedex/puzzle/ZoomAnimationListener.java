/*
 * Swaps the home container for the puzzle view once a tile's zoom animation finishes, giving the
 * puzzle view the whole parent and the tile index captured at construction. It reads and writes
 * fields of the given MainActivity, ending with homeShowing set to false.
 */
package com.pelmedex.puzzle;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * At the end of a tile's zoom, the puzzle view replaces home and deals that tile's puzzle.
 */
class ZoomAnimationListener implements Animation.AnimationListener {
	private MainActivity activity;
	private int index;

	ZoomAnimationListener(MainActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		ViewGroup content = (ViewGroup) activity.homeContainer.getParent();
		content.removeView(activity.homeContainer);
		content.addView(activity.puzzleMainView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activity.puzzleMainView.setPuzzleIndex(index);
		activity.homeShowing = false;
	}
}
