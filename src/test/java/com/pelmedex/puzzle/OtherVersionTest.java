/*
 * Tests the puzzle package's splash activity, home screen and update check under Robolectric with
 * native graphics. Before each test the shared music and sound singletons are cleared and every
 * MediaPlayer source gets a one-second clip, so no player carries over. The splash test checks
 * routing to MainActivity with ads off, or after a failed ad once the activity is resumed. The
 * home test opens a tile's puzzle, solves it by dragging and returns with back. The update test
 * runs the check on a paused background executor against a local server.
 */
package com.pelmedex.puzzle;

import static com.pelmedex.puzzle.PuzzleMainActivityTest.center;
import static com.pelmedex.puzzle.PuzzleMainActivityTest.drag;
import static com.pelmedex.puzzle.PuzzleMainActivityTest.idleFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.pelmedex.hens.R;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import server.ScoreServer;

/** The other version's splash and home screen, and its update check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(BackgroundMusic.class, "instance", null);
		ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
		// Every source reports a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	String opened(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The class for an explicit intent, the data URI for an implicit one, or null when nothing
		// was started.
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	@Test
	public void splashOpensMainAtOnceWithAdsOffElseAfterTheAdFailsAndOnlyInFront() {
		// With ad_type 0 the splash opens MainActivity during create alone.
		app.getSharedPreferences("config", 0).edit().putInt("ad_type", 0).commit();
		assertEquals(MainActivity.class.getName(), opened(Robolectric.buildActivity(RSplashActivity.class).create().get()));

		app.getSharedPreferences("config", 0).edit().putInt("ad_type", 2).putInt("ad_type_splash", 1).commit();
		// With ads on the splash ad fails, but nothing opens while the activity is only created;
		// start and resume then open MainActivity and finish the splash.
		ActivityController<RSplashActivity> splash = Robolectric.buildActivity(RSplashActivity.class).create();
		idleFor(0);
		assertTrue(ShadowLog.getLogsForTag("AdInstanceImpl").toString().contains("baidu splash onAdFailed"));
		assertNull(opened(splash.get()));
		splash.start().resume();
		assertEquals(MainActivity.class.getName(), opened(splash.get()));
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void homeOpensAPuzzleFromItsCornerGoesBackAndAFinishedPuzzleAddsTen() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each home launch raises the score shown by one: 1 for the first, 2 for the second.
		assertEquals("1", a.scoreView.getText().toString());
		assertEquals("2", Robolectric.buildActivity(MainActivity.class).setup().get().scoreView.getText().toString());
		ImageView tile = a.srcImages[3];
		tile.performClick();
		Animation zoom = tile.getAnimation();
		idleFor(500);
		// Sampled at its 500 ms end, the zoom maps the tile's bottom-right corner onto itself, so
		// that corner is its anchor.
		Transformation t = new Transformation();
		zoom.getTransformation(zoom.getStartTime() + 500, t);
		float[] corner = { tile.getWidth(), tile.getHeight() };
		t.getMatrix().mapPoints(corner);
		assertArrayEquals(new float[] { tile.getWidth(), tile.getHeight() }, corner, 0.01f);
		PuzzleMainView p = a.puzzleMainView;
		// Once the zoom ends, the puzzle view has taken home's place in content_main.
		assertSame(p, ((ViewGroup) a.findViewById(R.id.content_main)).getChildAt(0));
		assertFalse(a.homeShowing);

		// Each piece, found by id puzzle1 to puzzle9, is dragged to the centre of the container
		// its tag names; nine placements solve the puzzle.
		for (int i = 0; i < 9; i++) {
			ImageView piece = p.findViewById(a.getResources().getIdentifier("puzzle" + (i + 1), "id", a.getPackageName()));
			drag(piece, center(p.pieceContainers[(Integer) piece.getTag()]));
		}
		// Solving adds ten to the 2 shown, giving 12, and leaves last_int_type in config.
		assertEquals("12", p.scoreView.getText().toString());
		assertTrue(a.getSharedPreferences("config", 0).contains("last_int_type"));

		// Back, sent as a down and up pair, returns home after 500 ms, detaches the puzzle view
		// and shows the same 12.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleFor(500);
		assertTrue(a.homeShowing);
		assertNull(p.getParent());
		assertEquals("12", a.scoreView.getText().toString());
	}

	/**
	 * AsyncTask work waits here until runAll, so each launch finishes its update check before the
	 * test looks.
	 */
	final PausedExecutorService background = new PausedExecutorService();

	/** Starts the home screen under the channel and runs its update check to the end. */
	MainActivity launchWithChannel(String channel) {
		// Sets the channel in the application's metadata before the activity is built, so the
		// update check runs with that channel.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
		ShadowPausedAsyncTask.overrideExecutor(background);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// runAll runs the queued background work; idleFor(0) then delivers its results on the main
		// thread.
		background.runAll();
		idleFor(0);
		return a;
	}

	@Test
	public void updateCheckOffersOnlyANewerVersionFromTheChannelsAddress() throws Exception {
		HttpServer server = ScoreServer.start(18765);
		ServerSocket tunnel = ScoreServer.tunnel(18766, 18765);
		try {
			// The first channel offers a newer version, and accepting opens the APK download
			// address.
			MainActivity a = launchWithChannel("uMeng");
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idleFor(0);
			assertEquals("https://updates.example/download/hens-1.1.0.apk", opened(a));
			// Clears recorded dialogs so that later checks see only new ones.
			ShadowDialog.reset();

			// An unknown channel asks for a check file named after it and logs
			// FileNotFoundException; with versionCode 2 and no channel, no dialog appears and the
			// log still holds only that one entry.
			launchWithChannel("abc");
			assertTrue(ShadowLog.getLogsForTag("UpdateChecker").toString()
					.contains("FileNotFoundException: https://updates.example/download/peppapuzzle_check_abc"));
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
			launchWithChannel(null);
			assertNull(ShadowDialog.getLatestDialog());
			assertEquals(1, ShadowLog.getLogsForTag("UpdateChecker").size());
		} finally {
			server.stop(0);
			tunnel.close();
		}
	}
}
