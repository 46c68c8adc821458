// Stand-in for the Doodle Mobile game center SDK (not rebuilt): a placeholder for the featured game.
package com.doodlemobile.gamecenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FeatureView extends TextView {
    private int refreshTime;

    public FeatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Featured game");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0x5E, 0x35, 0xB1));
    }

    public void setRefreshTime(int seconds) {
        refreshTime = seconds;
    }

    /** The stand-in knows no other game, so it features this one's store page. */
    public Intent getIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getContext().getPackageName()));
    }

    public String getLocationID() {
        return "promote_dialog";
    }
}
