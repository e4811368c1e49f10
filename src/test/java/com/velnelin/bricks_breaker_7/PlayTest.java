/*
 * End-to-end tests that start Game from the picker and run Robolectric's main looper, so
 * GameView's 25 ms loop drives the real board. startLevel clicks a picker button and launches Game
 * with the intent the picker started. run advances simulated time, and touch sends a touch to the
 * game's content view. closeAndReturn finishes a level the way a player does and hands Game's
 * result back to the picker so its bookkeeping runs.
 */
package com.velnelin.bricks_breaker_7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import game.board.BrickBoard;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    private GameNew picker;
    private Intent gameIntent;

    @Before
    public void openPicker() {
        BrickBoard.level = 0;
        // Only levels 0 and 1 are unlocked.
        GameNew.maxLevel = 1;
        GameNew.canContinue = 0;
        picker = Robolectric.setupActivity(GameNew.class);
    }

    private ActivityController<Game> startLevel(int buttonId) {
        picker.findViewById(buttonId).performClick();
        gameIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(Game.class, gameIntent).setup();
    }

    private static void run(int ms) {
        // idleFor advances the main looper clock and runs each queued post of the loop; 1000 ms is
        // 40 updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(Game game, float x) {
        var view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // A single DOWN is enough, since GameView reads only its x.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
    }

    /** Ends the level through the game's own finish, then hands Game's result to the picker. */
    private void closeAndReturn(ActivityController<Game> controller) {
        // The first test shows that a touch just after the result appears does not close it, so
        // two seconds of result pass first. The touch then closes the dialog, and the next 25 ms
        // update sees this and finishes Game.
        run(2_000);
        touch(controller.get(), 0);
        run(25);
        assertTrue(controller.get().isFinishing());
        shadowOf(picker).receiveResult(gameIntent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
    }

    @Test
    public void touchMovesTheBatBulletsAndBallsBreakBricksAndTheClockRunsOut() {
        var controller = startLevel(R.id.button_0_0);
        var game = controller.get();
        int cell = BrickBoard.cellSize;
        touch(game, BrickBoard.boardLeft + 20 * cell);
        run(25);
        // The bat's middle is under the touch: one wall cell, then half of its 5 cells.
        assertEquals(20 * cell, BrickBoard.batX + cell + 5 * cell / 2);

        int before = BoardRulesTest.bricks();
        run(3_000);
        assertTrue(BoardRulesTest.bricks() < before);
        // Three seconds of play take 3 from the 180-second clock.
        assertEquals(177, BrickBoard.timeLeft);

        // With 1 second left, the next second empties the clock and ends the game in state 1.
        BrickBoard.timeLeft = 1;
        run(1_000);
        assertEquals(1, BrickBoard.gameState);
        assertTrue(BrickBoard.dialog.showing);
        touch(game, 0);
        run(25);
        assertFalse(game.isFinishing());
        closeAndReturn(controller);
        assertFalse(BrickBoard.dialog.showing);
        // A lost level unlocks nothing and leaves nothing to continue.
        assertEquals(1, GameNew.maxLevel);
        assertEquals(0, GameNew.canContinue);
    }

    @Test
    public void pausedBoardStandsStillAndGoesOnWhenResumed() {
        var controller = startLevel(R.id.button_0_0);
        controller.pause();
        // While the activity is paused, the ball and the clock stay where they are.
        float y = BrickBoard.balls[0].y;
        run(2_000);
        assertEquals(y, BrickBoard.balls[0].y, 0f);
        assertEquals(180, BrickBoard.timeLeft);
        controller.resume();
        run(1_000);
        assertNotEquals(y, BrickBoard.balls[0].y, 0f);
        // One second after resuming, both move on again.
        assertEquals(179, BrickBoard.timeLeft);
    }

    @Test
    public void completedLevelUnlocksTheNextAndRecordsAHigherScore() {
        GameHiScore.hiScores[1] = 100;
        GameOptions.playerName = "Ann";
        var controller = startLevel(R.id.button_0_1);
        BoardRulesTest.clearGrid();
        BrickBoard.grid[0][0] = 1;
        // Hitting the only brick completes level 1 at once.
        BrickBoard.hitBrick(0, 0);
        assertEquals(2, BrickBoard.gameState);
        closeAndReturn(controller);

        var prefs = PreferenceManager.getDefaultSharedPreferences(picker);
        assertEquals(2, GameNew.maxLevel);
        assertEquals(2, prefs.getInt("level_max", 0));
        // 1800 is the 180 untouched seconds at 10 points each, as in BoardRulesTest's 12 seconds →
        // 120, and it beats the stored 100.
        assertEquals(1800, GameHiScore.hiScores[1]);
        assertEquals("Ann", prefs.getString("player_1", ""));
        assertEquals("Level 1. New hi score!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void completingTheLastLevelCongratulatesAndLeavesThePicker() {
        BrickBoard.level = 64;
        GameNew.maxLevel = 64;
        picker = Robolectric.setupActivity(GameNew.class);
        var controller = startLevel(R.id.button_2_4);
        BrickBoard.gameState = 2;
        closeAndReturn(controller);
        // There is no level after 64 to unlock, so maxLevel stays 64 and the picker closes after
        // the congratulation toast.
        assertEquals(64, GameNew.maxLevel);
        assertTrue(picker.isFinishing());
        assertTrue(ShadowToast.showedToast(picker.getString(R.string.congratulations)));
    }

    @Test
    public void leavingMidwayLetsContinueResumeTheSameBoard() {
        var controller = startLevel(R.id.button_0_0);
        run(1_500);
        // Leaving mid-level through back gives a result that sets canContinue to 1.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        shadowOf(picker).receiveResult(gameIntent, shadowOf(controller.get()).getResultCode(),
                shadowOf(controller.get()).getResultIntent());
        // Game is destroyed before Continue, so what comes back must be the board state kept in
        // BrickBoard, not a live activity's.
        controller.pause().stop().destroy();
        assertEquals(1, GameNew.canContinue);

        int[][] grid = new int[28][];
        for (int y = 0; y < 28; ++y) {
            grid[y] = BrickBoard.grid[y].clone();
        }
        int score = BrickBoard.score;
        picker.findViewById(R.id.button_continue).performClick();
        var intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        // levelMode 0 means continue, so create must keep the grid, the score and the 179 seconds
        // left after 1.5 s of play.
        assertEquals(0, Game.levelMode);
        Robolectric.buildActivity(Game.class, intent).create();
        assertArrayEquals(grid, BrickBoard.grid);
        assertEquals(score, BrickBoard.score);
        assertEquals(179, BrickBoard.timeLeft);
    }

}
