/*
 * Integer ids for the game's sound effects, used as keys in AudioController's sound map.
 */
package com.ralrolix.connect4.audio;

public class SoundsConstants {

    public static final int SOUND_BALL =1;
    public static final int SOUND_BUTTON =2;
    public static final int SOUND_COLLISION =3;
    public static final int SOUND_FAILED = 4;
    public static final int SOUND_SUCC = 5;
    private SoundsConstants() {}
}
