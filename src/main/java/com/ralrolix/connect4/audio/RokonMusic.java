/*
 * Keeps one static MediaPlayer for background music. play(context, path, loop) releases any
 * earlier player before opening the asset, so at most one player is held at a time. The
 * no-argument play, pause and stop act on that player only when one is held. If the asset cannot
 * be opened or prepared, the partly built player is released and the field is left null, so the
 * other calls then do nothing.
 */
package com.ralrolix.connect4.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * One MediaPlayer playing an asset file, looping or not.
 */
public class RokonMusic {
    private static MediaPlayer mediaPlayer;

    public static void play(Context context, String path, boolean loop) {
        releasePlayer();
        try {
            AssetFileDescriptor fd = context.getAssets().openFd(path);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mediaPlayer.setLooping(loop);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            releasePlayer();
        }
    }

    public static void play() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    public static void pause() {
        // pause and stop check isPlaying, so calling them on a paused or stopped player does
        // nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public static void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.stop();
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
