/*
 * Holds a Connect Four grid and answers move, win and position-value queries on it. Cells sit in
 * board[row][col] with row 0 at the top, -1 for empty and the player number otherwise; pieces
 * enter a column at the bottom, and colHeight counts them. doMove pushes each placed cell onto
 * rowStack and colStack so undoMove can take moves back in reverse order. checkWinner looks for a
 * line of connectN, and getValue scores a position by how few empty cells each player still needs
 * to fill to complete one.
 */
package com.ralrolix.connect4;

import java.util.Stack;

public class CoreBoard {
    /**
     * Pieces per column, kept in step with board by doMove and undoMove.
     */
    public int[] colHeight;
    private int numRows, numCols;
    private int connectN = 4;
    private int[][] board;//-1 is empty
    /**
     * Cells filled by doMove, popped together with colStack by undoMove; a board made with the
     * copy constructor starts with both stacks empty.
     */
    private Stack<Integer> rowStack = new Stack<Integer>();
    private Stack<Integer> colStack = new Stack<Integer>();

    public CoreBoard(int rows, int cols) {
        board = new int[rows][cols];
        numRows = rows;
        numCols = cols;
        colHeight = new int[numCols];

        for (int x = 0; x < numCols; x++) {
            colHeight[x] = 0;
            for (int y = 0; y < numRows; y++) {
                board[y][x] = -1;
            }
        }
    }

    public CoreBoard(int rows, int cols, int cN) {
        board = new int[rows][cols];
        numRows = rows;
        numCols = cols;
        connectN = cN;
        colHeight = new int[numCols];


        for (int x = 0; x < numCols; x++) {
            colHeight[x] = 0;
            for (int y = 0; y < numRows; y++) {
                board[y][x] = -1;
            }
        }
    }

    /**
     * Copies grid and heights cell by cell, so changes to the copy leave b untouched; move stacks
     * are not copied, so undoMove on the copy only undoes moves made on it.
     */
    public CoreBoard(CoreBoard b) {//copy constructor

        numRows = b.numRows;
        numCols = b.numCols;
        connectN = b.connectN;

        board = new int[numRows][numCols];
        colHeight = new int[numCols];

        for (int x = 0; x < numCols; x++) {
            colHeight[x] = b.colHeight[x];
            for (int y = 0; y < numRows; y++) {
                board[y][x] = b.board[y][x];
            }
        }
    }

    public int getNumRows() {
        return numRows;
    }

    public int getNumCols() {
        return numCols;
    }

    /**
     * Returns the live array, not a copy: writes through it change this board.
     */
    public int[][] getBoard() {
        return board;
    }

    public int getPiece(int row, int col) {
        return board[row][col];
    }

