package com.pelmedex.puzzle;

import com.pelmedex.AdInstanceImpl;

class PuzzleMainActivity$4 implements Runnable {
    private PuzzleMainActivity activity;

    PuzzleMainActivity$4(PuzzleMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Skips showing while the activity is between onPause and onResume.
        if (!this.activity.paused3) {
            AdInstanceImpl.doShowIntAd(this.activity);
        }
    }
}
