/*
 * Hosts one BigChicken and one EggView per tap, placing each child by its own coordinates rather
 * than by FrameLayout gravity. A touch down adds an egg at the touch point, moves the chicken
 * there, restarts sound 3 and calls setOnDownEgg on the activity given through setActivity, which
 * must be set before the first touch.
 */
package com.pelmedex.chicken;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmedex.common.ARHelper;
import com.pelmedex.puzzle.SoundPlayer;

public class ChickenMainView extends FrameLayout {
	private Context context = null;
	private BigChicken chicken = null;
	private ChickenMainActivity activity = null;
	private boolean firstLayout = true;

	public ChickenMainView(Context context) {
		super(context);
		init(context);
	}

	public ChickenMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		ARHelper.checkPackageValidaty(this.context);
		chicken = new BigChicken(this.context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(chicken, lp);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int l = 0;
			int t = 0;
			if (child instanceof EggView) {
				EggView view = (EggView) child;
				// Eggs sit with their bottom-center at the touch point; a 40x50 egg tapped at
				// (200, 300) spans x 180 to 220 and y 250 to 300.
				l = view.touchX - w / 2;
				t = view.touchY - h;
			} else {
				// Any child that is not an EggView is cast to BigChicken, and only those two kinds
				// are ever added here.
				BigChicken chicken = (BigChicken) child;
				// Center the chicken in the view on the first layout
				if (firstLayout) {
					chicken.centerX = getMeasuredWidth() / 2;
					chicken.bottomY = (getMeasuredHeight() / 2 + h / 2);
					firstLayout = false;
				}
				l = chicken.centerX - w / 2;
				t = chicken.bottomY - h;
			}
			child.layout(l, t, l + w, t + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = super.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();
			EggView eggView = new EggView(context);
			eggView.touchX = (int) x;
			eggView.touchY = (int) y;
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Inserting before the last index keeps the chicken as the final child, so it is drawn
			// over every egg.
			addView(eggView, getChildCount() - 1, lp);

			x = event.getX();
			y = event.getY();
			chicken.startDownEgg();
			chicken.centerX = (int) x;
			chicken.bottomY = (int) y;
			// Stopping first makes the sound start over even if the previous tap's sound is still
			// playing.
			SoundPlayer.getInstance(context).stop(3);
			SoundPlayer.getInstance(context).playSound(3, 0);
			activity.setOnDownEgg();
		}
		return flag;
	}

	public void setActivity(ChickenMainActivity activity) {
		this.activity = activity;
	}

}
