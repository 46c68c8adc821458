package com.ralrolix.connect4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CoreBoard decides every game's result. */
public class CoreBoardTest {
    private static int winner(int[][] moves) {
        CoreBoard board = new CoreBoard(6, 7, 4);
        for (int[] move : moves) board.doMove(move[0], move[1]);
        return board.checkWinner();
    }

    @Test
    public void findsFourInEveryDirectionAndNothingLess() {
        assertEquals(-1, winner(new int[][] {}));
        assertEquals(0, winner(new int[][] {{0, 3}, {0, 3}, {0, 3}, {0, 3}}));
        assertEquals(1, winner(new int[][] {{1, 3}, {1, 4}, {1, 5}, {1, 6}}));
        assertEquals(-1, winner(new int[][] {{1, 0}, {1, 1}, {1, 2}, {0, 3}, {1, 4}}));
        // rising to the right from (col 2, bottom) and falling to the right from (col 1, fourth row)
        assertEquals(0, winner(new int[][] {{0, 2}, {1, 3}, {0, 3}, {1, 4}, {1, 4}, {0, 4},
                {1, 5}, {1, 5}, {1, 5}, {0, 5}}));
        assertEquals(1, winner(new int[][] {{0, 1}, {0, 1}, {0, 1}, {1, 1}, {0, 2}, {0, 2}, {1, 2},
                {0, 3}, {1, 3}, {1, 4}}));
    }

    @Test
    public void aFullBoardWithoutFourIsATie() {
        CoreBoard board = new CoreBoard(6, 7, 4);
        // each column alternates in pairs of rows, and neighbouring columns are out of step
        for (int col = 0; col < 7; col++) {
            for (int row = 0; row < 6; row++) board.doMove((row / 2 + col) % 2, col);
        }
        assertEquals(2, board.checkWinner());
    }

    @Test
    public void getValueIsZeroForFourOfPlayerZeroAndNotForThree() {
        CoreBoard board = new CoreBoard(6, 7, 4);
        // falling to the right from row 2, column 3, the last cell such a run starts from
        int[][] moves = {{1, 3}, {0, 3}, {1, 3}, {1, 4}, {0, 4}, {0, 4}, {1, 5}, {0, 5}, {0, 6}, {0, 3}};
        for (int[] move : moves) board.doMove(move[0], move[1]);
        assertEquals(0, board.getValue(), 0);
        // without its top-left chip the run is one step short
        board.undoMove();
        assertTrue(board.getValue() > 0);
    }

    @Test
    public void aCopyKeepsTheWinLength() {
        CoreBoard board = new CoreBoard(3, 3, 3);
        for (int col = 0; col < 3; col++) board.doMove(0, col);
        assertEquals(0, new CoreBoard(board).checkWinner());
    }
}
