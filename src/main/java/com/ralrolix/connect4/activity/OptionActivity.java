/*
 * Shows and edits game settings kept in C4App.mGamePreference and AudioController: a sound toggle,
 * the player's chip choice and four difficulty markers. In onCreate each control reads its current
 * value to pick its image, and its click handler writes the new value and redraws. Changing the
 * chip or the difficulty also sets both players' win counts to zero and sets the turn to the chip
 * number, so earlier scores don't carry over to new settings. The return button finishes the
 * activity.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;
import com.flurry.android.FlurryAgent;

public class OptionActivity extends Activity {
	private Button soundButton = null;
	private ImageView option_yourchip_button = null;
	private ImageView df1 = null;
	private ImageView df2 = null;
	private ImageView df3 = null;
	private ImageView df4 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		df1 = (ImageView) findViewById(R.id.df1);
		df2 = (ImageView) findViewById(R.id.df2);
		df3 = (ImageView) findViewById(R.id.df3);
		df4 = (ImageView) findViewById(R.id.df4);

		// Every marker first gets the plain figure, then only the one matching a difficulty from 1
		// to 4 gets x_figure. Any other stored value leaves all four plain.
		int difficult = C4App.mGamePreference.getDiffcultyNumber();
		df1.setBackgroundResource(R.drawable.figure);
		df2.setBackgroundResource(R.drawable.figure);
		df3.setBackgroundResource(R.drawable.figure);
		df4.setBackgroundResource(R.drawable.figure);
		if (difficult == 1) {
			df1.setBackgroundResource(R.drawable.x_figure);
		} else if (difficult == 2) {
			df2.setBackgroundResource(R.drawable.x_figure);
		} else if (difficult == 3) {
			df3.setBackgroundResource(R.drawable.x_figure);
		} else if (difficult == 4) {
			df4.setBackgroundResource(R.drawable.x_figure);
		}

		soundButton = (Button) findViewById(R.id.option_sound_button);
		if (AudioController.isMuteSound()) {
			soundButton.setBackgroundResource(R.drawable.off);
		} else {
			soundButton.setBackgroundResource(R.drawable.on);
		}

		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles by reading the current mute state, then redraws the button: muted shows
				// off and unmuted shows on.
				if (AudioController.isMuteSound()) {
					AudioController.setMuteSound(false);
					soundButton.setBackgroundResource(R.drawable.on);
				} else {
					AudioController.setMuteSound(true);
					soundButton.setBackgroundResource(R.drawable.off);
				}
				// Played after the new mute state is set.
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
			}
		});

		option_yourchip_button = (ImageView) findViewById(R.id.option_yourchip_button);

		// A chip value of 1 shows ppmoon; any other value, 0 included, shows ppearth.
		if (C4App.mGamePreference.getClipColorNumber() == 1) {
			option_yourchip_button.setImageResource(R.drawable.ppmoon);
			option_yourchip_button.setScaleType(ScaleType.CENTER_INSIDE);
		} else {
			option_yourchip_button.setImageResource(R.drawable.ppearth);
			option_yourchip_button.setScaleType(ScaleType.CENTER_INSIDE);
		}

		option_yourchip_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips between 1 and 0. Any stored value other than 1 becomes 1.
				if (C4App.mGamePreference.getClipColorNumber() == 1) {
					C4App.mGamePreference.setClipColorNumber(0);
					option_yourchip_button.setImageResource(R.drawable.ppearth);
				} else {
					C4App.mGamePreference.setClipColorNumber(1);
					option_yourchip_button.setImageResource(R.drawable.ppmoon);
				}
				// The win counts are reset and the turn is set to the chip number just written;
				// for example, picking the moon chip stores 1 and makes the turn 1.
				C4App.mGamePreference.setPlayer1WinNumber(0);
				C4App.mGamePreference.setPlayer2WinNumber(0);
				C4App.mGamePreference.setTurn(C4App.mGamePreference
						.getClipColorNumber());
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);

			}
		});

		df1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// Each difficulty handler stores its own number from 1 to 4 and redraws all four
				// markers so only the chosen one shows x_figure. It then applies the same
				// win-count and turn reset as the chip change. The four handlers differ only in
				// that number and marker.
				C4App.mGamePreference.setDiffcultyNumber(1);
				df1.setBackgroundResource(R.drawable.x_figure);
				df2.setBackgroundResource(R.drawable.figure);
				df3.setBackgroundResource(R.drawable.figure);
				df4.setBackgroundResource(R.drawable.figure);
				C4App.mGamePreference.setPlayer1WinNumber(0);
				C4App.mGamePreference.setPlayer2WinNumber(0);
				C4App.mGamePreference.setTurn(C4App.mGamePreference
						.getClipColorNumber());
			}
		});

		df2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				C4App.mGamePreference.setDiffcultyNumber(2);
				df1.setBackgroundResource(R.drawable.figure);
				df2.setBackgroundResource(R.drawable.x_figure);
				df3.setBackgroundResource(R.drawable.figure);
				df4.setBackgroundResource(R.drawable.figure);
				C4App.mGamePreference.setPlayer1WinNumber(0);
				C4App.mGamePreference.setPlayer2WinNumber(0);
				C4App.mGamePreference.setTurn(C4App.mGamePreference
						.getClipColorNumber());
			}
		});
		df3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				C4App.mGamePreference.setDiffcultyNumber(3);
				df1.setBackgroundResource(R.drawable.figure);
				df2.setBackgroundResource(R.drawable.figure);
				df3.setBackgroundResource(R.drawable.x_figure);
				df4.setBackgroundResource(R.drawable.figure);
				C4App.mGamePreference.setPlayer1WinNumber(0);
				C4App.mGamePreference.setPlayer2WinNumber(0);
				C4App.mGamePreference.setTurn(C4App.mGamePreference
						.getClipColorNumber());
			}
		});
		df4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				C4App.mGamePreference.setDiffcultyNumber(4);
				df1.setBackgroundResource(R.drawable.figure);
				df2.setBackgroundResource(R.drawable.figure);
				df3.setBackgroundResource(R.drawable.figure);
				df4.setBackgroundResource(R.drawable.x_figure);
				C4App.mGamePreference.setPlayer1WinNumber(0);
				C4App.mGamePreference.setPlayer2WinNumber(0);
				C4App.mGamePreference.setTurn(C4App.mGamePreference
						.getClipColorNumber());
			}
		});

		findViewById(R.id.option_return).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();// return to mainactivity
					}
				});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop. Unlike MainActivity, only this one session is opened
		// here.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
