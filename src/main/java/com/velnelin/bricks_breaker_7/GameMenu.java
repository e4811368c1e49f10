/*
 * Main menu. It paints three text buttons with BrickButtons.paintButton and builds a logo bitmap
 * from the BrickButtons.logo cell mask. A click starts the new-game, high-score or options
 * activity.
 */
package com.velnelin.bricks_breaker_7;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import f.b.b.c.e.n.b;
import game.board.BrickBoard;
import game.board.core.BrickButtons;

public class GameMenu extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // make full-screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        setContentView(R.layout.game_menu);

        ImageButton imageButton;

        imageButton = findViewById( R.id.new_game );
        BrickButtons.paintButton(
                getResources(),
                imageButton,
                getString( R.string.new_game ).toUpperCase(),
                Color.WHITE,
                30, 1 );

        imageButton = findViewById( R.id.hi_score );
        BrickButtons.paintButton(
                getResources(),
                imageButton,
                getString( R.string.hi_score ).toUpperCase(),
                Color.WHITE,
                30, 2 );

        imageButton = findViewById( R.id.options );
        BrickButtons.paintButton(
                getResources(),
                imageButton,
                getString( R.string.options ).toUpperCase(),
                Color.WHITE,
                30, 3 );

        ImageView logoView = findViewById( R.id.logo );

        int w, h, bitmapWidth, bitmapHeight;

        w = 30;
        // Integer division, so the mask length must be a multiple of 30. Any leftover entries past
        // the last full row are never drawn.
        h = BrickButtons.logo.length / w;
        // Pixel size is cell counts times BrickBoard.cellSize, so each mask entry maps to exactly
        // one drawCell square.
        bitmapWidth = w * BrickBoard.cellSize;
        bitmapHeight = h * BrickBoard.cellSize;

        Bitmap bitmap = Bitmap.createBitmap( bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888 );

        Canvas canvas = new Canvas( bitmap );

        Paint paint = new Paint();
        paint.setAntiAlias( true );

        // draw bricks.
        for (int y = 0; y < h; ++y) {
            for (int x = 0; x < w; ++x) {
                // The mask is row-major: entry w*y+x is column x of row y, and any nonzero entry
                // becomes a brick of colour 8.
                if ( BrickButtons.logo[w * y + x] != 0 ) {
                    BrickBoard.drawCell(
                            canvas,
                            x, y, 8, 0 );
                }
            }
        }

        // draw ball.
        // Drawn after the bricks so it sits on top of them, at column 8 of row 0.
        canvas.drawBitmap(
                BrickBoard.ballBitmap,
                8 * BrickBoard.cellSize, 0 * BrickBoard.cellSize, paint );

        logoView.setImageBitmap( bitmap );

        b.a( this );

    }

    /**
     * Dispatches on the clicked view's id. Any id other than the three buttons does nothing.
     */
    public void onClick(View v) {
        switch ( v.getId() ) {
        case R.id.new_game:
            startActivity( new Intent( this, GameNew.class ) );
            break;
        case R.id.hi_score:
            startActivity( new Intent( this, GameHiScore.class ) );
            break;
        case R.id.options:
            startActivity( new Intent( this, GameOptions.class ) );
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        b.a();
    }

    /**
     * Besides calling b.b(), this hides the navigation bar in immersive mode each time the menu
     * returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        b.b();

        // hide navigation bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION );
    }

}
