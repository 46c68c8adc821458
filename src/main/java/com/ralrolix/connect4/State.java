/*
 * Bundles two public, mutable ints, a player value and a column value, both set by the
 * constructor.
 */
package com.ralrolix.connect4;

public class State {
	public int mPlayer;
	public int mCol;
	
	public State(int player, int col) {
		mPlayer = player;
		mCol = col;
	}
}
