/*
 * Thin Java wrapper over a native Connect Four engine in the c4 library, loaded once when the
 * class is first used; player 0 is the human and 1 the computer.
 */
package com.ralrolix.connect4;

public class C4Board {
    static {
	    System.loadLibrary("c4");
    }

	private native int colheight(int colnum);
	
	private native void newgame(int searchLevels);
    private native int automakemove();
    private native int makemove(int player, int col);
    private native int iswin();
 	
    public void create(int degree){
    newgame(degree);
	}

    public void setHumanMove(int col){
        makemove(0,col);
    }

    public void setComputerMove(int col){
        makemove(1,col);
    }

    public int getNextMove(){
        return automakemove();
    }

	public int colHeight(int col){
		return colheight(col);
	}
}
