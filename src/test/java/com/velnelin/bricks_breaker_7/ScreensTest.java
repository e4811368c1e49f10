/*
 * Tests the hi score and options screens. The hi score list has one image panel per level, with a
 * name and score drawn where a record exists. The option toggles and the name field update
 * GameOptions and the default SharedPreferences immediately. drawnIn detects drawing by scanning a
 * panel's interior for any pixel other than the 0xFF000040 background.
 */
package com.velnelin.bricks_breaker_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import game.board.BrickBoard;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Bitmap image(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Whether anything but the panel's background is drawn in the given cell columns. */
    private static boolean drawnIn(Bitmap panel, int fromCell, int toCell) {
        int cell = BrickBoard.cellSize;
        for (int x = fromCell * cell; x < toCell * cell; ++x) {
            // Only rows 1 to 3 are scanned, skipping the frame bricks in rows 0 and 4.
            for (int y = cell; y < 4 * cell; ++y) {
                if (panel.getPixel(x, y) != 0xff000040) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void hiScoresShowOnePanelPerLevelWithNameAndScore() {
        GameHiScore.playerNames[2] = "Ann";
        GameHiScore.hiScores[2] = 1234;
        GameHiScore screen = Robolectric.setupActivity(GameHiScore.class);
        LinearLayout root = screen.findViewById(R.id.layout_root);
        assertEquals(Game.levelCount, root.getChildCount());

        Bitmap withRecord = image((ImageView) root.getChildAt(2));
        Bitmap without = image((ImageView) root.getChildAt(3));
        // Panels are 30 cells wide.
        assertEquals(30 * BrickBoard.cellSize, withRecord.getWidth());
        // Cells 1 to 3 hold content on every panel. Cells 6 to 8 and 20 to 27 do only when there
        // is a record, and a panel without one has nothing from cell 5 to 28.
        assertTrue(drawnIn(without, 1, 4));
        assertTrue(drawnIn(withRecord, 6, 9));
        assertTrue(drawnIn(withRecord, 20, 28));
        assertFalse(drawnIn(without, 5, 29));
    }

    @Test
    public void optionTogglesRepaintAndSaveAndTheNameIsSavedOnEdit() {
        GameOptions.soundFxOn = true;
        GameOptions.musicOn = true;
        GameOptions options = Robolectric.setupActivity(GameOptions.class);
        var prefs = PreferenceManager.getDefaultSharedPreferences(options);
        ImageButton music = options.findViewById(R.id.music);
        Bitmap on = image(music);

        music.performClick();
        assertFalse(GameOptions.musicOn);
        // The music key is now false while sound_fx is still stored as true.
        assertFalse(prefs.getBoolean("music", true));
        assertTrue(prefs.getBoolean("sound_fx", false));
        // The off state is painted differently from the on state.
        assertFalse(on.sameAs(image(music)));

        options.findViewById(R.id.sound_fx).performClick();
        assertFalse(GameOptions.soundFxOn);
        assertFalse(prefs.getBoolean("sound_fx", true));

        ((EditText) options.findViewById(R.id.player_name)).setText("Bob");
        // The name is saved on each text change, with no separate save action.
        assertEquals("Bob", GameOptions.playerName);
        assertEquals("Bob", prefs.getString("player_name", ""));
    }

}
