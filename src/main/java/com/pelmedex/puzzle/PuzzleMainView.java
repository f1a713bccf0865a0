/*
 * Runs a nine-piece drag-and-drop jigsaw inside an inflated layout. setPuzzleIndex loads one of
 * six source images into the static mFull and starts a background blur of it. It builds each piece
 * by cutting the piece's gridOffsets rectangle out of mFull, masking it with an outline bitmap and
 * drawing an overlay on top, then fills the strip slots in the order given by randomIndices. A
 * long press on a strip piece lifts a copy into this layout. Dragging the copy over the container
 * with the same index shows a preview, and releasing it there counts a match. The two touch
 * listeners share draggedView and matchedCount; the ninth match reveals finalImage, adds 10 to the
 * score and calls activity.onFinishPuzzle, so setActivity must have been called first.
 */
package com.pelmedex.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import android.app.Instrumentation;

import com.pelmedex.common.ADBaseActivity;
import com.pelmedex.common.ARHelper;
import com.pelmedex.common.Util;
import com.pelmedex.hens.R;

import java.io.IOException;
import java.io.InputStream;

public class PuzzleMainView extends FrameLayout {
	private static String TAG = "PuzzleMainView";
	Context context = null;
	/**
	 * draggedView is the lifted copy currently being dragged, shared by both touch listeners and
	 * set back to null when a drop matches.
	 */
	ImageView draggedView, finalImage = null;
	private int backgroundResId = 0;
	/**
	 * Indexed by puzzleIndex, so setPuzzleIndex only accepts 0 to 5.
	 */
	private int sourceResIds[] = new int[6];
	/**
	 * Static full source image that composeBitmap crops from and BlurTask blurs; it must be loaded
	 * before any piece is composed.
	 */
	public static Bitmap mFull;
	private ImageView[] puzzleViews = new ImageView[9];
	/**
	 * Drop target for piece i; hitTest reads its window bounds, and it holds the preview image
	 * while a matching piece hovers over it.
	 */
	FrameLayout[] pieceContainers = new FrameLayout[9];
	/**
	 * Outline resource shown in a strip slot once its piece has been lifted out.
	 */
	int[] pieceResIds = new int[9];
	Bitmap[] pieceOutlines = new Bitmap[9];
	Bitmap[] pieceImages = new Bitmap[9];
	/**
	 * Counts successful drops; reaching 9 finishes the puzzle.
	 */
	int matchedCount = 0;
	private int puzzleIndex = 0;

	HorizontalScrollView scrollView = null;
	private ImageView homeButton;
	ADBaseActivity activity;
	TextView scoreView;
	
	/**
	 * Top-left pixel in mFull where piece i's crop begins, in piece order 0 to 8.
	 */
	private static int[][] gridOffsets = {
		{ 0, 0 }, { 142, 0 }, { 342, 0 },
		{ 0, 200 }, { 142, 200 }, { 400, 200 },
		{ 0, 400 }, { 142, 342 }, { 400, 400 } };

	/**
	 * Non-null only while a blur runs, so setPuzzleIndex starts a new blur only after
	 * onPostExecute has cleared it.
	 */
	BlurTask blurTask=null;

	/**
	 * Requests RGB_565 decoding, at 2 bytes per pixel. A failure to close the stream is ignored
	 * because the bitmap is already decoded.
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Builds piece index in three steps: copy the outline-sized region of mFull at
	 * gridOffsets[index], apply DST_IN so only pixels under the outline's opaque area remain, then
	 * draw img over the result. The ARGB_8888 target keeps the cut-out transparency.
	 */
	private static Bitmap composeBitmap(Bitmap outline, Bitmap img, int index) {
		// prepare background
		int w = outline.getWidth();
		int h = outline.getHeight();
		Log.d(TAG, "generateBitmap before create bitmap");
		Bitmap after = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Log.d(TAG, "generateBitmap after create bitmap");
		Canvas cv = new Canvas(after);
		// Example: piece 4 with a 200x150 outline copies the mFull rectangle (142,200) to
		// (342,350) into (0,0) to (200,150).
		Rect rfrom = new Rect(gridOffsets[index][0], gridOffsets[index][1],
				gridOffsets[index][0] + w, gridOffsets[index][1] + h);
		Rect rto = new Rect(0, 0, w, h);
		cv.drawBitmap(mFull, rfrom, rto, null);

		// gen mask
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		cv.drawBitmap(outline, 0.0f, 0.0f, maskPaint);

		// finally compose
		Paint avatarPain = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		avatarPain.setStyle(Paint.Style.FILL);
		avatarPain.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		cv.drawBitmap(img, 0.0f, 0.0f, avatarPain);
		Log.d(TAG, "generateBitmap end");

		return after;
	}

