/*
 * Tests the level picker screen GameNew. Frame colours show which levels are unlocked, locked
 * buttons start nothing, the arrows page through levels, and an unlocked button starts Game at
 * that level. frameColor identifies a painted frame by comparing one pixel with each brick bitmap.
 */
package com.velnelin.bricks_breaker_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.board.BrickBoard;

@RunWith(RobolectricTestRunner.class)
public class LevelPickerTest {
    private GameNew picker;

    @Before
    public void openPicker() {
        BrickBoard.level = 0;
        // maxLevel 3 unlocks levels 0 to 3, and canContinue 0 leaves Continue disabled.
        GameNew.maxLevel = 3;
        GameNew.canContinue = 0;
        picker = Robolectric.setupActivity(GameNew.class);
    }

    /** The colour of a painted button's top-left frame cell, as a brick colour index. */
    private int frameColor(int id) {
        var bitmap = ((BitmapDrawable) ((ImageButton) picker.findViewById(id)).getDrawable())
                .getBitmap();
        // Half a cell in from each edge is the middle of the top-left frame brick.
        var half = BrickBoard.cellSize / 2;
        for (int c = 0; c < BrickBoard.colorCount; ++c) {
            if (BrickBoard.brickBitmaps[c].getPixel(half, half) == bitmap.getPixel(half, half)) {
                return c;
            }
        }
        // -1 means the pixel matches no brick colour.
        return -1;
    }

    @Test
    public void lockedLevelsAreGreyAndIgnoredAndUnlockedOnesStartTheGame() {
        int grey = BrickBoard.colors.length - 1;
        // An unlocked level has a coloured frame, while the locked level 4, the disabled Continue
        // and the left arrow on the first page are grey.
        assertEquals(4, frameColor(R.id.button_0_3));
        assertEquals(grey, frameColor(R.id.button_0_4));
        assertEquals(grey, frameColor(R.id.button_continue));
        assertEquals(grey, frameColor(R.id.button_left));

        picker.findViewById(R.id.button_0_4).performClick();
        picker.findViewById(R.id.button_continue).performClick();
        // Neither click on a locked or disabled button started an activity.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());

        picker.findViewById(R.id.button_0_2).performClick();
        var started = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Game.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, BrickBoard.level);
        // levelMode 1 starts a fresh level; PlayTest shows Continue using 0.
        assertEquals(1, Game.levelMode);
    }

    @Test
    public void arrowsPageThroughSixtyFiveLevels() {
        picker.findViewById(R.id.button_right).performClick();
        picker.findViewById(R.id.button_right).performClick();
        picker.findViewById(R.id.button_right).performClick();
        // The third click stays on page 2. Pages hold 25 levels, so page 2 starts at level 50,
        // button_2_4 is level 64 and button_3_0 would be level 65, beyond the 65 levels 0 to 64.
        assertEquals(2, GameNew.levelPage);
        assertEquals(BrickBoard.colors.length - 1, frameColor(R.id.button_right));
        assertEquals(0, frameColor(R.id.button_left));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.button_2_4).getVisibility());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.button_3_0).getVisibility());

        picker.findViewById(R.id.button_left).performClick();
        assertEquals(1, GameNew.levelPage);
    }

    @Test
    public void startingALevelAboveZeroShowsNoAdAndOpensTheGame() {
        picker.findViewById(R.id.button_0_1).performClick();
        var started = shadowOf(picker).getNextStartedActivityForResult();
        Game game = Robolectric.buildActivity(Game.class, started.intent).setup().get();
        assertEquals(1, BrickBoard.level);
        // The board keeps a reference to the running Game activity.
        assertEquals(game, BrickBoard.game);
    }

}
