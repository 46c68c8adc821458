// Stand-in for the Doodle Mobile game center SDK (not rebuilt): a plain Profile or Leaderboard screen.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;

public class GameCenterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DoodleMobileSettings.getInstance(this);
        String section = getIntent().getStringExtra("classname");
        boolean profile = section != null && section.endsWith("ProfileActivity");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
        text.setText((profile ? "Profile" : "Leaderboard") + "\n" + GameCenterPrefences.getNikename()
                + "\nBest score: " + GameCenterPrefences.getBestScore());
        setContentView(text);
        if (profile) GameCenterPrefences.setIsFirstOpen(false);
    }
}
