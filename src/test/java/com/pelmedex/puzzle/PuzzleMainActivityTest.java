/*
 * Drives the puzzle activity under Robolectric with native graphics by simulating touches, keys
 * and main-looper time, checking the home screen, the tile zoom into a round, dealing and matching
 * pieces, the finished picture, returning home, music and the blurred background. setUp clears the
 * BackgroundMusic and SoundPlayer singletons and builds a fresh activity, kept both in a and in
 * the static front that the KeyInjection shadow delivers injected keys to. Helpers either advance
 * the main looper by a fixed time or poll until a condition holds, and drag builds a long press, a
 * move and a release from single touches. Tests read the activity's and view's fields directly.
 */
package com.pelmedex.puzzle;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.input.InputManagerGlobal;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.hens.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** The picture puzzle through its screen: home, a round from tile to finish, back, music, blur. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PuzzleMainActivityTest.KeyInjection.class)
public class PuzzleMainActivityTest {
	/** Where gridOffsets cut each piece out of the picture. */
	static final int[] OFFSETS = { 0, 0, 142, 0, 342, 0, 0, 200, 142, 200, 400, 200, 0, 400, 142, 342, 400, 400 };

	/**
	 * Static so the static KeyInjection shadow can reach it; setUp points it at each test's
	 * activity, so an extra activity built inside a test does not receive injected keys.
	 */
	static PuzzleMainActivity front;

	/** Plays the system's part: injected keys reach the screen in front. */
	@Implements(InputManagerGlobal.class)
	public static class KeyInjection extends ShadowInputManagerGlobal {
		@Implementation
		protected boolean injectInputEvent(InputEvent event, int mode) {
			// Posting delays delivery until the test next idles the main looper; the cast means
			// only key events may be injected, anything else throws inside the posted task.
			new Handler(Looper.getMainLooper()).post(() -> front.dispatchKeyEvent((KeyEvent) event));
			return true;
		}
	}

	ActivityController<PuzzleMainActivity> controller;
	PuzzleMainActivity a;

	@Before
	public void setUp() {
		// Clearing both static instance fields makes each test start with no BackgroundMusic or
		// SoundPlayer left from an earlier test.
		ReflectionHelpers.setStaticField(BackgroundMusic.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
		// Every media source reports a 1000 ms duration and no preparation delay, so the shadow
		// player can prepare and play the music.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() runs the activity through create, start and resume, so it is already showing the
		// home screen.
		controller = Robolectric.buildActivity(PuzzleMainActivity.class).setup();
		a = front = controller.get();
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 tries of 10 ms each, about five seconds, for work finished off the main
		// thread; idleFor(0) runs whatever was posted without moving the clock.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idleFor(0);
		}
		assertTrue(done.getAsBoolean());
	}

	static void touch(View v, int action, int[] at) {
		// The point is passed unchanged, so callers give window coordinates from center; both
		// event times are 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0], at[1], 0));
	}

	static int[] center(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// For example, a view at (100, 200) sized 142×200 gives (171, 300).
		return new int[] { at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2 };
	}

	/** Long press on the piece, then drag it to the point and let go there. */
	static void drag(View piece, int[] to) {
		touch(piece, MotionEvent.ACTION_DOWN, center(piece));
		// 150 ms is past the long-press delay; the lifting test shows no piece is lifted at 100 ms
		// but one is at 150.
		idleFor(150);
		touch(piece, MotionEvent.ACTION_MOVE, to);
		touch(piece, MotionEvent.ACTION_UP, to);
		idleFor(0);
	}

	PuzzleMainView open(int tile) {
		// The click starts a 500 ms zoom; idling that long lets it end and swap in the puzzle
		// view.
		a.tiles[tile].performClick();
		idleFor(500);
		return a.puzzleView;
	}

	ImageView strip(int i) {
		// Ids are looked up by name, so i runs 0 to 8 and i = 0 gives puzzle1.
		return a.findViewById(a.getResources().getIdentifier("puzzle" + (i + 1), "id", a.getPackageName()));
	}

	void back() {
		// Down and up together make one full back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void homeShowsSixTilesAndAPointMoreAtEachCreation() {
		for (ImageView tile : a.tiles) {
			assertTrue(tile.isShown());
		}
		assertEquals("1", a.scoreView.getText().toString());
		// The score persists across activities, so a second creation shows 2 after the first
		// showed 1.
		PuzzleMainActivity again = Robolectric.buildActivity(PuzzleMainActivity.class).setup().get();
		assertEquals("2", ((TextView) again.findViewById(R.id.score)).getText().toString());
	}

