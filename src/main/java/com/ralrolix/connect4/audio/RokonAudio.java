package com.ralrolix.connect4.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Owns the SoundPool that every SoundFile plays through. The constructor makes this the singleton;
 * mute is read by SoundFile before each play.
 */
public class RokonAudio {
    public static boolean mute;
    public static RokonAudio singleton;
    private SoundPool soundPool;
    private float masterVolume = 1.0f;

    public RokonAudio() {
        soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        singleton = this;
    }

    public SoundPool getSoundPool() {
        return soundPool;
    }

    public float getMasterVolume() {
        return masterVolume;
    }

    public void setMasterVolume(float volume) {
        masterVolume = volume;
    }

    /**
     * Loads an asset into the pool; null when the file can't be opened. SoundPool loads from a
     * file, so the asset is copied out to the cache first.
     */
    public SoundFile createSoundFile(Context context, String path) {
        File file = new File(context.getCacheDir(), path);
        try (InputStream in = context.getAssets().open(path)) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return new SoundFile(soundPool.load(file.getPath(), 1));
    }

    public void destroy() {
        soundPool.release();
    }
}
