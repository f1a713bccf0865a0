/*
 * Builds the start screen in code, with no layout resource: a vertical LinearLayout with one
 * button per game, each starting its game's activity.
 */
package com.pelmedex.hens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmedex.chicken.ChickenMainActivity;
import com.pelmedex.puzzle.PuzzleMainActivity;

/**
 * The start screen: one button for each game.
 */
public class StartMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButton(layout, R.string.start_chicken, ChickenMainActivity.class);
        addButton(layout, R.string.start_puzzle, PuzzleMainActivity.class);
        setContentView(layout);
    }

    /**
     * Each listener keeps its own target class, so adding a game takes one more addButton call;
     * buttons appear top to bottom in call order.
     */
    private void addButton(LinearLayout layout, int textId, final Class<?> screen) {
        Button button = new Button(this);
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(StartMainActivity.this, screen));
            }
        });
        layout.addView(button);
    }
}
