package com.ralrolix.connect4.js;

import android.util.Log;

/**
 * board[row][col] has row 0 at the bottom; 0 is empty, RedNum is 1 and BlkNum is 2. Only 6 rows
 * and 7 columns of the 20-wide arrays are used.
 */
public class JSBoard {

	public static final int BlkNum = 2;
	public static final int RedNum = 1;
	public static final int HARD = 2;
	public static final int MEDUIM = 1;
	public static final int EASY = 0;
	int FIRSTIMAGE = 5;
	private int whosFirst;
	private int matchMade = 0;
	private static final int ROWS = 6;  // Board Rows
	private static final int COLS = 7;  // Board Columns
	private int WINVAL = 100000;
	private int moves =0;
	private int gameActive =0;
	private int isdropping = 0;
	private int linecount=0;
	/**
	 * A 6x7 board has 69 lines: 24 horizontal, 21 vertical and 12 per diagonal.
	 */
	private int [][] linecoords = new int[70][5];
	private int redScore =0;
	private int bluScore =0;
	private int [] colcount = new int[20];
	int[][] board = new int[20][20];
	public int mLevel =0;

	    public void start(int level){
		mLevel = level;
		for (int r = 0; r < ROWS; r++)

			for(int c=0; c < COLS; c++){ 
			board[r][c] = 0; 
		
			}
		
			
				
				fill_lines(); // fill line coordinates for finding best move
				
		
		// reset things related to the game
		for ( int c =0; c<COLS; c++) colcount[c]=0;
		for(int r=0; r<ROWS; r++)
			for(int c=0;c<COLS;c++) // set board to undefined
				board[r][c] = 0;

		moves =0;
	}
	
	
	
	void fill_lines()
	{
		linecount = 0;

		for(int r=0;r<ROWS;r++)
		
			for(int c=0;c<COLS;c++)
				for(int i=-1;i<=1;i++)
					for(int j=-1;j<=1;j++)

					{ 
						boolean diag = false;
						// don't try every possible set ... exclude these ...
						if( ( i==1 && j==0 ) || ( i==1 && j==1 ) || ( i==0 && j==1 ) || ( i==-1 && j==1 ) )
							diag = true;

						if ( diag && inbounds(r+i*1,c+j*1) && inbounds(r+i*2,c+j*2) && inbounds(r+i*3,c+j*3) )
						{
							linecoords[linecount][0]=r;
							linecoords[linecount][1]=c;
							linecoords[linecount][2]=i;
							linecoords[linecount][3]=j;

							if(r == 0  && i == 0 &&  j == 1 ){
								linecoords[linecount][4]=2; // horizontal bottom-row strength
							}
							else {
								linecoords[linecount][4]=1;
							}
							linecount++;

						}

					}
		Log.w("JSBoard","linecount; "+linecount);
	}


	// returns how many checkers are in this column
	public int colHeight(int col){
		return colcount[col];
	}
	
	boolean inbounds(int r, int c)
	{
		return ( r >= 0 && c >= 0 && r < ROWS && c < COLS );
	}



	public void dropIt(int whichCol, int turn)
	{
		// A full column is ignored silently. whichCol must be 0 to 6.
		if ( colcount[whichCol] < ROWS )
		{
			colcount[whichCol]++;
			board[colcount[whichCol]-1][whichCol] = turn; // remember in board structure
		}


	} 



	public int AComputersTurn( int player )
	{
		int Levels;  // increase this for more intelligence
		int StartStupid;
		float StupidProb;
		Levels =4;
		StartStupid = 1000; // start being stupid after this many moves
		StupidProb =0; // prob of being stupid
		
		if ( mLevel  == HARD )  //mLevel is an int, 0 = easy, 1 = medium, 2 = hard
		{
			Levels = 4;
			StartStupid = 1000; // start being stupid after this many moves
			StupidProb = 0; // prob of being stupid

		}
		else if ( mLevel == EASY )
		{
			Levels=2; 
			StartStupid = 6;
			StupidProb = 0.4f; // prob of being stupid

		}
		else if ( MEDUIM == mLevel )
		{
			Levels = 4;
			StartStupid = 20; // start being stupid after this many moves
			StupidProb = 0.2f; // prob of being stupid

		}

		// A root bound of Integer.MAX_VALUE means the top level never cuts its search short.
		int BestCol = MaxMove(player,Levels,Integer.MAX_VALUE,"Col");
		
		moves++;
		
		// moves counts only computer turns. On easy, after 6 of them, 40% of turns pick a random
		// column 0 to 6, which is used only if it is not full.
		if ( moves > StartStupid && Math.random() < StupidProb ){
			int TryCol =  (int) Math.floor( Math.random() * COLS );
			if ( colcount[TryCol] < ROWS ) BestCol = TryCol;
		}

		return BestCol;
	}


