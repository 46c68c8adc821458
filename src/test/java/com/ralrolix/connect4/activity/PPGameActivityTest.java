/*
 * Robolectric tests of the two-player screen. The first test checks that seven alternating taps
 * give player one four in a row, the win panel and a 1–0 score, and that the score and turn
 * survive a pause and resume. The second test checks that undo hands the move back and that return
 * during a game opens a dialog instead of finishing.
 */
package com.ralrolix.connect4.activity;

import static com.ralrolix.connect4.activity.GameActivityTest.click;
import static com.ralrolix.connect4.activity.GameActivityTest.startController;
import static com.ralrolix.connect4.activity.GameActivityTest.startGame;
import static com.ralrolix.connect4.activity.GameActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolix.connect4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PPGameActivityTest {
    @Test
    public void chipsAlternateAndFourInARowWinsForPlayerOneAndThatSurvivesAPause() {
        ActivityController<PPGameActivity> controller = startController(PPGameActivity.class, null);
        PPGameActivity game = controller.get();
        RelativeLayout board = game.findViewById(R.id.board);
        // move % 2 gives the columns 0,1,0,1,0,1,0, so player one's four chips stack in column 0
        // and the seventh move wins.
        for (int move = 0; move < 7; move++) tap(game, move % 2);

        // Board children are in move order, so even indices hold player one's ppearth and odd
        // indices hold ppmoon.
        for (int i = 0; i < 7; i++) {
            int chip = i % 2 == 0 ? R.drawable.ppearth : R.drawable.ppmoon;
            assertEquals(chip, shadowOf(board.getChildAt(i).getBackground()).getCreatedFromResId());
        }
        assertEquals(View.VISIBLE, game.findViewById(R.id.result_win).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.result_lose).getVisibility());

        click(game, R.id.result_newplay);
        assertEquals("1", ((TextView) game.findViewById(R.id.player1_score)).getText().toString());
        assertEquals("0", ((TextView) game.findViewById(R.id.player2_score)).getText().toString());
        assertEquals(0, board.getChildCount());
        // A fresh game starts with side 0 to move (see the second test), so 1 here means the next
        // game opens with the other side.
        assertEquals(1, game.mNowTurn);

        // The pause and resume must leave the score text and mTurn unchanged, and mTurn equals the
        // turn set for the new game.
        controller.pause().resume();
        assertEquals("1", ((TextView) game.findViewById(R.id.player1_score)).getText().toString());
        assertEquals(1, game.mTurn);
    }

    @Test
    public void undoFlipsTheSideToMoveAndReturnMidGameAsksFirst() {
        PPGameActivity game = startGame(PPGameActivity.class);
        tap(game, 2);
        assertEquals(1, game.mNowTurn);
        click(game, R.id.game_undo);
        assertEquals(0, game.mNowTurn);
        // Undo empties column 2 again and gives the move back to side 0.
        assertEquals(0, game.mBoard.cols(2));

        click(game, R.id.game_return);
        // Return during a game shows a dialog and leaves the activity running instead of finishing
        // it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }
}
