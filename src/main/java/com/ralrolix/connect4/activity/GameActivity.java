/*
 * Runs a single-player Connect Four game against a computer opponent, drawing each chip as an
 * ImageView over the board layout. A touch is turned into a column, and the human chip animates in
 * two steps: a slide along the top, then a bouncing drop. When it lands, the code checks the board
 * for a winner; if there is none, it posts a delayed message so the handler asks Board for the
 * computer's column and animates that chip the same way. mGameStatus is the shared gate: touches
 * and undo are accepted only in GAME_STATUS_WAIT. A finished game shows the result layer, and "new
 * play" records scores and points in C4App.mGamePreference, then swaps who moves first.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.connect4.Board;
import com.ralrolix.connect4.BounceInterpolator;
import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;
import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.PromoteDialog;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.flurry.android.FlurryAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏界面主程序
 */
public class GameActivity extends Activity {
	
	/**
	 * Status values for mGameStatus. Leaving the screen without a confirmation dialog is allowed
	 * only in BEGIN or END, and moves are taken only in WAIT.
	 */
	public static final int GAME_STATUS_BEGIN = 0; // game start status

	public static final int GAME_STATUS_ANIMATION = 1; // a chess animation
														// run.

	public static final int GAME_STATUS_WAIT = 2; // prepare to get a players
													// chess

	public static final int GAME_STATUS_PASUSE = 3; // Pasue and menu

	public static final int GAME_STATUS_END = 4; // End the game and show the
													// result.
	
	public static final int HANDLER_COMPUTER_CHESS = 10001;
	
	/**
	 * Stays -1 until onCreate sets GAME_STATUS_BEGIN.
	 */
	public int mGameStatus = -1;

	/**
	 * Values shared by mTurn, mResult and the winner passed to showResultLayer.
	 */
	public static final int HUMAN_PLAYER = 0;

	public static final int COMPUTER_PLAYER = 1;

	public static final int TIE = 2;

	/**
	 * Drawable ids for the two chip images, chosen in onResume from the chip colour preference,
	 * which always runs before the first game starts.
	 */
	public int HUMAN_CHIP = 0;
	public int COMPUTER_CHIP = 1;
	
	/**
	 * Who moves first in the current game: read from the preference modulo 2 in onResume, then
	 * flipped and stored again in finsihLastGame after each game.
	 */
	public int mTurn = -1;

	public int mFirstClip = -1;
	
	/**
	 * player1 and player2 are screen slots, not roles: the chip colour preference decides whether
	 * the human's label "You" appears in slot 1 or slot 2.
	 */
	TextView player1;

	TextView player1_score;

	TextView player2;

	TextView player2_score;
	
	ImageView dgreeView;

	ImageView star1;

	ImageView star2;

	ImageView star3;

	ImageView star4;
	
	RelativeLayout mBoardView = null;

	RelativeLayout mResultBG = null;

	ImageView mResultWin = null;

	ImageView mResultLose = null;
	
	ImageView mResultTie = null;

	/**
	 * Game state and move search; every chip view is handed to it, so undo can remove views from
	 * mBoardView.
	 */
	Board mBoard = new Board();

	/** 棋盘的开始位置，横坐标 */
	public int mX = 0;

	/** 棋盘的开始位置，纵坐标 */
	public int mY = 0;

	/** 棋盘的宽度 */
	public int mWidth = 0;

	/** 棋盘的高度 */
	public int mHeight = 0;

	/**
	 * Side of one board cell in pixels, the board width divided by 7 columns; for example, a
	 * 420-pixel board gives 60.
	 */
	public int mSize = 0;
	
	/**
	 * Top of the ttl view; each chip starts its animation at this height before dropping.
	 */
	public int mTTLY = 0;
	
	/**
	 * Result of the last finished game, written by showResultLayer and read by finsihLastGame when
	 * scores are recorded.
	 */
	int mResult = -1;
	
