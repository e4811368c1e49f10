/*
 * Checks that sound effects follow the soundFxOn option, using Robolectric's SoundPool shadow.
 * Also checks that the shared MediaPlayer follows screen pause and resume and the music toggle.
 */
package com.velnelin.bricks_breaker_7;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import f.b.b.c.e.n.b;
import game.board.BrickBoard;
import game.sound.SoundEffects;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    @Test
    public void soundEffectsPlayOnlyWhileTheyAreOn() {
        BoardRulesTest.buildLevel(0);
        // paused 0 lets update run.
        BrickBoard.paused = 0;
        var pool = shadowOf(SoundEffects.soundPool);

        GameOptions.soundFxOn = false;
        // The same row timer is set before each update, so both calls should spawn a row and the
        // only difference between them is the option.
        BrickBoard.rowTimer = 975;
        BrickBoard.update();
        assertFalse(pool.wasResourcePlayed(R.raw.row_spawn));

        GameOptions.soundFxOn = true;
        BrickBoard.rowTimer = 975;
        BrickBoard.update();
        assertTrue(pool.wasResourcePlayed(R.raw.row_spawn));
    }

    @Test
    public void musicPlaysOnScreensPausesInTheBackgroundAndFollowsTheToggle() {
        var app = RuntimeEnvironment.getApplication();
        // The shadow MediaPlayer needs media info registered for the music resource URI; 500 is
        // the duration in ms and 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // onCreate runs again after registration so the player is built with the registered info.
        app.onCreate();
        GameOptions.musicOn = true;

        var menu = Robolectric.buildActivity(GameMenu.class).setup();
        assertTrue(b.j.isPlaying());
        menu.pause();
        assertFalse(b.j.isPlaying());

        GameOptions options = Robolectric.setupActivity(GameOptions.class);
        options.findViewById(R.id.music).performClick();
        // Toggling music off pauses at once, and toggling it on starts it again on the same
        // screen.
        assertFalse(b.j.isPlaying());
        options.findViewById(R.id.music).performClick();
        assertTrue(b.j.isPlaying());

        // The game screen follows the same pause and resume rule as the menu.
        var game = Robolectric.buildActivity(Game.class).setup().pause();
        assertFalse(b.j.isPlaying());
        game.resume();
        assertTrue(b.j.isPlaying());
    }

}
