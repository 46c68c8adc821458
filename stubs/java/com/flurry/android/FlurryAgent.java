// Stand-in for the Flurry analytics agent (not rebuilt): sessions and events are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    public static void onStartSession(Context context, String apiKey) {
        Log.d("FlurryAgent", "start session " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.d("FlurryAgent", "end session");
    }

    public static void onEvent(String event, Map<String, String> parameters) {
        Log.d("FlurryAgent", event + " " + parameters);
    }
}
