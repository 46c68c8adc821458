// Stand-in for the Doodle Mobile game center SDK (not rebuilt): the game center's own preferences.
package com.doodlemobile.gamecenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.doodlemobile.gamecenter.DoodleMobileSettings;

public class GameCenterPrefences {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs() {
        return DoodleMobileSettings.get().mContext.getSharedPreferences("gamecenter", Context.MODE_PRIVATE);
    }

    public static String getUserID() { return prefs().getString("userId", null); }

    public static String getNikename() { return prefs().getString("nickname", null); }

    public static void setUser(String id, String nickname) {
        prefs().edit().putString("userId", id).putString("nickname", nickname).commit();
    }

    public static int getBestScore() { return prefs().getInt("bestScore", 0); }

    public static void setBestScore(int score) { prefs().edit().putInt("bestScore", score).commit(); }

    /** True until the Profile has been shown once. */
    public static boolean getIsFirstOpen() { return prefs().getBoolean("firstOpen", true); }

    public static void setIsFirstOpen(boolean first) { prefs().edit().putBoolean("firstOpen", first).commit(); }

    /** True when forced or when no pop was recorded in the 24 hours before now; a true answer records now. */
    public static boolean shouldPopPromoteDialog(long now, boolean force) {
        long last = prefs().getLong("lastPromote", -1);
        if (!force && last >= 0 && now - last < DAY) return false;
        prefs().edit().putLong("lastPromote", now).commit();
        return true;
    }
}
