/*
 * Builds the high-score list at runtime, one image row per level, added to the root LinearLayout
 * in level order. Each row is a panel from BrickButtons.createPanel with the level number, the
 * record holder's name and, if nonzero, the score drawn on it. The static playerNames and hiScores
 * arrays are filled by ApplicationMy and updated by GameNew after a won level.
 */
package com.velnelin.bricks_breaker_7;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import f.b.b.c.e.n.b;
import game.board.BrickBoard;
import game.board.core.BrickButtons;

public class GameHiScore extends Activity {
    /**
     * Both arrays are indexed by level number. An empty name and a score of 0 mean the level has
     * no record.
     */
    public static String[] playerNames = new String[Game.levelCount];
    public static int[] hiScores = new int[Game.levelCount];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setContentView( R.layout.game_hiscore );

        LinearLayout layout = findViewById(
                R.id.layout_root );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT );

        for ( int level = 0; level < Game.levelCount; ++level ) {
            ImageView view = new ImageView( this );

            // The panel colour index cycles through 1 to colors.length - 2 as the level rises.
            int c = level % ( BrickBoard.colors.length - 2 ) + 1;
            int w = 30;
            Bitmap bitmap = BrickButtons.createPanel(
                    0xff000040,
                    w, c );
            Canvas canvas = new Canvas( bitmap );

            Paint paint = new Paint();
            paint.setAntiAlias( true );
            paint.setTextAlign( Paint.Align.CENTER );
            paint.setTypeface( BrickBoard.gameFont );
            paint.setColor( 0xffffffff );
            paint.setTextSize( BrickBoard.cellSize * 2.1f );

            for ( int y = 1; y < 4; ++y ) {
                // Column 4, rows 1 to 3, between the level number and the name.
                BrickBoard.drawCell( canvas, 4, y, c, 0 );
            }

            // The panel is 30 cells wide. The level number is centred in the first 5 cells and the
            // name starts one cell after them. Each text baseline sits at half of five cells plus
            // the font's descent.
            int width = w * BrickBoard.cellSize;
            int foot = 5 * BrickBoard.cellSize;

            String label = level + "";
            canvas.drawText(
                    label,
                    foot / 2 + BrickBoard.cellSize / 16,
                    foot / 2 + paint.descent(),
                    paint );
            paint.setTextAlign( Paint.Align.LEFT );
            label = playerNames[level];
            canvas.drawText(
                    label,
                    foot + BrickBoard.cellSize,
                    foot / 2 + paint.descent(),
                    paint );

            // A score of 0 is not drawn, so a level without a record shows only its number and an
            // empty name.
            if ( hiScores[level] != 0 ) {
                paint.setTextAlign( Paint.Align.RIGHT );
                label = hiScores[level] + "";
                canvas.drawText(
                        label,
                        width - 2 * BrickBoard.cellSize,
                        foot / 2 + paint.descent(),
                        paint );
            }

            view.setImageBitmap( bitmap );
            view.setLayoutParams( params );
            layout.addView( view );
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
