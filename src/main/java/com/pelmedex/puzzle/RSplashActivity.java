/*
 * Shows a splash ad before opening MainActivity, or skips straight to it when the stored ad type
 * is -1 or 0 or no ad could be shown. canProceed acts as a two-step handshake. A first
 * tryEnterMain call only arms it, and a second call leaves. onPause disarms it, so a call that
 * arrives while the screen is hidden only arms the flag, and the next onResume completes the move.
 */
package com.pelmedex.puzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.pelmedex.AdInstanceImpl;
import com.pelmedex.AdInstanceImpl.AdCallback;
import com.pelmedex.common.ADBaseActivity;
import com.pelmedex.puzzle.peppa.R;

public class RSplashActivity extends Activity {
    private RelativeLayout adContainer = null;
    private AdCallback adCallback = new SplashAdCallback(this);
    private boolean canProceed = false;

    /**
     * Starts MainActivity only on the second call since the last pause. The first call only sets
     * canProceed.
     */
    final void tryEnterMain() {
        Log.d("test", "this.hasWindowFocus():" + this.hasWindowFocus());
        if (canProceed) {
            Intent mainIntent = new Intent(RSplashActivity.this,
                    MainActivity.class);
            RSplashActivity.this.startActivity(mainIntent);
            RSplashActivity.this.finish();
        } else {
            canProceed = true;
        }
    }

    final void enterMain() {
        Intent mainIntent = new Intent(RSplashActivity.this,
                MainActivity.class);
        RSplashActivity.this.startActivity(mainIntent);
        RSplashActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("config",
                Activity.MODE_PRIVATE);
        int type = pref.getInt("ad_type", ADBaseActivity.defaultAdType);
        // Types -1 and 0 mean no splash ad, so no layout is set and the activity leaves at once.
        if(type==-1||type==0)
        {

            enterMain();
            return;
        }
        setContentView(R.layout.splash);
        adContainer = (RelativeLayout) findViewById(R.id.adsRl);
        //show SplashAd
        boolean show = AdInstanceImpl.showSplashAd(this, adContainer,
                adCallback);
        // When showSplashAd reports false, the user goes on at once. The click listener below is
        // still attached to the container.
        if (!show) {
            enterMain();
        }
        adContainer.setOnClickListener(new SplashClickListener(this));
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag means a tryEnterMain call during the pause only re-arms it rather than
        // navigating.
        canProceed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // canProceed is true here only if tryEnterMain ran while paused. In that case this call
        // moves on to MainActivity. Otherwise the flag is just armed for the next call.
        if (canProceed) {
            tryEnterMain();
        }
        canProceed = true;
    }
}
