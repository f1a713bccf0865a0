/*
 * Runs the home screen of the puzzle game, which shows four source images. Tapping one zooms it
 * in, shrinks the others and inflates a fresh puzzle view. Back either leaves the activity or
 * fades that view out, depending on homeShowing. onCreate counts each launch as a point in the
 * "main" preferences. It also starts an update check whose URL may carry a channel suffix, and
 * starts looping background music. onPause and onResume mute and pause sound, then undo that.
 */
package com.pelmedex.puzzle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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

import com.pelmedex.AdInstanceImpl.AdCallback;
import com.pelmedex.common.ADBaseActivity;
import com.pelmedex.common.UpdateChecker;
import com.pelmedex.puzzle.peppa.R;

public class MainActivity extends ADBaseActivity {

    /**
     * Replaced with a newly inflated view on every openPuzzle call.
     */
    PuzzleMainView puzzleMainView;
    /**
     * Slots 0 to 3 match the Integer tags set in onCreate, which openPuzzle uses as indexes.
     */
    ImageView[] srcImages = new ImageView[4];
    /**
     * onBackPressed reads this: when true, back leaves the activity; when false, it fades the
     * puzzle view out instead.
     */
    boolean homeShowing = true;
    TextView scoreView;
    FrameLayout homeContainer;

    /**
     * Returns 0 if no score has been stored yet.
     */
    public static int getScore(Context context) {
        SharedPreferences pref = context.getSharedPreferences("main", Activity.MODE_PRIVATE);
        return pref.getInt("score", 0);
    }


    /**
     * Reads, adds and writes back synchronously with commit, then returns the new total. For
     * example, a stored 5 plus 1 stores and returns 6.
     */
    public static int addScore(Context context, int score) {
        SharedPreferences pref = context.getSharedPreferences("main", Activity.MODE_PRIVATE);
        int currentScore = pref.getInt("score", 0);
        currentScore += score;
        pref.edit().putInt("score", currentScore).commit();
        return currentScore;
    }
    /*
    * 获取当前的渠道信息
    * */
    private String getChannel(){
        // If the lookup throws, the exception is caught and null is returned. That includes the
        // case where metaData is null, because calling getString on null throws.
        String channel = null;
        try {
            ApplicationInfo info = this.getPackageManager().getApplicationInfo(
                    this.getPackageName(), PackageManager.GET_META_DATA);
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    // 放大被点击的图片、缩小其余图片，并准备拼图界面
    static void openPuzzle(MainActivity activity, View view) {
        activity.puzzleMainView = (PuzzleMainView) activity.mLayoutInflater.inflate(R.layout.puzzle_main, null);
        activity.puzzleMainView.setActivity(activity);
        // The tag is the Integer from 0 to 3 set in onCreate.
        int index = (Integer) view.getTag();
        int pivotY;
        int pivotX;
        // The pivot is the corner the zoom grows from. Index 1 uses (width, 0), index 2 uses (0,
        // height), index 3 uses (width, height), and index 0 uses (0, 0).
        if (index == 1) {
            pivotX = view.getWidth();
            pivotY = 0;
        } else if (index == 2) {
            pivotY = view.getHeight();
            pivotX = 0;
        } else if (index == 3) {
            pivotX = view.getWidth();
            pivotY = view.getHeight();
        } else {
            pivotY = 0;
            pivotX = 0;
        }
        Animation animation = new ScaleAnimation(1.0F, 2.0F, 1.0F, 2.0F, pivotX, pivotY);
        animation.setDuration(500L);
        // ZoomAnimationListener gets the index so it can act once the 500 ms zoom ends.
        animation.setAnimationListener(new ZoomAnimationListener(activity, index));
        view.startAnimation(animation);
        int length = activity.srcImages.length;
        for (int other = 0; other < length; other++) {
            if (other != index) {
                // The sum is 5 only for the pair 2 and 3. For example, with index 3, image 2
                // starts shrinking after 200 ms and images 0 and 1 after 100 ms.
                int startOffset = other + index == 5 ? 200 : 100;
                Animation shrinkAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F,
                        activity.srcImages[other].getWidth() / 2,
                        activity.srcImages[other].getHeight() / 2);
                animation.setDuration(500L);
                shrinkAnimation.setStartOffset(startOffset);
                shrinkAnimation.setDuration(500L);
                activity.srcImages[other].startAnimation(shrinkAnimation);
            }
        }
    }

    /**
     * One listener instance is shared by all four source images.
     */
    private View.OnClickListener itemClickListener = new ItemClickListener(this);

    @Override
    public void onBackPressed() {
        if (homeShowing) {
            super.onBackPressed();
        } else {
            // Fades the puzzle view from fully opaque to transparent over 500 ms, and
            // FadeOutListener handles the end.
            Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            animation.setAnimationListener(new FadeOutListener(this));
            puzzleMainView.startAnimation(animation);
        }
    }

    AdCallback adCallback = new MainAdCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isTablet resource boolean picks landscape for tablets and portrait otherwise.
        if (mContext.getResources().getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.d("MainActivity", "onCreate");
        SoundPlayer.getInstance(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        homeContainer = (FrameLayout) mLayoutInflater.inflate(R.layout.puzzle_home, null);
        mContentMainView.addView(homeContainer, layoutParams);
        // findViewById searches the activity's content, so these lookups must come after
        // homeContainer is added above.
        srcImages[0] = (ImageView) findViewById(R.id.src1);
        srcImages[1] = (ImageView) findViewById(R.id.src2);
        srcImages[2] = (ImageView) findViewById(R.id.src3);
        srcImages[3] = (ImageView) findViewById(R.id.src4);
        srcImages[0].setOnClickListener(itemClickListener);
        srcImages[0].setTag(0);
        srcImages[1].setOnClickListener(itemClickListener);
        srcImages[1].setTag(1);
        srcImages[2].setOnClickListener(itemClickListener);
        srcImages[2].setTag(2);
        srcImages[3].setOnClickListener(itemClickListener);
        srcImages[3].setTag(3);
        scoreView = (TextView) findViewById(R.id.score);
        // Each onCreate adds one point and shows the new total. On a first launch the stored 0
        // becomes 1.
        scoreView.setText(String.valueOf(addScore(mContext, 1)));

        /**start auto upgrade check**/
        String url =  "https://updates.example/download/peppapuzzle_check";
        String channel = getChannel();
        // For a channel "abc" the URL gains "_abc". A null channel, or the literal default channel
        // name in any letter case, keeps the base URL.
        if (channel != null && !channel.equalsIgnoreCase("Umeng")) { //明确给出渠道,使用渠道更新
            url = url + "_" + channel;
        }
        UpdateChecker checker = new UpdateChecker(this);
        checker.execute(url);
        /**end auto upgrade check**/

        BackgroundMusic.getInstance(mContext);
        //播放音乐
        BackgroundMusic.getInstance(mContext).playBackgroundMusic("music.mp3", true);

    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");
        // Sound effects stay muted and music stays paused while the activity is not in front.
        // onResume reverses both.
        SoundPlayer.getInstance(mContext).setMuted(true);
        BackgroundMusic.getInstance(mContext).pauseBackgroundMusic();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
        SoundPlayer.getInstance(mContext).setMuted(false);
        BackgroundMusic.getInstance(mContext).resumeBackgroundMusic();
    }
}
