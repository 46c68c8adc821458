/*
 * Robolectric tests of the main menu, plus the await helpers that OnlineTest reuses for work
 * finishing on other threads. await keeps idling the main looper and sleeping 10 ms until a
 * condition holds, and fails after ten seconds. awaitStarted waits for an activity start, then
 * takes that intent off the queue. The tests check the menu buttons and the back-key exit dialog.
 * They also check the game-center button: points are submitted with a toast, the profile opens
 * first and the leaderboard second, and nothing starts without a network.
 */
package com.ralrolix.connect4.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.doodlemobile.gamecenter.GameCenterActivity;
import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static AlertDialog pressBack(MainActivity activity) {
        // Back is sent straight to onKeyDown; the exit dialog it raises is the latest dialog
        // shown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the condition holds, while background tasks and sockets work. */
    static void await(BooleanSupplier condition) {
        // A wall-clock limit is used because background threads and sockets run in real time, not
        // on the looper's paused clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the main thread's posted work, then sleeps 10 ms so other threads can
            // progress; an interrupt fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Intent awaitStarted(android.app.Activity activity) {
        // peek leaves the intent queued and get then removes it, so a later call waits for the
        // next start rather than returning the same one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheMenuAndBackAsksBeforeClosing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[] {R.id.main_title, R.id.main_play_online, R.id.main_play, R.id.main_play_two,
                R.id.main_option, R.id.main_gamecenter}) {
            assertTrue(activity.findViewById(id).isShown());
        }

        AlertDialog exit = pressBack(activity);
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        pressBack(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gameCenterSubmitsThePointsAndOpensTheProfileFirstThenTheLeaderboard() {
        // Point 6 is stored before the menu opens; the profile screen later shows it as the best
        // score.
        C4App.mGamePreference.setPoint(6);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_gamecenter).performClick();
        Intent profile = awaitStarted(main);
        assertEquals(GameCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("com.doodlemobile.gamecenter.ProfileActivity", profile.getStringExtra("classname"));
        // With the network Robolectric reports by default, the first press submits the score and
        // opens the profile.
        assertEquals("Submit Score Success.", ShadowToast.getTextOfLatestToast());
        GameCenterActivity shown = Robolectric.buildActivity(GameCenterActivity.class, profile).setup().get();
        ViewGroup content = shown.findViewById(android.R.id.content);
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().endsWith("Best score: 6"));

        // A second press opens the leaderboard instead of the profile.
        main.findViewById(R.id.main_gamecenter).performClick();
        assertEquals("com.doodlemobile.gamecenter.LeaderBoardActivity", awaitStarted(main).getStringExtra("classname"));

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a press only shows the failure toast and starts no screen.
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.main_gamecenter).performClick();
        await(() -> "Submit Score Failed(Not Available Network)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
