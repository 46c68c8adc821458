/*
 * Runs the portrait, full-screen start menu. Most buttons play the click sound and then open
 * another screen with startActivityForResult. Online play and score submission each run an
 * AsyncTask instead: doInBackground makes the network call, and onPostExecute runs back on the UI
 * thread, closes the progress dialog and acts on the result code. A successful score submit posts
 * a message to mResultHandler, which opens the game-center screen. Dialogs are built by id in
 * onCreateDialog through the framework's managed showDialog and removeDialog calls.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;
import com.valtaza.connect4.protocol.CP;
import com.doodlemobile.gamecenter.DoodleMobile;
import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.GameCenterActivity;
import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.SubmitScore;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.flurry.android.FlurryAgent;

public class MainActivity extends Activity {
	public static final int DIALOG_EXIT_THE_APPLICATION = 10001;
	public static final int DIALOG_CONNECT = 10002;
	public static final int DIALOG_CONNECTION_FAILED = 10003;
	Button play_online;
	Button play;
	Button play_two;
	/**
	 * Stops a second ConnectTask from starting while one is running; set in the click handler and
	 * cleared only at the end of ConnectTask.onPostExecute.
	 */
	boolean isconnecting = false;
	ConnectTask conntask = null;
	Button option;
	Button gamecenter;
	ImageView main_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView or the framework throws; it removes the
		// title bar.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		DoodleMobileSettings.getInstance(this);
		DoodleMobileAnaylise.onCreate(this);
		play_online = (Button) findViewById(R.id.main_play_online);
		play_online.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// The progress dialog is shown on every click, but a new connection starts only
				// when none is pending, so repeated taps just show the same managed dialog again.
				showDialog(DIALOG_CONNECT);
				if (!isconnecting) {
					isconnecting = true;
					// CP.conn is reset with init before each new ConnectTask, whose doInBackground
					// then calls its connect off the UI thread.
					CP.conn.init();
					conntask = new ConnectTask();
					conntask.execute(new Integer[] {});
				}
			}
		});
		play = (Button) findViewById(R.id.main_play);
		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(MainActivity.this,
						GameActivity.class);
				startActivityForResult(intent, REQ_PLAY_ONE);
			}
		});
		play_two = (Button) findViewById(R.id.main_play_two);
		play_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				// The target is named by package and class strings rather than a class literal, so
				// renaming the activity class breaks this only at runtime.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.ralrolix.connect4",
						"com.ralrolix.connect4.activity.PPGameActivity");
				startActivityForResult(intent, REQ_PLAY_TWO);
			}
		});

		option = (Button) findViewById(R.id.main_option);
		option.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AudioController.playSound(SoundsConstants.SOUND_BUTTON, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.ralrolix.connect4",
						"com.ralrolix.connect4.activity.OptionActivity");
				startActivityForResult(intent, REQ_OPTION);

			}
		});

		gamecenter = (Button) findViewById(R.id.main_gamecenter);
		gamecenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the other buttons, this plays no click sound; submitScore shows its own
				// progress dialog.
				submitScore();
			}

		});

		main_title = (ImageView) findViewById(R.id.main_title);

		// tighten the top margins on small screens
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Only exact heights match. A 480-pixel display gets a 10-pixel top margin on the title. A
		// 320-pixel display gets 6 on the title and 8 on each button. Any other height keeps the
		// layout's margins. The values are raw pixels, and the casts require the views to sit in a
		// RelativeLayout.
		if (dm.heightPixels == 480) {
			LayoutParams lp = (LayoutParams) main_title.getLayoutParams();
			lp.setMargins(0, 10, 0, 0);
			main_title.setLayoutParams(lp);
		} else if (dm.heightPixels == 320) {
			LayoutParams lp = (LayoutParams) main_title.getLayoutParams();
			lp.setMargins(0, 6, 0, 0);
			main_title.setLayoutParams(lp);

			lp = (LayoutParams) play_online.getLayoutParams();
			lp.setMargins(0, 8, 0, 0);
			play_online.setLayoutParams(lp);

			lp = (LayoutParams) play.getLayoutParams();
			lp.setMargins(0, 8, 0, 0);
			play.setLayoutParams(lp);

			lp = (LayoutParams) play_two.getLayoutParams();
			lp.setMargins(0, 8, 0, 0);
			play_two.setLayoutParams(lp);

			lp = (LayoutParams) option.getLayoutParams();
			lp.setMargins(0, 8, 0, 0);
			option.setLayoutParams(lp);

			lp = (LayoutParams) gamecenter.getLayoutParams();
			lp.setMargins(0, 8, 0, 0);
			gamecenter.setLayoutParams(lp);
		}

		// Volume keys pressed on this screen adjust STREAM_MUSIC rather than the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// FLAG_FULLSCREEN hides the status bar, and FLAG_FORCE_NOT_FULLSCREEN is cleared because
		// it would otherwise override it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The sessions open in onStart and close in onStop, so each visible period of the screen
		// counts as one session; the calls must stay paired.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		DoodleMobile.onStartSession(this, "DOODLEMOBILE_APP_ID");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		DoodleMobile.onEndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes the screen directly; it shows the exit dialog, and only that dialog's
		// positive button calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_EXIT_THE_APPLICATION);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * showDialog calls this only the first time an id is shown, or again after removeDialog; later
	 * calls reuse the returned instance. An unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_EXIT_THE_APPLICATION: {
			return new AlertDialog.Builder(this)
					.setTitle(R.string.exit_the_application_title)
					.setMessage(R.string.exit_the_application_message)
					.setPositiveButton(R.string.exit_the_application_yes,
							postiviteOnClick)
					.setNegativeButton(R.string.exit_the_application_no,
							cancelOnClick).create();
		}
		case DIALOG_CONNECT: {
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("Connecting...");
			return pd;
		}
		case DIALOG_CONNECTION_FAILED: {
			return new AlertDialog.Builder(this)
					.setMessage("Sorry,connection failed ")
					.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}

					}).create();
		}

		}
		return null;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_EXIT_THE_APPLICATION: {
			// removeDialog drops the cached exit dialog, so the next showDialog for this id goes
			// back through onCreateDialog.
			removeDialog(id);
			new AlertDialog.Builder(this)
					.setTitle(R.string.exit_the_application_title)
					.setMessage(R.string.exit_the_application_message)
					.setPositiveButton(R.string.exit_the_application_yes,
							postiviteOnClick)
					.setNegativeButton(R.string.exit_the_application_no,
							cancelOnClick).create();
		}

		}
	}

	DialogInterface.OnClickListener cancelOnClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int i) {
		}

	};

	DialogInterface.OnClickListener postiviteOnClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int i) {
			finish();
		}

	};

	/**
	 * Makes the online connection off the UI thread, using the application's base context; the
	 * Integer result decides which screen comes next.
	 */
	private class ConnectTask extends AsyncTask<Integer, String, Integer> {

		public void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return CP.conn.connect(getBaseContext());
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Integer result) {
			removeDialog(DIALOG_CONNECT);
			// Only a result of exactly 1 opens HallActivity, and any other value shows the failure
			// dialog. In both cases the connecting dialog is removed first, so the next attempt
			// builds a fresh one.
			if (result == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.ralrolix.connect4",
						"com.ralrolix.connect4.activity.HallActivity");
				startActivityForResult(intent, REQ_PLAY_ONE);
			} else {
				showDialog(DIALOG_CONNECTION_FAILED);
			}
			// Cleared last, so a later tap can start a new attempt.
			isconnecting = false;
		}

	}

	public static final int HANDLER_SUBMIT_SCORE = 100000;
	ProgressDialog mInitDialog = null;
	SubmitScoreTask mSubmitScoreTask = null;
	/**
	 * Shares the value 10003 with DIALOG_CONNECTION_FAILED. One is a Handler message code and the
	 * other a dialog id, so they don't collide.
	 */
	public static int HANDLER_LEADERBOARD = 10003;
	boolean isSubmitScore = false;
	boolean beforeSubmitFirst = true;

	public void submitScore() {
		// The first-open flag is read before the request goes out. isSubmitScore stays true until
		// SubmitScoreTask.onPostExecute clears it.
		beforeSubmitFirst = GameCenterPrefences.getIsFirstOpen();
		isSubmitScore = true;
		// ProgressDialog.show builds and displays the dialog in one step; it is kept in
		// mInitDialog so onPostExecute can dismiss it.
		mInitDialog = ProgressDialog.show(this, getResources()
				.getString(R.string.dm_submit_score_title), getResources()
				.getString(R.string.dm_submit_score_text));

		mSubmitScoreTask = new SubmitScoreTask();
		mSubmitScoreTask.execute();
	}

	private class SubmitScoreTask extends AsyncTask<Integer, String, Integer> {

		public void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return submitScoreIntenal();
		}

		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Integer result) {
			// Dismissed only when it exists and is still showing.
			if (mInitDialog != null && mInitDialog.isShowing()) {
				mInitDialog.dismiss();
			}
			if (result == APICode.SUCCESS) {
				Toast.makeText(getBaseContext(), "Submit Score Success.",
						Toast.LENGTH_SHORT).show();
				// Only success moves on: after the toast, the handler message opens the
				// game-center screen.
				mResultHandler.sendEmptyMessage(HANDLER_LEADERBOARD);
			} else if (result == APICode.NETWORK_UNREACHABLE) {
				Toast.makeText(getBaseContext(),
						"Submit Score Failed(Not Available Network)",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "Submit Score Failed.",
						Toast.LENGTH_SHORT).show();
			}
			isSubmitScore = false;
		}

	}

	/**
	 * Sends the stored point total as a score and reduces the client status to three codes. ERROR
	 * and NETWORK_UNREACHABLE pass through, and any other status becomes SUCCESS. It runs on the
	 * background thread, so it must not touch views.
	 */
	public int submitScoreIntenal() {
		SubmitScore submitScoreRequest = new SubmitScore(getBaseContext(),
				C4App.mGamePreference.getPoint());
		int status = Client.connect(getBaseContext(), submitScoreRequest);

		if (status == APICode.ERROR) {
			return APICode.ERROR;
		} else if (status == APICode.NETWORK_UNREACHABLE) {
			return APICode.NETWORK_UNREACHABLE;
		}

		return APICode.SUCCESS;
	}

	public final static int REQ_PLAY_ONE = 100001;
	public final static int REQ_PLAY_TWO = 100002;
	public final static int REQ_OPTION = 100003;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Created when the activity is constructed on the main thread, so its messages run on the UI
	 * thread, where starting activities is allowed. Any code other than HANDLER_LEADERBOARD is
	 * ignored.
	 */
	public final Handler mResultHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_LEADERBOARD) {
				// If getIsFirstOpen is true, the profile screen opens; if false, the leaderboard
				// opens. The screen is passed as a class name in the classname extra.
				if (GameCenterPrefences.getIsFirstOpen()) {
					Intent intent = new Intent(MainActivity.this,
							GameCenterActivity.class);
					intent.putExtra("classname",
							"com.doodlemobile.gamecenter.ProfileActivity");
					startActivityForResult(intent, REQ_PLAY_ONE);
				} else {
					Intent intent = new Intent(MainActivity.this,
							GameCenterActivity.class);
					intent.putExtra("classname",
							"com.doodlemobile.gamecenter.LeaderBoardActivity");
					startActivityForResult(intent, REQ_PLAY_TWO);
				}
			}
		}
	};
}
