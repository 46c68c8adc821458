package com.ralrolix.connect4.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.ralrolix.connect4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static AlertDialog pressBack(MainActivity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return (AlertDialog) ShadowDialog.getLatestDialog();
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
}
