/*
 * Runs a two-player Connect Four game on one device, where each touch drops a chip for whichever
 * side is to move. A tap maps to a column, places the chip on the Board model and plays two
 * animations: a slide along the top, then a bouncing drop into its cell. When the drop ends, the
 * board is checked for a winner. A result shows the result layer and ends the game; otherwise
 * input is opened again. mGameStatus gates input throughout, scores carry over from game to game,
 * and the opening side alternates each new game.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

public class PPGameActivity extends Activity
{
	// 游戏运行状态
	public int mGameStatus = -1;
	
	/**
	 * BEGIN holds from creation until the window first gets focus, ANIMATION while a chip moves,
	 * WAIT while a move or undo may be made, and END once a result is shown.
	 */
	final public static int GAME_STATUS_BEGIN = 0;
	
	final public static int GAME_STATUS_ANIMATION = 1;
    
	final public static int GAME_STATUS_WAIT = 2;
	
	final public static int GAME_STATUS_PASUSE = 4;
	
	final public static int GAME_STATUS_END = 5;
	
	//本地对象
	final public static int PLAYER1 = 0;
	/**
	 * These are the values that showResultLayer compares checkWinner's result against; -1 from
	 * checkWinner means play goes on.
	 */
	final public static int PLAYER2 = 1;
	final public static int TIE = 2;

	// 对弈双方的棋子
	public int HUMAN_CHIP = PLAYER1;
	/**
	 * onResume replaces both with drawable ids before any chip is drawn, and setAHumenChess uses
	 * them as chip backgrounds: side 0 draws HUMAN_CHIP and side 1 draws COMPUTER_CHIP.
	 */
	public int COMPUTER_CHIP = PLAYER2;
		
	// 当前下棋的人，默认0为人类先走
	public int mTurn = -1;

	// 下一步走的人
	public int mNowTurn = 0;
	
	
	RelativeLayout mBoardView = null;
	RelativeLayout mResultBG = null;
	TextView mResultWin = null;
	TextView mResultLose = null;
	TextView mResultTie = null;	
	
	
	TextView	player1;
	TextView	player1_score;
	
	TextView	player2;
	TextView	player2_score;
	
	Board mBoard = new Board();
	
	/**
	 * Session scores. onResume resets them before the first game only, so they survive a pause
	 * and resume.
	 */
	int ps1=0;
	int ps2=0;
	
	// 棋子基本坐标 长度
	public int mX = 0;

	public int mY = 0;

	/**
	 * Stays zero until handleXY first runs, so it doubles as the flag that the board has been
	 * measured.
	 */
	public int mWidth = 0;

	public int mHeight = 0;

	/**
	 * Side of one cell in pixels: the board image width divided by its 7 columns, e.g. a 490-pixel
	 * board gives 70.
	 */
	public int mSize = 0;
	
	/**
	 * Top of the ttl view, the height from which every chip starts its drop.
	 */
	public int mTTLY = 0;
	
	/**
	 * Set by showResultLayer and read by finsihLastGame to award the point.
	 */
	int mResult = -1;
	/**
	 * Stays 0 until the promote dialog has been shown once; after that, later results show the
	 * feature view again.
	 */
	private int mGameNumber = 0;
	
	public final static int DIALOG_EXIT_THE_GAME = 10001;
	public final static int DIALOG_PROMOTE_DIALOG = 100002;
	
	/**
	 * Wires the buttons, binds the views and leaves the game in BEGIN; play itself starts when the
	 * window first gets focus.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoodleMobileSettings.getInstance(this);		

		setContentView(R.layout.ppplay);
		
		findViewById(R.id.game_return).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// A game in progress needs confirmation to leave; before the first game starts, or
				// while a result is shown, the screen closes at once.
				if(mGameStatus!=GAME_STATUS_BEGIN&&mGameStatus!=GAME_STATUS_END)
				{
					showDialog(DIALOG_EXIT_THE_GAME);
				}
				else
				{
					setResult(RESULT_OK);					
					finish();
				}
			}
		});
		
		findViewById(R.id.game_undo).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if(mGameStatus == GAME_STATUS_WAIT)
				{
					// undoPP returns how many moves it took back. The side to move flips only when
					// that count is odd, e.g. 1 hands the move back, while 2 leaves the same side
					// to play.
					int res = mBoard.undoPP(mBoardView, false);
					if(res > 0)
					{
						if(res % 2 == 1)
							mNowTurn = 1 - mNowTurn;
						AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
					}
				}
			}
		});
		
		findViewById(R.id.result_newplay).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// The score update must run first: it reads mResult and flips mTurn, which
				// startNewGame then copies into mNowTurn.
				finsihLastGame();
				startNewGame();
			}
		});
		
		findViewById(R.id.result_undo).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Hiding the result first returns the game to WAIT, so play resumes from the
				// taken-back position.
				clearResultLayer();
				int res = mBoard.undoPP(mBoardView, true);
				if(res > 0)
				{
					if(res % 2 == 1)
						mNowTurn = 1 - mNowTurn;
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				}
			}
		});	
		
		player1 		= (TextView)findViewById(R.id.player1);
		player1_score = (TextView)findViewById(R.id.player1_score);
		
		player2		= (TextView)findViewById(R.id.player2);
		player2_score = (TextView)findViewById(R.id.player2_score);
		
		mBoardView = (RelativeLayout)findViewById(R.id.board);
		mResultBG = (RelativeLayout)findViewById(R.id.result);
		mResultWin = (TextView)findViewById(R.id.result_win);
		mResultLose = (TextView)findViewById(R.id.result_lose);
		mResultTie = (TextView)findViewById(R.id.result_tie);

		mGameStatus = GAME_STATUS_BEGIN;
		
	}

	@Override
	protected void onResume() 
	{
		// Chip drawables and player labels are set on every resume, but scores and the opening
		// side only while the first game has not started.
		super.onResume();	
    	
		HUMAN_CHIP = R.drawable.ppearth;
		COMPUTER_CHIP = R.drawable.ppmoon;
		
		player1.setText("Player 1");
		player2.setText("Player 2");
		if (mGameStatus == GAME_STATUS_BEGIN) {
			player1_score.setText("0");
			player2_score.setText("0");		
			ps1=0;
			ps2=0;		
			// Player 1 opens the first game.
			mTurn = 0;
		}
		

	}
	
	/**
	 * Flurry 流量统计
	 */
	@Override
	public void onStart() {
		super.onStart();
		/** DoodleMobile session */
		DoodleMobile.onStartSession(PPGameActivity.this, "YOUR_DOODLEMOBILE_APP_ID");		
		// Analytics sessions open on every start; the Flurry session is closed again in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	/**
	 * Flurry 流量统计
	 */
	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}	

	protected void onPause()
	{
		super.onPause();
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		// Once a game starts the status leaves BEGIN, so later focus changes never restart play.
		if(hasFocus)
		{
			if(mGameStatus == GAME_STATUS_BEGIN)
			{
				startNewGame();
			}
		}
	}
	
    /**
     * Hides any result, sets the Board difficulty and opens input, with the side held in mTurn to
     * move first.
     */
    public void startNewGame()
    {    	
    	mResultBG.setVisibility(View.GONE);
    	mBoard.setDegree(Board.DEGREE_EASY);
    	mGameStatus=GAME_STATUS_WAIT;    	
    	mNowTurn = mTurn;
    }
    
    /**
     * Clears the chip views and adds a point to the last winner, or one to each side on a tie
     * (e.g. 2-1 becomes 3-2). It then shows the scores and swaps the opening side.
     */
    public void finsihLastGame()
    {
    	mBoardView.removeAllViews();
    	
    	if(C4App.mGamePreference.getClipColorNumber() == 0)
		{
    		if(mResult == PLAYER1)
				ps1++;
			else if(mResult == PLAYER2)
				ps2++;
			else
			{
				ps1++;
				ps2++;
			}
		}
		else
		{
			if(mResult == PLAYER1)
				ps1++;
			else if(mResult == PLAYER2)
				ps2++;
			else
			{
				ps1++;
				ps2++;
			}
		}
    	
    	player1_score.setText(String.valueOf(ps1));
    	player2_score.setText(String.valueOf(ps2));

    	mTurn = (mTurn+1)%2;	//下一局交换先手

    }
    
    /**
     * Measures the board only once, from the layout width of board2, not its measured width, so
     * later calls return at once.
     */
    public void handleXY()
    {
    	//计算棋盘上棋子的坐标
    	if(mWidth == 0)
    	{
    		ImageView view = (ImageView)findViewById(R.id.board2);
    		mX = view.getLeft();
    		mY = view.getTop();    		
    		mWidth = view.getLayoutParams().width;
    		mHeight = view.getLayoutParams().height;
    		mSize = (mWidth)/7;
    		
    		ImageView ttlView = (ImageView)findViewById(R.id.ttl);
    		mTTLY = ttlView.getTop();
    	}  	
    }
    
    public boolean onTouchEvent(MotionEvent event) 
    {    
    	handleXY();
    	
    	int x = (int)event.getX();
    	// Taps are taken only while waiting with no result showing, so touches during a drop or
    	// over the result layer are ignored.
    	if(mResultBG.getVisibility()!=View.VISIBLE&&mGameStatus ==GAME_STATUS_WAIT)
    	{
    		if (event.getAction() == MotionEvent.ACTION_UP) 
    		{
    			// Column from the tap's x relative to the board's left edge, e.g. mX 20, mSize 70
    			// and x 165 give (165-20)/70 = 2. Java division truncates toward zero, so a tap
    			// less than mSize left of the board also gives 0.
    			int col = (x-mX)/mSize;
				if (mBoard.isVaildMove(col))    			
    			{
    				AudioController.playSound(SoundsConstants.SOUND_BALL, false);
    				setAHumenChess(col);
    			}
    		}
    	}
    	return super.onTouchEvent(event);
    }
    
    /**
     * Places a chip in column x for the side in mNowTurn and flips the turn. The chip slides
     * across the top, then drops to its cell. The status stays ANIMATION until the drop ends, so
     * no move or undo is taken meanwhile.
     */
    public void setAHumenChess(int x) {
				
    	mGameStatus = GAME_STATUS_ANIMATION;
    	
    	handleXY();
    	
    	// 获得棋子应用落下的地方
    	LayoutInflater mInflater = (LayoutInflater) getBaseContext()
			.getSystemService(LAYOUT_INFLATER_SERVICE);
    	final ImageView mActivityView = (ImageView)mInflater.inflate(R.layout.chip_view, null);  
    	if (mNowTurn == 0) 
    	{    		
    		mActivityView.setBackgroundResource(HUMAN_CHIP);
    	
    		mBoard.setHumen(x, mActivityView);
    		mNowTurn = 1;
    	} 
    	else 
    	{
    		mActivityView.setBackgroundResource(COMPUTER_CHIP);    	
    		mBoard.setComputer(x, mActivityView);
    		mNowTurn = 0;
    	}    	
    	
    	// Row counted from the top, read after the chip is placed: 6 minus cols(x), e.g. cols(x)
    	// of 1 gives row 5.
    	final int y = 6 - mBoard.cols(x);

    	RelativeLayout mViews = (RelativeLayout)findViewById(R.id.board);
		
    	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mSize, mSize);
    	// The view sits at its final cell; both animations are offsets from there.
    	p.setMargins(mX + mSize * x, mY + mSize * y, 0, 0);
    	
    	mActivityView.setLayoutParams(p);

    	mViews.addView(mActivityView);

    	// Starts mSize*x to the left, over the first column, and raised to the ttl height, then
    	// moves only sideways at that height.
    	TranslateAnimation HoAnimation = new TranslateAnimation(-(mSize * x),
    			0, -(mY + mSize * y - mTTLY), -(mY + mSize * y - mTTLY));
    	HoAnimation.setInterpolator(new DecelerateInterpolator(0.4f));
    	// Longer slides take longer: column 0 takes 200 ms and column 6 takes 1100 ms.
    	int time = x * 150 + 200;
    	HoAnimation.setDuration(time);
    	// Holds the chip at the raised end of the slide until the drop animation takes over.
    	HoAnimation.setFillAfter(true); 

    	// Captured now and restored once the drop ends.
    	final float soundVolume = AudioController.getSoundVolume();
    	
    	HoAnimation.setAnimationListener(new Animation.AnimationListener()
    	{

			public void onAnimationStart(Animation arg0) {
				
			} 

			public void onAnimationRepeat(Animation arg0) {
			}
			
			public void onAnimationEnd(Animation arg0) 
	    	{
	    		// Falls from the ttl height to the cell, taking longer for deeper rows, e.g. row 5
	    		// takes 950 ms.
	    		TranslateAnimation VoAnimation = new TranslateAnimation(0.0f, 0.0f, - (mY + y *mSize - mTTLY),0.0f);   		
	        	int time = y * 150 + 200;
	        	VoAnimation.setDuration(time);	
	           	VoAnimation.setInterpolator(new BounceInterpolator());
	           	
	           	VoAnimation.setAnimationListener(new Animation.AnimationListener()
	           	{

					public void onAnimationEnd(Animation animation) 
					{
						// Returns -1 while play goes on, or one of PLAYER1, PLAYER2 or TIE.
						int winner = mBoard.checkWinner();
				    	if (winner != -1)
				    	{    			
				    		showResultLayer(winner);
				    	}
						
						AudioController.setSoundVolume(soundVolume);
				    	// Not after a result, which ends the game.
				    	if (winner == -1) mGameStatus = GAME_STATUS_WAIT;
					}
					public void onAnimationRepeat(Animation animation) {
						
					}
					public void onAnimationStart(Animation animation) {
						
					}	        		
	           	});
	           	mActivityView.setAnimation(VoAnimation);		
			}

    	}); 	 	
    	
    	mActivityView.setAnimation(HoAnimation);

	}
