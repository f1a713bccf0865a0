package com.pelmedex.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.hens.R;

/**
 * Base of the game screens: a content frame for the screen's own view, the chicken score panel and
 * the banner frame, with the interstitial settings from the "config" preferences.
 */
public class ADBaseActivity extends Activity {

    /**
     * The ad type used while "config" holds no ad_type; -1 means not set, and ads stay off.
     */
    public static int defaultAdType = -1;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected FrameLayout mContentMainView;
    protected FrameLayout mPromptLayout;

    /**
     * Counted runs after which the extra interstitials start; 3 unless "config" says otherwise.
     */
    protected int mChaPingAd = 3;

    /**
     * Milliseconds without a touch before an interstitial; 60 s unless "config" says otherwise.
     */
    protected int mChaPingNoAction = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mLayoutInflater = getLayoutInflater();
        setContentView(R.layout.ad_base);
        mContentMainView = (FrameLayout) findViewById(R.id.content_main);
        mPromptLayout = (FrameLayout) findViewById(R.id.promote);
        SharedPreferences preferences = getSharedPreferences(AdInstanceImpl.CONFIG_FILE, MODE_PRIVATE);
        mChaPingAd = preferences.getInt(AdInstanceImpl.EXTRA_AD_SHOW, mChaPingAd);
        mChaPingNoAction = preferences.getInt(AdInstanceImpl.NO_ACTION_DELAY, mChaPingNoAction);
    }

    protected void showInterstitialAd() {
        AdInstanceImpl.doShowIntAd(this);
    }

    /**
     * A finished puzzle asks for an interstitial at once; unlike PuzzleMainActivity's delayed
     * runnable, this does not check whether the screen is paused.
     */
    public void onFinishPuzzle() {
        AdInstanceImpl.doShowIntAd(this);
    }

    protected void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
