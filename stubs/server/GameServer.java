/*
 * Stand-in for the game server (a game's server is not rebuilt): a plain in-memory relay of the
 * client's own protocol, lines of "type;key=value;..." ending in a newline. It logs players in,
 * keeps their records while it runs, pairs them (quick start or a request), and relays a room's
 * readiness, moves, undo requests, chat, the finish and a player leaving.
 * Run it as: java stubs/server/GameServer.java [port]
 */
package server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements Closeable {
    private static final int COLS = 7;
    private static final int ROWS = 6;
    private static final int[] FALLBACK_ORDER = {3, 2, 4, 1, 5, 0, 6};

    private final ServerSocket serverSocket;
    private final Map<String, Record> records = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private Session waiting;

    public GameServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts players on a background thread. */
    public void start() {
        daemon(this::acceptLoop);
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        while (true) {
            try {
                Session session = new Session(serverSocket.accept());
                synchronized (this) {
                    sessions.add(session);
                }
                daemon(session);
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        synchronized (this) {
            for (Session session : new ArrayList<>(sessions)) session.close();
        }
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("Game server on port " + server.getPort());
        server.acceptLoop();
    }

    private static class Record {
        String nickname;
        int win, lose, tie;

        String score(String tieKey) {
            return ";win=" + win + ";lose=" + lose + ";" + tieKey + "=" + tie;
        }
    }

    private static class Room {
        final Session[] players;
        final int[] heights = new int[COLS];
        final Deque<Integer> moves = new ArrayDeque<>();
        boolean playing;
        int nextFirst;

        Room(Session first, Session second) {
            players = new Session[] {first, second};
        }

        Session other(Session session) {
            return players[0] == session ? players[1] : players[0];
        }

        void drop(int col) {
            if (col >= 0 && col < COLS && heights[col] < ROWS) {
                heights[col]++;
                moves.push(col);
            }
        }

        void takeBack(int count) {
            for (int i = 0; i < count && !moves.isEmpty(); i++) heights[moves.pop()]--;
        }

        boolean full() {
            return moves.size() == COLS * ROWS;
        }

        /** A column that still takes a chip: the move played for a player whose round runs out. */
        int fallback() {
            for (int col : FALLBACK_ORDER) if (heights[col] < ROWS) return col;
            return -1;
        }
    }

    private class Session implements Runnable {
        final Socket socket;
        final PrintWriter out;
        String id;
        Record record = new Record();
        Room room;
        boolean ready;
        Session requestFrom;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new PrintWriter(socket.getOutputStream());
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (GameServer.this) {
                        handle(line);
                    }
                }
            } catch (IOException e) {
                // a dropped connection ends the session like a closed one
            }
            synchronized (GameServer.this) {
                leaveRoom();
                if (waiting == this) waiting = null;
                sessions.remove(this);
            }
            close();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        synchronized void send(String line) {
            out.print(line + "\n");
            out.flush();
        }

        Session other() {
            return room.other(this);
        }

        void handle(String line) {
            String[] fields = line.split("[;=]", -1);
            Map<String, String> values = new HashMap<>();
            for (int i = 1; i + 1 < fields.length; i += 2) values.put(fields[i], fields[i + 1]);
            String command = fields[0] + ";" + values.get("method");
            if (id == null && !command.equals("user;login")) return;
            if (command.startsWith("game;") || command.equals("room;talk") || command.endsWith("begin")) {
                if (room == null) return;
            }
            switch (command) {
                case "user;login":
                    id = values.get("usr");
                    record = records.computeIfAbsent(id, key -> new Record());
                    record.nickname = values.get("nickname");
                    break;
                case "hall;refresh":
                    send("hall;method=score" + record.score("tie"));
                    break;
                case "hall;changenickname":
                    record.nickname = values.get("nickname");
                    break;
                case "hall;search":
                    StringBuilder result = new StringBuilder("hall;method=search_result");
                    for (Session s : sessions) {
                        if (s != this && s.id != null && s.record.nickname.contains(values.get("key"))) {
                            result.append(";id=").append(s.id).append(";nickname=").append(s.record.nickname)
                                    .append(s.record.score("draw"));
                        }
                    }
                    send(result.toString());
                    break;
                case "room;quickstart":
                    if (waiting != null && waiting != this && room == null) pair(waiting, this);
                    else if (room == null) waiting = this;
                    break;
                case "room;cancelstart":
                    if (waiting == this) waiting = null;
                    break;
                case "room;requestplaywith":
                    Session target = find(values.get("opponent"));
                    if (target == null || target == this || target.room != null || room != null) {
                        send("hall;method=respondplaywith;result=refuse");
                    } else {
                        target.requestFrom = this;
                        target.send("hall;method=requestplaywith;opponentnickname=" + record.nickname + record.score("tie"));
                    }
                    break;
                case "room;respondplaywith":
                    Session from = requestFrom;
                    requestFrom = null;
                    if (from == null) break;
                    if ("agree".equals(values.get("result")) && from.room == null && room == null) pair(from, this);
                    else from.send("hall;method=respondplaywith;result=refuse");
                    break;
                case "room;confirmbegin":
                    if (room.playing) break;
                    ready = true;
                    other().send("room;method=opponentconfirm");
                    if (other().ready) begin();
                    break;
                case "room;cancelbegin":
                    ready = false;
                    other().send("room;method=opponentcancel");
                    break;
                case "game;move":
                    int col = Integer.parseInt(values.get("col"));
                    room.drop(col);
                    other().send("room;method=move;col=" + col + ";yourmove=" + room.fallback());
                    break;
                case "game;requestundo":
                    other().send("room;method=requestundo");
                    break;
                case "game;respondundo":
                    if ("agree".equals(values.get("result"))) room.takeBack(2);
                    other().send("room;method=respondundo;result=" + values.get("result"));
                    break;
                case "room;talk":
                    other().send("room;method=talk;content=" + values.get("content"));
                    break;
                case "game;finish":
                    if (!room.playing) break;
                    if (room.full()) {
                        record.tie++;
                        other().record.tie++;
                    } else {
                        record.win++;
                        other().record.lose++;
                    }
                    room.playing = false;
                    ready = false;
                    other().ready = false;
                    break;
                case "room;leftroom":
                    leaveRoom();
                    break;
                default:
                    break;
            }
        }

        Session find(String userId) {
            for (Session s : sessions) if (userId.equals(s.id)) return s;
            return null;
        }

        void pair(Session first, Session second) {
            if (waiting == first || waiting == second) waiting = null;
            Room newRoom = new Room(first, second);
            for (Session s : newRoom.players) {
                Session o = newRoom.other(s);
                s.room = newRoom;
                s.ready = false;
                s.send("hall;method=entersucceed;opponentid=" + o.id + ";opponentnickname=" + o.record.nickname
                        + o.record.score("tie"));
            }
        }

        /** Both are ready: the opener alternates from game to game. */
        void begin() {
            room.playing = true;
            room.takeBack(room.moves.size());
            Session first = room.players[room.nextFirst];
            room.nextFirst = 1 - room.nextFirst;
            first.send("room;method=begin;first=true;yourmove=" + room.fallback());
            room.other(first).send("room;method=begin;first=false;yourmove=" + room.fallback());
        }

        /** Leaving a game in progress counts as the leaver's loss. */
        void leaveRoom() {
            if (room == null) return;
            Session o = other();
            if (room.playing) {
                record.lose++;
                o.record.win++;
            }
            room = null;
            o.room = null;
            ready = false;
            o.ready = false;
            o.send("room;method=opponentleft");
        }
    }
}
