// Stand-in for the Doodle Mobile game center SDK (not rebuilt): analytics are only logged.
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.util.Log;

public class DoodleMobileAnaylise {
    public static void onCreate(Context context) {
        Log.d("DoodleMobileAnaylise", "create " + context.getPackageName());
    }

    public static void logEvent(int type, String category, String action, String label, boolean once) {
        Log.d("DoodleMobileAnaylise", type + " " + category + " " + action + " " + label);
    }
}
