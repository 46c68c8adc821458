/*
 * Holds one static Connect, so code reaching it through conn shares the same socket, handler and
 * listener list.
 */
package com.valtaza.connect4.protocol;

public class CP {
	public static Connect conn = new Connect();
}