	int freerow(int col)
	{
		int theopenrow = -1;
		for ( int row = 0; row <ROWS; row++ )
			if ( board[row][col] == 0 ) // row is empty
			{
				theopenrow = row; // lowest open row
				break;
			}
		return theopenrow;
	}



	/**
	 * Scores are always from player's side. Every trial checker is removed before returning, so
	 * the board is unchanged. "Val" returns the best score and any other want returns its column,
	 * which is 0 when every column is full.
	 */
	int MaxMove(int player,int level,int ParentMin, String want)
	{
		int TheVal;
		int MaxVal,MaxCol;

		if (  level <= 0) { // reached bottom of level, stop and compute val

			TheVal = GetBoardVal(player);
			
		}
		else
		{
			MaxCol = 0;
			MaxVal = -WINVAL*10;
			for ( int col = 0; col <COLS; col++ )
			{
				int row = freerow(col);
				if ( row >= 0 ) // there is a free spot in this column
				{
					board[row][col] = player; // temporarily move
					TheVal = MinMove(player,level-1,MaxVal,"Val");
					board[row][col] = 0; // remove it again
					if ( TheVal == WINVAL ) {

						if (want.equals("Val")) TheVal = WINVAL; else TheVal = col;
						return TheVal;
					} // a winning move
					// The minimizing caller already has a reply scoring ParentMin or less, so this
					// branch cannot be chosen.
					if ( TheVal > ParentMin ) {
						return TheVal; // abort search
					}
					if ( TheVal > MaxVal )
					{
						MaxVal = TheVal;
						MaxCol = col;
					}
				}
			}
			if (want.equals("Val")) TheVal = MaxVal; else TheVal = MaxCol;
			
		}



		return TheVal;
	}

	int MinMove(int player,int level,int ParentMax, String want)
	{
		int col,row;
		int TheVal;
		int MinVal;

		if ( level <= 0 ) { // reached bottom of level, stop and compute val
			TheVal = GetBoardVal(player);
		}
		else
		{
			MinVal = WINVAL*10;

			for ( col = 0; col <COLS; col++ )
			{
				row = freerow(col);

				if ( row >= 0 )
				{
					// Plays the opponent's checker while still scoring for player.
					if ( player == RedNum )
						board[row][col] = BlkNum;
					else board[row][col] = RedNum;

					TheVal = MaxMove(player,level-1,MinVal,"Val");

					board[row][col] = 0; // remove move again

					if ( TheVal == -WINVAL ) {
						return TheVal;
					} // opponent wins...	

					if ( TheVal < ParentMax ) {
						return TheVal; // abort search
					}
					if ( TheVal < MinVal )
					{
						MinVal = TheVal;
					}

				}


			}
			TheVal = MinVal;
		}

		return TheVal;
	}

	// work through each 4-connection line, looking for strenghts
	int GetBoardVal(int player)
	{
		int      Sc = 0;
		int      lineno;
		int[]    theline;

		for(lineno=0;lineno<linecount;lineno++)
		{
			theline = linecoords[lineno];
			Sc += Strength(player,theline[0],theline[1],theline[2],theline[3]) * theline[4];
		}
		return Sc;
	}


	//
	// Scores a single 4-cell line starting at row, col in direction di, dj,
	// from the longest run of each side's checkers in the line:
	// own runs of 1, 2, 3 add 1, 4, 64 (less 16 per opponent checker in a
	// run of 3), opponent runs subtract likewise; 4 in a row is +/-WINVAL.
	//

