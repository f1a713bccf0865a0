package com.pelmedex.chicken;

import android.content.Context;
import android.widget.ImageView;

import com.pelmedex.hens.R;

/**
 * The hen, or with type 2 the chick an egg hatches into. Its parent places it by its bottom centre
 * (centerX, bottomY).
 */
public class BigChicken extends ImageView {
	int centerX;
	int bottomY;
	int type;
	// ms between the mouth frames of openMouse.
	int interval = 500;
	// Set once the chick has run off; ends the mouth animation.
	boolean removed = false;
	private boolean mouthOpen = false;

	public BigChicken(Context context) {
		super(context);
		setImageResource(R.drawable.hen);
	}

	private int frame(boolean open) {
		if (type == 2)
			return open ? R.drawable.chick_open : R.drawable.chick;
		return open ? R.drawable.hen_laying : R.drawable.hen;
	}

	/**
	 * Shows the laying frame for 300 ms.
	 */
	public void startDownEgg() {
		setImageResource(frame(true));
		removeCallbacks(closeMouth);
		postDelayed(closeMouth, 300);
	}

	private final Runnable closeMouth = new Runnable() {
		@Override
		public void run() {
			setImageResource(frame(false));
		}
	};

	/**
	 * Opens and closes the mouth every interval ms until removed.
	 */
	public void openMouse() {
		if (removed)
			return;
		setImageResource(frame(mouthOpen));
		mouthOpen = !mouthOpen;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				openMouse();
			}
		}, interval);
	}
}
