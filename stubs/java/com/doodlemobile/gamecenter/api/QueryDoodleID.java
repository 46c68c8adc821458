// Stand-in for the Doodle Mobile game center SDK (not rebuilt): gives this install its user id and nickname.
package com.doodlemobile.gamecenter.api;

import android.content.Context;

import com.doodlemobile.gamecenter.DoodleMobileSettings;
import com.doodlemobile.gamecenter.model.GameCenterPrefences;

import java.util.UUID;

public class QueryDoodleID implements APIRequest {
    public QueryDoodleID(Context context) {
        DoodleMobileSettings.getInstance(context);
    }

    @Override
    public int execute() {
        if (GameCenterPrefences.getUserID() == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            GameCenterPrefences.setUser(id, "Player" + id.substring(0, 4));
        }
        return APICode.SUCCESS;
    }
}
