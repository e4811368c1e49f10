/*
 * Tests BrickBoard's rules on a board built by creating the Game activity: level layouts, caught
 * bricks and chains, bonuses, ball loss, and the end of a level. quietBoard puts each test into a
 * still state, with no row timer, no ball in play and an empty sound log, so one update changes
 * only what the test sets up. buildLevel, bricks and clearGrid are also used by other tests in
 * this package.
 */
package com.velnelin.bricks_breaker_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import game.board.BrickBoard;
import game.sound.SoundEffects;

@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {
    /**
     * Brick values run from 1 to colors.length minus 2.
     */
    private static final int STRIPES = BrickBoard.colors.length - 2;
    private int cell;

    @Before
    public void quietBoard() {
        buildLevel(0);
        cell = BrickBoard.cellSize;
        BrickBoard.paused = 0;
        BrickBoard.rowTimer = 0;
        BrickBoard.tickCounter = 0;
        BrickBoard.comboIndex = 0;
        for (var ball : BrickBoard.balls) {
            // An x of -1 marks a ball out of play, the same mark caughtBonusesApplyAndWearOff
            // counts by.
            ball.x = -1;
        }
        shadowOf(SoundEffects.soundPool).clearPlayed();
    }

    static void buildLevel(int level) {
        BrickBoard.level = level;
        Game.levelMode = 1;
        // Only create runs, which builds the board state without resuming the activity.
        Robolectric.buildActivity(Game.class).create();
    }

    static int bricks() {
        int n = 0;
        for (int[] row : BrickBoard.grid) {
            for (int cell : row) {
                // Counts every non-zero cell as a brick.
                n += cell != 0 ? 1 : 0;
            }
        }
        return n;
    }

    static void clearGrid() {
        for (int[] row : BrickBoard.grid) {
            Arrays.fill(row, 0);
        }
    }

    private void dropOnBat(int slot, int[] kinds, int kind) {
        kinds[slot] = kind;
        // The identity comparison picks the brick or bonus position array from the kinds array
        // that was passed in.
        var pos = kinds == BrickBoard.fallingBricks
                ? BrickBoard.fallingBrickPos[slot] : BrickBoard.fallingBonusPos[slot];
        // One cell in from the bat's left and one cell above it, so the next update catches the
        // item.
        pos.x = BrickBoard.batX + cell;
        pos.y = BrickBoard.batY - cell;
    }

    private static boolean played(int rawId) {
        return shadowOf(SoundEffects.soundPool).wasResourcePlayed(rawId);
    }

    @Test
    public void evenLevelsAreStripedBlocks() {
        // Level 0 has STRIPES full rows of 28, and row y holds colour y + 1.
        assertEquals(STRIPES * 28, bricks());
        assertEquals(1, BrickBoard.grid[0][27]);
        assertEquals(STRIPES, BrickBoard.grid[STRIPES - 1][0]);

        buildLevel(2);
        // Level 2 adds a row of 14 bricks with column 6 empty, and colours now follow the column;
        // for example, column 7 gets 7 % STRIPES + 1.
        assertEquals(STRIPES * 28 + 14, bricks());
        assertEquals(0, BrickBoard.grid[STRIPES][6]);
        assertEquals(7 % STRIPES + 1, BrickBoard.grid[STRIPES][7]);
        assertEquals(27 % STRIPES + 1, BrickBoard.grid[0][27]);
    }

    @Test
    public void oddLevelsAreTheirLetterInDiagonalStripes() {
        buildLevel(1);
        int[][] letterA = new int[28][];
        int n = bricks();
        // A letter fills a fair part of the 28 by 28 grid but less than half of it.
        assertTrue(n > 60 && n < 28 * 28 / 2);
        for (int y = 0; y < 28; ++y) {
            letterA[y] = BrickBoard.grid[y].clone();
            for (int x = 0; x < 28; ++x) {
                int c = BrickBoard.grid[y][x];
                // Level 1 colours follow x + y; level 3 below uses 28 + y - x, the other diagonal,
                // where adding 28 keeps the value non-negative.
                assertTrue(c == 0 || c == (x + y) % STRIPES + 1);
            }
        }
        buildLevel(3);
        for (int y = 0; y < 28; ++y) {
            for (int x = 0; x < 28; ++x) {
                int c = BrickBoard.grid[y][x];
                assertTrue(c == 0 || c == (28 + y - x) % STRIPES + 1);
            }
        }
        // Different odd levels give different letters.
        assertFalse(Arrays.deepEquals(letterA, BrickBoard.grid));
    }

    @Test
    public void caughtBricksOfOneColourChainAndAnotherColourBreaksTheChain() {
        dropOnBat(0, BrickBoard.fallingBricks, 3);
        BrickBoard.update();
        // The first catch scores 1 with the plain hit sound.
        assertEquals(1, BrickBoard.score);
        assertTrue(played(R.raw.brick_hit));

        dropOnBat(0, BrickBoard.fallingBricks, 3);
        BrickBoard.update();
        // A second catch of the same colour adds 5, plays the chain sound and shows the first
        // chain text.
        assertEquals(1 + 5, BrickBoard.score);
        assertTrue(played(R.raw.chain_hit));
        assertTrue(Arrays.asList(BrickBoard.floatTexts).contains(BrickBoard.chainStrings[0]));

        BrickBoard.scoreMultiplier = 2;
        dropOnBat(0, BrickBoard.fallingBricks, 3);
        BrickBoard.update();
        // The third catch in the chain is worth 10, doubled to 20, for a total of 26.
        assertEquals(6 + 2 * 10, BrickBoard.score);

        dropOnBat(0, BrickBoard.fallingBricks, 4);
        BrickBoard.update();
        // Colour 4 breaks the chain, so scoring goes back to the base 1, doubled to 2, for a total
        // of 28.
        assertEquals(26 + 2, BrickBoard.score);
    }

    @Test
    public void caughtBonusesApplyAndWearOff() {
        for (int type = 1; type <= 7; ++type) {
            // Using the bonus type as the slot index drops all seven bonuses at once in separate
            // slots.
            dropOnBat(type, BrickBoard.fallingBonusTypes, type);
        }
        BrickBoard.update();
        // One update applies all seven bonuses. The checks pin each effect: 10 points, a longer
        // bat, one ball served, 5 seconds added to 180, a halved row interval, doubled scoring,
        // and all fire set to 5.
        assertEquals(10, BrickBoard.score);
        assertEquals(4, BrickBoard.batSize);
        assertEquals(1, Arrays.stream(BrickBoard.balls).filter(b -> b.x != -1).count());
        assertEquals(185, BrickBoard.timeLeft);
        assertEquals(500, BrickBoard.rowSpawnInterval);
        assertEquals(2, BrickBoard.scoreMultiplier);
        assertEquals(5, BrickBoard.allFireTimer);
        assertTrue(Arrays.asList(BrickBoard.floatTexts).contains("All fire"));
        assertTrue(played(R.raw.bonus_collect));

        // Nothing that could drop another bonus: no ball, and one brick away from the bullets.
        for (var ball : BrickBoard.balls) {
            ball.x = -1;
        }
        clearGrid();
        BrickBoard.grid[0][0] = 1;
        // 15 × 40 updates is 15 seconds at 40 updates a second, long enough for every timed bonus
        // to wear off.
        for (int i = 0; i < 15 * 40; ++i) {
            BrickBoard.update();
        }
        assertEquals(3, BrickBoard.batSize);
        assertEquals(1000, BrickBoard.rowSpawnInterval);
        assertEquals(1, BrickBoard.scoreMultiplier);
        assertEquals(0, BrickBoard.allFireTimer);
    }

    @Test
    public void losingTheLastBallCostsFifteenSecondsAndServesANewOne() {
        BrickBoard.timeLeft = 100;
        // A ball one cell above the bottom, moving down, leaves the play area on the next update.
        BrickBoard.balls[0].set(5 * cell, BrickBoard.playHeight - cell);
        BrickBoard.ballVelocities[0].set(cell / 4f, cell / 4f);
        BrickBoard.update();
        // Losing the last ball costs 15 seconds (100 → 85) and serves the ball again one cell
        // above the bat.
        assertEquals(85, BrickBoard.timeLeft);
        assertEquals(BrickBoard.batY - cell, BrickBoard.balls[0].y, 0f);
        assertTrue(played(R.raw.time_penalty));
        assertEquals(0, BrickBoard.gameState);

        BrickBoard.timeLeft = 10;
        BrickBoard.balls[0].set(5 * cell, BrickBoard.playHeight - cell);
        BrickBoard.ballVelocities[0].set(cell / 4f, cell / 4f);
        BrickBoard.update();
        // With only 10 seconds left, the penalty stops the clock at 0 and ends the game in state
        // 1.
        assertEquals(0, BrickBoard.timeLeft);
        assertEquals(1, BrickBoard.gameState);
    }

    @Test
    public void clearingTheBoardCompletesWithATimeBonusButTimeOutIsGameOver() {
        clearGrid();
        BrickBoard.grid[5][5] = 2;
        BrickBoard.timeLeft = 12;
        BrickBoard.hitBrick(5, 5);
        assertEquals(2, BrickBoard.gameState);
        // Clearing the last brick completes the level in state 2 and turns the 12 remaining
        // seconds into 120 points, emptying the clock.
        assertEquals(120, BrickBoard.score);
        assertEquals(0, BrickBoard.timeLeft);

        BrickBoard.gameState = 0;
        // With the clock now at 0, recomputing the state gives game over even though the board is
        // clear.
        BrickBoard.updateGameState();
        assertEquals(1, BrickBoard.gameState);
    }

}
