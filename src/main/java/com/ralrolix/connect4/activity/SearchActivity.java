/*
 * Lets the user look up players on the server and ask one for a game, using the shared connection
 * CP.conn. A search or a request writes a text command and shows a waiting dialog. A Handler
 * message closes that dialog after 12 seconds and shows the busy dialog if no reply has come.
 * Replies arrive in msghandle: a search result fills the list, a refusal shows the busy dialog,
 * and entering a game or a disconnect closes the screen. finish_now cancels the pending timeout
 * and unregisters from the connection, and onDestroy does the same.
 */
package com.ralrolix.connect4.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralrolix.connect4.R;
import com.valtaza.connect4.protocol.CP;
import com.valtaza.connect4.protocol.Instrument;
import com.valtaza.connect4.protocol.Mymsg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches the server for players by key and requests a game with the
 * selected one.
 */
public class SearchActivity extends Activity implements Instrument {
	/**
	 * Dialog ids for showDialog; DISMISS_DIALOG is a Handler message code, not a dialog.
	 */
	public final int DIALOG_WAIT = 10001;
	public final int DIALOG_REFUSE = 10002;
	public final int DIALOG_DISCONNECTED = 10003;
	public final int DISMISS_DIALOG = 100001;
	InputMethodManager imm;
	EditText chat;
	/**
	 * Values sent as the opponent, one for each list row in the same order, so a tapped position
	 * picks the matching entry.
	 */
	ArrayList<String> player_list;
	ListView player_list_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		chat = (EditText) findViewById(R.id.chat_dialog);
		/* send data */
		findViewById(R.id.send_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						Editable edit = chat.getText();
						// Trailing spaces are deleted from the text field itself before the key is
						// read, so both the sent key and the box lose them; leading spaces stay.
						while (edit.length() > 0
								&& edit.charAt(edit.length() - 1) == ' ')
							edit.delete(edit.length() - 1, edit.length());
						String tmp = chat.getText().toString();
						CP.conn.writestring("hall;method=search;key=" + tmp);
						show_wait_dialog();
						imm.hideSoftInputFromWindow(chat.getWindowToken(), 0);
					}
				});
		findViewById(R.id.game_return).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						setResult(RESULT_OK);
						finish_now();
					}
				});
		player_list_view = (ListView) findViewById(R.id.player_list);
		player_list_view.setTextFilterEnabled(true);
		player_list_view
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Only a refuse reply is acted on while waiting; entersucceed closes the
					// screen, and silence ends in the timeout.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// select which item
						CP.conn.writestring("room;method=requestplaywith;opponent="
								+ player_list.get(position));
						show_wait_dialog();
					}
				});
		// Read only inside the click listeners, which cannot run before onCreate returns.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Registered for server messages. finish_now unregisters, and so does onDestroy when the
		// system destroys the screen.
		CP.conn.add(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_WAIT:
			// Cannot be cancelled, so it closes only through remove_wait_dialog, on a reply or on
			// the timeout.
			dialog = new AlertDialog.Builder(this)
					.setMessage(" Waiting ... ").setCancelable(false).create();
			break;
		case DIALOG_REFUSE:
			dialog = new AlertDialog.Builder(this)
					.setMessage(" Sorry,the opponent you choose is busy. ")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		// Shown only when the disconnect message asks for a dialog; OK leaves the screen.
		case DIALOG_DISCONNECTED:
			dialog = new AlertDialog.Builder(this)
					.setMessage("Disconnected to server!")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									setResult(RESULT_OK);
									finish_now();
								}
							}).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish_now();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void show_wait_dialog() {
		showDialog(DIALOG_WAIT);
		// Each call queues another timeout, and remove_wait_dialog clears them all.
		handler.sendEmptyMessageDelayed(DISMISS_DIALOG, 12000);// dissmiss wait
																// dialog after
																// 12 seconds
	}

	public void remove_wait_dialog() {
		handler.removeMessages(DISMISS_DIALOG);
		// removeDialog drops the managed dialog, so the next showDialog builds it again.
		removeDialog(DIALOG_WAIT);
	}

	public void finish_now() {
		handler.removeMessages(DISMISS_DIALOG);
		CP.conn.remove(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeMessages(DISMISS_DIALOG);
		CP.conn.remove(this);
	}

	/**
	 * Bound to the thread that builds the activity, the main thread, so it may show dialogs.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_DIALOG:
				remove_wait_dialog();
				showDialog(DIALOG_REFUSE);// default refuse
				break;
			}
		}
	};

	@Override
	public void msghandle(Mymsg msg) {
		// The first key-value entry names the message type.
		if (msg.mkeyvalue.get(0).equals("disconnected")) {
			if (msg.getstring("showdialog").equals("true")) {
				showDialog(DIALOG_DISCONNECTED);
			} else
				finish_now();
		} else if (msg.mkeyvalue.get(0).equals("hall")) {
			String method = msg.getstring("method");
			if (method.equals("respondplaywith")) {
				if (msg.getstring("result").equals("refuse")) {
					remove_wait_dialog();
					showDialog(DIALOG_REFUSE);
				}
			} else if (method.equals("search_result")) {
				// A new list on each result keeps player_list matched to the rows of the new
				// adapter.
				player_list = new ArrayList<String>();
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				remove_wait_dialog();
				// Records are read in blocks of 10 entries from index 3, with fields at odd
				// offsets, e.g. the first record takes the opponent at 4, nickname 6, win 8, lose
				// 10 and draw 12. The i + 9 bound skips a block that would run past the end.
				for (int i = 3; i + 9 < msg.mkeyvalue.size(); i += 10) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("nickname", msg.mkeyvalue.get(i + 3));
					map.put("win", msg.mkeyvalue.get(i + 5));
					map.put("lose", msg.mkeyvalue.get(i + 7));
					map.put("draw", msg.mkeyvalue.get(i + 9));
					listItem.add(map);
					player_list.add(msg.mkeyvalue.get(i + 1));
				}
				SimpleAdapter listItemAdapter = new SimpleAdapter(this,
						listItem, // data source的item 对应到 ItemView 的各个组件
						R.layout.list_item, // ItemView 的 XML档实现
						new String[] { "nickname", "win", "lose", "draw" },
						new int[] { R.id.nickname, R.id.win, R.id.lose,
								R.id.draw });
				player_list_view.setAdapter(listItemAdapter);
			} else if (method.equals("entersucceed")) {
				// Entering a game closes this screen, while a refusal keeps it open for another
				// choice.
				finish_now();
			}
		}
	}

}
