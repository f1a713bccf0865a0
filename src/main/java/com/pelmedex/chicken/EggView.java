/*
 * Shows one egg that runs a chain of three animators, each ending in onAnimationEnd through this
 * same listener and told apart by identity. After 8000 ms the egg wobbles for 500 ms, then turns
 * into a broken egg with sound 4 and a 200 ms shake. It then becomes a half-size BigChicken that
 * slides left by the full screen width. When the slide ends, the view removes itself from its
 * parent and marks itself and the chick as removed. touchX and touchY are set by the parent and
 * read during its layout.
 */
package com.pelmedex.chicken;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelmedex.hens.R;
import com.pelmedex.puzzle.SoundPlayer;

public class EggView extends FrameLayout implements Animator.AnimatorListener {

	private Context context = null;
	private ImageView eggImage = null;
	private ObjectAnimator wobbleAnimator;
	private ObjectAnimator breakAnimator;
	private ObjectAnimator slideAnimator;
	int touchX;
	int touchY;
	private boolean removed = false;
	private BigChicken chicken;

	public EggView(Context context) {
		super(context);
		init(context);
	}

	public EggView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		eggImage = new ImageView(this.context);
		eggImage.setImageResource(R.drawable.egg);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(eggImage, lp);
		// The rotation keyframes swing to -30 and 30 degrees twice and settle at 0.
		wobbleAnimator = ObjectAnimator.ofFloat(this, "rotation", -30, 30, 0,
				-30, 30, 0);
		wobbleAnimator.setStartDelay(8000);
		wobbleAnimator.setDuration(500);
		wobbleAnimator.start();
		wobbleAnimator.addListener(this);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Each animator's end starts the next stage, so the stages always run in the same order.
		if (wobbleAnimator == animation) {
			eggImage.setImageResource(R.drawable.egg_broke);
			SoundPlayer.getInstance(context).playSound(4, 0);
			breakAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, -30,
					30, 0);
			breakAnimator.setStartDelay(200);
			breakAnimator.setDuration(200);
			breakAnimator.start();
			breakAnimator.addListener(this);
			return;
		} else if (breakAnimator == animation) {
			// Replace the broken egg with a small chick that runs off screen
			chicken = new BigChicken(context);
			chicken.type = 2;
			chicken.setScaleX(0.5f);
			chicken.setScaleY(0.5f);
			// Dropping the egg image leaves the chick as the only child.
			removeAllViews();
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(chicken, lp);
			chicken.interval = 1000;
			chicken.openMouse();
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Slide time is 10 ms per dp of screen width; a 1080 px screen at density 3 is 360 dp,
			// giving 3600 ms, so the speed is about the same at any density.
			int dpWidth = (int) (metrics.widthPixels / metrics.density);
			int duration=10 * dpWidth;

			// Moving left by the full width in pixels carries the chick past the left edge.
			slideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, -metrics.widthPixels);
			slideAnimator.setStartDelay(100);
			slideAnimator.setDuration(duration);
			slideAnimator.start();
			slideAnimator.addListener(this);
		}else{
			// The slide end is the last stage: the view detaches itself from ChickenMainView and
			// flags the chick as removed.
			if(slideAnimator == animation){
				((ViewGroup)(getParent())).removeView(this);
				removed  =true;
				chicken.removed = true;
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
