/*
 * Keeps one line-based TCP session with a game server and turns its traffic into callbacks on
 * registered Instrument listeners. init must run first, since it builds the score arrays, the
 * listener list and the Handler that every other step posts to. connect then opens the socket,
 * starts Threadforread to parse incoming lines into Mymsg objects, fetches the player's id,
 * nickname and icon, and sends the login line. The handler runs the 30-second keep-alive, the
 * one-second stop watch ticks and disconnect handling, and passes every other message to all
 * listeners in order.
 */
package com.valtaza.connect4.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.QueryDoodleID;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.doodlemobile.gamecenter.net.Client;
import com.doodlemobile.gamecenter.net.FetchManager;
import com.doodlemobile.gamecenter.utils.DMUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;

public class Connect{
	/**
	 * Message codes for mhandler; the read thread posts normal_msg for each parsed line and
	 * disconnected_msg when its stream ends.
	 */
	public static final int normal_msg = 0;	
	public static final int idle_msg = 1;	
	public static final int round_timer_msg = 2;	
	public static final int undo_timer_msg =3;	
	public static final int yourtalk_timer_msg = 4;
	public static final int opponenttalk_timer_msg = 5;
	public static final int stop_watch_msg = 6;
	public static final int disconnected_msg = 7;
	public static final int database_msg = 8;	
	Socket sock = null;
	Socket idlesock = null;
	BufferedReader read = null;
	PrintWriter write = null;
	public String mUserId = null;
	public String mNickName = null;
	public String opponent_id = null;
	public String opponent_nickname = null;
	public Bitmap mHeadIconImage = null;
	public Bitmap opponent_icon = null;
	public int theone = 0;
	public int[] mscore;
	public int[] opscore;
	public Handler mhandler;
	
	/**
	 * Listeners are notified in insertion order, and the last one is the one told to show the
	 * disconnect dialog.
	 */
	ArrayList<Instrument> minterface;
	Threadforread readthread;

	public boolean get_opponent_icon(String opponent_usr )
	{
		boolean re = false;
		// The previous bitmap is recycled before fetching, so after a failed download
		// opponent_icon stays null and the method returns false.
		if(opponent_icon != null)
		{
			opponent_icon.recycle();
			opponent_icon = null;
		}
		String iconUrl = DMUtils.getLeaderBoardUri(opponent_usr);	
        byte[] imagedata = FetchManager.getImageFromNet(iconUrl);
        if (imagedata != null ) {
        	opponent_icon = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
        	re = true;
        }
		return re;
	}

	public boolean get_my_icon(String usr_id)
	{
		boolean re = false;
		if(mHeadIconImage != null)
		{
			mHeadIconImage.recycle();
			mHeadIconImage = null;
		}
		String iconUrl = DMUtils.getLeaderBoardUri(usr_id);
		
        byte[] imagedata = FetchManager.getImageFromNet(iconUrl);
        if (imagedata != null ) 
        {
        	mHeadIconImage = BitmapFactory.decodeByteArray(imagedata, 0, imagedata.length);
            re = true;
        }
		
		return re;
	}
	
	public int getuserinfo(Context context)
	{
		QueryDoodleID queryDoodleID = new QueryDoodleID(context);
        int result = Client.connect(context, queryDoodleID);

        // Only ERROR and NETWORK_UNREACHABLE are passed back; any other result code counts as
        // success, and the id and nickname are then read from the stored preferences.
        if (result == APICode.ERROR) {
            return APICode.ERROR;
        } else if (result == APICode.NETWORK_UNREACHABLE) {
        	return APICode.NETWORK_UNREACHABLE;
        }
 
        mUserId = GameCenterPrefences.getUserID();
        mNickName = GameCenterPrefences.getNikename();
        return APICode.SUCCESS;
	}
	