	@Test
	public void tileZoomsFromItsCornerThenTheRoundDealsShuffledMaskedPieces() {
		ImageView tile = a.tiles[3];
		tile.performClick();
		Animation zoom = tile.getAnimation();
		assertEquals(500, zoom.getDuration());
		for (int i = 0; i < 6; i++) {
			if (i != 3) {
				// With tile 3 tapped, tile 2 starts after 200 ms and every other tile after 100
				// ms.
				assertEquals(i == 2 ? 200 : 100, a.tiles[i].getAnimation().getStartOffset());
			}
		}
		ViewGroup content = a.findViewById(R.id.content_main);
		// Until the zoom ends the home view stays the content.
		assertSame(a.homeView, content.getChildAt(0));
		idleFor(500);
		PuzzleMainView p = a.puzzleView;
		assertSame(p, content.getChildAt(0));
		assertEquals(1, content.getChildCount());
		Transformation t = new Transformation();
		// At 500 ms a point (x, y) maps to (2x − w, 2y − h): the tile doubles about its
		// bottom-right corner, so (0, 0) goes to (−w, −h) and (w, h) stays put.
		zoom.getTransformation(zoom.getStartTime() + 500, t);
		float w = tile.getWidth(), h = tile.getHeight();
		float[] corners = { 0, 0, w, h };
		t.getMatrix().mapPoints(corners);
		assertArrayEquals(new float[] { -w, -h, w, h }, corners, 0.01f);

		Bitmap full = PuzzleMainView.mFull;
		// Tile 3 opens the fourth picture.
		assertTrue(full.sameAs(PuzzleMainView.ReadBitmapById(a, R.drawable.src4)));
		boolean[] dealt = new boolean[9];
		for (int i = 0; i < 9; i++) {
			ImageView v = strip(i);
			// The tag is the piece index; nine true flags after nine strips prove each index was
			// dealt exactly once.
			int k = (Integer) v.getTag();
			dealt[k] = true;
			Bitmap piece = ((BitmapDrawable) v.getDrawable()).getBitmap();
			int pw = p.pieceOutlines[k].getWidth(), ph = p.pieceOutlines[k].getHeight();
			assertEquals(pw, piece.getWidth());
			assertEquals(ph, piece.getHeight());
			for (int x = 0; x < pw; x++) {
				for (int y = 0; y < ph; y++) {
					// Only pixels opaque in the outline and transparent in the piece image must
					// show the picture at that piece's offset; piece 4, say, is cut from (142,
					// 200).
					if (Color.alpha(p.pieceOutlines[k].getPixel(x, y)) == 255 && Color.alpha(p.pieceImages[k].getPixel(x, y)) == 0) {
						assertEquals(full.getPixel(OFFSETS[2 * k] + x, OFFSETS[2 * k + 1] + y), piece.getPixel(x, y));
					}
				}
			}
			assertEquals(0, Color.alpha(piece.getPixel(0, 0)));
			// A pixel at x = 1 on the middle row comes from the piece image drawn over the
			// cut-out.
			assertEquals(p.pieceImages[k].getPixel(1, ph / 2), piece.getPixel(1, ph / 2));
		}
		assertArrayEquals(new boolean[] { true, true, true, true, true, true, true, true, true }, dealt);
	}

	@Test
	public void longPressLiftsAPieceThatMatchesOnlyOnItsOwnTarget() {
		PuzzleMainView p = open(0);
		ImageView first = strip(0), second = strip(1);
		FrameLayout target = p.pieceContainers[(Integer) first.getTag()];
		touch(first, MotionEvent.ACTION_DOWN, center(first));
		// After 100 ms nothing is lifted yet; the extra 50 ms passes the long-press delay.
		idleFor(100);
		assertNull(p.draggedView);
		idleFor(50);
		ImageView lifted = p.draggedView;
		assertSame(p, lifted.getParent());
		touch(first, MotionEvent.ACTION_MOVE, center(target));
		// Hovering over the right target adds a child there, and moving away to (1, 1) removes it.
		assertEquals(1, target.getChildCount());
		touch(first, MotionEvent.ACTION_MOVE, new int[] { 1, 1 });
		assertEquals(0, target.getChildCount());
		touch(first, MotionEvent.ACTION_MOVE, center(target));
		touch(first, MotionEvent.ACTION_UP, center(target));
		// Dropping on its own target removes the lifted copy, counts a match and plays the match
		// sound.
		assertNull(lifted.getParent());
		assertEquals(1, p.matchedCount);
		SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(a), "soundPool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.match));

		drag(second, center(target));
		// Dropped on another piece's target, the second piece stays loose in the puzzle view and
		// the count is unchanged.
		ImageView loose = p.draggedView;
		assertSame(p, loose.getParent());
		assertEquals(1, p.matchedCount);
		FrameLayout own = p.pieceContainers[(Integer) second.getTag()];
		// A loose piece is picked up again with no long-press wait.
		touch(loose, MotionEvent.ACTION_DOWN, center(loose));
		touch(loose, MotionEvent.ACTION_MOVE, center(own));
		touch(loose, MotionEvent.ACTION_UP, center(own));
		assertNull(loose.getParent());
		assertEquals(1, own.getChildCount());
		assertEquals(2, p.matchedCount);
	}