	public PuzzleMainView(Context context) {
		super(context);
		this.context = context;
	}

	public PuzzleMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Attached to every strip slot. A press that neither moves past the touch slop nor lifts
	 * within 150 ms puts a draggable copy of the piece on top of this layout.
	 */
	private View.OnTouchListener startTouchListener = new View.OnTouchListener() {
		private final int longPressTimeout = 150;

		private float downRawX = 0f;
		private float downRawY = 0f;
		private int downX = 0;
		private int downY = 0;

		boolean longPressPending = true;
		ImageView pressedView = null;

		// Checks each axis inclusively against the down point. Example: with a down point of
		// (100,100) and maxdelta 8, (108,95) is inside and (109,100) is outside.
		public boolean inTouchSlot(float curRawX, float curRawY, int maxdelta) {
			if (!((curRawX - downRawX <= maxdelta && curRawX - downRawX >= -maxdelta) && (curRawY
					- downRawY <= maxdelta && curRawY - downRawY >= -maxdelta))) {
				return false;
			}
			return true;
		}

		int[] originalLocation = new int[2];

		// after a long press, lift a draggable copy of the piece out of the scroll strip
		private Runnable longPressRunnable = new Runnable() {
			public void run() {
				// The posted runnable is not removed on release, so this flag, which UP and large
				// MOVEs clear, decides whether the lift still happens.
				if (longPressPending) {
					draggedView = new ImageView(context);
					pressedView.getLocationInWindow(originalLocation);
					android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							pressedView.getWidth(), pressedView.getHeight());
					layoutParams.leftMargin = originalLocation[0];
					layoutParams.topMargin = originalLocation[1];
					final int index = (Integer) pressedView.getTag();
					draggedView.setImageDrawable(pressedView.getDrawable());
					// The slot keeps showing the empty outline where the piece was.
					pressedView.setImageResource(pieceResIds[index]);
					draggedView.setTag(index);
					addView(draggedView, layoutParams);

					// Stops the scroll view from taking later move events, so the finger drags the
					// copy instead of scrolling the strip.
					scrollView.requestDisallowInterceptTouchEvent(true);
					draggedView.setOnTouchListener(pieceTouchListener);
				}
			}
		};