	/**
	 * init() must have run first, because this posts to mhandler. Returns 1 once login has been
	 * sent, and 0 on any IOException or when the player's id and nickname can't be had.
	 */
	public int connect(Context context)
	{
		int re = 0;
   
		try {	
			sock = new Socket(System.getProperty("c4.server.host", "203.0.113.10"), Integer.getInteger("c4.server.port", 8888));	
			
			// A read blocking longer than this throws SocketTimeoutException, an IOException,
			// which the read thread treats like end of stream and reports as a disconnect.
			sock.setSoTimeout(60000);//means 60 seconds
			System.out.println(sock.getPort()+" "+sock.getInetAddress());
			read = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			write = new PrintWriter(sock.getOutputStream());
			// Starts the keep-alive: the handler sends a hello line at once and then every 30
			// seconds until close removes pending idle messages.
			mhandler.sendEmptyMessage(idle_msg);
			
			//start a thread to read massege from server
			readthread = new Threadforread(read,mhandler);
			readthread.start();
			
			//deal with the database thing here.
			if (getuserinfo(context) != APICode.SUCCESS) {
				// The reader thread is already running, so closing here ends its reads; the
				// disconnect message it then posts is ignored because the socket is already
				// closed.
				close();
				return re;
			}
			get_my_icon(mUserId);
			
			//log in to the server.
			writestring("user;method=login;usr="+mUserId+";nickname="+mNickName);
			re = 1;
		   
		} catch (IOException e) {
			System.out.println(e.toString());
		}	
	
		return re;
	}
	
	public void init()
	{
		mscore = new int[3];
		for(int i = 0;i<3;i++)
			mscore[i]=0;
		opscore = new int[3];
		minterface = new ArrayList<Instrument>();	
		// Handler() binds to the Looper of the thread calling init, so every case below, including
		// the listener callbacks, runs on that thread.
		mhandler = new Handler()
		{
			public void handleMessage(Message Msg)
			{
                if(Msg.what == idle_msg)
                { 	
                	writestring("idle;method=hello");
                	mhandler.sendEmptyMessageDelayed(idle_msg, 30000);
                }
				else if(Msg.what == stop_watch_msg)
				{
					Stop_watch obj = (Stop_watch) Msg.obj;
					if(obj.isrun && obj.seconds >=1)
					{
						--obj.seconds;
						obj.watch.setText(""+obj.seconds);
						// A new tick is scheduled only while at least 2 remains after the
						// decrement. Starting from 3, the display shows 3, 2, 1 and stops at 1.
						if(obj.seconds>=2)
						{
						Message nextmsg = new Message();
						nextmsg.obj = obj;
						nextmsg.what = stop_watch_msg;
						mhandler.sendMessageDelayed(nextmsg, 1000);
						}
						System.out.println("step 4");
					}
				}
				else if(Msg.what == disconnected_msg )
				{
					// With no listeners registered nothing happens; otherwise the socket is closed
					// first, so later disconnect messages fail the isClosed check.
					if(minterface.size()!= 0 && !sock.isClosed())
					{
						close();
						for(int i = 0;i<minterface.size()-1;i++)
						{
							minterface.get(i).msghandle(new Mymsg("disconnected;showdialog=false"));
						}
						minterface.get(minterface.size()-1).msghandle(new Mymsg("disconnected;showdialog=true"));
					}
				}
				else
				{
				Mymsg msg = (Mymsg) Msg.obj;
				for(int i = 0;i<minterface.size();i++)
				{
					minterface.get(i).msghandle(msg);
				}		
				}
			}
		}; 
	}

	public void add(Instrument itface) {
		minterface.add(itface);
	}

	public void remove(Instrument itface) {
		minterface.remove(itface);
	}
	
	public void writestring(String str)
	{
		if(write != null)
		{
			write.print(str+"\n");
			write.flush();
			System.out.println("Send a message at "+Calendar.getInstance().getTime());
		}
	}
	
	public void writeint(int x)
	{		
		write.print(x+"\n");
		write.flush();
	}
	
	public void close()
	{
		try 
		{
			if(sock != null && sock.isConnected())
			{
			sock.shutdownInput();
			sock.shutdownOutput();
			sock.close();
			// Removing pending idle messages stops the 30-second hello loop; this only happens
			// when the socket was connected.
			mhandler.removeMessages(idle_msg);
			System.out.println("close socket.");
			}
			
		}catch (IOException e) 
		{
			System.out.print(e.toString());
		}
	}

	public void flush()
	{
		write.flush();
	}
	
	/**
	 * Shows the starting count immediately and posts the first tick one second later; the handler
	 * keeps ticking while isrun stays true.
	 */
	public void startmytimer(Stop_watch stop_watch)
	{
		stop_watch.isrun = true;
		stop_watch.watch.setText(""+stop_watch.seconds);
		Message tmpmsg = new Message();
		tmpmsg.what = stop_watch_msg;
		tmpmsg.obj = stop_watch;
		mhandler.sendMessageDelayed(tmpmsg,1000);
		System.out.println("step 3");		
	}
}
