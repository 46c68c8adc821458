package com.ralrolix.connect4;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's stored settings and scores, kept in SharedPreferences so they survive a restart.
 * Difficulty runs from 1 (easy) to 4 (expert); chip colour 0 is the earth and 1 the moon.
 */
public class GamePreference {
    private static final String FILE = "gamePreference";
    private final SharedPreferences prefs;

    public GamePreference(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public int getPoint() { return prefs.getInt("point", 0); }

    public void setPoint(int point) { put("point", point); }

    public int getDiffcultyNumber() { return prefs.getInt("difficulty", 1); }

    public void setDiffcultyNumber(int difficulty) { put("difficulty", difficulty); }

    public int getPlayer1Win() { return prefs.getInt("player1Win", 0); }

    public void setPlayer1WinNumber(int wins) { put("player1Win", wins); }

    public int getPlayer2Win() { return prefs.getInt("player2Win", 0); }

    public void setPlayer2WinNumber(int wins) { put("player2Win", wins); }

    public int getTrun() { return prefs.getInt("turn", 0); }

    public void setTurn(int turn) { put("turn", turn); }

    public int getClipColorNumber() { return prefs.getInt("chipColor", 0); }

    public void setClipColorNumber(int color) { put("chipColor", color); }
}
