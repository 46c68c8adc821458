/*
 * Central static access point for the game's sound effects and music, with every setting kept in a
 * private preferences file. The constructor must run first: it fills the shared static context and
 * audio object and restores both mute flags and both volumes. loadSounds then maps ids to sound
 * files, which playSound and stopSound look up. Music goes through RokonMusic. playMusic does
 * nothing while music is muted. Each setter writes its value back with commit.
 */
package com.ralrolix.connect4.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class AudioController {
    /**
     * Static, like the other fields, so a second AudioController replaces the state for every
     * caller.
     */
    private static RokonAudio audio;
    /**
     * Stays null until loadSounds runs.
     */
    private static HashMap<Integer, SoundFile> soundMap;
    private static Context mContext;
    private static boolean isMusicMute;
    private static final String settingFile ="soundSettings";
    /**
     * Defaults to full volume until the constructor reads the stored value. playMusic and
     * setMusicVolume apply it to the player.
     */
    private static float musicVolume =1.0f;


    public AudioController(Context context)
    {
        audio = new RokonAudio();
        mContext = context;

        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        // Sound mute lives on RokonAudio's static flag, which SoundFile checks before every play.
        RokonAudio.mute = prefs.getBoolean("soundMute", false);
        isMusicMute = prefs.getBoolean("musicMute", false);
        audio.setMasterVolume((prefs.getFloat("soundVolume",1.0f)));
        musicVolume = prefs.getFloat("musicVolume",1.0f);
    }

    /*
     * Loads the sound files from the "sound" assets folder.
     * @param sid array of sound ids
     * @param sname sound file names
     */

    public void loadSounds(int[] sid, String[] sname)
    {
        int sSize = sid.length;
        // Replaces any earlier map. sid and sname are parallel arrays, and sname must be at least
        // as long as sid. A repeated id keeps the last file. For example, sid {1,2} with sname
        // {"a","b"} maps 1 to "sound/a".
        soundMap = new HashMap<Integer, SoundFile>(sSize);
        for(int i=0; i<sSize; i++)
        {
            soundMap.put(sid[i], audio.createSoundFile(mContext, "sound/" + sname[i]));
        }
    }

    public static void playSound(int sound, boolean loop)
    {
        // An id that was never loaded gives null, so nothing plays.
        SoundFile mySound = soundMap.get(sound);
        if(mySound != null)
        {
            if(loop)
                mySound.playContinuous();
            else mySound.play();
        }
    }

    public static void stopSound(int sound)
    {
        SoundFile mySound = soundMap.get(sound);
        mySound.stop();
    }

    public static void playMusic( String id, boolean isLooping )
    {
        if ( !isMusicMute ) {
            RokonMusic.stop();
            // The stored musicVolume is applied right after starting, to both left and right
            // channels.
            RokonMusic.play( mContext, id, isLooping );
            RokonMusic.getMediaPlayer().setVolume(musicVolume,musicVolume);
        }
    }

    public static void pauseMusic() { RokonMusic.pause(); }

    /**
     * The no-argument play resumes the current track; it does not pick a new one.
     */
    public static void resumeMusic() { RokonMusic.play(); }
    private static void muteSound(boolean mute) {
        RokonAudio.mute = mute;

        // save to preferences
        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        // commit writes synchronously, so the setting survives if the app is killed right after.
        prefs.edit().putBoolean("soundMute",mute).commit();
    }

    /**
     * Reads the stored value rather than RokonAudio.mute, so it reflects what was last saved.
     */
    public static boolean isMuteSound() {

        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        return prefs.getBoolean("soundMute",false);
    }

    public static boolean isMuteMusic() {

        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        return prefs.getBoolean("musicMute",false);
    }

    public static void setMuteMusic(boolean set) {
        muteMusic(set);
    }

    public static void setMuteSound(boolean set) {
        muteSound(set);
    }

    private static void muteMusic(boolean mute) {
        isMusicMute = mute;
        // Muting stops and releases the player. Unmuting does not restart music; the next
        // playMusic call does.
        if ( mute ) {
            RokonMusic.stop();
            RokonMusic.releasePlayer();
        }
        else {
            if ( RokonMusic.getMediaPlayer() != null ) {
                Log.w( "AudioController", "musicVolume: " + musicVolume );
            }
        }


        // save to preferences
        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        prefs.edit().putBoolean("musicMute",mute).commit();

    }

    public static void setSoundVolume(float volume) {
        // SoundFile reads this master volume each time it starts a stream.
        audio.setMasterVolume(volume);

        // save to preferences
        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        prefs.edit().putFloat("soundVolume",volume).commit();
    }

    public static float getSoundVolume() {

        // Comes from the audio object, not from preferences.
        return audio.getMasterVolume();
    }

    public static void setMusicVolume(float volume) {
        // Without a media player, as after muting, the volume is only stored.
        if (RokonMusic.getMediaPlayer() != null) RokonMusic.getMediaPlayer().setVolume(volume,volume);
        // Kept so the next playMusic call applies it.
        musicVolume = volume;

        // save to preferences
        SharedPreferences prefs =
                mContext.getSharedPreferences(settingFile,Context.MODE_PRIVATE);
        prefs.edit().putFloat("musicVolume",volume).commit();
    }


    public static void stopMusic()
    {
        RokonMusic.releasePlayer();
    }

    public static void dealloc()
    {
        // If audio or soundMap is null, the NullPointerException is swallowed, so the later steps
        // are skipped.
        try {
            audio.destroy();
            RokonMusic.stop();
            RokonMusic.releasePlayer();
            soundMap.clear();
            audio = null;
            soundMap = null;
        }catch(NullPointerException e){}

    }
}
