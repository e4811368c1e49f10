/*
 * Level-select screen. It shows 25 level buttons per page, pages through the 65 levels with arrow
 * buttons, and starts Game for a result, either fresh on an unlocked level or continuing the
 * stored session. refreshButtons repaints everything from levelPage, maxLevel and canContinue, and
 * records which buttons on the page may be pressed. onActivityResult reads BrickBoard.gameState
 * after a session: it raises maxLevel, stores a beaten score with the current player name, decides
 * whether Continue is offered, and then repaints.
 */
package com.velnelin.bricks_breaker_7;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import f.b.b.c.e.n.b;
import f.b.b.c.e.q.g_2;
import game.board.BrickBoard;
import game.board.core.BrickButtons;

public class GameNew extends Activity {
    /**
     * A 5x5 grid in row order. Index i is the position on the page, so its level is levelPage * 25
     * + i.
     */
    public static final int[] levelButtonIds = {
        R.id.button_0_0, R.id.button_0_1, R.id.button_0_2,
        R.id.button_0_3, R.id.button_0_4,
        R.id.button_1_0, R.id.button_1_1, R.id.button_1_2,
        R.id.button_1_3, R.id.button_1_4,
        R.id.button_2_0, R.id.button_2_1, R.id.button_2_2,
        R.id.button_2_3, R.id.button_2_4,
        R.id.button_3_0, R.id.button_3_1, R.id.button_3_2,
        R.id.button_3_3, R.id.button_3_4,
        R.id.button_4_0, R.id.button_4_1, R.id.button_4_2,
        R.id.button_4_3, R.id.button_4_4
    };
    /**
     * With 65 levels, pages run 0 to 2. Page 2 covers 50 to 74, so its last 10 buttons are hidden.
     */
    public static int levelPage;
    /**
     * Valid only for the current page. refreshButtons must run after levelPage changes, because
     * onClick trusts these flags.
     */
    public static int[] levelUnlocked = new int[levelButtonIds.length];
    /**
     * Levels 0 to maxLevel are playable. The preference defaults to 0, so level 0 is always open.
     */
    public static int maxLevel;
    public static int canContinue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setContentView( R.layout.game_new );

        // Opens on the page holding the last chosen level. For example, level 30 gives page 1.
        levelPage = BrickBoard.level / levelButtonIds.length;

        refreshButtons();

