// Stand-in for the Doodle Mobile game center SDK (not rebuilt): where a player's icon is fetched from.
package com.doodlemobile.gamecenter.utils;

public class DMUtils {
    /** The icon server; the setting gamecenter.base points elsewhere than this machine. */
    public static String getLeaderBoardUri(String userId) {
        return System.getProperty("gamecenter.base", "http://127.0.0.1:8080/icons/") + userId;
    }
}
