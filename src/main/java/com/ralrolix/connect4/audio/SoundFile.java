/*
 * Holds the id of one loaded sound and starts it through RokonAudio's shared pool at the current
 * master volume, either once or looping. The stream id returned by the latest play is kept for
 * stop. Each play returns null when sound is muted or the pool starts nothing.
 */
package com.ralrolix.connect4.audio;

public class SoundFile {
    private AudioStream audioStream;
    private int id;
    /**
     * Only the most recent stream id is kept, so stop affects only the latest play.
     */
    private int result;
    private boolean res;

    public SoundFile(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public AudioStream play() {
        if (RokonAudio.mute) {
            return null;
        } else {
            // Priority 1, loop count 0 (play once), rate 1. A zero result means no stream started.
            result = RokonAudio.singleton.getSoundPool()
                    .play(id, RokonAudio.singleton.getMasterVolume(), RokonAudio.singleton.getMasterVolume(), 1, 0, 1f);
            if (result != 0) {
                audioStream = new AudioStream(result, false, RokonAudio.singleton.getMasterVolume());
                return audioStream;
            } else
                return null;
        }

    }

    public AudioStream playContinuous() {
        if (RokonAudio.mute) {
            return null;
        } else {
            // Priority 0 and loop count -1, so the sound repeats until stopped.
            result = RokonAudio.singleton.getSoundPool()
                    .play(id, RokonAudio.singleton.getMasterVolume(), RokonAudio.singleton.getMasterVolume(), 0, -1, 1f);
            if (result != 0) {
                audioStream = new AudioStream(result, true, RokonAudio.singleton.getMasterVolume());
                return audioStream;
            } else
                return null;
        }

    }

    public void stop() {
        RokonAudio.singleton.getSoundPool().stop(result);
    }

    public void unload() {
        res = RokonAudio.singleton.getSoundPool().unload(id);
    }
}