		public boolean onTouch(View v, MotionEvent event) {
			pressedView = (ImageView) v;
			Log.d("morgan", "onTouch :  " + event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				longPressPending = true;
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				downX = (int) event.getX();
				downY = (int) event.getY();
				v.postDelayed(longPressRunnable, longPressTimeout);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				longPressPending = false;
				scrollView.requestDisallowInterceptTouchEvent(false);

				if (draggedView != null) {

					int draggedViewIndex = (Integer) draggedView.getTag();
					int index = (Integer) v.getTag();
					// Only the slot that produced the copy finishes the drag; releases from other
					// slots are ignored.
					if (index != draggedViewIndex) {
						break;
					}

					if (hitTest(draggedViewIndex, event.getRawX(),
							event.getRawY())) {
						matchedCount++;
						removeView(draggedView);
						draggedView = null;
						SoundPlayer.getInstance(context).playSound(SoundPlayer.MATCH, 0);

						// After the ninth match, the finalImage parent's children are cleared and
						// finalImage is added back with no drawable, so only its background, the
						// source image, shows.
						if (matchedCount == 9) {// finished puzzle
							ViewGroup p = (ViewGroup) finalImage.getParent();
							if (p != null) {
								p.removeAllViews();
								finalImage.setImageDrawable(null);
								p.addView(finalImage);
								
								int newScore=PuzzleMainActivity.addScore(context, 10);
								scoreView.setText(String.valueOf(newScore));
								activity.onFinishPuzzle();
							}
						}
					}

					// Runs whether or not the drop matched, so the strip slot stops responding. A
					// missed copy stays in place with pieceTouchListener and can be dragged again.
					v.setOnTouchListener(null);

				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving past the system touch slop before the delay cancels the lift, leaving the
				// gesture to the scroll view.
				if (longPressPending) {
					if (!inTouchSlot(event.getRawX(), event.getRawY(),
							ViewConfiguration.get(context).getScaledTouchSlop())) {
						longPressPending = false;
					}
				}

				if(draggedView!=null){
					int draggedViewIndex = (Integer) draggedView.getTag();
					int index = (Integer) v.getTag();
					if (draggedViewIndex == index) {						
						android.widget.FrameLayout.LayoutParams layoutParams = (LayoutParams) draggedView
								.getLayoutParams();
	
						// New position is the original window location plus the raw finger travel.
						// Example: origin (40,600), down at (60,620) and finger now at (160,500)
						// give margins (140,480).
						layoutParams.leftMargin = originalLocation[0]
								+ (int) event.getRawX() - (int) downRawX;
						layoutParams.topMargin = originalLocation[1]
								+ (int) event.getRawY() - (int) downRawY;
						draggedView.setLayoutParams(layoutParams);
	
						boolean inTestArea = hitTest(draggedViewIndex,
								event.getRawX(), event.getRawY());
						// Adds one preview, only while the container is empty, and clears it once
						// the finger leaves the target.
						if (inTestArea
								&& pieceContainers[draggedViewIndex].getChildCount() == 0) {
							ImageView imageView = new ImageView(context);
							Bitmap b = composeBitmap(
									pieceOutlines[draggedViewIndex],
									pieceImages[draggedViewIndex],
									draggedViewIndex);
							FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
									FrameLayout.LayoutParams.WRAP_CONTENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
	
							DisplayMetrics metrics = context.getResources()
									.getDisplayMetrics();
							// Preview uses a quarter of the density-scaled bitmap size, versus
							// half in the strip. Example: 200 px at density 2 gives 100 px.
							layoutParams2.height = (int) (b.getHeight()
									* metrics.density / 4.0f);
							layoutParams2.width = (int) (b.getWidth()
									* metrics.density / 4.0f);
							// b only supplies the size; the preview shows the dragged drawable.
							imageView
									.setImageDrawable(draggedView.getDrawable());
							pieceContainers[draggedViewIndex].addView(imageView, layoutParams2);
						} else if (!inTestArea) {
							pieceContainers[draggedViewIndex].removeAllViews();
						}
	
					}
				}
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			default:
				break;
			}
			return true;

		}
	};

