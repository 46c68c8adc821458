// Stand-in for the Doodle Mobile game center SDK (not rebuilt): sessions are only logged.
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.util.Log;

public class DoodleMobile {
    public static void onStartSession(Context context, String appId) {
        Log.d("DoodleMobile", "start session " + appId);
    }

    public static void onEndSession(Context context) {
        Log.d("DoodleMobile", "end session");
    }
}
