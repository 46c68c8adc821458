/*
 * Checks that InfoActivity shows a nickname and win, lose and tie counts from the shared CP.conn.
 * It shows its own player's name and mscore by default, and the opponent's nickname and opscore
 * once theone is 1.
 */
package com.ralrolix.connect4.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ralrolix.connect4.R;
import com.valtaza.connect4.protocol.CP;
import com.valtaza.connect4.protocol.Connect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayersRecordOrTheOpponents() {
        // CP.conn is static, so a new Connect is set and filled before either screen reads it.
        CP.conn = new Connect();
        CP.conn.init();
        CP.conn.mNickName = "Ann";
        CP.conn.mscore = new int[] {3, 1, 2};
        CP.conn.opponent_nickname = "Bob";
        CP.conn.opscore = new int[] {7, 5, 4};

        Activity mine = Robolectric.setupActivity(InfoActivity.class);
        assertEquals("Ann 3 1 2", text(mine, R.id.player) + " " + text(mine, R.id.win) + " "
                + text(mine, R.id.lose) + " " + text(mine, R.id.tie));

        // Only theone changes between the two screens, so that field alone picks whose record is
        // shown.
        CP.conn.theone = 1;
        Activity theirs = Robolectric.setupActivity(InfoActivity.class);
        assertEquals("Bob 7 5 4", text(theirs, R.id.player) + " " + text(theirs, R.id.win) + " "
                + text(theirs, R.id.lose) + " " + text(theirs, R.id.tie));
    }
}
