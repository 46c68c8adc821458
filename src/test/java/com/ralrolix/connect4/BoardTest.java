/*
 * Drives Board's computer levels under Robolectric. position records a move list with real chip
 * views, then undo makes the board replay it into its engine; answer plays one human move and the
 * computer's reply. The tests check that hard and expert complete a four or block one and that
 * medium completes one. A whole expert game, with an undo part way through, must keep every column
 * height in Board equal to its engine's.
 */
package com.ralrolix.connect4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The computer levels, played through Board as the game screen plays them. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Every chip view goes into this layout, which is also the one undo is given.
     */
    private final RelativeLayout parent = new RelativeLayout(RuntimeEnvironment.getApplication());

    private ImageView chip() {
        ImageView chip = new ImageView(parent.getContext());
        parent.addView(chip);
        return chip;
    }

    /** Records the moves (human first, then alternating), then Undo's replay hands them to the engine. */
    private Board position(int degree, int... cols) {
        Board board = new Board();
        board.setDegree(degree);
        for (int i = 0; i < cols.length; i++) {
            if (i % 2 == 0) board.setHumen(cols[i], chip());
            else board.setComputer(cols[i], chip());
        }
        assertTrue(board.undo(parent));
        return board;
    }

    /**
     * Plays the human column and the reply without chip views and returns the computer's column.
     */
    private static int answer(Board board, int humanCol) {
        board.setHumen(humanCol, null);
        int col = answerOnly(board);
        board.setComputer(col, null);
        return col;
    }

    @Test
    public void hardAndExpertTakeAWinAndBlockOne() {
        for (int degree : new int[] {Board.DEGREE_HARD, Board.DEGREE_EXPERT}) {
            // Human 0,0,6,5 and computer 1,1,1,6: the computer holds three in column 1, so after
            // the human plays 2 its reply in column 1 makes four and checkWinner gives 1.
            Board win = position(degree, 0, 1, 0, 1, 6, 1, 5, 6);
            assertEquals(1, answer(win, 2));
            assertEquals(1, win.checkWinner());

            // Human 0,0,5 and computer 1,2,5: the human's move makes three in column 0, so the
            // only block is column 0, and no one has won (-1).
            Board block = position(degree, 0, 1, 0, 2, 5, 5);
            assertEquals(0, answer(block, 0));
            assertEquals(-1, block.checkWinner());
        }
    }

    @Test
    public void mediumTakesAWinByItsColumn() {
        // Human 5,0,6,1 and computer 3,3,3,1: the human's 6 leaves the computer's vertical three
        // open, and the reply in column 3 wins.
        Board win = position(Board.DEGREE_MEDIM, 5, 3, 0, 3, 6, 3, 1, 1);
        assertEquals(3, answer(win, 6));
        assertEquals(1, win.checkWinner());
    }

    @Test
    public void aWholeGameKeepsTheEngineInStepWithTheBoard() {
        Board board = new Board();
        board.setDegree(Board.DEGREE_EXPERT);
        // The human column starts at 0, moves on three after each turn and skips full columns; the
        // loop ends at any result.
        for (int turn = 0, col = 0; board.checkWinner() == -1; turn++) {
            while (!board.isVaildMove(col)) col = (col + 1) % 7;
            board.setHumen(col, chip());
            if (board.checkWinner() != -1) break;
            board.setComputer(answerOnly(board), chip());
            // After the fourth reply one undo is made mid-game, and every column height must still
            // agree afterwards.
            if (turn == 3) assertTrue(board.undo(parent));
            for (int c = 0; c < 7; c++) assertEquals(board.cols(c), board.c4Board.colHeight(c));
            col = (col + 3) % 7;
        }
    }

    private static int answerOnly(Board board) {
        int col = board.getNextMove();
        assertTrue(board.isVaildMove(col));
        return col;
    }
}
