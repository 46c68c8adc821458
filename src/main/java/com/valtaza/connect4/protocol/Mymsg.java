/*
 * Holds one protocol line as a flat token list, split on ';' and '=', in which a leading command
 * is followed by alternating keys and values.
 */
package com.valtaza.connect4.protocol;

import java.util.ArrayList;

public class Mymsg{
	public ArrayList<String> mkeyvalue;
	
	public Mymsg()
	{
		mkeyvalue = new ArrayList<String>();
	}
	
	/**
	 * Splitting "disconnected;showdialog=false" gives [disconnected, showdialog, false]; adjacent
	 * separators add empty tokens here.
	 */
	public Mymsg(String msg)
	{
		mkeyvalue = new ArrayList<String>();
		StringBuffer tmp = new StringBuffer();
		for(int i = 0;i<msg.length();i++)
		{
			if(msg.charAt(i)== ';' || msg.charAt(i)== '=')
			{
				mkeyvalue.add(tmp.toString());
				tmp = new StringBuffer();			
			}
			else
			tmp.append(msg.charAt(i));
		}
		if(tmp.length()!=0)mkeyvalue.add(tmp.toString());
		for(int i = 0;i<mkeyvalue.size();i++)
			System.out.println(mkeyvalue.get(i));
	}
	
	public void push(String str)
	{
		mkeyvalue.add(str);
	}
		
	public String getstring(String key)
	{
		String re = "can not find the key.";
		System.out.println("want find "+key+" and the msg size is "+ mkeyvalue.size());
		
		// Keys are looked for only at odd indexes, each paired with the next token. A missing key
		// returns the fallback text, so getint then throws NumberFormatException.
		for(int i = 1;i+1<mkeyvalue.size();)
		{
			System.out.println(mkeyvalue.get(i)+key.equals(mkeyvalue.get(i)));
			if(key.equals(mkeyvalue.get(i)))
			{re = mkeyvalue.get(i+1);return re;}
			i=i+2;
		}
		System.out.println("Can't find the key");
		return re;
	}
	
	public int getint(String key)
	{
		return Integer.parseInt(getstring(key));
	}
}
