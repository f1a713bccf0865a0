/*
 * Exercises the chicken game activity end to end under Robolectric with the Choreographer paused,
 * so animation frames advance only as the tests idle the looper. Helpers tap the game view, step
 * the clock, post ticks to the activity's handler, and read back the four score texts, the sounds
 * played through the shared SoundPlayer, drawables, stored records and logged interstitial calls.
 * Tests cover laying eggs and scoring, an egg's wobble, break and hatch, when interstitials
 * appear, and the ranking dialog and score upload against a local ScoreServer behind a tunnel.
 * Static singletons and rank caches are reset before each test because they outlive any one
 * activity.
 */
package com.pelmedex.chicken;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmedex.hens.R;
import com.pelmedex.puzzle.SoundPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import server.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class ChickenMainActivityTest {
    private ActivityController<ChickenMainActivity> controller;
    private ChickenMainActivity activity;
    /**
     * The game view is the first child of content_main; launch sets all three fields afresh, so a
     * relaunch replaces them.
     */
    private ChickenMainView view;

    @Before
    public void reset() {
        // SoundPlayer's instance and the rank arrays are statics, and they would otherwise carry a
        // previous test's pool and downloaded ranks into this one.
        ReflectionHelpers.setStaticField(SoundPlayer.class, "instance", null);
        RankDialog.mTotalArray = RankDialog.mMinArray = null;
        ShadowChoreographer.setPaused(true); // frames only as the clock is advanced
    }

    private void launch() {
        controller = Robolectric.buildActivity(ChickenMainActivity.class).setup();
        activity = controller.get();
        view = (ChickenMainView) ((ViewGroup) activity.findViewById(R.id.content_main)).getChildAt(0);
        // A short idle lets the first layout and posted start-up work run before the test acts.
        idle(50);
    }

    private void tap(int x, int y) {
        // Only ACTION_DOWN is sent, and its x and y mark where the egg goes.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
    }

    private static void idle(long ms) { // in 10 ms steps: idleFor skips to its end behind a layout barrier
        // t == 0 ensures at least one step; each step lasts min(10, ms), so idle(50) runs five 10
        // ms steps, idle(5) one 5 ms step, and idle(0) a single idleFor(0).
        for (long t = 0; t == 0 || t < ms; t += 10) shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms)));
    }

    private void tick(int times) {
        // Posts message 1 to the activity's handler the given number of times, then idles once so
        // all of them are handled.
        for (int i = 0; i < times; i++) activity.handler.sendEmptyMessage(1);
        idle(50);
    }

    private String scores() {
        // Joins score1 to score4 in that order with spaces, so one string comparison checks all
        // four.
        String s = "";
        for (int id : new int[] {R.id.score1, R.id.score2, R.id.score3, R.id.score4})
            s += ((TextView) activity.findViewById(id)).getText() + " ";
        return s.trim();
    }

    private int played(int resId) {
        // Reads SoundPlayer's private soundPool and counts the shadow's playbacks of one raw
        // resource.
        SoundPool pool = ReflectionHelpers.getField(SoundPlayer.getInstance(activity), "soundPool");
        return shadowOf(pool).getResourcePlaybacks(resId).size();
    }

    private static int image(ImageView v) {
        // Resource id that the view's current drawable was created from.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static SharedPreferences records() {
        // Records are kept in preferences named after the activity class.
        return prefs(ChickenMainActivity.class.getName());
    }

    private void inFront(int seconds) { // onPause measures the wall clock
        // Backdates lastActiveTime, so the next onPause counts the given seconds in front.
        ReflectionHelpers.setField(activity, "lastActiveTime", System.currentTimeMillis() - seconds * 1000L);
    }

    private static long ads() {
        // Counts interstitial show attempts logged under the AdInstanceImpl tag.
        return ShadowLog.getLogsForTag("AdInstanceImpl").stream()
                .filter(l -> l.msg.startsWith("showQQInterstitialAd")).count();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, sleeping 50 ms of real time and idling 50 ms of looper time, so
        // background network work has about five seconds before the final assertion.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            idle(50);
        }
        assertTrue(done.call());
    }

    private static String get(String path) throws Exception {
        // Reads the whole response body as UTF-8; tests use it both to seed scores and to read the
        // rank page.
        return new String(new URL("https://scores.example" + path).openStream().readAllBytes(), "UTF-8");
    }

    private void launchLoaded() throws Exception {
        // Clearing mTotalArray first makes the await wait for this launch's fetch rather than an
        // earlier result.
        RankDialog.mTotalArray = null;
        launch();
        await(() -> RankDialog.mTotalArray != null);
    }

    /** Records the streams stopped; ShadowSoundPool answers stream 1 to every play. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static so the test can read it after the pool is built, and cleared at the start of the
         * test that uses it.
         */
        static final List<Integer> stopped = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }
    }

    @Test
    @Config(shadows = StopRecordingSoundPool.class)
    public void tapLaysEggUnderHenAndCountsEggsAndRecords() {
        StopRecordingSoundPool.stopped.clear();
        launch();
        // With no stored record the third and fourth scores start hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.score3).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.score4).getVisibility());
        // After a tap at (100, 300) the egg and the hen both have their bottom at y 300 and are
        // centred on x 100, the egg added first so it sits beneath the hen.
        tap(100, 300);
        View egg = view.getChildAt(0), hen = view.getChildAt(1);
        assertTrue(egg instanceof EggView);
        assertEquals(300, egg.getBottom());
        assertEquals(100, (egg.getLeft() + egg.getRight()) / 2);
        assertEquals(300, hen.getBottom());
        assertEquals(100, (hen.getLeft() + hen.getRight()) / 2);
        assertEquals(R.drawable.hen_laying, image((ImageView) hen));
        assertEquals(1, played(R.raw.egg_down));
        tap(50, 60);
        assertEquals(List.of(1), StopRecordingSoundPool.stopped); // the first egg's sound, not egg_down's load id
        tap(70, 80);
        // Three taps leave three eggs plus one hen, which makes four children.
        assertEquals(4, view.getChildCount());
        assertEquals("3 3 3 3", scores());
        // One tick leaves all four at 3. After forty more, the next tap shows "1 4 3 4": the first
        // score restarts at 1, the second and fourth reach 4, and the third stays 3.
        tick(1);
        assertEquals("3 3 3 3", scores());
        tick(40);
        tap(90, 90);
        assertEquals("1 4 3 4", scores());
        controller.pause();
        // After a pause and relaunch, the first two scores read 0 while the stored 3 and 4 remain,
        // and score4 is now visible.
        launch();
        assertEquals("0 0 3 4", scores());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.score4).getVisibility());
    }

    @Test
    public void eggWobblesBreaksAndHatchesChickThatRunsOff() {
        launch();
        tap(200, 300);
        EggView egg = (EggView) view.getChildAt(0);
        // At 8.25 s the egg is tilted but not yet broken; by 8.75 s egg_break has played and the
        // broken drawable shows.
        idle(8250);
        assertNotEquals(0f, egg.getRotation(), 0.1f);
        assertEquals(0, played(R.raw.egg_break));
        idle(500);
        assertEquals(1, played(R.raw.egg_break));
        assertEquals(R.drawable.egg_broke, image((ImageView) egg.getChildAt(0)));
        // 0.7 s later the egg's child is a BigChicken of type 2; a second after that its frame has
        // changed and the egg has moved left.
        idle(700);
        BigChicken chick = (BigChicken) egg.getChildAt(0);
        assertEquals(2, chick.type);
        int frame = image(chick);
        idle(1000);
        assertNotEquals(frame, image(chick));
        assertTrue(egg.getTranslationX() < 0);
        // Four seconds later the egg is detached and the chick is marked removed.
        idle(4000);
        assertNull(egg.getParent());
        assertTrue(chick.removed);
    }

    @Test
    public void interstitialsOnFifthEggsIdleTimeoutAndPauseBonus() {
        // With lastCount 3 stored before launch, five eggs bring no ad within 3 s.
        records().edit().putInt("lastCount", 3).commit();
        launch();
        for (int i = 0; i < 5; i++) tap(10, 10);
        idle(3000);
        assertEquals(0, ads());
        // After lastCount is raised to 4, the next five eggs bring one ad between 1.9 s and 2.1 s
        // later.
        records().edit().putInt("lastCount", 4).commit();
        for (int i = 0; i < 5; i++) tap(10, 10);
        idle(1900);
        assertEquals(0, ads());
        idle(200);
        assertEquals(1, ads());
        // Pausing right after five more eggs shows no ad, and after that brief stay lastCount is
        // still 4.
        for (int i = 0; i < 5; i++) tap(10, 10);
        controller.pause();
        idle(3000);
        assertEquals(1, ads());
        assertEquals(4, records().getInt("lastCount", 0));
        controller.resume();
        // 31 s in front makes the next pause raise lastCount by one, to 5; 62.1 s of idling while
        // resumed brings a second ad, and 61 s in front then raises lastCount by two, to 7.
        inFront(31);
        controller.pause();
        assertEquals(5, records().getInt("lastCount", 0));
        controller.resume();
        idle(62100);
        assertEquals(2, ads());
        inFront(61);
        controller.pause();
        assertEquals(7, records().getInt("lastCount", 0));
    }

    @Test
    public void rankingDialogOnceLoadedTakesNameAndSendsForcedUpload() throws Exception {
        launch();
        activity.findViewById(R.id.score_image).performClick();
        // Before the ranks have loaded, a click on the score image opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Local HTTP server on 18765 with a tunnel from 18766, seeded with Ann (total 80, time 9)
        // and Bo (total 70, time 12).
        HttpServer server = ScoreServer.start(18765);
        ServerSocket tunnel = ScoreServer.tunnel(18766, 18765);
        try {
            get("/score.php?mid=a&name=Ann&ver=1&total=80&miniter=9&locale=US");
            get("/score.php?mid=b&name=Bo&ver=1&total=70&miniter=12&locale=US");
            // The record 60 equals LastUploadtotal, so only the dialog's forced upload can send
            // it.
            records().edit().putInt("total_record", 60).commit();
            prefs("config").edit().putInt("LastUploadtotal", 60).commit();
            launchLoaded();
            activity.findViewById(R.id.score_image).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ListView list = dialog.findViewById(R.id.rank_list);
            assertEquals("Ann", ((Map<?, ?>) list.getItemAtPosition(0)).get("name"));
            // While the totals dialog is open, a second click does not open another dialog.
            activity.findViewById(R.id.score_time_image).performClick();
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            dialog.dismiss();
            idle(50);
            activity.findViewById(R.id.score_time_image).performClick();
            dialog = ShadowDialog.getLatestDialog();
            list = dialog.findViewById(R.id.rank_list);
            // The time ranking lists both entries, with the time score 12 first.
            assertEquals(2, list.getCount());
            assertEquals(12, ((Map<?, ?>) list.getItemAtPosition(0)).get("score"));
            TextView name = dialog.findViewById(R.id.rank_name);
            // An empty name gets a toast and leaves the dialog open; after "Cy" is entered, OK
            // stores user_name and the record 60 appears on rank.php.
            assertEquals("", name.getText().toString());
            dialog.findViewById(R.id.rank_ok).performClick();
            assertEquals(activity.getString(R.string.rank_name_empty), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            name.setText("Cy");
            dialog.findViewById(R.id.rank_ok).performClick();
            assertEquals("Cy", prefs("config").getString("user_name", ""));
            await(() -> get("/rank.php").contains("{\"name\":\"Cy\",\"score\":60}"));
        } finally {
            server.stop(0);
            tunnel.close();
        }
    }

    @Test
    public void uploadOnPauseOnlyForNamedPlayerAbove50WithRisenRecord() throws Exception {
        HttpServer server = ScoreServer.start(18765);
        ServerSocket tunnel = ScoreServer.tunnel(18766, 18765);
        try {
            // A record of 60 without a user name uploads nothing.
            records().edit().putInt("total_record", 60).commit();
            launch();
            tap(10, 10);
            controller.pause();
            prefs("config").edit().putString("user_name", "Ann").commit();
            // With a name set but a record of 50, nothing is uploaded.
            records().edit().putInt("total_record", 50).commit();
            launchLoaded();
            assertEquals(0, RankDialog.mTotalArray.length());
            controller.pause();
            records().edit().putInt("total_record", 60).commit();
            // A record of 60 equal to the last uploaded total sends nothing, even after another
            // relaunch.
            prefs("config").edit().putInt("LastUploadtotal", 60).putInt("LastUploadMin", 1).commit();
            launchLoaded();
            assertEquals(0, RankDialog.mTotalArray.length());
            controller.pause();
            launchLoaded();
            assertEquals(0, RankDialog.mTotalArray.length());
            // Two more eggs before the pause lead to an upload: the totals list gets Ann at 60 and
            // the times list a score of 2.
            tap(10, 10);
            tap(20, 20);
            controller.pause();
            launchLoaded();
            assertEquals("Ann", RankDialog.mTotalArray.getJSONObject(0).getString("name"));
            assertEquals(60, RankDialog.mTotalArray.getJSONObject(0).getInt("score"));
            assertEquals(2, RankDialog.mMinArray.getJSONObject(0).getInt("score"));
        } finally {
            server.stop(0);
            tunnel.close();
        }
    }
}
