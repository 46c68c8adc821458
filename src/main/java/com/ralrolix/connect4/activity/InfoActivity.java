/*
 * Shows one player's name and win, lose and tie counts, read from CP.conn. CP.conn.theone selects
 * the local player or the opponent, and any touch closes the screen.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.ralrolix.connect4.R;
import com.valtaza.connect4.protocol.CP;
import com.doodlemobile.gamecenter.DoodleMobileSettings;

public class InfoActivity extends Activity {
	TextView win;
	TextView lose;
	TextView tie;
	TextView name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestFeature has to come before setContentView, or Android rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		DoodleMobileSettings.getInstance(this);
		win=(TextView) findViewById(R.id.win);
		lose=(TextView) findViewById(R.id.lose);
		tie=(TextView) findViewById(R.id.tie);
		name=(TextView) findViewById(R.id.player);
		
		// Zero selects the local nickname and mscore; any other value selects the opponent's
		// nickname and opscore, both ordered win, lose, tie.
		if(CP.conn.theone == 0)
		{
			name.setText(CP.conn.mNickName);
			win.setText(CP.conn.mscore[0]+"");
			lose.setText(CP.conn.mscore[1]+"");
			tie.setText(CP.conn.mscore[2]+"");
		}
		else
		{
			name.setText(CP.conn.opponent_nickname);
			win.setText(CP.conn.opscore[0]+"");
			lose.setText(CP.conn.opscore[1]+"");
			tie.setText(CP.conn.opscore[2]+"");
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the screen finishes the activity.
		finish();
		return super.onTouchEvent(event);
	}

	
	

}
