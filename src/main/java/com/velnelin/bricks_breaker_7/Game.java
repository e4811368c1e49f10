/*
 * Runs one play session on the static BrickBoard state. When levelMode is nonzero it resets that
 * state and builds the brick grid for BrickBoard.level. When levelMode is 0 it leaves the state
 * alone, so the previous session simply carries on. Even levels fill whole rows and stripe them
 * horizontally or vertically. Odd levels draw a letter from brickLabels into a 28x28 mask and
 * stripe it diagonally. Either way it hands a GameView the board, and pause and resume set or
 * clear BrickBoard.paused.
 */
package com.velnelin.bricks_breaker_7;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import f.b.b.c.e.n.b;
import game.board.BrickBoard;
import game.board.core.GameView;

public class Game extends Activity {
    /**
     * Odd level 2k+1 draws brickLabels[k], so levels 1, 3, ..., 63 use the 32 labels in order.
     */
    public static final String[] brickLabels = {
        "A", "B", "C", "D", "E", "F", "G", "H", "III", "J",
        "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
        "U", "V", "W", "X", "Y", "Z", "2", "3", "4", "5",
        "6", "7"
    };
    /**
     * 2 * 32 + 1 = 65 levels, numbered 0 to 64. The last one is even (shape 32), so it is built
     * from filled rows.
     */
    public static final int levelCount = 2 * brickLabels.length + 1;
    /**
     * Set by GameNew: 1 for a fresh start of the chosen level, 0 to continue the stored session.
     */
    public static int levelMode;
    public static Typeface typeface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        BrickBoard.game = this;

