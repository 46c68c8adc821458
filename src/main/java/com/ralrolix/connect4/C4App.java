/*
 * Sets up shared objects when the app process starts: a GamePreference and an AudioController in
 * static fields, with five sound effects loaded from named files.
 */
package com.ralrolix.connect4;

import android.app.Application;

import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.SoundsConstants;

public class C4App extends Application{

    /**
     * Static so any screen can reach them without a Context; they stay null until onCreate runs.
     */
    public static AudioController mAudioController;
    public static GamePreference mGamePreference;
    @Override
    public void onCreate() {
        super.onCreate();
        mGamePreference=new GamePreference(this);
        mAudioController=new AudioController(this);
        // The ids pair with the files in order.
        mAudioController.loadSounds(new int[]{SoundsConstants.SOUND_BALL, SoundsConstants.SOUND_BUTTON,
                        SoundsConstants.SOUND_COLLISION, SoundsConstants.SOUND_FAILED, SoundsConstants.SOUND_SUCC},
                new String[]{"ball.ogg","button.ogg","collision.ogg","failed.ogg","succ.ogg"});
    }

}
