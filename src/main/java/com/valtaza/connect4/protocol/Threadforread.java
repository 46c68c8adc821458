/*
 * Reads the server stream on a background thread, splitting it into tokens at ';' and '=' and into
 * messages at newlines. Each complete line becomes a Mymsg posted to the handler as normal_msg.
 * When the stream ends or reading fails, the thread posts disconnected_msg and exits.
 */
package com.valtaza.connect4.protocol;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Calendar;

	class Threadforread extends Thread{

		     private BufferedReader mread;
		     private  Handler mhandler;
		    public Threadforread(BufferedReader read,Handler handler){
		    	mread = read;
		    	mhandler = handler;
		    }
		    
			public void run( ){
				while ( true ) 
				{
					Message msg = read();
					if(msg != null)
					mhandler.sendMessage(msg);
					else
					{
						System.out.println("thread stoped!");
						mhandler.sendEmptyMessage(Connect.disconnected_msg);
						break;
					}	 
				}	 
			}
		
			public Message read()
			{
				int flag;
				Mymsg mmsg = new Mymsg();
				do{
					StringBuffer str = new StringBuffer();
					flag = readstring(str);
					// Empty tokens are skipped, so ";;" yields nothing, unlike the Mymsg string
					// constructor.
					if(str.length() != 0)
						mmsg.push(str.toString());
					System.out.println(str.toString());
					// Tokens collected so far are dropped when the stream ends mid-line.
					if(flag == -2)return null;
				}while(flag != -1);
				System.out.println("Thread receive one message at "+ Calendar.getInstance().getTime());
				Message msg = new Message();
				msg.obj = mmsg;
				msg.what = Connect.normal_msg;
				return msg;
			}
			
			public int readstring(StringBuffer str)
			{
				// Returns 0 at ';' or '=', -1 at a newline, and -2 at end of stream or on
				// IOException, including a socket read timeout.
				int re = 0;
				 try 
				 {
				 while(true)
				 {	 
				 int tmp =  mread.read();
				 if(tmp == -1)
				 {
					 re = -2;
					 break;
				 }
				 else if(tmp == '\n') {re = -1;break;}
				 else if(tmp == ';'||tmp =='='){re = 0;break;}
				 else
				 {	 
				 char lin = (char)tmp;
				 str.append(lin);
				 }						
				 }	//end of while
				 }catch(IOException e)
				 {
					 System.out.println(e.toString());
					 re = -2;
				 }
				return re;
			}
	}
