// Stand-in for the Doodle Mobile game center SDK (not rebuilt): keeps the submitted score as the best.
package com.doodlemobile.gamecenter.api;

import android.content.Context;

import com.doodlemobile.gamecenter.model.GameCenterPrefences;

public class SubmitScore implements APIRequest {
    private final QueryDoodleID user;
    private final int score;

    public SubmitScore(Context context, int score) {
        user = new QueryDoodleID(context);
        this.score = score;
    }

    /** A score belongs to a player, so the install gets its id first. */
    @Override
    public int execute() {
        user.execute();
        GameCenterPrefences.setBestScore(Math.max(score, GameCenterPrefences.getBestScore()));
        return APICode.SUCCESS;
    }
}