	/**
	 * Handles copies left on the layout after a missed drop. Each new press restarts the drag from
	 * where the copy now sits.
	 */
	View.OnTouchListener pieceTouchListener = new View.OnTouchListener() {
		private float downRawX = 0f;
		private float downRawY = 0f;
		private int[] downLocation = new int[2];

		public boolean onTouch(View v, MotionEvent event) {
			draggedView = (ImageView) v;
			Log.d("morgan", "onTouch :  " + event.getAction());
			int index = (Integer) v.getTag();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				v.getLocationInWindow(downLocation);
				// Keeps the copy drawn above the other children while it moves.
				bringChildToFront(v);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// A drop on the target removes the copy and counts it; otherwise the copy stays
				// where it was released.
				if (hitTest(index, event.getRawX(), event.getRawY())) {
					matchedCount++;
					removeView(draggedView);
					draggedView = null;
					SoundPlayer.getInstance(context).playSound(SoundPlayer.MATCH, 0);

					if (matchedCount == 9) {// finished puzzle
						ViewGroup p = (ViewGroup) finalImage.getParent();
						if (p != null) {
							p.removeAllViews();
							finalImage.setImageDrawable(null);
							p.addView(finalImage);
							int newScore=PuzzleMainActivity.addScore(context, 10);
							scoreView.setText(String.valueOf(newScore));
							activity.onFinishPuzzle();
						}
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				android.widget.FrameLayout.LayoutParams layoutParams = (LayoutParams) draggedView
						.getLayoutParams();

				layoutParams.leftMargin = downLocation[0]
						+ (int) (event.getRawX() - downRawX);
				layoutParams.topMargin = downLocation[1]
						+ (int) (event.getRawY() - downRawY);
				draggedView.setLayoutParams(layoutParams);

				boolean inTestArea = hitTest(index, event.getRawX(),
						event.getRawY());
				if (inTestArea && pieceContainers[index].getChildCount() == 0) {
					ImageView imageView = new ImageView(context);
					Bitmap b = composeBitmap(pieceOutlines[index],
							pieceImages[index], index);
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);

					DisplayMetrics metrics = context.getResources()
							.getDisplayMetrics();
					layoutParams2.height = (int) (b.getHeight()
							* metrics.density / 4.0f);
					layoutParams2.width = (int) (b.getWidth()
							* metrics.density / 4.0f);
					imageView.setImageDrawable(draggedView.getDrawable());
					pieceContainers[index].addView(imageView, layoutParams2);

				} else if (!inTestArea) {
					pieceContainers[index].removeAllViews();
				}

				break;
			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Inclusive test of a raw event point against container index's window rectangle. Example: a
	 * container at (300,500) of size 100x80 accepts (400,580) and rejects (401,580).
	 */
	private boolean hitTest(int index, float x, float y) {
		int[] pos = new int[2];

		pieceContainers[index].getLocationInWindow(pos);
		int w = pieceContainers[index].getWidth();
		int h = pieceContainers[index].getHeight();

		return (x >= pos[0] && x <= pos[0] + w && y >= pos[1] && y <= pos[1]
				+ h);
	}

	/**
	 * Instrumentation's sync key methods refuse to run on the main thread, so the back key is sent
	 * from a new thread.
	 */
	public void onBack() {
		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
					Log.e("Exception when onBack", e.toString());
				}
			}
		}.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		super.onLayout(changed, left, top, right, bottom);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Must be set before a ninth match, because the finish path calls onFinishPuzzle on it.
	 */
	public void setActivity(ADBaseActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Must be called after the child views exist, because it looks them up with findViewById. The
	 * index selects one of the six sources.
	 */
	public void setPuzzleIndex(int newPuzzleIndex) {
		puzzleIndex=newPuzzleIndex;

		Log.d(TAG, "Init UI");

		// Restarting a puzzle resets progress so the finish check can fire again.
		matchedCount = 0;
		int[] randomIndices = Util.getRandomArray(9);
		ARHelper.checkPackageValidaty(context);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		sourceResIds[0]=R.drawable.src1;
		sourceResIds[1]=R.drawable.src2;
		sourceResIds[2]=R.drawable.src3;
		sourceResIds[3]=R.drawable.src4;
		sourceResIds[4]=R.drawable.src5;
		sourceResIds[5]=R.drawable.src6;
		
		backgroundResId = sourceResIds[puzzleIndex];
		// Loaded before the blur starts and before composeBitmap runs, since both read mFull.
		mFull = ReadBitmapById(context, backgroundResId);
		if (blurTask == null) {
			blurTask = new BlurTask();
			blurTask.view = this;
			blurTask.execute();
		}

		pieceResIds[0] = R.drawable.tem1f;
		pieceResIds[1] = R.drawable.tem2f;
		pieceResIds[2] = R.drawable.tem3f;
		pieceResIds[3] = R.drawable.tem4f;
		pieceResIds[4] = R.drawable.tem5f;
		pieceResIds[5] = R.drawable.tem6f;
		pieceResIds[6] = R.drawable.tem7f;
		pieceResIds[7] = R.drawable.tem8f;
		pieceResIds[8] = R.drawable.tem9f;

		pieceOutlines[0] = ReadBitmapById(context, R.drawable.tem1f);
		pieceOutlines[1] = ReadBitmapById(context, R.drawable.tem2f);
		pieceOutlines[2] = ReadBitmapById(context, R.drawable.tem3f);
		pieceOutlines[3] = ReadBitmapById(context, R.drawable.tem4f);
		pieceOutlines[4] = ReadBitmapById(context, R.drawable.tem5f);
		pieceOutlines[5] = ReadBitmapById(context, R.drawable.tem6f);
		pieceOutlines[6] = ReadBitmapById(context, R.drawable.tem7f);
		pieceOutlines[7] = ReadBitmapById(context, R.drawable.tem8f);
		pieceOutlines[8] = ReadBitmapById(context, R.drawable.tem9f);

		pieceImages[0] = ReadBitmapById(context, R.drawable.tem1);
		pieceImages[1] = ReadBitmapById(context, R.drawable.tem2);
		pieceImages[2] = ReadBitmapById(context, R.drawable.tem3);
		pieceImages[3] = ReadBitmapById(context, R.drawable.tem4);
		pieceImages[4] = ReadBitmapById(context, R.drawable.tem5);
		pieceImages[5] = ReadBitmapById(context, R.drawable.tem6);
		pieceImages[6] = ReadBitmapById(context, R.drawable.tem7);
		pieceImages[7] = ReadBitmapById(context, R.drawable.tem8);
		pieceImages[8] = ReadBitmapById(context, R.drawable.tem9);

		puzzleViews[0] = ((ImageView) findViewById(R.id.puzzle1));
		puzzleViews[1] = ((ImageView) findViewById(R.id.puzzle2));
		puzzleViews[2] = ((ImageView) findViewById(R.id.puzzle3));
		puzzleViews[3] = ((ImageView) findViewById(R.id.puzzle4));
		puzzleViews[4] = ((ImageView) findViewById(R.id.puzzle5));
		puzzleViews[5] = ((ImageView) findViewById(R.id.puzzle6));
		puzzleViews[6] = ((ImageView) findViewById(R.id.puzzle7));
		puzzleViews[7] = ((ImageView) findViewById(R.id.puzzle8));
		puzzleViews[8] = ((ImageView) findViewById(R.id.puzzle9));

		pieceContainers[0] = (FrameLayout) findViewById(R.id.pz1);
		pieceContainers[1] = (FrameLayout) findViewById(R.id.pz2);
		pieceContainers[2] = (FrameLayout) findViewById(R.id.pz3);
		pieceContainers[3] = (FrameLayout) findViewById(R.id.pz4);
		pieceContainers[4] = (FrameLayout) findViewById(R.id.pz5);
		pieceContainers[5] = (FrameLayout) findViewById(R.id.pz6);
		pieceContainers[6] = (FrameLayout) findViewById(R.id.pz7);
		pieceContainers[7] = (FrameLayout) findViewById(R.id.pz8);
		pieceContainers[8] = (FrameLayout) findViewById(R.id.pz9);

		scrollView = (HorizontalScrollView) findViewById(R.id.scroll);

		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				onBack();

			}
		});