        // create level.
        if ( levelMode != 0 ) {
            BrickBoard.gameState = 0; // in game.
            BrickBoard.timeLeft = 180;
            BrickBoard.score = 0;

            // These loops clear the given number of slots in each board array, so nothing from a
            // previous session carries into the new level.
            for (int i = 0; i < 784; ++i) {
                BrickBoard.fallingBricks[i] = 0;
                BrickBoard.fallingBonusTypes[i] = 0;
            }
            for (int i = 0; i < 56; ++i) {
                BrickBoard.bullets[i].x = 0;
            }
            for (int i = 0; i < 200; ++i) {
                BrickBoard.floatTextTimers[i] = 0;
            }

            BrickBoard.lastBrickColor = 0;
            BrickBoard.batSize = 3;
            BrickBoard.batX = 11 * BrickBoard.cellSize;

            for (int i = 0; i < 10; ++i) {
                BrickBoard.balls[i].x = -1.0f;
            }

            BrickBoard.spawnBall(-1);
            BrickBoard.spawnBall(1);

            BrickBoard.scoreMultiplier = 1;
            BrickBoard.allFireTimer = 0;
            BrickBoard.rowSpawnInterval = 1000;

            // The font is loaded only once and kept in a static field for later sessions. It must
            // be in place before an odd level's letter is drawn below.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(
                        getAssets(),
                        "fonts/square_sans_serif_7.ttf");
            }

            int level = BrickBoard.level;

            // clear grid.
            for (int y = 0; y < 28; ++y) {
                for (int x = 0; x < 28; ++x) {
                    BrickBoard.grid[y][x] = 0;
                }
            }

            int x, y;
            // Two levels share each shape. For example, level 7 gives shape 3: odd level, letter
            // brickLabels[3], odd shape, so pattern 3.
            int shape = level / 2;

            if ( ( level & 1 ) == 0 ) { // even levels.
                int last = BrickBoard.colors.length - 2;

                // Full rows count is colors.length - 2 plus one extra row per two shapes. After
                // the loop y equals height, which is the row the partial fill below uses. For
                // example, level 10 gives shape 5, so 2 extra rows, plus 14 bricks in columns 7 to
                // 20 of the next row, striped vertically.
                int height = last + shape / 2;

                // fill the grid.
                for (y = 0; y < height; ++y) {
                    for (x = 0; x < 28; ++x) {
                        BrickBoard.grid[y][x] = 1;
                    }
                }

                // add a partial row for odd shapes.
                if ( ( shape & 1 ) == 1 ) {
                    for (x = 7; x < 21; ++x) {
                        BrickBoard.grid[y][x] = 1;
                    }
                }

                // create a pattern.
                if ( ( shape & 1 ) == 0 ) {
                    applyPattern( 0 );
                } else {
                    applyPattern( 2 );
                }
            } else { // odd levels.
                String letter = brickLabels[shape];

                Bitmap mask = Bitmap.createBitmap(
                        28,
                        28,
                        Bitmap.Config.ARGB_8888 );
                // The mask starts opaque black, so only pixels the white text touches have a
                // nonzero green channel.
                mask.eraseColor( 0xff000000 );
                Paint paint = new Paint();
                paint.setAntiAlias( true );
                paint.setTextAlign( Paint.Align.CENTER );
                paint.setTypeface( typeface );
                paint.setTextSize( 36 );
                paint.setColor( 0xffffffff );
                Canvas canvas = new Canvas( mask );
                // The letter is drawn centred on x = 16 with its baseline at y = 19, at 36-pixel
                // size, inside the 28-pixel square.
                canvas.drawText( letter, 16, 19, paint );

                for (y = 0; y < 28; ++y) {
                    for (x = 0; x < 28; ++x) {
                        // Any nonzero green, including faint antialiased edge pixels, makes that
                        // cell a brick. Its colour index is set afterwards by applyPattern.
                        if ( Color.green( mask.getPixel( x, y ) ) != 0 ) {
                            BrickBoard.grid[y][x] = 1;
                        }
                    }
                }

                // create a pattern.
                if ( ( shape & 1 ) == 0 ) {
                    applyPattern( 1 );
                } else {
                    applyPattern( 3 );
                }
            }
        }

        // The non-null Intent lets GameNew.onActivityResult get past its null check.
        setResult( RESULT_OK, new Intent() );

        setContentView( new GameView( this ) );
    }

    @Override
    public void onPause() {
        super.onPause();
        // BrickBoard.paused stays 1 until onResume clears it.
        BrickBoard.paused = 1;

        if ( b.j != null && b.j.isPlaying() ) {
            b.j.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BrickBoard.paused = 0;

        // b.j is restarted only while the music option is on.
        if ( b.j != null && GameOptions.musicOn ) {
            b.j.start();
        }
    }

    /**
     * Recolours only nonzero cells, giving each an index from 1 to colors.length - 2, so empty
     * cells stay 0. For example, if colors had 8 entries, case 1 at y=3, x=5 gives 8 % 6 + 1 = 3.
     */
    public void applyPattern(int pattern) {
        for (int y = 0; y < 28; ++y) {
            for (int x = 0; x < 28; ++x) {
                if ( BrickBoard.grid[y][x] != 0 ) {
                    switch ( pattern ) {
                    case 0:     // horizontal stripes.
                        BrickBoard.grid[y][x] =
                            y % ( BrickBoard.colors.length - 2 ) + 1;
                        break;
                    case 1:     // diagonal stripes.
                        BrickBoard.grid[y][x] =
                            ( y + x ) % ( BrickBoard.colors.length - 2 ) + 1;
                        break;
                    case 2:     // vertical stripes.
                        BrickBoard.grid[y][x] =
                            x % ( BrickBoard.colors.length - 2 ) + 1;
                        break;
                    case 3:     // anti-diagonal stripes.
                        // Adding 28 keeps the left operand non-negative, because x is at most 27
                        // and Java's % returns a negative result for a negative left operand.
                        BrickBoard.grid[y][x] = ( 28 + y - x ) %
                            ( BrickBoard.colors.length - 2 ) + 1;
                        break;
                    }
                }
            }
        }
    }

}
