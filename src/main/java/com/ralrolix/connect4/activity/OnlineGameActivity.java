/*
 * Runs one side of an online Connect Four match: it draws the board and chips, turns taps into
 * column moves sent over the shared CP.conn connection, and reacts to server messages delivered to
 * msghandle. Outgoing messages are "category;key=value" strings written with CP.conn.writestring.
 * The same Mymsg shape is reused for local timeouts that CP.conn.mhandler hands back after a
 * delay. mGameStatus and mTurn gate taps and undo requests: both need STATUS_WAIT on your turn,
 * and chip animations hold STATUS_ANIMATION until the drop ends, a winner is checked and the turn
 * flips. Results update the session scores on CP.conn, and finishLastGame adds them to the win
 * counters in C4App.mGamePreference.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.connect4.Board;
import com.ralrolix.connect4.BounceInterpolator;
import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;
import com.valtaza.connect4.protocol.CP;
import com.valtaza.connect4.protocol.Connect;
import com.valtaza.connect4.protocol.Instrument;
import com.valtaza.connect4.protocol.Mymsg;
import com.valtaza.connect4.protocol.Stop_watch;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class OnlineGameActivity extends Activity implements Instrument {
	/**
	 * Result codes compared against the value Board.checkWinner returns in the animation end
	 * handlers, where -1 means no result yet, and stored in mResult.
	 */
	public static final int YOUWIN = 0;
	public static final int OPPONENTWIN = 1;
	public static final int TIE = 2;
	/**
	 * Game phases held in mGameStatus: WAIT_BEGIN before the game starts, WAIT between moves,
	 * WAIT_RESPONSE while an undo request is open on either side, and ANIMATION while a chip is
	 * falling.
	 */
	public static final int STATUS_WAIT_BEGIN = 1;
	public static final int STATUS_WAIT = 2;
	public static final int STATUS_WAIT_RESPONSE = 3;
	public static final int STATUS_ANIMATION = 4;
	/**
	 * Side 0 plays the earth chips and side 1 the moon chips (see onResume); onCreate sets
	 * YOU_SIDE to 0.
	 */
	public int YOU_SIDE = -1;
	public int OPPONENT_SIDE = -1;
	/**
	 * YOU_TURN is 0 when the server says you move first and 1 otherwise. mTurn starts at 0 in
	 * startNewGame and flips after each chip lands, so it is your move whenever mTurn equals
	 * YOU_TURN.
	 */
	public int YOU_TURN = -1;
	public int OPPONENT_TURN = -1;
	public int mGameStatus = -1;
	public int YOU_CHIPS = -1;
	public int OPPONENT_CHIPS = -1;
	public int mTurn =-1;

	/**
	 * Countdown lengths in seconds. Each is multiplied by 1000 when posted as a delayed handler
	 * message, so round_seconds gives a 24000 ms auto-move deadline.
	 */
	public int round_seconds = 24;
	public int undo_seconds = 7;
	public int talk_seconds = 5;
	
	 
	RelativeLayout mBoardView = null; 
	RelativeLayout mResultBG = null;
	RelativeLayout mChat = null;
	ViewStub mChat_stub = null;
	RelativeLayout mPlayMain = null;
	RelativeLayout mundo_view = null;
	ImageView mResultWin = null;
	ImageView mResultLose = null;
	ImageView mResultTie = null;
	Board mBoard = new Board();
	
	/**
	 * Board geometry in pixels, filled once by handleXY. mX and mY are the top-left corner of the
	 * board image, mSize is one cell edge, and mTTLY is the top of the ttl view, the height chips
	 * slide in at.
	 */
	public int mX = 0;
	public int mY = 0;
	public int mWidth = 0;
	public int mHeight = 0;
	public int mSize = 0; 
	public int mTTLY = 0;
	
	
	/**
	 * Outcome of the last game (YOUWIN, OPPONENTWIN or TIE), read by finishLastGame for the
	 * analytics event and the win counters.
	 */
	int mResult =-1;
	
	/**
	 * True after you tapped start and sent confirmbegin; a second tap sends cancelbegin and clears
	 * it.
	 */
	public boolean mconfirmbegin;
	
	
	ImageView player1;
	ImageView player2;
	ImageView ok1;
	ImageView ok2;
	TextView watch1;
	TextView watch2;
	TextView undo_watch;
	Button mstartbutton;
	Button mundobutton;
	TextView msg_box;
	
	/**
	 * stop_watch1 counts down your time in watch1 and stop_watch2 the opponent's in watch2;
	 * stop_watch_undo drives the countdown shown inside the undo prompt.
	 */
	Stop_watch stop_watch1;
	Stop_watch stop_watch2;
	Stop_watch stop_watch_undo;
	
	TextView myourtalk;
	TextView mopponenttalk;
	
	/**
	 * Limits you to one undo request per opponent move. It is set when you ask and cleared only
	 * when an opponent chip lands or clearState runs.
	 */
	public boolean alreadyundo;
	
	
	/**
	 * The opponent's undo answer, agree or refuse, kept for the DIALOG_UNDO_RESULT message text.
	 */
	String mResultString;
	
	InputMethodManager imm;
	EditText mChatDialog;
	
	DisplayMetrics dm;
    
	/**
	 * Builds the screen, wires the buttons and registers this activity for server messages. The
	 * game then stays in STATUS_WAIT_BEGIN until a begin message arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineplay);
		
		// The activity registers with CP.conn for msghandle callbacks. left_room and onDestroy
		// remove it.
		CP.conn.add(this);
		
		YOU_SIDE = 0;
		OPPONENT_SIDE = 1;
		
		System.out.println("step5");
			
		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		findViewById(R.id.game_return).setOnClickListener(new View.OnClickListener() {
				
	    	    
	    	    public void onClick(View arg0) {
	    	    	// Leaving before the game starts or after a result is shown exits at once;
	    	    	// mid-game it asks first, because quitting counts as a loss.
	    	    	if (mGameStatus == STATUS_WAIT_BEGIN || mResultBG.getVisibility() == View.VISIBLE) {
	    	    		left_room();
	    	    	} else {
		    	    	showDialog(DIALOG_EXIT_THE_GAME);
	    	    	}  		
	    	    }
		
		});
	    	    
		findViewById(R.id.game_undo).setOnClickListener(new View.OnClickListener() {
				 
		    public void onClick(View arg0) {
		    	// Allowed only on your own turn with no request already made for it. The state
		    	// moves to WAIT_RESPONSE, so taps are ignored until the opponent answers or the
		    	// round timer fires.
		    	if (mGameStatus == STATUS_WAIT && mTurn == YOU_TURN && !alreadyundo) {
		    		alreadyundo = true;
		    		CP.conn.writestring("game;method=requestundo");
		    		mGameStatus = STATUS_WAIT_RESPONSE;
		    		showDialog(DIALOG_WAIT_UNDO);
		    	}
		      }
		
		});
	    	    
		findViewById(R.id.game_start).setOnClickListener(new View.OnClickListener() {
				 
		    public void onClick(View arg0) {   
		      	if (mGameStatus == STATUS_WAIT_BEGIN) {		
		      		
		      		// The start button toggles readiness: the first tap sends confirmbegin and
		      		// shows your ok mark, the next sends cancelbegin and hides it. Play itself
		      		// starts only when msghandle receives begin.
		      		if (mconfirmbegin) {
		      			CP.conn.writestring("room;method=cancelbegin");
			      		mstartbutton.setBackgroundResource(R.drawable.start);
			      		ok1.setVisibility(View.GONE);
			      		msg_box.setText("Tap 'start' to get ready!");
			      		mconfirmbegin = false;
		      		} else {
		      		
			     		CP.conn.writestring("room;method=confirmbegin");
			     		mstartbutton.setBackgroundResource(R.drawable.x_start);
			      		ok1.setVisibility(View.VISIBLE);
			      		msg_box.setText("Wait for your opponent");
			      		mconfirmbegin = true;
		      		}
	    	    }
		      }
		
		});
	    	    
		findViewById(R.id.result_newplay).setOnClickListener(new View.OnClickListener() {
				 
	    	    public void onClick(View arg0) {
		
		    	  // finishLastGame records the previous result and returns to STATUS_WAIT_BEGIN
		    	  // with an empty board before the overlay is hidden.
		    	  finishLastGame();
	    		  mResultBG.setVisibility(View.GONE);
	    	  }
		
		});
		    
		findViewById(R.id.game_chat).setOnClickListener(new View.OnClickListener() {
				 
			    public void onClick(View arg0) {
	
				  showDialog(DIALOG_CHAT);
			  }
		
		});
		    
		    player1 = (ImageView) findViewById(R.id.player1);
		 	// Your own avatar comes from CP.conn; the opponent's is fetched by IconTask below, off
		 	// the UI thread.
		 	if (CP.conn.mHeadIconImage != null) {
		 		player1.setImageBitmap(CP.conn.mHeadIconImage);
		 	}
		    player1.setOnClickListener(new View.OnClickListener() {
					 
			      public void onClick(View arg0) {
		
		    	    showDialog(DIALOG_YOU_INFO);
			      }
			
			});
		    ok1 = (ImageView) findViewById(R.id.ok1);
		    
		    player2 = (ImageView) findViewById(R.id.player2);
		    
		    IconTask icontask = new IconTask();
		    icontask.execute();
		    
		    player2.setOnClickListener(new View.OnClickListener() {
				 
			      public void onClick(View arg0) {
		
		    	    showDialog(DIALOG_OPPONENT_INFO);
			      }
			
			});
		    ok2 = (ImageView) findViewById(R.id.ok2);

		    
		    msg_box = (TextView) findViewById(R.id.msg_box);
		    
		    watch1 = (TextView) findViewById(R.id.watch1);
		    watch2 = (TextView) findViewById(R.id.watch2);
		    // Each clock counts down from round_seconds in its TextView and is started through
		    // CP.conn.startmytimer when the turn changes.
		    stop_watch1 = new Stop_watch(watch1, round_seconds);
		    stop_watch2 = new Stop_watch(watch2, round_seconds);
		    
		    myourtalk = (TextView) findViewById(R.id.yourtalk);
		    mopponenttalk = (TextView) findViewById(R.id.opponenttalk);
		    
		    mBoardView = (RelativeLayout) findViewById(R.id.board);
		    mPlayMain = (RelativeLayout) findViewById(R.id.play_main);
		    // The undo prompt's body is inflated once here and handed to the DIALOG_WANT_UNDO
		    // dialog, so stop_watch_undo can drive its countdown text.
		    mundo_view = (RelativeLayout) inflate.inflate(R.layout.undo, null);
		    undo_watch = (TextView) mundo_view.findViewById(R.id.undo_watch);
		    stop_watch_undo = new Stop_watch(undo_watch, undo_seconds);

		    mResultBG = (RelativeLayout) findViewById(R.id.result);
		    mResultWin = (ImageView) findViewById(R.id.result_win);
		    mResultLose = (ImageView) findViewById(R.id.result_lose);
		    mResultTie = (ImageView) findViewById(R.id.result_tie);
		    
		    
		    mstartbutton = (Button) findViewById(R.id.game_start);
		    mundobutton = (Button) findViewById(R.id.game_undo);
		    
		    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		    
		    dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
	  
		    // On screens exactly 320 pixels high, the avatars, side buttons and message box get
		    // tighter margins than the layout defines.
		    if (dm.heightPixels == 320) {
		    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player1.getLayoutParams();
		    	
		    	lp.setMargins(8, 13, 0, 0);
		    	player1.setLayoutParams(lp);
		    	
		    	lp = (RelativeLayout.LayoutParams) player2.getLayoutParams();
		    	lp.setMargins(0, 13, 8, 0);
		    	player2.setLayoutParams(lp);
		    
		    	ImageView moon = (ImageView) findViewById(R.id.moon_button);
		    	lp = (RelativeLayout.LayoutParams) moon.getLayoutParams();
		    	lp.setMargins(0, 14, 8, 0);
		    	moon.setLayoutParams(lp); 
		    	
		    	ImageView earth = (ImageView) findViewById(R.id.earth_button);
		    	lp = (RelativeLayout.LayoutParams) earth.getLayoutParams();
		    	lp.setMargins(9, 14, 0, 0);
		    	earth.setLayoutParams(lp); 
		    	
		    	lp = (RelativeLayout.LayoutParams) msg_box.getLayoutParams();
		    	lp.setMargins(15, 0, 15, 12);
		    	msg_box.setLayoutParams(lp); 

		    }
		   
		    mGameStatus = STATUS_WAIT_BEGIN;
		    
		    
		    System.out.println("step6");
		    
		    // clearState uses the buttons, ok marks and stop watches found above, so it has to run
		    // after them.
		    clearState();

		    System.out.println("step7");
		    
			msg_box.setText("Tap 'start' to get ready!");
			
			watch1.setText("" + round_seconds);
			watch2.setText("" + round_seconds);
		    
		    
	}
	
	/**
	 * Sets RESULT_OK for the caller, tells the server you left, stops receiving callbacks and
	 * closes the screen. Removing the listener before finish keeps later server messages from
	 * reaching a closing activity.
	 */
	void left_room() {
		setResult(RESULT_OK);
		CP.conn.writestring("room;method=leftroom");
		CP.conn.remove(this);
	    finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters again for the case where the activity closes without going through
		// left_room.
		CP.conn.remove(this);
	}
  
	@Override
	protected void onResume() {
		super.onResume();
		
		
		
		int ps1 = C4App.mGamePreference.getPlayer1Win();
		int ps2 = C4App.mGamePreference.getPlayer2Win();
		// Picks chip images from your side: side 0 draws earth chips for you and moon chips for
		// the opponent.
		if (YOU_SIDE == 0) {
			YOU_CHIPS = R.drawable.ppearth;
			OPPONENT_CHIPS = R.drawable.ppmoon;
		} else {
			YOU_CHIPS = R.drawable.ppmoon;
			OPPONENT_CHIPS = R.drawable.ppearth;
		}

	}
	 
    @Override
    public void onStart() {
            super.onStart();
            // Starts an analytics session for the time the screen is visible; onStop ends it.
            FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    
    @Override
    public void onStop() {
            super.onStop();
            FlurryAgent.onEndSession(this);            
    }

	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
    public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
  	
	/**
	 * Called on begin: hides any result overlay, sets the board degree and sets mTurn to 0, so
	 * whoever holds YOU_TURN 0 moves first.
	 */
	public void startNewGame() {
		mResultBG.setVisibility(View.GONE);
		mBoard.setDegree(Board.DEGREE_EASY);
		mGameStatus = STATUS_WAIT;
		mTurn = 0;
	}
	
	/**
	 * Returns controls and timers to the pre-game look: start visible and undo hidden, both ready
	 * marks off, both clocks back to round_seconds, and the pending auto-move and undo timeouts
	 * removed. It leaves mGameStatus and the board alone; callers set those.
	 */
	public void clearState() {
		
	    	
	    	
	    	mconfirmbegin = false;
	    	
	    	mstartbutton.setBackgroundResource(R.drawable.start);
	    	ok1.setVisibility(View.GONE);
	    	ok2.setVisibility(View.GONE);
	    	alreadyundo = false;
	    	mstartbutton.setVisibility(View.VISIBLE);
			mundobutton.setVisibility(View.GONE);
		
			// These are the round auto-move timeout and the undo-answer timeout. The chat timeouts
			// are left running.
			CP.conn.mhandler.removeMessages(Connect.round_timer_msg);
	    	CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
	    	watch1.setText("" + round_seconds);
			watch2.setText("" + round_seconds);
	    	stop_watch1.reset(round_seconds);
	    	stop_watch2.reset(round_seconds);
	    	msg_box.setText("Tap 'start' to get ready!");
		
	}
	
	/**
	 * Closes out a finished game: it resets the controls and empties the board view, then logs
	 * turn, result and difficulty to analytics and adds to the stored win counters.
	 */
	public void finishLastGame() {
		
		clearState();
		
		mGameStatus = STATUS_WAIT_BEGIN;
		mBoardView.removeAllViews();
		 
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("turn", String.valueOf(mTurn));
		parameters.put("win", String.valueOf(mResult));
		parameters.put("difficulity", String.valueOf(C4App.mGamePreference.getDiffcultyNumber()));
		
    	FlurryAgent.onEvent("WIN_LOSE", parameters);
		
    	int ps1 = C4App.mGamePreference.getPlayer1Win();
		int ps2 = C4App.mGamePreference.getPlayer2Win();
		
		// Player1 counters belong to side 0 and player2 counters to side 1, so a win by you on
		// side 0 adds to player1. Any other mResult, a tie included, adds one to both, so 3 and 5
		// become 4 and 6.
		if (YOU_SIDE == 0) {
			if (mResult == YOUWIN) {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
			} else if (mResult == OPPONENTWIN) {
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			} else {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			}
		} else {
			if (mResult == YOUWIN) {
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			} else if (mResult == OPPONENTWIN) {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
			} else {
				C4App.mGamePreference.setPlayer1WinNumber(ps1 + 1);
				C4App.mGamePreference.setPlayer2WinNumber(ps2 + 1);
			}
		}
		
	}
	
	/**
	 * Caches board geometry on first use, with mWidth of 0 meaning not yet read. It is read lazily
	 * from a touch or a chip placement, once layout has positioned the views. mSize is a seventh
	 * of the board width, one cell per column, so a 350-pixel board gives 50-pixel cells.
	 */
	public void handleXY() {
		if (mWidth == 0) {
    	    ImageView view = (ImageView) findViewById(R.id.board2);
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

		System.out.println(mGameStatus == STATUS_WAIT);

		// A tap counts only with no result overlay, no animation or undo pending, and mTurn on
		// your side; the column is taken when the finger lifts.
		if ( (mResultBG.getVisibility() != View.VISIBLE &&  
				mGameStatus == STATUS_WAIT) 
				&&
				mTurn == YOU_TURN) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
				
	    			// The column is the tap's distance from the board's left edge in whole cells:
	    			// with mX 20 and mSize 50, a tap at x 175 gives (175-20)/50 = 3. Integer
	    			// division truncates toward zero, so a tap less than one cell left of the
	    			// board also yields column 0.
	    			int col =  (x - mX)/mSize;
	    			if (mBoard.isVaildMove(col)) {
	    				// A valid move cancels the pending auto-move, is sent to the server and
	    				// then animated locally. Your clock resets while the opponent's restarts
	    				// from round_seconds.
	    				CP.conn.mhandler.removeMessages(Connect.round_timer_msg);
	    				CP.conn.writestring("game;method=move;col=" + col);
	    				AudioController.playSound(SoundsConstants.SOUND_BALL, false);
	    				setAYouChess(col);
	    				msg_box.setText("opponent's turn");
	    				stop_watch1.reset(round_seconds);
	    				stop_watch2.seconds = round_seconds;
	    				CP.conn.startmytimer(stop_watch2);
	    			}
					
		        }
		
		}
			
		return super.onTouchEvent(event);
    
	}
	
	/**
	 * Records your chip in column x on the board model and animates it in two stages. mGameStatus
	 * stays STATUS_ANIMATION until the drop finishes, which blocks taps meanwhile.
	 */
	public void setAYouChess(int x) {
		mGameStatus = STATUS_ANIMATION;
		handleXY();
	    	    
		ImageView mActivityView = (ImageView) ((LayoutInflater) getBaseContext().
				getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chip_view, null);
		mActivityView.setBackgroundResource(YOU_CHIPS);
	    	    
		mBoard.setHumen(x, mActivityView);
		// Row for the new chip, counted from the top, taken from what mBoard.cols reports for
		// column x after the chip is set. If that is 1, the row is 5 and the chip sits mSize*5
		// below mY.
		int y = 6 - mBoard.cols(x);
	    	    
		RelativeLayout mViews  = (RelativeLayout) findViewById(R.id.board);
    	    	
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mSize, mSize);
    	// The view is laid out at its final cell; the animations only offset it from there, so an
    	// animation ending at offset 0 leaves it in place.
    	p.setMargins(mX + mSize*x, mY + mSize*y, 0, 0);
    	mActivityView.setLayoutParams(p);
    	mViews.addView(mActivityView);
    	    
    	// slide the chip horizontally at the top, then drop it into place
    	TranslateAnimation HoAnimation = new TranslateAnimation(-(mSize*x), 0, -(mY + mSize*y - mTTLY), 
    			-(mY + mSize*y - mTTLY));
    	// The start offset puts the chip at the board's left edge, x cells left, and raises it by
    	// mY+mSize*y-mTTLY so it sits at the ttl height. Fill-after holds the end of the slide
    	// until the drop replaces it.
    	HoAnimation.setInterpolator(new DecelerateInterpolator(0.4f));
    	// Slide time grows with distance: column 3 takes 3*150+200 = 650 ms and column 0 takes 200
    	// ms.
    	int time = x * 150 + 200;
    	HoAnimation.setDuration(time);
    	HoAnimation.setFillAfter(true);

		// The sound volume is read before the animation and written back in the drop's end
		// handler.
		float soundVolume = AudioController.getSoundVolume();
		HoAnimation.setAnimationListener(new Animation.AnimationListener() {
			 
			  public void onAnimationStart(Animation arg0) { 
			  }
			  
			  public void onAnimationEnd(Animation arg0) {
				  // The drop runs from the ttl height down to offset 0, the cell itself, with a
				  // bounce; row 5 takes 5*150+200 = 950 ms.
				  TranslateAnimation VoAnimation = new TranslateAnimation(0, 0, -(mY + y * mSize - mTTLY), 0);
				  int time = y * 150 + 200;
				  VoAnimation.setDuration(time);
				  VoAnimation.setInterpolator(new BounceInterpolator());
				  mActivityView.setAnimation(VoAnimation);
				  VoAnimation.setAnimationListener(new Animation.AnimationListener() {
					 
					  public void onAnimationStart(Animation arg0) {
						  
					  }
					  public void onAnimationEnd(Animation arg0) {
				    	
						  // The winner check runs before mTurn flips, so showResultLayer still
						  // sees the mover's turn, and only the mover's client sends finish.
						  int winner = mBoard.checkWinner();
						  if ( winner != -1){
				     			showResultLayer(winner);	
				      	} 
						  
						  AudioController.setSoundVolume (soundVolume); 

						  
				    	// Only after the chip lands does the status return to WAIT and the turn
				    	// pass, so your taps stay blocked until then.
				    	mGameStatus = STATUS_WAIT;
				      	mTurn = (mTurn + 1) % 2;

					  }
					
					  public void onAnimationRepeat(Animation arg0) {
				
					  }
				});
				
			  }
			
			  public void onAnimationRepeat(Animation arg0) {
			
			  }
		});
		
		
		
		
		mActivityView.setAnimation(HoAnimation);
		
		
	}
	
	
	
	/**
	 * Same two-stage placement for an opponent chip, using setComputer on the board model and the
	 * opponent's chip image.
	 */
	public void setAOpponentChess(int x) {
		mGameStatus = STATUS_ANIMATION;
		handleXY();
	    	    
		ImageView mActivityView = (ImageView) ((LayoutInflater) getBaseContext().
				getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chip_view, null);
		mActivityView.setBackgroundResource(OPPONENT_CHIPS);
	    	    
		mBoard.setComputer(x, mActivityView);
		int y = 6 - mBoard.cols(x);
	    	    
		RelativeLayout mViews  = (RelativeLayout) findViewById(R.id.board);
    	    	
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(mSize, mSize);
    	p.setMargins(mX + mSize*x, mY + mSize*y, 0, 0);
    	mActivityView.setLayoutParams(p);
    	mViews.addView(mActivityView);	    	   
    	    
		TranslateAnimation HoAnimation = new TranslateAnimation(-(mSize*x), 0, -(mY + mSize*y - mTTLY), 
				-(mY + mSize*y - mTTLY));
		HoAnimation.setInterpolator(new DecelerateInterpolator(0.4f));
    	int time = x * 150 + 200;
    	HoAnimation.setDuration(time);
		HoAnimation.setFillAfter(true);

		float soundVolume = AudioController.getSoundVolume();
		HoAnimation.setAnimationListener(new Animation.AnimationListener() {
				 
			  public void onAnimationStart(Animation arg0) { 
					  
			  }

			  public void onAnimationRepeat(Animation arg0) {

			  }
					
			  public void onAnimationEnd(Animation arg0) {
					    
				  TranslateAnimation VoAnimation = new TranslateAnimation(0, 0, -(mY + y * mSize - mTTLY), 0);
  				  int time = y * 150 + 200;
				  VoAnimation.setDuration(time);
				  VoAnimation.setFillAfter(true);
				  
				  VoAnimation.setInterpolator(new BounceInterpolator());
				  mActivityView.setAnimation(VoAnimation);
			  	  VoAnimation.setAnimationListener(new Animation.AnimationListener() {			
				
					  public void onAnimationStart(Animation animation) {}
					  public void onAnimationRepeat(Animation animation) {}

					  public void onAnimationEnd(Animation animation) {
    					
						int winner = mBoard.checkWinner();
    					if ( winner != -1){
    			     			showResultLayer(winner);
    			      	} 
    					
    					AudioController.setSoundVolume (soundVolume); 
    					
    					mGameStatus = STATUS_WAIT;
    		      		mTurn = (mTurn + 1) % 2;
    		      		
    		      		// A newly landed opponent chip re-enables your single undo request.
    		      		alreadyundo = false;

    				}
	
    			});
				
			  }

		});
		
		mActivityView.setAnimation(HoAnimation);

	}
	
    /**
     * Shows the result overlay and resets the controls, then plays a sound, picks the overlay
     * image and bumps the session scores. For both mscore and opscore, index 0 counts wins, 1
     * losses and 2 draws, mirrored so your win is the opponent's loss.
     */
    public void showResultLayer(int res) {
    	mResultBG.setVisibility(View.VISIBLE);
    	clearState();
    	

    	// Runs before mTurn flips, so this matches only on the client whose chip ended the game.
    	if (YOU_TURN == mTurn) {
    		
    		CP.conn.writestring("game;method=finish");
    	}

	  	System.out.println("winner is " + res);
    	if (res == YOUWIN) {
    	      AudioController.playSound(SoundsConstants.SOUND_SUCC, false);
    	      mResultWin.setVisibility(View.VISIBLE);
  	      	  mResultLose.setVisibility(View.GONE);
  	      	  mResultTie.setVisibility(View.GONE);
  	      	  
  	      	  mResult = YOUWIN;
		      CP.conn.mscore[0]++;
		      CP.conn.opscore[1]++;

    	} else if (res == OPPONENTWIN) {
    		  AudioController.playSound(SoundsConstants.SOUND_FAILED, false);
    	      mResultWin.setVisibility(View.GONE);
    	      mResultLose.setVisibility(View.VISIBLE);
    	      mResultTie.setVisibility(View.GONE);
    	      mResult = OPPONENTWIN;
    	      CP.conn.mscore[1]++;
    	      CP.conn.opscore[0]++;
    	} else if (res == TIE) {
    		AudioController.playSound(SoundsConstants.SOUND_SUCC, false);
    	      mResultWin.setVisibility(View.GONE);
    	      mResultLose.setVisibility(View.GONE);
    	      mResultTie.setVisibility(View.VISIBLE);
    	      mResult = TIE;
    	      CP.conn.mscore[2]++;
    	      CP.conn.opscore[2]++;

    	}
   	}
    
  
    /**
     * Back behaves like the return button: it leaves at once before a game or after a result and
     * asks first otherwise; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   	  boolean result = true;
   	  if (keyCode == KeyEvent.KEYCODE_BACK) {
   		if (mGameStatus == STATUS_WAIT_BEGIN || mResultBG.getVisibility() == View.VISIBLE) {
    		left_room();
    	} else {
	    	showDialog(DIALOG_EXIT_THE_GAME);
    	}
   	  } else {
   		  result = super.onKeyDown(keyCode, event);
   	  }
   	  return result;
   }
 
  /**
   * Ids for showDialog. Activity builds each dialog once in onCreateDialog and reuses it until
   * removeDialog, so the info and undo-result dialogs remove themselves to have their text rebuilt
   * next time.
   */
  public final static int DIALOG_EXIT_THE_GAME = 10001;
  public final static int DIALOG_LOGIN = 10002;
  public final static int DIALOG_WAIT_UNDO = 10003;
  public final static int DIALOG_WANT_UNDO = 10004;
  public final static int DIALOG_UNDO_RESULT = 10005;
  public final static int DIALOG_OPPONENT_LEFT = 10006;
  public final static int DIALOG_DISCONNECTED = 10007;
  public final static int DIALOG_OPPONENT_INFO = 10008;
  public final static int DIALOG_YOU_INFO = 10009;
  public final static int DIALOG_CHAT = 10010;
  public final static int DIALOG_OPPONENT_LEFT_IN_GAME = 10011;

  
  @Override
  protected Dialog onCreateDialog(int id) {
      // An id without a case returns null.
      Dialog dialog = null;
      switch(id) {
      case DIALOG_EXIT_THE_GAME:
          dialog = new AlertDialog.Builder(OnlineGameActivity.this)
              .setTitle(R.string.exit_the_game_title)
              .setMessage("Do you really want to quit the game? You will lose.")
              .setPositiveButton(R.string.exit_the_application_yes, 
                 new DialogInterface.OnClickListener() {
                      
                      public void onClick(DialogInterface dialog, int which) {
                    	  // Confirming the quit counts one loss for you before leaving the room.
                    	  CP.conn.mscore[1]++;
                    	  left_room();
                      }
              })
              .setNegativeButton(R.string.exit_the_game_no, 
                 new DialogInterface.OnClickListener() {
                      
                      public void onClick(DialogInterface dialog, int which) {
                         
                    	
                      }
              })
              .create();
          break;
      case DIALOG_LOGIN:
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setTitle("Login")
          .setMessage("Hello.")
          .setPositiveButton("OK", 
			  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  mPlayMain.setVisibility(View.VISIBLE);
                
              }
			  })
		  .setCancelable(false)
          .create();
    	  break;
      case DIALOG_WAIT_UNDO:
    	  // Shown to the requester while waiting; msghandle dismisses it on respondundo or when
    	  // the round timer fires.
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage("Waiting for response...  ")
          .create();
    	  break;
      case DIALOG_WANT_UNDO:

    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setView(mundo_view)
          .setPositiveButton("Agree", 
                  new DialogInterface.OnClickListener() {
                      
                      public void onClick(DialogInterface dialog, int which) {
                    	  
                    	  // Agreeing answers the server, returns to WAIT, stops the undo countdown
                    	  // and its timeout, then takes back the last chip locally; the sound
                    	  // plays only when mBoard.undo reports success.
                    	  CP.conn.writestring("game;method=respondundo;result=agree");
                    	  mGameStatus = STATUS_WAIT;
                    	  
                    	  stop_watch_undo.reset(undo_seconds);
             	    	  CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
                    	  
                    	  if (mBoard.undo(mBoardView, true)) {
                    		  AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
                    	  }
                      }
          }).setNegativeButton(
                  "Refuse", new DialogInterface.OnClickListener() {
                      
                      public void onClick(DialogInterface dialog, int which) {
                    	  // Refusing does the same cleanup without touching the board.
                    	  mGameStatus = STATUS_WAIT;
                    	  
                    	  stop_watch_undo.reset(undo_seconds);
             	    	  CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
                    	  
                    	  CP.conn.writestring("game;method=respondundo;result=refuse");
                      }
          })
          .setCancelable(false)
          .create();
    	  break;
      case DIALOG_UNDO_RESULT:
    	  System.out.println("step 9 " + mResultString);
    	  // mResultString is agree or refuse, so the text reads "Your opponent agrees to undo" or
    	  // "Your opponent refuses to undo".
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage("Your opponent " + mResultString + "s to undo")
          .setPositiveButton("OK", 
        		  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  removeDialog(DIALOG_UNDO_RESULT);
              }
		  })
          .create();
    	  break;
      case DIALOG_OPPONENT_LEFT:
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage("Your opponent run away.")
          .setPositiveButton("OK", 
        		  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  // Both opponent-left dialogs can only be closed with OK, which leaves the room.
            	  left_room();
              }
		  }).setCancelable(false)
          .create();
    	  break;
      case DIALOG_OPPONENT_LEFT_IN_GAME:
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage("Your opponent run away.You win.")
          .setPositiveButton("OK", 
        		  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  left_room();
              }
		  }).setCancelable(false)
          .create();
    	  break;
      case DIALOG_DISCONNECTED:
    	  Log.d("Tag", "show dialog ");
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage("Disconnected to server! ")
          .setPositiveButton("OK", 
			  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  left_room();
              }
			  }).create();
    	  break;
      case DIALOG_OPPONENT_INFO:
    	  // Built from the opponent's session scores when the dialog is created; removeDialog on
    	  // OK makes the next tap rebuild it with current numbers.
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage(CP.conn.opponent_nickname + "\nWins   \t\t " + CP.conn.opscore[0] + "  \nLosses \t\t " 
        	  + CP.conn.opscore[1] + "  \nDraws \t\t " + CP.conn.opscore[2])
          .setPositiveButton("OK", 
        		  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  removeDialog(DIALOG_OPPONENT_INFO);
              }
		  }).create();
    	  break;
      case DIALOG_YOU_INFO:
    	  dialog = new AlertDialog.Builder(OnlineGameActivity.this)
          .setMessage(CP.conn.mNickName + "\nWins   \t\t " + CP.conn.mscore[0] + "  \nLosses \t\t " 
        	  + CP.conn.mscore[1] + "  \nDraws \t\t " + CP.conn.mscore[2])
          .setPositiveButton("OK", 
        		  new DialogInterface.OnClickListener() {
              
              public void onClick(DialogInterface dialog, int which) {
            	  removeDialog(DIALOG_YOU_INFO);
              }
		  }).create();
    	  break;
      case DIALOG_CHAT:
    	  // The chat panel is inflated when the dialog is first created and kept by Activity
    	  // afterwards. dismissDialog only hides it, so mChatDialog and these listeners persist
    	  // between uses.
    	  LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	  mChat = (RelativeLayout) inflate.inflate(R.layout.chat, null);
    	  
          mChat.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
		 
          	    public void onClick(View arg0) {
	
          	    	// Send reads and clears the text and closes the panel and keyboard. For
          	    	// non-empty text it shows your bubble, schedules yourtalktimeisup to hide it
          	    	// after talk_seconds (5000 ms) and sends the talk message.
          	    	String tmp = mChatDialog.getText().toString();
          	    	mChatDialog.setText("");
          	    	dismissDialog(DIALOG_CHAT);
          		    imm.hideSoftInputFromWindow(mChatDialog.getWindowToken(), 0);
          		    
          		    if (!tmp.equals("")) {
          		    	myourtalk.setText(tmp);
          		    	myourtalk.setVisibility(View.VISIBLE);
          		    	
          		    	Message tmpmsg = new Message();
          		    	tmpmsg.obj = new Mymsg("room;method=yourtalktimeisup");
          		        tmpmsg.what = Connect.yourtalk_timer_msg;
          		    	CP.conn.mhandler.removeMessages(Connect.yourtalk_timer_msg);//clear the other timer
          		        CP.conn.mhandler.sendMessageDelayed(tmpmsg, talk_seconds * 1000);
          		    
          		    	CP.conn.writestring("room;method=talk;content=" + tmp);
          		    } 		    	
          	    }
		  });
          
          
          mChat.findViewById(R.id.hi).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	// The phrase buttons only fill the text box; sending still needs the send
        	    	// button.
        	    	mChatDialog.setText("Hi!");      	
        	    }
  		  });
          
          mChat.findViewById(R.id.hurry_up).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	mChatDialog.setText("Hurry Up!");      	
        	    }
  		  });
          
          mChat.findViewById(R.id.come_on).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	mChatDialog.setText("Come on!");      	
        	    }
  		  });
          
          mChat.findViewById(R.id.nice_move).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	mChatDialog.setText("Nice Move!");      	
        	    }
  		  });
          
          mChat.findViewById(R.id.you_suck).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	mChatDialog.setText("You Suck!");      	
        	    }
  		  });
          
          mChat.findViewById(R.id.take).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	mChatDialog.setText("Take it easy.Let me think.");      	
        	    }
  		  });
          
          mChat.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
		 
        	    public void onClick(View arg0) {
  	
        	    	dismissDialog(DIALOG_CHAT);
        		    imm.hideSoftInputFromWindow(mChatDialog.getWindowToken(), 0);
        	    }
  		  });
          
          mChatDialog = (EditText) mChat.findViewById(R.id.chat_dialog);
    	

          
          
          dialog = new Dialog(this, R.style.dialog);
          RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
          // The panel takes 15/16 of the screen width and a height of four fifths of that, so a
          // 480-pixel-wide screen gives 450 by 360.
          lp.width = dm.widthPixels * 15 / 16;
          lp.height = lp.width * 4 / 5;
      
          dialog.setContentView(mChat,lp);

          break;
          
          
          
      }     
      return dialog;
  }

	/**
	 * Dispatches one incoming message. The first key names its category: "disconnected" ends the
	 * session and only "room" messages go further, chosen by their method value. Server messages
	 * and the delayed timeout messages posted through CP.conn.mhandler both arrive here.
	 */
	@Override
	public void msghandle(Mymsg msg) {
		
		// A message with no keys has no category and is ignored.
		if (msg.mkeyvalue.size() == 0) {
			return;
		}
		if (msg.mkeyvalue.get(0).equals("disconnected")) {
			System.out.println("Disconnected");
			// showdialog=true asks the user before leaving; otherwise the room is left silently.
			if (msg.getstring("showdialog").equals("true")) {
				showDialog(DIALOG_DISCONNECTED);
			} else {
				left_room();
			}
			return;
		}
		if (!msg.mkeyvalue.get(0).equals("room")) {
			return;
		}
 
		String method = msg.getstring("method");
		System.out.println("method=" + method);
		
		if (method.equals("move")) {
			
			
			//opponent move
			
			if (mGameStatus == STATUS_WAIT_RESPONSE) {
				// An opponent move while a request is pending closes the undo prompt and cancels
				// its undo_timer_msg timeout.
				dismissDialog(DIALOG_WANT_UNDO);
				CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
				mGameStatus = STATUS_WAIT; //turn to wait
			} 
			
			
			// Column the opponent played.
			int col = msg.getint("col");
			
			Message tmpmsg = new Message();
			// The server sends a fallback column as "yourmove" with each opponent move. It is
			// queued as a delayed roundtimeisup message under round_timer_msg. If the player has not
			// tapped within round_seconds, msghandle plays that column for them.
			tmpmsg.obj = new Mymsg("room;method=roundtimeisup;col=" + msg.getint("yourmove"));
			tmpmsg.what = Connect.round_timer_msg;
			CP.conn.mhandler.sendMessageDelayed(tmpmsg, round_seconds * 1000);
			
			// The opponent's chip is animated only if the column is still playable on the local
			// board.
			if (mBoard.isVaildMove(col)) {
				setAOpponentChess(col);
			}
			
			msg_box.setText("your turn");
			// The opponent's clock resets and yours restarts from round_seconds.
			stop_watch2.reset(round_seconds);
			stop_watch1.seconds = round_seconds;
			CP.conn.startmytimer(stop_watch1);
			
		} else if (method.equals("begin")) {
			
			System.out.println("step7");
			// first=true makes you player 0, who moves first, and also sets an auto-move deadline
			// carrying the fallback column. Otherwise you are player 1 and only the opponent's
			// clock starts.
			if (msg.getstring("first").equals("true")) {
				msg_box.setText("your turn");
				YOU_TURN = 0;
				
				Message tmpmsg = new Message();
				tmpmsg.obj = new Mymsg("room;method=roundtimeisup;col=" + msg.getint("yourmove"));
				tmpmsg.what = Connect.round_timer_msg;
				CP.conn.mhandler.sendMessageDelayed(tmpmsg, round_seconds * 1000);
				System.out.println("step 1");
				CP.conn.startmytimer(stop_watch1);
				System.out.println("step 2");
			} else {
				YOU_TURN = 1;
				msg_box.setText("opponent's turn");
				CP.conn.startmytimer(stop_watch2);
			}
			// (0+1)%2 = 1 and (1+1)%2 = 0, so the two turn numbers are 0 and 1 in some order.
			OPPONENT_TURN = (YOU_TURN + 1) % 2; 
			
			// Once play starts, the start button gives way to undo.
			mstartbutton.setVisibility(View.GONE);
			mundobutton.setVisibility(View.VISIBLE);
			
			startNewGame();
		} else if (method.equals("opponentleft")) {
			// Before a game or after a result nothing is at stake. Mid-game, the opponent's
			// departure counts as your win, recorded in the session score and in mResult so
			// finishLastGame can store it.
			if (mGameStatus == STATUS_WAIT_BEGIN || mResultBG.getVisibility() == View.VISIBLE) {
    			showDialog(DIALOG_OPPONENT_LEFT);
    		} else {
	    		
	    		showDialog(DIALOG_OPPONENT_LEFT_IN_GAME);
	    		
	    		CP.conn.mscore[0]++;
	    		mResult = YOUWIN;
    		}
			
			//need clear
			
			if (mGameStatus != STATUS_WAIT_BEGIN) {
				 // A game in progress is closed out, so the win reaches the stored counters.
				 clearState(); 
				 finishLastGame();
			}
			
		} else if (method.equals("requestundo")) {
			// The opponent asked to undo: play is blocked and the prompt shown, and undotimeisup
			// is posted after undo_seconds (7000 ms) so an unanswered prompt refuses on its own.
			mGameStatus = STATUS_WAIT_RESPONSE;
			showDialog(DIALOG_WANT_UNDO);

			Message tmpmsg = new Message();
			tmpmsg.obj = new Mymsg("room;method=undotimeisup");
			tmpmsg.what = Connect.undo_timer_msg;
			CP.conn.mhandler.sendMessageDelayed(tmpmsg, undo_seconds * 1000);
			
			
			// The undo countdown restarts from undo_seconds for each request.
			stop_watch_undo.reset(undo_seconds);
			CP.conn.startmytimer(stop_watch_undo);
			
		} else if (method.equals("respondundo")) {
			String result = msg.getstring("result");
			// Agree takes back the last chip here too, keeping both boards in step.
			if (result.equals("agree")) {
				if (mBoard.undo(mBoardView, true)) {
					AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				}
			}
			dismissDialog(DIALOG_WAIT_UNDO);
			mGameStatus = STATUS_WAIT;
			mResultString = result;
			System.out.println(result + " " + mResultString + "...");
			System.out.println("step 8");
			showDialog(DIALOG_UNDO_RESULT);
		} else if (method.equals("roundtimeisup")) {
			// The auto-move can fire while your own undo request is pending, so the wait dialog is
			// closed before the move is played.
			if (mGameStatus == STATUS_WAIT_RESPONSE) {
				dismissDialog(DIALOG_WAIT_UNDO);
				mGameStatus = STATUS_WAIT; //turn to wait
			}
			// Plays the fallback column exactly as a tap would: send, sound, animate, swap clocks.
			int col = msg.getint("col");
			CP.conn.writestring("game;method=move;col=" + col);
			AudioController.playSound(SoundsConstants.SOUND_BALL, false);	
			
			setAYouChess(col);
			msg_box.setText("opponent's turn");
			stop_watch1.reset(round_seconds);
			stop_watch2.seconds = round_seconds;
			CP.conn.startmytimer(stop_watch2);
			
		} else if (method.equals("undotimeisup")) {
			// No answer within undo_seconds: the prompt closes, its countdown stops and an
			// automatic refusal marked auto=true is sent.
			dismissDialog(DIALOG_WANT_UNDO);
			
			stop_watch_undo.reset(undo_seconds);
	    	CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
	    	
			CP.conn.writestring("game;method=respondundo;result=refuse;auto=true");
			mGameStatus = STATUS_WAIT; //turn to wait
		} else if (method.equals("yourtalktimeisup")) {
			// Hides your chat bubble talk_seconds after you sent it.
			myourtalk.setVisibility(View.GONE);
		} else if (method.equals("opponentconfirm")) {
			// ok2 mirrors the opponent's readiness before the game starts.
			ok2.setVisibility(View.VISIBLE);
		} else if (method.equals("opponentcancel")) {
			 ok2.setVisibility(View.GONE);
		} else if (method.equals("talk")) {
			// Shows the opponent's text and hides it talk_seconds later. A newer message replaces
			// the pending hide, so the bubble stays 5 seconds after the latest line.
			String tmp = msg.getstring("content");
			mopponenttalk.setText(tmp);
			mopponenttalk.setVisibility(View.VISIBLE);
			
			Message tmpmsg = new Message();
	    	tmpmsg.obj = new Mymsg("room;method=opponenttalktimeisup");
	        tmpmsg.what = Connect.opponenttalk_timer_msg;
	    	CP.conn.mhandler.removeMessages(Connect.opponenttalk_timer_msg);//clear the other timer
	        CP.conn.mhandler.sendMessageDelayed(tmpmsg, talk_seconds * 1000);
			
		} else if (method.equals("opponenttalktimeisup")) {
			mopponenttalk.setVisibility(View.GONE);
			
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);          
	}
	
	
	
	/**
	 * Loads the opponent's avatar off the UI thread with CP.conn.get_opponent_icon, then on the UI
	 * thread shows CP.conn.opponent_icon if one was loaded; the returned integer is always 0.
	 */
	private class IconTask extends AsyncTask<Integer, String, Integer> {
		
		
		@Override
		public void onPreExecute() {
			
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			
			int result = 0;
			
			CP.conn.get_opponent_icon(CP.conn.opponent_id);
			
			return result;
	    }
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			 
		}
		@Override
		protected void onPostExecute(Integer result) {
				
			// If no icon arrived, player2 keeps the layout's default image.
			if (CP.conn.opponent_icon != null) {
				player2.setImageBitmap(CP.conn.opponent_icon);
			}
			
			
		}
		
		
	}


}
