/*
 * The native engine behind C4Board: a 7-column, 6-row board and the computer's move search.
 * Player 0 is the human and 1 the computer. One game is held at a time; newgame starts it afresh.
 */
#include <jni.h>

#define COLS 7
#define ROWS 6
#define EMPTY (-1)
#define WIN 1000000

static int board[COLS][ROWS]; /* board[col][row], row 0 at the bottom */
static int heights[COLS];
static int searchDepth = 4;
static const int order[COLS] = {3, 2, 4, 1, 5, 0, 6}; /* centre columns first */
static const int weight[4] = {0, 1, 8, 64};          /* a line's worth by how many it holds */
static const int dirs[4][2] = {{1, 0}, {0, 1}, {1, 1}, {1, -1}}; /* the four lines through a cell */

static int drop(int player, int col)
{
    if (col < 0 || col >= COLS || heights[col] >= ROWS) return -1;
    board[col][heights[col]] = player;
    return heights[col]++;
}

static void lift(int col)
{
    board[col][--heights[col]] = EMPTY;
}

static int at(int col, int row)
{
    if (col < 0 || col >= COLS || row < 0 || row >= ROWS) return EMPTY;
    return board[col][row];
}

/* Whether the piece at (col, row) is part of four in a row. */
static int fourFrom(int col, int row)
{
    int player = at(col, row);
    if (player == EMPTY) return 0;
    for (int d = 0; d < 4; d++) {
        int run = 1;
        for (int s = -1; s <= 1; s += 2)
            for (int k = 1; at(col + s * k * dirs[d][0], row + s * k * dirs[d][1]) == player; k++)
                run++;
        if (run >= 4) return 1;
    }
    return 0;
}

/* Counts every line of four that only one side holds, for player against the other. */
static int evaluate(int player)
{
    int score = 0;
    for (int c = 0; c < COLS; c++)
        for (int r = 0; r < ROWS; r++)
            for (int d = 0; d < 4; d++) {
                int endC = c + 3 * dirs[d][0], endR = r + 3 * dirs[d][1];
                if (endC >= COLS || endR < 0 || endR >= ROWS) continue;
                int mine = 0, theirs = 0;
                for (int k = 0; k < 4; k++) {
                    int cell = board[c + k * dirs[d][0]][r + k * dirs[d][1]];
                    if (cell == player) mine++;
                    else if (cell != EMPTY) theirs++;
                }
                if (theirs == 0) score += weight[mine];
                else if (mine == 0) score -= weight[theirs];
            }
    return score;
}

/* Negamax with alpha-beta pruning: the best score for player to move, searching depth plies. */
static int search(int player, int depth, int alpha, int beta, int *bestCol)
{
    int best = -WIN * 2, any = 0;
    for (int i = 0; i < COLS; i++) {
        int col = order[i], score;
        int row = drop(player, col);
        if (row < 0) continue;
        any = 1;
        if (fourFrom(col, row)) score = WIN + depth; /* a sooner win is worth more */
        else if (depth <= 1) score = evaluate(player);
        else score = -search(1 - player, depth - 1, -beta, -alpha, 0);
        lift(col);
        if (score > best) {
            best = score;
            if (bestCol) *bestCol = col;
        }
        if (score > alpha) alpha = score;
        if (alpha >= beta) break;
    }
    return any ? best : 0; /* a full board is a draw */
}

JNIEXPORT void JNICALL Java_com_ralrolix_connect4_C4Board_newgame(JNIEnv *env, jobject self, jint levels)
{
    for (int c = 0; c < COLS; c++) {
        heights[c] = 0;
        for (int r = 0; r < ROWS; r++) board[c][r] = EMPTY;
    }
    searchDepth = levels > 0 ? levels : 1;
}

JNIEXPORT jint JNICALL Java_com_ralrolix_connect4_C4Board_makemove(JNIEnv *env, jobject self, jint player, jint col)
{
    return drop(player, col);
}

JNIEXPORT jint JNICALL Java_com_ralrolix_connect4_C4Board_automakemove(JNIEnv *env, jobject self)
{
    int col = -1;
    search(1, searchDepth, -WIN * 2, WIN * 2, &col);
    if (col >= 0) drop(1, col);
    return col;
}

JNIEXPORT jint JNICALL Java_com_ralrolix_connect4_C4Board_iswin(JNIEnv *env, jobject self)
{
    for (int c = 0; c < COLS; c++)
        for (int r = 0; r < heights[c]; r++)
            if (fourFrom(c, r)) return board[c][r];
    return -1;
}

JNIEXPORT jint JNICALL Java_com_ralrolix_connect4_C4Board_colheight(JNIEnv *env, jobject self, jint col)
{
    return col >= 0 && col < COLS ? heights[col] : -1;
}
