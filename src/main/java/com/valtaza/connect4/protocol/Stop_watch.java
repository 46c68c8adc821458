/*
 * Countdown state ticked by Connect's handler; reset sets a new count, shows it and clears isrun
 * so pending ticks stop.
 */
package com.valtaza.connect4.protocol;

import android.widget.TextView;

public class Stop_watch{
		public int seconds;
		public TextView watch;
		public boolean isrun;
		public Stop_watch(TextView _watch,int _seconds)
		{
			seconds = _seconds;
			watch = _watch;
			isrun = false;
		}
		
		public void reset(int _seconds)
		{
			seconds = _seconds;
			watch.setText(""+seconds);
			isrun = false;
		}
	}
