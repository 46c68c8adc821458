package com.ralrolix.connect4;

import static org.junit.Assert.assertEquals;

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
}
