/*
 * Callback that Connect's handler calls with each parsed server message or a disconnect notice.
 */
package com.valtaza.connect4.protocol;

public interface Instrument {
		public void msghandle(Mymsg msg);
	}
