/*
 * Runs one game against the computer at the difficulty held in mStatus. Each move goes into a
 * CoreBoard, which answers column heights and wins, and into that level's engine: JSBoard for easy
 * and medium, the native C4Board for hard and expert. Moves are kept in order on a State stack
 * beside a stack of their piece views; undo pops both and rebuilds the boards by replaying what
 * remains.
 */
package com.ralrolix.connect4;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrolix.connect4.js.JSBoard;

import java.util.Stack;

public class Board {

    /**
     * One of the DEGREE_ constants; any other value leaves both engines out of play and makes
     * getNextMove return -1.
     */
    public int mStatus=0;
    public static final int DEGREE_EASY=0;
    public static final int DEGREE_MEDIM=1;
    public static final int DEGREE_HARD=2;
    public static final int DEGREE_EXPERT=3;


    /**
     * Move history as (player, column), 0 for the human and 1 for the computer; mImageView must
     * stay the same size, since undo pops the two together.
     */
    Stack<State> mArrays = new Stack<State>();
    Stack<ImageView> mImageView=new Stack<ImageView>();
    JSBoard jsBoard = new JSBoard();
    C4Board c4Board=new C4Board();

    //height of a column, -1 for an invalid column
    public int cols(int colNumber)
    {
        if(colNumber>=0 && colNumber<=6){
            return coreBoard.colHeight[colNumber];
        }
        return -1;

    }

    /**
     * Easy and medium ask JSBoard for a black move, the colour resetComputer drops for the
     * computer; hard and expert ask the native engine.
     */
    public int getNextMove(){
        if(mStatus==Board.DEGREE_EASY){
            return jsBoard.AComputersTurn(JSBoard.BlkNum);
        }else if(mStatus==Board.DEGREE_MEDIM){
            return jsBoard.AComputersTurn(JSBoard.BlkNum);
        }else if(mStatus==Board.DEGREE_HARD){
            return c4Board.getNextMove();
        }else if(mStatus==Board.DEGREE_EXPERT){
            return c4Board.getNextMove();
        }
        return -1;
    }

    //vaild col number? 0-6
    public boolean isVaildMove(int col)
    {
        if(col>=0 && col<=6){
            // A column is playable while it holds fewer than 6 pieces, the row count given to
            // CoreBoard.
            return coreBoard.colHeight[col] >=0 && coreBoard.colHeight[col] < 6;
        }
        return false;
    }

    CoreBoard coreBoard = new CoreBoard(6,7,4);
    public void createNewBoard(){
        coreBoard = new CoreBoard(6,7,4);
        // Only the current level's engine is rebuilt; medium starts JSBoard at its HARD setting,
        // and hard and expert differ only in native search level, 4 against 5.
        if(mStatus==DEGREE_EASY) {
            jsBoard = new JSBoard();
            jsBoard.start(JSBoard.EASY);
        }else if(mStatus==DEGREE_MEDIM) {
            jsBoard = new JSBoard();
            jsBoard.start(JSBoard.HARD);
        }else if(mStatus==DEGREE_HARD) {
            c4Board = new C4Board();
            c4Board.create(4);
        }else if(mStatus==DEGREE_EXPERT) {
            c4Board = new C4Board();
            c4Board.create(5);
        }
    }

    //(0--3)
    public void setDegree(int status){

        mStatus=status;
        startNewGame();


    }
    public void startNewGame(){
        mArrays.clear();
        mImageView.clear();
        createNewBoard();
    }


    //Humen
    public void setHumen(int col,ImageView iv){
        mArrays.push(new State(0,col));
        mImageView.push(iv);
        resetHumen(col);
    }

    /**
     * Applies a human move without recording it, so undo can replay history through here.
     */
    public void resetHumen(int col){

        //check winner to use
        coreBoard.doMove(0,col);

        if(mStatus==DEGREE_EASY){
            jsBoard.dropIt(col,JSBoard.RedNum);
        }else if(mStatus==DEGREE_MEDIM){
            jsBoard.dropIt(col,JSBoard.RedNum);
        }else if(mStatus==DEGREE_HARD){
            c4Board.setHumanMove(col);
        }else if(mStatus==DEGREE_EXPERT){
            c4Board.setHumanMove(col);
        }
    }


    //Computer
    public void setComputer(int col,ImageView iv){
        mArrays.push(new State(1,col));
        mImageView.push(iv);
        // false keeps live hard and expert moves away from setComputerMove; only a replay, passing
        // true, hands computer moves to the rebuilt native engine.
        resetComputer(col,false);
    }
    public void resetComputer(int col,boolean resetBoard){

        coreBoard.doMove(1,col);

        if(mStatus==DEGREE_EASY){
            jsBoard.dropIt(col,JSBoard.BlkNum);
        }else if(mStatus==DEGREE_MEDIM){
            jsBoard.dropIt(col,JSBoard.BlkNum);
        }else if(mStatus==DEGREE_HARD){
            if(resetBoard)
            {
                c4Board.setComputerMove(col);
            }
        }else if(mStatus==DEGREE_EXPERT){
            if(resetBoard){
                c4Board.setComputerMove(col);
            }
        }
    }

    //winner =state.player
    public int checkWinner(){
        return coreBoard.checkWinner();
    }


    /**
     * Takes back one turn: a computer move goes together with the human move before it, and a
     * human move goes alone. Needs at least two recorded moves, else returns false. Example: H3,
     * C2, H5, C5 becomes H3, C2, which is replayed onto fresh boards.
     */
    public boolean undo(RelativeLayout parent){
        if(mArrays.size()>1){
            State state=mArrays.pop();
            parent.removeView(mImageView.pop());
            if(1==state.mPlayer){
                parent.removeView(mImageView.pop());
                mArrays.pop();
            }
            createNewBoard();
            for(int i=0;i<mArrays.size();i++){
                State s= mArrays.get(i);
                if(s.mPlayer==0){
                    resetHumen(s.mCol);
                }else{
                    resetComputer(s.mCol,true);
                }
            }
            return true;
        }
        return false;
    }


    /**
     * Here the flag, not the stored player, decides whether one move or two are removed.
     */
    public boolean undo(RelativeLayout parent,boolean humen){
        if(mArrays.size()>1){
            mArrays.pop();
            parent.removeView(mImageView.pop());
            if(humen){
                parent.removeView(mImageView.pop());
                mArrays.pop();
            }
            createNewBoard();
            for(int i=0;i<mArrays.size();i++){
                State s= mArrays.get(i);
                if(s.mPlayer==0){
                    resetHumen(s.mCol);
                }else{
                    resetComputer(s.mCol,true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the number of moves removed, 0 to 2; a single move can be undone, and an empty
     * history returns 0 without rebuilding anything.
     */
    public int undoPP(RelativeLayout parent,boolean p1undo){
        int count=0 ;
        if(mArrays.size()>0){
            if(mArrays.size()>0){
                mArrays.pop();
                parent.removeView(mImageView.pop());
                count++;
            }
            if(p1undo&&mArrays.size()>0){
                parent.removeView(mImageView.pop());
                mArrays.pop();
                count++;
            }
            createNewBoard();
            for(int i=0;i<mArrays.size();i++){
                State s= mArrays.get(i);
                if(s.mPlayer==0){
                    resetHumen(s.mCol);
                }else{
                    resetComputer(s.mCol,true);
                }
            }
        }
        return count;
    }
}
