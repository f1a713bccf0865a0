package com.pelmedex.puzzle;

import android.view.View;

/**
 * A tile click on MainActivity's home opens that tile's puzzle.
 */
class ItemClickListener implements View.OnClickListener {
	private MainActivity activity;

	ItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		MainActivity.openPuzzle(activity, view);
	}
}