    /**
     * Fills the lowest empty cell: with 6 rows, an empty column takes row 5 and a column holding
     * two pieces takes row 3. Returns false and changes nothing for column -1 or a full column;
     * any other out-of-range column throws.
     */
    public boolean doMove(int player, int column) {
        if (column == -1) return false;
        if (colHeight[column] < numRows)//want to add piece
        {
            board[numRows - 1 - colHeight[column]][column] = player;
            rowStack.push(numRows - 1 - colHeight[column]);
            colStack.push(column);
            colHeight[column]++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the cell placed by the latest doMove; with no moves left, the pop throws
     * EmptyStackException.
     */
    public void undoMove() {
        int row = rowStack.pop();
        int col = colStack.pop();

        board[row][col] = -1;
        colHeight[col]--;
    }


    /**
     * Tests every window of connectN cells in all four directions through the check helpers and
     * returns the owner of the first complete one, else 2 when the top row is full, else -1; an
     * empty board returns -1 at once.
     */
    public int checkWinner(boolean allowDraw) {
        if (isEmpty()) return -1;
        for (int x = 0; x < numRows; x++) {//horizontal
            for (int y = 0; y < numCols - (connectN - 1); y++) {
                int check = checkHorizontal(x, y);
                if (check >= 0) return check;
            }
        }
        for (int x = 0; x < numRows - (connectN - 1); x++) {//vertical
            for (int y = 0; y < numCols; y++) {
                int check = checkVertical(x, y);
                if (check >= 0) return check;
            }
        }
        // Starts at row connectN - 1 because this window climbs up and to the right from its
        // bottom cell.
        for (int x = connectN - 1; x < numRows; x++) //inc in y dec in x diagonal
        {
            for (int y = 0; y < numCols - (connectN - 1); y++) {
                int check = checkUpDiagonal(x, y);
                if (check >= 0) return check;
            }
        }
        for (int x = 0; x < numRows - (connectN - 1); x++) //inc in y inc in x diagonal
        {
            for (int y = 0; y < numCols - (connectN - 1); y++) {
                int check = checkDownDiagonal(x, y);
                if (check >= 0) return check;
            }
        }
        if (isFull()) return 2;
        return -1;
    }

    /**
     * Finds a line by counting runs instead of testing windows: each walk keeps the current owner
     * and run length, restarts the run when the owner changes and stops once it reaches connectN.
     * Columns go first, then rows, then diagonals, and the first line found is returned; 2 means
     * full and -1 none.
     */
    public int checkWinner() {
        for (int col = 0; col < numCols; col++) {
            // Only columns holding connectN pieces can hold a vertical line, and the walk runs
            // from the bottom cell to the top piece. Example: bottom to top 1,0,0,0,0 restarts at
            // the first 0, counts 1, 2, 3, 4 and returns 0.
            if (colHeight[col] >= connectN) {
                int row = numRows - 2;
                int count = 1;
                int player = board[numRows - 1][col];
                while (row > numRows - 1 - (colHeight[col])) {
                    if (count >= connectN) break;

                    if (board[row][col] != player) {
                        count = 0;
                        player = board[row][col];
                    }
                    row--;
                    count++;
                }
                if (count >= connectN) {
                    return player;
                }
            }
        }

        // Each row is walked left to right; count grows only while the owner is a piece, so a run
        // of empty cells never scores.
        for (int row = 0; row < numRows; row++)//check all of x at y = 0
        {
            int col = 1;
            int count = 1;
            int player = board[row][0];
            while (col < numCols) {
                if (count >= connectN) break;

                if (board[row][col] != player) {
                    count = 0;
                    player = board[row][col];
                }
                col++;
                if (player != -1) count++;
            }
            if (count >= connectN) {
                return player;
            }
        }
        //UpDiagonal
        for (int row = connectN - 1; row < numRows; row++) {
            // Walks the up-right diagonals that start in column 0 at row connectN - 1 or lower,
            // stepping to (row - col, col).
            int count = 1;
            int player = board[row][0];
            int col = 1;
            while (row - col >= 0) {
                if (count >= connectN) break;

                if (board[row - col][col] != player) {
                    count = 0;
                    player = board[row - col][col];
                }
                col++;
                if (player != -1) count++;
            }
            if (count >= connectN) {
                return player;
            }
        }
        //UpDiagonal, starting on the bottom row
        for (int col = 0; col <= numCols - connectN; col++) {
            // Up-right diagonals starting on the bottom row; the one from the bottom-left corner
            // is walked by both loops.
            int count = 1;
            int player = board[numRows - 1][col];
            int row = 1;
            while (numRows - row - 1 >= 0 && col + row < numCols) {
                if (count >= connectN) break;

                if (board[numRows - row - 1][col + row] != player) {
                    count = 0;
                    player = board[numRows - row - 1][col + row];
                }
                row++;
                if (player != -1) count++;
    
            }
            if (count >= connectN) {
                return player;
            }
        }
        // Down-right diagonals starting in column 0, then those starting on the top row; on a 6 by
        // 7 board these four diagonal loops walk every diagonal long enough for connectN cells.
        for (int row = 0; row <= numRows - connectN; row++) {
            int count = 1;
            int player = board[row][0];
            int col = 1;
            while (row + col < numRows) {
                if (count >= connectN) break;

                if (board[row + col][col] != player) {
                    count = 0;
                    player = board[row + col][col];
                }
                col++;
                if (player != -1) count++;
    
            }
            if (count >= connectN) {
                return player;
            }
        }
        for (int col = 0; col <= numCols - connectN; col++) {
            int count = 1;
            int player = board[0][col];
            int row = 1;
            while (row < numRows && col + row < numCols) {
                if (count >= connectN) break;

                if (board[row][col + row] != player) {
                    count = 0;
                    player = board[row][col + row];
                }
                row++;
                if (player != -1) count++;
    
            }
            if (count >= connectN) {
                return player;
            }
        }
        if (isFull()) return 2;//no win, board full
        return -1;
    }

    /**
     * Full when no top-row cell is empty, since columns fill from the bottom.
     */
    public boolean isFull() {
        for (int y = 0; y < numCols; y++) {
            if (board[0][y] == -1) return false;
        }
        return true;
    }

    public boolean isEmpty() {
        for (int y = 0; y < numCols; y++) {
            if (getColumnHeight(y) > 0) return false;
        }
        return true;
    }

    private int checkHorizontal(int x, int y)//y is first pos towards right piece
    {
        int player = board[x][y];
        if (player != -1) {
            int count = 0;
            if (y > numCols - connectN) return -1;
            for (int xoffset = 1; xoffset <= connectN - 1; xoffset++) {
                if (board[x][y + xoffset] == player) count++;
                else break;
            }
            if (count == connectN - 1) return player;
        }
        return -1;
    }

    private int checkVertical(int x, int y)//x is top pos
    {
        int player = board[x][y];
        if (player != -1) {
            int count = 0;
            if (x > numRows - connectN) return -1;
            for (int yoffset = 1; yoffset <= connectN - 1; yoffset++) {
                if (board[x + yoffset][y] == player) count++;
                else break;
            }
            if (count == connectN - 1) return player;
        }
        return -1;
    }

    /**
     * The window climbs up-right from its bottom cell (x, y); both guards reject starts whose
     * window would leave the grid.
     */
    private int checkUpDiagonal(int x, int y)//x,y is bottom pos
    {
        int player = board[x][y];
        if (player != -1) {
            int count = 0;
            if (x < connectN - 1) return -1;
            if (y > numCols - connectN) return -1;
            for (int offset = 1; offset <= connectN - 1; offset++) {
                if (board[x - offset][y + offset] == player) count++;
                else break;
            }
            if (count == connectN - 1) return player;
        }
        return -1;
    }

    /**
     * An empty start cell can match empty cells, but then it returns -1, the same as no line.
     */
    private int checkDownDiagonal(int x, int y)//x,y is top pos
    {
        int player = board[x][y];
        if (x > numRows - connectN) return -1;
        if (y > numCols - connectN) return -1;
        int count = 0;
        for (int offset = 1; offset <= connectN - 1; offset++) {
            if (board[x + offset][y + offset] == player) count++;
            else break;
        }
        if (count == connectN - 1) return player;
        return -1;
    }

    /**
     * @return value from 0 -> 0.5 then 0.5 -> 1 with 0 being a player 0 win,
     * 1 being a player 1 win and 0.5 being draw or tied
     */
    public double getValue() {
        // p1 and p2 keep, per direction, the fewest steps player 0 and player 1 need over any
        // window; 1000 sits above the 100 that marks a blocked window, so the first window always
        // replaces it.
        int[] p1 = new int[4];
        int[] p2 = new int[4];
        int horizontal = 0;
        int vertical = 1;
        int upDiagonal = 2;
        int downDiagonal = 3;
        for (int x = 0; x < p1.length; x++) {
            p1[x] = 1000;
            p2[x] = 1000;
        }
        if (isEmpty()) {
            return 0.5;
        }
        for (int row = 0; row < numRows; row++)//horizontal
        {
            for (int col = 0; col < numCols - (connectN - 1); col++) {
                int steps = getHorizontalSteps(0, row, col);
                if (steps < p1[horizontal]) p1[horizontal] = steps;
                steps = getHorizontalSteps(1, row, col);
                if (steps < p2[horizontal])
                    p2[horizontal] = steps;
            }
        }
        for (int row = 0; row < numRows - (connectN - 1); row++)//vertical
        {
            for (int col = 0; col < numCols; col++) {
                int steps = getVerticalSteps(0, row, col);
                if (steps < p1[vertical]) p1[vertical] = steps;
                steps = getVerticalSteps(1, row, col);
                if (steps < p2[vertical])
                    p2[vertical] = steps;
            }
        }
        for (int row = connectN - 1; row < numRows; row++)//inc in y dec in x diagonal
        {
            for (int col = 0; col < numCols - (connectN - 1); col++) {
                int steps = getUpDiagonalSteps(0, row, col);
                if (steps < p1[upDiagonal]) p1[upDiagonal] = steps;
                steps = getUpDiagonalSteps(1, row, col);
                if (steps < p2[upDiagonal])
                    p2[upDiagonal] = steps;
            }
        }
        for (int row = 0; row < numRows - (connectN - 1); row++)//inc in y inc in x diagonal
        {
            for (int col = 0; col < numCols - (connectN - 1); col++) {
                int steps = getDownDiagonalSteps(0, row, col);
                if (steps < p1[downDiagonal]) p1[downDiagonal] = steps;
                steps = getDownDiagonalSteps(1, row, col);
                if (steps < p2[downDiagonal])
                    p2[downDiagonal] = steps;
            }
        }
        int p1Steps = minOfArray(p1);
        int p2Steps = minOfArray(p2);

        if (p1Steps == 0 && p2Steps == 0) return 0.5;
        // Fewer steps means closer to a line, so the ratio leans toward 0 as player 0 gets nearer.
        // Example: 1 step against 3 gives 1 / 4 = 0.25, and 100 against 100, every window blocked,
        // gives 0.5. When both are at 0, the guard above returns 0.5 instead of dividing 0 by 0.
        return p1Steps / (double) (p2Steps + p1Steps);
    }

    private int minOfArray(int[] array) {
        int min = Integer.MAX_VALUE;
        for (int x = 0; x < array.length; x++) {
            min = Math.min(min, array[x]);
        }
        return min;
    }

    /**
     * @param row,col = leftmost point of a horizontal connect4
     * @param player  =  which player to get steps for
     * @return = num of steps a player needs to make this a winning run from 1 player to num players
     */
    private int getHorizontalSteps(int player, int row, int col) {
        int steps = 0;
        for (int xoffset = 0; xoffset <= connectN - 1; xoffset++) {
            if (board[row][col + xoffset] != player) {
                // Any opposing piece blocks the window, marked by 100 steps.
                if (board[row][col + xoffset] >= 0) return 100;
                // An empty cell costs the pieces its column still needs until one lands there,
                // that cell included: with 6 rows, bottom row 5 in an empty column costs 6 - 5 - 0
                // = 1, and row 3 above one piece costs 6 - 3 - 1 = 2.
                steps += (numRows - row) - getColumnHeight(col + xoffset);
            }
        }
        return steps;
    }

    //row = start is top
    private int getVerticalSteps(int player, int row, int col) {
        int steps = 0;
        for (int yoffset = 0; yoffset <= connectN - 1; yoffset++) {
            if (board[row + yoffset][col] != player) {
                if (board[row + yoffset][col] >= 0) return 100;
                // A vertical window's empty cells fill in order, so each counts as one step.
                steps++;
            }
        }
        return steps;
    }

    //row is bottom
    private int getUpDiagonalSteps(int player, int row, int col) {
        int steps = 0;
        for (int offset = 0; offset <= connectN - 1; offset++) {
            // Bounds are checked inside the loop; a start too high or too far right returns 100,
            // like a blocked window.
            if (row < connectN - 1) return 100;
            if (col > numCols - connectN) return 100;

            if (board[row - offset][col + offset] != player) {
                if (board[row - offset][col + offset] >= 0) return 100;
                steps += (numRows - (row - offset)) - getColumnHeight(col + offset);
            }
        }
        return steps;
    }

    private int getDownDiagonalSteps(int player, int row, int col)//row is top
    {
        int steps = 0;
        if (row > numRows - connectN) return 100;
        if (col > numCols - connectN) return 100;

        for (int offset = 0; offset <= connectN - 1; offset++) {
            if (board[row + offset][col + offset] != player) {
                if (board[row + offset][col + offset] >= 0) return 100;
                steps += (numRows - (row + offset)) - getColumnHeight(col + offset);
            }
        }
        return steps;
    }

    /**
     * Counts pieces from the bottom up to the first empty cell; this matches colHeight as long as
     * only doMove and undoMove change the grid.
     */
    private int getColumnHeight(int col) {
        int count = 0;
        for (int row = numRows - 1; row >= 0; row--) {
            if (board[row][col] < 0) break;
            count++;
        }
        return count;
    }
}