		finalImage = (ImageView) findViewById(R.id.finalImage);
		// Holds the source image as a background, which the finish path reveals by clearing the
		// drawable.
		finalImage.setBackgroundResource(backgroundResId);

		scoreView = (TextView) findViewById(R.id.score);
		scoreView.setText(String.valueOf(PuzzleMainActivity.getScore(context)));
		
		// Strip slot i shows piece randomIndices[i] and carries that piece index as its tag.
		// Container i is tagged i, and the listeners pair them by comparing those indices.
		for (int i = 0; i < 9; i++) {
			pieceContainers[i].setTag(i);
			Log.d(TAG, "generateBitmap index:" + i);
			int index = randomIndices[i];
			Bitmap b = composeBitmap(pieceOutlines[index],
					pieceImages[index], index);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

			// Example: a 284x200 piece at density 1.5 is shown at 426x300.
			layoutParams.height = (int) (b.getHeight() * metrics.density / 2.0f);
			layoutParams.width = (int) (b.getWidth() * metrics.density / 2.0f);

			puzzleViews[i].setTag(index);
			puzzleViews[i].setImageBitmap(b);
			puzzleViews[i].setLayoutParams(layoutParams);
			puzzleViews[i].setOnTouchListener(startTouchListener);
		}
	}
	
	/**
	 * Blurs mFull on a background thread through Util.fastblur and installs the result as this
	 * view's background.
	 */
	private class BlurTask extends AsyncTask<String, Void, Bitmap>{ 		 		

		private PuzzleMainView view;

		@Override
		protected Bitmap doInBackground(String... arg0) {

			Bitmap output = null;
			try {

				output = Util.fastblur(view.context,mFull, 50);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return output;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null)
				view.setBackgroundDrawable(new BitmapDrawable(result));

			// Cleared even on failure, so the next setPuzzleIndex can start a new blur.
			view.blurTask=null;
		}

	}

}
