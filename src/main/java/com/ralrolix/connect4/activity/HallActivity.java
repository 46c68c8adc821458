/*
 * Lobby screen for online Connect 4 that shows the player's score and nickname and matches them
 * with an opponent. It registers with CP.conn in onCreate and unregisters in onDestroy; server
 * text arrives in msghandle, and user actions go out as command strings through
 * CP.conn.writestring. Quick start shows a wait dialog until "entersucceed" arrives and opens the
 * online game. An incoming play request shows an Agree/Refuse dialog, and a delayed handler
 * message refuses it after undo_seconds. Every exit path goes through finish_now, which closes
 * CP.conn before finishing.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;
import com.valtaza.connect4.protocol.CP;
import com.valtaza.connect4.protocol.Connect;
import com.valtaza.connect4.protocol.Instrument;
import com.valtaza.connect4.protocol.Mymsg;
import com.valtaza.connect4.protocol.Stop_watch;
import com.doodlemobile.gamecenter.GameCenterActivity;

public class HallActivity extends Activity implements Instrument {
	TextView win;
	TextView lose;
	TextView tie;
	
	RelativeLayout mundo_view;
	TextView undo_watch;
	TextView undo_text;
	Stop_watch stop_watch_undo;
	
	/**
	 * Used both for the delay of the auto-refuse message (7 * 1000 = 7000 ms) and for the stop
	 * watch reset, so the countdown shown and the timeout stay equal.
	 */
	public final int undo_seconds=7;
	
	TextView mNickName;
	ImageView mHeadIcon;

	/**
	 * Non-null only while a quick-start search is pending; requestplaywith reads it to decide
	 * whether to agree without asking.
	 */
	ProgressDialog dialog_wait_start = null;
	AlertDialog dialog_want_playwith = null;
	String player_info;
	
	
	/**
	 * Reloads the user's profile after the profile screen returns, then shows the nickname and
	 * sends it to the server.
	 */
	private class UpdateTask extends AsyncTask<Integer, String, Integer>{
        @Override
        public void onPreExecute() {
        }
        
		@Override
		protected Integer doInBackground(Integer... params) {
			// Runs on a worker thread; the returned value is not used by onPostExecute.
			return CP.conn.getuserinfo(getBaseContext());
		}
		
		@Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
		
		
		@Override
        protected void onPostExecute(Integer result) {
			// Runs on the UI thread after getuserinfo has finished, so mNickName already holds the
			// reloaded value; a nickname "abc" sends "hall;method=changenickname;nickname=abc".
			mNickName.setText(CP.conn.mNickName);
			CP.conn.writestring("hall;method=changenickname;nickname="+CP.conn.mNickName);
		}
		
		
	}
	
	public static final int DIALOG_EXIT_THE_GAME=10001;
	public static final int DIALOG_WAIT_START=10002;
	public static final int DIALOG_DISCONNECTED=10003;
	public static final int DIALOG_WANT_PLAYWITH=10004;
	
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.hall); 
	 
	  
	  win=(TextView)findViewById(R.id.win);
	  lose=(TextView)findViewById(R.id.lose);
	  tie=(TextView)findViewById(R.id.tie);
	  
	  
	  findViewById(R.id.game_return).setOnClickListener(new View.OnClickListener(){

				public void onClick(View arg0) {
					setResult(RESULT_OK);
					finish_now();
				}
	    		
	    	});
	  
	  findViewById(R.id.game_quickstart).setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			// Quick start is ignored while a play request dialog is open, so the wait dialog never
			// covers a pending invitation.
			if(dialog_want_playwith==null || !dialog_want_playwith.isShowing())
			{
			CP.conn.writestring("room;method=quickstart");
			AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
			showDialog(DIALOG_WAIT_START);
			}
		}
	});
	  
	  findViewById(R.id.game_search).setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
			intent.setClassName("com.ralrolix.connect4","com.ralrolix.connect4.activity.SearchActivity");
			startActivity(intent);
		}
	});
	  
	  findViewById(R.id.ppplayer).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(HallActivity.this, GameCenterActivity.class);
				intent.putExtra("classname", "com.doodlemobile.gamecenter.ProfileActivity");
				// The request code equals update_result, which onActivityResult matches to start
				// UpdateTask.
				HallActivity.this.startActivityForResult(intent, update_result);
			}
		});
	  
	  // Registering before the refresh command means the score reply can already reach msghandle.
	  CP.conn.add(this);
	  CP.conn.writestring("hall;method=refresh");
	  
	  
	  
	  mHeadIcon = (ImageView) findViewById(R.id.ppplayer);
      if (CP.conn.mHeadIconImage != null) {
          mHeadIcon.setImageBitmap(CP.conn.mHeadIconImage);
      }
      
      mNickName = (TextView) findViewById(R.id.nickname);
      mNickName.setText(CP.conn.mNickName);
      
      
      
      
      // The undo view is inflated once and reused by the play request dialog each time it is
      // shown.
      LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
      mundo_view = (RelativeLayout)factory.inflate(R.layout.undo, null);
      
      undo_watch = (TextView) mundo_view.findViewById(R.id.undo_watch);
      undo_text = (TextView) mundo_view.findViewById(R.id.undo_text);
      stop_watch_undo=new Stop_watch(undo_watch,undo_seconds);
	 }
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
		  setResult(RESULT_OK);
		  finish_now();
		  return true;
	  } else {
	   return super.onKeyDown(keyCode, event);
	  }
	 }
	 
	 /**
	  * Request code for the profile screen; its value is 10001, the same as DIALOG_EXIT_THE_GAME,
	  * but the two are used in separate APIs.
	  */
	 public int update_result=DIALOG_EXIT_THE_GAME;
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Any result code, including a cancelled profile screen, triggers the reload.
		 if(requestCode==update_result)
		 {
			 new UpdateTask().execute();
		 }
	}
	 
	 /**
	  * Every exit path (return button, back key, exit dialog, disconnected dialog and a silent
	  * disconnect) comes here, so CP.conn is closed before the activity finishes.
	  */
	 void finish_now()
	 {
	  CP.conn.close();
	  finish();
	 }

	 @Override
	 protected void onDestroy()
	 {
	  super.onDestroy();
	  CP.conn.remove(this);
	 }
	 
	 void remove_dialog_wait()
	 {
		 // removeDialog drops Android's cached dialog, so the next showDialog builds a new one
		 // through onCreateDialog, and the null field marks that no search is pending.
		 removeDialog(DIALOG_WAIT_START);	 
		 dialog_wait_start=null;
	 }
	 
	  /**
	   * Called by Android only the first time an id is shown; later showDialog calls reuse the
	   * cached dialog until removeDialog.
	   */
	  protected Dialog onCreateDialog(int id) {
		  Dialog dialog=null;
		    switch(id) {
		    case DIALOG_EXIT_THE_GAME:
		     dialog= new AlertDialog.Builder(HallActivity.this)
		        .setTitle(R.string.exit_the_game_title)
		        .setMessage(R.string.exit_the_game_message)
		        .setPositiveButton(R.string.exit_the_game_yes,
		          new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog,
		            int whichButton) {
		            setResult(RESULT_OK);
		            finish_now();
		          }
		        })
		        .setNegativeButton(R.string.exit_the_game_no,
		          new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog,
		            int whichButton) {
		           //用户按“否”后什么也不做
		          }
		         })
		        .create();
		     break;
		    case DIALOG_WAIT_START:
		    	  dialog_wait_start = new ProgressDialog(HallActivity.this);
		    	  // The wait dialog can only be left through its cancel button, so "cancelstart"
		    	  // is always sent when the user gives up.
		    	  dialog_wait_start.setCancelable(false);
		    	  dialog_wait_start .setMessage("Searching for an opponent on the network...");
		    	  dialog_wait_start.setButton("cancel", new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							 CP.conn.writestring("room;method=cancelstart");
				    		 remove_dialog_wait();
						}
					});
		    dialog=dialog_wait_start;
		     break;
		    case DIALOG_DISCONNECTED:
		     dialog= new AlertDialog.Builder(HallActivity.this)
		        .setMessage("Disconnected to server!")
		      
		        .setPositiveButton("OK",
		          new DialogInterface.OnClickListener() {
		          public void onClick(DialogInterface dialog,
		            int whichButton) {
		            setResult(RESULT_OK);
		            finish_now();
		          }
		        })
		       
		        .create();
		     break;
		    case DIALOG_WANT_PLAYWITH:
		    	// Both buttons cancel the pending auto-refuse message and reset the stop watch, so
		    	// a later request starts from the full count.
		    	dialog_want_playwith=new AlertDialog.Builder(HallActivity.this)
		    	 .setView(mundo_view)
			     .setPositiveButton("Agree",
				          new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog,
				            int whichButton) {
				        	  CP.conn.writestring("room;method=respondplaywith;result=agree");
				        	  // Removing the pending undo_timer_msg stops the auto-refuse from
				        	  // firing after the user has answered.
				        	  CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
				        	  stop_watch_undo.reset(undo_seconds);
				          }
				        })
				       .setNegativeButton("Refuse",
				          new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog,
				            int whichButton) {
				        	  CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
				        	  CP.conn.writestring("room;method=respondplaywith;result=refuse");
				        	  stop_watch_undo.reset(undo_seconds);
				          }
				        })
				        .setCancelable(false)
				       
				        .create();
				     dialog=dialog_want_playwith;
		    		break;
		    	default:
		    		break;
		    }
		    return dialog;
		   }
	
	
	  @Override
	public void msghandle(Mymsg msg) {
		  
	  	// The first key names the message group; messages with no keys are ignored.
	  	if(msg.mkeyvalue.size()!=0)
	  	{
	  		if(msg.mkeyvalue.get(0).equals("disconnected"))
	  		{
	  			// The "showdialog" value decides whether the user sees a notice before leaving or
	  			// the screen closes at once.
	  			if(msg.getstring("showdialog").equals("true"))
	  				showDialog(DIALOG_DISCONNECTED);
	  			else
	  				finish_now();
	  		}
	  		else if(msg.mkeyvalue.get(0).equals("hall"))
	  		{
	  			String method = msg.getstring("method");

				if(method.equals("score")) 
				{
					// mscore keeps the order win, lose, tie at indices 0, 1, 2, which InfoActivity
					// reads back.
					CP.conn.mscore[0] = msg.getint("win");
					CP.conn.mscore[1] = msg.getint("lose");
					CP.conn.mscore[2] = msg.getint("tie");
					
					win.setText(msg.getstring("win"));
					lose.setText(msg.getstring("lose"));
					tie.setText(msg.getstring("tie"));
				}
				else if(method.equals("entersucceed"))
				{
					// The wait dialog is removed before the game opens; the opponent's score goes
					// into opscore in the same win, lose, tie order.
					remove_dialog_wait();
					
					CP.conn.opponent_id=msg.getstring("opponentid");
					CP.conn.opponent_nickname=msg.getstring("opponentnickname");
					CP.conn.opscore[0] = msg.getint("win");
					CP.conn.opscore[1] = msg.getint("lose");
					CP.conn.opscore[2] = msg.getint("tie");
					Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
					intent.setClassName("com.ralrolix.connect4","com.ralrolix.connect4.activity.OnlineGameActivity");
					startActivity(intent);
				}
				else if(method.equals("enterfailed"))
				{
					
				}
				else if(method.equals("requestplaywith"))
				{
					// A user already waiting on quick start has asked for a game, so the request
					// is agreed to without a dialog.
					if(dialog_wait_start!=null && dialog_wait_start.isShowing())
					{
						CP.conn.writestring("room;method=respondplaywith;result=agree");
					}
					else
					{
						// For nickname X with win 3, lose 1, tie 0 the dialog reads " X(3,1,0)
						// want to play with you ".
						player_info = msg.getstring("opponentnickname")+"("+msg.getstring("win")+","+msg.getstring("lose")+","+msg.getstring("tie")+")";
						undo_text.setText(" "+player_info+" want to play with you ");
						showDialog(DIALOG_WANT_PLAYWITH);
						
						// auto-refuse the request once the countdown runs out
						Message tmpmsg =new Message();
						tmpmsg.obj=new Mymsg("hall;method=undotimeisup");
						tmpmsg.what = Connect.undo_timer_msg;
						// undo_timer_msg tags this message so the Agree, Refuse and timeout paths
						// can cancel it.
						CP.conn.mhandler.sendMessageDelayed(tmpmsg, undo_seconds*1000);
						stop_watch_undo.reset(undo_seconds);
						CP.conn.startmytimer(stop_watch_undo);
					}
				}
				else if(method.equals("undotimeisup"))
				{
					 // Reached when the delayed message built in requestplaywith comes back; the
					 // dialog is dismissed, not removed, so it stays cached and reuses mundo_view,
					 // and the refusal is sent with auto=true.
					 dismissDialog(DIALOG_WANT_PLAYWITH);
					 stop_watch_undo.reset(undo_seconds);
					 CP.conn.mhandler.removeMessages(Connect.undo_timer_msg);
		        	 CP.conn.writestring("room;method=respondplaywith;result=refuse;auto=true");
				}
	  		}
	  	}
		
	}

		/*
		 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}

	
}
