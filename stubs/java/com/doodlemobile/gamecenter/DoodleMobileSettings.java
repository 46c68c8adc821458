// Stand-in for the Doodle Mobile game center SDK (not rebuilt): holds the app's context and package.
package com.doodlemobile.gamecenter;

import android.content.Context;

public class DoodleMobileSettings {
    private static DoodleMobileSettings instance;
    public Context mContext;
    public String mPackageName;

    private DoodleMobileSettings(Context context) {
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();
    }

    /** One instance for the running application; a new application (as in each test) gets its own. */
    public static synchronized DoodleMobileSettings getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new DoodleMobileSettings(context);
        }
        return instance;
    }

    /** The instance made by the first getInstance(Context). */
    public static DoodleMobileSettings get() {
        return instance;
    }
}
