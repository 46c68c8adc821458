/*
 * Robolectric tests of the single-player game screen, with helpers that OnlineTest also uses.
 * startController opens a screen, tap sends an ACTION_UP over a column and advances the main
 * looper so falling chips land, and click presses a view. The tests check where a tapped chip
 * lands and its image, the computer's reply and undo, the result layer and the scores new play
 * writes, and undo from the result. They also check the confirm dialog on return and when the
 * promote dialog appears.
 */
package com.ralrolix.connect4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.PromoteDialog;
import com.ralrolix.connect4.Board;
import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.GamePreference;
import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.RokonAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /** Starts a game screen as the app does: visible, laid out, then focused. */
    static <T extends Activity> ActivityController<T> startController(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the view visible; idle then runs the work
        // posted during that before focus is given.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.windowFocusChanged(true);
    }

    static <T extends Activity> T startGame(Class<T> type) {
        return startController(type, null).get();
    }

    /** Taps over a column of the 280-wide board at x 20 and lets every chip land. */
    static void tap(Activity activity, int col) {
        // x is 40 + 40*col, the middle of the column's 40-wide cell from x 20; col 3 gives 160,
        // inside 140..180, and y 200 stays fixed.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40 + 40 * col, 200, 0));
        // Six seconds of looper time lets the timed drop steps of both the human chip and the
        // reply finish before anything is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the first column that takes a chip until the result layer shows. */
    static void playToTheEnd(Activity activity, Board board) {
        View result = activity.findViewById(R.id.result);
        // col wraps through 0..6 and full columns are skipped; the loop ends only when the result
        // layer becomes visible.
        for (int col = 0; result.getVisibility() != View.VISIBLE; col = (col + 1) % 7) {
            if (board.isVaildMove(col)) tap(activity, col);
        }
    }

    @Test
    public void aTapDropsTheChipIntoItsCellTheComputerAnswersAndUndoTakesBothBack() {
        GameActivity game = startGame(GameActivity.class);
        tap(game, 3);
        // both chips bounce three times, with one collision sound a bounce
        String collision = new File(game.getCacheDir(), "sound/collision.ogg").getPath();
        // The pool loaded the cache copy that createSoundFile writes, so playbacks are counted
        // under that path, not under the asset path.
        assertEquals(6, shadowOf(RokonAudio.singleton.getSoundPool()).getPathPlaybacks(collision).size());

        RelativeLayout board = game.findViewById(R.id.board);
        assertEquals(2, board.getChildCount());
        RelativeLayout.LayoutParams chip = (RelativeLayout.LayoutParams) board.getChildAt(0).getLayoutParams();
        // Column 3 lands at x 20 + 40*3 = 140, and the bottom row (5) at y 80 + 40*5 = 280, so row
        // 0 sits at y 80.
        assertEquals(20 + 40 * 3, chip.leftMargin);
        assertEquals(80 + 40 * 5, chip.topMargin);
        // The first child is the human's chip with the earth image, matching the default chip
        // colour 0; the second is the computer's moon.
        assertEquals(R.drawable.ppearth, shadowOf(board.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ppmoon, shadowOf(board.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(GameActivity.GAME_STATUS_WAIT, game.mGameStatus);

        // One undo removes both the reply and the human move, so the board is empty and every
        // column height is back to 0.
        click(game, R.id.game_undo);
        assertEquals(0, board.getChildCount());
        for (int col = 0; col < 7; col++) assertEquals(0, game.mBoard.cols(col));
    }

    @Test
    public void aFinishedGameShowsItsResultAndNewPlayScoresIt() {
        GameActivity game = startGame(GameActivity.class);
        playToTheEnd(game, game.mBoard);

        // checkWinner gives 0 for the human, 1 for the computer and 2 for a tie, the same order as
        // the result views, so only the matching one is visible.
        int winner = game.mBoard.checkWinner();
        int[] results = {R.id.result_win, R.id.result_lose, R.id.result_tie};
        for (int i = 0; i < 3; i++) {
            assertEquals(i == winner, game.findViewById(results[i]).getVisibility() == View.VISIBLE);
        }
        click(game, R.id.result_newplay);

        GamePreference prefs = C4App.mGamePreference;
        // player1Win is 1 unless the computer won and player2Win is 1 unless the human won, so a
        // tie (2) sets both to 1; point is 1 only on a human win, and turn becomes 1.
        assertEquals(winner == 1 ? 0 : 1, prefs.getPlayer1Win());
        assertEquals(winner == 0 ? 0 : 1, prefs.getPlayer2Win());
        assertEquals(winner == 0 ? 1 : 0, prefs.getPoint());
        assertEquals(1, prefs.getTrun());
        assertEquals(View.GONE, game.findViewById(R.id.result).getVisibility());
    }

    @Test
    public void undoOnTheResultTakesTheDecidingMoveBack() {
        GameActivity game = startGame(GameActivity.class);
        playToTheEnd(game, game.mBoard);
        RelativeLayout board = game.findViewById(R.id.board);
        int chips = board.getChildCount();

        // Undo from the result layer hides it, clears the winner, removes at least the deciding
        // chip and returns the screen to GAME_STATUS_WAIT.
        click(game, R.id.result_undo);
        assertEquals(View.GONE, game.findViewById(R.id.result).getVisibility());
        assertEquals(-1, game.mBoard.checkWinner());
        assertTrue(board.getChildCount() < chips);
        assertEquals(GameActivity.GAME_STATUS_WAIT, game.mGameStatus);
    }

    @Test
    public void returnMidGameAsksFirst() {
        GameActivity game = startGame(GameActivity.class);
        // One move first, so the game is under way and return must ask before finishing.
        tap(game, 0);
        click(game, R.id.game_return);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(game.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void thePromoteDialogShowsAfterAResultOnceAndOkOpensTheFeature() {
        GameActivity game = startGame(GameActivity.class);
        playToTheEnd(game, game.mBoard);
        // The first result brings up the promote dialog, and its cancel button closes it.
        PromoteDialog promote = (PromoteDialog) ShadowDialog.getLatestDialog();
        assertTrue(promote.isShowing());
        promote.findViewById(R.id.dm_dialog_cancel).performClick();
        assertFalse(promote.isShowing());

        click(game, R.id.result_newplay);
        playToTheEnd(game, game.mBoard);
        // The second result shows nothing new: the latest dialog is still the same closed promote
        // dialog, while featureviewplay is visible.
        assertTrue(ShadowDialog.getLatestDialog() == promote && !promote.isShowing());
        assertEquals(View.VISIBLE, game.findViewById(R.id.featureviewplay).getVisibility());

        // Shown directly this time, its OK button starts an ACTION_VIEW intent and closes the
        // dialog.
        game.showDialog(GameActivity.DIALOG_PROMOTE_DIALOG);
        promote.findViewById(R.id.dm_dialog_ok).performClick();
        Intent feature = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feature.getAction());
        assertFalse(promote.isShowing());
    }
}
