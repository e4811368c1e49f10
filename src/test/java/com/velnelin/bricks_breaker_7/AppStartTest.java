/*
 * Robolectric tests for start-up and persistence. They check that the application class and menu
 * come up with a drawn logo and buttons, and that each menu button starts its own screen. They
 * also check that options, unlocked levels and hi scores written during play are read back when
 * the application's onCreate runs again.
 */
package com.velnelin.bricks_breaker_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import game.board.BrickBoard;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsAndMenuShowsLogoAndThreeButtons() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationMy);
        // Index 7 is the highest bonus type; BoardRulesTest catches types 1 to 7.
        assertEquals("All fire", BrickBoard.bonusLabels[7]);
        GameMenu menu = Robolectric.setupActivity(GameMenu.class);
        assertNotNull(((ImageView) menu.findViewById(R.id.logo)).getDrawable());
        for (int id : new int[]{R.id.new_game, R.id.hi_score, R.id.options}) {
            assertNotNull(((ImageButton) menu.findViewById(id)).getDrawable());
        }
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        GameMenu menu = Robolectric.setupActivity(GameMenu.class);
        int[] ids = {R.id.new_game, R.id.hi_score, R.id.options};
        Class<?>[] screens = {GameNew.class, GameHiScore.class, GameOptions.class};
        for (int i = 0; i < ids.length; ++i) {
            menu.findViewById(ids[i]).performClick();
            // getNextStartedActivity consumes the intent, so each step sees only the activity its
            // own click started.
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void optionsProgressAndHiScoresSurviveARestart() {
        GameOptions options = Robolectric.setupActivity(GameOptions.class);
        // Turns sound effects off through the real toggle, so the choice is saved the way a player
        // would save it.
        options.findViewById(R.id.sound_fx).performClick();
        ((EditText) options.findViewById(R.id.player_name)).setText("Ann");

        // With maxLevel 3, button_0_3 is the highest unlocked level.
        GameNew.maxLevel = 3;
        GameNew picker = Robolectric.setupActivity(GameNew.class);
        picker.findViewById(R.id.button_0_3).performClick();
        Intent game = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Setting a completed state and a score before handing the result back makes level 3 count
        // as won, which unlocks level 4 and records 250 for Ann.
        BrickBoard.gameState = 2;
        BrickBoard.score = 250;
        shadowOf(picker).receiveResult(game, Activity.RESULT_OK, new Intent());

        // The statics are overwritten with wrong values, so the assertions can pass only if
        // onCreate reloads them from storage.
        GameOptions.soundFxOn = true;
        GameOptions.playerName = null;
        GameNew.maxLevel = 0;
        GameHiScore.hiScores[3] = 0;
        GameHiScore.playerNames[3] = null;
        RuntimeEnvironment.getApplication().onCreate();

        assertFalse(GameOptions.soundFxOn);
        assertTrue(GameOptions.musicOn);
        assertEquals("Ann", GameOptions.playerName);
        assertEquals(4, GameNew.maxLevel);
        assertEquals(250, GameHiScore.hiScores[3]);
        assertEquals("Ann", GameHiScore.playerNames[3]);
    }

}
