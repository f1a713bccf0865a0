/*
 * Shows a home screen of six tiles with a running score, and swaps it for a puzzle view when a
 * tile is tapped. Each tile's tag holds its index; the click listener inflates the puzzle view,
 * zooms the tapped tile and shrinks the rest, then on animation end replaces the home view and
 * passes the index to the puzzle. Back from the puzzle fades it out and restores the home view
 * with a refreshed score, while atHome tracks which view is shown. Resume and pause unmute or mute
 * sound effects, resume or pause the shared music, and set the paused flag the ad runnable checks.
 */
package com.pelmedex.puzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.common.ADBaseActivity;
import com.pelmedex.common.ARHelper;
import com.pelmedex.hens.R;

public class PuzzleMainActivity extends ADBaseActivity {

	PuzzleMainView puzzleView;

	FrameLayout homeView;

	ImageView[] tiles = new ImageView[6];

	TextView scoreView;

	boolean atHome = true;

	boolean paused = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is fixed from the isTablet boolean resource: landscape when true, portrait
		// otherwise.
		if (isTablet(mContext)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Log.d("PuzzleMainActivity", "onCreate");

		ARHelper.checkPackageValidaty(mContext);

		ViewGroup.LayoutParams mainLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		homeView = (FrameLayout) mLayoutInflater.inflate(R.layout.puzzle_home,
				null);
		mContentMainView.addView(homeView, mainLayoutParams);

		tiles[0] = (ImageView) findViewById(R.id.src1);
		tiles[1] = (ImageView) findViewById(R.id.src2);
		tiles[2] = (ImageView) findViewById(R.id.src3);
		tiles[3] = (ImageView) findViewById(R.id.src4);
		tiles[4] = (ImageView) findViewById(R.id.src5);
		tiles[5] = (ImageView) findViewById(R.id.src6);
		tiles[0].setOnClickListener(tileClickListener);
		// The tags carry the tile index that onClick reads back to choose the pivot, the shrink
		// offsets and the puzzle number.
		tiles[0].setTag(0);
		tiles[1].setOnClickListener(tileClickListener);
		tiles[1].setTag(1);
		tiles[2].setOnClickListener(tileClickListener);
		tiles[2].setTag(2);
		tiles[3].setOnClickListener(tileClickListener);
		tiles[3].setTag(3);
		tiles[4].setOnClickListener(tileClickListener);
		tiles[4].setTag(4);
		tiles[5].setOnClickListener(tileClickListener);
		tiles[5].setTag(5);

		scoreView = (TextView) findViewById(R.id.score);
		// Each creation adds 1 to the stored score, so the first launch shows 1.
		scoreView.setText(String.valueOf(addScore(mContext, 1)));

		mPromptLayout = (FrameLayout) findViewById(R.id.promote);
		SoundPlayer.getInstance(mContext);
		BackgroundMusic.getInstance(mContext).playBackgroundMusic("music.mp3",
				true);
	}

	@Override
	public void onBackPressed() {
		if (atHome) {
			super.onBackPressed();
		} else {
			// Fades the puzzle view out over 500 ms; the view swap and the atHome reset wait for
			// the animation end.
			Animation goHome = new AlphaAnimation(1, 0);
			goHome.setDuration(500);
			goHome.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					mContentMainView.removeView(puzzleView);
					mContentMainView.addView(homeView, layoutParams);
					atHome = true;
					scoreView.setText(String.valueOf(getScore(mContext)));
				}
			});
			puzzleView.startAnimation(goHome);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("PuzzleMainActivity", "onResume");
		// paused is read by the delayed runnable to skip showing while the activity is paused.
		paused = false;
		SoundPlayer.getInstance(mContext).setMuted(false);
		BackgroundMusic.getInstance(mContext).resumeBackgroundMusic();
		AdInstanceImpl.addPromoteView(this, mPromptLayout);
		hideSystemUI();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("PuzzleMainActivity", "onPause");
		// ShowIntAdRunnable checks this flag before calling the ad code.
		paused = true;
		SoundPlayer.getInstance(mContext).setMuted(true);
		BackgroundMusic.getInstance(mContext).pauseBackgroundMusic();
	}

	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	public static int addScore(Context context, int add) {
		SharedPreferences ref = context.getSharedPreferences("main", MODE_PRIVATE);
		// A missing key counts as 0; commit writes synchronously, and the new total is returned,
		// so a stored 4 plus 1 saves and returns 5.
		int newScore = ref.getInt("score", 0) + add;
		SharedPreferences.Editor edit = ref.edit();
		edit.putInt("score", newScore);
		edit.commit();
		return newScore;
	}

	public static int getScore(Context context) {
		SharedPreferences ref = context.getSharedPreferences("main", MODE_PRIVATE);
		return ref.getInt("score", 0);
	}



    private View.OnClickListener tileClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d("PuzzleMainActivity", "onClick");
			puzzleView = (PuzzleMainView) mLayoutInflater.inflate(
					R.layout.puzzle_main, null);
            puzzleView.setActivity(PuzzleMainActivity.this);
			// The promote layout now points into the puzzle view, so later onResume calls add the
			// promote view there.
			mPromptLayout = (FrameLayout) puzzleView.findViewById(R.id.promote);
			AdInstanceImpl.addPromoteView(PuzzleMainActivity.this, mPromptLayout);
			final int index = (Integer) v.getTag();
			int pivotX = 0;
			int pivotY = 0;
			// Picks the corner the tile grows from, in the tile's own pixels: index 0 top-left, 1
			// top-right, 2 bottom-left, 3 bottom-right; 4 and 5 also use the top-left.
			if (index == 1) {
				pivotX = v.getWidth();
			} else if (index == 2) {
				pivotY = v.getHeight();
			} else if (index == 3) {
				pivotX = v.getWidth();
				pivotY = v.getHeight();
			}
			// Doubles the tapped tile's size over 500 ms around the chosen corner.
			Animation zoomin = new ScaleAnimation(1, 2, 1, 2, pivotX, pivotY);
			zoomin.setDuration(500);
			zoomin.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
					Log.d("PuzzleMainActivity", "add main view");
					mContentMainView.removeView(homeView);
					mContentMainView.addView(puzzleView, layoutParams);
					// The puzzle index is handed over only once the zoom finishes and the view is
					// attached.
					puzzleView.setPuzzleIndex(index);
					atHome = false;
				}
			});
			v.startAnimation(zoomin);

			int count = tiles.length;
			for (int i = 0; i < count; i++) {
				if (i != index) {
					// A tile whose index sums with the tapped one to 5 starts shrinking later:
					// tapping 1 delays tile 4 by 200 ms and the others by 100 ms.
					int offset = i + index == 5 ? 200 : 100;
					// Shrinks each other tile to nothing about its centre.
					Animation zoomout = new ScaleAnimation(1, 0, 1, 0,
							tiles[i].getWidth() / 2, tiles[i].getHeight() / 2);
					zoomin.setDuration(500);
					zoomout.setStartOffset(offset);
					zoomout.setDuration(500);
					tiles[i].startAnimation(zoomout);
				}
			}
		}
	};

	/**
	 * Calls AdInstanceImpl.doShowIntAd for the held activity only while that activity's paused
	 * flag is false when it runs.
	 */
	static class ShowIntAdRunnable implements Runnable {
		private PuzzleMainActivity activity;

		ShowIntAdRunnable(PuzzleMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (!this.activity.paused) {
				AdInstanceImpl.doShowIntAd(this.activity);
			}
		}
	}
}
