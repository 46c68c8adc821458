// Stand-in for the Doodle Mobile game center SDK (not rebuilt): runs a request when a network is connected.
package com.doodlemobile.gamecenter.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.doodlemobile.gamecenter.api.APICode;
import com.doodlemobile.gamecenter.api.APIRequest;

public class Client {
    public static int connect(Context context, APIRequest request) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return APICode.NETWORK_UNREACHABLE;
        return request.execute();
    }
}