//============================================================================================
    public void showResultLayer(int res) 
	{
    	// Ending the game stops taps and undo, and lets back and return leave without a prompt.
    	mGameStatus = GAME_STATUS_END;
    	mResultBG.setVisibility(View.VISIBLE);
    	
		RelativeLayout featureview = (RelativeLayout)mResultBG.findViewById(R.id.featureviewppplay);

		// The promote dialog can appear only on a result while mGameNumber is 0 and
		// shouldPopPromoteDialog agrees; once it has been shown, later results bring back the
		// feature view it hid.
		if(mGameNumber == 0)
		{
			Date now = new Date();
			if(GameCenterPrefences.shouldPopPromoteDialog( now.getTime(), false)){
				showDialog(DIALOG_PROMOTE_DIALOG);
				mGameNumber++;
				featureview.setVisibility(View.GONE);
			}
		}
		else if(featureview.getVisibility()==View.GONE){
			featureview.setVisibility(View.VISIBLE);
		}
		
		// A Player 2 win uses the lose text and failure sound, while a tie plays the success
		// sound.
		if( res == PLAYER1)
		{
			AudioController.playSound(SoundsConstants.SOUND_SUCC, false);
			mResultWin.setVisibility(View.VISIBLE);
			mResultLose.setVisibility(View.GONE);			
			mResultTie.setVisibility(View.GONE);	
			mResult = PLAYER1;
		}
		else if( res == PLAYER2)
		{
			AudioController.playSound(SoundsConstants.SOUND_FAILED, false);
			mResultWin.setVisibility(View.GONE);
			mResultLose.setVisibility(View.VISIBLE);			
			mResultTie.setVisibility(View.GONE);			
			mResult = PLAYER2;
		}
		else if( res == TIE)
		{
			AudioController.playSound(SoundsConstants.SOUND_SUCC, false);
			mResultWin.setVisibility(View.GONE);
			mResultLose.setVisibility(View.GONE);			
			mResultTie.setVisibility(View.VISIBLE);			
			mResult = TIE;
		}
	}
	
	/**
	 * Hides the result layer and its texts and reopens input; mResult is left unchanged.
	 */
	public void clearResultLayer()
	{
		mResultBG.setVisibility(View.GONE);
		mGameStatus = GAME_STATUS_WAIT;
		mResultWin.setVisibility(View.GONE);
		mResultLose.setVisibility(View.GONE);			
		mResultTie.setVisibility(View.GONE);		
	}

	//############################## 按键处理 ###########################################
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Same rule as the return button.
    		if(mGameStatus!=GAME_STATUS_BEGIN&&mGameStatus!=GAME_STATUS_END)
			{
				showDialog(DIALOG_EXIT_THE_GAME);
			}
			else
			{
				setResult(RESULT_OK);		
				finish();
			}
    		// Back is consumed either way, so the default finish never runs.
    		result = true;
    	}
    	else
    	{
    		result = super.onKeyDown(keyCode, event);
    	}
    	
    	return result;
	}    
	
	
    //==================   DIALOG =====================================================
    DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener()
    {
		// Does nothing; the dialog closes itself and play continues.
		public void onClick(DialogInterface arg0, int arg1) 
		{

		}
    };
    
    DialogInterface.OnClickListener postiviteOnClick = new DialogInterface.OnClickListener()
    {
	
		// Leaves at once, without scoring the game in progress.
		public void onClick(DialogInterface arg0, int arg1) 
		{
			setResult(RESULT_OK);
			finish();
		}
    };
    
    /**
     * Called once per id by showDialog; the dialog it builds is reused on later shows.
     */
    @Override
	protected Dialog onCreateDialog(int id) 
    {
    	Dialog dialog = null;
    	switch (id) 
    	{
    	case DIALOG_EXIT_THE_GAME:
    		dialog = new AlertDialog.Builder(PPGameActivity.this)
    		.setTitle(R.string.exit_the_game_title)
			.setMessage(R.string.exit_the_game_message)
			.setPositiveButton(R.string.exit_the_game_yes, postiviteOnClick)
			.setNegativeButton(R.string.exit_the_game_no, cancelOnClick).create();
    		break;
		//Promote Dialog
		case DIALOG_PROMOTE_DIALOG:
			dialog = new PromoteDialog(PPGameActivity.this, R.style.NobackDialog);
			break;
    	}
    	
		return dialog;
    }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        // config change do nothing
        super.onConfigurationChanged(newConfig);
    }
    
}