	@Test
	public void nineMatchesShowTheWholePictureAddTenPointsAndAskForAnInterstitial() {
		PuzzleMainView p = open(5);
		SharedPreferences config = a.getSharedPreferences(AdInstanceImpl.CONFIG_FILE, 0);
		assertFalse(config.contains("last_int_type"));
		for (int i = 0; i < 9; i++) {
			ImageView v = strip(i);
			drag(v, center(p.pieceContainers[(Integer) v.getTag()]));
		}
		ViewGroup board = (ViewGroup) p.finalImage.getParent();
		assertEquals(1, board.getChildCount());
		assertNull(p.finalImage.getDrawable());
		// One point from creation plus ten for finishing gives 11.
		assertEquals("11", p.scoreView.getText().toString());
		assertTrue(config.contains("last_int_type"));
	}

	@Test
	public void backAndTheHomeButtonFadeThePuzzleOutToHomeAndBackAtHomeLeaves() throws Exception {
		PuzzleMainView p = open(1);
		// Adding ten points here checks that the home screen shows 11 on return.
		PuzzleMainActivity.addScore(a, 10);
		back();
		// Back starts a 500 ms fade on the puzzle view, and atHome turns true only when the fade
		// ends.
		assertEquals(500, p.getAnimation().getDuration());
		assertFalse(a.atHome);
		idleFor(500);
		assertTrue(a.atHome);
		assertNull(p.getParent());
		assertTrue(a.homeView.isShown());
		assertEquals("11", a.scoreView.getText().toString());

		PuzzleMainView q = open(2);
		q.findViewById(R.id.home).performClick();
		// Polls instead of idling a fixed time until the home button's return completes.
		waitFor(() -> a.atHome);
		assertNull(q.getParent());
		assertFalse(a.isFinishing());
		// Back while at home finishes the activity.
		back();
		assertTrue(a.isFinishing());
	}

	@Test
	public void musicLoopsFromCreationAndPausesWithTheScreenWhileSoundsAreMuted() {
		MediaPlayer player = ReflectionHelpers.getField(BackgroundMusic.getInstance(a), "player");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		SoundPlayer sounds = SoundPlayer.getInstance(a);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sounds, "soundPool"));
		// Pausing stops the music and mutes sounds, so a match sound played while paused never
		// reaches the pool.
		controller.pause();
		assertFalse(player.isPlaying());
		sounds.playSound(SoundPlayer.MATCH, 0);
		assertFalse(pool.wasResourcePlayed(R.raw.match));
		controller.resume();
		assertTrue(player.isPlaying());
		sounds.playSound(SoundPlayer.MATCH, 0);
		assertTrue(pool.wasResourcePlayed(R.raw.match));
	}

	@Test
	public void theBlurredPictureBecomesThePuzzleBackground() throws Exception {
		PuzzleMainView p = open(2);
		// Polls until the blurred bitmap replaces the background.
		waitFor(() -> p.getBackground() instanceof BitmapDrawable);
		Bitmap blurred = ((BitmapDrawable) p.getBackground()).getBitmap();
		Bitmap full = PuzzleMainView.mFull;
		assertEquals(full.getWidth(), blurred.getWidth());
		// The blurred picture keeps the full width, matches at (300, 300) but differs at (300,
		// 90).
		assertEquals(full.getPixel(300, 300), blurred.getPixel(300, 300));
		assertNotEquals(full.getPixel(300, 90), blurred.getPixel(300, 90));
		// The blur task reference is cleared once it has finished.
		assertNull(p.blurTask);
	}
}