        b.a( this );
    }

    public void refreshButtons() {
        for (int i = 0; i < levelButtonIds.length; ++i) {
            int levelBase = levelPage * levelButtonIds.length;
            ImageButton imageButton = findViewById(
                    levelButtonIds[i] );

            // Levels up to maxLevel get a colour and white text; the rest get dark grey and the
            // last colour index. For example, with maxLevel 27 on page 1, buttons 0 to 2 (levels
            // 25 to 27) are coloured.
            if ( maxLevel >= levelBase + i ) {
                BrickButtons.paintButton(
                        getResources(),
                        imageButton,
                        levelBase + i + "",
                        Color.WHITE,
                        5, i % ( BrickBoard.colors.length - 2 ) + 1 );
                levelUnlocked[i] = 1;
            } else {
                BrickButtons.paintButton(
                        getResources(),
                        imageButton,
                        levelBase + i + "",
                        Color.DKGRAY,
                        5, BrickBoard.colors.length - 1 );
                levelUnlocked[i] = 0;
            }

            if ( levelBase + i < Game.levelCount ) {
                imageButton.setVisibility( View.VISIBLE );
            } else {
                imageButton.setVisibility( View.INVISIBLE );
            }
        }

        ImageButton imageButton = findViewById(
                R.id.button_left );
        // The arrow turns grey when there is no page in that direction. onClick checks the same
        // conditions before moving.
        BrickButtons.paintButton(
                getResources(),
                imageButton,
                "<",
                ( levelPage > 0 ) ? Color.WHITE : Color.DKGRAY,
                5, ( levelPage > 0 ) ? 0 : BrickBoard.colors.length - 1 );

        imageButton = findViewById(
                R.id.button_right );
        // Enabled while the next page's first level exists. Page 1 gives 50 < 65, so enabled; page
        // 2 gives 75, so disabled.
        BrickButtons.paintButton(
                getResources(),
                imageButton,
                ">",
                ( ( levelPage + 1 ) * levelButtonIds.length < Game.levelCount ) ?
                        Color.WHITE : Color.DKGRAY,
                5, ( ( levelPage + 1 ) * levelButtonIds.length < Game.levelCount ) ?
                        0 : BrickBoard.colors.length - 1 );

        imageButton = findViewById( R.id.button_continue );
        // Only the colour shows whether continuing is possible.
        BrickButtons.paintButton(
                getResources(),
                imageButton,
                getString( R.string.continue_game ).toUpperCase(),
                ( canContinue != 0 ) ? Color.WHITE : Color.DKGRAY,
                17, ( canContinue != 0 ) ? 0 : BrickBoard.colors.length - 1 );
    }

    @Override
    public void onActivityResult(int requestCode,
            int resultCode,
            Intent data) {

        // ignore accidental data.
        if ( data == null ) {
            return;
        }

        // did we win ?
        if ( BrickBoard.gameState == 2 ) {

            // last level done.
            if ( BrickBoard.level == Game.levelCount - 1 ) {
                Toast.makeText(
                        getApplicationContext(),
                        getString( R.string.congratulations ),
                        Toast.LENGTH_LONG).show();

                // finish() does not return. The high-score check and refreshButtons below still
                // run before the activity closes.
                finish();
            } else {
                // Math.max means replaying an earlier level never lowers the unlock. For example,
                // with maxLevel 10, winning level 4 keeps 10, while winning level 10 gives 11.
                maxLevel = Math.max( maxLevel, BrickBoard.level + 1 );

                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences( this ).edit();
                editor.putInt( "level_max", maxLevel ).apply();
            }

            // new high score ?
            if ( GameHiScore.hiScores[BrickBoard.level] <
                    BrickBoard.score  ) {

                // notify if not first time.
                if ( GameHiScore.hiScores[BrickBoard.level] != 0 ) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString( R.string.level ) + " " +
                                    BrickBoard.level + ". " +
                                    getString( R.string.new_hi_score ),
                                    Toast.LENGTH_LONG ).show();
                }

                // The stored score is replaced only when the new one is strictly higher, so a tie
                // keeps the earlier holder. A first score (stored 0) is saved without a toast.
                GameHiScore.hiScores[BrickBoard.level] = BrickBoard.score;
                GameHiScore.playerNames[BrickBoard.level] =
                        GameOptions.playerName;

                SharedPreferences.Editor editor = PreferenceManager
                        .getDefaultSharedPreferences( this ).edit();
                // Every level's name and score are rewritten, not only the one that changed.
                for (int i = 0; i < Game.levelCount; ++i) {
                    editor.putString(
                            "player_" + i, GameHiScore.playerNames[i] );
                    editor.putInt(
                            "hi_score_" + i, GameHiScore.hiScores[i] );
                }
                editor.apply();
            }
        }

        // can continue ?
        if ( BrickBoard.gameState == 0 ) {
            // Continue is offered only while the session is still in game. A win or any other
            // state turns it off.
            canContinue = 1;
        } else {
            canContinue = 0;
        }
        // Repaints because maxLevel and canContinue may have just changed.
        refreshButtons();
    }

    /**
     * The switch handles the navigation buttons. Their ids are then not found among
     * levelButtonIds, so they return at the levelIdx check.
     */
    public void onClick(View v) {
        switch ( v.getId() ) {
        case R.id.button_left:
            if ( levelPage > 0 ) {
                --levelPage;
                refreshButtons();
            }
            break;
        case R.id.button_right:
            if ( ( levelPage + 1 ) * levelButtonIds.length < Game.levelCount ) {
                ++levelPage;
                refreshButtons();
            }
            break;
        case R.id.button_continue:
            if ( canContinue != 0 ) {
                // levelMode 0 makes Game skip its reset and reuse the current BrickBoard state.
                // Request code 1 is not checked in onActivityResult.
                Game.levelMode = 0;
                startActivityForResult( new Intent( this, Game.class ), 1 );
            }
            break;
        }
        int levelIdx = -1;
        for (int i = 0; i < levelButtonIds.length; ++i) {
            if ( levelButtonIds[i] == v.getId() ) {
                levelIdx = i;
                break;
            }
        }
        // not a level button.
        if ( levelIdx < 0 ) {
            return;
        }
        // A locked button is ignored without feedback.
        if ( levelUnlocked[levelIdx] != 0 ) {
            // For example, page 2, index 3 gives level 53.
            BrickBoard.level = levelPage * levelButtonIds.length +
                    levelIdx;
            Game.levelMode = 1;
            startActivityForResult( new Intent( this, Game.class ), 1 );

            // For any level above 0, one of two g_2 objects is used, chosen by b.a_4, each only
            // when non-null.
            if ( BrickBoard.level > 0 ) {
                if ( b.a_4 ) {
                    if ( g_2.k_2 != null && g_2.k_2.isLoaded() ) {
                        g_2.k_2.show();
                    }
                } else {
                    if ( g_2.j_3 != null ) {
                        g_2.j_3.a( this );
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a();
    }

    @Override
    public void onResume() {
        super.onResume();
        b.b();
    }

}