	int Strength(int player,int row,int col,int di,int dj)
	{
		int  MeMaxInARow = 0; // max of how many in-a-row there are
		int  MeInARow = 0;    // how many in-a-row there are
		int  YouMaxInARow = 0;
		int  YouInARow = 0;
		int  x = 0;
		int  player2;
		int  posplayer;

		// Any player other than BlkNum is scored as red against black.
		if ( player == BlkNum ) player2 = RedNum; else player2 = BlkNum;

		for ( int pos = 0; pos < 4; pos++ )
		{
			posplayer = board[ row + pos*di ][ col + pos*dj ];

			if ( posplayer == player )  // me
			{
				MeInARow++;
				if ( MeInARow > MeMaxInARow ) MeMaxInARow = MeInARow;
			}
			else MeInARow=0;    // reset counter for mixed lines
			if ( posplayer == player2 ) 
			{
				YouInARow++;
				if ( YouInARow > YouMaxInARow ) YouMaxInARow = YouInARow;
			}
			else YouInARow=0;    // reset counter for mixed lines

		}

		// Example: me, me, me, opponent gives MeMax 3 and YouMax 1, so 64 - 16 = 48, then minus 1
		// gives 47.
		if ( MeMaxInARow == 1 ) x += 1;
		if ( MeMaxInARow == 2 ) x += 4;
		if ( MeMaxInARow == 3 ) x += 64-(YouMaxInARow*16);
		if ( MeMaxInARow == 4 ) x = WINVAL;

		if ( YouMaxInARow == 1 ) x -= 1;
		if ( YouMaxInARow == 2 ) x -= 4;
		if ( YouMaxInARow == 3 ) x -= 64-(MeMaxInARow*16);
		if ( YouMaxInARow == 4 ) x = -WINVAL;

		return x;
	}



	/**
	 * whosTurn must be RedNum or BlkNum, because 0 would match runs of empty cells.
	 */
	public boolean checkWin(int row, int col, int whosTurn) {
		return checkRowWin(row,col,whosTurn) || checkColWin(row,col,whosTurn) || checkDiagWin(row,col,whosTurn)
				|| checkInvDiagWin(row,col,whosTurn);
	}

	private boolean checkInvDiagWin(int row, int col, int whosTurn) {
		// These cells lie on anti-diagonals shorter than four cells, so no win is possible.
		if(row==4 && col==5)return false;
		if(row==4 && col==6)return false;
		if(row==5 && col==5)return false;
		if(row==5 && col==6)return false;
		if(row==3 && col==6)return false;

		if(row==0 && col==0)return false;
		if(row==0 && col==1)return false;
		if(row==1 && col==0)return false;
		if(row==1 && col==1)return false;

		if(row==0 && col==2)return false;
		if(row==2 && col==0)return false;

		int on_diagonal=0;
		// Starts at the anti-diagonal's column-0 cell, clamped to the top row, and walks
		// down-right. Example: (3,4) has sum 7, so it starts at (5,2) and then checks (4,3),
		// (3,4), (2,5) and (1,6).
		int temp_row = row+col;    
		int temp_col = Math.abs((temp_row-row)*1-col);

		if(temp_row > ROWS-1) {
			temp_row = ROWS-1;
			temp_col = Math.abs((temp_row-row)*1-col);
		}

		do {   
			if (temp_row < 0) return false;   // done checking line
			if ( temp_col > COLS-1) return false;

			if(board[temp_row][temp_col] == whosTurn) on_diagonal++;
			else  on_diagonal = 0;

			temp_row -= 1;
			temp_col += 1;
		} while( on_diagonal != 4); 
		return true;


	} 
	
	private boolean checkDiagWin(int row, int col, int whosTurn) {
		int inarow=0;
		// Starts at the lower-left end of the up-right diagonal, so (2,4) runs from (0,2) to
		// (4,6).
		int min = min(row,col);
		int c = col-min;
		for(int r=row-min;r<ROWS && c<COLS;r++,c++)  {
			if ( board[r][c] == whosTurn) 
				inarow++; 
			else inarow=0;
			if ( inarow == 4 )
				return true;
		}
		return false;
	}

	private boolean checkRowWin(int row, int col, int whosTurn) {
		int inarow=0;
		for(int i=0; i<COLS; i++) {
			if ( board[row][i] == whosTurn)
				inarow++; 
			else inarow=0;
			if ( inarow == 4 )
				return true;
		}
		return false;
	}



	private boolean checkColWin(int row, int col, int whosTurn) {
		int inarow=0;
		for ( int i = 0; i < ROWS; i++ ) {
			if ( board[i][col] == whosTurn)
				inarow++; 
			else inarow=0;
			if ( inarow == 4 )
				return true;
		}
		return false;
	}

	private int min(int r, int c) {
		if (r < c)
			return r;
		else return c;
	}
	
	
}
