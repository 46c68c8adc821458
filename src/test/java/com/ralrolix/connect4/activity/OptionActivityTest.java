/*
 * Robolectric tests of the options screen. The first test checks that the choices made there are
 * written to storage at once, where a new GamePreference can read them, and that a GameActivity
 * started afterwards uses them. The second test checks that the sound toggle decides whether the
 * button sound reaches the SoundPool. It also checks that the music volume is still stored while
 * music is muted.
 */
package com.ralrolix.connect4.activity;

import static com.ralrolix.connect4.activity.GameActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ralrolix.connect4.C4App;
import com.ralrolix.connect4.GamePreference;
import com.ralrolix.connect4.R;
import com.ralrolix.connect4.audio.AudioController;
import com.ralrolix.connect4.audio.RokonAudio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    @Test
    public void choicesAreStoredAtOnceAndTheGameUsesThem() {
        // The win count is set to 3 before the screen opens, so the later assertion of 0 shows
        // that one of the clicks below resets it.
        C4App.mGamePreference.setPlayer1WinNumber(3);
        OptionActivity options = Robolectric.setupActivity(OptionActivity.class);
        click(options, R.id.df3);
        click(options, R.id.option_yourchip_button);
        click(options, R.id.option_sound_button);

        Context context = RuntimeEnvironment.getApplication();
        // A new GamePreference built on the application context reads what was persisted, not the
        // activity's in-memory state, so these checks pass before the screen has returned.
        GamePreference stored = new GamePreference(context);
        assertEquals(3, stored.getDiffcultyNumber());
        assertEquals(1, stored.getClipColorNumber());
        assertEquals(0, stored.getPlayer1Win());
        assertEquals(1, stored.getTrun());
        assertTrue(AudioController.isMuteSound());
        // Only the chosen difficulty changes its background to x_figure, while df1 keeps the plain
        // figure drawable.
        assertEquals(R.drawable.x_figure, shadowOf(options.findViewById(R.id.df3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.figure, shadowOf(options.findViewById(R.id.df1).getBackground()).getCreatedFromResId());
        click(options, R.id.option_return);
        assertTrue(options.isFinishing());

        // The game is started only after the options screen is finishing, so everything it shows
        // comes from the stored values: difficulty 3 shows the hard drawable, and the stored turn
        // and chip colour give these labels and ppmoon as HUMAN_CHIP.
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        ImageView degree = game.findViewById(R.id.degree);
        assertEquals(R.drawable.hard, shadowOf(degree.getDrawable()).getCreatedFromResId());
        assertEquals("Android", ((TextView) game.findViewById(R.id.player1)).getText().toString());
        assertEquals("You", ((TextView) game.findViewById(R.id.player2)).getText().toString());
        assertEquals(R.drawable.ppmoon, game.HUMAN_CHIP);
    }

    @Test
    public void mutedSoundPlaysNothingUnmutedPlaysTheButtonAndMutedMusicKeepsAVolume() {
        OptionActivity options = Robolectric.setupActivity(OptionActivity.class);
        // The shadow of the RokonAudio singleton's SoundPool records the paths that were played,
        // so wasPathPlayed shows whether the button sound went out.
        ShadowSoundPool pool = shadowOf(RokonAudio.singleton.getSoundPool());
        String button = new File(options.getCacheDir(), "sound/button.ogg").getPath();

        // From a fresh start the first toggle mutes sound, as the first test also asserts, so
        // neither this toggle nor the difficulty click plays the button.
        click(options, R.id.option_sound_button);
        assertFalse(pool.wasPathPlayed(button));
        click(options, R.id.df2);
        assertFalse(pool.wasPathPlayed(button));

        // The click that unmutes plays the button itself, so the mute flag has already changed
        // when the click sound is played.
        click(options, R.id.option_sound_button);
        assertTrue(pool.wasPathPlayed(button));
        assertFalse(AudioController.isMuteSound());

        AudioController.setMuteMusic(true);
        AudioController.setMusicVolume(0.5f);
        // The default of 1f would fail this exact check (delta 0) if setMusicVolume had not
        // written musicVolume while music was muted.
        assertEquals(0.5f, options.getSharedPreferences("soundSettings", Context.MODE_PRIVATE).getFloat("musicVolume", 1f), 0);
    }
}
