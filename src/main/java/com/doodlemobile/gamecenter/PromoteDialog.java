/*
 * Shows a title-less promotion dialog whose layout and view ids are looked up by name in the
 * package the settings report, not through generated resource constants. onCreate wires its
 * FeatureView and two buttons. OK logs a click, launches whatever intent the FeatureView currently
 * offers and closes the dialog. Cancel only closes it.
 */
package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class PromoteDialog extends Dialog{
	Context mContext =null;
	FeatureView mFeatureView = null;
	public PromoteDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call has to stay first.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "layout", "dm_promote_dialog"));
        
        mFeatureView = (FeatureView)findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "id", "featureview"));
        mFeatureView.setRefreshTime(60);
        findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "id", "dm_dialog_ok"))
			.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = mFeatureView.getIntent();
					// The logged label joins the host app's package name and the feature view's
					// location id with a space.
					DoodleMobileAnaylise.logEvent(16, "DIALOG", "Clicks" , mContext.getPackageName()+" "+mFeatureView.getLocationID(), false);
					mContext.startActivity(intent);
					dismiss();
				}
        	});
        
        findViewById(ResourceFileManager.getResourceId(DoodleMobileSettings.getInstance(getContext()).mPackageName, "id", "dm_dialog_cancel"))
        	.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dismiss();
				}
        	});
	}
}
