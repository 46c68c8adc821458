/*
 * Robolectric tests of online play through a real GameServer on a free local port, with a Peer
 * socket speaking the same semicolon-separated line protocol. startServer sets the host and port
 * system properties the app connects with and a new CP.conn before each test, and stopServer
 * closes both afterwards. enterHall goes from the menu into the hall, and beginGame pairs the
 * app's player with the peer by quick start, confirms on both sides and waits for the app's turn.
 * The tests cover the hall, play requests, search, moves and results, quitting, the round timer,
 * undo, chat and disconnects.
 */
package com.ralrolix.connect4.activity;

import static com.ralrolix.connect4.activity.GameActivityTest.click;
import static com.ralrolix.connect4.activity.GameActivityTest.startController;
import static com.ralrolix.connect4.activity.MainActivityTest.await;
import static com.ralrolix.connect4.activity.MainActivityTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;
import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.R;
import com.valtaza.connect4.protocol.CP;
import com.valtaza.connect4.protocol.Connect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import server.GameServer;

/** Online play against the stand-in server, the other player being a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
    /**
     * Started anew in startServer and closed in stopServer, so every test gets its own server and
     * port.
     */
    private GameServer server;
    private Peer bob;

    /** The second player: sends lines and waits for the server's, while the app's looper runs. */
    private static class Peer {
        final PrintWriter out;
        /**
         * Filled by the reader thread and drained by expect; lines expect skips are dropped.
         */
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        Peer(int port) throws IOException {
            Socket socket = new Socket("127.0.0.1", port);
            // send writes "\n" itself rather than using println, so the line end does not depend
            // on the platform's line separator.
            out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            Thread reader = new Thread(() -> {
                try {
                    // Runs until the socket closes, queuing each server line in arrival order.
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (IOException e) {
                    // closed with the server
                }
            });
            // A daemon thread, so a reader still blocked after a test cannot keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            // Logs in as bob1 at once, so the server knows the peer before the app's player
            // connects.
            send("user;method=login;usr=bob1;nickname=Bob");
        }

        void send(String line) {
            out.print(line + "\n");
            out.flush();
        }

        /**
         * Returns the first queued line that starts with prefix and drops the lines before it;
         * later lines stay queued. Because it waits through await, the app's looper keeps running,
         * and the wait fails after ten seconds. Example: with [hall;method=score...,
         * room;method=move;col=0] queued and prefix room;method=move, the second line is returned
         * and the first is gone.
         */
        String expect(String prefix) {
            String[] found = new String[1];
            await(() -> {
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.startsWith(prefix)) found[0] = line;
                    if (found[0] != null) return true;
                }
                return false;
            });
            return found[0];
        }
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 asks for any free port; the tests then read the one in use from getPort.
        server = new GameServer(0);
        server.start();
        System.setProperty("c4.server.host", "127.0.0.1");
        System.setProperty("c4.server.port", String.valueOf(server.getPort()));
        // CP.conn is static, so each test sets a new Connect before the peer connects, and earlier
        // state cannot carry over.
        CP.conn = new Connect();
        bob = new Peer(server.getPort());
    }

    @After
    public void stopServer() throws IOException {
        // The app's connection is closed before the server.
        CP.conn.close();
        server.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        // String.valueOf turns a null message into "null", so await can compare it with equals
        // before the wanted message arrives.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen, then starts that screen with it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return startController(type, intent).get();
    }

    private HallActivity enterHall() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.main_play_online);
        HallActivity hall = open(HallActivity.class, awaitStarted(main));
        // The hall counts as ready once its win count shows 0, a new player's record from the
        // server.
        await(() -> text(hall, R.id.win).equals("0"));
        return hall;
    }

    /** The app's player waits in quick start, Bob joins, both get ready and the app opens. */
    private OnlineGameActivity beginGame() {
        HallActivity hall = enterHall();
        click(hall, R.id.game_quickstart);
        // The app's player is already waiting, so the peer's quick start pairs them and the server
        // tells the peer it entered.
        bob.send("room;method=quickstart");
        bob.expect("hall;method=entersucceed");
        OnlineGameActivity game = open(OnlineGameActivity.class, awaitStarted(hall));
        // The app confirms first; the peer sees opponentconfirm and answers confirmbegin, after
        // which the app's status becomes STATUS_WAIT.
        click(game, R.id.game_start);
        bob.expect("room;method=opponentconfirm");
        bob.send("room;method=confirmbegin");
        await(() -> game.mGameStatus == OnlineGameActivity.STATUS_WAIT);
        return game;
    }

    private static void tap(OnlineGameActivity game, int col) {
        // Three seconds of looper time, half the single-player tap, since only one chip drops per
        // tap here.
        game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40 + 40 * col, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private void bobPlays(OnlineGameActivity game, int col) {
        // The chip count is taken before sending, so the wait ends once the peer's move has added
        // one chip view; the extra idle lets its drop finish.
        int chips = game.mBoardView.getChildCount();
        bob.send("game;method=move;col=" + col);
        await(() -> game.mBoardView.getChildCount() == chips + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void connectOpensTheHallWhoseProfileReturnRefreshesTheNickname() {
        HallActivity hall = enterHall();
        // A new player's lose and tie counts are 0, and the nickname shown matches the one stored
        // in GameCenterPrefences.
        assertEquals("0 0", text(hall, R.id.lose) + " " + text(hall, R.id.tie));
        assertEquals(GameCenterPrefences.getNikename(), text(hall, R.id.nickname));

        click(hall, R.id.ppplayer);
        // The profile opens for a result with update_result. Once the stored nickname changes,
        // RESULT_OK makes the hall show the new name and the server's search find it.
        ShadowActivity.IntentForResult profile = shadowOf(hall).getNextStartedActivityForResult();
        assertEquals(hall.update_result, profile.requestCode);
        GameCenterPrefences.setUser(CP.conn.mUserId, "Renamed");
        shadowOf(hall).receiveResult(profile.intent, Activity.RESULT_OK, null);
        await(() -> text(hall, R.id.nickname).equals("Renamed"));
        bob.send("hall;method=search;key=Ren");
        assertTrue(bob.expect("hall;method=search_result").contains("nickname=Renamed"));

        click(hall, R.id.game_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(hall).getNextStartedActivity().getComponent().getClassName());
        // Returning finishes the hall. The peer repeats its search until the server stops listing
        // the name, which shows the app's player has left.
        click(hall, R.id.game_return);
        assertTrue(hall.isFinishing());
        await(() -> {
            bob.send("hall;method=search;key=Ren");
            return !bob.expect("hall;method=search_result").contains("Renamed");
        });
    }

    @Test
    public void withNothingListeningOrNoNetworkForThePlayersIdTheConnectionFails() throws IOException {
        // This port was bound and then closed at once, so nothing listens there and the app's
        // connect attempt fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("c4.server.port", String.valueOf(closed.getLocalPort()));
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        click(main, R.id.main_play_online);
        // The failure is reported from background work, so the message is awaited, and no screen
        // is started.
        await(() -> latestMessage().equals("Sorry,connection failed "));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        failed.dismiss();
        // Back on the server's port but with no active network, the same failed dialog shows again
        // and still no screen starts.
        System.setProperty("c4.server.port", String.valueOf(server.getPort()));
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(main, R.id.main_play_online);
        await(failed::isShowing);
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void quickStartPairsAndOpensTheGame() {
        HallActivity hall = enterHall();
        click(hall, R.id.game_quickstart);
        // The wait dialog stays up while no opponent has joined.
        assertTrue(hall.dialog_wait_start.isShowing());
        bob.send("room;method=quickstart");
        // The server's reply to the peer carries the app's nickname, and the app stores the peer's
        // nickname and id as its opponent.
        assertTrue(bob.expect("hall;method=entersucceed").contains("opponentnickname=" + CP.conn.mNickName));
        assertEquals(OnlineGameActivity.class.getName(), awaitStarted(hall).getComponent().getClassName());
        assertEquals("Bob", CP.conn.opponent_nickname);
        assertEquals("bob1", CP.conn.opponent_id);
    }

    @Test
    public void anIncomingRequestIsRefusedTimedOutAgreedAndALostServerShowsADialog() throws IOException {
        HallActivity hall = enterHall();
        // The peer asks to play with the app's player, addressed by its user id.
        String request = "room;method=requestplaywith;opponent=" + CP.conn.mUserId;
        bob.send(request);
        await(() -> hall.dialog_want_playwith != null && hall.dialog_want_playwith.isShowing());
        // The dialog text shows the peer's nickname with its 0,0,0 record.
        assertEquals(" Bob(0,0,0) want to play with you ", hall.undo_text.getText().toString());
        hall.dialog_want_playwith.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("hall;method=respondplaywith;result=refuse", bob.expect("hall;method=respondplaywith"));

        bob.send(request);
        await(() -> hall.dialog_want_playwith.isShowing());
        // Left unanswered, the request dialog closes within seven seconds of looper time and a
        // refuse is still sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(hall.dialog_want_playwith.isShowing());
        assertEquals("hall;method=respondplaywith;result=refuse", bob.expect("hall;method=respondplaywith"));

        bob.send(request);
        await(() -> hall.dialog_want_playwith.isShowing());
        // Agreeing enters the room and opens the game screen.
        hall.dialog_want_playwith.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bob.expect("hall;method=entersucceed");
        assertEquals(OnlineGameActivity.class.getName(), awaitStarted(hall).getComponent().getClassName());

        // Closing the server makes the app show the disconnect message; this text has no trailing
        // space, unlike the game screen's.
        server.close();
        await(() -> latestMessage().equals("Disconnected to server!"));
    }

    @Test
    public void searchListsPlayersAndARequestIsRefusedTimedOutOrEntered() {
        HallActivity hall = enterHall();
        click(hall, R.id.game_search);
        Intent intent = shadowOf(hall).getNextStartedActivity();
        // A first search screen is built here and destroyed once a second is open; its player_list
        // is still null after the result, so only the live screen receives it.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity gone = controller.get();
        SearchActivity search = open(SearchActivity.class, intent);
        controller.pause().stop().destroy();
        ((TextView) search.findViewById(R.id.chat_dialog)).setText("Bo  ");
        click(search, R.id.send_button);
        ListView list = search.findViewById(R.id.player_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Bo", text(search, R.id.chat_dialog));
        assertEquals(null, gone.player_list);
        // Idling lets the list lay out its row before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.nickname)).getText().toString());

        // Clicking the row sends the request to play, and the peer's refuse brings the busy
        // dialog.
        list.performItemClick(row, 0, 0);
        bob.expect("hall;method=requestplaywith;opponentnickname=" + CP.conn.mNickName);
        bob.send("room;method=respondplaywith;result=refuse");
        await(() -> latestMessage().equals(" Sorry,the opponent you choose is busy. "));
        AlertDialog busy = ShadowAlertDialog.getLatestAlertDialog();
        busy.dismiss();

        list.performItemClick(row, 0, 0);
        // With no answer for twelve seconds of looper time, the busy dialog shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertTrue(busy.isShowing());

        list.performItemClick(row, 0, 0);
        bob.expect("hall;method=requestplaywith");
        // An agree closes the search screen.
        bob.send("room;method=respondplaywith;result=agree");
        await(search::isFinishing);
    }

    @Test
    public void movesReachBothSidesAndAWinSendsTheFinish() {
        OnlineGameActivity game = beginGame();
        // The app's player moves first: the message box says so and ok2 is visible.
        assertEquals("your turn", text(game, R.id.msg_box));
        assertEquals(View.VISIBLE, game.findViewById(R.id.ok2).getVisibility());
        // Three rounds of app column 0 and peer column 1, then a fourth app chip in column 0 makes
        // four upright. The app shows its win, mscore[0] becomes 1, and the server records a loss
        // for the peer.
        for (int move = 0; move < 3; move++) {
            tap(game, 0);
            bob.expect("room;method=move;col=0");
            bobPlays(game, 1);
        }
        tap(game, 0);
        bob.expect("room;method=move;col=0");
        assertEquals(View.VISIBLE, game.findViewById(R.id.result_win).getVisibility());
        assertEquals(1, CP.conn.mscore[0]);
        // The refresh is repeated until the server's score has caught up with the finish.
        await(() -> {
            bob.send("hall;method=refresh");
            return bob.expect("hall;method=score").equals("hall;method=score;win=0;lose=1;tie=0");
        });

        // New play stores the win locally and clears the board; two start presses send confirm and
        // then cancel, and the cancel hides ok1.
        click(game, R.id.result_newplay);
        assertEquals(1, C4App.mGamePreference.getPlayer1Win());
        assertEquals(0, game.mBoardView.getChildCount());
        click(game, R.id.game_start);
        bob.expect("room;method=opponentconfirm");
        click(game, R.id.game_start);
        bob.expect("room;method=opponentcancel");
        assertEquals(View.GONE, game.findViewById(R.id.ok1).getVisibility());
    }

    @Test
    public void quittingMidGameAsksAndCountsALoss() {
        OnlineGameActivity game = beginGame();
        // Tapping player2 shows a dialog whose message starts with the opponent's nickname, then
        // Wins.
        click(game, R.id.player2);
        assertTrue(latestMessage().startsWith("Bob\nWins"));

        click(game, R.id.game_return);
        // Confirming the quit finishes the screen, counts a loss in mscore[1], tells the peer
        // opponentleft and gives the peer a win on the server.
        assertEquals("Do you really want to quit the game? You will lose.", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertEquals(1, CP.conn.mscore[1]);
        bob.expect("room;method=opponentleft");
        bob.send("hall;method=refresh");
        assertEquals("hall;method=score;win=1;lose=0;tie=0", bob.expect("hall;method=score"));
    }

    @Test
    public void theRoundTimerPlaysTheFallbackAndUndoAndChatReachTheOtherSide() {
        OnlineGameActivity game = beginGame();
        // With no tap for 24 seconds of looper time, the round timer plays column 3 for the app
        // and sends that move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        bob.expect("room;method=move;col=3");
        assertEquals(1, game.mBoard.cols(3));

        // Peer 4, app 5, peer 6, then the app asks to undo. On agree both the peer's 6 and the
        // app's 5 come off, leaving the chips in columns 3 and 4.
        bobPlays(game, 4);
        tap(game, 5);
        bobPlays(game, 6);
        click(game, R.id.game_undo);
        bob.expect("room;method=requestundo");
        bob.send("game;method=respondundo;result=agree");
        await(() -> game.mBoard.cols(6) == 0);
        assertEquals(0, game.mBoard.cols(5));
        assertEquals(2, game.mBoardView.getChildCount());

        tap(game, 5);
        // After the app plays 5 again, the peer's undo request puts the app in
        // STATUS_WAIT_RESPONSE. Agreeing removes the app's 5 and the peer's 4.
        bob.send("game;method=requestundo");
        await(() -> game.mGameStatus == OnlineGameActivity.STATUS_WAIT_RESPONSE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("room;method=respondundo;result=agree", bob.expect("room;method=respondundo"));
        assertEquals(0, game.mBoard.cols(5));
        assertEquals(0, game.mBoard.cols(4));

        // The hi quick phrase sends "Hi!", and the peer's talk shows in mopponenttalk.
        click(game, R.id.game_chat);
        game.mChat.findViewById(R.id.hi).performClick();
        game.mChat.findViewById(R.id.send_button).performClick();
        bob.expect("room;method=talk;content=Hi!");
        bob.send("room;method=talk;content=Yo");
        await(() -> game.mopponenttalk.getVisibility() == View.VISIBLE);
        assertEquals("Yo", game.mopponenttalk.getText().toString());
    }

    @Test
    public void theOpponentLeavingAndTheServerClosingShowTheirDialogs() throws IOException {
        OnlineGameActivity game = beginGame();
        // The peer leaving counts a win for the app both in CP.conn and in the stored preferences,
        // with no loss added.
        bob.send("room;method=leftroom");
        await(() -> latestMessage().equals("Your opponent run away.You win."));
        assertEquals(1, CP.conn.mscore[0]);
        assertEquals(1, C4App.mGamePreference.getPlayer1Win());
        assertEquals(0, C4App.mGamePreference.getPlayer2Win());

        // On the game screen the disconnect message ends with a space.
        server.close();
        await(() -> latestMessage().equals("Disconnected to server! "));
    }
}