	/**
	 * Becomes 1 once the promote dialog has been shown, so showResultLayer offers it no more than
	 * once per activity.
	 */
	private int mGameNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoodleMobileSettings.getInstance(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// requestWindowFeature must come before setContentView, or Android throws when content is
		// already set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.play);


		// The back key uses the same rule: leave at once outside a game in progress, otherwise ask
		// first.
		findViewById(R.id.game_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mGameStatus == GAME_STATUS_BEGIN || mGameStatus == GAME_STATUS_END )
				{
					setResult(RESULT_OK);
					finish();
				}
				else
					showDialog(DIALOG_EXIT_THE_GAME);
			}
		});

		// Undo is refused during animations, so a chip still falling cannot be taken back.
		findViewById(R.id.game_undo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mGameStatus == GAME_STATUS_WAIT) {
					if (mBoard.undo(mBoardView)) {
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
					}
				}
			}
		});
		
		
		// Order matters: finsihLastGame removes the old chip views, scores the result and flips
		// mTurn before the next game reads mTurn.
		findViewById(R.id.result_newplay).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finsihLastGame();
				startNewGame();
			}
			
		});
		
		
		findViewById(R.id.result_undo).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Hiding the layer also puts the status back to WAIT, so after the undo it is the
				// human's move.
				clearResultLayer();
				if (mBoard.undo(mBoardView)) {
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				}
			}
			
		});
		

		player1 = (TextView) findViewById(R.id.player1);
		player1_score = (TextView) findViewById(R.id.player1_score);
		player2 = (TextView) findViewById(R.id.player2);
		player2_score = (TextView) findViewById(R.id.player2_score);
		
		mBoardView = (RelativeLayout) findViewById(R.id.board);
		mResultBG = (RelativeLayout) findViewById(R.id.result);
		mResultWin = (ImageView) findViewById(R.id.result_win);
		mResultLose = (ImageView) findViewById(R.id.result_lose);
		mResultTie = (ImageView) findViewById(R.id.result_tie);
		dgreeView = (ImageView) findViewById(R.id.degree);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		
		// BEGIN lets onWindowFocusChanged start the first game once the views are laid out.
		mGameStatus = GAME_STATUS_BEGIN;
		
	}
	
	@Override 
	protected void onResume() { 
		super.onResume();
		// Difficulty 1 to 4 picks the label image and shows that many stars; any other value
		// leaves the views unchanged.
		int difficult = C4App.mGamePreference.getDiffcultyNumber();
		if(difficult == 1 ){
			dgreeView.setImageResource(R.drawable.easy);
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.GONE);
			star3.setVisibility(View.GONE);
			star4.setVisibility(View.GONE);
		}else if (difficult == 2 ){
			dgreeView.setImageResource(R.drawable.medium);
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.GONE);
			star4.setVisibility(View.GONE);
		}else if (difficult == 3 ){
			dgreeView.setImageResource(R.drawable.hard);
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.GONE);
		}else if (difficult == 4 ){
			dgreeView.setImageResource(R.drawable.expert);
			star1.setVisibility(View.VISIBLE);
			star2.setVisibility(View.VISIBLE);
			star3.setVisibility(View.VISIBLE);
			star4.setVisibility(View.VISIBLE);
		}
		
		
		int ps1 = C4App.mGamePreference.getPlayer1Win();
		int ps2 = C4App.mGamePreference.getPlayer2Win();
		
		mTurn = C4App.mGamePreference.getTrun() %2;
		
		// Colour 0 gives the human the earth chip in slot 1; any other value gives the human the
		// moon chip in slot 2.
		if(C4App.mGamePreference.getClipColorNumber() == 0) {
			HUMAN_CHIP = R.drawable.ppearth;
			COMPUTER_CHIP = R.drawable.ppmoon;
			player1.setText("You");
			player2.setText("Android");
		}else {
			HUMAN_CHIP = R.drawable.ppmoon;
			COMPUTER_CHIP = R.drawable.ppearth;
			player1.setText("Android");
			player2.setText("You");
		}
		
		player1_score.setText(String.valueOf(ps1));
		player2_score.setText(String.valueOf(ps2));
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics sessions; only the Flurry session is ended, in onStop.
		DoodleMobile.onStartSession(this,"YOUR_DOODLE_APP_ID");
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override 
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Start waits for window focus because handleXY reads view positions, which are only valid
		// after layout. startNewGame leaves BEGIN at once, so later focus changes do not restart
		// the game.
		if(hasFocus && mGameStatus==GAME_STATUS_BEGIN)
		{
			startNewGame();
		}
	}
	
	/**
	 * Hides the result layer and maps the difficulty preference (1 to 4) onto Board's level. Then
	 * it either opens input for the human or places the computer's first chip at once, without the
	 * 500 ms delay used mid-game.
	 */
	public void startNewGame() {
		
		mResultBG.setVisibility(View.GONE);
		int difficult = C4App.mGamePreference.getDiffcultyNumber();
		if(difficult == 1 ){
			mBoard.setDegree(Board.DEGREE_EASY);
		}else if (difficult == 2 ){
			mBoard.setDegree(Board.DEGREE_MEDIM);
		}else if (difficult == 3 ){
			mBoard.setDegree(Board.DEGREE_HARD);
		}else if (difficult == 4 ){
			mBoard.setDegree(Board.DEGREE_EXPERT);
		}
		if(mTurn == HUMAN_PLAYER) {
			mGameStatus = GAME_STATUS_WAIT;
		} else {
			int col = mBoard.getNextMove();
			setAComputerChess(col);
		}
	}
	
	/**
	 * Closes out the shown game: clears chip views and logs the result. It increments the win
	 * counter in the slot labelled for the winner; TIE, or any other value of mResult, increments
	 * both. For example, with colour 0 and a human win, player 1's count goes from 3 to 4 and
	 * points are added.
	 */
	public void finsihLastGame() {
		mBoardView.removeAllViews();
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("turn", String.valueOf(mTurn));
		parameters.put("win", String.valueOf(mResult));
		parameters.put("difficulity", String.valueOf(C4App.mGamePreference.getDiffcultyNumber()));
		FlurryAgent.onEvent("WIN_LOSE", parameters);
		
		int ps1 = C4App.mGamePreference.getPlayer1Win();
		int ps2 = C4App.mGamePreference.getPlayer2Win();
		
		if (C4App.mGamePreference.getClipColorNumber() == 0) {
			if (mResult == HUMAN_PLAYER) {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
				addPoint();
			} else if(mResult == COMPUTER_PLAYER) {
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			} else {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			}
		} else {
			if (mResult == HUMAN_PLAYER) {
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
				addPoint();
			} else if(mResult == COMPUTER_PLAYER) {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
			} else {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			}
		}
		
		// Counters are read back from the preferences, so the labels show the stored values.
		ps1 = C4App.mGamePreference.getPlayer1Win();
		ps2 = C4App.mGamePreference.getPlayer2Win();
		
		player1_score.setText(String.valueOf(ps1));
		player2_score.setText(String.valueOf(ps2));
		
		// Alternates the first mover: 0 becomes 1 and 1 becomes 0, stored so the next session
		// keeps the order.
		mTurn = (mTurn + 1) % 2;
		C4App.mGamePreference.setTurn(mTurn);
	}
	
	/**
	 * Human wins earn 1, 2, 4 or 8 points for difficulty 1 to 4; for example, 10 points at
	 * difficulty 3 become 14. Other difficulty values add nothing.
	 */
	public void addPoint() {
		int point = C4App.mGamePreference.getPoint();
		if (C4App.mGamePreference.getDiffcultyNumber() == 1) {
			point = point + 1;
		} else if(C4App.mGamePreference.getDiffcultyNumber() == 2) {
			point = point + 2;
		} else if (C4App.mGamePreference.getDiffcultyNumber() == 3) {
			point = point + 4;
		} else if (C4App.mGamePreference.getDiffcultyNumber() == 4) {
			point = point + 8;
		}
		
		C4App.mGamePreference.setPoint(point);
	}
	
	/**
	 * Caches board geometry once, guarded by mWidth being 0. Width and height come from the layout
	 * params, so board2 needs a fixed size in the layout for mSize to be non-zero.
	 */
	public void handleXY() {
		if (mWidth == 0) {
			ImageView view = (ImageView) findViewById(R.id.board2);// 得到标签对象
			mX = view.getLeft();
			mY = view.getTop();
			mWidth = view.getLayoutParams().width;
			mHeight = view.getLayoutParams().height;
			mSize = mWidth / 7;
			
			ImageView ttlView = (ImageView) findViewById(R.id.ttl);
			mTTLY = ttlView.getTop();
			
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleXY();
		int x = (int) event.getX();

		// Only a finger lift counts, and only while no result is shown and the human is to move;
		// this ignores the down and move events of the same touch.
		if (mResultBG.getVisibility() != View.VISIBLE && 
				mGameStatus == GAME_STATUS_WAIT && 
				event.getAction() == MotionEvent.ACTION_UP) {
			// Column from the touch's offset into the board; with mX 20 and mSize 60, x = 200
			// gives (200 - 20) / 60 = 3.
			int col = (x - mX) / mSize;
			if(mBoard.isVaildMove(col)) {
				AudioController.playSound(SoundsConstants.SOUND_BALL, false);
				setAHumenChess(col);
			}
		}

		return super.onTouchEvent(event);
	}

	public void setAHumenChess(int x) {
		// Set before anything else so touches and undo are ignored until the move finishes.
		mGameStatus = GAME_STATUS_ANIMATION;
		handleXY();
		
		ImageView mActivityView = (ImageView) ((LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.chip_view, null);
		mActivityView.setBackgroundResource(HUMAN_CHIP);
		mBoard.setHumen(x, mActivityView);
		// Row from the top, taken from Board's count for column x after the chip is added. For
		// example, a count of 1 gives y = 5, placing the chip five cells below mY.
		int y = 6 - mBoard.cols(x);
		
		RelativeLayout mViews = (RelativeLayout) findViewById(R.id.board);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				mSize, mSize);

		// Margins put the view at its final cell; both animations are offsets back from this spot.
		p.setMargins(mX + mSize * x, mY + mSize * y, 0, 0);
		mActivityView.setLayoutParams(p);
		mViews.addView(mActivityView);
		
		// Starts level with mTTLY above column 0 and slides right to column x without changing
		// height. With mY 100, mSize 60, y 5 and mTTLY 40, the vertical offset is -(100 + 300 -
		// 40) = -360 throughout.
		TranslateAnimation HoAnimation = new TranslateAnimation(-(mSize * x), 0, 
				-(mY + mSize * y - mTTLY), - (mY + mSize * y - mTTLY));

		HoAnimation.setInterpolator(new DecelerateInterpolator(0.4f));

		// Duration grows with distance: column 3 takes 3 * 150 + 200 = 650 ms.
		int time = x * 150 + 200;
		HoAnimation.setDuration(time);
		// Keeps the chip at the top of its column between the slide and the drop.
		HoAnimation.setFillAfter(true);
		
		// Volume is captured now and restored when the drop ends.
		final float soundVolume = AudioController.getSoundVolume();
		
		HoAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			public void onAnimationEnd(Animation arg0) {
				
				// Drops from the mTTLY height to the chip's cell; row 5 takes 5 * 150 + 200 = 950
				// ms.
				TranslateAnimation VoAnimation = new TranslateAnimation(0, 0, 
						-(mY + y * mSize - mTTLY), 0);

				int time = y * 150 + 200;
				VoAnimation.setDuration(time);
				VoAnimation.setInterpolator(new BounceInterpolator());				
				VoAnimation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Any value other than -1 ends the game. Otherwise the computer moves 500
						// ms later, and status stays ANIMATION so the human cannot move in
						// between.
						int winner = mBoard.checkWinner();
						if(winner != -1) {
							showResultLayer(winner);
						} else {
							mHandler.sendEmptyMessageDelayed(HANDLER_COMPUTER_CHESS, 500);
						}
						AudioController.setSoundVolume(soundVolume);
					}
				});
				mActivityView.setAnimation(VoAnimation);
			}
		});

		mActivityView.setAnimation(HoAnimation);

	}
	
	/**
	 * Places and animates the computer's chip along the same two-step path as the human chip. The
	 * only difference is at landing: it reopens input instead of scheduling another move.
	 */
	public void setAComputerChess(int x) {
		mGameStatus = GAME_STATUS_ANIMATION;
		handleXY();
		
		ImageView mActivityView = (ImageView) ((LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.chip_view, null);
		mActivityView.setBackgroundResource(COMPUTER_CHIP);
		mBoard.setComputer(x, mActivityView);
		int y = 6 - mBoard.cols(x);
		RelativeLayout mViews = (RelativeLayout) findViewById(R.id.board);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				mSize, mSize);

		p.setMargins(mX + mSize * x, mY + mSize * y, 0, 0);
		mActivityView.setLayoutParams(p);
		mViews.addView(mActivityView);
		
		TranslateAnimation HoAnimation = new TranslateAnimation(-(mSize * x), 0, 
				-(mY + mSize * y - mTTLY), - (mY + mSize * y - mTTLY));

		HoAnimation.setInterpolator(new DecelerateInterpolator(0.4f));

		int time = x * 150 + 200;
		HoAnimation.setDuration(time);
		HoAnimation.setFillAfter(true);
		
		final float soundVolume = AudioController.getSoundVolume();
		
		HoAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			public void onAnimationEnd(Animation arg0) {
				
				TranslateAnimation VoAnimation = new TranslateAnimation(0, 0, 
						-(mY + y * mSize - mTTLY), 0);

				int time = y * 150 + 200;
				VoAnimation.setDuration(time);
				VoAnimation.setFillAfter(true);				
				VoAnimation.setInterpolator(new BounceInterpolator());				
				VoAnimation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						int winner = mBoard.checkWinner();
						if(winner != -1) {
							showResultLayer(winner);
						}
						AudioController.setSoundVolume(soundVolume);
						// After the computer chip lands, input reopens for the human unless the
						// game has ended.
						if(winner == -1) mGameStatus = GAME_STATUS_WAIT;
					}
				});
				mActivityView.setAnimation(VoAnimation);
			}
		});

		mActivityView.setAnimation(HoAnimation);

	}

	/**
	 * Created with the activity on the main thread, so the computer's move and its view changes
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			case HANDLER_COMPUTER_CHESS:
				int col = mBoard.getNextMove();
				Log.w("GameActivity", "ComputerChess: col "+ col);
				// A column Board reports as invalid is not played.
				if(mBoard.isVaildMove(col)) {
					setAComputerChess(col);
				}
				break;
			}
		}
	};
	
	public void showResultLayer(int res) {
		// END stops touches and undo and lets the return button leave without asking.
		mGameStatus = GAME_STATUS_END;
		mResultBG.setVisibility(View.VISIBLE);
		RelativeLayout featureview = (RelativeLayout) mResultBG.findViewById(R.id.featureviewplay);
		
		// The promote dialog is tried only while no promote dialog has been shown yet. If the
		// preference check declines, the counter stays 0 and the next result checks again. Once
		// the dialog has appeared, the feature view is hidden for that result and shown again on
		// later results.
		if(mGameNumber == 0) {
			Date now = new Date();
			if (GameCenterPrefences.shouldPopPromoteDialog(now.getTime(), false)) {
				showDialog(DIALOG_PROMOTE_DIALOG);
				mGameNumber = mGameNumber + 1;
				featureview.setVisibility(View.GONE);
			}
		} else {
			if(featureview.getVisibility() == View.GONE)
			featureview.setVisibility(View.VISIBLE);
		}
		
		// res uses the same values as HUMAN_PLAYER, COMPUTER_PLAYER and TIE. A win and a tie share
		// the success sound.
		if (res == HUMAN_PLAYER) {
			AudioController.playSound(SoundsConstants.SOUND_SUCC, false);
			mResultWin.setVisibility(View.VISIBLE);
			mResultLose.setVisibility(View.GONE);
			mResultTie.setVisibility(View.GONE);
			mResult = HUMAN_PLAYER;
		} else if (res == COMPUTER_PLAYER) {
			AudioController.playSound(SoundsConstants.SOUND_FAILED, false);
			mResultWin.setVisibility(View.GONE);
			mResultLose.setVisibility(View.VISIBLE);
			mResultTie.setVisibility(View.GONE);
			mResult = COMPUTER_PLAYER;
		}else if (res == TIE) {
			AudioController.playSound(SoundsConstants.SOUND_SUCC, false);
			mResultWin.setVisibility(View.GONE);
			mResultLose.setVisibility(View.GONE);
			mResultTie.setVisibility(View.VISIBLE);
			mResult = TIE;
		}
	}
	
	/**
	 * Removes every result image as well as the layer, so the next showResultLayer starts from a
	 * blank overlay.
	 */
	public void clearResultLayer() {
		mResultBG.setVisibility(View.GONE);
		mGameStatus = GAME_STATUS_WAIT;
		mResultWin.setVisibility(View.GONE);
		mResultLose.setVisibility(View.GONE);
		mResultTie.setVisibility(View.GONE);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; other keys go to the default handling.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mGameStatus == GAME_STATUS_BEGIN || mGameStatus == GAME_STATUS_END )
			{
				setResult(RESULT_OK);
				finish();
			}
			else
				showDialog(DIALOG_EXIT_THE_GAME);
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	
	/**
	 * Does nothing itself; the dialog closes when the button is pressed, and the game continues.
	 */
	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
		
	};

	/**
	 * Confirming the exit leaves with RESULT_OK, the same result as leaving outside a game.
	 */
	DialogInterface.OnClickListener postiviteOnClick = new DialogInterface.OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setResult(RESULT_OK);
			finish();			
		}
		
	};

		
	public static final int DIALOG_EXIT_THE_GAME = 10001;
	
	public static final int DIALOG_PROMOTE_DIALOG = 100002;

	/**
	 * showDialog builds each dialog only once through this method and reuses it later. An unknown
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
			case DIALOG_EXIT_THE_GAME:
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.exit_the_game_title)
					.setMessage(R.string.exit_the_game_message)
					.setPositiveButton(R.string.exit_the_game_yes, postiviteOnClick)
					.setNegativeButton(R.string.exit_the_game_no, cancelOnClick)
					.create();
			break;
			case DIALOG_PROMOTE_DIALOG:
				dialog = new PromoteDialog(GameActivity.this, R.style.NobackDialog);
				break;
		}
		return dialog;
	}

	/**
	 * Only delegates; the screen is fixed to portrait in onCreate.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
