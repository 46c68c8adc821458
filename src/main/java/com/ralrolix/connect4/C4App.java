package com.ralrolix.connect4;

import android.app.Application;

import com.ralrolix.connect4.audio.AudioController;

public class C4App extends Application{

    /**
     * Static so any class can reach them without a Context. They are null until onCreate runs.
     */
    public static AudioController mAudioController;
    public static GamePreference mGamePreference;
    @Override
    public void onCreate() {
        super.onCreate();
        mGamePreference=new GamePreference(this);
        mAudioController=new AudioController(this);
        // The ids pair with the files in order. BounceInterpolator plays id 3, collision.ogg.
        mAudioController.loadSounds(new int[]{1, 2, 3, 4, 5},
                new String[]{"ball.ogg","button.ogg","collision.ogg","failed.ogg","succ.ogg"});
    }

}
